/*
 * Drives the board through the emulator's canvas, and also directly, checking a clearing swap, an
 * undone swap, skipped animations, game over, level-up, the number-key flash, line finding and
 * scoring, cascades and fresh boards. The emulator tests start from oneMove, where only swapping
 * (4, 4) with (5, 4) makes a line.
 */
package brisavo;

import static org.junit.Assert.*;

import org.junit.Test;

public class BoardTest {
    // From the start cell (4, 4): select it, step right and fire again, holding the last fire down.
    static Board swapRight() {
        Board board = Emulator.newGame(Emulator.oneMove);
        Emulator.key(53);
        Emulator.key(54);
        // Only pressed: a key release skips the running animation, so the swap is left running in
        // phase 2.
        Emulator.canvas.keyPressed(53);
        return board;
    }

    static int playUntilIdle(Board board) {
        int frames = 0;
        // The cap of 100 frames ends the loop even if the board never settles.
        while (board.getPhase() != 0 && frames < 100) {
            Emulator.paint(1);
            frames++;
        }
        return frames;
    }

    @Test
    public void aSwapThatMakesALineClearsItScoresAndRefills() {
        Board board = swapRight();
        assertEquals(2, board.getPhase());
        Emulator.paint(5);
        assertEquals(3, board.getPhase());
        assertTrue(board.isMatched(2, 4) && board.isMatched(3, 4) && board.isMatched(4, 4));
        assertFalse(board.isMatched(5, 4));
        // One line of three at chain 0 scores 3 * 10 = 30 and adds one particle.
        assertEquals(1, board.getParticleCount());
        playUntilIdle(board);
        assertEquals(0, board.getPhase());
        // At least 30, since refill gems may cascade for more.
        assertTrue(board.score >= 30);
        // The column above each cleared cell fell one row.
        assertEquals(2, board.getGem(5, 4));
        assertEquals(4, board.getGem(2, 4));
        // The fall ends in phase 0 only when sparkle finds no line, so an idle board has none.
        assertEquals(0, board.findLines(false));
    }

    @Test
    public void aSwapThatMakesNoLineIsSwappedBack() {
        Board board = Emulator.newGame(Emulator.oneMove);
        Emulator.key(53);
        Emulator.key(56);
        Emulator.canvas.keyPressed(53);
        // The gems trade cells as the swap starts, so (4, 4) already holds the 5 from the row
        // below.
        assertEquals(5, board.getGem(4, 4));
        boolean undone = false;
        // Both the forward swap and the swap back run in phase 2; the loop ends once phase 0 is
        // reached.
        while (board.getPhase() == 2) {
            Emulator.paint(1);
            undone |= !board.isForwardSwap();
        }
        assertTrue(undone);
        assertEquals(0, board.getPhase());
        assertEquals(2, board.getGem(4, 4));
        assertEquals(5, board.getGem(4, 5));
        assertEquals(0, board.score);
    }

    @Test
    public void aKeyReleaseSkipsTheRunningAnimation() {
        Board board = swapRight();
        // Releasing fire runs update until the swap's phase ends, landing in the sparkle with (4,
        // 4) and (5, 4) traded.
        Emulator.canvas.keyReleased(53);
        assertEquals(3, board.getPhase());
        assertEquals(0, board.getGem(4, 4));
        assertEquals(2, board.getGem(5, 4));
        // The release of key 52 skips the sparkle too, and startFall leaves the board falling in
        // phase 4.
        Emulator.key(52);
        assertEquals(4, board.getPhase());
    }

    @Test
    public void theTimerRunningOutEndsTheGame() {
        Board board = Emulator.newGame(Emulator.oneMove);
        // At level 1 the timer drains 2 a tick: 3 becomes 1 and play goes on, then -1 is held at 0
        // and phase 7 starts.
        board.timer = 3;
        Emulator.paint(1);
        assertEquals(0, board.getPhase());
        Emulator.paint(1);
        assertEquals(7, board.getPhase());
        assertEquals(0, board.getTimerValue());
        // Keys no longer move the cursor.
        Emulator.key(54);
        assertEquals(4, Emulator.canvas.controller.getPosition().x);
    }

