package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test-only fake audio device, for machines with none (as here and on CI). Java Sound finds this
 * provider through src/test/resources/META-INF/services; it offers its one Mixer only while the
 * system property javax.sound.sampled.Clip names this class, which also makes it the default
 * Clip mixer. Its Clips play nothing and never end by themselves: they keep the state
 * MicroEmulator's player drives (open, start, loop count, stop, close) and send the OPEN, START,
 * STOP and CLOSE LineEvents as Java Sound does, though in the calling thread. Other calls do
 * nothing and answer 0, false, null or an empty array.
 */
public final class FakeAudio extends MixerProvider {
	private static final Mixer.Info INFO = new Mixer.Info("FakeAudio", "test", "plays nothing", "1") {
	};
	private static final Mixer MIXER = (Mixer) proxy(Mixer.class, new InvocationHandler() {
		public Object invoke(Object mixer, Method m, Object[] a) {
			switch (m.getName()) {
			case "getMixerInfo":
				return INFO;
			case "isLineSupported":
				return Clip.class.isAssignableFrom(((Line.Info) a[0]).getLineClass());
			case "getMaxLines":
				return AudioSystem.NOT_SPECIFIED;
			case "getLine":
				return new FakeClip((Line.Info) a[0]).clip;
			default:
				return fallback(mixer, m, a);
			}
		}
	});
	/** Every clip handed out. */
	private static final List<FakeClip> clips = new ArrayList<FakeClip>();

	private static boolean on() {
		return FakeAudio.class.getName().equals(System.getProperty("javax.sound.sampled.Clip"));
	}

	public Mixer.Info[] getMixerInfo() {
		return on() ? new Mixer.Info[] { INFO } : new Mixer.Info[0];
	}

	public Mixer getMixer(Mixer.Info info) {
		if (!on() || info != null && info != INFO)
			throw new IllegalArgumentException("no such mixer: " + info);
		return MIXER;
	}

	/** How many clips play now. */
	static synchronized int playing() {
		int n = 0;
		for (FakeClip c : clips)
			n += c.running ? 1 : 0;
		return n;
	}

	static final class FakeClip implements InvocationHandler {
		final Clip clip;
		private final Line.Info info;
		private final List<LineListener> listeners = new ArrayList<LineListener>();
		volatile boolean open, running;
		/** The count last given to loop, 0 if none. */
		volatile int loops;

		FakeClip(Line.Info info) {
			this.info = info;
			clip = (Clip) proxy(Clip.class, this);
			synchronized (FakeAudio.class) {
				clips.add(this);
			}
		}

		public Object invoke(Object proxy, Method m, Object[] a) {
			switch (m.getName()) {
			case "open":
				if (!open) {
					open = true;
					send(LineEvent.Type.OPEN);
				}
				return null;
			case "loop":
				// As in Java Sound, loop also starts the clip.
				loops = (Integer) a[0];
			case "start":
				if (open && !running) {
					running = true;
					send(LineEvent.Type.START);
				}
				return null;
			case "stop":
			case "close":
				if (running) {
					running = false;
					send(LineEvent.Type.STOP);
				}
				if (m.getName().equals("close") && open) {
					open = false;
					send(LineEvent.Type.CLOSE);
				}
				return null;
			case "isOpen":
				return open;
			case "isRunning":
			case "isActive":
				return running;
			case "getLineInfo":
				return info;
			case "addLineListener":
				if (!listeners.contains(a[0]))
					listeners.add((LineListener) a[0]);
				return null;
			case "removeLineListener":
				listeners.remove(a[0]);
				return null;
			default:
				return fallback(proxy, m, a);
			}
		}

		private void send(LineEvent.Type type) {
			for (LineListener l : new ArrayList<LineListener>(listeners))
				l.update(new LineEvent(clip, type, 0));
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler h) {
		return Proxy.newProxyInstance(FakeAudio.class.getClassLoader(), new Class<?>[] { type }, h);
	}

	/** Object's methods by identity; anything else answers its type's empty value. */
	private static Object fallback(Object self, Method m, Object[] a) {
		switch (m.getName()) {
		case "equals":
			return self == a[0];
		case "hashCode":
			return System.identityHashCode(self);
		case "toString":
			return "FakeAudio line";
		}
		Class<?> t = m.getReturnType();
		if (t.isArray())
			return Array.newInstance(t.getComponentType(), 0);
		if (t.isPrimitive() && t != void.class)
			return Array.get(Array.newInstance(t, 1), 0);
		return null;
	}
}
