/*
 * Reaches the MobileRated end menu in two ways: through the game's own exit command, and through
 * destroyApp(false), which the MIDlet refuses by throwing MIDletStateChangeException before
 * showing a fresh end menu. endMenu() checks the seven entries in order and serves both cases;
 * choosing Exit from the second menu then ends the MIDlet and stores the clean-exit flag as true.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The end menu: after the game exits and on a conditional destroy; its Exit ends the MIDlet. */
public class MobileRatedEndTest {
    static List endMenu() {
        List menu = MobileRatedTest.menu();
        assertEquals(Arrays.asList("Exit", "Rate It [link]", "Tell-A-Friend", "More Free Games", "More Free Apps",
                "Cool Stuff [link]", "Latest Version? [link]"), Arrays.asList(MobileRatedTest.strings(menu)));
        return menu;
    }

    @Test
    public void endMenuAfterTheGameAndOnAConditionalDestroy() throws Exception {
        Emu.start();
        Emu.select((List) Emu.current(), 0);
        // Scene 24 with input enabled is where loading finishes, so the game is running before its
        // exit command is sent.
        assertTrue(Emu.waitFor(() -> HG.currentScene == 24 && HG.inputEnabled, 10000));
        Emu.onUi(() -> HG.handleCommand(11)); // the game's exit: destroyApp2, notifyDestroyed2, mr_notifyDestroyed
        List end = endMenu();
        assertSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
        MobileRatedTest.opens(() -> Emu.select(end, 6), "/wapdir/Application/13847/?src=check_latest&referrer_inst_id=157619&kuid=" + MobileRatedTest.stored()[1]);

        // One-element array so the lambda run on the UI thread can record the refusal.
        boolean[] refused = {false};
        Emu.onUi(() -> {
            try {
                MIDletBridge.getMIDletAccess(Emu.midlet).destroyApp(false);
            } catch (MIDletStateChangeException e) {
                refused[0] = true;
            }
        });
        assertTrue(refused[0]);
        List again = endMenu();
        assertNotSame(end, again);
        assertSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());

        Emu.select(again, 0);
        assertTrue(Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Emu.midlet, 3000));
        assertEquals("true", MobileRatedTest.stored()[0]);
    }
}
