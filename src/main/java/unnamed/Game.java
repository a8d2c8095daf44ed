/*
 * Holds the party and the game state, which RPGMIDlet keeps in one static field.
 */
package unnamed;

public final class Game {
	public Party party = new Party();
	public GameState gameState = new GameState();
}
