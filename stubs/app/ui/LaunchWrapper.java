package app.ui;

/**
 * Stand-in for the outside ad/portal launch wrapper. The real one contacts a portal before the
 * game starts; this one contacts nothing: it marks the launch done and hands control back
 * through GameCallback, setup first, then start.
 */
public class LaunchWrapper {
	public static boolean launched;

	public LaunchWrapper(GameCallback game, String mode, String url, String appId) {
		launched = true;
		game.setup();
		game.start();
	}
}
