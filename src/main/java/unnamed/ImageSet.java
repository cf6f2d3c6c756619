package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation sequences cut from one sheet image. The frame data (loadFrames) is a resource of
 * little-endian shorts: the rectangle count, then x, y, width, height of each; the sequence count,
 * then for each sequence its frame count and for each frame width, height, part count and the x,
 * y and rectangle index of each part. The sheet (loadSheet) is a PNG.
 */
public final class ImageSet {
    Tile[] sequences;
    Tile[][] tiles;
    private Image sheet;

    final void loadFrames(int dataId) {
        BaseCanvas.store = ImageLoader.readResource(dataId);
        BaseCanvas.storeId = 0;
        // One sheet, so every rectangle is in tiles[0].
        tiles = new Tile[1][ByteReader.readShort()];
        for (int i = 0; i < tiles[0].length; i++) {
            Tile t = new Tile();
            t.x = ByteReader.readShort();
            t.y = ByteReader.readShort();
            t.width = ByteReader.readShort();
            t.height = ByteReader.readShort();
            tiles[0][i] = t;
        }
        sequences = new Tile[ByteReader.readShort()];
        for (int s = 0; s < sequences.length; s++) {
            Tile seq = new Tile();
            seq.count = ByteReader.readShort();
            seq.parts = new Tile[seq.count];
            for (int f = 0; f < seq.count; f++) {
                Tile frame = new Tile();
                frame.width = ByteReader.readShort();
                frame.height = ByteReader.readShort();
                frame.parts = new Tile[ByteReader.readShort()];
                for (int p = 0; p < frame.parts.length; p++) {
                    Tile part = new Tile();
                    part.x = ByteReader.readShort();
                    part.y = ByteReader.readShort();
                    part.tile = ByteReader.readShort();
                    frame.parts[p] = part;
                }
                seq.parts[f] = frame;
            }
            sequences[s] = seq;
        }
        BaseCanvas.store = null;
    }

    final void loadSheet(int imageId) {
        sheet = ImageLoader.loadImage(imageId);
    }

    /**
     * Draws frame of sequence seq with its top left at x, y. Mirroring reflects each part inside
     * the frame width: with width 40, a part at x 5 and 10 wide is drawn at x 25.
     */
    final void drawFrame(Graphics g, ImageDrawer drawer, boolean mirror, int seq, int frame, int x, int y, int unused) {
        if (sequences == null || sheet == null) {
            return;
        }
        Tile f = sequences[seq].parts[frame];
        for (int p = 0; p < f.parts.length; p++) {
            Tile part = f.parts[p];
            Tile t = tiles[0][part.tile];
            if (mirror) {
                drawer.draw(g, sheet, x + f.width - part.x - t.width, y + part.y, t.x, t.y, t.width, t.height, 2);
            } else {
                drawer.draw(g, sheet, x + part.x, y + part.y, t.x, t.y, t.width, t.height, 0);
            }
        }
    }

    final void release() {
        sequences = null;
        tiles = null;
        sheet = null;
    }
}
