import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas that sets up every game screen from static fields. Nothing is per-instance, so each case
 * in initState reads whatever earlier screens, matches and GameLogic calls left in these fields.
 */
public final class GameState extends Canvas implements Runnable {
    static GameEngine current = null;
    static int screenWidth = 0;
    static int screenHeight = 0;
    static Font[] fonts;
    private static Image backImage = null;
    private static boolean ready = false;
    public static long frameDelay = 5000L;
    public static long lastTickMs = -1L;
    public static int state = -1;
    private static int[][] grid = null;
    public static int frameCount = 0;
    public static short hudX;
    public static short hudY;
    public static short hudWidth;
    private static short panelLeft;
    private static short panelTop;
    public static short panelBaseY;
    public static short panelHeight;
    private static short panelBottomY;
    public static short hpBarOffset;
    public static short tileWidth;
    public static short cellWidth;
    public static short baseLineY;
    public static short cellSpacing;
    private static short iconWidth;
    private static short contentY;
    public static short contentBottom;
    private static short mixedWidth;
    public static short footerHeight;
    public static short halfWidth;
    private static short fullTrackWidth;
    public static short hudTop;
    public static short hudHeight;
    private static short extraPadding;
    public static short hudLineY;
    public static short labelX;
    public static short labelY;
    public static short trackWidth;
    public static short dialogLeft;
    private static short dialogOffsetY;
    public static short dialogRight;
    private static short dialogWidth;
    public static short dialogBottom;
    public static boolean hasBonus;
    public static int score;
    private static int bonusY;
    public static int playerLevel;
    public static boolean needsScroll = false;
    public static short fontScale = 2;
    public static short unitScale = 4;
    public static int maxTime = 1000;
    public static int elapsedTime;
    public static int totalGain;
    public static int deltaGain;
    public static int currentGain;
    public static int listRowSpacing;
    public static int listRowSpacingAlt;
    public static int scrollOffset;
    public static int timePerStep;
    public static int bonusCount;
    public static int averageValue;
    public static int baseLevel;
    public static int targetLevel;
    public static int animFrame;
    public static int animDelay;
    public static int animTimer;
    public static int roundCounter;
    public static int missCount;
    public static int stepSize;
    public static int paceCounter;
    public static int paceTotal;
    public static int paceLimit;
    public static int paceBonus;
    public static short maxFrameTime = 600;
    public static short timeLimit = 600;
    public static short timeElapsedCounter = 0;
    public static short lastSeenValue = 0;
    public static short pendingPoints = 0;
    public static short[][] stageTable;
    public static int maxGainValue;
    public static int minGainValue;
    public static int maxGainDelta;
    public static int[] gainHistory;
    public static short totalCount;
    public static short statusFlags;
    public static short statusQuantity;
    public static short scoreDelta;
    public static short bonusDelta = 0;
    public static short scoreCarry;
    private static short pendingBonus;
    public static short difficultyOffset = 0;
    public static short gridCols = 15;
    public static short gridRows = 70;
    public static short[] tileOrder;
    public static byte menuCursor = 0;
    public static short menuScroll = 0;
    private static short menuTarget = 0;
    public static short menuAnim = 0;
    public static byte menuLevel = 0;
    public static short menuHeight;
    private static short menuPending;
    public static boolean flagA;
    public static boolean flagB;
    public static boolean flagC;
    public static boolean flagD;
    public static boolean flagE;
    public static boolean flagF;
    public static boolean flagG;
    public static boolean flagH;
    private static boolean flagI;
    public static short stateCounter;
    public static boolean flagJ;
    public static boolean flagK;
    public static boolean flagL;
    public static boolean flagM;
    public static boolean flagN;
    public static boolean flagO;
    public static boolean flagP;
    public static short cooldown;
    public static short countdown;
    public static short offsetA;
    public static short offsetB;
    public static short offsetC;
    public static boolean flagQ;
    public static boolean flagR;
    public static boolean flagS;
    public static boolean flagT;
    private static boolean[] flagArray;
    public static short positionA;
    public static short positionB;
    public static short positionC;
    public static byte[] byteBuffer;
    public static int counterA;
    public static int counterB;
    public static boolean enemyFlag2;
    private static int subState;
    private static String[] messageLines;
    public static int[][] valueGrid;
    public static int gridIndex;
    public static byte[][] cellStates;
    public static byte[][] cellOptions;
    private static int mapCellInfo;
    public static int currentOption;
    public static int optionIndex;
    public static int cellCount;
    public static int selectedCell;
    private static int cellX;
    private static int cellY;
    private static int mapScrollX;
    private static int mapScrollY;
    private static int mapX;
    private static int mapY;
    private static int mapWidth;
    private static int mapHeight;
    private static int mapAreaHeight;
    public static int footerTop;
    private static int bottomBarHeight;
    public static int topBarHeight;
    public static int mapMargin;
    public static int navFlag;
    public static int navNext;
    public static int currentStage;
    public static int currentSubStage;
    public static int stageScroll;
    public static int bestRound;
    public static int roundNumber;
    public static int matchNumber;
    public static boolean modeA;
    public static boolean modeB;
    public static boolean modeC;
    public static boolean modeD;
    public static boolean modeE;
    private static int mapTimer;
    private static int mapAnimX;
    private static int mapAnimY;
    private static int mapAnimDX;
    private static int mapAnimDY;
    public static int[][] hitBoxes;
    public static int selectedHit;
    private static short screenTimer;
    private static int resultSpriteBase;
    private static int resultTopBar;
    private static int resultBannerY;
    private static int resultBannerHeight;
    private static int resultShelfY;
    private static int resultShelfHeight;
    private static int resultFloorY;
    private static int resultFloorHeight;
    private static int resultCounterY;
    private static int resultCrowdY;
    private static int resultCrowdHeight;
    private static int resultLineY;
    private static int[][] decorPositions;
    private static IconLabel[] buttonObjects;
    private static int listBaseY;
    private static int headerHeight;
    public static short posX;
    private static short stepX;
    public static short posY;
    private static short stepY;
    public static short limitIndex;
    public static short limitCount;
    public static boolean overLimit;
    public static short shakeTime;
    private static short delayTime;
    private static boolean skipFlag;
    public static short[] tileFlags;
    private static short phase;
    private static Object[] menuLabels;

