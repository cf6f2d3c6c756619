/*
 * Runs a scrolling vertical menu for several screens, each an Item, whose option labels are packed
 * into six shared Selection cells. The calls must come in this order: init allocates the rows,
 * points, cells and items; setItem fills the cells for one item; layoutItems picks the scroll
 * window and places each row; scrollUp and scrollDown move the selection; paint or paintItems
 * draws the result. rowIndex maps each visible row to a cell index, and points holds that row's
 * screen position. Layout and drawing also write into GameCanvas fields: optionX, optionY,
 * selectedIndex and the arrow touch slots in cellX/cellY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public final class MenuList {
	/**
	 * Taken from GameCanvas.instance when the field is initialised, so that instance must exist
	 * before any MenuList is built.
	 */
	private GameCanvas canvas = GameCanvas.instance;

	public static final int MENU = 0;
	/**
	 * Static, so it is shared by every MenuList; the constructor overwrites it with its rows
	 * argument and then caps it at 6.
	 */
	public static int visibleRows = 4;
	// The rows of GameScreen's pause menu.
	public static int defaultRows = 4;

	/**
	 * Six Selection slots allocated by init; textId -1 marks an empty slot and -2 marks an item
	 * set up with no text list.
	 */
	public Selection[] cells;
	/**
	 * One entry per screen index; each holds the selected option (index), the first visible option
	 * (scroll), the option count, the title, the soft keys, a link and a parent.
	 */
	public Item[] items;

	private int mode;
	private Game game;
	private int step = 0;
	private Bounds bounds;
	private int shownRows;
	/**
	 * rowIndex[row] is the cell index shown on that row, or -1 when the row is unused.
	 */
	public int[] rowIndex;
	/**
	 * Screen position of each visible row, copied from the cells by layoutItems and read by both
	 * paint methods.
	 */
	private Point[] points;
	/**
	 * Maximum number of rows drawn; init sets it to visibleRows, which is also the length of
	 * rowIndex and points.
	 */
	private int rowLimit;

	private int itemCount;
	private int cellCount;

	/**
	 * Used as cellGap = cellHeight >> shift in computeLayout: with a 16 px cell the gap is 8 on
	 * screens taller than 220 and 4 otherwise.
	 */
	private int shift;

	/**
	 * layoutItems sets both together, so both arrows appear whenever the option count exceeds
	 * visibleRows.
	 */
	private boolean hasMoreAbove, hasMoreBelow;
	/**
	 * Set true by the constructor; it lets the scroll methods jump from one end of the list to the
	 * other.
	 */
	private boolean wrapAround;

	/**
	 * baseY is the top of the wrapped-text area that paint and paintItems draw.
	 */
	public static int baseY, rowSpacing;
	private Image background;
	private static Image markerImage;

	/**
	 * Set to 5 by the constructor; paint uses it as the text x and as the panel padding.
	 */
	public static int gap;

	public MenuList(Game game, int rows) {
		cells = null;
		items = null;
		rowIndex = null;
		points = null;
		mode = MENU;
		if (visibleRows > 6)
			visibleRows = 6;
		visibleRows = rows;
		rowLimit = visibleRows;
		wrapAround = true;
		// Static and loaded only by the first MenuList, so every later instance shares the same
		// marker.
		if (markerImage == null)
			markerImage = ImageLoader.loadImage(0x9001);
		if (Game.height > 220)
			shift = 1;
		else
			shift = 2;

		// The arrays are still null here, so this only zeroes shownRows; init does the real
		// allocation.
		reset();
		this.game = game;
		gap = 5;
		if (visibleRows > 6)
			visibleRows = 6;
	}

	/**
	 * Drops the rows, points, cells, items and background so they can be collected; init calls it
	 * before reallocating everything.
	 */
	public final void clear() {
		int i;
		if (rowIndex != null)
			rowIndex = null;
		if (background != null)
			background = null;
		if (points != null) {
			for (i = rowLimit - 1; i >= 0; --i)
				points[i] = null;
			points = null;
		}
		if (cells != null) {
			for (i = cellCount - 1; i >= 0; --i)
				if (cells[i] != null)
					cells[i] = null;
			cells = null;
		}
		if (items != null) {
			for (i = itemCount - 1; i >= 0; --i)
				if (items[i] != null)
					items[i] = null;
			items = null;
		}
	}

	/**
	 * Needs fully populated arrays, as init builds them, because every cell and item is
	 * dereferenced without a null check.
	 */
	private void reset() {
		int i;

		if (rowIndex != null)
			resetRows();
		shownRows = 0;
		if (cells != null) {
			for (i = cellCount - 1; i >= 0; --i)
				cells[i].clear();
		}
		if (items != null) {
			for (i = itemCount - 1; i >= 0; --i)
				items[i].reset();
		}
	}

	/**
	 * Marks every row as empty and moves every point to (-1, -1), so nothing is drawn until
	 * layoutItems fills them again.
	 */
	private void resetRows() {
		int i;

		for (i = rowLimit - 1; i >= 0; --i) {
			rowIndex[i] = -1;
			points[i].x = points[i].y = -1;
		}
		shownRows = 0;
	}

	/**
	 * Builds a full-width box one cell taller than numRows cells plus the gaps between them,
	 * capped so it leaves two line heights free. With lineHeight 15 and shift 1: cellHeight 16,
	 * gap 8, margin 28, and four rows give 16 + 64 + 24 = 104.
	 */
	public final void computeLayout(int numRows) {
		bounds.x = bounds.y = bounds.width = bounds.height = 0;
		if (numRows > rowLimit)
			numRows = rowLimit;
		int fontHeight = Game.lineHeight;
		int cellHeight = fontHeight;
		// Odd line heights are rounded up so the cell height stays even, which keeps the halving
		// below exact.
		if (fontHeight % 2 != 0)
			++cellHeight;
		int cellGap = cellHeight >> shift;
		fontHeight = Game.lineHeight;
		if (fontHeight % 2 != 0)
			--fontHeight;
		int marginLower = fontHeight << 1;
		if (marginLower % 2 != 0)
			--marginLower;
		bounds.x = 0;
		bounds.width = Game.width;
		bounds.height = cellHeight + numRows * cellHeight + (numRows - 1)
				* cellGap;
		if (bounds.height > Game.height - marginLower)
			bounds.height = Game.height - marginLower;
		if (bounds.height % 2 != 0)
			--bounds.height;
		// Centered vertically, then raised 20 px; for the 104 px box on a 320 px screen this gives
		// (216 >> 1) - 20 = 88.
		bounds.y = ((Game.height - bounds.height) >> 1) - 20;
	}

	/**
	 * Before any checks, sets the scroll window and fills rowIndex; then, for MENU mode, places
	 * one row per shown option and records each position in the cells, the points and
	 * canvas.optionY.
	 */
	public final void layoutItems(int itemIndex, int[] textIds,
			int numOptions) {
		hasMoreAbove = hasMoreBelow = false;
		// A scroll of 0 counts as unset and is derived so the selected option sits on the last
		// visible row: index 6 with visibleRows 4 gives scroll 3.
		if (items[itemIndex].scroll == 0)
			items[itemIndex].scroll = items[itemIndex].index
					- (visibleRows - 1);
		if (items[itemIndex].scroll < 0)
			items[itemIndex].scroll = 0;
		if (items[itemIndex].count > visibleRows)
			hasMoreAbove = hasMoreBelow = true;
		// Rows get consecutive option indices starting at scroll; paint stops at the first row
		// whose cell has textId -1.
		for (int i = 0; i < rowLimit && i < cellCount; ++i)
			rowIndex[i] = i + items[itemIndex].scroll;

		// An out-of-range itemIndex or numOptions keeps the rowIndex set above but places no rows.
		if (itemIndex < 0 || itemIndex >= itemCount || numOptions <= 0
				|| numOptions > cellCount)
			return;
		int cellHeight = Game.lineHeight;
		if (cellHeight % 2 != 0)
			++cellHeight;

		int totalHeight = 0;
		int shownCount = 0;
		int skipped = 0;

		if (textIds != null) {
			for (int i = 0; i < numOptions; ++i)
				if (textIds[i] == -1)
					++skipped;
		}
		// Counts the options not marked -1, capped at rowLimit. With a null textIds this is
		// numOptions.
		shownCount = numOptions - skipped;
		if (shownCount > rowLimit)
			shownCount = rowLimit;
		// mode is only ever set to MENU, by the constructor and by resetMode, so the MENU case is
		// the one that runs.
		switch (mode) {
		default:
			return;

		case MENU:
			shownRows = shownCount;
			int rowX = MenuLayout.listX;
			// The shift binds looser than + and -, so the whole sum is halved: by default (270 +
			// 11 - 39 * 4) >> 1 = 62, plus topGap 17 gives a first row at 79.
			int rowY = MenuLayout.screenHeight + (MenuLayout.rowGap >> 1)
					- (cellHeight + MenuLayout.rowGap) * shownCount >> 1;
			if (GameMIDlet.apacChange)
				rowY = MenuLayout.screenHeight + (MenuLayout.rowGap >> 1)
						- MenuLayout.listOffsetY
						- (cellHeight + MenuLayout.rowGap) * shownCount >> 1;
			// A start at or above the top edge falls back to topGap instead of going negative.
			if (rowY > 0) {
				rowY += MenuLayout.topGap;
			} else
				rowY = MenuLayout.topGap;
			// In canvas phase 1 the rows are centered on the whole screen, both across and down,
			// and the MenuLayout position and topGap are ignored.
			if (GameCanvas.phase == 1) {
				rowX = Game.width >> 1;
				rowY = Game.height + (MenuLayout.rowGap >> 1)
						- (cellHeight + MenuLayout.rowGap) * shownCount >> 1;
			}
			// A fresh array sized to the number of shown rows, so it always matches the rows laid
			// out here.
			canvas.optionY = null;
			canvas.optionY = new int[shownCount];
			// Rows are spaced cellHeight + rowGap apart (16 + 23 = 39 by default), and each
			// row's y is also stored in canvas.optionY.
			for (int row = 0; row < shownCount; ++row) {
				cells[row].x = rowX;
				cells[row].y = rowY;
				// The same optionX is stored on every pass: centered on optionWidth in the
				// apacChange layout, or a quarter of the width otherwise.
				if (GameMIDlet.apacChange) {
					canvas.optionX = (Game.width - canvas.optionWidth);
					canvas.optionX >>= 1;
				} else {
					canvas.optionX = Game.width >> 2;
				}

				canvas.optionY[row] = cells[row].y;

				// Default arrow touch slots are bottom-center for down and top-center for up;
				// paintItems later moves them next to the list or sets them to -1.
				canvas.cellY[canvas.downArrowSlot] = Game.height - Game.lineHeight;
				canvas.cellX[canvas.downArrowSlot] = Game.width >> 1;

				// up
				{
					canvas.cellY[canvas.upArrowSlot] = Game.lineHeight >> 1;
					canvas.cellX[canvas.upArrowSlot] = Game.width >> 1;
				}

				points[row].x = cells[row].x;
				points[row].y = cells[row].y;
				step = cellHeight + MenuLayout.rowGap;
				rowY += step;
			}

			return;
		}
	}

	/**
	 * Packs an item's non-empty options into consecutive cells, copying any link for each, then
	 * fixes its count, resets its selection when needed and stores its title, soft keys and
	 * parent.
	 */
	public final void setItem(int itemIndex, int[] textIds, int[] links,
			int titleId, int itemData, int optionCount, int itemText,
			int parent, int leftKey, int rightKey) {
		if (itemIndex < 0 || itemIndex >= itemCount)
			return;
		// Clears the old rows and cells first, so no labels are left over from the previous item.
		resetRows();
		for (int i = 0; i < cellCount; ++i)
			cells[i].clear();
		items[itemIndex].titleId = titleId;
		items[itemIndex].leftKey = leftKey;
		items[itemIndex].rightKey = rightKey;
		// A stored selection outside 0..optionCount-1 restarts at the first option.
		if (items[itemIndex].index < 0
				|| items[itemIndex].index >= optionCount)
			items[itemIndex].index = 0;

		int skipped = 0;
		if (textIds != null) {
			int slot = 0;
			// Options with text id -1 are skipped. Once six labels are stored, slot stays at the
			// last cell, so any later option overwrites it.
			for (int option = 0; option < optionCount; ++option) {
				if (textIds[option] != -1) {
					cells[slot].textId = textIds[option];
					// A link is copied only when the links array reaches this option.
					if (links != null && option < links.length)
						cells[slot].link = links[option];
					++slot;
					if (slot >= cells.length)
						slot = cells.length - 1;
				} else
					++skipped;
			}
		} else {
			// With no text list, every cell gets -2, which the paint methods treat as zero rows,
			// and the count becomes 0.
			for (int cell = cellCount - 1; cell >= 0; --cell)
				cells[cell].textId = -2;
		}
		if (textIds != null)
			items[itemIndex].count = optionCount - skipped;
		else
			items[itemIndex].count = 0;
		// Skipped options leave fewer packed rows; an index past them restarts at 0 too.
		if (items[itemIndex].index >= items[itemIndex].count)
			items[itemIndex].index = 0;
		// With the item link at -1, hasLink and getLink depend only on the selected cell's link.
		items[itemIndex].link = -1;
		items[itemIndex].parent = parent;
	}

	/**
	 * Moves the selection down one option. When it passes the last visible row, the window shifts
	 * so it becomes the last row: with 4 shown rows at 0..3, index 4 gives scroll 1 and rows 1..4,
	 * and rows past count become -1. At the end, wrapping returns to option 0 with rows 0 onward.
	 * Needs shownRows of at least 1 from layoutItems.
	 */
	public final void scrollDown(int itemIndex) {
		if (mode == MENU) {
			if (items[itemIndex].index < items[itemIndex].count - 1) {
				items[itemIndex].index += 1;
				if (items[itemIndex].index > rowIndex[shownRows - 1]) {
					items[itemIndex].scroll = items[itemIndex].index
							- (shownRows - 1);
					int first = items[itemIndex].scroll;
					for (int row = 0; row < rowLimit; ++row) {
						if (first + row < items[itemIndex].count)
							rowIndex[row] = first + row;
						else
							rowIndex[row] = -1;
					}
				}
			} else if (items[itemIndex].count > 0 && wrapAround) {
				items[itemIndex].index = 0;
				items[itemIndex].scroll = 0;
				for (int row = 0; row < rowLimit && row < cellCount; ++row)
					rowIndex[row] = row;
			}
		}
		// Copies the selection to the canvas even when nothing moved.
		canvas.selectedIndex = items[itemIndex].index;
	}

	/**
	 * Loads only the images that are still null, so repeated calls are cheap. releaseImages nulls
	 * them so the next call loads them again.
	 */
	public final void loadImages() {
		if (background == null) {
			if (GameMIDlet.apacChange)
				background = ImageLoader.loadImage(0x1001);
			else
				background = ImageLoader.loadImage(0x1000);
		}
		if (canvas.sprites == null)
			canvas.sprites = ImageLoader.loadSprites(0x0802);
		if (canvas.tiles == null)
			canvas.tiles = ImageLoader.loadSprites(0x0801);
	}

	public final void releaseImages() {
		if (background != null)
			background = null;
		if (canvas.sprites != null)
			canvas.sprites = null;
		if (canvas.tiles != null)
			canvas.tiles = null;
	}

	/**
	 * Moves the selection up one option, starting the window at the new index when it goes above
	 * the first visible row. At option 0 with wrapping it jumps to the last option and fills rows
	 * backward from it: count 7 with four rows gives rows 3, 4, 5 and 6.
	 */
	public final void scrollUp(int itemIndex) {
		if (mode == MENU) {
			if (items[itemIndex].index > 0) {
				items[itemIndex].index -= 1;
				if (items[itemIndex].index < rowIndex[0]) {
					items[itemIndex].scroll = items[itemIndex].index;
					int first = items[itemIndex].scroll;
					for (int row = 0; row < rowLimit; ++row) {
						if (first + row < items[itemIndex].count)
							rowIndex[row] = first + row;
						else
							rowIndex[row] = -1;
					}
				}
			} else if (items[itemIndex].count > 1 && wrapAround) {
				items[itemIndex].index = items[itemIndex].count - 1;
				// When the last option already fits in the shown rows, the window is left as it
				// is.
				if (items[itemIndex].index > shownRows - 1) {
					int last = items[itemIndex].index;
					items[itemIndex].scroll = items[itemIndex].index
							- (visibleRows - 1);
					if (items[itemIndex].scroll < 0)
						items[itemIndex].scroll = 0;
					for (int row = rowLimit - 1; row >= 0; --row)
						rowIndex[row] = last--;
				}
			}
		}
		canvas.selectedIndex = items[itemIndex].index;
	}

	/**
	 * Enabled when either the cell at the current index or the item has a label. The cell label
	 * wins in getLink.
	 */
	public final boolean hasLink(int itemIndex) {
		boolean enabled = true;
		if (cells[items[itemIndex].index].link == -1
				&& items[itemIndex].link == -1)
			enabled = false;
		return enabled;
	}

	/**
	 * A parent of -1 means the item has none.
	 */
	public final boolean hasParent(int itemIndex) {
		boolean visible = true;
		if (items[itemIndex].parent == -1)
			visible = false;
		return visible;
	}

	public final int getLink(int itemIndex) {
		if (cells[items[itemIndex].index].link != -1)
			return cells[items[itemIndex].index].link;
		if (items[itemIndex].link != -1)
			return items[itemIndex].link;
		return -1;
	}

	/**
	 * Returns the stored parent; -1 means none.
	 */
	public final int getParent(int itemIndex) {
		if (items[itemIndex].parent != -1)
			return items[itemIndex].parent;
		return -1;
	}

	/**
	 * Chooses a layout by item index: 2 draws a black screen with the title and the hud; 1 and 3
	 * draw a black screen with a panel and wrapped text; any other index draws the background, the
	 * option rows and the scroll arrows. Soft keys are drawn last in every case except -1.
	 */
	public final void paint(Graphics graphics, int itemIndex) {
		// Set before the -1 check, so even an early return updates bounds.y.
		bounds.y = Game.titleY;
		if (itemIndex == -1)
			return;

		if (itemIndex == 2) {
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, Game.width, Game.height);
			if (items[itemIndex].titleId != -1) {
				canvas.font.setFrames(canvas.sprites);
				canvas.font.drawString(graphics, canvas.textTable.getString(
						items[itemIndex].titleId).toUpperCase(), bounds.x
						+ canvas.hud.margin, bounds.y - 2, Graphics.TOP
						| Graphics.LEFT);
			}
			canvas.hud.paint(graphics, bounds.y + (Game.lineHeight << 1) + 5,
					true);
			graphics.setClip(0, 0, Game.width, Game.height);
		} else if (itemIndex != 1 && itemIndex != 3) {
			canvas.font.setFrames(canvas.frames);
			graphics.drawImage(background, Game.width >> 1, Game.height >> 1,
					Graphics.VCENTER | Graphics.HCENTER);

			// Copies the current selection to GameScreen on every paint.
			GameScreen.pendingChoice = items[itemIndex].index;
			int rows = shownRows;
			// -2 in the first cell marks an item without a text list, so no rows are drawn.
			if (cells[0].textId == -2)
				rows = 0;
			for (int row = 0; row < rows && rowIndex[row] != -1
					&& cells[rowIndex[row]].textId != -1; ++row) {
				int index = rowIndex[row];
				// Every label is drawn with the tiles frames, and the selected one is drawn again
				// over it with the sprites frames to highlight it.
				canvas.font.setFrames(canvas.tiles);
				if (cells[index].textId == -1 || cells[index].textId == -2)
					continue;
				String label = canvas.textTable.getString(
						cells[index].textId).toUpperCase();
				canvas.font.drawString(graphics, label, points[row].x,
						points[row].y, Graphics.TOP | Graphics.HCENTER);
				if (items[itemIndex].index == index) {
					canvas.font.setFrames(canvas.sprites);
					canvas.font.drawString(graphics, label,
							points[row].x, points[row].y,
							Graphics.TOP | Graphics.HCENTER);
				}
			}
			if (hasMoreAbove) {
				int iconWidth = Game.arrowImage.getWidth();
				int iconHeight = Game.arrowImage.getHeight();
				// Places the up arrow two icon heights plus half a line above the first row.
				int y = points[0].y - (iconHeight << 1) - (Game.lineHeight >> 1);

				// The clip spans x - w/2 to x, and the image is centered on x, so only the left
				// half of the arrow image shows.
				graphics.setClip(points[0].x - (iconWidth >> 1), y,
						iconWidth >> 1, iconHeight);
				graphics.drawImage(Game.arrowImage, points[0].x, y,
						Graphics.TOP | Graphics.HCENTER);

				if (itemIndex != 3) {
					canvas.cellX[canvas.upArrowSlot] = points[0].x - (iconWidth << 1);
					canvas.cellY[canvas.upArrowSlot] = points[0].y
							- (iconHeight << 2);
				}
			}
			if (hasMoreBelow) {
				int iconWidth = Game.arrowImage.getWidth();
				int iconHeight = Game.arrowImage.getHeight();
				// Places the down arrow two line heights plus half an icon below the last point.
				int y = points[points.length - 1].y + (Game.lineHeight << 1)
						+ (iconHeight >> 1);

				// The image is centered on x - w/2, so it spans x - w to x, and the same clip
				// shows only its right half.
				graphics.setClip(points[0].x - (iconWidth >> 1), y,
						iconWidth >> 1, iconHeight);
				graphics.drawImage(Game.arrowImage, points[0].x - (iconWidth >> 1),
						y, Graphics.TOP | Graphics.HCENTER);

				if (itemIndex != 3) {
					canvas.cellX[canvas.downArrowSlot] = points[0].x - (iconWidth << 1);
					canvas.cellY[canvas.downArrowSlot] = y + iconHeight;
				}
			}
		} else {
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, Game.width, Game.height);
			// The panel height is visibleRows + 4 * gap; with the defaults this is 4 + 20 = 24 px,
			// starting at baseY - 7.
			game.drawPanel(graphics, 0, baseY - gap - 2, Game.width, visibleRows
					+ (gap << 2));
			canvas.font.setFrames(canvas.frames);
			canvas.wrappedText.draw(graphics, gap, baseY, Graphics.TOP | Graphics.HCENTER);
		}

		if (itemIndex == 2) {
			game.drawSoftKeys(items[itemIndex].leftKey,
					items[itemIndex].rightKey, graphics);
		} else {
			game.drawSoftKeys(items[itemIndex].leftKey,
					items[itemIndex].rightKey, graphics);
		}
		// Resets the clip so the arrow clips do not affect later drawing.
		graphics.setClip(0, 0, Game.width, Game.height);
	}

	/**
	 * Like paint but for per-screen variants: 2 and 3 draw the title and the hud, 4 and 9 draw
	 * wrapped text, and the rest draw rows and arrows. The arrow touch slots are also set to -1
	 * when there is nothing more to scroll.
	 */
	public final void paintItems(Graphics graphics, int itemIndex) {
		if (itemIndex == -1) {
			return;
		}

		// Indices 4 and 9 draw only the world. Index 10 adds a marker, and its left soft key
		// depends on Game.levelFinished.
		if (itemIndex != 2 && itemIndex != 3) {
			if (itemIndex != 4 && itemIndex != 9) {
				// Publishes the selection to Game.menuIndex before drawing.
				Game.menuIndex = items[itemIndex].index;
				int rows = shownRows;
				if (cells[0].textId == -2)
					rows = 0;
				for (int row = 0; row < rows && rowIndex[row] != -1
						&& cells[rowIndex[row]].textId != -1; ++row) {
					int index = rowIndex[row];
					canvas.font.setFrames(canvas.tiles);
					if (cells[index].textId == -1 || cells[index].textId == -2)
						continue;

					String label = canvas.textTable.getString(
							cells[index].textId).toUpperCase();
					int posX = points[row].x;
					if (itemIndex == 10)
						posX = posX + (markerImage.getWidth() >> 1);
					// Only the selected label uses the sprites frames; the others keep the tiles
					// frames set at the top of the loop.
					if (items[itemIndex].index == index) {
						canvas.font.setFrames(canvas.sprites);
						canvas.font.drawString(graphics, label, posX,
								points[row].y, Graphics.TOP
										| Graphics.HCENTER);
						graphics.setColor(255, 255, 255);
					} else {
						canvas.font.drawString(graphics, label, posX,
								points[row].y, Graphics.TOP
										| Graphics.HCENTER);
					}
					// entries whose flag is not set get a marker left of the text
					if (itemIndex == 10 && !Game.levelFinished[index]) {
						// The marker is centered one marker width left of the label's left edge
						// and halfway down the line.
						graphics.drawImage(markerImage, posX
								- (canvas.font.stringWidth(label) >> 1)
								- markerImage.getWidth(), points[row].y
								+ (canvas.font.getLineHeight() >> 1),
								Graphics.VCENTER | Graphics.HCENTER);
					}
				}

				if (hasMoreAbove) {
					int iconWidth = Game.arrowImage.getWidth();
					int iconHeight = Game.arrowImage.getHeight();
					// Places the up arrow topGap pixels above the first row (17 by default).
					int y = points[0].y
							- (MenuLayout.topGap);

					graphics.setClip(points[0].x - (iconWidth >> 1), y,
							iconWidth >> 1, iconHeight);
					graphics.drawImage(Game.arrowImage, points[0].x, y,
							Graphics.TOP | Graphics.HCENTER);

					if (itemIndex != 2 && itemIndex != 3) {
						canvas.cellX[canvas.upArrowSlot] = points[0].x
								- (iconWidth << 1);
						canvas.cellY[canvas.upArrowSlot] = points[0].y
								- (iconHeight << 2);
					}
				} else {
					// Without overflow both coordinates of the up-arrow slot are set to -1.
					canvas.cellX[canvas.upArrowSlot] = -1;
					canvas.cellY[canvas.upArrowSlot] = -1;
				}
				if (hasMoreBelow) {
					int iconWidth = Game.arrowImage.getWidth();
					int iconHeight = Game.arrowImage.getHeight();
					// Places the down arrow one line plus bottomGap (18 by default) below the last
					// point.
					int y = points[points.length - 1].y + Game.lineHeight
							+ MenuLayout.bottomGap;

					graphics.setClip(points[0].x - (iconWidth >> 1), y,
							iconWidth >> 1, iconHeight);
					graphics.drawImage(Game.arrowImage, points[0].x - (iconWidth >> 1),
							y, Graphics.TOP | Graphics.HCENTER);

					if (itemIndex != 2 && itemIndex != 3) {
						canvas.cellX[canvas.downArrowSlot] = points[0].x
								- (iconWidth << 1);
						canvas.cellY[canvas.downArrowSlot] = y + iconHeight;
					}
				} else {
					canvas.cellX[canvas.downArrowSlot] = -1;
					canvas.cellY[canvas.downArrowSlot] = -1;
				}
			} else {
				canvas.font.setFrames(canvas.frames);
				canvas.wrappedText.draw(graphics, 0, baseY,
						Graphics.TOP | Graphics.HCENTER);
			}
		} else {
			bounds.y = Game.titleY;
			if (items[itemIndex].titleId != -1) {
				canvas.font.setFrames(canvas.sprites);
				canvas.font.drawString(graphics, canvas.textTable
						.getString(items[itemIndex].titleId).toUpperCase(),
						bounds.x + canvas.hud.margin, bounds.y - 2,
						Graphics.TOP | Graphics.LEFT);
			}
			canvas.hud.paint(graphics, bounds.y + (Game.lineHeight << 1) + 5,
					true);
			graphics.setClip(0, 0, Game.width, Game.height);
		}

		// The title branch has already reset the clip, and the other branches need this reset
		// after their arrow clips.
		graphics.setClip(0, 0, Game.width, Game.height);
		if (itemIndex != 10) {
			game.drawSoftKeys(items[itemIndex].leftKey,
					items[itemIndex].rightKey, graphics);
			return;
		}

		// levelFinished is indexed by the selected option; when it is false the left soft key is
		// passed as -1.
		if (!Game.levelFinished[items[itemIndex].index]) {

			game.drawSoftKeys(-1, items[itemIndex].rightKey,
					graphics);
		} else {

			game.drawSoftKeys(items[itemIndex].leftKey,
					items[itemIndex].rightKey, graphics);
		}
	}

	/**
	 * rowIndex and points are sized to visibleRows by init, so a limit above that is ignored.
	 */
	public final void setRowLimit(int limit) {
		if (limit <= visibleRows)
			rowLimit = limit;
	}

	/**
	 * The argument is not used; mode becomes MENU, the only mode layoutItems lays out.
	 */
	public final void resetMode(int mode) {
		this.mode = MENU;
	}

	/**
	 * A size of 0 returns at once and keeps the current arrays. Otherwise everything is rebuilt:
	 * rows and points sized to visibleRows, six cells, and size items, all then reset.
	 */
	public final void init(int mode, int size) {
		if (size == 0) {
			return;
		}
		clear();
		bounds = new Bounds();
		rowLimit = visibleRows;
		rowIndex = new int[rowLimit];
		points = new Point[rowLimit];
		for (int i = rowLimit - 1; i >= 0; --i)
			points[i] = new Point();

		// Fixed at six, so setItem can store at most six labels per item.
		cellCount = 6;
		cells = new Selection[cellCount];
		for (int i = cellCount - 1; i >= 0; --i)
			cells[i] = new Selection(this);
		itemCount = size;
		items = new Item[itemCount];
		for (int i = itemCount - 1; i >= 0; --i)
			items[i] = new Item(this);
		reset();
	}
}
