/*
 * Holds shared game state as statics: screen size, mode and menu selection, scores, timer and
 * level unlocks. A Game instance owns the canvas link, the high score screen and the menu manager.
 * init builds the clock and loads text table and language 1024. It loads the arrow image once,
 * builds an ImageDrawer sized from width and height, then calls ImageLoader.finishLoading.
 * drawPanel and drawSoftKeys are static drawing helpers that read the shared font and text table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game
{
	private GameCanvas canvas;
	public HighScoreScreen scene;
	public MenuManager ranking;
	public static byte mode, playState;
	public static byte subMode, playedMode, practiceLevel;
	public static int soundTextId;
	public static byte selection = 0;
	public static byte savedLevel = 0;
	public static int savedTotal = 0;
	public static byte hoverIndex;
	public static boolean dirty;
	public static int menuIndex;
	public static int pendingIndex = 0;
	public static byte pendingLevel;
	public static ImageDrawer drawer;
	public static int totalScore;
	public static int turn;
	public int levelStartTotal;
	public static int leftLabel, rightLabel;
	public static int menuScreen;
	public int scrollOffset;
	public static short width, height;
	public static Image arrowImage;
	public static int margin = 10;
	public static boolean[] levelFinished;

	public static boolean paused;
	public static byte textOffset, rowHeight;
	public static Clock timer;
	public static int total;
	// Loading step of GameCanvas, font spacing read at step 6, and layout values.
	public static int loadStep;
	public static byte itemGap, lineHeight;
	public static int titleY = 10, footerHeight = 30;
	// Paints of the level loading bar, and the score of the level being played.
	public static int loadTicks;
	public static int levelScore;
	// The saved level unlocks (1 = finished), mirrored in flags.
	public static short[] pLevelUnlocked = new short[3];

	public Game()
	{
		// Takes the canvas from GameCanvas.instance, so that must exist before a Game is built;
		// levelFinished is created once and shared by later instances.
		this.canvas = GameCanvas.instance;
		if(levelFinished == null)
			levelFinished = new boolean[3];
	}


	public final void init()
	{
		paused = false;
		timer = new Clock();
		GameCanvas.textTable = ImageLoader.loadTextTable(1024);
		this.canvas.loadLanguage(1024);
		if(this.scene == null)
			this.scene = new HighScoreScreen(this.canvas, this);
		this.ranking = new MenuManager(this);

		// arrowImage loads only once and is kept across init calls.
		if(Game.arrowImage == null)
			Game.arrowImage = ImageLoader.loadImage(36864);
		drawer = new ImageDrawer(width, height);
		ImageLoader.finishLoading();
	}


	/**
	 * Fills a black band w wide from the left edge, then draws two outlines inset 2 and 3 pixels,
	 * giving a two-pixel frame.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0);
		g.fillRect(0, y, w, h);


		g.setColor(16369931);
		g.drawRect(2, y + 2, w - 4, h - 4);

		g.setColor(16369931);
		g.drawRect(2 + 1, y + 2 + 1, w - 4 - 2, h - 4 - 2);
	}


	public static void drawSoftKeys(int lft, int rgt, Graphics g)
	{
		int y = Game.height - 1;
		int x;
		int cmd;

		GameCanvas.font.setFrames(GameCanvas.frames);

		// An id of -1, or one with no string in the text table, draws nothing on that side. The
		// left label anchors bottom-left at x 2, the right one bottom-right 2 pixels from the
		// edge.
		if(lft != -1 && GameCanvas.textTable.getString(lft) != null)
		{
			cmd = lft;
			String s = GameCanvas.textTable.getString(cmd);
			GameCanvas.font.stringWidth(s);
			GameCanvas.font.drawString(g, s, 2, y, g.LEFT | g.BOTTOM);
		}

		if(rgt != -1 && GameCanvas.textTable.getString(rgt) != null)
		{
			cmd = rgt;
			String s = GameCanvas.textTable.getString(cmd);
			GameCanvas.font.stringWidth(s);
			GameCanvas.font.drawString(g, s, Game.width - 2, y, g.RIGHT | g.BOTTOM);
		}

		// The ids are stored even when nothing was drawn.
		Game.leftLabel = lft;
		Game.rightLabel = rgt;
		Game.leftLabel = lft;
		Game.rightLabel = rgt;
	}
}
