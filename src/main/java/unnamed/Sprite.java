package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Element {

	/** X offset for rendering frame. */
	public short offsetX;
	/** Y offset for rendering frame. */
	public short offsetY;
	/** Source X coordinate in atlas for the frame. */
	short srcX;
	/** Source Y coordinate in atlas for the frame. */
	short srcY;
	/** Width of the frame. */
	public short width;
	/** Height of the frame. */
	public short height;
	/** Origin X coordinate. */
	public short originX;
	/** Origin Y coordinate. */
	public short originY;
	public short delay;
	/** The frame index. */
	public short frameIndex;
	/** Mirror flag taken from the top bit of the frame index word. */
	public byte mirror;
	/** The sprite atlas image. */
	Image sheet;

	/** Draws the current frame at the given position. */

	public void draw(Graphics g, int x, int y, int anchor) {
		// The anchor argument is ignored; frames are always placed top-left at the position plus
		// their offset.
		int drawX = x + offsetX, drawY = y + offsetY;
		int w = width, h = height, sx = srcX, sy = srcY;
		// Frames with zero or negative size draw nothing.
		if (w > 0 && h > 0) {
			g.drawRegion(sheet, sx, sy, w, h, 0, drawX, drawY,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Every sprite in the array shares the one created image.
	 */
	static void loadSheet(Sprite[] sprites, int length, byte[] data) {
		Image img = ImageLoader.createImage(length, data);
		int x = 0;
		while (x < sprites.length) {
			sprites[x].sheet = img;
			x++;
		}

	}

	/**
	 * Reads ten shorts. Word 8 holds the frame index in its low 15 bits and the mirror flag in its
	 * top bit. Because the short is sign-extended before >>> 15, a set top bit gives mirror -1,
	 * not 1; for example 0x8005 gives frameIndex 5 and mirror -1.
	 */
	final void readFrame(short[] words) {
		offsetX = words[0];
		offsetY = words[1];
		srcX = words[2];
		srcY = words[3];
		width = words[4];
		height = words[5];
		originX = words[6];
		originY = words[7];
		frameIndex = (short) (words[8] & 0x7FFF);
		delay = words[9];
		mirror = (byte) (words[8] >>> 15);
	}

	public Sprite duplicate() {
		ImageLoader.prepare();
		return new SpriteCopy(this);
	}

	public boolean isHidden() {
		return false;
	}

	public void setState(int s) {
	}

	/**
	 * Replaces each entry with its duplicate unless the first entry reports itself hidden. An
	 * empty array is left alone.
	 */
	public static void duplicateAll(Sprite[] grp) {
		if (grp.length > 0 && !grp[0].isHidden()) {
			for (int i = 0; i < grp.length; i++) {
				grp[i] = grp[i].duplicate();
			}
		}
	}

	Sprite() {
	}

}
