package brisavo;

/**
 * A cell of the board, or a pixel position inside it.
 */
public class Cell {
    int x;
    int y;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
