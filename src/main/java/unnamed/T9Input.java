/*
 * Multi-tap text entry: processKey turns number-key codes into characters from keyMap, cycling
 * while the same key repeats within 750 ms. tick, called with elapsed time, counts that window
 * down and moves the pending character into lastChar for one tick. replacesPrevious then reports
 * whether that character replaces the last one typed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class T9Input
{
	public boolean newKey;
	private volatile boolean active;
	private boolean pending;
	private int lastKey;
	private int cycleIndex;
	private int previousKey;
	public int timeout;
	private int shiftState;
	private char pendingChar;
	private boolean cycled;
	private char lastChar;
	private boolean replacePrevious;
	/**
	 * Indexed by digit, so key 2 cycles a, b, c, 2.
	 */
	private static final String[] keyMap =
	{
		"0", "111", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
	};


	public T9Input()
	{
		this.newKey = false;
		this.active = false;
	}


	public final void setActive(boolean on)
	{
		this.active = on;

		this.pending = false;
		this.newKey = false;

		this.lastKey = 0;
		this.cycleIndex = 0;
		this.previousKey = 0;

		this.shiftState = 1;

		this.pendingChar = 0;
		this.cycled = false;

		this.lastChar = 0;
		this.replacePrevious = false;
	}


	public final char getLastChar()
	{
		return this.lastChar;
	}


	public final boolean replacesPrevious()
	{
		return this.replacePrevious;
	}


	public final void tick(int elapsed)
	{
		if (!this.active)
			return;
		// Counts down only while positive, so the window can end below zero.
		if (this.timeout > 0) {
			this.timeout -= elapsed;

		}

		// A character is visible through getLastChar for only the one tick after its key.
		this.lastChar = this.pendingChar;
		this.pendingChar = 0;
		this.replacePrevious = this.cycled;
		this.cycled = false;

		this.newKey = false;
		this.previousKey = this.lastKey;
	}


	public final int processKey(int key)
	{
		if ((key == 0) || (!this.active)) {
			return key;
		}
		int i = key;

		// Star gives no character (returns 0) and ends any multi-tap window.
		if (i == Canvas.KEY_STAR) {
			this.shiftState += 1;
			if (this.shiftState > 0) {
				this.shiftState = 1;
			}
			this.pending = false;
			i = 0;

			this.cycleIndex = 0;
			this.timeout = 0;
		} else if (i == Canvas.KEY_POUND) {
			// Pound becomes a space.
			i = 32;

			this.cycleIndex = 0;
			this.timeout = 0;
		} else if ((i < Canvas.KEY_NUM0) || (i > Canvas.KEY_NUM9)) {
			this.cycleIndex = 0;
			this.timeout = 0;
		} else {
			String str = keyMap[(i - Canvas.KEY_NUM0)];
			// Pressing 2 twice within 750 ms gives 'a' then 'b'; the fifth press wraps back to
			// 'a'.
			if ((i == this.lastKey) && (this.timeout > 0)) {
				this.cycleIndex += 1;
				if (this.cycleIndex >= str.length()) {
					this.cycleIndex = 0;
				}

				if (this.previousKey == i)
					this.cycled = true;
			} else {
				this.lastKey = i;
				this.cycleIndex = 0;
				this.newKey = true;
			}
			i = str.charAt(this.cycleIndex);

			this.timeout = 750;
		}
		key = i;
		// Printable ASCII, backspace 8 and newline 10 go into pendingChar and return 0; other
		// codes return unchanged.
		if (((key >= 32) && (key <= 127)) || (key == 8) || (key == 10))
		{
			this.pendingChar = (char)key;

			// Subtracting 32 upper-cases the lowercase keyMap letters when shiftState is 1.
			if ((this.pendingChar >= 'a') && (this.pendingChar <= 'z') && (this.shiftState == 1))
			{
				this.pendingChar = (char)(this.pendingChar - ' ');
			}
			if (this.timeout <= 0)
				this.pending = false;

			i = 0;
		}

		return i;
	}
}
