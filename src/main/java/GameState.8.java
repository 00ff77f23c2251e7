import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Canvas that drives the game loop by rescheduling itself through callSerially, and holds the
 * shared game state in static fields.
 */
public final class GameState extends Canvas implements Runnable {

    static GameEngine engine = null;
    private HG midlet;
    private boolean active = true;

    public static boolean flipped = false;

    static int screenWidth = 0;
    static int screenHeight = 0;
    private static long frameTime = 0;
    static DialogBox dialog;

    public static int state = -1;

    public static int pointerX = 0;
    public static int pointerY = 0;
    public static int dragDeltaY = 0;
    public static int frameCount2 = 0;
    public static boolean dragged = false;
    public static short keyState = 0;

    public static int difficulty = 0;
    public static int[] unitCounts;
    public static int[] itemSlots;
    public static short levelId = 0;
    private static String[] labels;
    public static int[] heroHp;
    public static int[] heroMp;
    public static int[] heroAtk;
    public static int[] heroDef;
    public static boolean fastMode = false;
    public static boolean inMenu = false;
    public static boolean canSwap = false;
    public static boolean unlockedD = false;
    private static int fontIndexAlt = 0;
    public static byte chapter = 0x01;
    private static int optionType = 0;
    private static int optionType2 = 0;
    public static short coins2 = 0;
    private static int drawFlags = 0;
    public static byte musicTrack = 0;
    private static long cheatCode = 0L;
    public static byte gameSpeed = 0x01;
    public static byte[] weaponLevels;
    public static byte[] armorLevels;
    public static byte[] ringLevels;
    public static byte[] charmLevels;
    public static byte[] magicLevels;
    public static byte[] itemLevels;
    public static int[][] levelUnlocked;
    public static int pendingIndex = 0;
    private static byte[] paletteIndex;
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
    private static boolean[] buttonHeld;
    public static int score2 = 0;
    static byte[][] levelData2;  // rows read from the "/leveltable" resource
    public static byte[][] mapData;  // second table read from the "/leveltable" resource
    private long lastFrameTime = 0;
    private static long frameDelta = 0;

    public final void hideNotify() {
        // Hiding the canvas follows the same path as an explicit pause.
        pauseGame();
    }

    public final void showNotify() {
        // Every bit of drawFlags except the sign bit is set. Stage loads and pause/restart do the
        // same.
        drawFlags = 2147483647;
    }

    public static void restartGame() {
        // The pause flag is cleared before the app resumes, so run() starts doing frame work
        // again.
        flipped = false;
        HG.resumeApp();
        drawFlags = 2147483647;
        resetKeys();
        clearFlags();
        updateKeys();
    }

    public static void pauseGame() {
        drawFlags = 2147483647;
        flipped = true;
        cheatCode = 0L;
        // State 7 is never left paused. Only the redraw flags and cheat code are reset.
        if (state == 7) {
            flipped = false;
            return;
        }
        // Playback is touched only in states above 9 or during an active scene. If sound 1 or 3 is
        // active it is stopped rather than paused.
        if (state > 9 || HG.inGame && HG.currentScene != -1) {
            if (HG.isSoundActive(1) || HG.isSoundActive(3)) {
                HG.stopPlayback();
                return;
            }
            HG.pausePlayback();
        }
    }


    public final void run() {
        // keep each frame at least 100 / gameSpeed milliseconds long
        if ((frameDelta = System.currentTimeMillis() - lastFrameTime) < 100 / gameSpeed)
            try {
                Thread.sleep(100 / gameSpeed - frameDelta);
            } catch (Exception ex) {
            }
        lastFrameTime = System.currentTimeMillis();
        if (active) {
            // A paused game is resumed only while ads are loading and state is 9.
            if (flipped && AdManager.isLoading() && state == 9) restartGame();
            handleInput();
            // Work for the frame is done only when not paused, and only outside an active scene or
            // while bit 0 of HG.stateFlags is set.
            if ((!HG.inGame || HG.currentScene == -1 || (HG.stateFlags & 0x01) != 0) && !flipped) {
                // In state 7 the engine drives the frame whenever no scene is active. Otherwise
                // the frame is rendered.
                if (state == 7 && engine != null && (!HG.inGame || HG.currentScene == -1))
                    engine.update();
                else renderFrame();
            }
        }
        repaint();
        // Repaint and rescheduling run even while inactive or paused, so the serial frame loop
        // never stops once started.
        Display.getDisplay(midlet).callSerially(this);
    }

