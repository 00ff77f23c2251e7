/*
 * Drives the main menu through Emu with key codes and taps, then checks where each choice leads by
 * reading HG.cursorIndex, scene numbers, screen text, GameState fields and the RECSTR1 record
 * store. Every test shares the single launch made once in launch() and runs in name order, so each
 * starts in scene 0 where the one before left it; "a0_" sorts before "a_" because '0' precedes
 * '_', and e_ runs last because it leaves the game for the end menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu and the scenes it leads to, by keys and by pointer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void launch() throws Exception {
        Emu.toMainMenu();
    }

    /**
     * Returns the first record that enumerateRecords yields from RECSTR1; the store is opened with
     * createIfNecessary false, so it must already exist, and the tests read bytes 1 to 3 of it as
     * the stored options.
     */
    static byte[] settings() throws Exception {
        RecordStore store = RecordStore.openRecordStore("RECSTR1", false);
        byte[] data = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        return data;
    }

    @Test
    public void a0_keysAndPointerMoveSelectAndGoBack() throws Exception {
        // As the steps below show, -2 moves the cursor down one entry and -1 moves it back up;
        // tapping an unselected entry only selects it, and a second tap opens it, which is why
        // entries are tapped twice throughout.
        assertEquals(0, HG.cursorIndex);
        Emu.key(-2);
        assertTrue(Emu.waitFor(() -> HG.cursorIndex == 1, 2000));
        Emu.key(-1);
        assertTrue(Emu.waitFor(() -> HG.cursorIndex == 0, 2000));
        Emu.tap(2);
        assertTrue(Emu.waitFor(() -> HG.cursorIndex == 2, 2000));
        Emu.tap(2);
        assertTrue(Emu.scene(3));
        // the statistics are longer than the screen: the down key scrolls them
        Emu.key(-2);
        assertTrue(Emu.waitFor(() -> HG.scrollOffset < 0, 2000));
        Emu.key(-7);
        assertTrue(Emu.scene(0));
        assertEquals(2, HG.cursorIndex);
    }

    @Test
    public void a_optionsSaveAndCancel() throws Exception {
        Emu.tap(3);
        Emu.tap(3);
        assertTrue(Emu.scene(5));
        Emu.tap(2); // music only
        Emu.key(-5);
        Emu.key(-6); // save
        assertTrue(Emu.scene(0));
        // After the save, byte 1 holds 1; the cancelled change that follows must leave flag 1 set
        // and flag 0 clear, so only a save writes the choice.
        assertEquals(1, settings()[1]);
        assertTrue(HG.isSaveFlagSet(1) && !HG.isSaveFlagSet(3));
        Emu.tap(3);
        assertTrue(Emu.scene(5));
        Emu.tap(1); // off, then cancel
        Emu.key(-5);
        Emu.key(-7);
        assertTrue(Emu.scene(0));
        assertTrue(HG.isSaveFlagSet(1) && !HG.isSaveFlagSet(0));
    }

    @Test
    public void b_helpPagesAndAbout() throws Exception {
        Emu.tap(4);
        Emu.tap(4);
        assertTrue(Emu.scene(7));
        // Entries 0 to 3 of help scene 7 open scenes 8 to 11; entries 2 and 3 lead one level
        // deeper with -5, and each -7 steps back one level.
        int[] pages = { 8, 9, 10, 11 };
        for (int i = 0; i < 4; i++) {
            Emu.tap(i);
            Emu.tap(i);
            assertTrue("help page " + i, Emu.scene(pages[i]));
            if (i == 1) assertTrue(Emu.text().startsWith("Move:"));
            if (i >= 2) { // game modes lead to 17, items to 16
                Emu.key(-5);
                assertTrue(Emu.scene(i == 2 ? 17 : 16));
                assertTrue(Emu.text().length() > 0);
                Emu.key(-7);
            }
            Emu.key(-7);
            assertTrue(Emu.scene(7));
        }
        Emu.key(-7);
        assertTrue(Emu.scene(0));
        Emu.tap(5);
        Emu.tap(5);
        assertTrue(Emu.scene(6));
        assertTrue(Emu.text().endsWith("1.0.0\n"));
        Emu.key(-7);
        assertTrue(Emu.scene(0));
    }

    @Test
    public void c_statisticsResetZeroesAndSaves() throws Exception {
        // These values give the statistics something to show; after the reset, totalGames is set
        // to 9 so that a 0 read back by loadState can only come from the store.
        GameState.totalGames = 5;
        GameState.unitCounts[6] = 2;
        Emu.tap(2);
        Emu.tap(2);
        assertTrue(Emu.scene(3));
        assertTrue(Emu.text().contains("\n5\n"));
        Emu.key(-6);
        assertTrue(Emu.scene(4));
        Emu.key(-6);
        assertTrue(Emu.scene(3));
        GameState.totalGames = 9;
        GameLogic.loadState();
        assertEquals(0, GameState.totalGames);
        assertEquals(0, GameState.unitCounts[6]);
        Emu.key(-7);
        assertTrue(Emu.scene(0));
    }

    @Test
    public void d_soundQuestionNoStoresSilence() throws Exception {
        // Scene 14 is pushed directly on the UI thread, since no menu path here reaches it; -7
        // then declines it.
        Emu.onUi(() -> { HG.pushScene(14); HG.enableInput(); });
        Emu.key(-7);
        assertTrue(Emu.scene(0));
        assertTrue(HG.isSaveFlagSet(0));
        byte[] stored = settings();
        // Declining stores zero in bytes 1 to 3 of the record, checked here through their sum.
        assertEquals(0, stored[1] + stored[2] + stored[3]);
    }

    @Test
    public void e_exitShowsTheEndMenu() {
        Emu.tap(6);
        Emu.tap(6);
        assertTrue(Emu.scene(20));
        Emu.key(-6);
        assertTrue(Emu.waitFor(() -> Emu.current() instanceof List, 3000));
        assertEquals("Exit", ((List) Emu.current()).getString(0));
    }
}
