package unnamed;

/**
 * A rectangle: position and size.
 */
public final class Bounds {
	int x;
	int y;
	int width;
	int height;

	final void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
