/*
 * Holds the fixed item catalogue and finds entries by id with a linear scan. Ids run from 1 to 11
 * in array order, but get compares ids and does not rely on that order. The stock GameHost builds
 * follows this array order.
 */
package unnamed;

public final class ItemDb {
	/**
	 * Shared by every item open to all three classes; NONE marks items that no class wears.
	 */
	private static final int[] ALL = { 0, 1, 2 };
	private static final int[] NONE = {};

	public static final Item[] ITEMS = {
			new Item(1, 0, 30, "Wooden Sword", "A light practice sword.", 5, 0, new int[] { 0 },
					false, true),
			new Item(2, 0, 120, "Iron Sword",
					"A sturdy blade forged from iron, favoured by the town guards.", 12, 0,
					new int[] { 0 }, false, true),
			new Item(3, 0, 40, "Oak Staff", "A staff of old oak.", 3, 0, new int[] { 1 }, false,
					true),
			new Item(4, 0, 60, "Hunting Bow", "A bow for deer.", 7, 0, new int[] { 2 }, false,
					true),
			new Item(5, 1, 50, "Leather Armor", "Hardened leather.", 0, 4, ALL, false, true),
			new Item(6, 2, 45, "Iron Helmet", "Guards the head.", 0, 3, new int[] { 0, 2 }, false,
					true),
			new Item(7, 3, 25, "Leather Boots", "For long roads.", 0, 1, ALL, false, true),
			new Item(8, 4, 200, "Silver Ring", "Wards off spells.", 0, 2, new int[] { 1, 2 },
					false, true),
			new Item(9, 5, 10, "Herb", "Heals a little.", 0, 0, NONE, false, true),
			new Item(10, 5, 100, "Travel Pass",
					"Opens the city gates. The merchant takes none back.", 0, 0, NONE, true, true),
			new Item(11, 5, 0, "Old Letter", "A letter for the elder.", 0, 0, NONE, false, false) };

	/**
	 * Null for 0 and for unknown ids.
	 */
	public static Item get(int id) {
		// Returns the shared Item, so a change to it is seen everywhere.
		for (int i = 0; i < ITEMS.length; i++) {
			if (ITEMS[i].id == id) {
				return ITEMS[i];
			}
		}
		return null;
	}
}
