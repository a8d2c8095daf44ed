/*
 * Checks buying through the running MIDlet: it presses keys as a player would, with '1' opening
 * the host's buy screen, and then reads the bag. Each test puts a new bag into the MIDlet, which
 * the host's loop picks up on its next frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BuyTest {
	// the first row of the stock
	private static final Item SWORD = ItemDb.get(1);

	@BeforeClass
	public static void startGame() {
		Phone.start();
	}

	@Before
	public void newBag() {
		RPGMIDlet.instance.inventory = new Inventory();
	}

	@Test
	public void buyingTakesTheMoneyAndFillsTheBag() {
		Inventory bag = RPGMIDlet.instance.inventory;
		int money = bag.money;
		Phone.hold('1');
		// Each RIGHT raises the quantity by one, so two swords cost 2 * 30 = 60, and 300 becomes
		// 240.
		Phone.tap(Phone.RIGHT, Phone.RIGHT);
		Phone.confirm();
		Phone.tap(Phone.LEAVE);
		assertEquals(money - 2 * SWORD.price, bag.money);
		assertEquals(2, bag.findSlot(SWORD.id)[1]);
	}

	@Test
	public void tooLittleMoneyBuysNothing() {
		Inventory bag = RPGMIDlet.instance.inventory;
		// This is 29, one short of the sword's price of 30.
		bag.money = SWORD.price - 1;
		Phone.hold('1');
		Phone.tap(Phone.RIGHT);
		Phone.confirm();
		Phone.tap(Phone.LEAVE);
		assertEquals(SWORD.price - 1, bag.money);
		assertNull(bag.findSlot(SWORD.id));
	}

	@Test
	public void aShopAtRateTwoChargesTwiceThePrice() {
		Inventory bag = RPGMIDlet.instance.inventory;
		int money = bag.money;
		Vector stock = new Vector();
		stock.addElement(SWORD);
		// the game's screen reads the keys; the shop draws off screen
		TradeScreen shop = new TradeScreen(GameHost.instance,
				Image.createImage(176, 220).getGraphics(), stock, 1, 2, "merchant.png",
				"Merchant", "", "", "", "");
		// run blocks until the shop is left, so it gets its own thread, and the 300 ms sleep lets
		// it start before the taps. None of these keys is '1' to '3', so the host loop running
		// alongside ignores them.
		new Thread(shop::run).start();
		Util.sleep(300);
		Phone.tap(Phone.RIGHT);
		Phone.confirm();
		Phone.tap(Phone.LEAVE);
		assertEquals(money - 2 * SWORD.price, bag.money);
	}

	@Test
	public void aStackHoldsAtMost99() {
		Inventory bag = new Inventory();
		Item herb = ItemDb.get(9);
		// a new bag holds three herbs
		assertEquals(96, bag.addItem(herb, 98));
		assertEquals(99, bag.findSlot(herb.id)[1]);
		assertEquals(0, bag.addItem(herb, 1));
	}
}
