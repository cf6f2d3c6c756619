package unnamed;

/**
 * Callbacks for activation, visible region, selection, key presses and ticks, plus key-state
 * queries.
 */
public abstract interface GameListener
{
	
    public abstract void setActive(boolean active);
    
    public abstract void onRegionChanged(int x, int y, int width, int height);
    
    public abstract void onSelect(int index);
    
    public abstract void onKeyPressed(int keyCode);
    
    public abstract void onTick();
    
    public abstract boolean isHeld(int keyCode);
    
    public abstract boolean isReleased(int keyCode);

}
