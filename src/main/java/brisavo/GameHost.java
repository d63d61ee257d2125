package brisavo;

import javax.microedition.lcdui.Graphics;

/**
 * The high-score table that opens over the game when a finished game's score enters it. While it
 * shows it takes every key.
 */
public class GameHost {
    DisplayCanvas canvas;
    boolean active;
    int[] scores;
    // The row of the new score, which is marked.
    int place;
    // Set when a key goes down while the table shows: that key's release closes it.
    boolean closing;

    public GameHost(DisplayCanvas canvas) {
        this.canvas = canvas;
    }

    /** Enters the screen's score at its place, where the lowest drops out, and shows the table. */
    void open(BrisaVoScreen screen) {
        scores = screen.progress.highScores;
        int score = screen.board.score;
        place = scores.length - 1;
        while (place > 0 && scores[place - 1] < score) {
            scores[place] = scores[place - 1];
            place--;
        }
        scores[place] = score;
        screen.progress.save();
        closing = false;
        active = true;
    }

    void keyPressed(int key) {
        closing = true;
    }

    // The release of a key held from before the table opened leaves it open.
    void keyReleased(int key) {
        if (closing) {
            active = false;
        }
    }

    void paint() {
        if (!active) {
            return;
        }
        Graphics g = canvas.graphics;
        int line = g.getFont().getHeight();
        g.setColor(0, 0, 96);
        g.fillRect(10, 14, 100, line * 7);
        g.setColor(255, 255, 255);
        g.drawRect(10, 14, 100, line * 7);
        g.drawString("High scores", 60, 14 + line / 2, Graphics.HCENTER | Graphics.TOP);
        for (int a = 0; a < scores.length; a++) {
            if (a == place) {
                g.setColor(255, 255, 0);
            } else {
                g.setColor(255, 255, 255);
            }
            g.drawString((a + 1) + ". " + scores[a], 60, 14 + line * (a + 2), Graphics.HCENTER | Graphics.TOP);
        }
    }
}
