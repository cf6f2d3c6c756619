package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts the MIDlet in this JVM on MicroEmulator's headless 360x640 device, from the built JAD
 * (six locales) or by class name (one locale), and drives the canvas as a player would.
 */
public final class Harness {
	public interface Condition {
		boolean holds();
	}

	private static boolean started;

	/**
	 * Starts the game once per JVM and waits for the loading steps to end.
	 */
	public static GameCanvas start(boolean fromJad) {
		if (!started) {
			started = true;
			try {
				// Headless.main's steps, with the JAD's properties set on the emulator (its own
				// --propertiesjad option reads the wrong argument).
				Headless headless = new Headless();
				Field f = Headless.class.getDeclaredField("emulator");
				f.setAccessible(true);
				Common emulator = (Common) f.get(headless);
				emulator.initParams(new ArrayList(Arrays.asList(new String[] { "--resizableDevice", "360", "640", "--rms",
						"memory", "--appclassloader", "system", "main.GameMIDlet" })),
						new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
						J2SEDevice.class);
				if (fromJad) {
					Field jad = Common.class.getDeclaredField("propertiesJad");
					jad.setAccessible(true);
					jad.set(emulator, "file:" + System.getProperty("user.dir") + "/target/jad/game.jad");
				}
				emulator.initMIDlet(true);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		waitUntil(new Condition() {
			public boolean holds() {
				return GameCanvas.instance != null && Game.loadStep >= 25 && GameCanvas.instance.sceneManager.getCurrent() >= 0;
			}
		});
		// The first scene is entered on a paint; keys sent before that are dropped.
		sleep(500);
		return GameCanvas.instance;
	}

	public static void waitUntil(Condition c) {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			sleep(20);
		}
	}

	public static void waitForMode(final int playState) {
		waitUntil(new Condition() {
			public boolean holds() {
				return Game.playState == playState;
			}
		});
	}

	public static void waitForIntro(final int state) {
		waitUntil(new Condition() {
			public boolean holds() {
				return IntroScreen.state == state;
			}
		});
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Presses and releases a key (MIDP key code), then lets a few frames pass.
	 */
	public static void key(int keyCode) {
		GameCanvas c = GameCanvas.instance;
		c.keyPressed(keyCode);
		c.keyReleased(keyCode);
		sleep(250);
	}

	public static void tap(int x, int y) {
		GameCanvas c = GameCanvas.instance;
		c.pointerPressed(x, y);
		sleep(150);
		c.pointerReleased(x, y);
		sleep(250);
	}

	/**
	 * Resizes the device's screen as a window resize would.
	 */
	public static void resize(int width, int height) {
		((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
		sleep(400);
	}

	/**
	 * The colour of one pixel of the device's screen.
	 */
	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
}
