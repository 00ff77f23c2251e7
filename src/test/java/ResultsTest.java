/*
 * Checks the screens shown over a running level and at its end: a queued notice, a hint, and the
 * end-of-level results with their effect on chapter, level and saved statistics. launch() enters a
 * level once through the loadout screen; endLevel() then stages each ending by setting the scores
 * and calling GameState.setScreen(48) on the UI thread, and waits for state 49 to settle. Tests
 * run in name order on that one session, each starting where the last left the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Notices (22) and hints (21) over the level, the level's end (48), its results (49) and the records. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultsTest {

    @BeforeClass
    public static void launch() throws Exception {
        Emu.toMainMenu();
        // the text style that the briefing (state 65) leaves
        Emu.onUi(() -> GameState.textStyle = new int[] { 1, 0, 0, 2, 0, 0, 0 });
        EquipmentTest.enterLoadout();
        EquipmentTest.cursorTo(1);
        Emu.key(-5);
        EquipmentTest.cursorTo(41);
        Emu.key(-5);
        assertTrue(Emu.scene(28));
        // A condition that is never true turns waitFor into a plain 5.2 s pause, letting the
        // countdown end so that -7 can skip it.
        Emu.waitFor(() -> false, 5200);
        Emu.key(-7);
        assertTrue(Emu.waitFor(() -> GameState.state == 16 && !HG.inputEnabled, 4000));
        for (int i = 0; i < 3; i++) bands[i] = GameState.spriteTable[i][5];
    }

    // the background bands of the level (the map, when a test passes it, uses the table for its own)
    static final int[] bands = new int[3];

    /** Ends level `level` of chapter `round` with these scores (the player's, the rival's). */
    static void endLevel(int round, int level, int points, int rival) {
        Emu.onUi(() -> {
            GameState.roundNumber = round;
            GameState.matchNumber = level;
            GameState.deltaGain = points;
            GameState.elapsedTime = rival;
            for (int i = 0; i < 3; i++) GameState.spriteTable[i][5] = (short) bands[i];
            GameState.setScreen(48);
        });
        // A state counts as reached only once no transition runs and no dialog is open.
        assertTrue(Emu.waitFor(() -> GameState.state == 49 && GameState.transitionDirection == 0 && GameState.dialog == null, 8000));
    }

    @Test
    public void a_noticeDismissedByFire() {
        Emu.onUi(() -> {
            // One queued item plus a pending result makes the game open notice state 22 by itself,
            // with its text naming the item.
            GameState.itemQueue[0] = 4;
            GameState.itemCount = 1;
            GameState.pendingResults = 1;
        });
        assertTrue(Emu.waitFor(() -> GameState.state == 22 && GameState.transitionDirection == 0 && GameState.dialog == null, 4000));
        assertEquals(1, GameState.dialogActive);
        assertEquals("Item 4", ((java.util.Vector) GameState.dialogSprite[1]).elementAt(0));
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state == 16, 4000));
        assertEquals(0, GameState.pendingResults);
    }

    @Test
    public void b_hintDismissedByItsKey() {
        Emu.onUi(() -> {
            GameState.infoBox = HudRenderer.createTextLayout(100, 40, 0, 0, 0);
            GameState.setScreen(21);
        });
        // Waiting 300 ms first shows that the hint does not close on its own.
        Emu.waitFor(() -> false, 300);
        assertEquals(21, GameState.state);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state == 16, 4000));
    }

    @Test
    public void c_resultsCountUpPassAndRecords() {
        int games = GameState.totalGames, wins = GameState.totalWins, points = GameState.totalPoints;
        // 900 against 700 wins level 1: the result finishes without a key press, level 2 is next,
        // and games, wins and points grow by 1, 1 and 900.
        endLevel(1, 1, 900, 700);
        assertFalse(GameState.resultShown);
        assertTrue(Emu.waitFor(() -> GameState.resultShown, 8000));
        assertTrue(GameState.textBuffer, GameState.textBuffer.contains("reached"));
        assertEquals(2, GameState.matchNumber);
        assertEquals(games + 1, GameState.totalGames);
        assertEquals(wins + 1, GameState.totalWins);
        assertEquals(points + 900, GameState.totalPoints);
        // saved: the statistics read back from the record store
        Emu.onUi(() -> { GameState.totalGames = 0; GameLogic.loadState(); });
        assertEquals(games + 1, GameState.totalGames);
    }

    @Test
    public void d_failCountedAtOnceByFire() {
        int wins = GameState.totalWins;
        // 100 against 500 fails; fire pressed at once brings up the result, and wins stay
        // unchanged.
        endLevel(1, 2, 100, 500);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.resultShown, 8000));
        Emu.waitFor(() -> false, 300);
        assertTrue(GameState.textBuffer, GameState.textBuffer.contains("missed"));
        assertEquals(wins, GameState.totalWins);
        // the next press slides out to the map
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state == 130 || GameState.state == 129, 8000));
    }

    @Test
    public void e_fifthLevelLostRestartsTheChapter() {
        // With currentGain 0 against totalGain 5000, losing level 5 of chapter 2 keeps the chapter
        // and resets the level to 1; three presses then show the result, set confirmed and leave
        // for states 128 to 130.
        Emu.onUi(() -> { GameState.currentGain = 0; GameState.totalGain = 5000; });
        endLevel(2, 5, 100, 500);
        assertEquals(2, GameState.roundNumber);
        assertEquals(1, GameState.matchNumber);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.resultShown, 8000));
        Emu.waitFor(() -> false, 300);
        Emu.key(-5);
        assertTrue(GameState.confirmed);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state >= 128 && GameState.state <= 130, 8000));
    }

    @Test
    public void f_fifthLevelWonOpensTheNextChapter() {
        // With the gains reversed, winning level 5 of chapter 3 opens chapter 4 at level 1.
        Emu.onUi(() -> { GameState.currentGain = 5000; GameState.totalGain = 0; });
        endLevel(3, 5, 500, 100);
        assertEquals(4, GameState.roundNumber);
        assertEquals(1, GameState.matchNumber);
    }

    @Test
    public void g_sixthChapterEndsTheStory() throws Exception {
        // Winning chapter 6 sets round 7 and clears savedProgress; loadState below reads back 0
        // even after 1 is set in memory, so the cleared value was stored.
        Emu.onUi(() -> { GameState.currentGain = 5000; GameState.totalGain = 0; GameState.savedProgress = 1; });
        endLevel(6, 5, 500, 100);
        assertEquals(7, GameState.roundNumber);
        assertEquals(0, GameState.savedProgress);
        Emu.waitFor(() -> false, 500);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.resultShown, 8000));
        Emu.waitFor(() -> false, 300);
        Emu.key(-5);
        Emu.key(-5);
        // back in the main menu, whose Play menu offers no Continue
        assertTrue(Emu.scene(0));
        Emu.onUi(() -> { GameState.savedProgress = 1; GameLogic.loadState(); });
        assertEquals(0, GameState.savedProgress);
        // the statistics (main menu item 2, scene 3) show the games, wins and points saved
        Emu.tap(2);
        Emu.tap(2);
        assertTrue(Emu.scene(3));
        assertTrue(Emu.text(), Emu.text().contains("" + GameState.totalPoints));
    }
}
