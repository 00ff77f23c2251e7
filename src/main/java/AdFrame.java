import javax.microedition.lcdui.Image;

/**
 * One frame of an ad: its image and how long it stays on screen, in milliseconds.
 */
public final class AdFrame {
    Image image;
    int delay;

    AdFrame(Image image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}
