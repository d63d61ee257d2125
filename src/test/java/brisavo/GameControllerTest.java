/*
 * Drives the emulator through key presses, releases and painted frames, then checks the
 * controller's cursor position, the board phase, the selected cell and the gems on the board.
 */
package brisavo;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameControllerTest {
    static Cell cursor() {
        return Emulator.canvas.controller.getPosition();
    }

    @Test
    public void aHeldDirectionRepeatsUntilItsReleaseAndStopsAtTheEdge() {
        Emulator.newGame(Emulator.oneMove);
        // Pressing -4 moves the cursor at once to x 5, and while the key stays down each later
        // paint moves it one more column, to 6 and then 7.
        Emulator.canvas.keyPressed(-4);
        assertEquals(5, cursor().x);
        Emulator.paint(3);
        assertEquals(6, cursor().x);
        Emulator.paint(9);
        assertEquals(7, cursor().x);
        Emulator.canvas.keyReleased(-4);

        Emulator.canvas.keyPressed(52);
        Emulator.canvas.keyReleased(52);
        // With -4 released, one tap of 52 takes the cursor back one column, and the paint
        // afterwards must leave it at x 6.
        Emulator.paint(6);
        assertEquals(6, cursor().x);

        Emulator.key(-1);
        Emulator.key(50);
        assertEquals(2, cursor().y);
        Emulator.key(-2);
        Emulator.key(56);
        assertEquals(4, cursor().y);
        Emulator.key(-3);
        Emulator.key(54);
        assertEquals(6, cursor().x);
    }

    @Test
    public void fireOnANeighbourSwapsAndOnACellTwoAwayMovesTheSelection() {
        Board board = Emulator.newGame(Emulator.oneMove);
        // Two fires with two moves between them land on a cell two away, so no swap starts: phase
        // stays 0 and only the selection moves to x 6.
        Emulator.key(53);
        Emulator.key(54);
        Emulator.key(54);
        Emulator.key(53);
        assertEquals(0, board.getPhase());
        assertEquals(6, Emulator.screen.selectedPos.x);

        Emulator.key(52);
        // A fire press on the neighbour starts the swap without waiting for release: phase becomes
        // 2 and the gems at (5,4) and (6,4) change.
        Emulator.canvas.keyPressed(53);
        assertEquals(2, board.getPhase());
        assertEquals(0, board.getGem(6, 4));
        assertEquals(4, board.getGem(5, 4));
    }
}
