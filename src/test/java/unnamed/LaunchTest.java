package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.ui.LaunchWrapper;
import main.GameMIDlet;

public class LaunchTest {

	@Test
	public void launchRunsTheLoadingStepsIntoTheIntroAndFollowsTheHost() {
		// Started by class name: no JAD properties, so one locale and no client logo.
		GameCanvas canvas = Harness.start(false);
		assertTrue(LaunchWrapper.launched);
		assertEquals(25, Game.loadStep);
		assertEquals(0, canvas.sceneManager.getCurrent());
		assertEquals("en-GB", GameMIDlet.locale);
		assertEquals(2, IntroScreen.state);
		Harness.sleep(300);
		assertEquals(0xFFFFFF, Harness.pixel(10, 320));

		// A narrower screen shows the rotate prompt on black; 360 again brings the logo back.
		Harness.resize(300, 640);
		assertEquals(0, Harness.pixel(10, 320));
		Harness.resize(360, 640);
		assertEquals(0xFFFFFF, Harness.pixel(10, 320));

		GameMIDlet.instance.pauseApp();
		assertTrue(FrameTimer.suspended);
		GameMIDlet.instance.startApp();
		assertFalse(FrameTimer.suspended);

		GameMIDlet.instance.destroyApp(true);
		// The host takes the MIDlet off and shows its own launcher.
		assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
