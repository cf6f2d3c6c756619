package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources by numeric id. Each id is one file in the jar, /r/ and the id in
 * hex: PNG images, glyph tables with their sheet, UTF-8 text tables and sounds. Loaded images are
 * cached until releaseCache.
 */
public final class ImageLoader {
	private static Hashtable cache = new Hashtable();

	static String path(int id) {
		return "/r/" + Integer.toHexString(id);
	}

	static byte[] readResource(int id) {
		InputStream in = ImageLoader.class.getResourceAsStream(path(id));
		if (in == null)
			throw new IllegalArgumentException("missing resource " + path(id));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			while ((n = in.read(chunk)) > 0)
				out.write(chunk, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("unreadable resource " + path(id));
		}
	}

	public static Image loadImage(int id) {
		Integer key = new Integer(id);
		Image img = (Image) cache.get(key);
		if (img == null) {
			byte[] data = readResource(id);
			img = createImage(data.length, data);
			cache.put(key, img);
		}
		return img;
	}

	public static Image createImage(int len, byte[] data) {
		return Image.createImage(data, 0, len);
	}

	/**
	 * A glyph or frame table: a count, ten little-endian shorts a sprite (Sprite.readFrame), then
	 * the PNG sheet that every sprite shares.
	 */
	public static Sprite[] loadSprites(int id) {
		BaseCanvas.store = readResource(id);
		BaseCanvas.storeId = 0;
		Sprite[] sprites = new Sprite[ByteReader.readShort()];
		short[] words = new short[10];
		for (int i = 0; i < sprites.length; i++) {
			for (int w = 0; w < 10; w++)
				words[w] = ByteReader.readShort();
			sprites[i] = new Sprite();
			sprites[i].readFrame(words);
		}
		int len = BaseCanvas.store.length - BaseCanvas.storeId;
		byte[] sheet = new byte[len];
		System.arraycopy(BaseCanvas.store, BaseCanvas.storeId, sheet, 0, len);
		BaseCanvas.store = null;
		Sprite.loadSheet(sprites, len, sheet);
		return sprites;
	}

	public static TextTable loadTextTable(int id) {
		return new TextTable(readResource(id));
	}

	/**
	 * Called before a batch of allocations: lets the collector free what was released.
	 */
	public static void prepare() {
		System.gc();
	}

	/**
	 * Called after a batch of loads.
	 */
	public static void finishLoading() {
		System.gc();
	}

	/**
	 * Forgets the cached images, so the ones the scenes dropped can be collected.
	 */
	public static void releaseCache() {
		cache.clear();
	}
}
