package brisavo;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image resource that the canvas draws regions of.
 */
public class SpriteImage {
    Image image;

    public SpriteImage(String path) {
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            // The images ship with the game, so a missing one is a broken build.
            throw new RuntimeException("Cannot load " + path);
        }
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
