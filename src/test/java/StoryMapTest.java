/*
 * These tests drive the story map through Emu key presses and taps, then read GameState to check
 * which chapter and option the map shows and which level it launches. JUnit runs them in name
 * order, and later tests rely on earlier ones: c_ writes the save that d_ continues, and e_ starts
 * a new game over it. Each test after b_ first returns to the main menu, because the previous test
 * left a level loading. f_ calls saveState and loadState directly, with no screen involved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story map: a new story, continuing a saved one, choosing chapters and options by keys and taps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryMapTest {
    /**
     * Runs once, so every test starts from the emulator session that the previous test left
     * behind.
     */
    @BeforeClass
    public static void launch() throws Exception {
        Emu.toMainMenu();
    }

    /** Waits until the map stands still (slide-in over). */
    static boolean onMap() {
        // Returns false after 8 seconds instead of failing, so callers wrap it in assertTrue.
        return Emu.waitFor(() -> GameState.state == 129 && GameState.transitionDirection == 0 && GameState.dialog == null, 8000);
    }

    static void toMainMenu() {
        // the screen that the last test launched has loaded (a loader still running would replace the menu)
        Emu.waitFor(() -> GameState.dialog == null && GameState.state != 9 && GameState.transitionDirection == 0, 10000);
        Emu.onUi(() -> HG.handleCommand(6));
        assertTrue(Emu.scene(0));
    }

    static void tapRect(int[] r) {
        // r holds two corners, left, top, right, bottom; for {0, 0, 40, 20} the tap lands at (20,
        // 10).
        Emu.pointer((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
        // The condition is never true, so this is a fixed 150 ms pause that lets the tap be
        // handled.
        Emu.waitFor(() -> false, 150);
    }

    @Test
    public void a_newStoryOpensChapterOne() {
        Emu.key(-5); // Play
        assertTrue(Emu.scene(1));
        Emu.key(-5); // New game (Continue is hidden without a save)
        assertTrue(Emu.scene(21));
        Emu.key(-7); // no tutorial
        assertTrue(onMap());
        assertEquals(1, GameState.roundNumber);
        assertEquals(1, GameState.matchNumber);
        assertEquals(0, GameState.frameIndex);
        assertEquals(1, GameState.currentValue); // start
        // Chapter 1 is marked 2 and chapter 2 is marked 0 (locked), unlike the 1 that c_ expects
        // for a finished chapter.
        assertEquals(2, GameState.cellStates[0][2]);
        assertEquals(0, GameState.cellStates[1][2]);
    }

    @Test
    public void b_lockedChapterRefusesAndStartLaunchesTheLevel() {
        Emu.key(-4);
        assertTrue(Emu.waitFor(() -> GameState.frameIndex == 1, 2000));
        assertEquals(0, GameState.currentValue);
        Emu.key(-5);
        // There is no event to wait for, so a fixed 300 ms pause shows that no transition has
        // started.
        Emu.waitFor(() -> false, 300);
        assertEquals(0, GameState.transitionDirection);
        assertEquals(129, GameState.state);
        Emu.key(-3);
        assertTrue(Emu.waitFor(() -> GameState.frameIndex == 0 && GameState.currentValue == 1, 2000));
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state != 129, 5000));
        assertEquals(1, GameState.chapter);
        assertFalse(GameState.singleLevelMode);
    }

    @Test
    public void c_continueRestartsAChapterAfterConfirmation() {
        toMainMenu();
        // a story saved at chapter 2, level 3, and the MIDlet started afresh
        GameState.roundNumber = 2;
        GameState.matchNumber = 3;
        GameState.bestRound = 2;
        GameState.savedProgress = 1;
        GameLogic.saveState();
        // The fields are zeroed after saving, so the values the map shows on Continue must come
        // from the store.
        GameState.roundNumber = GameState.matchNumber = GameState.bestRound = 0;
        Emu.key(-5);
        assertTrue(Emu.scene(1));
        assertEquals(0, HG.cursorIndex); // Continue
        Emu.key(-5);
        assertTrue(onMap());
        assertEquals(1, GameState.frameIndex);
        assertEquals(2, GameState.currentValue); // continue
        assertEquals(1, GameState.cellStates[0][2]); // chapter 1 done
        Emu.key(-2);
        assertTrue(Emu.waitFor(() -> GameState.currentValue == 3, 2000)); // restart
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.currentValue == 8, 2000)); // yes
        Emu.key(-2);
        assertTrue(Emu.waitFor(() -> GameState.currentValue == 9, 2000)); // back
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.currentValue == 2, 2000));
        Emu.key(-1);
        assertTrue(Emu.waitFor(() -> GameState.currentValue == 3, 2000)); // wraps round
        Emu.key(-5);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state != 129, 5000));
        assertEquals(1, GameState.matchNumber);
        // Restart keeps round 2 and sets match 1, so chapter = (2 - 1) * 5 + 1 = 6.
        assertEquals(6, GameState.chapter);
    }

    @Test
    public void d_tapsReplayALevelOfADoneChapter() {
        toMainMenu();
        Emu.key(-5);
        assertTrue(Emu.scene(1));
        Emu.key(-5); // Continue
        assertTrue(onMap());
        // The pause lets the map's rectangles settle before they are tapped.
        Emu.waitFor(() -> false, 300);
        tapRect(GameState.prevRect); // chapter 1
        assertTrue(Emu.waitFor(() -> GameState.frameIndex == 0 && GameState.currentValue == 12, 2000));
        tapRect(GameState.bottomRect); // next option
        assertTrue(Emu.waitFor(() -> GameState.currentValue == 13, 2000));
        Emu.pointer(10, GameState.screenHeight - 2); // left soft key
        assertTrue(Emu.waitFor(() -> GameState.state != 129, 5000));
        assertTrue(GameState.singleLevelMode);
        // A replay of level 2 in round 1 gives (1 - 1) * 5 + 2 = 2, and singleLevelMode marks it
        // as a replay.
        assertEquals(2, GameState.chapter);
    }

    @Test
    public void e_newGameOverASaveWarnsFirst() {
        toMainMenu();
        Emu.key(-5);
        assertTrue(Emu.scene(1));
        Emu.key(-2); // New game
        Emu.key(-5);
        // With a save present, New game goes to scene 2 before the tutorial question, and key -6
        // accepts there.
        assertTrue(Emu.scene(2));
        Emu.key(-6);
        assertTrue(Emu.scene(21));
        Emu.key(-7);
        assertTrue(onMap());
        assertEquals(0, GameState.frameIndex);
        assertEquals(1, GameState.currentValue);
    }

    @Test
    public void f_storyPositionSurvivesASaveAndLoad() {
        GameState.roundNumber = 4;
        GameState.matchNumber = 2;
        GameState.bestRound = 5;
        GameState.savedProgress = 1;
        GameLogic.saveState();
        // Zeroing savedProgress too shows that loadState restores it along with the story
        // position.
        GameState.roundNumber = GameState.matchNumber = GameState.bestRound = GameState.savedProgress = 0;
        GameLogic.loadState();
        assertEquals(4, GameState.roundNumber);
        assertEquals(2, GameState.matchNumber);
        assertEquals(5, GameState.bestRound);
        assertEquals(1, GameState.savedProgress);
    }
}
