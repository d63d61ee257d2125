package brisavo;

import javax.microedition.lcdui.Graphics;

/**
 * The start screen: its one choice starts a new game.
 */
public class MenuScreen implements SceneHolder {
    DisplayCanvas canvas;
    BrisaVoScreen game;

    public MenuScreen(DisplayCanvas canvas, BrisaVoScreen game) {
        this.canvas = canvas;
        this.game = game;
    }

    public void paint() {
        Graphics g = canvas.graphics;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.width, canvas.height);
        g.setColor(255, 255, 255);
        g.drawString("New game", canvas.width / 2, canvas.height / 2, Graphics.HCENTER | Graphics.BASELINE);
    }

    // The choice is taken on the key's release, so that release does not reach the new game and
    // skip its first animation.
    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
        // Select, the left soft key and 5 are fire.
        if (key == -5 || key == -6 || key == 53) {
            canvas.currentScene = game;
            game.show(canvas);
        }
    }
}
