/*
 * Rectangle as corner x, y with width and height, used to clamp the cursor.
 */
package brisavo;

/**
 * A rectangle of cells.
 */
public class Rect {
    int x;
    int y;
    int width;
    int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
