package unnamed;

/**
 * A screen position.
 */
public final class Point {
	int x;
	int y;
}
