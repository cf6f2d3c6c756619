package unnamed;

/**
 * The frame period of BaseCanvas's loop and the queue of pointer events (type 1 press, 2
 * release, 3 drag) that GameCanvas.update reads one per frame.
 */
public final class FrameTimer {
	public static long frameDelay = 50L;
	// Pointer events are queued only while enabled; the loop stops while suspended.
	public static boolean enabled;
	static boolean suspended;

	private static final int SIZE = 16;
	private static final byte[] types = new byte[SIZE];
	private static final int[] xs = new int[SIZE];
	private static final int[] ys = new int[SIZE];
	private static int head, count;
	private static byte type;
	private static int x, y;

	public static void setEnabled(boolean on) {
		enabled = on;
		if (!on)
			count = 0;
	}

	public static void setSuspended(boolean on) {
		suspended = on;
	}

	static synchronized void push(int eventType, int px, int py) {
		if (!enabled || count == SIZE)
			return;
		int i = (head + count) % SIZE;
		types[i] = (byte) eventType;
		xs[i] = px;
		ys[i] = py;
		count++;
	}

	public static synchronized boolean hasEvent() {
		return count > 0;
	}

	/**
	 * Takes the oldest event; eventType, eventX and eventY then describe it.
	 */
	public static synchronized void consumeEvent() {
		if (count == 0)
			return;
		type = types[head];
		x = xs[head];
		y = ys[head];
		head = (head + 1) % SIZE;
		count--;
	}

	public static byte eventType() {
		return type;
	}

	public static int eventX() {
		return x;
	}

	public static int eventY() {
		return y;
	}
}
