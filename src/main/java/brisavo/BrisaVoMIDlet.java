/*
 * Builds the canvas, game screen and start screen on the first startApp, with the saved high
 * scores, then shows the canvas and starts its repaint timer. pauseApp and destroyApp stop that
 * timer, and a later startApp resumes the game screen or restarts the timer.
 */
package brisavo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game on the start screen.
 */
public class BrisaVoMIDlet extends MIDlet {
    DisplayCanvas canvas;
    BrisaVoScreen screen;

    protected void startApp() {
        if (canvas == null) {
            Progress progress = Progress.load();
            canvas = new DisplayCanvas();
            screen = new BrisaVoScreen();
            screen.loadImages();
            screen.setProgress(progress);
            canvas.menuScene = new MenuScreen(canvas, screen);
            canvas.currentScene = canvas.menuScene;
            Display.getDisplay(this).setCurrent(canvas);
            // 50 hundredths, so the canvas repaints every half second.
            canvas.startTimer(50);
        } else if (canvas.currentScene == screen) {
            // Back from a pause, play goes on with the same board.
            screen.resume();
            screen.show(canvas);
        } else {
            canvas.startTimer(50);
        }
    }

    protected void pauseApp() {
        canvas.stopTimer();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stopTimer();
    }
}
