import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** The MIDlet starts on the MobileRated menu; Start creates the game canvas and enters state 2. */
public class StartTest {
    @Test
    public void startOpensTheGameCanvas() {
        Emu.start();
        List menu = (List) Emu.current();
        assertEquals("Start", menu.getString(0));
        assertEquals("Rate It [link]", menu.getString(1));
        Emu.select(menu, 0);
        assertTrue(Emu.waitFor(() -> Emu.current() instanceof GameState, 5000));
        assertTrue(HG.gameCanvas == Emu.current() && HG.gameCanvas.gameThread != null);
        // state 2 (the splash) runs first; with no splash image it hands on to the loader (state 9)
        assertTrue(GameState.state >= 2);
    }
}
