package unnamed;

/**
 * How SceneSlots drives a scene: repaint every delay ms while timed, call its pause hooks when
 * pausing, rearm the timer on resume when restart, empty its slot when left when remove, and clear
 * its key mask when reset.
 */
public final class FrameTiming {
	public long delay = 0L;
	public boolean timed = true;
	public boolean pausing = true;
	public boolean restart = true;
	public boolean remove = false;
	public boolean reset = false;
}
