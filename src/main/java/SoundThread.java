import java.util.Vector;

/**
 * Plays and stops the sounds flagged as threaded off the canvas thread, in the order they were
 * asked for. A positive entry in the queue is a sound to play, a negative one (-id - 1) a sound
 * to stop.
 */
public final class SoundThread extends Thread {
    static boolean running;
    private static final Vector queue = new Vector();

    static void play(int soundId) {
        post(soundId);
    }

    static void stop(int soundId) {
        post(-soundId - 1);
    }

    private static void post(int request) {
        synchronized (queue) {
            queue.addElement(new Integer(request));
            queue.notify();
        }
    }

    public void run() {
        running = true;
        try {
            while (running) {
                int request;
                synchronized (queue) {
                    while (queue.isEmpty()) {
                        queue.wait();
                    }
                    request = ((Integer) queue.elementAt(0)).intValue();
                    queue.removeElementAt(0);
                }
                if (request >= 0) {
                    HG.playSoundIfEnabled(request);
                } else {
                    HG.stopSound(-request - 1);
                }
            }
        } catch (InterruptedException ex) {
        }
        running = false;
    }
}
