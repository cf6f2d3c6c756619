package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws image regions with a transform (the values of lcdui.game.Sprite: 2 mirrors, 3 rotates by
 * 180) inside a screen of the given size.
 */
public final class ImageDrawer {
	private int width;
	private int height;

	public ImageDrawer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void draw(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int transform) {
		if (img == null || w <= 0 || h <= 0 || x >= width || y >= height)
			return;
		g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
