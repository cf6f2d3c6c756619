/*
 * The tests run in name order on one MIDlet that Harness starts once, so only the first reaches
 * the menu from the title. Each later test begins on main menu screen 1, where the previous one
 * left it, and the last test ends the MIDlet. Tests that start a game leave it through quitGame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import main.GameMIDlet;

/**
 * The main menu (Flags in slot 1), reached from the title as a player does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlagsTest {

	static void toMainMenu() {
		Harness.start(true);
		Harness.key(Harness.SOFT_LEFT);
		Harness.waitForIntro(5);
		Harness.key(Harness.SOFT_RIGHT);
		Harness.key('5');
	}

	static void pick(int row) {
		// Only DOWN is pressed, at most eight times, so the row must lie below the cursor; the
		// assertion fails rather than selecting a wrong row.
		for (int i = 0; i < 8 && GameCanvas.selectedIndex != row; i++)
			Harness.key(Harness.DOWN);
		assertEquals(row, GameCanvas.selectedIndex);
		Harness.key('5');
	}

	/**
	 * Pause, then Quit and Yes in the pause menu.
	 */
	static void quitGame() {
		// Waits for playState 4, the playing state, so the pause key does not reach the loading
		// bar.
		Harness.waitForMode(4);
		Harness.key(Harness.SOFT_LEFT);
		pick(3);
		Harness.key(Harness.SOFT_LEFT);
		Harness.sleep(300);
		assertEquals(1, GameCanvas.instance.sceneManager.getCurrent());
	}

	@Test
	public void a_mainMenuRefusesContinueWithoutSavedData() {
		toMainMenu();
		assertEquals(1, Game.mode);
		assertEquals(1, Game.menuScreen);
		assertFalse(((Game) Engine.currentGame).scene.hasSavedData());
		pick(1);
		assertEquals(1, Game.menuScreen);
		// Taps 5 pixels into Continue's row at the screen's centre x, so that the pointer path
		// must refuse too.
		Harness.tap(180, GameCanvas.optionY[1] + 5);
		assertEquals(1, GameCanvas.instance.sceneManager.getCurrent());
	}

	@Test
	public void b_highScoresSwitchTablesByKeyAndArrowTap() {
		pick(3);
		assertEquals(5, Game.menuScreen);
		assertEquals(5, Flags.action);
		// The pressed arrow lights for a few frames only.
		GameCanvas canvas = GameCanvas.instance;
		canvas.keyPressed(Harness.RIGHT);
		assertEquals(1, Game.subMode);
		assertTrue(Flags.rightPressed);
		canvas.keyReleased(Harness.RIGHT);
		// The left arrow's cell is pressed 5 pixels inside and never released; after 100 ms table
		// 0 shows and the left arrow is lit.
		canvas.pointerPressed(GameCanvas.cellX[GameCanvas.leftArrowSlot] + 5, GameCanvas.cellY[GameCanvas.leftArrowSlot] + 5);
		Harness.sleep(100);
		assertEquals(0, Game.subMode);
		assertTrue(Flags.leftPressed);
		Harness.key(Harness.SOFT_RIGHT);
		assertEquals(1, Game.menuScreen);
	}

	@Test
	public void c_helpAndAboutShowTheirTextAndGoBack() {
		pick(4);
		assertEquals(2, Game.menuScreen);
		Harness.key(Harness.SOFT_RIGHT);
		pick(5);
		assertEquals(3, Game.menuScreen);
		assertEquals("1.0.0", GameMIDlet.appVersion);
		Harness.key(Harness.SOFT_RIGHT);
		assertEquals(1, Game.menuScreen);
	}

	@Test
	public void d_practiceRefusesUnfinishedLevelsAndPlaysFinishedOnes() {
		pick(2);
		assertEquals(10, Game.menuScreen);
		Harness.key('5');
		assertEquals(10, Game.menuScreen);
		// Level 0 is unfinished, so 5 stays on screen 10; level 1, once marked finished, starts as
		// practice (subMode 1) one row down.
		Game.levelFinished[1] = true;
		Harness.key(Harness.DOWN);
		Harness.key('5');
		Harness.sleep(300);
		assertEquals(2, Game.mode);
		assertEquals(1, Game.subMode);
		assertEquals(1, Game.practiceLevel);
		assertEquals(2, GameCanvas.instance.sceneManager.getCurrent());
		quitGame();
	}

	@Test
	public void e_playStartsTheGameInSlot2() {
		pick(0);
		Harness.sleep(300);
		assertEquals(2, Game.mode);
		assertEquals(0, Game.subMode);
		assertEquals(2, GameCanvas.instance.sceneManager.getCurrent());
		quitGame();
	}

	@Test
	public void f_exitAsksThenEndsTheMidlet() {
		// The first right soft key asks to exit (screen 4) and the second declines; right then
		// left again confirm, after which the MIDlet is no longer current.
		Harness.key(Harness.SOFT_RIGHT);
		assertEquals(4, Game.menuScreen);
		Harness.key(Harness.SOFT_RIGHT);
		assertEquals(1, Game.menuScreen);
		Harness.key(Harness.SOFT_RIGHT);
		Harness.key(Harness.SOFT_LEFT);
		assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
