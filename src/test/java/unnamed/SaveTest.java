/*
 * Checks the save stores through a SaveManager of the test's own, next to the one the host uses.
 * The first test saves by key 3, then spoils the in-memory game to show what a load puts back. The
 * others call SaveManager directly to check the backup flags and how flags are written.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import current.RPGMIDlet;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest {
	private static SaveManager saves;

	@BeforeClass
	public static void startGame() {
		saves = Phone.start();
	}

	@Test
	public void aSaveByKey3IsLoadedBack() {
		Party party = RPGMIDlet.game.party;
		GameState state = RPGMIDlet.game.gameState;
		Hero mage = party.getHero(1);
		mage.experience = 250;
		mage.setSpellLevel(2, 3);
		party.getHero(2).enabled = false;
		state.step = 7;
		state.positions.addElement(new int[] { 3, 4 });
		Phone.hold('3');
		// Two seconds for the host to finish writing the save.
		Util.sleep(2000);
		// leaves the bar shown at the end of the save
		Phone.tap(Phone.FIRE);
		// a player's save is valid, unlike the first start's auto save
		assertTrue(saves.hasSaveData(true));

		// These changes come after saving, so the asserts below show which fields the load
		// restores.
		mage.hp = 1;
		mage.experience = 0;
		mage.skills.addElement(mage.skillName1);
		state.step = 0;
		state.positions.removeAllElements();
		saves.loadGame(saves.openSaveStore());

		Hero loaded = party.getHero(1);
		// A load resets hp to the class start, 80 for class 1, while experience 250 and spell
		// level 3 are kept and skills go back to only the first.
		assertEquals(DataTables.getStartingStats(1)[0], loaded.hp);
		assertEquals(250, loaded.experience);
		assertEquals(3, loaded.spellLevels[2]);
		assertEquals(Arrays.asList(mage.skillName0), loaded.getSkills());
		assertEquals(DataTables.getClassInfo(1), loaded.classInfo);
		assertEquals(DataTables.CLASS_COUNT, party.heroes.size());
		// All three heroes are kept, but disabled hero 2 stays out of battleHeroes, so 3 - 1 = 2.
		assertEquals(DataTables.CLASS_COUNT - 1, party.battleHeroes.size());
		assertEquals(7, state.step);
		assertArrayEquals(new int[] { 3, 4 }, (int[]) state.positions.elementAt(0));
	}

	@Test
	public void backupAndInitStoreFlags() {
		// the first start flags its backups as not yet valid
		assertFalse(saves.isSaveCorrupt());
		assertFalse(saves.hasUpData(true));
		assertFalse(saves.hasInitData(true));
		saves.backupSave(false, false);
		assertTrue(saves.isSaveCorrupt());
		assertTrue(saves.hasUpData(true));
		assertTrue(saves.copyToBackup(saves.openUpStoreOrVendor(), false));
		assertTrue(saves.hasInitData(true));
	}

	@Test
	public void saveFlagsRewritesOnlyTheLocalFlags() throws Exception {
		GameMap map = new GameMap();
		Arrays.fill(map.flags, true);
		saves.saveFlags(map);
		RecordStore store = saves.openSaveStore();
		byte[] stored = store.getRecord(9);
		SaveManager.closeStore(store);
		// the saved flags are all false, stored as 1; a set flag is stored as 0
		byte[] expected = new byte[map.flags.length];
		Arrays.fill(expected, (byte) 1);
		for (int i = 0; i < map.localFlagIds.length; i++) {
			// With all 16 flags set, indexes 0 to 3 are written as 0 and the other 12 keep the
			// stored 1.
			expected[map.localFlagIds[i]] = 0;
		}
		assertArrayEquals(expected, stored);
	}
}
