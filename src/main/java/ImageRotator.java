/*
 * Cycles an ad's frames by wall-clock time. Each currentImage call checks whether the current
 * frame's delay has passed and, if it has, steps to the next frame modulo the count and takes up
 * that frame's delay. With one frame, or when a lookup fails, frame 0 is returned.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageRotator {
    private Vector frames;
    private int frameDelay;
    private long lastSwitchTime;
    private int frameCount;
    String url;
    private int frameIndex;

    // -- Lifecycle --

    public ImageRotator(String format, Vector adFrames, String url) {
        frames = adFrames;
        this.url = url;
        // Starting at -1 with a zero delay normally makes the first call move to frame 0; a failed
        // lookup of -1 also falls back to it.
        frameIndex = -1;
        lastSwitchTime = System.currentTimeMillis();
        frameCount = adFrames.size();
    }

    // -- Operations --

    public final Image currentImage() {
        try {
            if (frameCount > 1) {
                if ((System.currentTimeMillis() - lastSwitchTime) > frameDelay) {
                    frameIndex++;
                    frameIndex = frameIndex % frameCount;

                    frameDelay = ((AdFrame) frames.elementAt(frameIndex)).delay;
                    lastSwitchTime = System.currentTimeMillis();
                }

                return ((AdFrame) frames.elementAt(frameIndex)).image;
            }
        } catch (Exception e) {
        }

        return ((AdFrame) frames.elementAt(0)).image;
    }
}
