package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.GameMIDlet;

/**
 * The pause menu through GameScreen's own menu code. From the main menu on, the
 * canvas loop is suspended and the test paints every frame itself, so no frame races a key.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
	private static Graphics g;
	private static GameCanvas canvas;

	@BeforeClass
	public static void toMainMenu() {
		canvas = Harness.start(false);
		Harness.waitForIntro(5);
		// No sound (soundTextId 11), then the title opens the main menu.
		Harness.key(Harness.SOFT_RIGHT);
		Harness.key('5');
		Harness.waitUntil(new Harness.Condition() { public boolean holds() { return canvas.sceneManager.getCurrent() == 1; } });
		FrameTimer.setSuspended(true);
		Harness.sleep(200);
		g = Image.createImage(360, 640).getGraphics();
		Flags.collisionsOff = true; // the random obstacles leave the actor alone
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// SceneSlots paints once its 0 ms deadline has passed; mode 16 updates only repaint.
			Harness.sleep(2);
			if (Game.playState != 16)
				canvas.update();
			canvas.paint(g);
		}
	}

	private static void key(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/** Taps a row of the menu; update reads the press, then the release, one a frame. */
	private static void tap(int row) {
		canvas.pointerPressed(180, GameCanvas.optionY[row] + 5);
		canvas.pointerReleased(180, GameCanvas.optionY[row] + 5);
		frames(2);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Picks Play (the main menu's first row) and paints until the level runs in mode 4. */
	private static void play() {
		key('5');
		assertEquals(16, Game.playState);
		for (int i = 0; i < 40 && Game.playState != 4; i++)
			frames(1);
		assertEquals(4, Game.playState);
	}

	/** From the main menu or play to the pause menu, Resume selected. */
	private static MenuList pauseMenu() throws Exception {
		if (canvas.sceneManager.getCurrent() == 1)
			play();
		if (Game.playState == 4)
			key(Harness.SOFT_LEFT);
		assertEquals(2, Game.playState);
		return (MenuList) field(GameScreen.class, "menu");
	}

	@Test
	public void a_pauseMenuResumesTogglesSoundShowsHelpAndQuits() throws Exception {
		play();
		Object screen = ((Engine[]) field(Engine.owner, "slots"))[2];
		Stage stage = (Stage) field(screen, "stage");
		frames(5);
		int distance = stage.distance;
		// FIRE opens the menu over the frozen game and drops the level's images.
		key(Harness.FIRE);
		assertEquals(2, Game.playState);
		assertEquals(0, GameScreen.menuIndex);
		assertNull(field(screen, "background"));
		frames(10);
		assertEquals(distance, stage.distance);
		MenuList menu = (MenuList) field(GameScreen.class, "menu");
		// Sound flips the flags and the row's text, by key and by a tap on the row.
		key(Harness.DOWN);
		assertEquals(11, menu.cells[1].textId);
		key(Harness.SOFT_LEFT);
		assertEquals(10, Game.soundTextId);
		assertTrue(GameCanvas.soundOn);
		assertEquals(10, menu.cells[1].textId);
		tap(1);
		assertEquals(11, Game.soundTextId);
		assertFalse(GameCanvas.soundOn);
		assertEquals(11, menu.cells[1].textId);
		// A tap on Help, the cursor still on Sound, shows texts 25 and 26 in the scrolling box;
		// up/down go to the box, not the list.
		tap(2);
		assertEquals(2, GameScreen.menuIndex);
		String help = GameCanvas.textTable.getString(25) + " " + GameCanvas.textTable.getString(26);
		String shown = field(field(canvas.hud, "renderer"), "lines").toString();
		assertEquals(help.replaceAll("(<br>|[,\\s])+", " ").trim(), shown.replaceAll("[\\[\\],\\s]+", " ").trim());
		key(Harness.DOWN);
		key(Harness.UP);
		assertEquals(0, field(canvas.hud, "offsetY"));
		key(Harness.SOFT_RIGHT);
		assertEquals(0, GameScreen.menuIndex);
		// Quit asks (text 45); No goes back to the menu.
		key(Harness.DOWN);
		key('5');
		assertEquals(3, GameScreen.menuIndex);
		assertEquals("[" + GameCanvas.textTable.getString(45) + "]", field(GameCanvas.wrappedText, "lines").toString());
		key(Harness.SOFT_RIGHT);
		assertEquals(0, GameScreen.menuIndex);
		// Resume by '5' (down from Quit wraps to it): play goes on where it stopped (key() paints
		// one frame), the images back.
		key(Harness.DOWN);
		key('5');
		assertEquals(4, Game.playState);
		assertNotNull(field(screen, "background"));
		assertEquals(distance + Constants.scrollSpeed, stage.distance);
		assertEquals(Constants.LIVES_START, ((GameCore) field(screen, "core")).lives);
		// Quit (up from Resume wraps to it), Yes: the main menu, the level's images released.
		key(Harness.SOFT_LEFT);
		key(Harness.UP);
		key(Harness.SOFT_LEFT);
		assertEquals(3, GameScreen.menuIndex);
		key(Harness.SOFT_LEFT);
		assertEquals(1, canvas.sceneManager.getCurrent());
		assertEquals(1, Game.mode);
		assertNull(field(screen, "background"));
		assertNull(((BackgroundStrip[]) field(screen, "strips"))[0].image);
		// Hidden then shown again in play, the level comes back paused.
		play();
		GameMIDlet.instance.pauseApp();
		GameMIDlet.instance.startApp();
		FrameTimer.setSuspended(true);
		Harness.sleep(200);
		assertEquals(2, Game.playState);
		assertEquals(0, GameScreen.menuIndex);
	}

	@Test
	public void b_rowsLinkToPagesWhoseParentIsThePauseMenuWhichHasNone() throws Exception {
		MenuList menu = pauseMenu();
		int[] texts = { 22, Game.soundTextId, 13, 23 }, links = { -1, 0, 2, 3 };
		for (int row = 0; row < 4; row++) {
			assertEquals(row, menu.items[0].index);
			assertEquals(texts[row], menu.cells[row].textId);
			assertEquals(links[row] != -1, menu.hasLink(0));
			assertEquals(links[row], menu.getLink(0));
			if (links[row] > 0) {
				// Help and Quit: no links of their own, the pause menu as parent.
				key(Harness.SOFT_LEFT);
				assertEquals(row, GameScreen.menuIndex);
				assertFalse(menu.hasLink(row));
				assertTrue(menu.hasParent(row));
				assertEquals(0, menu.getParent(row));
				key(Harness.SOFT_RIGHT);
				assertEquals(0, GameScreen.menuIndex);
			}
			key(Harness.DOWN);
		}
		// The list wraps; the pause menu has no parent, so the right soft key stays in it.
		assertEquals(0, menu.items[0].index);
		assertFalse(menu.hasParent(0));
		assertEquals(-1, menu.getParent(0));
		key(Harness.SOFT_RIGHT);
		assertEquals(0, GameScreen.menuIndex);
		assertEquals(2, Game.playState);
	}
}
