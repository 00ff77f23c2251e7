import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.log.Logger;

/** Runs the MIDlet HG inside MicroEmulator (headless, in this JVM) and drives it as a user would. */
class Emu {
    /** Everything MicroEmulator logs, e.g. "MIDlet requests that the device handle the following URL: ...". */
    static final StringBuffer log = new StringBuffer();
    static MIDlet midlet;

    /**
     * Starts HG once per JVM, as Headless does with --appclassloader system: classes from the class path,
     * app properties from target/hg.jad (no jar needed). Headless.main returns after startApp has run;
     * then waits until startApp's setCurrent has taken effect.
     */
    static synchronized void start() {
        if (midlet != null) return;
        // System.getProperty is not redirected with the system class loader: give the MIDlet the device's values
        for (Object o : MIDletSystemProperties.getPropertiesSet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            if (e.getValue() != null && System.getProperty((String) e.getKey()) == null) System.setProperty((String) e.getKey(), (String) e.getValue());
        }
        System.setProperty("microedition.locale", "en");
        Logger.addAppender(e -> log.append(e.getMessage()).append('\n'));
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "HG", "--propertiesjad", "target/hg.jad"});
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals("HG")) throw new AssertionError("HG did not start:\n" + log);
        waitFor(() -> current() != null, 5000);
    }

    static Display display() { return Display.getDisplay(midlet); }

    static DisplayAccess access() { return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess(); }

    static Displayable current() { return display().getCurrent(); }

    /** Runs r on the MIDlet's event thread (after the events queued before it) and waits for it. */
    static void onUi(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        display().callSerially(() -> { try { r.run(); } finally { done.countDown(); } });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("event thread stuck");
        } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Gives c to d's CommandListener, as pressing the soft key does. */
    static void fireCommand(Displayable d, Command c) { onUi(() -> access().commandAction(c, d)); }

    /** Selects entry index of an IMPLICIT list and fires List.SELECT_COMMAND. */
    static void select(List list, int index) {
        onUi(() -> { list.setSelectedIndex(index, true); access().commandAction(List.SELECT_COMMAND, list); });
    }

    /** Key press + release on the current Canvas (through MicroEmulator's event queue). */
    static void key(int keyCode) {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        onUi(() -> { });
        waitFor(() -> false, 120); // the game reads the keys once a frame: let two frames run,
        onUi(() -> { }); // as a new press drops a key that no frame has read yet
        onUi(() -> { });
        paint();
    }

    static void pointer(int x, int y) {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        onUi(() -> { });
        onUi(() -> { }); // two frames have read the tap
        onUi(() -> { });
        paint();
    }

    /** Paints the current Canvas into an off-screen image on the event thread, as the window would; fails on any exception. */
    static void paint() {
        Throwable[] fault = new Throwable[1];
        onUi(() -> {
            Displayable d = current();
            if (d instanceof GameState) {
                try {
                    ((GameState) d).paint(Image.createImage(d.getWidth(), d.getHeight()).getGraphics());
                } catch (Throwable e) {
                    fault[0] = e;
                }
            }
        });
        if (fault[0] != null) throw new AssertionError("paint of state " + GameState.state, fault[0]);
    }

    static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return true;
    }

    /** Starts HG with the ad server stand-in and takes the launch path to the main menu (scene 0). */
    static void toMainMenu() throws Exception {
        AdServer.start(adPort());
        start();
        select((List) current(), 0);
        if (!waitFor(() -> HG.currentScene == 24 && HG.inputEnabled, 15000)) throw new AssertionError("no scene 24");
        key(-6);
        if (!waitFor(() -> HG.currentScene == 25 && HG.inputEnabled, 6000)) throw new AssertionError("no ad");
        key(-6);
        waitFor(() -> GameState.state == 6, 3000);
        key(-5);
        if (!waitFor(() -> HG.currentScene == 14 && HG.inputEnabled, 3000)) throw new AssertionError("no scene 14");
        key(-6);
        if (!scene(0)) throw new AssertionError("no main menu");
    }

    static boolean scene(int n) {
        return waitFor(() -> HG.currentScene == n && HG.inputEnabled, 5000);
    }

    /** Taps the middle of item i of the current scene. */
    static void tap(int i) {
        waitFor(() -> false, 200); // the bounds come from the next paint of the scene
        int[] r = GameState.itemBounds[i];
        pointer((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
        waitFor(() -> false, 150);
    }

    /** The wrapped text lines the current scene shows. */
    static String text() throws Exception {
        java.lang.reflect.Field f = HG.class.getDeclaredField("itemLines");
        f.setAccessible(true);
        StringBuffer b = new StringBuffer();
        for (String[] lines : (String[][]) f.get(null)) {
            for (int i = 0; lines != null && i < lines.length; i++) b.append(lines[i]).append('\n');
        }
        return b.toString();
    }

    /** The ad server's port, as hg-ad-server-url in target/hg.jad names it. */
    static int adPort() throws Exception {
        String jad = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/hg.jad")), "UTF-8");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("hg-ad-server-url: http://127.0.0.1:(\\d+)").matcher(jad);
        m.find();
        return Integer.parseInt(m.group(1));
    }
}
