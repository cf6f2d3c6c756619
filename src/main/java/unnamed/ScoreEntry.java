package unnamed;

/**
 * One row of a high score table. slot is the row it was first stored in; current is the slot of
 * the entry added last.
 */
public final class ScoreEntry {
	public static byte current;

	String name;
	int score;
	byte slot;
}
