package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

/**
 * The main menu scene (slot 1) and its screens, each shown with Game.menuScreen set to its index: 1
 * the main menu (Play, Continue, Practice, High scores, Help, About; the right soft key asks to
 * exit), 10 the practice levels, 2 help, 3 about, 4 the exit question, 5 the score tables.
 * Entering shows the screen in action (5 the scores) or else the main menu with item mainMenuRow
 * selected.
 */
public final class Flags extends Engine {
	public static int action;
	public static boolean leftPressed, rightPressed, collisionsOff, resumeSaved;
	public static int mainMenuRow;

	private static final int[] MAIN_ITEMS = { 14, 15, 16, 17, 13, 18 };
	private static final int[] LEVEL_ITEMS = { 29, 30, 31 };

	private Game game;
	private GameCanvas canvas;
	private MenuList menu;

	public Flags() {
		game = (Game) Engine.currentGame;
		canvas = GameCanvas.instance;
	}

	public final void loadResources(boolean interrupted) {
		if (interrupted)
			return;
		Game.mode = 1;
		menu = new MenuList(game, MAIN_ITEMS.length);
		menu.init(6, 11);
		// The pause menu releases the menu fonts when it leaves.
		menu.loadImages();
		if (action == 5) {
			show(5);
		} else {
			menu.items[1].index = mainMenuRow;
			show(1);
		}
	}

	public final void releaseResources(boolean interrupted) {
		if (interrupted || menu == null)
			return;
		menu.clear();
		menu = null;
		action = 0;
	}

	private void show(int screen) {
		Game.menuScreen = screen;
		GameCanvas.font.setFrames(GameCanvas.frames);
		switch (screen) {
		case 1:
			list(1, MAIN_ITEMS, 5, 19);
			break;
		case 10:
			list(10, LEVEL_ITEMS, 5, 1);
			break;
		case 2:
			text(2, 13, GameCanvas.textTable.getString(25) + "\n" + GameCanvas.textTable.getString(26));
			break;
		case 3:
			text(3, 18, GameMIDlet.appName + "<br>" + GameCanvas.textTable.getString(27) + " " + GameMIDlet.appVersion);
			break;
		case 4:
			GameCanvas.wrappedText.wrap(GameCanvas.font, GameCanvas.textTable.getString(28), Game.width);
			MenuList.baseY = (Game.height - GameCanvas.wrappedText.measure()) >> 1;
			menu.setItem(4, null, null, -1, -1, 0, -1, 1, 2, 3);
			break;
		}
	}

	private void list(int screen, int[] ids, int leftKey, int rightKey) {
		menu.computeLayout(ids.length);
		menu.setItem(screen, ids, null, -1, -1, ids.length, -1, 1, leftKey, rightKey);
		menu.layoutItems(screen, ids, ids.length);
		GameCanvas.selectedIndex = menu.items[screen].index;
	}

	private void text(int screen, int titleId, String body) {
		int lines = (Game.height - (Game.titleY << 1) - (Game.lineHeight << 2)) / Game.lineHeight;
		canvas.hud.setText(body, lines);
		menu.setItem(screen, null, null, titleId, -1, 0, -1, 1, -1, 1);
	}

	public final void paint(Graphics g) {
		if (menu == null)
			return;
		g.setClip(0, 0, Game.width, Game.height);
		g.setColor(0);
		g.fillRect(0, 0, Game.width, Game.height);
		if (Game.menuScreen == 5)
			game.scene.paintState(g, 5);
		else
			menu.paintItems(g, Game.menuScreen);
	}

	protected final void onKey(int key) {
		if (menu == null)
			return;
		int screen = Game.menuScreen;
		switch (screen) {
		case 1:
		case 10:
			if (key == 1 || key == 18) {
				menu.scrollUp(screen);
			} else if (key == 6 || key == 24) {
				menu.scrollDown(screen);
			} else if (key == 27 || key == 21 || key == 8) {
				// A tap sets the row it hit; the keys keep the highlighted one.
				int choice = GameCanvas.selectedIndex + menu.rowIndex[0];
				if (screen == 1)
					choose(choice);
				else if (Game.levelFinished[choice])
					startGame(1, choice);
			} else if (key == 29) {
				show(screen == 1 ? 4 : 1);
			}
			break;
		case 2:
		case 3:
			if (key == 1 || key == 18)
				canvas.hud.scroll(true);
			else if (key == 6 || key == 24)
				canvas.hud.scroll(false);
			else if (key == 29)
				show(1);
			break;
		case 4:
			if (key == 27)
				GameCanvas.exitGame();
			else if (key == 29)
				show(1);
			break;
		case 5:
			if (key == 2 || key == 20 || key == 5 || key == 22) {
				Game.subMode = (byte) (1 - Game.subMode);
				leftPressed = key == 2 || key == 20;
				rightPressed = !leftPressed;
			} else if (key == 29) {
				HighScoreScreen.hasNewEntry = false;
				action = 0;
				show(1);
			}
			break;
		}
	}

	private void choose(int item) {
		switch (item) {
		case 0:
			resumeSaved = false;
			if (Game.pendingLevel == 0) {
				Game.totalScore = 0;
				game.levelStartTotal = 0;
			}
			startGame(0, 0);
			break;
		case 1:
			if (!game.scene.hasSavedData())
				return;
			// The saved pending level and the total at its start.
			resumeSaved = true;
			Game.selection = (byte) (Game.savedLevel + 1);
			Game.pendingLevel = 0;
			Game.totalScore = Game.savedTotal;
			game.levelStartTotal = Game.savedTotal;
			startGame(0, 0);
			break;
		case 2:
			show(10);
			break;
		case 3:
			action = 5;
			show(5);
			break;
		case 4:
			show(2);
			break;
		case 5:
			show(3);
			break;
		}
	}

	private void startGame(int subMode, int level) {
		Game.subMode = (byte) subMode;
		Game.practiceLevel = (byte) level;
		Game.mode = 2;
		Engine.switchTo(2, true);
	}
}
