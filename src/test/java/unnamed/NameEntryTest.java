package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name entry after a game (GameScreen mode 15) and the saved record 1 that the next start reads.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NameEntryTest {

	static HighScoreScreen scene() {
		return ((Game) Engine.currentGame).scene;
	}

	static void press(int keyCode) {
		GameCanvas.instance.keyPressed(keyCode);
		GameCanvas.instance.keyReleased(keyCode);
		Harness.sleep(150);
	}

	/**
	 * The rows of one mode's table as the saved record holds them: "name:score" in order.
	 */
	static String savedTable(int mode) {
		BaseCanvas.store = BaseCanvas.openStore(1);
		BaseCanvas.storeId = 12;
		StringBuffer rows = new StringBuffer();
		for (int m = 0; m <= mode; m++)
			for (int i = 0; i < HighScoreScreen.maxEntries; i++) {
				String name = BaseCanvas.readString();
				int score = BaseCanvas.readInt();
				BaseCanvas.readByte();
				if (m == mode && name.length() > 0)
					rows.append(name).append(':').append(score).append(' ');
			}
		return rows.toString().trim();
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void a_nameEntryTypesByMultiTapAndKeypadThenOpensTheTable() {
		FlagsTest.toMainMenu();
		FlagsTest.pick(0);
		Harness.waitForMode(4);
		// The game is complete with a total of 1234; 5 leads to name entry.
		Game.totalScore = 1234;
		Game.playState = 10;
		Harness.key('5');
		assertEquals(15, Game.playState);
		press(Harness.SOFT_LEFT);
		assertEquals("an empty name is refused", 15, Game.playState);

		press('2');
		press('2');
		assertEquals("B", scene().playerName);
		// Past the 750 ms multi-tap window the same digit starts a new letter.
		Harness.sleep(900);
		press('2');
		assertEquals("BA", scene().playerName);
		press(-8);
		assertEquals("B", scene().playerName);
		Harness.tap(131 + 25, 259 + 25);
		assertEquals("BA", scene().playerName);

		press(Harness.SOFT_LEFT);
		Harness.sleep(300);
		assertEquals(1, GameCanvas.instance.sceneManager.getCurrent());
		assertEquals(5, Game.menuScreen);
		assertTrue(HighScoreScreen.hasNewEntry);
		assertEquals("BA:1234", savedTable(0));
	}

	@Test
	public void b_tableKeepsTheBestScoresSortedWhenFull() {
		HighScoreScreen hs = scene();
		for (int i = 1; i <= HighScoreScreen.maxEntries; i++) {
			hs.start(i * 100);
			hs.handleKey('2');
			hs.update();
			hs.handleKey(27);
			hs.update();
		}
		String table = savedTable(0);
		assertTrue(table, table.startsWith("BA:1234 A:1000 A:900"));
		assertTrue(table, table.endsWith("A:200"));
		hs.start(50);
		hs.handleKey('2');
		hs.update();
		hs.handleKey(27);
		hs.update();
		assertTrue(savedTable(0).endsWith("A:200"));
	}

	@Test
	public void c_levelReachedTotalAndUnlocksComeBackOnTheNextStart() throws Exception {
		Engine.switchTo(2, true);
		Game.mode = 2;
		Game.subMode = 0;
		Game.pendingLevel = 0;
		Harness.waitForMode(4);
		// Past the last distance step of level 0.
		Game.levelScore = 300;
		Stage stage = (Stage) field(((Engine[]) field(Engine.owner, "slots"))[2], "stage");
		stage.stepIndex = 2;
		stage.distance = 100000;
		Harness.waitForMode(22);
		// The frame that set mode 22 saves the game last.
		Harness.sleep(300);
		int total = Game.totalScore;

		// What the constructor reads at the next start.
		Game.savedLevel = 0;
		Game.savedTotal = 0;
		Game.levelFinished[0] = false;
		HighScoreScreen next = new HighScoreScreen(GameCanvas.instance, (Game) Engine.currentGame);
		assertTrue(next.hasSavedData());
		assertEquals(1, Game.savedLevel);
		assertEquals(total, Game.savedTotal);
		assertTrue(Game.levelFinished[0]);
		assertFalse(Game.levelFinished[1]);

		// Continue in the main menu plays the saved level from the saved total.
		((Game) Engine.currentGame).scene = next;
		Harness.key(Harness.SOFT_LEFT);
		FlagsTest.quitGame();
		Game.totalScore = 0;
		FlagsTest.pick(1);
		Harness.waitForMode(4);
		assertEquals(1, stage.level);
		assertEquals(total, Game.totalScore);
	}
}
