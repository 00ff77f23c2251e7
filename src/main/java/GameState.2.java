import javax.microedition.lcdui.Canvas;

public final class GameState extends Canvas implements Runnable {
    static GameEngine engine = null;
    public static int state = -1;
    private static int[][] grid = null;
    public static int frameCount2 = 0;
    public static byte[] lengths;
    public static byte[][] patternTable;
    public static byte[][] maskTable;
    public static int[] tileIdsA;
    public static int[] tileIdsB;
    public static int[] glyphCodes;
    private static byte[] xCoeffs;
    // 64 directions around the unit circle, components scaled by 1000
    public static short[][] curveTable;
    public static byte[] offsetsA;
    private static byte[] offsetsB;
    public static byte[] offsetsC;
    private static byte[] zTable;
    public static byte[] stepTable;
    public static byte[] delayTable;
    public static int[] colors;
    private static byte[] paletteIndex;
    private static int[] paletteColors;
    public static byte[] deltaTable;
    private static boolean running2;
    public static int[][] levelData;
    public static int[] hpBase;
    public static int[] attackValues;
    public static int[][] itemTable;
    public static int[] atkBase;
    public static int[] defBase;
    public static int[] costValues;
    public static int[] luckBase;
    public static int[] expBase;
    public static int[] goldBase;
    public static int[] hitBase;
    public static int[] durationValues;
    public static int[] critBase;
    public static int pendingA;
    public static int cursorSlot;
    public static int[] rowValues;
    public static boolean leftRequested;
    public static boolean rightRequested;
    public static boolean paused;
    public static boolean downRequested;
    public static boolean fireRequested;
    public static boolean muted;
    public static int fadeTimer;
    private static boolean[] buttonHeld;
    private static int lastKey;
    private static int lastAction;
    public static int levelIndex;
    public static int lives;
    public static int difficulty2;
    public static int score2;
    public static int coins3;
    public static int combo;
    public static int stage;
    public static int bonus;
    public static int hits;
    public static int misses;
    public static int timeLeft;
    public static int[] shapeX;
    public static int[] shapeY;
    public static int[] spawnX2;
    public static int[] spawnY2;
    public static int[] colorIndex;
    public static int[] sizeTable;
    public static int maxLives;
    public static int maxLevel;
    public static int nextLevel;
    public static int bestScore;
    public static int previousScore;
    public static int pauseDelay;
    public static int[] xPositions;
    public static int[] yPositions;
    public static int[] velocities;
    public static int cursor;
    public static int page;
    public static int pageCount;
    public static int rowCount;
    public static int columnCount;
    public static int[] hitboxes;
    public static int[] animFrames;
    public static int[] soundIds;
    public static int selection;
    static byte[][] levelData2;
    public static byte[][] mapData;
    private long lastFrameTime = 0L;
    private static long frameDelta;

