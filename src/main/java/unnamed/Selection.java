package unnamed;

public final class Selection
{
	public int index;
	public int anchor;
	public int scroll;
	public int selected;
	public String text;


	public Selection(MenuList paramMenuList)
	{
		this.text = null;

		clear();
	}


	/**
	 * -1 marks no index and no anchor. Scroll and selection restart at 0.
	 */
	public final void clear()
	{
		this.index = -1;
		this.anchor = -1;

		this.scroll = 0;
		this.selected = 0;
	}
}
