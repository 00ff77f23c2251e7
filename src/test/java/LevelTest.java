import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** A story level (state 16): moving, changing item, throwing, the bars, and the level's end (state 48). */
public class LevelTest {
    @Test
    public void playTheFirstLevelToItsEnd() throws Exception {
        Emu.toMainMenu();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            EquipmentTest.enterLoadout();
            Emu.key(-5); // one pack of item 1
            EquipmentTest.cursorTo(41);
            Emu.key(-5); // Start
            assertTrue(Emu.waitFor(() -> GameState.state == 16, 10000));
            assertTrue(Emu.scene(28));
            Emu.waitFor(() -> false, 5200);
            Emu.key(-7);
            assertTrue(Emu.waitFor(() -> !HG.inputEnabled, 2000));
            assertEquals(GameState.maxFrameTime, GameState.timeLeft, 300);
            // right: speed up and travel
            for (int i = 0; i < 4; i++) Emu.key(-4);
            assertTrue(Emu.waitFor(() -> GameState.distance > 0, 2000));
            assertEquals(HG.spriteData[(144 + GameState.characterId) * 12 + 1], GameState.powerLevel); // the body's frames per direction: its sheet's columns
            // left brakes
            for (int i = 0; i < 8; i++) Emu.key(-3);
            assertTrue(Emu.waitFor(() -> GameState.speed < 100, 2000));
            // change item: the first UP opens the selector, the next takes the next item in stock
            Emu.onUi(() -> GameState.itemCounts[2] = 5);
            Emu.key(-1);
            Emu.key(-1);
            assertEquals(2, GameState.screenId);
            assertTrue(Emu.waitFor(() -> GameState.screenId == 2, 1000));
            // FIRE throws it: state 19, then back to 16 with one less in stock and the item in flight
            Emu.waitFor(() -> GameState.cooldown == 0, 3000);
            int used = GameState.unitCounts[0];
            Emu.key(-5);
            assertTrue(Emu.waitFor(() -> GameState.state == 16 && GameState.itemCounts[2] == 4, 2000));
            assertEquals(used + 1, GameState.unitCounts[0]); // the statistics count the item's use
            // key 1 takes item 11 (state 19, drawn held with its aim offsets) and its release throws it
            Emu.onUi(() -> { for (int i = 3; i <= 20; i++) GameState.itemCounts[i] = i == 11 ? 1 : 0; });
            Emu.waitFor(() -> GameState.cooldown == 0 && GameState.reloadTimer == 0 && GameState.stunTimer == 0, 3000);
            Emu.key(-2); // DOWN opens the selector on items 1, 2, 11, with item 1 in its first slot
            Emu.key(-2);
            assertEquals(1, GameState.screenId);
            Emu.access().keyPressed(49);
            assertTrue(Emu.waitFor(() -> GameState.state == 19 && GameState.screenId == 11, 2000));
            int[] marked = new int[1];
            Emu.onUi(() -> {
                HG.gameCanvas.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
                marked[0] = GameState.selectedSlot;
            });
            assertEquals(2, marked[0]); // the marker moves to item 11, in the last slot
            Emu.access().keyReleased(49);
            assertTrue(Emu.waitFor(() -> GameState.state == 16, 2000)); // thrown: its blast is placed by the sway
            // the rival's bar moves with the time
            int time = GameState.timeLeft;
            assertTrue(Emu.waitFor(() -> GameState.countA > 0 && GameState.timeLeft < time, 4000));
            // time up ends the level
            Emu.onUi(() -> GameState.timeLeft = 3);
            assertTrue(Emu.waitFor(() -> GameState.state == 48 || GameState.state == 49, 2000));
            Emu.waitFor(() -> false, 500);
        } finally {
            System.setErr(oldErr);
        }
        assertFalse(err.toString(), err.toString().contains("Exception"));
    }
}
