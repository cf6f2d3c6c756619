/*
 * Wraps text to a fixed width and shows maxLines of it in a clipped window, scrolling one line at
 * a time by making offsetY more negative. hasUp and hasDown choose which arrows paint draws, and
 * paint also writes the arrow hit positions into GameCanvas cell arrays. setText must run before
 * paint, since it creates the renderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText
{
	public int margin;
	private int maxLines = 10;
	private Bounds layout;
	private TextRenderer renderer;
	private int lineHeight = 0;
	private int offsetY = 0;
	private GameCanvas owner;


	private boolean hasUp; // Whether there's more text above the current view
	private boolean hasDown; // Whether there's more text below the current view


	private boolean overflow = false;
	private boolean active;


	public ScrollingText(GameCanvas canvas)
	{
		this.owner = canvas;


		this.layout = new Bounds();


		if (Game.width >= 240) {
			this.margin = 20;
		} else {
			this.margin = 10;
		}

		// Based on 360: margin 20 gives width 300, margin 10 gives 320.
		this.layout.width = (360 - 2 * this.margin - 20);

		reset();

		this.active = false;
	}


	private void reset()
	{
		this.offsetY = 0;
		this.overflow = false;
		this.active = false;
	}


	public final void paint(Graphics g, int top, boolean unused)
	{
		// Window height from Game.rowHeight places the arrows, while the clip below uses the font
		// line height.
		int i = Game.rowHeight * this.maxLines;



		// Precedence makes this (width - layout.width) / 2, e.g. (360 - 300) / 2 = 30.
		int j = Game.width - this.layout.width >> 1;


		GameCanvas.font.setFrames(GameCanvas.frames);


		int k = GameCanvas.font.getLineHeight();


		g.setClip(j, top, this.layout.width, k * this.maxLines);


		// offsetY is 0 or negative, moving the wrapped text up behind the clip.
		this.renderer.draw(g, (Game.width >> 1) - (this.layout.width >> 1), top + this.offsetY, Graphics.LEFT);




		if (this.hasUp) {
			// The up arrow is centred on half the arrow image's width and sits two arrow heights
			// above the window.
			drawArrow(g, Game.width - (Game.arrowImage.getWidth() >> 1) >> 1, top - (Game.arrowImage.getHeight() << 1), true);



		}




		if (this.hasDown) {
			drawArrow(g, Game.width - (Game.arrowImage.getWidth() >> 1) >> 1, top + i + Game.arrowImage.getHeight(), false);
		}



		// Hit cells are written on every paint, even with arrows hidden; the up cell lies 25
		// pixels left of and 30 above the drawn arrow.
		GameCanvas.cellX[GameCanvas.upArrowSlot] = (Game.width - (Game.arrowImage.getWidth() >> 1) >> 1) - 25;
		GameCanvas.cellY[GameCanvas.upArrowSlot] = (top - (Game.arrowImage.getHeight() << 1) - 30);
		GameCanvas.cellX[GameCanvas.downArrowSlot] = (Game.width - (Game.arrowImage.getWidth() >> 1) >> 1) - 25;
		GameCanvas.cellY[GameCanvas.downArrowSlot] = (top + i + Game.arrowImage.getHeight());
	}


	/**
	 * lines becomes maxLines. Scroll state resets only when the renderer is reused. "<br>"
	 * becomes a newline before wrapping.
	 */
	public final void setText(String text, int lines)
	{
		this.maxLines = lines;

		if (this.renderer == null) {
			this.renderer = new TextRenderer(this.owner);
		} else {
			reset();
			this.renderer.clear();
		}

		GameCanvas.font.setFrames(GameCanvas.frames);

		this.lineHeight = GameCanvas.font.getLineHeight();

		StringBuffer buffer = new StringBuffer(text);
		TextTable.replaceAll(buffer, "<br>", "\n");
		text = buffer.toString();


		this.renderer.wrap(GameCanvas.font, text, this.layout.width);


		// Both sides share the line height, so this is lineCount > maxLines: 12 lines with 10
		// visible overflow and show only the down arrow.
		if (GameCanvas.font.getLineHeight() * this.renderer.getLineCount() > GameCanvas.font.getLineHeight() * this.maxLines) {
			this.overflow = true;
			this.hasUp = false;
			this.hasDown = true;
		} else {
			this.overflow = false;
			this.hasUp = false;
			this.hasDown = false;
		}
	}

	public final void scroll(boolean up)
	{
		if (!this.overflow) {
			return;
		}
		if (up) {

			if (this.hasUp) {
				// Moving up adds one line height; reaching 0 clamps there and hides the up arrow.
				this.offsetY += this.lineHeight;
				if (this.offsetY >= 0) {
					this.offsetY = 0;
					this.hasDown = true;
					this.hasUp = false;
				} else {
					this.hasUp = true;
					this.hasDown = true;
				}
			}
		} else {
			int i = this.lineHeight;


			if (this.hasDown) {
				this.offsetY -= this.lineHeight;

				// The bottom limit is -(lineCount - maxLines) lines: 12 lines, 10 visible and
				// height 16 stop at -32, after two steps.
				if (this.offsetY <= -(i * (this.renderer.getLineCount() - this.maxLines))) {
					this.hasDown = false;
					this.hasUp = true;
				} else {
					this.hasUp = true;
					this.hasDown = true;
				}
			}
		}
	}

	/**
	 * The arrow image holds two frames side by side; clipping to half its width shows the left
	 * frame for up, and shifting the image left by half plus one shows the right frame for down.
	 */
	private static void drawArrow(Graphics g, int x, int y, boolean up) {
		g.setClip(x, y, Game.arrowImage.getWidth() >> 1, Game.arrowImage.getHeight());
		if (up)
			g.drawImage(Game.arrowImage, x, y, Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(Game.arrowImage, x - (Game.arrowImage.getWidth() >> 1) - 1, y, Graphics.TOP | Graphics.LEFT);
	}
}
