package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A background strip of GameScreen: its image, position and speed (below 1: the slow path).
 * Active strips wrap vertically.
 */
public final class BackgroundStrip {
    Image image;
    int x;
    int y;
    int speed;
    boolean active;
}
