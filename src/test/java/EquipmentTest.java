/*
 * Checks the loadout through emulator key presses, each test continuing from where the previous
 * one left the game, hence the fixed name order (d_z runs between d and e). launch sends
 * System.err into a buffer that d_z scans and restore puts back. Taken packs count in stackCount,
 * their weight in scoreCurrent against maxWeight, the level's stock in inventoryCounts[0] and the
 * carried amount in itemCounts[1].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The loadout screen (states 32/33) and the level's set-up (17/18) up to the level (16). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EquipmentTest {
    static final ByteArrayOutputStream err = new ByteArrayOutputStream();
    static PrintStream oldErr;

    @BeforeClass
    public static void launch() throws Exception {
        Emu.toMainMenu();
        oldErr = System.err;
        System.setErr(new PrintStream(err, true));
        enterLoadout();
    }

    @AfterClass
    public static void restore() {
        System.setErr(oldErr);
    }

    /** Story chapter 1, level 1, as the character selection leaves it, then state 32. */
    static void enterLoadout() {
        Emu.onUi(() -> {
            HG.disableInput();
            GameState.campaignMode = true;
            GameState.roundNumber = 1;
            GameState.matchNumber = 1;
            GameState.chapter = 1;
            GameState.characterId = 0;
            // the band and tile widths that the briefing's layout (computeFieldLayout) leaves
            GameState.tileWidth = 16;
            GameState.keyState = GameState.midLayerTile = GameState.lowerLayerTile = 16;
            GameState.terrainTypes = new int[15];
            GameState.terrainLength = 15;
            GameState.setScreen(32);
        });
        // Waits until state 32 has moved on to 33, no transition runs and the loading dialog is
        // cleared before any test sends keys.
        assertTrue(Emu.waitFor(() -> GameState.state == 33 && GameState.transitionDirection == 0 && GameState.dialog == null, 8000));
    }

    static int cursor() { return GameState.cursorCol + GameState.cursorRow; }

    /** Moves the cursor with LEFT to the strip entry id (40-43 sit at the end). */
    static void cursorTo(int id) {
        // At most 30 LEFT presses, enough to pass all 24 strip entries once; if id never comes up
        // the assertion below fails.
        for (int i = 0; i < 30 && GameState.itemGrid[cursor()] != id; i++) Emu.key(-3);
        assertEquals(id, GameState.itemGrid[cursor()]);
    }

    @Test
    public void a_takesPacksWithinWeightAndStock() {
        assertEquals(24, GameState.totalSlots); // ids 1-20 and 40-43
        assertEquals(1, GameState.itemGrid[cursor()]);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.stackCount == 1, 2000));
        // One pack adds 10 to itemCounts[1], takes one of the 3 in stock and weighs 4; the weight
        // is waited for rather than read at once.
        assertEquals(10, GameState.itemCounts[1]);
        assertEquals(2, GameState.inventoryCounts[0]);
        assertTrue(Emu.waitFor(() -> GameState.scoreCurrent == 4, 1000));
        // the weight limit: 4 + 4 fits 10, a third pack does not
        GameState.maxWeight = 10;
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.stackCount == 2, 2000));
        Emu.key(-5);
        Emu.waitFor(() -> false, 300);
        // A third pack would bring the weight to 12, over the limit of 10, so the counts stay at
        // two packs and 8.
        assertEquals(2, GameState.stackCount);
        assertEquals(8, GameState.scoreCurrent);
        // the stock: the level has 3 packs of item 1
        GameState.maxWeight = 100;
        Emu.key(-5);
        Emu.key(-5);
        Emu.waitFor(() -> false, 300);
        assertEquals(3, GameState.stackCount);
        assertEquals(0, GameState.inventoryCounts[0]);
        // With the limit raised the last two packs fit: 3 packs, stock 0, 30 carried.
        assertEquals(30, GameState.itemCounts[1]);
    }

    @Test
    public void b_undoGivesThePackBack() {
        // Starting from a's 3 packs, entry 40 gives one back: 2 packs, 1 in stock, 20 carried,
        // weight 8.
        cursorTo(40);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.stackCount == 2, 2000));
        assertEquals(1, GameState.inventoryCounts[0]);
        assertEquals(20, GameState.itemCounts[1]);
        assertTrue(Emu.waitFor(() -> GameState.scoreCurrent == 8, 1000));
    }

    @Test
    public void c_specialWorksOnce() {
        cursorTo(43);
        Emu.key(-5);
        // Entry 43 sets craftDone and adds packs; the weight it leaves must equal computeScore and
        // stay within maxWeight.
        assertTrue(Emu.waitFor(() -> GameState.craftDone == 1 && GameState.stackCount > 2, 2000));
        int taken = GameState.stackCount;
        assertTrue(Emu.waitFor(() -> GameState.scoreCurrent == GameLogic.computeScore(), 1000));
        assertTrue(GameState.scoreCurrent <= GameState.maxWeight);
        Emu.key(-5);
        Emu.waitFor(() -> false, 300);
        assertEquals(taken, GameState.stackCount);
    }

    @Test
    public void d_startNeedsAWeapon() {
        cursorTo(40);
        for (int i = 0; i < 40 && GameState.stackCount > 0; i++) Emu.key(-5);
        assertEquals(0, GameState.stackCount);
        cursorTo(41);
        Emu.key(-5);
        Emu.waitFor(() -> false, 600);
        // Start with nothing carried keeps the loadout in state 33 with no transition.
        assertEquals(33, GameState.state);
        assertEquals(0, GameState.transitionDirection);
        // one pack of item 1 (a weapon), then Start plays the level
        cursorTo(1);
        Emu.key(-5);
        cursorTo(41);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state == 16, 10000));
        assertEquals(10, GameState.itemCounts[1]);
        // the interstitial (scene 28) shows first; after its countdown right soft reveals the level
        assertTrue(Emu.scene(28));
        // Waits out the interstitial's countdown before the right soft key can close it.
        Emu.waitFor(() -> false, 5200);
        Emu.key(-7);
        assertTrue(Emu.waitFor(() -> !HG.inputEnabled, 2000));
        Emu.waitFor(() -> false, 1000);
        assertEquals(16, GameState.state);
    }

    @Test
    public void d_zNoExceptionOnTheWayToTheLevel() {
        Emu.waitFor(() -> false, 500);
        // The buffer's text is the failure message, so any logged stack trace shows in the report.
        assertFalse(err.toString(), err.toString().contains("Exception"));
    }

    @Test
    public void e_backGoesToTheCharacterSelection() {
        // Opens the loadout again, as d left the game in the level.
        enterLoadout();
        cursorTo(42);
        Emu.key(-5);
        // Back leads to the character selection's set-up 96 or its screen 97, whichever is seen
        // first.
        assertTrue(Emu.waitFor(() -> GameState.state == 96 || GameState.state == 97, 5000));
    }
}
