/*
 * Test driver for the emulated phone. start launches the MIDlet in MicroEmulator with an in-memory
 * record store and waits until the host is up. The key helpers push presses through the emulator's
 * display, so the game threads see them as real keys.
 */
package unnamed;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, in this JVM, and presses its keys as a player would.
 */
final class Phone {
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	// the game action C, which leaves the shop
	static final int LEAVE = '7';

	/**
	 * Returns once the game's screen is up, with a SaveManager of its own that draws nothing.
	 * Store handles are shared by the whole MIDlet, so the wait only lists the stores: opening
	 * and closing one while the game writes it would close it under the game.
	 */
	static SaveManager start() {
		// The tests read RPGMIDlet.instance as set by the MIDlet started here, so the MIDlet has
		// to load through the system class loader the tests use.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"current.RPGMIDlet" });
		// the init store is made last, just before the game's screen
		while (RecordStore.listRecordStores() == null
				|| !Arrays.asList(RecordStore.listRecordStores()).contains("initrms")) {
			// listRecordStores is null until a store exists, so the check is polled every 50 ms.
			Util.sleep(50);
		}
		Util.sleep(1000);
		return new SaveManager();
	}

	/**
	 * Holds a key long enough for the game's screen, which reads the key held down now.
	 */
	static void hold(int key) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		// 300 ms spans several of GameHost's 100 ms frames, so readKey sees the key while it is
		// still held.
		Util.sleep(300);
		display.keyReleased(key);
		Util.sleep(300);
	}

	/**
	 * A short press, which the shop's key polling sees once.
	 */
	static void tap(int... keys) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int i = 0; i < keys.length; i++) {
			display.keyPressed(keys[i]);
			// The key is released at once; MIDP's getKeyStates still reports a key pressed since
			// its last call, so polling code sees it once.
			display.keyReleased(keys[i]);
			Util.sleep(300);
		}
	}

	/**
	 * Answers Yes to the shop's question for the quantity set, and waits out the result.
	 */
	static void confirm() {
		tap(FIRE, LEFT, FIRE);
		Util.sleep(1500);
	}
}
