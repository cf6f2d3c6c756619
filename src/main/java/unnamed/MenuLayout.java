package unnamed;

import main.GameMIDlet;

/**
 * Shared static layout values. Constructing an instance switches them to the apacChange set;
 * otherwise it only sets itemHeight.
 */
public final class MenuLayout {

	public static int screenWidth = 210;
	public static int screenHeight = 270;
	public static int panelHeight = 217;
	public static int padding = 6;
	public static int originX = 0;
	public static int spacing = 5;
	public static int topGap = 17;
	public static int bottomGap = 18;
	public static int rowHeight = 23;

	public MenuLayout() {
		if (GameMIDlet.apacChange) {
			screenWidth = 211;
			screenHeight = 428;
			panelHeight = 180;
			padding = 6;
			originX = 0;
			topGap = 18;
			bottomGap = 20;
			rowHeight = 35;
			spacing=7;
			// Assigned twice in this branch, so padding ends as 9.
			padding=9;
		} else {
			// 23 + (23 >> 2) = 28.
			GameCanvas.itemHeight = rowHeight + (rowHeight >> 2);
		}

	}

}
