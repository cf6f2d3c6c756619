/*
 * Keeps menu geometry in static fields that MenuList reads when placing rows; constructing an
 * instance switches them to the apacChange values or, otherwise, derives GameCanvas.itemHeight
 * from rowGap.
 */
package unnamed;

import main.GameMIDlet;

public final class MenuLayout {

	public static int screenWidth = 210;
	public static int screenHeight = 270;
	public static int listX = 217;
	public static int padding = 6;
	public static int listOffsetY = 0;
	public static int menuRows = 5;
	public static int topGap = 17;
	public static int bottomGap = 18;
	public static int rowGap = 23;

	public MenuLayout() {
		if (GameMIDlet.apacChange) {
			screenWidth = 211;
			screenHeight = 428;
			listX = 180;
			padding = 6;
			listOffsetY = 0;
			topGap = 18;
			bottomGap = 20;
			rowGap = 35;
			menuRows=7;
			padding=9;
		} else {
			// With the default rowGap this is 23 + (23 >> 2) = 28.
			GameCanvas.itemHeight = rowGap + (rowGap >> 2);
		}

	}

}
