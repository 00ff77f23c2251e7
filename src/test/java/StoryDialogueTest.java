import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story dialogue before a level (states 80, 81, 82), entered as the map does. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryDialogueTest {
    @BeforeClass
    public static void launch() throws Exception {
        Emu.toMainMenu();
    }

    /** Enters the story at chapter round, level match, with the player's and the rival's gain. */
    static void enter(int round, int match, int gain, int rivalGain) {
        Emu.onUi(() -> {
            HG.disableInput();
            GameState.campaignMode = true;
            GameState.singleLevelMode = false;
            GameState.roundNumber = round;
            GameState.matchNumber = match;
            GameState.chapter = (byte) ((round - 1) * 5 + match);
            GameState.currentGain = gain;
            GameState.totalGain = rivalGain;
            GameState.setScreen(80);
        });
        assertTrue(Emu.waitFor(() -> GameState.state == 82 && GameState.transitionDirection == 0 && GameState.dialog == null, 8000));
    }

    /** The page's text, its wrapped lines joined again. */
    static String page() {
        Vector lines = (Vector) GameState.avatarSprite[1];
        String s = "";
        for (int i = 0; i < lines.size(); i++) s += (i > 0 ? " " : "") + lines.elementAt(i);
        return s;
    }

    static String line(int i) {
        return HG.getLocalString(GameState.glyphCodes[GameState.commentaryLines[i] - 1]);
    }

    @Test
    public void a_firstLevelPagesAdvanceAutosaveAndLeave() throws Exception {
        Emu.onUi(() -> GameState.savedProgress = 0);
        enter(1, 1, 0, 0);
        // autosaved: marked, and stored
        assertEquals(1, GameState.savedProgress);
        Emu.onUi(() -> { GameState.savedProgress = 0; GameLogic.loadState(); });
        assertEquals(1, GameState.savedProgress);
        // the game intro, the chapter opening, intro, rival, chapter and level lines, closing line
        assertEquals(7, GameState.commentaryCount);
        assertEquals("Welcome to the championship!", page());
        assertEquals("Round 1 begins!", line(1));
        assertEquals("Round 1, match 1: your rival is waiting.", line(5));
        Emu.pointer(120, 150); // a tap is the next page
        assertTrue(Emu.waitFor(() -> GameState.commentaryIndex == 1, 2000));
        assertEquals("Round 1 begins!", page());
        for (int i = 2; i < 7; i++) {
            Emu.key(-5);
            final int n = i;
            assertTrue(Emu.waitFor(() -> GameState.commentaryIndex == n, 2000));
            assertEquals(line(i), page());
        }
        Emu.key(-5); // after the last page the screen slides out to the briefing
        assertTrue(Emu.waitFor(() -> GameState.state != 82, 4000));
        assertTrue(Emu.waitFor(() -> GameState.state == 65, 8000));
    }

    @Test
    public void b_standingRemarkFollowsTheRival() throws Exception {
        enter(1, 2, 100, 120);
        assertEquals("Match 2 is about to start.", page());
        assertEquals("You are falling behind.", line(1));
        assertEquals("Round 1, match 2: your rival is waiting.", line(2));
        enter(2, 3, 100, 80);
        assertEquals("You are clearly ahead!", line(1));
        enter(2, 3, 100, 105);
        assertEquals("It is a close game.", line(1));
        assertEquals(4, GameState.commentaryCount);
    }
}
