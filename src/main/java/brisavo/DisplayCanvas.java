package brisavo;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The one canvas of the game: it paints the current scene on each timer tick and hands it the keys.
 */
public class DisplayCanvas extends Canvas {
    public GameHost overlay = new GameHost(this);
    public GameController controller = new GameController(this);
    public SceneHolder menuScene;
    public SceneHolder currentScene;

    // The Graphics being painted, and the canvas size, for the scenes to draw with.
    public Graphics graphics;
    public int width;
    public int height;

    Timer timer;

    /** Repaints every ticks hundredths of a second, in place of any running timer. */
    public void startTimer(int ticks) {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                repaint();
            }
        }, ticks * 10, ticks * 10);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected void paint(Graphics g) {
        graphics = g;
        width = getWidth();
        height = getHeight();
        currentScene.paint();
    }

    protected void keyPressed(int key) {
        currentScene.keyPressed(key);
    }

    protected void keyReleased(int key) {
        currentScene.keyReleased(key);
    }

    /**
     * Draws the source region at (srcX, srcY), w by h, of the sprite at (x, y). Only the part of the
     * region that lies inside the image is drawn: MIDP's drawRegion throws on the rest, and the
     * timer bar asks for a region taller than its image.
     */
    public void drawRegion(int x, int y, int w, int h, int srcX, int srcY, SpriteImage sprite) {
        int left = Math.max(srcX, 0);
        int top = Math.max(srcY, 0);
        int right = Math.min(srcX + w, sprite.getWidth());
        int bottom = Math.min(srcY + h, sprite.getHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        graphics.drawRegion(sprite.image, left, top, right - left, bottom - top, Sprite.TRANS_NONE,
                x + left - srcX, y + top - srcY, Graphics.TOP | Graphics.LEFT);
    }
}
