/*
 * Starts the game only once: it builds the shared Game and the inventory, then shows the GameHost
 * screen and runs that screen's endless loop on a new thread.
 */
package current;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.GameHost;
import unnamed.Inventory;

public class RPGMIDlet extends MIDlet {
	public static RPGMIDlet instance;
	public static Game game;
	public Inventory inventory;

	protected void startApp() {
		// startApp runs again after a pause; the game is set up only the first time.
		if (inventory != null) {
			return;
		}
		// This is set first because the host's loop reads the inventory through instance.
		instance = this;
		game = new Game();
		inventory = new Inventory();
		GameHost host = new GameHost();
		Display.getDisplay(this).setCurrent(host);
		new Thread(host).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
