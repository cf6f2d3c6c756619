/*
 * Declares two no-argument callbacks, setup and start, for a host.
 */
package app.ui;

public interface GameCallback {

	public void setup();

	public void start();
}
