import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** A new story from the main menu, by keys, after a tutorial left early: map, story, briefing, character, equipment, the level. */
public class StoryFlowTest {
    static boolean still(int state) {
        return Emu.waitFor(() -> GameState.state == state && GameState.transitionDirection == 0 && GameState.dialog == null, 10000);
    }

    @Test
    public void newStoryReachesTheFirstLevel() throws Exception {
        Emu.toMainMenu();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            // the tutorial, left for the main menu before its first hint: its locks stay in the tutorial
            Emu.key(-5); // Play
            assertTrue(Emu.scene(1));
            Emu.key(-5); // New game
            assertTrue(Emu.scene(21));
            Emu.key(-6); // the tutorial
            ModesTest.playing(31);
            ModesTest.quit();
            Emu.key(-5); // Play
            assertTrue(Emu.scene(1));
            Emu.key(-5); // New game
            assertTrue(Emu.scene(21));
            Emu.key(-7); // no tutorial
            assertTrue(still(129));
            Emu.key(-5); // chapter 1: start
            assertTrue(still(82));
            for (int i = 0; i < 12 && GameState.state == 82; i++) Emu.key(-5);
            assertTrue(still(65));
            Emu.key(-5);
            assertTrue(still(97));
            Emu.key(-5); // the first character
            assertTrue(still(33));
            Emu.key(-5); // one pack of the first item, a weapon
            for (int i = 0; i < 30 && GameState.itemGrid[GameState.cursorCol + GameState.cursorRow] != 41; i++) Emu.key(-3);
            Emu.key(-5); // Start
            assertTrue(Emu.waitFor(() -> GameState.state == 16, 10000));
            assertEquals(1, GameState.chapter);
            assertTrue(Emu.scene(28)); // the interstitial over the level
            assertTrue(Emu.waitFor(() -> GameState.frameDelay <= 0, 8000));
            Emu.key(-7);
            assertTrue(Emu.waitFor(() -> !HG.inputEnabled, 2000));
            assertEquals(3 * 100 * GameState.tickScale, GameState.maxFrameTime); // row 1's clock, not the tutorial's 30000
            assertTrue(Emu.waitFor(() -> GameState.elapsedTime > 0, 3000)); // the rival's bar gains
            for (int i = 0; i < 4; i++) Emu.key(-4); // RIGHT moves
            assertTrue(Emu.waitFor(() -> GameState.distance > 0, 2000));
            Emu.key(-5); // FIRE throws
            assertTrue(Emu.waitFor(() -> GameState.itemCounts[1] == 9, 2000));
        } finally {
            System.setErr(oldErr);
        }
        assertEquals("", err.toString());
    }
}
