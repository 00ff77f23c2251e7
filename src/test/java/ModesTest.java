import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tutorial, mode 66 and quick play, started from the main menu by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModesTest {
    @BeforeClass
    public static void launch() throws Exception {
        Emu.toMainMenu();
    }

    static boolean still(int state) {
        return Emu.waitFor(() -> GameState.state == state && GameState.transitionDirection == 0 && GameState.dialog == null, 10000);
    }

    /** The level runs once the interstitial over it has counted down and is skipped. */
    static void playing(int level) {
        assertTrue(Emu.waitFor(() -> GameState.state == 16 && HG.currentScene == 28, 15000));
        assertEquals(level, GameState.chapter);
        assertTrue(Emu.waitFor(() -> GameState.frameDelay <= 0, 8000));
        Emu.key(-7);
        assertTrue(Emu.waitFor(() -> !HG.inputEnabled && GameState.state == 16, 2000));
    }

    /** In-game menu, Quit, yes, the exit interstitial skipped after its countdown. */
    static void quit() {
        Emu.key(-7);
        assertTrue(Emu.scene(13));
        Emu.key(-2);
        Emu.key(-5);
        assertTrue(Emu.scene(18));
        Emu.key(-6);
        assertTrue(Emu.scene(27));
        assertTrue(Emu.waitFor(() -> GameState.frameDelay <= 0, 8000));
        Emu.key(-7);
        assertTrue(Emu.scene(0));
    }

    @Test
    public void a_tutorialFromANewGame() throws Exception {
        Emu.key(-5); // Play
        assertTrue(Emu.scene(1));
        Emu.key(-5); // New game
        assertTrue(Emu.scene(21));
        Emu.key(-6); // play the tutorial first: yes
        playing(31);
        assertTrue(GameState.tutorialMode);
        assertEquals(99, GameState.itemCounts[2]);
        assertEquals(1, GameState.itemCounts[10]);
        // step by step: each hint (state 21) unlocks its control; the rest stay locked
        assertTrue(Emu.waitFor(() -> GameState.state == 21, 8000));
        assertEquals(1, GameState.flashState);
        assertTrue(!GameState.blockLeft && GameState.itemSwitchLocked && GameState.sideThrowLocked && GameState.fireLocked);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state == 16, 3000));
        GameState.eventTimer = 1; // the time to try the control out is over
        assertTrue(Emu.waitFor(() -> GameState.state == 21 && GameState.flashState == 2, 8000));
        assertTrue(!GameState.itemSwitchLocked && GameState.fireLocked);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state == 16, 3000));
        quit();
    }

    @Test
    public void b_mode66MapToItsLevel() throws Exception {
        Emu.key(-5);
        assertTrue(Emu.scene(1));
        assertEquals(-1, HG.sceneTable[1][14]); // quick play stays hidden while achievement 15 is locked
        Emu.key(-2);
        Emu.key(-5); // "66"
        assertTrue(Emu.waitFor(() -> GameState.state == 129 && GameState.transitionDirection == 0 && GameState.dialog == null, 10000));
        assertEquals(32, GameState.chapter);
        assertEquals(7, GameState.currentValue); // the chapters reached are open
        Emu.key(-5);
        assertTrue(still(82));
        for (int i = 0; i < 12 && GameState.state == 82; i++) Emu.key(-5);
        assertTrue(still(65));
        Emu.key(-5);
        assertTrue(still(97));
        Emu.key(-5); // the first character, then the fixed kit
        playing(32);
        assertEquals(20, GameState.itemCounts[3]);
        quit();
    }

    @Test
    public void c_quickPlayOnceUnlocked() throws Exception {
        GameState.levelUnlocked[14][0] = 1;
        Emu.key(-5);
        assertTrue(Emu.scene(1));
        assertEquals(102, HG.sceneTable[1][14]);
        Emu.key(-1);
        Emu.key(-1); // from the top round to the last entry but one: quick play
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state == 16, 15000));
        assertTrue(GameState.chapter >= 1 && GameState.chapter <= 30);
        assertTrue(GameState.singleLevelMode);
        assertFalse(GameState.campaignMode);
        assertEquals(1, GameState.itemCounts[11]);
    }
}