    @Test
    public void reachingTheGoalRaisesTheLevelAndRefillsTheTimer() {
        Board board = swapRight();
        // 290 plus the 30 of the line reaches the level-1 goal of 300.
        board.score = 290;
        board.timer = 100;
        Emulator.canvas.keyReleased(53);
        assertTrue(board.levelUp);
        assertEquals(2, board.level);
        assertEquals(Board.timerFull, board.timer);
        // The screen shows its banner, then sets the flag back.
        Emulator.paint(9);
        assertFalse(board.levelUp);
    }

    @Test
    public void aNumberKeyFlashesAGemWithAMoveOnly() {
        Board board = Emulator.newGame(Emulator.oneMove);
        // The cursor starts on (4, 4), which has a move, so key 49 starts the flash; six frames
        // end it with nothing moved.
        Emulator.key(49);
        assertTrue(Emulator.screen.matching);
        Emulator.paint(6);
        assertFalse(Emulator.screen.matching);
        assertEquals(4, Emulator.canvas.controller.getPosition().x);
        assertEquals(2, board.getGem(4, 4));

        // No cell of oneMove but (4, 4) and (5, 4) has a move, so once key 52 takes the cursor off
        // it, key 57 flashes nothing.
        Emulator.key(52);
        Emulator.key(57);
        assertFalse(Emulator.screen.matching);
    }

    static Board board(String[] rows) {
        Board board = new Board();
        for (int a = 0; a < 64; a++) {
            // Each string is a row and each digit a column, giving index y * 8 + x.
            board.gems[a] = rows[a / 8].charAt(a % 8) - '0';
        }
        return board;
    }

    @Test
    public void linesAreFoundAcrossAndDownAndScoredByLength() {
        Board board = board(new String[] {
            "11111560", "34560123", "60123456", "23456012", "56012345", "12345601", "45601234", "01234560"});
        // Column 7 rows 3 to 5 become a line of 2s down, held to three by the 6 above and the 4
        // below.
        board.gems[3 * 8 + 7] = 2;
        board.gems[4 * 8 + 7] = 2;
        board.gems[5 * 8 + 7] = 2;
        assertEquals(2, board.findLines(true));
        assertTrue(board.isMatched(4, 0) && !board.isMatched(5, 0));
        assertTrue(board.isMatched(7, 5) && !board.isMatched(7, 6) && !board.isMatched(7, 2));
        // Five gems and three, 10 points each.
        assertEquals(80, board.score);
        // Row 0 is scanned before any column, so the five across, worth 50, is particle 0.
        assertEquals(50, board.getParticle(0).value);
    }

    @Test
    public void aFallThatMakesALineCascadesForMorePoints() {
        // Column 0 has 6 6 6 in rows 5 to 7, and row 7 goes on 1 1, so clearing it drops the 1
        // from row 4 to (0, 7) and completes 1 1 1 across.
        Board board = board(new String[] {
            "01234560", "34560123", "60123456", "23456012", "16012345", "62345601", "65601234", "61134560"});
        assertTrue(board.sparkle());
        assertEquals(30, board.score);
        // The first skip ends the sparkle in startFall, phase 4; the second runs the fall out,
        // where chain becomes 1 and the new line sparkles.
        board.skipAnimation();
        board.skipAnimation();
        assertEquals(3, board.getPhase());
        assertEquals(1, board.getGem(0, 7));
        assertTrue(board.isMatched(0, 7) && board.isMatched(2, 7));
        // The cascade's line of three is worth 3 * 10 * (1 + 1) = 60; refill gems may add more.
        assertTrue(board.score >= 30 + 60);
    }

    @Test
    public void aNewBoardHasNoLine() {
        Board board = new Board();
        // reset draws its gems at random, so each pass checks a new board.
        for (int a = 0; a < 50; a++) {
            board.reset();
            assertEquals(0, board.findLines(false));
        }
    }
}
