package brisavo;

/**
 * Base of the game screen, so that it can be the canvas's current scene.
 */
public abstract class GameScreenBase implements SceneHolder {
}
