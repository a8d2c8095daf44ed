/*
 * Fixed per-class tables, indexed by class id from 0 to CLASS_COUNT - 1, so every table must have
 * CLASS_COUNT rows. The getters return the table arrays themselves, so writing into a returned
 * array changes it for every later caller. An id outside the range throws
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

/**
 * The class tables: one row per hero class, by class id.
 */
public final class DataTables {
	public static final int CLASS_COUNT = 3;

	private static final String[] CLASS_INFO = { "swordsman.png", "mage.png", "archer.png" };

	private static final int[] GOLD = { 50, 40, 45 };

	private static final String[][] SKILL_NAMES = {
			{ "Slash", "Guard", "Taunt", "Cleave", "Rally", "Parry", "Charge", "Whirl", "Shout", "Valor" },
			{ "Fire", "Ice", "Thunder", "Heal", "Sleep", "Poison", "Shield", "Blaze", "Blizzard", "Storm" },
			{ "Shot", "Aim", "Volley", "Snare", "Dodge", "Track", "Pierce", "Rain", "Hawk", "Sniper" } };

	// hp, maxMP, atk, intl, str, agi, defense, magicDefense
	private static final int[][] STARTING_STATS = { { 120, 20, 14, 5, 12, 8, 10, 4 },
			{ 80, 60, 6, 14, 5, 9, 5, 10 }, { 100, 30, 11, 8, 8, 13, 7, 6 } };

	// item ids worn: weapon, armor, helmet, boots, accessory; 0 is nothing
	private static final int[][] GEAR = { { 1, 5, 0, 7, 0 }, { 3, 5, 0, 0, 0 }, { 4, 0, 6, 7, 0 } };

	public static int getGold(int classId) {
		return GOLD[classId];
	}

	public static String getClassInfo(int classId) {
		return CLASS_INFO[classId];
	}

	public static String[] getSkillNames(int classId) {
		return SKILL_NAMES[classId];
	}

	/**
	 * Row 1 gives hp 80 and maxMP 60, and Party copies each entry into the matching Hero field.
	 */
	public static int[] getStartingStats(int classId) {
		return STARTING_STATS[classId];
	}

	/**
	 * Row 0 is {1, 5, 0, 7, 0}, which in ItemDb means Wooden Sword, Leather Armor, no helmet,
	 * Leather Boots and no accessory.
	 */
	public static int[] getGear(int classId) {
		return GEAR[classId];
	}
}
