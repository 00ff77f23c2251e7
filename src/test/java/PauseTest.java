/*
 * Checks pause and the in-game menu over the tutorial level, which launch() reaches once by keys.
 * Both tests share that level and run in name order, so the achievements unlocked by a_'s key
 * sequence are still present when b_ quits to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pause and the in-game menu over a level (the tutorial, reached by keys from the main menu). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    @BeforeClass
    public static void launch() throws Exception {
        Emu.toMainMenu();
        Emu.key(-5); // Play
        Emu.key(-5); // New game
        assertTrue(Emu.scene(21));
        Emu.key(-6); // the tutorial
        assertTrue(Emu.waitFor(() -> GameState.state == 16 && HG.currentScene == 28, 15000));
        assertTrue(Emu.waitFor(() -> GameState.frameDelay <= 0, 8000));
        Emu.key(-7);
        assertTrue(Emu.waitFor(() -> !HG.inputEnabled, 2000));
    }

    /**
     * True if GameState.tickCount rises within 1 s of the call; false means the loop is not
     * advancing, as while paused.
     */
    static boolean running() {
        int t = GameState.tickCount;
        return Emu.waitFor(() -> GameState.tickCount > t, 1000);
    }

    @Test
    public void a_pauseResumeAndACode() throws Exception {
        assertTrue(running());
        // Key code 48 toggles the pause that GameState.flipped shows; 48 + k below is digit key k,
        // since MIDP digit key codes run from 48 for 0.
        Emu.key(48);
        assertTrue(Emu.waitFor(() -> GameState.flipped, 1000));
        assertFalse(running());
        for (int k : new int[] { 4, 4, 2, 4, 7, 3 }) Emu.key(48 + k); // all achievements
        for (int i = 0; i < 15; i++) assertEquals(1, GameState.levelUnlocked[i][0]);
        assertTrue(GameState.flipped);
        Emu.key(48);
        assertTrue(Emu.waitFor(() -> !GameState.flipped, 1000));
        assertEquals(16, GameState.state);
        assertTrue(running());
    }

    @Test
    public void b_inGameMenuResumeOptionsHelpQuit() throws Exception {
        Emu.key(-7);
        assertTrue(Emu.scene(13));
        assertFalse(running());
        Emu.key(-5); // Resume
        assertTrue(Emu.waitFor(() -> !HG.inputEnabled, 2000));
        assertTrue(running());
        Emu.key(-7);
        assertTrue(Emu.scene(13));
        // From Resume, two steps down reach options; after returning, the cursor stays where it
        // was, so one more step reaches help and leaves it on entry 3.
        Emu.key(-2);
        Emu.key(-2);
        Emu.key(-5);
        assertTrue(Emu.scene(5)); // options
        Emu.key(-7);
        assertTrue(Emu.scene(13));
        Emu.key(-2);
        Emu.key(-5);
        assertTrue(Emu.scene(7)); // help
        Emu.key(-7);
        assertTrue(Emu.scene(13));
        assertEquals(3, HG.cursorIndex);
        // Two steps up from entry 3 reach Quit at entry 1.
        Emu.key(-1);
        Emu.key(-1);
        Emu.key(-5); // Quit
        assertTrue(Emu.scene(18));
        Emu.key(-6);
        assertTrue(Emu.scene(27));
        Emu.key(-7); // refused during the countdown
        assertEquals(27, HG.currentScene);
        assertTrue(Emu.waitFor(() -> GameState.frameDelay <= 0, 8000));
        Emu.key(-7);
        assertTrue(Emu.scene(0));
        // the progress is kept: the achievements, and quick play is offered
        for (int i = 0; i < 15; i++) assertEquals(1, GameState.levelUnlocked[i][0]);
        Emu.key(-5);
        assertTrue(Emu.scene(1));
        assertEquals(102, HG.sceneTable[1][14]);
    }
}
