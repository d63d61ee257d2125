package brisavo;

import javax.microedition.lcdui.Graphics;

/**
 * The cursor that the player moves over the board's cells. A held direction repeats.
 */
public class GameController {
    DisplayCanvas canvas;
    Rect bounds = new Rect(0, 0, 1, 1);
    Cell position = new Cell(0, 0);

    // The held direction, 0 and 0 when none repeats.
    int heldX;
    int heldY;
    int heldTicks;
    // A held key moves the cursor again every repeatTicks painted frames.
    int repeatTicks = 3;

    // Where the screen draws cell (0, 0), and the cell size.
    int boardX = 0;
    int boardY = 10;
    int tileSize = 15;

    public GameController(DisplayCanvas canvas) {
        this.canvas = canvas;
    }

    /** Keeps the cursor inside bounds; the int is 0 at the only call and changes nothing. */
    void setBounds(Rect bounds, int unused) {
        this.bounds = bounds;
    }

    void setPosition(Cell cell) {
        position.x = cell.x;
        position.y = cell.y;
    }

    Cell getPosition() {
        return position;
    }

    void pressUp() {
        press(0, -1);
    }

    void pressDown() {
        press(0, 1);
    }

    void pressLeft() {
        press(-1, 0);
    }

    void pressRight() {
        press(1, 0);
    }

    void pressFire() {
        heldX = 0;
        heldY = 0;
    }

    void releaseUp() {
        release(0, -1);
    }

    void releaseDown() {
        release(0, 1);
    }

    void releaseLeft() {
        release(-1, 0);
    }

    void releaseRight() {
        release(1, 0);
    }

    void releaseFire() {
        heldX = 0;
        heldY = 0;
    }

    void press(int dx, int dy) {
        move(dx, dy);
        heldX = dx;
        heldY = dy;
        heldTicks = 0;
    }

    // Only the release of the held direction ends its repeat.
    void release(int dx, int dy) {
        if (dx == heldX && dy == heldY) {
            heldX = 0;
            heldY = 0;
        }
    }

    void move(int dx, int dy) {
        position.x = Math.max(bounds.x, Math.min(bounds.x + bounds.width - 1, position.x + dx));
        position.y = Math.max(bounds.y, Math.min(bounds.y + bounds.height - 1, position.y + dy));
    }

    /** One tick: repeats a held direction, then draws the cursor over its cell. */
    void paint() {
        if (heldX != 0 || heldY != 0) {
            heldTicks++;
            if (heldTicks >= repeatTicks) {
                heldTicks = 0;
                move(heldX, heldY);
            }
        }
        // A white frame just inside the cell, so it stands apart from the selection marker.
        Graphics g = canvas.graphics;
        g.setColor(255, 255, 255);
        g.drawRect(boardX + position.x * tileSize + 1, boardY + position.y * tileSize + 1, tileSize - 3, tileSize - 3);
    }
}
