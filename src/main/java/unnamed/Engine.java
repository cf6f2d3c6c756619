package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scene held in a SceneSlots slot. SceneSlots calls setActive(false) when the scene becomes
 * current and setActive(true) on resume; setPaused(false) when it is left and setPaused(true) on
 * hide. The hooks' argument is true when the call only interrupts the scene.
 */
public class Engine {
	public static SceneSlots owner;
	public static Object currentGame;

	public FrameTiming timing = new FrameTiming();
	public int keyMask;
	public boolean resetPending;

	/**
	 * Queues a switch to the scene in slot index, applied on the next paint.
	 */
	public static void switchTo(int index, boolean render) {
		owner.setPending(index, render);
	}

	public void paint(Graphics g) {
	}

	protected void onKey(int key) {
	}

	protected void onKeyRelease(int key) {
	}

	public void setActive(boolean interrupted) {
		loadResources(interrupted);
	}

	public void setPaused(boolean interrupted) {
		releaseResources(interrupted);
	}

	public void loadResources(boolean interrupted) {
	}

	public void releaseResources(boolean interrupted) {
	}
}
