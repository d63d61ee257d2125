/*
 * Ends a game with a chosen score by letting the timer run out, then checks whether the high-score
 * overlay opens, how the five-entry table is changed and saved, and how later keys close the
 * overlay and lead to the menu scene.
 */
package brisavo;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameHostTest {
    /**
     * The table is seeded from 500 down to 100, and a timer of 1 makes the first paint end the
     * game.
     */
    static GameHost endGame(int score) {
        Board board = Emulator.newGame(Emulator.oneMove);
        Emulator.screen.progress.highScores = new int[] {500, 400, 300, 200, 100};
        board.score = score;
        board.timer = 1;
        Emulator.paint(1);
        // A key goes down as the time runs out, before the game-over frame.
        Emulator.canvas.keyPressed(54);
        Emulator.paint(2);
        return Emulator.canvas.overlay;
    }

    @Test
    public void aHighScoreIsEnteredOnceAndKept() {
        GameHost overlay = endGame(350);
        // 350 goes in after 400, and 100 drops off the end; the copy read back by Progress.load
        // must match.
        int[] table = {500, 400, 350, 300, 200};
        assertTrue(overlay.active);
        assertArrayEquals(table, Emulator.screen.progress.highScores);
        assertArrayEquals(table, Progress.load().highScores);

        // The key held from before the table opened leaves it open; a new key closes it.
        Emulator.canvas.keyReleased(54);
        assertTrue(overlay.active);
        Emulator.key(53);
        assertFalse(overlay.active);
        Emulator.paint(3);
        assertFalse(overlay.active);
        assertArrayEquals(table, Emulator.screen.progress.highScores);

        // Once the overlay is closed, one more key press leads back to the menu scene.
        Emulator.key(53);
        Emulator.canvas.stopTimer();
        assertSame(Emulator.canvas.menuScene, Emulator.canvas.currentScene);
    }

    @Test
    public void aScoreNoHigherThanTheLowestOpensNothing() {
        // 100 only ties the lowest entry, so the overlay stays closed and the last slot keeps the
        // seeded 100.
        GameHost overlay = endGame(100);
        assertFalse(overlay.active);
        assertEquals(100, Emulator.screen.progress.highScores[4]);
    }
}
