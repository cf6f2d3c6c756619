package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The bitmap font: draws text with the glyph sprites set by setFrames. A glyph's frameIndex is
 * its character, originX its advance and originY the font's line height.
 */
public final class ResourceLoader {
	private Sprite[] glyphs;
	private Sprite[] byChar = new Sprite[256];

	public final void setFrames(Sprite[] frames) {
		if (frames == glyphs || frames == null)
			return;
		glyphs = frames;
		byChar = new Sprite[256];
		for (int i = 0; i < frames.length; i++)
			if (frames[i].frameIndex < 256)
				byChar[frames[i].frameIndex] = frames[i];
	}

	private Sprite glyph(char c) {
		Sprite s = c < 256 ? byChar[c] : null;
		return s != null ? s : byChar['?'];
	}

	public final int stringWidth(String s) {
		int w = 0;
		if (s == null)
			return 0;
		for (int i = 0; i < s.length(); i++) {
			Sprite g = glyph(s.charAt(i));
			if (g != null)
				w += g.originX;
		}
		return w;
	}

	public final int getLineHeight() {
		return glyphs == null || glyphs.length == 0 ? 0 : glyphs[0].originY;
	}

	/**
	 * The line height, as the byte the layout stores.
	 */
	public final int readByte() {
		return (byte) getLineHeight();
	}

	/**
	 * Draws one line; the anchor is a Graphics anchor (LEFT, HCENTER or RIGHT with TOP, VCENTER,
	 * BOTTOM or BASELINE; no vertical part means TOP).
	 */
	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		if (s == null || glyphs == null)
			return;
		if ((anchor & Graphics.HCENTER) != 0)
			x -= stringWidth(s) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(s);
		if ((anchor & Graphics.VCENTER) != 0)
			y -= getLineHeight() >> 1;
		else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			y -= getLineHeight();
		for (int i = 0; i < s.length(); i++) {
			Sprite gl = glyph(s.charAt(i));
			if (gl == null)
				continue;
			gl.draw(g, x, y, 0);
			x += gl.originX;
		}
	}
}
