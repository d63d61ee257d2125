package brisavo;

/**
 * What the canvas paints and sends keys to: the start screen or the game screen.
 */
public interface SceneHolder {
    void paint();

    void keyPressed(int key);

    void keyReleased(int key);
}
