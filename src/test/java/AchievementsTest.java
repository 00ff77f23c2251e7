/*
 * Walks the achievements gallery from the main menu with key presses and taps in the running
 * emulator, waiting after each step on the shared static GameState: grid state 71, detail state 72
 * and the cursor gridIndex. detail() reads the detail's lines, so it is only called while state 72
 * is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The achievements from the main menu: the grid of 15, moving, a cell's detail, back to the menu. */
public class AchievementsTest {
    /**
     * Appends a newline after each entry of the Vector in dialogSprite[1], so the text compared
     * below ends with a space once the newlines become spaces.
     */
    static String detail() {
        StringBuffer b = new StringBuffer();
        Vector items = (Vector) GameState.dialogSprite[1];
        for (int i = 0; i < items.size(); i++) b.append(items.elementAt(i)).append('\n');
        return b.toString();
    }

    @Test
    public void gridDetailAndBack() throws Exception {
        Emu.toMainMenu();
        GameState.levelUnlocked[1][0] = 1;
        Emu.key(-2);
        Emu.key(-5); // Gallery
        assertTrue(Emu.waitFor(() -> GameState.state == 71, 10000));
        assertEquals(15, GameState.colCount * GameState.galleryRows);
        Emu.key(-4);
        assertTrue(Emu.waitFor(() -> GameState.gridIndex == 1, 2000));
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state == 72, 2000));
        assertEquals("Achievement 2 Keep playing to earn this achievement. ", detail().replace('\n', ' '));
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state == 71, 2000));
        Emu.key(-2); // the row below: a locked cell
        // DOWN moves one whole row, so with 5 columns the cursor goes from index 1 to 6.
        assertTrue(Emu.waitFor(() -> GameState.gridIndex == 1 + GameState.colCount, 2000));
        Emu.key(-6);
        assertTrue(Emu.waitFor(() -> GameState.state == 72, 2000));
        assertTrue(detail().indexOf("Locked") > 0);
        Emu.key(-7);
        assertTrue(Emu.waitFor(() -> GameState.state == 71, 2000));
        // a tap on another cell selects it, a second tap opens it
        int[] box = GameState.hitBoxes[0];
        // The tap aims at the middle of box 0, its two corners averaged.
        Emu.pointer((box[0] + box[2]) / 2, (box[1] + box[3]) / 2);
        assertTrue(Emu.waitFor(() -> GameState.gridIndex == 0, 2000));
        Emu.pointer((box[0] + box[2]) / 2, (box[1] + box[3]) / 2);
        assertTrue(Emu.waitFor(() -> GameState.state == 72, 2000));
        Emu.key(-7);
        assertTrue(Emu.waitFor(() -> GameState.state == 71, 2000));
        Emu.key(-7);
        assertTrue(Emu.scene(0));
    }
}
