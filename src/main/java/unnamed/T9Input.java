package unnamed;

/**
 * Multi-tap text entry. Repeated presses of one digit within the timeout cycle through that key's
 * characters.
 */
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
	private boolean keyRepeated;
	private char lastChar;
	private boolean capsPending;
	/**
	 * Indexed by key code minus 48. Each entry ends with the digit itself.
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


	public final void setActive(boolean paramBoolean)
	{
		T9Input localT9Input = this;
		localT9Input.active = paramBoolean;

		localT9Input.pending = false;
		localT9Input.newKey = false;

		localT9Input.lastKey = 0;
		localT9Input.cycleIndex = 0;
		localT9Input.previousKey = 0;

		localT9Input.shiftState = 1;

		localT9Input.pendingChar = 0;
		localT9Input.keyRepeated = false;

		localT9Input.lastChar = 0;
		localT9Input.capsPending = false;
	}


	public final char getLastChar()
	{
		return this.lastChar;
	}


	public final boolean isLastCaps()
	{
		return this.capsPending;
	}


	/**
	 * Call once per frame with elapsed milliseconds. pendingChar moves to lastChar here, so a
	 * typed character is reported for exactly one tick.
	 */
	public final void tick(int paramInt)
	{
		if (!this.active)
			return;
		if (this.timeout > 0) {
			this.timeout -= paramInt;

		}

		byte b = 0;
		this.lastChar = this.pendingChar;
		this.pendingChar = (char)b;
		this.capsPending = this.keyRepeated;
		this.keyRepeated = false;

		this.newKey = false;
		this.previousKey = this.lastKey;
	}


	public final int processKey(int paramInt)
	{
		if ((paramInt == 0) || (!this.active)) {
			return paramInt;
		}
		int i = paramInt;
		Object localObject = this;

		// '*' is consumed and ends any cycle in progress.
		if (i == 42) {
			localObject = this;
			this.shiftState += 1;
			if (((T9Input)localObject).shiftState > 0) {
				((T9Input)localObject).shiftState = 1;
			}
			((T9Input)localObject).pending = false;
			i = 0;

			this.cycleIndex = 0;
			this.timeout = 0;
		} else if (i == 35) {
			i = 32;

			this.cycleIndex = 0;
			this.timeout = 0;
		} else if ((i < 48) || (i > 57)) {
			this.cycleIndex = 0;
			this.timeout = 0;
		} else {
			String str = keyMap[(i - 48)];
			// The same digit pressed before the timeout advances the cycle. Example: "2" three
			// times gives a, b, c, then wraps after "2".
			if ((i == this.lastKey) && (this.timeout > 0)) {
				this.cycleIndex += 1;
				if (this.cycleIndex >= str.length()) {
					this.cycleIndex = 0;
				}

				if (this.previousKey == i)
					this.keyRepeated = true;
			} else {
				this.lastKey = i;
				this.cycleIndex = 0;
				this.newKey = true;
			}
			i = str.charAt(this.cycleIndex);

			// Each digit press opens a fresh 750 ms window, which tick counts down.
			this.timeout = 750;
		}
		paramInt = i;
		// Printable ASCII, 8 and 10 are captured as pendingChar and consumed (0 is returned).
		// Other codes pass through unchanged.
		if (((paramInt >= 32) && (paramInt <= 127)) || (paramInt == 8) || (paramInt == 10))
		{
			localObject = this;


			((T9Input)localObject).pendingChar = (char)paramInt;

			// With shiftState 1, lower-case letters become upper case by subtracting 32.
			if ((((T9Input)localObject).pendingChar >= 'a') && (((T9Input)localObject).pendingChar <= 'z') && (((T9Input)localObject).shiftState == 1))
			{
				((T9Input)localObject).pendingChar = (char)(((T9Input)localObject).pendingChar - ' ');
			}
			if (((T9Input)localObject).timeout <= 0)
				((T9Input)localObject).pending = false;

			i = 0;
		}

		return i;
	}
}