    // Sets up layout and data for the state that has just been entered.
    private static void initState() {
        // Each case runs once when its state is entered. Most end in return, and several only
        // reset values before starting a ResourceLoader with a case-specific stage number. Sizes
        // throughout are written as N * unitScale / fontScale. The product comes first so integer
        // division truncates only once: with the defaults 4 and 2, 13 units is 13 * 4 / 2 = 26 px,
        // and with 3 and 2 it is 39 / 2 = 19.
        switch (state) {
            case 2:
                backImage = null;
                // Leaving to this state drops the back image and stops input.
                GameMidlet.disableInput();
                return;
            case 6:
                {
                    // Full-screen text box anchored at the origin.
                    textBoxWidth = (short) screenWidth;
                    textBoxHeight = (short) screenHeight;
                    textBoxX = 0;
                    textBoxY = 0;
                    menuLabels = HudRenderer.createTextLayout(textBoxWidth, textBoxHeight, 0, 0, 0);
                    styleA = new int[7];
                    styleA[0] = 1;
                    styleA[4] = 0;
                    styleA[3] = 2;
                    styleA[5] = 0xffffff;
                    styleA[6] = 0xffffff;
                    styleB = new int[7];
                    styleB[0] = 1;
                    styleB[4] = 0;
                    styleB[3] = 1;
                    styleB[5] = 0xff0000;
                    styleB[6] = 0xff0000;
                    String padding = "";
                    // Leading newlines push the title about a third of the way down: a 320 px
                    // screen with 16 px lines gives 320 / 3 / 16 = 6.
                    for (short line = 0; line < screenHeight / 3 / fonts[2].getHeight(); line++) {
                        padding = padding + "\n";
                    }
                    String title = padding + GameMidlet.getLocalString(65587);
                    HudRenderer.addLayoutItem(menuLabels, title, styleB);
                    String body = "\n" + GameMidlet.getLocalString(65586);
                    // Appends one screenful of blank lines after the body, 320 / 16 = 20 for the
                    // same screen.
                    for (short line = 0; line < screenHeight / fonts[2].getHeight(); line++) {
                        body = body + "\n";
                    }
                    HudRenderer.addLayoutItem(menuLabels, body, styleA);
                    HudRenderer.setLayoutOffset(menuLabels, 0, 1);
                    return;
                }
            // Starts a new match. Per-match counters are cleared, the GameLogic subsystems are
            // reset, mode-specific timing is set, and loading is handed to ResourceLoader stage 3.
            case 17:
                scoreDelta = 0;
                scoreCarry = 0;
                menuTarget = 0;
                pendingBonus = 0;
                roundTimer = 0;
                roundHits = 0;
                roundMisses = 0;
                lastSeenValue = 0;
                menuCursor = 0;
                bonusDelta = 0;
                menuHeight = 0;
                menuPending = 0;
                menuLevel = 0;
                bonusCount = 0;
                roundCounter = 0;
                positionC = 0;
                hasBonus = false;
                score = 0;
                bonusY = 0;
                flagT = false;
                GameLogic.resetPlayers();
                GameLogic.resetBall();
                GameLogic.resetEffects();
                GameLogic.resetTimers();
                GameLogic.resetScores();
                GameLogic.resetItems();
                GameLogic.resetOpponent();
                GameLogic.resetField();
                GameLogic.resetCamera();
                GameLogic.resetInput();
                GameLogic.selectCharacter(characterId);
                playerLevel = GameLogic.getPlayerLevel();
                playerStats[4][1] = 0;
                playerStats[5][1] = 0;
                playerStats[8][1] = 0;
                playerStats[7][1] = -1;
                playerStats[9][1] = 0;
                eventLog = new int[50];
                eventCount = 0;
                itemQueue = new int[15];
                itemCount = 0;
                timeLimit = 30000;
                timeElapsedCounter = 0;
                // modeD puts maxTime and maxFrameTime back to their starting values before
                // timePerStep is derived from them.
                if (modeD) {
                    GameLogic.resetStats();
                    maxTime = 1000;
                    maxFrameTime = 600;
                    bonusPoints = 1000;
                }
                if (modeA || modeD) {
                    elapsedTime = 0;
                    // This runs before the playState 31 branch further down raises maxFrameTime to
                    // 30000, so timePerStep always uses the earlier value. Example: 1000 / (600 /
                    // (2 * 10)) = 1000 / 30 = 33. maxFrameTime must be at least tickScale * 10, or
                    // the inner quotient is 0 and the division throws.
                    timePerStep = maxTime / (maxFrameTime / (tickScale * 10));
                    averageValue = 0;
                    int stageCount = 0;
                    // Averages column 10 over table rows 1 to 12 whose column 11 is nonzero. Row 0
                    // is never read.
                    for (int stage = 0; stage < 12; stage++) {
                        if (stageTable[stage + 1][11] != 0) {
                            averageValue += stageTable[stage + 1][10];
                            stageCount++;
                        }
                    }
                    // At least one of rows 1 to 12 must have a nonzero column 11 here, or
                    // stageCount stays 0 and the division throws.
                    averageValue /= stageCount;
                    animFrame = targetLevel;
                    baseLevel = averageValue;
                    animDelay = 0;
                    animTimer = 0;
                    missCount = 0;
                    paceCounter = 0;
                    paceTotal = 0;
                    paceLimit = 200;
                    paceBonus = 0;
                    // 2 * 4 / 2 = 4 px at default scale.
                    stepSize = 2 * unitScale / fontScale;
                }
                if (modeE) {
                    elapsedTime = 0;
                    timeElapsedCounter = 0;
                    maxTime = 1000;
                    listRowSpacing = 30;
                    listRowSpacingAlt = 30;
                }
                if (modeB) {
                    elapsedTime = 0;
                    timeElapsedCounter = 0;
                    maxTime = 500;
                    listRowSpacing = 90;
                    listRowSpacingAlt = 90;
                    scrollOffset = 0;
                }
                // playState 31 takes the else branch, which sets its own flag pattern, a 30000
                // maxFrameTime and a countdown of 5. Every other playState clears the flags, and
                // 32 also resets stats and positions.
                if (playState != 31) {
                    flagA = false;
                    flagB = false;
                    flagC = false;
                    flagD = false;
                    flagE = false;
                    flagF = false;
                    flagG = false;
                    flagH = false;
                    flagI = false;
                    stateCounter = 0;
                    offsetA = 0;
                    offsetB = 0;
                    flagJ = false;
                    flagK = false;
                    flagL = false;
                    flagM = false;
                    flagN = false;
                    flagO = false;
                    flagP = false;
                    flagQ = false;
                    flagR = false;
                    cooldown = 0;
                    flagS = false;
                    countdown = 0;
                    stateCounter = 0;
                    menuScroll = 0;
                    deltaGain = 0;
                    offsetC = 0;
                    pendingPoints = 0;
                    if (playState == 32) {
                        GameLogic.resetStats();
                        positionA = 0;
                        positionB = (short) (50 * tickScale);
                        roundTimer = 0;
                    }
                    // Overrides flags that were just cleared, so it has to stay after the clearing
                    // block.
                    if (modeD) {
                        flagA = false;
                        flagC = false;
                        flagB = false;
                        flagD = true;
                        flagE = true;
                        flagF = true;
                        flagG = true;
                        flagH = true;
                        flagI = true;
                        counterA = 0;
                        counterB = 0;
                    }
                } else {
                    GameLogic.selectCharacter(characterId);
                    GameLogic.resetStats();
                    flagA = false;
                    flagB = true;
                    flagC = true;
                    flagD = true;
                    flagE = true;
                    flagF = true;
                    flagG = true;
                    flagH = true;
                    flagI = false;
                    stateCounter = 1;
                    maxFrameTime = 30000;
                    flagJ = false;
                    flagK = false;
                    flagL = false;
                    flagM = false;
                    flagN = false;
                    flagO = false;
                    flagP = false;
                    flagQ = false;
                    flagR = false;
                    cooldown = 0;
                    flagS = true;
                    countdown = 5;
                    deltaGain = 0;
                    offsetC = 0;
                    // flagArray is allocated only on this branch. Other playStates keep the array
                    // from an earlier entry, which may be null.
                    flagArray = new boolean[10];
                    for (byte flag = 0; flag < 10; flag++) {
                        flagArray[flag] = false;
                    }
                }
                touchAreaCount = 0;
                touchAreas = new int[25][4];
                GameLogic.resetTouchAreas();
                GameLogic.generatePattern(gridCols);
                // Sized at eight bytes per grid column, 120 for the default 15.
                byteBuffer = new byte[gridCols << 3];
                for (int index = 0; index < gridCols << 3; index++) {
                    byteBuffer[index] = 0;
                }
                messageLines = new String[10];
                valueGrid = new int[2][10];
                gridIndex = 0;
                for (int index = 0; index < 5; index++) {
                    powerUps[index][2] = 0;
                }
                needsMatchInit = true;
                new ResourceLoader(GameMidlet.instance, 3, -1);
                return;
            case 18:
                {
                    // spriteData holds 12 shorts per sprite, so (144 + characterId) * 12 + k reads
                    // field k of that character's sprite. For characterId 2 that is 146 * 12 =
                    // 1752, plus 4 gives 1756. In the layouts below, field 4 is the one subtracted
                    // from widths and field 5 the one subtracted from heights. The flat indexes
                    // follow the same stride: 749, 737, 725 and 173 are field 5 of sprites 62, 61,
                    // 60 and 14.
                    hudX = GameMidlet.spriteData[(144 + characterId) * 12 + 4];
                    hudY = GameMidlet.spriteData[(144 + characterId) * 12 + 5];
                    hudWidth = GameMidlet.spriteData[(144 + characterId) * 12 + 1];
                    // Only the ids listed here set characterOffsetX and characterOffsetY. Ids 1
                    // and 5, or any id above 8, keep whatever values the previous entry left.
                    if (characterId == 0) {
                        characterOffsetX = 10;
                        characterOffsetY = -17;
                    }
                    if (characterId == 2) {
                        characterOffsetX = 12;
                        characterOffsetY = -13;
                    }
                    if (characterId == 3) {
                        characterOffsetX = 12;
                        characterOffsetY = -6;
                    }
                    if (characterId == 4) {
                        characterOffsetX = 20;
                        characterOffsetY = -11;
                    }
                    if (characterId == 6) {
                        characterOffsetX = 18;
                        characterOffsetY = -9;
                    }
                    if (characterId == 7) {
                        characterOffsetX = 36;
                        characterOffsetY = -17;
                    }
                    if (characterId == 8) {
                        characterOffsetX = 30;
                        characterOffsetY = -1;
                    }
                    // characterAnchors stores an x, y pair per slot, at 2 * slot and 2 * slot + 1.
                    characterAnchorX = (short) characterAnchors[GameLogic.getCharacterSlot(characterId) << 1];
                    characterAnchorY = (short) characterAnchors[(GameLogic.getCharacterSlot(characterId) << 1) + 1];
                    short totalHeight;
                    short freeHeight;
                    // freeHeight is the screen height minus a 13-unit top margin and the heights
                    // of several sprites. Above 70 units (140 px at default scale) the screen
                    // scrolls: 10 units are taken back and 1 is added, so a free 180 px becomes
                    // 161.
                    if ((freeHeight = (short) ((totalHeight = (short) screenHeight) - (13 * unitScale / fontScale
                            + GameMidlet.spriteData[(154 + (difficultyOffset << 1)) * 12 + 5]
                            + GameMidlet.spriteData[749] + GameMidlet.spriteData[737] + GameMidlet.spriteData[725]
                            + GameMidlet.spriteData[173]))) > unitScale * 70 / fontScale) {
                        needsScroll = true;
                        short reduced;
                        freeHeight = (short) ((reduced = (short) (freeHeight - 10 * unitScale / fontScale)) + 1);
                    } else {
                        needsScroll = false;
                    }
                    // Splits the free height in half, and the odd pixel goes to panelHeight. The
                    // HUD is capped at 40 units and any excess moves to the panel: with 200 px
                    // free, the HUD gets 80 and the panel 120.
                    hudHeight = (short) (freeHeight / 2);
                    short remaining;
                    panelHeight = remaining = (short) (freeHeight - hudHeight);
                    if (hudHeight > 40 * unitScale / fontScale) {
                        short excess = (short) (hudHeight - 40 * unitScale / fontScale);
                        hudHeight -= excess;
                        panelHeight += excess;
                    }
                    panelLeft = 0;
                    panelTop = (short) (13 * unitScale / fontScale);
                    panelBottomY = (short) ((panelBaseY = (short) (0 + panelTop)) + panelHeight);
                    // Must stay ahead of the chain below, which reads hpBarOffset, cellSpacing,
                    // contentBottom and halfWidth.
                    GameLogic.computeFieldLayout();
                    // Vertical chain from panelBottomY: baseLineY adds hpBarOffset, contentY adds
                    // cellSpacing, and footerHeight (a y position) adds contentBottom. All four
                    // inputs are read after computeFieldLayout above.
                    footerHeight = (short) ((contentY = (short) ((baseLineY = (short) (panelBottomY + hpBarOffset))
                            + cellSpacing)) + contentBottom);
                    bonusY = contentY + contentBottom * 3 / 4 - GameMidlet.spriteData[953];
                    // hudTop is footerHeight + halfWidth. dialogLeft sits 72 units above it (144
                    // px at default scale) but is clamped to no less than panelBaseY + 10 units.
                    // These are vertical positions despite the names.
                    if ((dialogLeft = (short) ((hudTop = (short) (footerHeight + halfWidth))
                            - 72 * unitScale / fontScale)) < panelBaseY + 10 * unitScale / fontScale) {
                        dialogLeft = (short) (panelBaseY + 10 * unitScale / fontScale);
                    }
                    // (h << 1) / 2 gives back h, so this subtracts field 5 of the ball sprite once
                    // from dialogOffsetY. The same holds in the dialogBottom expression below.
                    dialogRight = (short) ((dialogOffsetY = (short) (hudTop - dialogLeft))
                            - (GameMidlet.spriteData[ballSpriteId * 12 + 5] << 1) / 2);
                    dialogBottom = (short) ((dialogWidth = (short) (footerHeight + halfWidth / 2 - hudY
                            + GameMidlet.spriteData[341] + characterOffsetY * unitScale / fontScale - dialogLeft))
                            - (GameMidlet.spriteData[ballSpriteId * 12 + 5] << 1) / 2);
                    hudLineY = (short) (hudTop + hudHeight);
                    labelX = GameMidlet.spriteData[173];
                    labelY = GameMidlet.spriteData[172];
                    extraPadding = 0;
                    if (needsScroll) {
                        extraPadding += 10 * unitScale / fontScale;
                    }
                    // With cellWidth 150 and trackWidth 700, iconWidth = (1050 + 2100) / 10 = 315
                    // and mixedWidth = (600 + 4200) / 10 = 480. gridRows * labelY must fit in a
                    // short, so with 70 rows labelY may be at most 468.
                    cellWidth = (short) (gridCols * tileWidth);
                    trackWidth = (short) (gridRows * labelY);
                    iconWidth = (short) ((cellWidth * 7 + trackWidth * 3) / 10);
                    mixedWidth = (short) (((cellWidth << 2) + trackWidth * 6) / 10);
                    fullTrackWidth = trackWidth;
                    infoBoxWidth = (short) (screenWidth - unitScale * 10 / fontScale);
                    infoBoxX = (short) (unitScale * 5 / fontScale);
                    infoBoxHeight = (short) (screenHeight - unitScale * 5 / fontScale - contentY - extraPadding);
                    infoBoxY = contentY;
                    infoBox = null;
                    HudRenderer.setLayoutOffset(
                            infoBox = HudRenderer.createTextLayout(infoBoxWidth, infoBoxHeight, 0, 193, 0), 0, 0);
                    // needsMatchInit is set by case 17 and cleared here. Field, players and ball
                    // are built once per match, however often this layout state is re-entered.
                    if (needsMatchInit) {
                        GameLogic.initField();
                        GameLogic.initPlayers();
                        GameLogic.initBall();
                        subState = 0;
                        enemyFlag2 = false;
                        warmupTicks = 20 * tickScale;
                        warmupCount = 0;
                        needsMatchInit = false;
                    }
                    GameLogic.loadSprites();
                    sprites[3] = GameMidlet.createSprite(0, 0, 28, 0);
                    sprites[4] = GameMidlet.createSprite(0, 0, 28, 0);
                    sprites[6] = GameMidlet.createSprite(0, 0, 29, 0);
                    sprites[7] = GameMidlet.createSprite(0, 0, 29, 0);
                    sprites[8] = GameMidlet.createSprite(0, 0, 30, 0);
                    sprites[9] = GameMidlet.createSprite(0, 0, 30, 0);
                    sprites[5] = GameMidlet.createSprite(0, 0, 9, 0);
                    sprites[17] = GameMidlet.createSprite(0, 0, 54, 0);
                    GameMidlet.setSpriteAnimation(sprites[4], 2);
                    GameMidlet.setSpriteAnimation(sprites[3], 1);
                    GameMidlet.setSpriteAnimation(sprites[5], 9);
                    GameMidlet.setSpriteAnimation(sprites[6], 3);
                    GameMidlet.setSpriteAnimation(sprites[7], 4);
                    GameMidlet.setSpriteAnimation(sprites[8], 5);
                    GameMidlet.setSpriteAnimation(sprites[9], 6);
                    GameMidlet.setSpriteAnimation(sprites[17], 10);
                    sprites[10] = GameMidlet.createSprite(0, 0, 29, 0);
                    sprites[11] = GameMidlet.createSprite(0, 0, 29, 0);
                    GameMidlet.setSpriteAnimation(sprites[10], 7);
                    GameMidlet.setSpriteAnimation(sprites[11], 8);
                    messageBoxWidth = (short) (screenWidth - (unitScale << 3) / fontScale);
                    messageBoxHeight = (short) (screenHeight - unitScale * 24 / fontScale);
                    messageBoxX = (short) ((unitScale << 2) / fontScale);
                    messageBoxY = (short) (unitScale * 12 / fontScale);
                    messageBox = null;
                    HudRenderer.setLayoutOffset(
                            messageBox = HudRenderer.createTextLayout(messageBoxWidth, messageBoxHeight, 0, 193, 0),
                            0, 0);
                    // activeBoxRect always holds left, top, right, bottom of the live text box.
                    // That is the info box in playState 31 and the message box otherwise.
                    if (playState == 31) {
                        activeBoxRect[0] = infoBoxX;
                        activeBoxRect[1] = infoBoxY;
                        activeBoxRect[2] = infoBoxX + infoBoxWidth;
                        activeBoxRect[3] = infoBoxY + infoBoxHeight;
                    } else {
                        activeBoxRect[0] = messageBoxX;
                        activeBoxRect[1] = messageBoxY;
                        activeBoxRect[2] = messageBoxX + messageBoxWidth;
                        activeBoxRect[3] = messageBoxY + messageBoxHeight;
                    }
                    if (!modeE) {
                        musicTrack = 12 + difficultyOffset;
                    } else {
                        musicTrack = 4;
                    }
                    // musicTrack is recorded even when music is off, and playback starts only if
                    // option 1 is on.
                    if (GameMidlet.isOptionEnabled(1)) {
                        GameMidlet.playMusic(musicTrack);
                    }
                    // frameDelay and lastTickMs go back to the values the fields start with. ready
                    // is set last, after every layout value and sprite above exists.
                    setScreen(16);
                    GameMidlet.eventQueue.removeAllElements();
                    frameDelay = 5000L;
                    lastTickMs = -1L;
                    Events.post(28);
                    ready = true;
                    return;
                }
            case 22:
                // Activates the most recently queued item. An empty queue activates nothing.
                if (itemCount > 0) {
                    GameLogic.activateItem(itemQueue[itemCount - 1], true);
                }
                navFlag = 0;
                navNext = 1;
                return;
            case 32:
                tileFlags[0] = 0;
                tileFlags[1] = 0;
                tileFlags[2] = 0;
                navFlag = 0;
                navNext = 1;
                GameLogic.stopEffects();
                GameLogic.stopSounds();
                // The level index is playState minus one.
                GameLogic.loadLevel(playState - 1);
                GameLogic.startLevel();
                delayTime = 40;
                GameLogic.selectCharacter(characterId);
                skipFlag = false;
                scrollProgress = 0;
                displayedSelection = selection;
                tileOrder[10] = 1;
                shakeTime = 0;
                resumePending = true;
                countdownTicks = 5 * tickScale;
                touchAreaCount = 0;
                touchAreas = new int[25][4];
                GameLogic.resetTouchAreas();
                new ResourceLoader(GameMidlet.instance, 5, -1);
                return;
            case 33:
                {
                    short totalHeight = (short) screenHeight;
                    headerHeight = (short) (GameMidlet.spriteData[1264] + 2 * unitScale / fontScale);
                    short available = (short) (totalHeight - (headerHeight + unitScale * 6 / fontScale
                            + GameMidlet.spriteData[1397] + GameMidlet.spriteData[1421]
                            + GameMidlet.spriteData[1445] + GameMidlet.spriteData[1469]));
                    listFooterHeight = (short) (GameMidlet.fontHeight(2) + 2 * unitScale / fontScale);
                    short listHeight;
                    listAreaHeight = listHeight = (short) (available - listFooterHeight);
                    listBottomY = (short) ((listTopY = (short) (headerHeight + unitScale * 6 / fontScale))
                            + listAreaHeight);
                    upperHeight = GameMidlet.spriteData[1397];
                    upperBottom = (short) (listBottomY + upperHeight);
                    middleHeight = GameMidlet.spriteData[1421];
                    middleBottom = (short) (upperBottom + middleHeight);
                    lowerHeight = GameMidlet.spriteData[1445];
                    screenBottomY = (short) ((lowerBottom = (short) (middleBottom + lowerHeight)) + listFooterHeight);
                    posX = 0;
                    stepX = 0;
                    posY = 0;
                    stepY = -1;
                    overLimit = false;
                    // How many sprite-122 widths fit across the screen: 240 / 40 = 6. If
                    // limitIndex exceeds that, overLimit is set and one slot is given up (6
                    // becomes 5). spriteData[1468] must be nonzero.
                    limitCount = (short) (screenWidth / GameMidlet.spriteData[1468]);
                    if (limitIndex > limitCount) {
                        overLimit = true;
                        limitCount--;
                    }
                    // The clamp affects listBottomY and listBaseY only. upperBottom through
                    // screenBottomY were already derived from the unclamped value.
                    if (listBottomY < headerHeight) {
                        listBottomY = (short) headerHeight;
                    }
                    listBaseY = listBottomY + upperHeight + 10 * unitScale / fontScale - hpBarOffset - cellSpacing
                            - contentBottom - halfWidth;
                    textBoxWidth = (short) (screenWidth - 2 * GameMidlet.spriteData[1516]);
                    textBoxHeight = (short) (listFooterHeight - 2 * unitScale / fontScale);
                    textBoxX = GameMidlet.spriteData[1516];
                    textBoxY = (short) (lowerBottom + unitScale / fontScale);
                    menuLabels = null;
                    HudRenderer.setLayoutOffset(
                            menuLabels = HudRenderer.createTextLayout(textBoxWidth, textBoxHeight, 5, 0, 0),
                            4 / tickScale, 0);
                    styleA = new int[7];
                    styleA[0] = 1;
                    styleA[4] = 0;
                    styleA[3] = 2;
                    // 3487029 is 0x353535, written in decimal.
                    styleA[5] = 3487029;
                    styleA[6] = 0;
                    styleB = new int[7];
                    styleB[0] = 1;
                    styleB[4] = 0;
                    styleB[3] = 2;
                    styleB[5] = 0;
                    styleB[6] = 0;
                    infoBoxWidth = (short) (screenWidth - GameMidlet.spriteData[1396] - 6);
                    // The info box is kept at least 2.5 text lines tall, 40 px with a 16 px font.
                    if ((infoBoxHeight = (short) (upperBottom - unitScale * 15 / fontScale - listTopY - 6))
                            < GameMidlet.fontHeight(2) * 5 / 2) {
                        infoBoxHeight = GameMidlet.fontHeight(2) * 5 / 2;
                    }
                    infoBoxX = 4;
                    infoBoxY = (short) (listTopY + 2);
                    infoBox = null;
                    HudRenderer.setLayoutOffset(
                            infoBox = HudRenderer.createTextLayout(infoBoxWidth, infoBoxHeight, 0, 193, 0), 0, 0);
                    activeBoxRect[0] = infoBoxX;
                    activeBoxRect[1] = infoBoxY;
                    activeBoxRect[2] = infoBoxX + infoBoxWidth;
                    activeBoxRect[3] = infoBoxY + infoBoxHeight;
                    listActive = true;
                    phase = (short) (24 * unitScale / fontScale);
                    musicTrack = 4;
                    GameMidlet.playMusic(4);
                    return;
                }
            case 48:
                {
                    lastDeltaGain = deltaGain;
                    lastCurrentGain = currentGain;
                    lastElapsedTime = elapsedTime;
                    lastTotalGain = totalGain;
                    currentGain += deltaGain;
                    totalGain += elapsedTime;
                    chartScale = 10;
                    chartOffset = 0;
                    int peak;
                    if ((peak = currentGain) < totalGain) {
                        peak = totalGain;
                    }
                    // chartScale becomes the smallest multiple of 10 that keeps peak / chartScale
                    // at 100 or less. A peak of 2350 stops at 30, since 2350 / 30 = 78.
                    while (peak / chartScale > 100) {
                        chartScale += 10;
                    }
                    chartCursorX = 0;
                    chartCursorY = 0;
                    // gainHistory holds five matches per round, at index (matchNumber - 1) +
                    // (roundNumber - 1) * 5; round 2, match 3 stores at 7. The sum below stops
                    // before that index, so gainSum covers only earlier matches (0 to 6 in that
                    // example).
                    gainHistory[matchNumber - 1 + (roundNumber - 1) * 5] = deltaGain;
                    gainSum = 0;
                    for (int match = 0; match < matchNumber - 1 + (roundNumber - 1) * 5; match++) {
                        gainSum += gainHistory[match];
                    }
                    GameLogic.computeFieldLayout();
                    GameLogic.generatePattern(gridCols);
                    resultPage = 1;
                    // Matches run 1 to 5. After the fifth the round is finished, and only if
                    // currentGain reaches totalGain does roundNumber advance. Otherwise the same
                    // round restarts at match 1.
                    if (matchNumber < 5) {
                        matchNumber++;
                        roundFinished = false;
                        resultShown = false;
                    } else {
                        roundFinished = true;
                        resultShown = false;
                        if (currentGain >= totalGain) {
                            matchNumber = 1;
                            roundNumber++;
                            if (bestRoundReached < roundNumber) {
                                bestRoundReached = (byte) roundNumber;
                            }
                            if (roundNumber > bestRound) {
                                bestRound = roundNumber;
                            }
                            // Keeps the largest winning margin seen, together with the two values
                            // that produced it.
                            if (currentGain - totalGain > maxGainDelta) {
                                maxGainDelta = currentGain - totalGain;
                                maxGainValue = currentGain;
                                minGainValue = totalGain;
                            }
                        } else {
                            matchNumber = 1;
                        }
                    }
                    GameLogic.updateRecords();
                    navFlag = 0;
                    navNext = 1;
                    resultAnimStep = 3;
                    resultAnimDir = 1;
                    GameLogic.resetTouchAreas();
                    new ResourceLoader(GameMidlet.instance, 2, -1);
                    return;
                }
            case 49:
                bottomBarHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                podiumX = 0;
                podiumY = screenHeight - bottomBarHeight;
                podiumHeight = GameMidlet.spriteData[1361];
                leftPanelX = 6 * unitScale / fontScale;
                rightPanelX = screenWidth - GameMidlet.spriteData[1360] - 6 * unitScale / fontScale;
                bannerY = 0 + 45 * unitScale / fontScale;
                bannerX = 0;
                bannerRightX = screenWidth - GameMidlet.spriteData[1288];
                standHeight = GameMidlet.spriteData[1301];
                trophyHeight = GameMidlet.spriteData[1313];
                trophyY = (standY = screenHeight - bottomBarHeight - standHeight) - trophyHeight
                        + 4 * unitScale / fontScale;
                crowdHeight = GameMidlet.spriteData[1325];
                crowdY = screenHeight - bottomBarHeight - crowdHeight - 3 * unitScale / fontScale;
                crowdLeftX = -(2 * unitScale / fontScale);
                crowdRightX = screenWidth - GameMidlet.spriteData[1324] + 2 * unitScale / fontScale;
                // Compound assignment. podiumY first drops by podiumHeight + standHeight / 2, then
                // curtainY takes the new value. With podiumY 296, podiumHeight 30 and standHeight
                // 40, both end at 246.
                curtainY = podiumY -= podiumHeight + standHeight / 2;
                curtainHeight = podiumHeight;
                flagRightX = screenWidth - GameMidlet.spriteData[1348] - 12 * unitScale / fontScale;
                flagLeftX = 12 * unitScale / fontScale;
                if (roundFinished) {
                    infoBoxWidth = (short) (screenWidth - 8 * unitScale / fontScale);
                    infoBoxHeight = (short) (screenHeight - bottomBarHeight - 12 * unitScale / fontScale);
                    infoBoxX = (short) (4 * unitScale / fontScale);
                    infoBoxY = (short) (4 * unitScale / fontScale);
                    infoBox = null;
                    infoBox = HudRenderer.createTextLayout(infoBoxWidth, infoBoxHeight, 0, 193, 0);
                    Object item = null;
                    iconStyle[5] = 0;
                    String message;
                    int iconId;
                    // The icon and message depend on whether currentGain reached totalGain.
                    // Winners from round 7 on get a different string.
                    if (currentGain >= totalGain) {
                        if (roundNumber < 7) {
                            message = GameMidlet.getLocalString(65573);
                        } else {
                            message = GameMidlet.getLocalString(65576);
                        }
                        iconId = 114;
                    } else {
                        message = GameMidlet.getLocalString(65571);
                        iconId = 115;
                    }
                    HudRenderer.addLayoutItem(infoBox, new Integer(iconId), iconStyle);
                    HudRenderer.addLayoutItem(infoBox, message, textStyle);
                    activeBoxRect[0] = infoBoxX;
                    activeBoxRect[1] = infoBoxY;
                    activeBoxRect[2] = infoBoxX + infoBoxWidth;
                    activeBoxRect[3] = infoBoxY + infoBoxHeight;
                }
                resultDismissed = false;
                resultCharY = standY - (hpBarOffset + cellSpacing + contentBottom + halfWidth)
                        + 4 * unitScale / fontScale;
                titleBoxWidth = screenWidth - 4 * unitScale / fontScale - 2 * GameMidlet.spriteData[28];
                titleBoxHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                titleBoxX = 2 * unitScale / fontScale + GameMidlet.spriteData[28];
                titleBoxY = screenHeight - 4 * unitScale / fontScale - GameMidlet.fontHeight(2);
                titleBox = null;
                HudRenderer.setLayoutOffset(
                        titleBox = HudRenderer.createTextLayout(titleBoxWidth, titleBoxHeight, 5, 0, 0),
                        4 / tickScale, 0);
                // The title is padded with one space on each side.
                titleText = " " + GameMidlet.getLocalString(65575) + " ";
                HudRenderer.addLayoutItem(titleBox, titleText, titleStyle);
                musicTrack = 4;
                GameMidlet.playMusic(4);
                return;
            case 64:
                GameLogic.resetStats();
                buttonObjects = new IconLabel[13];
                navFlag = 0;
                navNext = 1;
                GameLogic.generatePattern(gridCols);
                GameLogic.resetTouchAreas();
                new ResourceLoader(GameMidlet.instance, 7, -1);
                return;
            case 65:
                screenTimer = 10000;
                GameLogic.computeFieldLayout();
                resultBannerY = (resultTopBar = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale)
                        + 6 * unitScale / fontScale;
                resultBannerHeight = GameMidlet.spriteData[2273];
                resultShelfY = resultBannerY + resultBannerHeight - 11 * unitScale / fontScale;
                resultShelfHeight = GameMidlet.spriteData[1301];
                resultFloorY = resultShelfY + resultShelfHeight;
                resultFloorHeight = GameMidlet.spriteData[2285];
                resultCounterY = resultFloorY + resultFloorHeight
                        - GameMidlet.spriteData[resultSpriteBase * 12 + 5];
                resultCrowdY = resultFloorY + resultFloorHeight;
                resultCrowdHeight = screenHeight - resultCrowdY;
                resultLineY = resultShelfY - hpBarOffset * 3 / 4;
                decorPositions = new int[20][3];
                for (int index = 0; index < 20; index++) {
                    // Entry 2 is drawn first because the x and y offsets below read sprite data
                    // selected by it. Each decor item is centred on a random point: x is a random
                    // position minus half of field 4, and y is a random point in the crowd band
                    // minus half of field 5.
                    decorPositions[index][2] = GameMidlet.randomInt(2);
                    decorPositions[index][0] = GameMidlet.randomInt(screenWidth)
                            - GameMidlet.spriteData[resultSpriteBase + 1 + decorPositions[index][2] * 12 + 4] / 2;
                    decorPositions[index][1] = resultCrowdY + GameMidlet.randomInt(resultCrowdHeight)
                            - GameMidlet.spriteData[resultSpriteBase + 1 + decorPositions[index][2] * 12 + 5] / 2;
                }
                panelAreaHeight = (short) (screenHeight - (resultShelfY + resultShelfHeight / 2));
                panelAreaBottom = (short) ((panelAreaTop = (short) (screenHeight - panelAreaHeight)) + panelAreaHeight);
                infoBoxWidth = screenWidth - 4 * unitScale / fontScale - 36 * unitScale / fontScale;
                infoBoxHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                infoBoxX = 2 * unitScale / fontScale;
                infoBoxY = 0;
                infoBox = null;
                HudRenderer.setLayoutOffset(
                        infoBox = HudRenderer.createTextLayout(infoBoxWidth, infoBoxHeight, 5, 0, 0),
                        4 / tickScale, 0);
                titleText = " " + GameMidlet.getLocalString(65588) + " ";
                HudRenderer.addLayoutItem(infoBox, titleText, titleStyle);
                textPanelWidth = (short) (screenWidth - 2 * GameMidlet.spriteData[2260]);
                textPanelHeight = (short) (panelAreaBottom - panelAreaTop - 7 * unitScale / fontScale);
                textPanelX = GameMidlet.spriteData[2260];
                textPanelY = (short) (panelAreaTop + 5 * unitScale / fontScale);
                activeBoxRect[0] = textPanelX;
                activeBoxRect[1] = textPanelY;
                activeBoxRect[2] = textPanelX + textPanelWidth;
                activeBoxRect[3] = textPanelY + textPanelHeight;
                textPanel = null;
                HudRenderer.setLayoutOffset(
                        textPanel = HudRenderer.createTextLayout(textPanelWidth, textPanelHeight, 0, 193, 0), 0, 0);
                textStyle = new int[7];
                textStyle[0] = 1;
                textStyle[4] = 0;
                textStyle[3] = 2;
                textStyle[5] = 0;
                textStyle[6] = 0;
                iconStyles = new int[13][6];
                labelStyles = new int[13][9];
                for (short slot = 0; slot < 13; slot++) {
                    iconStyles[slot][0] = 1;
                    iconStyles[slot][3] = 0;
                    iconStyles[slot][4] = 0;
                    labelStyles[slot][0] = 1;
                    labelStyles[slot][4] = 0;
                    labelStyles[slot][3] = 2;
                    labelStyles[slot][5] = 0;
                    labelStyles[slot][6] = 0;
                    labelStyles[slot][7] = 0;
                    labelStyles[slot][8] = 0;
                }
                if (state == 65) {
                    String summary = GameMidlet.getLocalString(65582) + "\n\n" + maxTime + " "
                            + GameMidlet.getLocalString(116);
                    HudRenderer.addLayoutItem(textPanel, summary, textStyle);
                    String prize = "\n";
                    // Bits 0x70 of statusFlags pick the kind of reward, and the low four bits pick
                    // an entry counted from 1. Icon 133 + n - 1 maps n = 1 to 133, so 0x23 (35)
                    // gives kind 32 and icon 135. statusFlags % 16 equals statusFlags & 0xf only
                    // while statusFlags is not negative.
                    if ((statusFlags & 0x70) == 16) {
                        prize = prize + GameMidlet.getLocalString(65581) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, prize, textStyle);
                        HudRenderer.addLayoutItem(textPanel, new Integer(133 + statusFlags % 16 - 1), iconStyles[12]);
                    }
                    if ((statusFlags & 0x70) == 32) {
                        String caption = prize + GameMidlet.getLocalString(65579) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, caption, textStyle);
                        prize = " x " + statusQuantity;
                        buttonObjects[12] = new IconLabel((short) (133 + statusFlags % 16 - 1), prize);
                        HudRenderer.addLayoutItem(textPanel, buttonObjects[12], labelStyles[12]);
                    }
                    if ((statusFlags & 0x70) == 48) {
                        prize = prize + GameMidlet.getLocalString(65577) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, prize, textStyle);
                        HudRenderer.addLayoutItem(textPanel, new Integer(55 + statusFlags % 16 - 1), iconStyles[12]);
                    }
                    if ((statusFlags & 0x70) == 80) {
                        prize = prize + GameMidlet.getLocalString(65580) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, prize, textStyle);
                        HudRenderer.addLayoutItem(textPanel, new Integer(133 + statusFlags % 16 - 1), iconStyles[12]);
                    }
                    if ((statusFlags & 0x70) == 64) {
                        String caption = prize + GameMidlet.getLocalString(65578) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, caption, textStyle);
                        prize = " x " + statusQuantity;
                        buttonObjects[12] = new IconLabel((short) ballSpriteId, prize);
                        HudRenderer.addLayoutItem(textPanel, buttonObjects[12], labelStyles[12]);
                    }
                    if ((statusFlags & 0x70) == 96) {
                        String caption = prize + GameMidlet.getLocalString(65583) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, caption, textStyle);
                        if ((statusFlags & 0xf) == 4) {
                            HudRenderer.addLayoutItem(textPanel, new Integer(46), iconStyles[12]);
                        }
                        if ((statusFlags & 0xf) == 6) {
                            HudRenderer.addLayoutItem(textPanel, new Integer(48), iconStyles[12]);
                        }
                        if ((statusFlags & 0xf) == 7) {
                            HudRenderer.addLayoutItem(textPanel, new Integer(49), iconStyles[12]);
                        }
                        HudRenderer.addLayoutItem(textPanel, " ", textStyle);
                        String amount = " x " + statusQuantity;
                        buttonObjects[12] = new IconLabel((short) 133, amount);
                        HudRenderer.addLayoutItem(textPanel, buttonObjects[12], labelStyles[12]);
                    }
                    // The reward block above uses slot 12 of buttonObjects, and this per-stage
                    // list uses slots 0 to 11. The array is allocated with 13 slots only in case
                    // 64, so case 64 has to run before this screen.
                    String total = " " + totalCount + "\n";
                    HudRenderer.addLayoutItem(textPanel, total, textStyle);
                    String header = GameMidlet.getLocalString(65584) + "\n";
                    HudRenderer.addLayoutItem(textPanel, header, textStyle);
                    for (short stage = 0; stage < 12; stage++) {
                        if (stageTable[stage + 1][11] != 0) {
                            String value = " " + stageTable[stage + 1][10];
                            buttonObjects[stage] = new IconLabel((short) (stage + 133), value);
                            HudRenderer.addLayoutItem(textPanel, buttonObjects[stage], labelStyles[stage]);
                        }
                    }
                }
                GameMidlet.playMusic(musicTrack = 6 + difficultyOffset);
                return;
            case 69:
                galleryCol = 0;
                galleryRow = 0;
                galleryScroll = 0;
                hitBoxes = new int[15][4];
                selectedHit = 0;
                GameLogic.resetTouchAreas();
                new ResourceLoader(GameMidlet.instance, 8, -1);
                return;
            case 70:
                screenTimer = 10000;
                titleText = "\n";
                galleryTop = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                galleryFooter = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                galleryHeight = screenHeight - galleryTop - galleryFooter - 8 * unitScale / fontScale;
                galleryWidth = screenWidth;
                // A taller than wide area uses 5 rows by 3 columns, otherwise 3 by 5.
                if (galleryHeight > galleryWidth) {
                    galleryRows = 5;
                    galleryCols = 3;
                } else {
                    galleryRows = 3;
                    galleryCols = 5;
                }
                galleryY = galleryTop + 4 * unitScale / fontScale;
                galleryX = 0;
                galleryCellWidth = galleryWidth / galleryCols;
                galleryCellHeight = galleryHeight / galleryRows;
                // Cell sizes are truncated, so the leftover pixels are split to centre the grid. A
                // 262 px height over 5 rows gives 52 px cells and 2 spare pixels, so the grid
                // moves down 1.
                galleryX += (galleryWidth - galleryCols * galleryCellWidth) / 2;
                galleryY += (galleryHeight - galleryRows * galleryCellHeight) / 2;
                galleryCursorX = galleryX;
                galleryCursorY = galleryY;
                messageBoxWidth = (short) (screenWidth - 8 * unitScale / fontScale);
                messageBoxHeight = (short) (galleryHeight - 24 * unitScale / fontScale);
                messageBoxX = (short) (4 * unitScale / fontScale);
                messageBoxY = (short) (galleryTop + 16 * unitScale / fontScale);
                messageBox = null;
                HudRenderer.setLayoutOffset(
                        messageBox = HudRenderer.createTextLayout(messageBoxWidth, messageBoxHeight, 0, 193, 0), 0, 0);
                activeBoxRect[0] = messageBoxX;
                activeBoxRect[1] = messageBoxY;
                activeBoxRect[2] = messageBoxX + messageBoxWidth;
                activeBoxRect[3] = messageBoxY + messageBoxHeight;
                infoBoxWidth = screenWidth - 4 * unitScale / fontScale - 36 * unitScale / fontScale;
                infoBoxHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                infoBoxX = 2 * unitScale / fontScale;
                infoBoxY = 0;
                titleBoxWidth = screenWidth - 4 * unitScale / fontScale - 2 * GameMidlet.spriteData[28];
                titleBoxHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                titleBoxX = 2 * unitScale / fontScale + GameMidlet.spriteData[28];
                titleBoxY = screenHeight - 4 * unitScale / fontScale - GameMidlet.fontHeight(2);
                titleBox = null;
                HudRenderer.setLayoutOffset(
                        titleBox = HudRenderer.createTextLayout(titleBoxWidth, titleBoxHeight, 5, 0, 20),
                        4 / tickScale, 0);
                titleText = GameMidlet.getLocalString(65670);
                HudRenderer.addLayoutItem(titleBox, titleText, titleStyle);
                // The gallery index is row-major: column + row * columns.
                GameLogic.selectGalleryItem(galleryCol + galleryRow * galleryCols);
                musicTrack = 5;
                GameMidlet.playMusic(5);
                setScreen(71);
                break;
            case 80:
                {
                    GameLogic.saveProgress();
                    GameLogic.stopSounds();
                    GameLogic.stopEffects();
                    GameLogic.endSession();
                    setScreen(playState);
                    // resetCharacter is a one-shot request and is cleared as soon as characterId
                    // returns to 0.
                    if (resetCharacter) {
                        characterId = 0;
                        resetCharacter = false;
                    }
                    navFlag = 0;
                    navNext = 1;
                    commentaryLines = new byte[10];
                    commentaryCount = 0;
                    commentaryMatch = matchNumber;
                    commentaryRound = roundNumber;
                    if (modeC) {
                        // In modeC the match and round come from playState, at five per round.
                        // playState 7 gives match 6 % 5 + 1 = 2 and round 6 / 5 + 1 = 2.
                        commentaryMatch = (playState - 1) % 5 + 1;
                        commentaryRound = (playState - 1) / 5 + 1;
                    }
                    // commentaryLines has 10 slots. The longest path (match 1 of round 1) adds 7
                    // entries and any later match adds 4, so the array never fills.
                    if (commentaryMatch == 1) {
                        if (commentaryRound == 1) {
                            commentaryLines[commentaryCount++] = 1;
                        }
                        commentaryLines[commentaryCount++] = (byte) (2 + commentaryRound - 1);
                    } else {
                        commentaryLines[commentaryCount++] = (byte) (59 + commentaryMatch - 2);
                    }
                    if (commentaryMatch == 1) {
                        byte introLine = GameLogic.pickIntroLine();
                        commentaryLines[commentaryCount++] = (byte) (introLine + 8);
                        byte opponentLine = GameLogic.pickOpponentLine();
                        commentaryLines[commentaryCount++] = (byte) (opponentLine + 13);
                        commentaryLines[commentaryCount++] = (byte) (23 + commentaryRound - 1);
                    } else if (!modeC) {
                        // Both tests compare within 10 percent using integers. With currentGain
                        // 100, totalGain 111 takes the first branch, 90 takes the second, and 91
                        // to 110 take the last.
                        if (totalGain * 100 > currentGain * 110) {
                            byte losingLine = GameLogic.pickLosingLine();
                            commentaryLines[commentaryCount++] = (byte) (losingLine + 73);
                        } else if (totalGain * 110 < currentGain * 100) {
                            byte winningLine = GameLogic.pickWinningLine();
                            commentaryLines[commentaryCount++] = (byte) (winningLine + 63);
                        } else {
                            byte evenLine = GameLogic.pickEvenLine();
                            commentaryLines[commentaryCount++] = (byte) (evenLine + 68);
                        }
                    }
                    // Gives one line id per match and round, using the same layout as gainHistory.
                    // Round 2, match 3 gives 29 + 3 + 10 - 6 = 36.
                    commentaryLines[commentaryCount++] = (byte) (29 + commentaryMatch + commentaryRound * 5 - 6);
                    byte outroLine = GameLogic.pickOutroLine();
                    commentaryLines[commentaryCount++] = (byte) (outroLine + 78);
                    commentaryIndex = 0;
                    GameLogic.resetTouchAreas();
                    new ResourceLoader(GameMidlet.instance, 4, -1);
                    return;
                }
            case 81:
                storyBottom = 0;
                topBarHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                portraitRightOffset = 12 * unitScale / fontScale;
                portraitLeftOffset = 0 * unitScale / fontScale;
                portraitOverlap = 12 * unitScale / fontScale;
                portraitShiftY = -1 * unitScale / fontScale;
                storyTop = topBarHeight + 4 * unitScale / fontScale;
                portraitHeight = GameMidlet.spriteData[1181] + GameMidlet.spriteData[1205] - portraitOverlap;
                storyGap = 6 * unitScale / fontScale + GameMidlet.spriteData[1061] + 4 * unitScale / fontScale;
                storyBottom = storyTop + portraitHeight + storyGap;
                // If the text area would be no taller than 2.5 lines plus 4 units, the sprite
                // height is dropped from storyGap to give the text room.
                if ((storyTextHeight = screenHeight - storyBottom - 2 * unitScale / fontScale)
                        <= GameMidlet.fontHeight(2) * 5 / 2 + 4 * unitScale / fontScale) {
                    storyGap = 6 * unitScale / fontScale;
                    storyBottom = storyTop + portraitHeight + storyGap;
                    storyTextHeight = screenHeight - storyBottom - 2 * unitScale / fontScale;
                }
                textAreaHeight = storyTextHeight;
                // The text area sits above the portrait: portraitY is textAreaY + textAreaHeight,
                // and nameY is 4 units below that.
                nameY = (portraitY = (textAreaY = storyTop + 2 * unitScale / fontScale) + textAreaHeight)
                        + 4 * unitScale / fontScale;
                portraitBottom = portraitY + portraitHeight;
                textAreaX = 2 * unitScale / fontScale;
                textAreaWidth = screenWidth - 4 * unitScale / fontScale;
                rightPortraitX = screenWidth - 2 * unitScale / fontScale - GameMidlet.spriteData[1204];
                leftPortraitX = 2 * unitScale / fontScale;
                portraitCenterY = portraitHeight / 2;
                nameWidth = screenWidth / 2;
                nameX = (screenWidth - nameWidth) / 2;
                // The text area is grown to its minimum by moving its top up, but not above 2
                // units. If the top is clamped, the height shrinks by the same amount.
                if (textAreaHeight < GameMidlet.fontHeight(2) * 5 / 2 + 4 * unitScale / fontScale) {
                    int missing = GameMidlet.fontHeight(2) * 5 / 2 + 4 * unitScale / fontScale - textAreaHeight;
                    textAreaHeight += missing;
                    if ((textAreaY -= missing) < 2 * unitScale / fontScale) {
                        int overflow = 2 * unitScale / fontScale - textAreaY;
                        textAreaHeight -= overflow;
                        textAreaY += overflow;
                    }
                }
                textPanelWidth = (short) (textAreaWidth - 4 * unitScale / fontScale);
                textPanelHeight = (short) (textAreaHeight - 4 * unitScale / fontScale);
                textPanelX = (short) (textAreaX + 2 * unitScale / fontScale);
                textPanelY = (short) (textAreaY + 2 * unitScale / fontScale);
                activeBoxRect[0] = textPanelX;
                activeBoxRect[1] = textPanelY;
                activeBoxRect[2] = textPanelX + textPanelWidth;
                activeBoxRect[3] = textPanelY + textPanelHeight;
                GameLogic.prepareStory();
                storyDelay = 48;
                setScreen(82);
                return;
            case 82:
                // The panel starts at field 4 of sprite 188 and runs to the bottom of the screen.
                panelAreaHeight = (short) (screenHeight - GameMidlet.spriteData[2260]);
                panelAreaBottom = (short) ((panelAreaTop = GameMidlet.spriteData[2260]) + panelAreaHeight);
                musicTrack = 5;
                GameMidlet.playMusic(5);
                return;
            case 96:
                scrollProgress = 0;
                delayTime = 40;
                selectionTimer = 0;
                GameLogic.selectCharacter(characterId);
                // Rounds open on the selection screen are the current round in modeA without
                // modeC, and bestRoundReached otherwise. allUnlocked forces all 7.
                if (modeA && !modeC) {
                    unlockedRounds = roundNumber;
                } else {
                    unlockedRounds = bestRoundReached;
                }
                if (allUnlocked) {
                    unlockedRounds = 7;
                }
                GameLogic.generatePattern(gridCols);
                navFlag = 0;
                navNext = 1;
                hitBoxes = new int[7][4];
                selectedHit = 0;
                GameLogic.resetTouchAreas();
                new ResourceLoader(GameMidlet.instance, 6, -1);
                return;
            case 97:
                {
                    int index = 0;
                    GameLogic.computeFieldLayout();
                    short totalHeight;
                    short available = (short) ((totalHeight = (short) screenHeight) - (topBarHeight + bottomBarHeight));
                    selectLeft = 0;
                    selectHeaderHeight = topBarHeight;
                    selectTop = 0 + selectHeaderHeight;
                    cardRowHeight = 4 * unitScale / fontScale + GameMidlet.spriteData[1265];
                    sliderLeftX = screenWidth / 10;
                    sliderRightX = (screenWidth << 3) / 10;
                    fieldHeight = hpBarOffset;
                    courtHeight = cellSpacing + contentBottom + halfWidth;
                    footerBaseHeight = GameMidlet.spriteData[1253];
                    footerRowHeight = GameMidlet.spriteData[1313] - 6 * unitScale / fontScale;
                    footerX = 0;
                    footerTotalHeight = footerBaseHeight + footerRowHeight;
                    short spare;
                    // selectGap is half of what is left after three card rows, a 4-unit margin,
                    // the field, the court and the footer. It is used twice, once above the field
                    // and once above the court.
                    selectGap = (spare = (short) (available - (cardRowHeight * 3 + 4 * unitScale / fontScale
                            + fieldHeight + courtHeight + footerTotalHeight))) / 2;
                    // Stacks the card screen from top to bottom. cardsTop is selectTop + 6 units.
                    // fieldTop adds three card rows and one gap, courtTop adds fieldHeight and a
                    // second gap, and footerRowY adds footerRowHeight. The two spriteData[1313]
                    // terms cancel, so footerBottomY equals footerRowY + footerBaseHeight. If
                    // spare is negative, selectGap is negative too and the bands overlap.
                    footerBottomY = (footerBaseY = (footerRowY = (courtTop = (fieldTop = (cardsTop = selectTop
                            + 6 * unitScale / fontScale) + cardRowHeight * 3 + selectGap) + fieldHeight + selectGap)
                            + footerRowHeight) + footerBaseHeight - GameMidlet.spriteData[1313])
                            + GameMidlet.spriteData[1313];
                    cardScroll = 0;
                    cardIndex = 0;
                    menuAnim = 0;
                    cardX = new int[7];
                    cardY = new int[7];
                    cardTargetX = new int[7];
                    cardTargetY = new int[7];
                    cardX[0] = 6 * unitScale / fontScale;
                    cardY[0] = courtHeight / 3;
                    // Cards are laid left to right. Each starts after the previous card's field-4
                    // width plus a 6-unit gap, with roster picking the sprite.
                    for (int card = 1; card < 7; card++) {
                        cardX[card] = cardX[card - 1] + GameMidlet.spriteData[(144 + roster[card - 1]) * 12 + 4]
                                + 6 * unitScale / fontScale;
                    }
                    cardsWidth = cardX[6] + GameMidlet.spriteData[1744] + 6 * unitScale / fontScale;
                    // The preview bands use field 5 of sprites 62, 61 and 60, the same heights
                    // case 18 removes when computing freeHeight.
                    previewHeaderY = (short) (previewTop = (short) (13 * unitScale / fontScale));
                    previewHeaderHeight = GameMidlet.spriteData[749];
                    previewBodyY = (short) (previewHeaderY + previewHeaderHeight);
                    previewBodyHeight = GameMidlet.spriteData[737];
                    previewFooterY = (short) (previewBodyY + previewBodyHeight);
                    previewFooterHeight = GameMidlet.spriteData[725];
                    previewBottom = (short) (previewFooterY + previewFooterHeight);
                    previewScroll = 0;
                    previewLimit = (short) (previewEnd = (short) previewBottom);
                    previewOffset = 0;
                    previewCursor = (short) previewLimit;
                    infoBoxWidth = screenWidth - 4 * unitScale / fontScale - 36 * unitScale / fontScale;
                    infoBoxHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                    infoBoxX = 2 * unitScale / fontScale;
                    infoBoxY = 0;
                    titleBoxWidth = screenWidth - 4 * unitScale / fontScale - 2 * GameMidlet.spriteData[28];
                    titleBoxHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                    titleBoxX = 2 * unitScale / fontScale + GameMidlet.spriteData[28];
                    titleBoxY = screenHeight - 4 * unitScale / fontScale - GameMidlet.fontHeight(2);
                    titleBox = null;
                    HudRenderer.setLayoutOffset(
                            titleBox = HudRenderer.createTextLayout(titleBoxWidth, titleBoxHeight, 5, 0, 20),
                            4 / tickScale, 0);
                    titleText = GameMidlet.getLocalString(2);
                    HudRenderer.addLayoutItem(titleBox, titleText, titleStyle);
                    GameLogic.selectCard(cardIndex);
                    musicTrack = 3;
                    GameMidlet.playMusic(3);
                    return;
                }
            case 128:
                {
                    int index = 0;
                    int found = 0;
                    // cellStates rows hold map x, map y, state, a copy of the state, and a zero.
                    // cellOptions rows list option ids and end at -1. Only the first cellCount
                    // rows are filled.
                    cellStates = new byte[10][5];
                    cellOptions = new byte[10][7];
                    cellCount = 6;
                    selectedCell = 0;
                    hitBoxes = new int[cellCount][4];
                    GameLogic.resetTouchAreas();
                    selectedHit = 0;
                    if (modeA) {
                        for (int cell = 0; cell < cellCount; cell++) {
                            cellStates[cell][0] = mapCoordinates[cell << 1];
                            cellStates[cell][1] = mapCoordinates[(cell << 1) + 1];
                            // In modeA, cells before the current round are complete (state 1) with
                            // options 12 to 16. The current round's cell is state 2 and becomes
                            // the selection. Later cells are locked (state 0).
                            if (roundNumber > cell + 1) {
                                cellStates[cell][2] = 1;
                                cellOptions[cell][0] = 12;
                                cellOptions[cell][1] = 13;
                                cellOptions[cell][2] = 14;
                                cellOptions[cell][3] = 15;
                                cellOptions[cell][4] = 16;
                                cellOptions[cell][5] = -1;
                            }
                            if (roundNumber == cell + 1) {
                                cellStates[cell][2] = 2;
                                // The first option depends on whether this is match 1. Option 3 is
                                // offered only from match 2 on.
                                if (matchNumber == 1) {
                                    cellOptions[cell][0] = 1;
                                } else {
                                    cellOptions[cell][0] = 2;
                                }
                                if (matchNumber > 1) {
                                    cellOptions[cell][1] = 3;
                                    cellOptions[cell][2] = -1;
                                } else {
                                    cellOptions[cell][1] = -1;
                                }
                                selectedCell = cell;
                                selectedHit = cell;
                            }
                            if (roundNumber < cell + 1) {
                                cellStates[cell][2] = 0;
                                cellOptions[cell][0] = 0;
                                cellOptions[cell][1] = -1;
                            }
                            cellStates[cell][3] = cellStates[cell][2];
                            cellStates[cell][4] = 0;
                        }
                    } else {
                        int reachedRound = bestRound;
                        for (int cell = 0; cell < cellCount; cell++) {
                            cellStates[cell][0] = mapCoordinates[cell << 1];
                            cellStates[cell][1] = mapCoordinates[(cell << 1) + 1];
                            // Outside modeA every cell below bestRound is open with option 7. The
                            // first open cell is selected, and selectedCell stays 0 when none is
                            // open.
                            if (reachedRound > cell) {
                                cellStates[cell][2] = 2;
                                cellOptions[cell][0] = 7;
                                cellOptions[cell][1] = -1;
                                if (found == 0) {
                                    selectedCell = cell;
                                    found = 1;
                                }
                            } else {
                                cellStates[cell][2] = 0;
                                cellOptions[cell][0] = 0;
                                cellOptions[cell][1] = -1;
                            }
                        }
                    }
                    // Map coordinates are stored unscaled, so a stored 50 becomes 100 px at
                    // default scale.
                    cellX = cellStates[selectedCell][0] * unitScale / fontScale;
                    cellY = cellStates[selectedCell][1] * unitScale / fontScale;
                    mapCellInfo = GameLogic.getCellInfo(selectedCell);
                    optionIndex = 0;
                    currentOption = cellOptions[selectedCell][optionIndex];
                    mapX = 0;
                    mapY = 16 * unitScale / fontScale;
                    mapScrollX = 0;
                    mapScrollY = 0;
                    navFlag = 0;
                    navNext = 1;
                    currentStage = matchNumber;
                    currentSubStage = 0;
                    stageScroll = 0;
                    mapAnimX = 0;
                    mapAnimY = 0;
                    mapAnimDX = 0;
                    mapAnimDY = 0;
                    new ResourceLoader(GameMidlet.instance, 9, -1);
                    return;
                }
            case 129:
                musicTrack = 2;
                GameMidlet.playMusic(2);
                return;
            case 130:
                // Fields 4 and 5 of sprite 205 give the map's width and height.
                mapWidth = GameMidlet.spriteData[2464];
                mapHeight = GameMidlet.spriteData[2465];
                topBarHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                bottomBarHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                mapY = topBarHeight;
                footerTop = screenHeight - bottomBarHeight;
                mapMargin = 4 * unitScale / fontScale;
                // mapMargin is already in pixels and is scaled again here. At default scale it is
                // 8, and this term is (8 << 1) * 4 / 2 = 32.
                mapAreaHeight = footerTop - mapY - (mapMargin << 1) * unitScale / fontScale;
                mapX = (screenWidth - mapWidth) / 2;
                // Centres the map area when the map is taller than it, and centres the map itself
                // otherwise.
                if (mapAreaHeight < mapHeight) {
                    mapY = topBarHeight + (screenHeight - bottomBarHeight - topBarHeight - mapAreaHeight) / 2;
                } else {
                    mapY = topBarHeight + (screenHeight - bottomBarHeight - topBarHeight - mapHeight) / 2;
                }
                infoBoxWidth = screenWidth - 4 * unitScale / fontScale - 36 * unitScale / fontScale;
                infoBoxHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                infoBoxX = 2 * unitScale / fontScale;
                infoBoxY = 0;
                titleBoxWidth = screenWidth - 4 * unitScale / fontScale - 2 * GameMidlet.spriteData[28];
                titleBoxHeight = GameMidlet.fontHeight(2) + 4 * unitScale / fontScale;
                titleBoxX = 2 * unitScale / fontScale + GameMidlet.spriteData[28];
                titleBoxY = screenHeight - 4 * unitScale / fontScale - GameMidlet.fontHeight(2);
                GameLogic.loadMapCell(selectedCell, currentOption);
                // hitBoxes rows are left, top, right, bottom, the same order as activeBoxRect,
                // using sprite 206's field-4 width and field-5 height. The array is sized by case
                // 128, so that case must come first.
                for (int cell = 0; cell < cellCount; cell++) {
                    int offsetX = cellStates[cell][0] * unitScale / fontScale;
                    int offsetY = cellStates[cell][1] * unitScale / fontScale;
                    hitBoxes[cell][0] = mapX + offsetX;
                    hitBoxes[cell][2] = mapX + offsetX + GameMidlet.spriteData[2476];
                    hitBoxes[cell][1] = mapY + offsetY;
                    hitBoxes[cell][3] = mapY + offsetY + GameMidlet.spriteData[2477];
                }
                mapTimer = 1000;
                // State 129 then starts music track 2.
                setScreen(129);
                return;
            default:
                break;
        }
    }
}
