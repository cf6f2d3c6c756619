package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into lines that fit a width, drawn as a block with the font used to wrap it.
 */
public final class TextRenderer {
	private Vector lines = new Vector();
	private ResourceLoader font;
	private int width;

	public TextRenderer(GameCanvas canvas) {
	}

	/**
	 * Breaks text at '\n' and between words so that every line fits width.
	 */
	public final void wrap(ResourceLoader font, String text, int width) {
		this.font = font;
		this.width = width;
		lines.removeAllElements();
		int start = 0;
		while (start <= text.length()) {
			int nl = text.indexOf('\n', start);
			if (nl < 0)
				nl = text.length();
			wrapParagraph(text.substring(start, nl));
			start = nl + 1;
		}
	}

	private void wrapParagraph(String p) {
		String line = "";
		int i = 0;
		while (i < p.length()) {
			int sp = p.indexOf(' ', i);
			if (sp < 0)
				sp = p.length();
			String word = p.substring(i, sp);
			String next = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.stringWidth(next) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = next;
			}
			i = sp + 1;
		}
		lines.addElement(line);
	}

	public final int getLineCount() {
		return lines.size();
	}

	/**
	 * The height of the block in pixels.
	 */
	public final int measure() {
		return font == null ? 0 : lines.size() * font.getLineHeight();
	}

	/**
	 * x is the left edge of the wrapped block; HCENTER centres and RIGHT right-aligns each line
	 * in the wrap width.
	 */
	public final void draw(Graphics g, int x, int y, int anchor) {
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int lx = x;
			if ((anchor & Graphics.HCENTER) != 0)
				lx += (width - font.stringWidth(line)) >> 1;
			else if ((anchor & Graphics.RIGHT) != 0)
				lx += width - font.stringWidth(line);
			font.drawString(g, line, lx, y + i * font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void clear() {
		lines.removeAllElements();
	}
}
