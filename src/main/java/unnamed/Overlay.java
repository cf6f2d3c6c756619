/*
 * Nothing is drawn until open has run; open sets visible and keeps the game's ranking as
 * pendingTarget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The online ranking's connecting screen (GameScreen mode 20): shows MenuManager.message while
 * visible.
 */
public final class Overlay {
	public static int state;
	public boolean visible;
	public Object pendingTarget;
	private Game game;

	public Overlay(Game game) {
		this.game = game;
	}

	public final void open() {
		visible = true;
		pendingTarget = game.ranking;
	}

	public final void render(Graphics g) {
		if (!visible)
			return;
		// Glyphs are set first because drawString draws nothing while the font has none, and
		// setFrames returns at once for frames it already holds.
		GameCanvas.font.setFrames(GameCanvas.frames);
		GameCanvas.font.drawString(g, MenuManager.message, Game.width >> 1, Game.height >> 1, Graphics.TOP | Graphics.HCENTER);
		game.drawSoftKeys(-1, 6, g);
	}
}
