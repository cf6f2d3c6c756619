package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.junit.Test;

import main.GameMIDlet;

/**
 * The sound effects, through GameCanvas.startEffect and stopEffects, on MicroEmulator's
 * MMAPI player over Java Sound. The game loads with no audio device, then FakeAudio gives Java
 * Sound one. MicroEmulator's Player.getState always answers 0, so what plays is read from the
 * players' clips.
 */
public class SoundTest {

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** SoundBankImpl's player in slot, null when the slot is empty. */
	private static Object player(int slot) throws Exception {
		return ((Object[]) field(field(GameCanvas.instance, "effects"), "players"))[slot];
	}

	private static FakeAudio.FakeClip clip(int slot) throws Exception {
		return (FakeAudio.FakeClip) Proxy.getInvocationHandler(field(player(slot), "clip"));
	}

	@Test
	public void effectsPlayOnlyWithSoundOnAndNoDeviceBreaksNothing() throws Exception {
		assumeFalse("needs a machine with no audio device", AudioSystem.isLineSupported(new Line.Info(Clip.class)));
		GameCanvas canvas = Harness.start(false);
		Harness.waitForIntro(5);
		// No audio device: loading left the six slots empty and the sound prompt shows.
		for (int i = 0; i < 6; i++)
			assertNull(player(i));

		System.setProperty("javax.sound.sampled.Clip", FakeAudio.class.getName());
		Harness.key(Harness.SOFT_LEFT);
		assertTrue(GameCanvas.soundOn);
		assertTrue(clip(0).running);
		assertEquals("effect 0 plays once", 0, clip(0).loops);
		assertEquals(1, FakeAudio.playing());

		canvas.stopEffects();
		assertEquals(0, FakeAudio.playing());

		// Sound off, as the options menu sets it: nothing plays.
		Game.soundTextId = 11;
		GameCanvas.soundOn = false;
		canvas.startEffect((byte) 1);
		assertNull(player(1));
		assertEquals(0, FakeAudio.playing());

		// Sound on; hiding the game stops what plays.
		Game.soundTextId = 10;
		GameCanvas.soundOn = true;
		canvas.startEffect((byte) 1);
		assertTrue(clip(1).running);
		GameMIDlet.instance.pauseApp();
		assertEquals(0, FakeAudio.playing());
		GameMIDlet.instance.startApp();

		// Effect 5, the in-game theme, loops until stopped.
		canvas.startEffect((byte) 5);
		assertTrue(clip(5).running);
		assertEquals(Clip.LOOP_CONTINUOUSLY, clip(5).loops);
		canvas.stopEffects();
		assertEquals(0, FakeAudio.playing());

		// The device goes away: the effect does not load and the game goes on.
		System.clearProperty("javax.sound.sampled.Clip");
		canvas.startEffect((byte) 2);
		assertNull(player(2));
		Harness.key('5');
		Harness.sleep(300);
		assertEquals(1, GameCanvas.instance.sceneManager.getCurrent());
	}
}
