/*
 * Small screen helpers shared by the host and the shops, for waiting on keys and clearing the
 * whole canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ScreenUtil {
	public static void prepare(GameCanvas canvas) {
		Util.waitForKeyRelease(canvas);
	}

	public static void clear(Graphics g, int color) {
		g.setColor(color);
		// Fills the full canvas, not just the 176 x 220 area, and needs GameHost.instance to be
		// set.
		g.fillRect(0, 0, GameHost.instance.getWidth(), GameHost.instance.getHeight());
	}

	/**
	 * Returns once a key of the mask is pressed; mask 0 means any key.
	 */
	public static void waitForKeys(GameCanvas canvas, int mask) {
		while (true) {
			int keyStates = canvas.getKeyStates();
			if (mask == 0 ? keyStates != 0 : (keyStates & mask) != 0) {
				return;
			}
			Util.sleep(50);
		}
	}
}
