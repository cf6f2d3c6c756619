package unnamed;

/**
 * The online ranking's client state: the rows of the ranking (cells, items of them used), the
 * server's message ("YES" once a list is in), the player's answer and the text waiting to be
 * sent. Sending and fetching are not part of this build: begin, addEntry and end keep the rows
 * on the device.
 */
public final class MenuManager {
	public static String message = "";
	public static String confirmAnswer = "";
	public static String pendingText;

	public ScoreEntry[] entries = new ScoreEntry[HighScoreScreen.maxEntries];
	public int entryCount;

	public MenuManager(Game game) {
	}

	public final void begin() {
		entryCount = 0;
	}

	public final void addEntry(int score, String name) {
		if (entryCount == entries.length)
			return;
		ScoreEntry e = new ScoreEntry();
		e.score = score;
		e.name = name;
		entries[entryCount++] = e;
	}

	public final void end() {
		pendingText = null;
		message = "YES";
	}
}
