package unnamed;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, in this JVM, and presses its keys as a player would.
 */
final class Phone {
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	// the game action C, which leaves the shop
	static final int LEAVE = '7';

	/**
	 * Returns once the game's screen is up, with a SaveManager of its own that draws nothing.
	 */
	static SaveManager start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"current.RPGMIDlet" });
		while (GameHost.instance == null) {
			Util.sleep(50);
		}
		SaveManager saves = new SaveManager();
		// the init store is made last, just before the game's screen
		while (!saves.hasInitData(false)) {
			Util.sleep(50);
		}
		Util.sleep(500);
		return saves;
	}

	static void press(int key) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		Util.sleep(150);
		display.keyReleased(key);
		Util.sleep(250);
	}
}
