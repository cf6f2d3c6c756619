package unnamed;

public class TextInput {

	private BaseCanvas canvas;
	private T9Input multiTap;
	private boolean active;
	private String committed;
	private String text;
	public boolean cursorVisible;

	public boolean deleteRequested = false;
	private boolean pending = false;
	private int lastKey;

	public TextInput(BaseCanvas owner) {
		canvas = owner;
		multiTap = new T9Input();
	}

	public final void open(String value) {
		active = true;
		committed = value;
		text = value;
		multiTap.setActive(true);
	}

	private void finish(boolean commit) {
		active = false;
		multiTap.setActive(false);
		cursorVisible = true;
	}

	public final boolean isActive() {
		return active;
	}

	public final String getCommitted() {
		return committed;
	}

	public final String getText() {
		return text;
	}

	public final int handleKey(int key) {

		if (active && !deleteRequested) {

			key = multiTap.processKey(key);
			// Once the text reaches maxNameLength, input closes on timeout or on the next new key.
			if (text.length() >= HighScoreScreen.maxNameLength) {
				if (multiTap.timeout <= 0) {
					finish(false);
				} else if (multiTap.newKey) {
					multiTap.newKey = false;
					finish(false);
				}
			}
		} else if (canvas.isKeyPressed((byte) 4) || deleteRequested)
			open(text);
		lastKey = key;

		if (key == 8 || key == 27) {
			open(text);
		}
		return key;
	}

	/**
	 * Returns false only when inactive. Keys 8 and 27 commit the text and close. Backspace,
	 * delete, key 3 or deleteRequested remove one character, and on empty text they close and commit it.
	 */
	public final boolean processInput() {
		if (!active)
			return false;

		multiTap.tick(canvas.getFrameMillis());
		char symbol = multiTap.getLastChar();
		if (lastKey == 8 || lastKey == 27) {
			pending = false;
			committed = text;
			active = false;
			multiTap.setActive(false);
		} else if (symbol == '\b'
				|| symbol == '\u007f' || lastKey == 3 || deleteRequested) {
			deleteRequested = false;
			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			} else {
				committed = text;
				active = false;
				multiTap.setActive(false);
			}
		} else if (symbol == ' ' || symbol <= ' ')
			;
		else {
			// When replacesPrevious reports true, the new symbol replaces the last character instead of
			// being appended.
			if (multiTap.replacesPrevious() && this.text.length() > 0)
				text = text.substring(0, text.length() - 1);

			text = text + symbol;
		}
		return true;

	}

}
