/*
 * Measures frame time: update stores the milliseconds since the last update or reset, and reset
 * sets them to zero.
 */
package unnamed;

/**
 * Measures the milliseconds between two updates.
 */
public final class Clock {
	private long last = System.currentTimeMillis();
	private int delta;

	public final void reset() {
		last = System.currentTimeMillis();
		// Zero, so the frame read right after a pause counts no elapsed time.
		delta = 0;
	}

	public final void update() {
		long now = System.currentTimeMillis();
		delta = (int) (now - last);
		last = now;
	}

	public final int getDelta() {
		return delta;
	}
}
