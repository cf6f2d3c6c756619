/*
 * Drives the game's intro through Harness as one ordered run: JUnit runs the methods by name, a to
 * d, and each one picks up the shared static state the previous one left. Only test a starts the
 * game. The later tests rely on that running instance reaching the logos, the sound prompt and the
 * title in turn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.GameMIDlet;

/**
 * The intro from the JAD: six locales and the client logo.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IntroTest {

	@Test
	public void a_languageMenuListsTheLocalesAndLoadsThePickedTable() {
		Harness.start(true);
		assertEquals(1, IntroScreen.state);
		assertEquals(6, GameMIDlet.localeNameIds.length);
		assertEquals(66, GameMIDlet.localeNameIds[5]);
		Harness.key(Harness.DOWN);
		assertEquals(1, GameCanvas.selectedIndex);
		// A tap on the third row picks it (Italiano).
		Harness.tap(180, GameCanvas.optionY[2] + 5);
		assertEquals(3, IntroScreen.state);
		assertEquals("Italiano", GameCanvas.textTable.getString(63));
		assertTrue(GameCanvas.textTable.getString(9).indexOf("AUDIO") >= 0);
	}

	@Test
	public void b_clientLogoThenStandardLogoEachAbout3600ms() {
		long start = System.currentTimeMillis();
		// With the logo switch at 3600 ms and state 5 at 7200 ms, client is 3600 and standard is
		// 7200 - 3600 = 3600, so each logo is timed on its own.
		Harness.waitForIntro(2);
		long client = System.currentTimeMillis() - start;
		Harness.waitForIntro(5);
		long standard = System.currentTimeMillis() - start - client;
		assertTrue(client + " ms", client > 3000 && client < 4500);
		assertTrue(standard + " ms", standard > 3300 && standard < 4500);
	}

	@Test
	public void c_soundPromptYesTurnsSoundOn() {
		// This only works after test b has waited for intro state 5, the sound prompt.
		Harness.key(Harness.SOFT_LEFT);
		assertEquals(10, Game.soundTextId);
		assertTrue(GameCanvas.soundOn);
		assertEquals(4, IntroScreen.state);
	}

	@Test
	public void d_titleOpensTheMainMenu() {
		Harness.key('5');
		// The sleep gives the frame loop time to switch scenes before the checks read them.
		Harness.sleep(300);
		assertEquals(1, Game.mode);
		assertEquals(1, GameCanvas.instance.sceneManager.getCurrent());
	}
}
