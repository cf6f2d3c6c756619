package unnamed;

/**
 * One row of a high score table. slot is the row it was first stored in; newSlot is the slot of
 * the entry added last.
 */
public final class ScoreEntry {
	public static byte newSlot;

	String name;
	int score;
	byte slot;
}
