package unnamed;

/**
 * The sound effects: a Player a slot, loaded from a resource id, played, stopped and freed, with
 * a switch that mutes them all.
 */
public abstract interface GameListener
{
	
    public abstract void setEnabled(boolean enabled);
    
    public abstract void load(int slot, int id, int loops, int unused);
    
    public abstract void unload(int slot);
    
    public abstract void play(int slot);
    
    public abstract void stop();
    
    public abstract boolean isLoaded(int slot);
    
    public abstract boolean isPlaying(int slot);

}
