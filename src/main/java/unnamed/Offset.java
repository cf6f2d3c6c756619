/*
 * Holds an x and y offset pair as package-visible int fields.
 */
package unnamed;

public final class Offset {
    int offsetX;
    int offsetY;
}
