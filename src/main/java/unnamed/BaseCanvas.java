package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas and its frame loop: update, then paint, every FrameTimer.frameDelay ms.
 * Turns key codes into the flags the scenes read, queues pointer events, and holds the byte
 * reader and writer of the saved record.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
	// Reading: store from index storeId. Writing: buffer from writeOffset.
	public static byte[] store;
	public static int storeId;
	public static byte[] buffer;
	public static int writeOffset;

	private static final String STORE_NAME = "save";

	private MIDlet midlet;
	private boolean running = true;
	private final Clock frameClock = new Clock();
	private int heldFlags;
	private TextTable labels;

	public BaseCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		new Thread(this).start();
	}

	public abstract void update();

	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (!FrameTimer.suspended && isShown()) {
				update();
				repaint();
				serviceRepaints();
			}
			long rest = FrameTimer.frameDelay - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}

	/**
	 * 1: the canvas was hidden, 2: it is shown again.
	 */
	public void handleEvent(int type) {
		if (type == 1)
			FrameTimer.setSuspended(true);
		else if (type == 2)
			FrameTimer.setSuspended(false);
	}

	public void showNotify() {
		handleEvent(2);
	}

	public void hideNotify() {
		handleEvent(1);
	}

	/**
	 * Command 3 exits the MIDlet.
	 */
	public void handleCommand(int command) {
		if (command == 3) {
			running = false;
			midlet.notifyDestroyed();
		}
	}

	/**
	 * 1: the screen has the wrong shape, so the game is paused; 2: it fits again.
	 */
	public final void changeOrientation(int state) {
		handleEvent(state == 1 ? 1 : 2);
		FrameTimer.setSuspended(false);
	}

	public final void repaintScreen() {
		repaint();
	}

	/**
	 * Marks the start of a frame; getFrameMillis then gives the milliseconds of the last frame.
	 */
	public final void beginFrame() {
		frameClock.update();
	}

	public final int getFrameMillis() {
		return frameClock.getDelta();
	}

	/**
	 * After a pause, no key stays held and the time away is not counted as a frame.
	 */
	public final void pauseGame() {
		heldFlags = 0;
		frameClock.reset();
	}

	public final void loadLanguage(int id) {
		labels = ImageLoader.loadTextTable(id);
	}

	public final String getLabel(int id) {
		return labels.getString(id);
	}

	public final boolean isKeyPressed(byte flag) {
		return (heldFlags & (1 << flag)) != 0;
	}

	/**
	 * Game actions give flags 1 up, 2 left, 5 right, 6 down and 8 fire; digits 16 to 25; the soft
	 * keys 27 and 29; clear 3. 0 means no flag.
	 */
	protected int toFlag(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return 0x10 + keyCode - KEY_NUM0;
		if (keyCode == -6)
			return 27;
		if (keyCode == -7)
			return 29;
		if (keyCode == -8 || keyCode == 8)
			return 3;
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		switch (action) {
		case UP:
			return 1;
		case LEFT:
			return 2;
		case RIGHT:
			return 5;
		case DOWN:
			return 6;
		case FIRE:
			return 8;
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
		int flag = toFlag(keyCode);
		if (flag == 0 || Engine.owner == null)
			return;
		heldFlags |= 1 << flag;
		Engine.owner.pressKey(flag);
	}

	protected void keyReleased(int keyCode) {
		int flag = toFlag(keyCode);
		if (flag == 0 || Engine.owner == null)
			return;
		heldFlags &= ~(1 << flag);
		Engine.owner.releaseKey(flag);
	}

	protected void pointerPressed(int x, int y) {
		FrameTimer.push(1, x, y);
	}

	protected void pointerReleased(int x, int y) {
		FrameTimer.push(2, x, y);
	}

	protected void pointerDragged(int x, int y) {
		FrameTimer.push(3, x, y);
	}

	public static byte readByte() {
		return store[storeId++];
	}

	public static int readInt() {
		int v = 0;
		for (int i = 0; i < 4; i++)
			v = (v << 8) | (readByte() & 0xFF);
		return v;
	}

	public static String readString() {
		int len = ByteReader.readShort();
		char[] chars = new char[len];
		for (int i = 0; i < len; i++)
			chars[i] = (char) ByteReader.readShort();
		return new String(chars);
	}

	public static void writeByte(byte b) {
		buffer[writeOffset++] = b;
	}

	public static void writeInt(int v) {
		for (int shift = 24; shift >= 0; shift -= 8)
			writeByte((byte) (v >> shift));
	}

	/**
	 * Little-endian, as ByteReader.readShort reads it.
	 */
	public static void writeShort(int v) {
		writeByte((byte) v);
		writeByte((byte) (v >> 8));
	}

	public static void writeString(String s) {
		writeShort(s.length());
		for (int i = 0; i < s.length(); i++)
			writeShort(s.charAt(i));
	}

	/**
	 * The bytes of record id, or null when it was never saved.
	 */
	public static byte[] openStore(int id) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() < id)
				return null;
			return rs.getRecord(id);
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	/**
	 * Writes record id, adding the records before it as needed.
	 */
	public static void saveRecord(int id, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE_NAME, true);
			while (rs.getNumRecords() < id)
				rs.addRecord(new byte[0], 0, 0);
			rs.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
			System.out.println("Unable to save: " + e);
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static void drawCursor(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void drawBar(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}
}
