/*
 * Plain data holder with no methods: a kind byte, flags, counters, a tile grid and an image, plus
 * three Bounds the constructor allocates so none start null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Board {
	byte kind;
	int width;
	int phase;
	boolean mirrored;
	boolean throwing;
	boolean alive;
	boolean itemThrown;
	boolean showEffect;
	int frame;
	int cursorY;
	int spanX;
	int spanY;
	int depth;
	Tile[][] tiles;
	Image itemImage;

	Bounds bounds;
	Bounds itemBox;
	Bounds hitBox;

	Board() {
		bounds = new Bounds();
		itemBox = new Bounds();
		hitBox = new Bounds();
	}
}
