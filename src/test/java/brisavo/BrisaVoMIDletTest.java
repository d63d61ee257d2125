/*
 * Checks the game through the running MIDlet in the emulator: fire on the start screen shows the
 * board and the gem's pixels, the right soft key asks before leaving, and a pause and restart keep
 * the same board.
 */
package brisavo;

import static org.junit.Assert.*;

import org.junit.Test;

public class BrisaVoMIDletTest {
    @Test
    public void fireOnTheStartScreenShowsTheBoard() {
        Emulator.start();
        // The MIDlet is shared by all tests, so an earlier one may have left the game screen
        // current.
        if (Emulator.canvas.currentScene != Emulator.canvas.menuScene) {
            Emulator.screen.restartGame();
        }
        Emulator.key(-5);
        // With the timer stopped, only the test's own paints move the board on.
        Emulator.canvas.stopTimer();
        assertSame(Emulator.screen, Emulator.canvas.currentScene);

        // The drop-in ends after nine frames; then cell (0, 0) shows its gem's own colour.
        Emulator.paint(9);
        assertEquals(0, Emulator.screen.board.getPhase());
        Emulator.paint(1);
        SpriteImage gem = Emulator.screen.gemImages[Emulator.screen.board.getGem(0, 0)];
        int[] shown = new int[1];
        int[] drawn = new int[1];
        // Frame pixel (7, 17) lies in cell (0, 0), drawn 10 rows down, so it matches pixel (7, 7)
        // of the gem image.
        Emulator.frame.getRGB(shown, 0, 1, 7, 17, 1, 1);
        gem.image.getRGB(drawn, 0, 1, 7, 7, 1, 1);
        assertEquals(drawn[0], shown[0]);
        assertEquals(4, Emulator.canvas.controller.getPosition().x);
    }

    @Test
    public void theRightSoftKeyAsksBeforeLeaving() {
        Emulator.newGame(Emulator.oneMove);
        Emulator.key(-7);
        assertTrue(Emulator.screen.continueShown);
        Emulator.key(-6);
        assertFalse(Emulator.screen.continueShown);
        Emulator.key(-7);
        // The first press asks again and the second leaves to the start screen.
        Emulator.key(-7);
        Emulator.canvas.stopTimer();
        assertSame(Emulator.canvas.menuScene, Emulator.canvas.currentScene);
    }

    @Test
    public void playGoesOnWithTheSameBoardAfterAPause() {
        Board board = Emulator.newGame(Emulator.oneMove);
        Emulator.midlet.pauseApp();
        assertNull(Emulator.canvas.timer);
        // With the game screen current, startApp resumes and shows it instead of building new
        // scenes.
        Emulator.midlet.startApp();
        assertNotNull(Emulator.canvas.timer);
        Emulator.canvas.stopTimer();
        assertSame(Emulator.screen, Emulator.canvas.currentScene);
        assertSame(board, Emulator.screen.board);
        assertEquals(2, board.getGem(4, 4));
    }
}