    static {
        short[] ss = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048};
        // Each entry equals the length of the patternTable row at the same index (15, 13, 12, 20,
        // 8, 7). Adding, removing or resizing a row needs the matching change here.
        lengths = new byte[]{15, 13, 12, 20, 8, 7};
        // There are six rows, one per entry of lengths. Row 3 is the only one that holds zeros.
        patternTable = new byte[][]{{1, 1, 2, 2, 3, 3, 2, 2, 3, 3, 4, 4, 5, 6, 6}, {1, 1, 2, 2, 3, 4, 3, 4, 3, 4, 5, 5, 6},
                {1, 1, 2, 2, 3, 3, 3, 3, 3, 4, 5, 6}, {0, 1, 2, 2, 1, 0, 3, 4, 4, 3, 0, 1, 2, 2, 1, 0, 3, 4, 4, 3},
                {1, 1, 2, 3, 3, 4, 5, 5}, {1, 1, 2, 3, 4, 5, 6}};
        // This is seven rows of seven flags, each 0 or 1. Rows 0 and 6 are all zero.
        maskTable = new byte[][]{{0, 0, 0, 0, 0, 0, 0}, {1, 1, 0, 0, 0, 0, 0}, {0, 0, 0, 1, 0, 0, 1}, {0, 0, 0, 0, 1, 0, 1},
                {0, 0, 0, 0, 0, 1, 0}, {0, 0, 1, 0, 0, 0, 1}, {0, 0, 0, 0, 0, 0, 0}};
        // This holds 18 entries. The entry at every index divisible by three runs 230 to 235, the
        // same layout as tileIdsB.
        tileIdsA = new int[]{230, 16748, 16749, 231, 16750, 16751, 232, 16752, 16753, 233, 16754, 16755, 234, 16756, 16757,
                235, 16758, 16759};
        tileIdsB = new int[]{236, 16767, 16760, 237, 16781, 16774, 238, 16795, 16788, 239, 16807, 16802, 240, 16818, 16812,
                241, 16831, 16824};
        glyphCodes = new int[]{65697, 65712, 65714, 65716, 65718, 65719, 65721, 65700, 65701, 65702, 65703, 65704, 65811,
                65812, 65813, 65814, 65815, 65816, 65817, 65818, 65819, 65810, 65683, 65687, 65689, 65691, 65693, 65695,
                65749, 65771, 65776, 65778, 65780, 65782, 65783, 65785, 65786, 65729, 65731, 65733, 65735, 65737, 65739,
                65741, 65743, 65745, 65747, 65751, 65753, 65755, 65757, 65759, 65761, 65763, 65765, 65767, 65769, 65773,
                65673, 65674, 65675, 65676, 65705, 65707, 65709, 65710, 65711, 65677, 65679, 65680, 65681, 65682, 65723,
                65725, 65726, 65727, 65728, 65798, 65802, 65803, 65804, 65805, 65806, 65807, 65808, 65809, 65788, 65789,
                65790, 65791, 65792, 65793, 65794, 65795, 65796, 65797, 65801};
        xCoeffs = new byte[]{51, -31, 0, 0, 0, 0, 7, -88, 0, 0, 0, 0, 20, -61};
        // Entry i lies i times 5.625 degrees clockwise from {0, -1000}, which points toward
        // negative y. For example, index 8 gives {707, -707} at 45 degrees, index 16 gives {1000,
        // 0} and index 32 gives {0, 1000}, so any index must be reduced modulo 64 before lookup.
        curveTable = new short[][]{{0, -1000}, {98, -995}, {195, -980}, {290, -957}, {383, -923}, {471, -882}, {556, -831},
                {634, -773}, {707, -707}, {773, -634}, {831, -556}, {882, -471}, {923, -383}, {957, -290}, {980, -195},
                {995, -98}, {1000, 0}, {995, 98}, {980, 195}, {957, 290}, {923, 383}, {882, 471}, {831, 556},
                {773, 634}, {707, 707}, {634, 773}, {556, 831}, {471, 882}, {383, 923}, {290, 957}, {195, 980},
                {98, 995}, {0, 1000}, {-98, 995}, {-195, 980}, {-290, 957}, {-383, 923}, {-471, 882}, {-556, 831},
                {-634, 773}, {-707, 707}, {-773, 634}, {-831, 556}, {-882, 471}, {-923, 383}, {-957, 290}, {-980, 195},
                {-995, 98}, {-1000, 0}, {-995, -98}, {-980, -195}, {-957, -290}, {-923, -383}, {-882, -471},
                {-831, -556}, {-773, -634}, {-707, -707}, {-634, -773}, {-556, -831}, {-471, -882}, {-383, -923},
                {-290, -957}, {-195, -980}, {-98, -995}};
        offsetsA = new byte[]{9, -11, -2, -13, 15, 25, 16, -26, 37, -26, 1, 21, 9, -11, 2, -13, 12, 25, 16, -26, 35, -26, 26,
                21};
        // The values strictly increase from 0 to 8. offsetsC below never decreases and runs from 0
        // to 7.
        offsetsB = new byte[]{0, 2, 3, 4, 6, 7, 8};
        offsetsC = new byte[]{0, 0, 1, 2, 3, 4, 4, 5, 6, 7, 7};
        zTable = new byte[]{13, -3, 18, 1, 12, -7, 43, 1, 14, -17, 0, -5};
        stepTable = new byte[]{12, 12, 14, 18, 14, 6, 20};
        delayTable = new byte[]{40, 30, 20, 80, 25, 15, 75, 50, 25, 60, 60, 60, 65, 35, 100, 35, 100, 70, 20, 20, 20};
        // colors, paletteIndex and paletteColors each hold six entries, so they can be read with
        // one shared index. paletteIndex values stay within 0 to 3.
        colors = new int[]{5526656, 9645871, 3882861, 13154559, 13093887, 16377011};
        paletteIndex = new byte[]{2, 1, 3, 0, 2, 0};
        paletteColors = new int[]{16250876, 11234882, 11845599, 8236390, 16250876, 8236390};
        deltaTable = new byte[]{0, 0, -7, 4, -12, 7, -1, 0, 6, 4, 11, 7};
        levelIndex = 0;
        // This is the only field here set to something other than its default; it starts at 2, not
        // 0.
        difficulty2 = 2;
        cursor = 0;
        levelData2 = null;
        mapData = null;
    }

    /**
     * Stores the new screen before notifying, so onScreenChanged reads the updated state.
     */
    public static void setScreen(int screen) {
        state = screen;
        onScreenChanged();
    }
}
