package brisavo;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator without a display. The tests stop the canvas timer and
 * paint the canvas themselves, one frame at a time.
 */
class Emulator {
    /**
     * A board with no line, where only swapping (4, 4) with (5, 4) makes one: 0 0 0 across at
     * (2, 4) to (4, 4). Elsewhere no two like gems stand closer than seven cells.
     */
    static final String[] oneMove = {
        "01234560", "34560123", "60123456", "23456012", "56002045", "12345601", "45601234", "01234560"};

    static BrisaVoMIDlet midlet;
    static DisplayCanvas canvas;
    static BrisaVoScreen screen;
    static Image frame;

    static void start() {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "brisavo.BrisaVoMIDlet"});
            midlet = (BrisaVoMIDlet) MIDletBridge.getCurrentMIDlet();
            canvas = midlet.canvas;
            screen = midlet.screen;
            frame = Image.createImage(176, 176);
        }
        canvas.stopTimer();
        canvas.serviceRepaints();
    }

    /** Starts a new game from the start screen, ends its drop-in and lays out the given gems. */
    static Board newGame(String[] rows) {
        start();
        if (canvas.currentScene == screen) {
            screen.restartGame();
        }
        key(-5);
        canvas.stopTimer();
        key(50);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                screen.board.gems[y * 8 + x] = rows[y].charAt(x) - '0';
            }
        }
        return screen.board;
    }

    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    static void paint(int frames) {
        for (int a = 0; a < frames; a++) {
            canvas.paint(frame.getGraphics());
        }
    }
}
