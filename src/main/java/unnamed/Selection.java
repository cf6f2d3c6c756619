package unnamed;

public final class Selection
{
	public int index;
	public int anchor;
	public int scroll;
	public int selected;
	public String text;
	public int x;
	public int y;
	public int textId;
	public int link;


	public Selection(MenuList owner)
	{
		this.text = null;

		clear();
	}


	/**
	 * -1 marks no index, no anchor, no text and no link. Scroll, selection and position restart
	 * at 0.
	 */
	public final void clear()
	{
		this.index = -1;
		this.anchor = -1;
		this.textId = -1;
		this.link = -1;
		this.x = 0;
		this.y = 0;

		this.scroll = 0;
		this.selected = 0;
	}
}
