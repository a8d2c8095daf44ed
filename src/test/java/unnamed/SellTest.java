/*
 * Checks selling through key presses on the running MIDlet, with '2' opening the host's sell
 * screen at rate 2. Each test starts from a new bag and its money, put into the MIDlet before the
 * host's next frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import current.RPGMIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new bag holds, in this order: 3 herbs, a travel pass (unsellable), an old letter (not
 * tradable) and 2 leather boots, so the sell list is herbs, boots.
 */
public class SellTest {
	private static final Item HERB = ItemDb.get(9);
	private static final Item PASS = ItemDb.get(10);
	private static final Item LETTER = ItemDb.get(11);
	private static final Item BOOTS = ItemDb.get(7);

	private Inventory bag;
	private int money;

	@BeforeClass
	public static void startGame() {
		Phone.start();
	}

	@Before
	public void newBag() {
		bag = new Inventory();
		money = bag.money;
		RPGMIDlet.instance.inventory = bag;
	}

	@Test
	public void sellingPartOfAStack() {
		Phone.hold('2');
		Phone.tap(Phone.RIGHT);
		Phone.confirm();
		Phone.tap(Phone.LEAVE);
		// A herb costs 10 and sells for 10 / 2 = 5, so money goes from 300 to 305 and 2 herbs
		// remain.
		assertEquals(money + HERB.price / 2, bag.money);
		assertEquals(2, bag.findSlot(HERB.id)[1]);
	}

	@Test
	public void sellingAWholeStackRemovesItsRow() {
		Phone.hold('2');
		// the quantity stops at the 3 held
		Phone.tap(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		Phone.confirm();
		// Three herbs sell for 3 * 5 = 15, and the emptied slot is removed.
		assertEquals(money + 3 * (HERB.price / 2), bag.money);
		assertNull(bag.findSlot(HERB.id));
		// the cursor's row is now the boots
		Phone.tap(Phone.RIGHT);
		Phone.confirm();
		Phone.tap(Phone.LEAVE);
		// One of the two boots was sold, so one is left.
		assertEquals(1, bag.findSlot(BOOTS.id)[1]);
	}

	@Test
	public void unsellableAndUntradableItemsAreNotOffered() {
		Phone.hold('2');
		// the row below the herbs
		Phone.tap(Phone.DOWN, Phone.RIGHT);
		Phone.confirm();
		Phone.tap(Phone.LEAVE);
		assertEquals(1, bag.findSlot(BOOTS.id)[1]);
		assertEquals(1, bag.findSlot(PASS.id)[1]);
		assertEquals(1, bag.findSlot(LETTER.id)[1]);
	}

	@Test
	public void nothingToSellLeavesTheShopWorking() {
		// Empties both sellable stacks and keeps the pass and the letter, neither of which is
		// offered.
		bag.removeItem(HERB.id, 3);
		bag.removeItem(BOOTS.id, 2);
		Phone.hold('2');
		Phone.tap(Phone.RIGHT);
		Phone.confirm();
		Phone.tap(Phone.LEAVE);
		// the game's screen is back and opens the shop again
		bag.addItem(HERB, 1);
		Phone.hold('2');
		Phone.tap(Phone.RIGHT);
		Phone.confirm();
		Phone.tap(Phone.LEAVE);
		// Only the second visit sells, paying 5 for one herb, so the empty sell list paid nothing.
		assertEquals(money + HERB.price / 2, bag.money);
	}
}
