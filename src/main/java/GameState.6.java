import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameState extends Canvas implements Runnable {

private HG midlet;
static GameEngine current = null;

public static boolean flipped = false;
static int screenWidth = 0;
static int screenHeight = 0;
private static long frameTime = 0;
public static long frameDelay = 5000;
static DialogBox dialog;
public static int state = -1;
public static int pointerX = 0;
public static int pointerY = 0;
private static int dragDeltaX = 0;
public static int dragDeltaY = 0;
public static int lastDragDeltaY = 0;
public static int frameCount2 = 0;
private static int totalDragX = 0;
private static int totalDragY = 0;
public static int dragCount = 0;
public static int pressCount = 0;
public static boolean pressed;
public static boolean released;
public static boolean dragged;
public static boolean pointerDown;
private static byte[][] entryTable;
private static int entryCount;
// per-key state: 20 just pressed, 30 held, 10 released
private static byte[] keyHeld = new byte[22];
// per-key release marker: 10 once the key went up
private static byte[] keyTimer = new byte[22];
public static short spawnX;
public static short spawnY;
public static short cellDiv = 2;
public static short cellSize = 4;
public static int timeLimit = 1000;
public static int baseLevel;
public static int difficulty;
public static short moveSpeed = 600;
public static short fastSpeed = 600;
public static short sightRange = 70;
public static short attackRange = 50;
public static short[][] weightTable;
public static short bulletSpeed;
public static short flags;
public static short faction;
public static int armor;
public static int rank;
private static short variant = 10;
public static short heightCurrent = 0;
private static short midHeight = 100;
private static short maxHeight = 150;
private static short minHeight = 50;
public static short healAmount = 75;
public static short maxPower = 25;
public static short maxShield = 50;
public static short levelId = 0;
public static short spawnRate = 50;
public static short hp = 5;
public static short maxHp = 10;
public static short ammo = 5;
public static short maxAmmo = 10;
public static short energy = 5;
public static short maxEnergy = 7;
public static short coins = 20;
public static short gold = 200;
public static short xpReward = 40;
public static short shield = 5;
public static short stamina = 5;
public static short speed = 25;
public static short jumpHeight = 25;
public static short gravity = 25;
public static short scoreMin = 1000;
public static short scoreMax = 9000;
public static short extraLives = 2;
public static short tier = 4;
public static short shotDelay = 100;
public static short reloadDelay = 100;
public static short lineHeight = 15;
public static short baseSize = 70;
public static short bonusType;
private static String[] labels;
public static boolean pauseRequested = false;
public static boolean fastMode;
public static short[] damageTable;
private static int drawFlags = 0;
public static byte gameSpeed = 1;
private static boolean[] buttonHeld;
static byte[][] levelData2;

protected final void pointerPressed(int pressX, int pressY) {

    pointerX = pressX;
    pointerY = pressY;

    if (!flipped) {

        // In state 7 with an engine, the press goes only to the engine. Drag counters and press
        // flags stay untouched.
        if(state == 7 && current != null) {
            current.handlePointer(pressX, pressY);
        } else {
            pressed = true;
            pointerDown = true;
            released = false;
            totalDragX = 0;
            totalDragY = 0;
            dragCount = 0;
        }

    } else {
        // Every corner flag is cleared first, so only the corner hit by this press stays set. Any
        // press while flipped requests a pause, even outside the corners.
        for(int i = 0; i < 4; i++) {
           buttonHeld[i] = false;
        }

       // the four screen corners act as buttons
       if(pressX < (8 * cellSize) / cellDiv && pressY < (8 * cellSize) / cellDiv) {
           // With the defaults (8 × 4) / 2, each corner zone is 16 px square.
           buttonHeld[0] = true;
        }
        if(pressX > screenWidth - (8 * cellSize) / cellDiv && pressY < (8 * cellSize) / cellDiv) {
           buttonHeld[1] = true;
        }
        if(pressX > screenWidth - (8 * cellSize) / cellDiv && pressY > screenHeight - (8 * cellSize) / cellDiv) {
           buttonHeld[2] = true;
        }
        if(pressX < (8 * cellSize) / cellDiv && pressY > screenHeight - (8 * cellSize) / cellDiv) {
           buttonHeld[3] = true;
        }
        pauseRequested = true;
    }
}

protected final void pointerReleased(int releaseX, int releaseY) {

    pointerX = releaseX;
    pointerY = releaseY;
    // The last vertical swipe is kept before zeroing, so it can still be read after the release.
    lastDragDeltaY = dragDeltaY;
    dragDeltaX = 0;
    dragDeltaY = 0;
    pressCount = 0;
    released = true;
    pointerDown = false;
    dragged = false;
}

protected final void pointerDragged(int dragX, int dragY) {

    if (flipped) {
        return;
    }

    // Drags are ignored while flipped. The deltas accumulate from the press until the release
    // zeroes them.
    dragDeltaX += dragX - pointerX;
    dragDeltaY += dragY - pointerY;

    pointerX = dragX;
    pointerY = dragY;
    // This adds the running delta, not the step. For two 5 px moves the delta becomes 5 then 10,
    // so the total becomes 15.
    totalDragX += dragDeltaX;
    totalDragY += dragDeltaY;
    dragCount++;
    released = false;
    dragged = true;
}

protected final void keyPressed(int keyCode) {
    int keyIndex = -1;

    // Any key press first marks every key as released, so only the newest key ever counts as held.
    // The action states are computed before that reset, so a key pressed in the previous event
    // still reports its first press here.
    resetKeys();
    updateKeys();

    switch (keyCode) {
    case -1:  // UP
        keyIndex = 0;
        break;
    case -2:  // DOWN
        keyIndex = 3;
        break;
    case -3:  // LEFT
        keyIndex = 1;
        break;
    case -4:  // RIGHT
        keyIndex = 2;
        break;
    case -5:  // FIRE
        keyIndex = 4;
        break;
    case 49:  // 1
        keyIndex = 6;
        break;
    case 51:  // 3
        keyIndex = 8;
        break;
    case 55:  // 7
        keyIndex = 12;
        break;
    case 57:  // 9
        keyIndex = 14;
        break;
    case 48:  // 0
        keyIndex = 5;
        break;
    case 50:  // 2
        keyIndex = 7;
        break;
    case 52:  // 4
        keyIndex = 9;
        break;
    case 53:  // 5
        keyIndex = 10;
        break;
    case 54:  // 6
        keyIndex = 11;
        break;
    case 56:  // 8
        keyIndex = 13;
        break;
    case 35:  // #
        keyIndex = 15;
        break;
    case 42:  // *
        keyIndex = 16;
        break;
    case -6:  // Left soft key
        keyIndex = 18;
        break;
    case -7:  // Right soft key
        keyIndex = 17;
        break;
    default:
        break;
    }
    // Codes outside the table still release every other key, but set none.
    if (keyIndex >= 0) {
        keyHeld[keyIndex] = 20;
        keyTimer[keyIndex] = 0;
    }
}

/**
 * Repeats are ignored; a held key is tracked as 30 in keyHeld instead.
 */
protected final void keyRepeated(int i) { }

protected final void keyReleased(int keyCode) {
    switch (keyCode) {
    case -1:  // UP
        keyTimer[0] = 10;
        break;
    case -2:  // DOWN
        keyTimer[3] = 10;
        break;
    case -3:  // LEFT
        keyTimer[1] = 10;
        break;
    case -4:  // RIGHT
        keyTimer[2] = 10;
        break;
    case -5:  // FIRE
        keyTimer[4] = 10;
        break;
    case 48:  // 0
        keyTimer[5] = 10;
        break;
    case 49:  // 1
        keyTimer[6] = 10;
        break;
    case 50:  // 2
        keyTimer[7] = 10;
        break;
    case 51:  // 3
        keyTimer[8] = 10;
        break;
    case 52:  // 4
        keyTimer[9] = 10;
        break;
    case 53:  // 5
        keyTimer[10] = 10;
        break;
    case 54:  // 6
        keyTimer[11] = 10;
        break;
    case 55:  // 7
        keyTimer[12] = 10;
        break;
    case 56:  // 8
        keyTimer[13] = 10;
        break;
    case 57:  // 9
        keyTimer[14] = 10;
        break;
    case 35:  // #
        keyTimer[15] = 10;
        break;
    case 42:  // *
        keyTimer[16] = 10;
        break;
    case -6:  // Left soft key
        keyTimer[18] = 10;
        break;
    case -7:  // Right soft key
        keyTimer[17] = 10;
        break;
    default:
        break;
    }
}

static void resetKeys() {
    for (int i = 0; i < 22; i++) {
        keyTimer[i] = 10;
    }
}

static void updateKeys() {
    // action state: 5 on the first press, 10 while held, 0 otherwise
    for (int i = 0; i < entryCount; i++) {
        byte[] entry = entryTable[i];
        // entry[0] comes from the table itself, so this never returns -1 here. Duplicate ids all
        // write to the last matching entry.
        int index = findEntry(entry[0]);
        int entryLength = entry.length;
        int activeKey = 0;
        int isPressed = 0;
        // Entry layout: [0] action id, [1] repeat flag, [2..] key indices. A freshly pressed key
        // in the list outranks a held one.
        for (int j = 2; j < entryLength; j++) {
            byte keyCode = entry[j];
            if (keyHeld[keyCode] == 20) {
                isPressed = 1;
            } else if (keyHeld[keyCode] == 30) {
                activeKey = 1;
            }
        }
        if (isPressed != 0) {
            actionStates[index] = 5;
        } else if (activeKey != 0) {
            actionStates[index] = 10;
        } else {
            actionStates[index] = 0;
        }
    }
    for (int i = 0; i < 22; i++) {
        if (keyHeld[i] == 20) {
            keyHeld[i] = 30;
        }
        // keyReleased only sets the marker; the key drops to 10 here. A press and release between
        // two updates still shows as 20 once, so a short tap is never lost. A marker of 40 is
        // handled the same as 10.
        if (keyTimer[i] == 10 || keyTimer[i] == 40) {
            keyHeld[i] = 10;
            keyTimer[i] = 0;
        }
    }
}

private static int findEntry(int keyCode) {
    int index = -1;
    // The search runs from the end, so a later entry with the same id shadows earlier ones.
    // Returns -1 for an unknown id.
    for (int i = entryCount - 1; i >= 0; i--) {
        if (keyCode == entryTable[i][0]) {
            index = i;
            break;
        }
    }
    return index;
}

// true on the first press, or while held when the entry repeats (entry[1] == 15)
static boolean hasFlag(int keyCode) {
    boolean result = false;
    int index = findEntry(keyCode);
    // An unknown id returns false.
    if (index >= 0 && !(result = actionStates[index] == 5)) {
        byte[] entry = entryTable[index];
        if (actionStates[index] == 10) {
            result = entry[1] == 15;
        }
    }
    return result;
}

/**
 * hasFlag reports false for every action until updateKeys runs again.
 */
static void clearFlags() {
    byte[] keyBuffer = actionStates;
    int length = keyBuffer.length;
    for (int i = 0; i < length; i++) {
        keyBuffer[i] = 0;
    }
}

public static void loadLevel(byte levelIndex) {
    // levelIndex is 1-based; 0 would index row -1. Each row needs at least 69 bytes.
    byte idx = (byte)(levelIndex - 1);
    levelId = (short)levelData2[idx][0];
    // For a byte of 20, baseSize becomes 70 and lineHeight 14.
    baseSize = (short)(levelData2[idx][1] + 50);
    lineHeight = (short)(baseSize / 5);
    moveSpeed = (short)(levelData2[idx][2] * 100);
    // The tens of the byte scale both bounds and the last digit becomes variant. For 43: min 100,
    // max 140, mid 120, variant 3.
    minHeight = (short)(levelData2[idx][3] / 10 * 25);
    maxHeight = (short)(levelData2[idx][3] / 10 * 35);
    heightCurrent = midHeight = (short)((minHeight + maxHeight) / 2);
    variant = (short)(levelData2[idx][3] % 10);
    timeLimit = (short)(levelData2[idx][4] * 100);
    bulletSpeed = (short)(levelData2[idx][5] * 50);
    flags = (short)levelData2[idx][6];
    faction = (short)levelData2[idx][7];
    // Bits 4-6 of flags must equal exactly 1 for faction to be scaled by 10.
    if ((flags & 0x70) == 16) {
        faction *= 10;
    }
    armor = (short)(levelData2[idx][8] * 10);
    rank = (short)levelData2[idx][9];
    hp = (short)levelData2[idx][10];
    maxHp = hp;
    ammo = (short)levelData2[idx][11];
    maxAmmo = ammo;
    spawnRate = (short)levelData2[idx][12];
    shield = (short)(levelData2[idx][13] * 5);
    xpReward = (short)(levelData2[idx][14] * 5);
    energy = (short)levelData2[idx][15];
    maxEnergy = energy;
    coins = (short)levelData2[idx][16];
    gold = (short)(levelData2[idx][17] * 10);
    speed = (short)levelData2[idx][18];
    jumpHeight = (short)levelData2[idx][19];
    gravity = (short)levelData2[idx][20];
    stamina = (short)levelData2[idx][21];
    tier = (short)levelData2[idx][22];
    scoreMin = (short)(levelData2[idx][23] * 100);
    scoreMax = (short)(levelData2[idx][24] * 100);
    extraLives = (short)levelData2[idx][25];
    shotDelay = (short)(levelData2[idx][26] * 10);
    reloadDelay = (short)(levelData2[idx][27] * 10);
    sightRange = (short)levelData2[idx][28];
    attackRange = (short)levelData2[idx][29];
    maxPower = (short)(levelData2[idx][30] * 10);
    // 127, the largest byte, stands for an effectively unlimited 30000 instead of 1270.
    if(levelData2[idx][30] == 127) {
        maxPower = 30000;
    }
    maxShield = (short)(levelData2[idx][31] * 10);
    if(levelData2[idx][31] == 127) {
        maxShield = 30000;
    }
    healAmount = (short)levelData2[idx][32];
    short accum = 0;
    weightTable[0][11] = 0;
    weightTable[11][11] = 0;
    // Column 11 holds running sums of level bytes 33..43. A zero weight stays 0 rather than
    // repeating the sum. For weights 3, 0, 2 the rows get 3, 0, 5.
    for(short i = 0; i < 11; i++) {
        accum += levelData2[idx][i + 33];
        if(levelData2[idx][i + 33] != 0) {
            weightTable[i + 1][11] = accum;
        } else {
            weightTable[i + 1][11] = 0;
        }
    }
    GameLogic.copyRowToBuffer(idx);
    bonusType = (short)levelData2[idx][64];
    spawnX = (short)levelData2[idx][65];
    spawnY = (short)levelData2[idx][66];
    difficulty = levelData2[idx][67];
    // gameSpeed scales these values after they are read, so moveSpeed ends as byte × 100 ×
    // gameSpeed.
    baseLevel = levelData2[idx][68] * gameSpeed;
    moveSpeed *= gameSpeed;
    // Without fastMode, fastSpeed keeps whatever value it held before this level.
    if (fastMode) {
        fastSpeed = (short)(moveSpeed << 2);
    }
}

/**
 * Index 0 is never set, and the table needs at least 21 entries.
 */
public static void initDamageTable() {
    damageTable[1] = 4;
    damageTable[2] = 5;
    damageTable[3] = 6;
    damageTable[4] = 5;
    damageTable[5] = 6;
    damageTable[6] = 7;
    damageTable[7] = 5;
    damageTable[8] = 6;
    damageTable[9] = 7;
    damageTable[10] = 0;
    damageTable[11] = 3;
    damageTable[12] = 6;
    damageTable[13] = 5;
    damageTable[14] = 5;
    damageTable[15] = 5;
    damageTable[16] = 5;
    damageTable[17] = 6;
    damageTable[18] = 10;
    damageTable[19] = 8;
    damageTable[20] = 15;
}

public GameState(HG midlet2gs) {
    midlet = midlet2gs;
    // Full-screen mode is set before reading the size, so width and height cover the whole
    // display.
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
}

public final void paint(Graphics g) {

    // While an overlay scene is showing, state 7 falls through to the normal drawing below.
    if (state == 7 && current != null && (!HG.overlayActive || HG.currentScene == -1)) {
        current.draw(g);
        return;
    }

    Graphics gScene = g;

    HG.setViewport(gScene, 0, 0, screenWidth, screenHeight);

    // With a dialog open, the pause screen is skipped and the state draws normally.
    if (flipped && dialog == null) {

        // paused: the game screen under a shaded overlay with two lines of text
        if (((drawFlags |= 0x40000000) & 0x40000000) != 0) {

            if (!HG.overlayActive || HG.currentScene == -1 || (HG.overlayFlags & 2) != 0) {
                drawState(gScene, state);
            }
            if (HG.overlayActive && HG.currentScene != -1) {
                HG.drawScene(gScene, HG.currentScene);
            }

            HG.setViewport(gScene, 0, 0, screenWidth, screenHeight);
            gScene.setColor(8421504);

            for (int i = 0; i < screenWidth; i += 2) {
                // Shade runs 0..127 across the width, from black to mid-gray. At i = 120 on a 240
                // px screen it is 64, giving 0x404040.
                int shade = (i << 7) / screenWidth;
                gScene.setColor(shade << 16 | shade << 8 | shade);
                gScene.drawLine(i, 0, 0, i);
            }

            for (int i = screenWidth & 1; i < screenHeight; i += 2) {
                // This shade runs from 128 at the top toward 0 at the bottom.
                int shade = (screenHeight - i << 7) / screenHeight;
                gScene.setColor(shade << 16 | shade << 8 | shade);
                gScene.drawLine(screenWidth, i, 0, screenWidth + i);
            }

            // Two lines in white, centred half a font height above and below the middle.
            HG.drawText(gScene, screenWidth / 2, screenHeight / 2 - HG.getFontHeight(1) / 2, HG.getString(104), 1, 1, 3, 16777215, 0);
            HG.drawText(gScene, screenWidth / 2, screenHeight / 2 + HG.getFontHeight(1) / 2, HG.getString(131080), 1, 1, 3, 16777215, 0);
            // Bit 30 of drawFlags is set only while the pause screen is being drawn.
            drawFlags &= 0xbfffffff;
            return;
        }
    } else {
        if (!HG.overlayActive || HG.currentScene == -1 || (HG.overlayFlags & 2) != 0) {
            drawState(gScene, state);
        }
        if (HG.overlayActive && HG.currentScene != -1) {
            HG.drawScene(gScene, HG.currentScene);
        }
    }
}
}
