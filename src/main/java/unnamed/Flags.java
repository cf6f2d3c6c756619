package unnamed;

/**
 * The main menu scene (slot 1). Being written by the lead developer.
 */
public final class Flags extends Engine {
	public static int action;
	public static boolean leftPressed, rightPressed, disabled, resumeSaved;
	public static int pendingFlag;
}
