import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level briefing (states 64/65) and the character selection (96/97) of the story. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BriefingTest {
    @BeforeClass
    public static void launch() throws Exception {
        Emu.toMainMenu();
    }

    /** Chapter 2, level 3 of the story (level 8), with its row loaded as state 80 does. */
    static void story(int screen) {
        Emu.onUi(() -> {
            HG.disableInput();
            GameState.campaignMode = true;
            GameState.roundNumber = 2;
            GameState.matchNumber = 3;
            GameState.chapter = 8;
            GameState.levelTable[7][6] = 0x23; // reward: kind 32, item 3
            GameState.levelTable[7][7] = 4;
            GameState.levelTable[7][4] = 12;
            GameState.loadLevel((byte) 8);
            GameState.setScreen(screen);
        });
    }

    static String briefing() {
        StringBuffer b = new StringBuffer();
        java.util.Vector items = (java.util.Vector) GameState.textPanel[1];
        for (int i = 0; i < items.size(); i++) {
            Object o = items.elementAt(i);
            if (o instanceof IconLabel) b.append("[" + ((IconLabel) o).id + ((IconLabel) o).text + "]");
            else if (o instanceof String[]) b.append(String.join(" ", (String[]) o));
            else b.append(o);
        }
        return b.toString();
    }

    @Test
    public void a_briefingShowsTheLevelAndFireLeadsToTheSelection() throws Exception {
        story(64);
        // state 65 is set before its set-up has built the text
        Emu.waitFor(() -> GameState.state == 65 && GameState.textPanel != null && briefing().contains("[143 "), 8000);
        String text = briefing();
        assertTrue(text, text.contains("1200 points"));
        assertTrue(text, text.contains(HG.getLocalString(65579)) && text.contains("[135 x 4]"));
        // one icon per enemy type of the level (weights 1 in the level table)
        assertTrue(text, text.contains("[133 0]") && text.contains("[143 0]"));
        Emu.waitFor(() -> GameState.transitionDirection == 0 && GameState.dialog == null, 3000);
        Emu.key(-5);
        assertTrue(Emu.waitFor(() -> GameState.state == 97, 8000));
    }

    @Test
    public void b_selectionMovesRefusesLockedAndConfirms() throws Exception {
        story(96);
        assertTrue(Emu.waitFor(() -> GameState.state == 97, 8000));
        assertEquals(2, GameState.unlockedRounds); // chapter 2: two characters open
        Emu.waitFor(() -> GameState.transitionDirection == 0 && GameState.dialog == null, 3000);
        Emu.key(-4);
        Emu.key(-4);
        assertTrue(Emu.waitFor(() -> GameState.currentSlot == 2, 2000));
        assertEquals(2, GameState.currentSlot);
        Emu.key(-5); // locked: refused, back to the last open one
        assertTrue(Emu.waitFor(() -> GameState.currentSlot == 1, 2000));
        assertEquals(97, GameState.state);
        Emu.key(-3);
        assertTrue(Emu.waitFor(() -> GameState.currentSlot == 0, 2000));
        Emu.key(-6);
        assertTrue(Emu.waitFor(() -> GameState.state == 32 || GameState.state == 9 || GameState.state == 33, 8000));
        assertEquals(0, GameState.characterId);
    }
}
