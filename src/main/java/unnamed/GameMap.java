/*
 * Holds one map's flags, variables and five tile layers, with mapIds and layers matched by index.
 */
package unnamed;

/**
 * The map the party is on: its flags, variables and tile layers.
 */
public final class GameMap {
	// records of the save store after the game state: buffer, flags, variables, five layers
	public static int saveRecordCount = 8;
	// this MIDlet's vendor and suite, whose up store openUpStoreOrVendor opens
	public static String vendorName = "unnamed";
	public static String suiteName = "RPG";

	private static final int LAYER_COUNT = 5;
	// one 16 px tile per cell of the 176 x 220 screen
	private static final int LAYER_SIZE = 11 * 14;

	public boolean[] flags = new boolean[16];
	// the indexes into flags that belong to this map alone
	public int[] localFlagIds = { 0, 1, 2, 3 };
	public int[] variables = new int[10];
	public int[] mapIds = { 1, 2, 3, 4, 5 };
	/**
	 * Five layers of 154 cells each: 176 / 16 gives 11 columns, and 220 / 16 = 13.75 rounds up to
	 * 14 rows.
	 */
	private int[][] layers = new int[LAYER_COUNT][LAYER_SIZE];

	/**
	 * The tile layer held for the id, null where none is held.
	 */
	public int[] getMapData(int id) {
		// Returns the live layer, so writes change the map; id 3 gives layers[2], while 0 or 6
		// gives null.
		for (int i = 0; i < mapIds.length; i++) {
			if (mapIds[i] == id) {
				return layers[i];
			}
		}
		return null;
	}
}
