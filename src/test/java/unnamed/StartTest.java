/*
 * Checks the first start: the up, save and init stores exist, and a new party has every hero
 * enabled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import current.RPGMIDlet;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartMakesTheStoresAndANewGame() {
		SaveManager saves = Phone.start();
		// With false only the store's presence counts; the check for validity, with true, comes
		// below.
		assertTrue(saves.hasUpData(false));
		assertTrue(saves.hasSaveData(false));
		assertTrue(saves.hasInitData(false));
		// the auto save of the first start is not a valid save
		assertFalse(saves.hasSaveData(true));
		assertEquals(DataTables.CLASS_COUNT, RPGMIDlet.game.party.heroes.size());
		assertEquals(DataTables.CLASS_COUNT, RPGMIDlet.game.party.battleHeroes.size());
	}
}
