/*
 * Holds the step counter and the saved positions, which a save keeps and a load restores.
 */
package unnamed;

import java.util.Vector;

public final class GameState {
	public int step;
	// int[] {x, y} each
	public Vector positions = new Vector();
}
