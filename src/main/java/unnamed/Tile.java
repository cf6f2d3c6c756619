package unnamed;

/**
 * A rectangle of a sheet (x, y, width, height). ImageSet also builds its frame tree of Tiles: a
 * sequence has count and parts (its frames), a frame has width, height and parts, and a part has
 * x, y and the index of its sheet rectangle in tile.
 */
public final class Tile {
    int x;
    int y;
    int width;
    int height;
    int tile;
    int count;
    Tile[] parts;
}
