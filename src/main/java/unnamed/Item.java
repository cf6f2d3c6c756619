package unnamed;

/**
 * The state of one menu of a MenuList: selected index, first visible row, option count, title,
 * soft keys, link and parent.
 */
public final class Item {
	int index;
	int scroll;
	int count;
	int titleId;
	int leftKey;
	int rightKey;
	int link;
	int parent;
	int chosenRow;

	public Item(MenuList owner) {
		reset();
	}

	/**
	 * Restarts the selection at the top and drops the texts and links.
	 */
	public final void reset() {
		clear();
		count = 0;
		titleId = leftKey = rightKey = link = parent = -1;
	}

	/**
	 * Clears the selection only.
	 */
	public final void clear() {
		index = 0;
		scroll = 0;
		chosenRow = 0;
	}
}
