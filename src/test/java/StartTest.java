import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The launch path: MobileRated menu, Start, the game canvas in state 2, the loader, scene 24. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @Test
    public void a_startOpensTheGameCanvas() {
        Emu.start();
        List menu = (List) Emu.current();
        assertEquals("Start", menu.getString(0));
        assertEquals("Rate It [link]", menu.getString(1));
        Emu.select(menu, 0);
        assertTrue(Emu.waitFor(() -> Emu.current() instanceof GameState, 5000));
        assertTrue(HG.gameCanvas == Emu.current() && HG.gameCanvas.gameThread != null);
        // state 2 (the splash) runs first and shows /s00.png for 3 s; the missing /s01.png hands on to the loader
        assertTrue(Emu.waitFor(() -> GameState.state == 2 && logo() != null, 2000));
        Emu.paint();
        // hidden (a call) during the splash pauses it; a tap resumes it
        Emu.onUi(() -> HG.gameCanvas.hideNotify());
        assertTrue(GameState.flipped);
        Emu.pointer(120, 160);
        assertTrue(Emu.waitFor(() -> !GameState.flipped, 1000));
        assertTrue(Emu.waitFor(() -> GameState.state == 9, 5000));
    }

    static Object logo() {
        try {
            java.lang.reflect.Field f = GameState.class.getDeclaredField("logoImage");
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void b_loadingEndsOnTheAdPrompt() {
        assertTrue(Emu.waitFor(() -> HG.currentScene == 24 && HG.inputEnabled && GameState.dialog == null, 10000));
        assertNull(GameState.dialog);
        assertEquals(9, GameState.state);
        assertEquals("Get free content? Requires a network connection.", HG.getLocalString(196616));
        for (int i = 0; i < HG.images.length; i++) {
            assertNotNull("image " + i, HG.images[i]);
        }
        assertTrue(HG.spriteData[4] > 0 && GameState.levelTable.length == 32 && GameState.damageTable[20] == 15);
        // a first run finds no saved game and keeps the defaults
        assertEquals(0, GameState.totalGames);
        assertEquals(0, GameState.savedProgress);
    }

    @Test
    public void c_savedGameSurvivesALoad() {
        GameState.totalGames = 3;
        GameState.levelUnlocked[14][0] = 1;
        GameState.savedProgress = 1;
        GameLogic.saveState();
        GameState.totalGames = 0;
        GameState.levelUnlocked[14][0] = 0;
        GameState.savedProgress = 0;
        GameLogic.loadState();
        assertEquals(3, GameState.totalGames);
        assertEquals(1, GameState.levelUnlocked[14][0]);
        assertEquals(1, GameState.savedProgress);
    }
}