    public final void sizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    // Sprite entries are 12 bytes each: offset 8 holds the entry's group, offset 11 its enabled flag.
    public final void loadStage(int stage) {
        flipped = false;
        Runtime.getRuntime();
        int i;
        int j;
        if (stage == 1) {
            HG.prepareLocale();
            String s = System.getProperty("microedition.locale");
            // A null locale stays null and is passed on unchanged.
            if (s != null) s = s.toUpperCase();
            HG.setLocale(s);
            engine = new GameEngine(midlet);
            DataInputStream dataInputStream = null;
            try {
                // The resource starts with a short row count, and each row is a short length
                // followed by that many bytes. The second table uses the same layout.
                levelData2 = new byte[(dataInputStream =
                        new DataInputStream(HG.instance.getClass().getResourceAsStream("/leveltable"))).readShort()][];
                for (i = 0; i < levelData2.length; i++) {
                    levelData2[i] = new byte[dataInputStream.readShort()];
                    dataInputStream.read(levelData2[i]);
                }
                mapData = new byte[dataInputStream.readShort()][];
                for (i = 0; i < mapData.length; i++) {
                    mapData[i] = new byte[dataInputStream.readShort()];
                    for (j = 0; j < mapData[i].length; j++)
                        mapData[i][j] = dataInputStream.readByte();
                }
            } catch (Exception ex) {
            } finally {
                try {
                    dataInputStream.close();
                } catch (Exception ignore) {
                }
            }
        }
        switch (stage) {
            case 1:
                HG.loadStrings();
                HG.initSpriteTable();
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 1)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[815] = 1;
                dialog.flags = 6147;
                levelData = new int[25][4];
                hpBase = new int[4];
                attackValues = new int[4];
                itemTable = new int[29][4];
                atkBase = new int[4];
                defBase = new int[4];
                heroHp = new int[4];
                heroMp = new int[4];
                heroAtk = new int[4];
                heroDef = new int[4];
                costValues = new int[4];
                luckBase = new int[4];
                expBase = new int[4];
                goldBase = new int[4];
                hitBase = new int[4];
                durationValues = new int[4];
                critBase = new int[4];
                buttonHeld = new boolean[4];
                // The cast keeps the value within short range. For example, gameSpeed 2 gives 60.
                score2 = (short) (30 * gameSpeed);
                itemSlots = new int[31];
                weaponLevels = new byte[10];
                armorLevels = new byte[5];
                ringLevels = new byte[5];
                charmLevels = new byte[5];
                magicLevels = new byte[5];
                itemLevels = new byte[20];
                levelUnlocked = new int[15][2];
                unitCounts = new int[7];
                // All tables above are allocated before GameLogic.initTables and loadState run, so
                // those calls find them non-null.
                GameLogic.initTables();
                GameLogic.loadState();
                dialog.count = 25;
                Thread.yield();
                MenuScreen.open(midlet);
                break;
            // Stages 2-9 first clear every enabled flag and then enable only the groups and
            // entries that stage needs. The order matters because a group loop run before the
            // clear would be undone.
            case 2:
                for (i = HG.images.length; --i >= 0; )
                    HG.spriteData[i * 12 + 11] = 0;
                GameLogic.clearSpriteSets();
                HG.spriteData[731] = 1;
                HG.spriteData[743] = 1;
                HG.spriteData[755] = 1;
                GameLogic.selectLevelSprites(levelId);
                GameLogic.loadExtraSprites();
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 5)
                        HG.spriteData[i * 12 + 11] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 11)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[923] = 1;
                HG.spriteData[911] = 1;
                GameLogic.selectDifficultySprites(difficulty, true, false);
                // pendingIndex is read only after selectDifficultySprites has run.
                optionType2 = pendingIndex;
                HG.spriteData[851] = 1;
                HG.spriteData[2447] = 1;
                dialog.flags = 12548;
                musicTrack = 96;
                break;
            case 3:
                for (i = HG.images.length; --i >= 0; )
                    HG.spriteData[i * 12 + 11] = 0;
                GameLogic.clearSpriteSets();
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 2)
                        HG.spriteData[i * 12 + 11] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 11)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[2447] = 1;
                HG.spriteData[2435] = 1;
                GameLogic.selectLevelSprites(levelId);
                GameLogic.applyCounter(coins2);
                GameLogic.applyLevel((int) levelId);
                GameLogic.refreshLayout();
                // Entries 72-74 are disabled unless chapter is 31. Chapter 31 instead enables
                // entry 123.
                if (chapter != 31) {
                    HG.spriteData[875] = 0;
                    HG.spriteData[899] = 0;
                    HG.spriteData[887] = 0;
                } else HG.spriteData[1487] = 1;
                if (!inMenu) {
                    HG.spriteData[947] = 0;
                    HG.spriteData[935] = 0;
                }
                if (!fastMode) HG.spriteData[983] = 0;
                if (!canSwap) HG.spriteData[1007] = 0;
                GameLogic.applyOptions();
                if (fastMode || canSwap) GameLogic.selectDifficultySprites(difficulty, true, true);
                if (inMenu) {
                    // Entry 77 has its flag at 935, the same slot cleared above when inMenu is
                    // false.
                    pendingIndex = 77;
                    HG.spriteData[pendingIndex * 12 + 11] = 1;
                    GameLogic.applyMenuCounter(coins2);
                }
                GameLogic.prepareLevelData((int) levelId);
                if (unlockedD) {
                    pendingIndex = 84;
                    HG.spriteData[pendingIndex * 12 + 11] = 1;
                }
                dialog.flags = 4612;
                musicTrack = 32;
                break;
            case 4:
                for (i = HG.images.length; --i >= 0; )
                    HG.spriteData[i * 12 + 11] = 0;
                GameLogic.clearSpriteSets();
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 3)
                        HG.spriteData[i * 12 + 11] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 10)
                        HG.spriteData[i * 12 + 11] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 11)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[923] = 1;
                HG.spriteData[1487] = 1;
                HG.spriteData[2687] = 1;
                // For example, levelId 3 gives entry 209, whose flag is at 209 * 12 + 11 = 2519.
                optionType = 206 + levelId;
                HG.spriteData[optionType * 12 + 11] = 1;
                HG.spriteData[2555] = 1;
                HG.spriteData[851] = 1;
                GameLogic.selectDifficultySprites(difficulty, true, false);
                GameLogic.loadExtraSprites();
                optionType2 = pendingIndex;
                dialog.flags = 20740;
                break;
            case 5:
                for (i = HG.images.length; --i >= 0; )
                    HG.spriteData[i * 12 + 11] = 0;
                GameLogic.clearSpriteSets();
                HG.spriteData[731] = 1;
                HG.spriteData[743] = 1;
                HG.spriteData[755] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 6)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[635] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 11)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[911] = 1;
                HG.spriteData[923] = 1;
                HG.spriteData[1307] = 1;
                HG.spriteData[1271] = 1;
                GameLogic.selectLevelSprites(levelId);
                GameLogic.loadExtraSprites();
                dialog.flags = 8452;
                musicTrack = 4;
                break;
            case 6:
                for (i = HG.images.length; --i >= 0; )
                    HG.spriteData[i * 12 + 11] = 0;
                GameLogic.clearSpriteSets();
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 4)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[731] = 1;
                HG.spriteData[743] = 1;
                HG.spriteData[755] = 1;
                GameLogic.selectLevelSprites(levelId);
                GameLogic.loadExtraSprites();
                HG.spriteData[1319] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 8)
                        HG.spriteData[i * 12 + 11] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 11)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[2375] = 1;
                HG.spriteData[2387] = 1;
                HG.spriteData[2399] = 0;
                HG.spriteData[2411] = 0;
                HG.spriteData[911] = 1;
                HG.spriteData[923] = 1;
                dialog.flags = 24836;
                musicTrack = 80;
                break;
            case 7:
                for (i = HG.images.length; --i >= 0; )
                    HG.spriteData[i * 12 + 11] = 0;
                GameLogic.clearSpriteSets();
                HG.spriteData[731] = 1;
                HG.spriteData[743] = 1;
                HG.spriteData[755] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 10)
                        HG.spriteData[i * 12 + 11] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 11)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[671] = 1;
                HG.spriteData[683] = 1;
                HG.spriteData[695] = 1;
                HG.spriteData[707] = 1;
                HG.spriteData[719] = 1;
                HG.spriteData[575] = 1;
                HG.spriteData[563] = 1;
                HG.spriteData[587] = 1;
                HG.spriteData[599] = 1;
                HG.spriteData[1307] = 1;
                HG.spriteData[1067] = 1;
                GameLogic.selectLevelSprites(levelId);
                // Three consecutive entries start here. For example, a paletteIndex value of 2
                // gives entries 172, 173 and 174. levelId must be a valid index into paletteIndex.
                fontIndexAlt = 166 + paletteIndex[levelId] * 3;
                HG.spriteData[fontIndexAlt * 12 + 11] = 1;
                HG.spriteData[(fontIndexAlt + 1) * 12 + 11] = 1;
                HG.spriteData[(fontIndexAlt + 2) * 12 + 11] = 1;
                GameLogic.prepareLevelData((int) levelId);
                GameLogic.loadExtraSprites();
                GameLogic.refreshLayout();
                dialog.flags = 16644;
                musicTrack = 112;
                break;
            case 8:
                for (i = HG.images.length; --i >= 0; )
                    HG.spriteData[i * 12 + 11] = 0;
                // Stage 8 clears the flags but does not call GameLogic.clearSpriteSets, unlike the
                // other stages.
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 1)
                        HG.spriteData[i * 12 + 11] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 11)
                        HG.spriteData[i * 12 + 11] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 13)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[815] = 1;
                HG.spriteData[923] = 1;
                HG.spriteData[2447] = 1;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 12)
                        HG.spriteData[i * 12 + 11] = 1;
                dialog.flags = 17924;
                musicTrack = 117;
                break;
            case 9:
                for (i = HG.images.length; --i >= 0; )
                    HG.spriteData[i * 12 + 11] = 0;
                GameLogic.clearSpriteSets();
                // After the full clear, group 11 is disabled again here, so it stays off in stage
                // 9. Every other stage switches it on.
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 11)
                        HG.spriteData[i * 12 + 11] = 0;
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 13)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[911] = 1;
                HG.spriteData[491] = 1;
                HG.spriteData[815] = 1;
                dialog.flags = 33284;
                musicTrack = 37;
                break;
        }
        // This runs for every stage value, including values outside 1-9 that match no case.
        drawFlags = 2147483647;
        HG.finishLoading();
        HG.loadActiveSprites();
    }


}
