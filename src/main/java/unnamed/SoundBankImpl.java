package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sound effects: one MMAPI Player a slot. A device that cannot create or start a
 * player plays nothing and the game goes on.
 */
public final class SoundBankImpl implements GameListener {
	private Player[] players;
	private int[] loopCounts;
	private boolean active;
	private int playing = -1;

	public SoundBankImpl(GameCanvas canvas, int slots) {
		players = new Player[slots];
		loopCounts = new int[slots];
	}

	public final void setEnabled(boolean on) {
		active = on;
	}

	/**
	 * Loads sound id into slot; loops -1 repeats it until stopped.
	 */
	public final void load(int slot, int id, int loops, int unused) {
		unload(slot);
		try {
			Player p = Manager.createPlayer(new ByteArrayInputStream(ImageLoader.readResource(id)), "audio/x-wav");
			p.realize();
			loopCounts[slot] = loops;
			players[slot] = p;
		} catch (Exception e) {
			players[slot] = null;
		}
	}

	public final boolean isLoaded(int slot) {
		return players[slot] != null;
	}

	public final void play(int slot) {
		if (!active || players[slot] == null)
			return;
		stop();
		try {
			// Set just before playing: MicroEmulator's player starts on setLoopCount.
			if (loopCounts[slot] != 1)
				players[slot].setLoopCount(loopCounts[slot]);
			players[slot].start();
			playing = slot;
		} catch (Exception e) {
			playing = -1;
		}
	}

	public final boolean isPlaying(int slot) {
		return players[slot] != null && players[slot].getState() == Player.STARTED;
	}

	/**
	 * Stops the sound that plays.
	 */
	public final void stop() {
		if (playing < 0 || players[playing] == null)
			return;
		try {
			players[playing].stop();
			players[playing].setMediaTime(0);
		} catch (Exception e) {
		}
		playing = -1;
	}

	/**
	 * Frees the player of slot.
	 */
	public final void unload(int slot) {
		if (players[slot] == null)
			return;
		if (playing == slot)
			stop();
		players[slot].close();
		players[slot] = null;
	}
}
