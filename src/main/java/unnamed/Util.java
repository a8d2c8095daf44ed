/*
 * Holds where the 176 x 220 play area sits on the real screen, plus small helpers for images,
 * sleeping, keys and the border.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class Util {
	// where the 176 x 220 area starts on the screen
	public static int offsetX;
	public static int offsetY;
	// the width of a character of the font in use
	public static int charWidth;

	/**
	 * Null after printing the error.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			// Callers get null back, so GameHost.textBox is null when its image cannot be read.
			e.printStackTrace();
			return null;
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blacks out what lies outside the 176 x 220 area.
	 */
	public static void paintOverlay(Graphics g) {
		int width = GameHost.instance.getWidth();
		int height = GameHost.instance.getHeight();
		g.setColor(0);
		g.fillRect(0, 0, width, offsetY);
		// On a 240 x 320 screen with offsets 32 and 50, this fills y 0 to 50 and y 270 to 320
		// across the width, then x 0 to 32 and x 208 to 240 beside the area.
		g.fillRect(0, offsetY + 220, width, height - offsetY - 220);
		g.fillRect(0, offsetY, offsetX, 220);
		g.fillRect(offsetX + 176, offsetY, width - offsetX - 176, 220);
	}

	/**
	 * Returns once no key is held, so the key that started an action does not act again.
	 */
	public static void waitForKeyRelease(GameCanvas canvas) {
		while (canvas.getKeyStates() != 0) {
			sleep(20);
		}
	}
}
