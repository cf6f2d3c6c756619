package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain data holder. All three Bounds are allocated here, so they are never null.
 */
public class Board {
	byte kind;
	int width;
	int height;
	boolean dirty;
	boolean visible;
	boolean locked;
	boolean flipped;
	boolean focused;
	int cursorX;
	int cursorY;
	int spanX;
	int spanY;
	int depth;
	Tile[][] tiles;
	Image icon;

	Bounds current;
	Bounds previous;
	Bounds target;

	Board() {
		current = new Bounds();
		previous = new Bounds();
		target = new Bounds();
	}
}
