import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class GameState extends Canvas implements Runnable {

    private GameMidlet midlet;
    static GameEngine current = null;

    public static boolean flipped = false;

    static int screenWidth = 0;

    private static long frameTime = 0;

    public static long frameDelay = 5000;

    public static int state = -1;

    private static int[][] grid = null;

    public static int pointerX = 0;

    public static int pointerY = 0;

    public static int dragDeltaY = 0;

    public static int frameCount2 = 0;

    public static boolean pressed;

    /**
     * Indexed by key flag numbers. The digit codes at 369 read indices 6..16.
     */
    private static byte[] keyHeld = new byte[22];

    public static short direction = 0;

    private static short savedDirection;

    public static short scrollX = 0;

    public static short baseY2;

    public static short cellWidth;

    public static short lowerLineY;

    public static short halfWidth;

    public static short trackWidth;

    public static short worldHeight;

    public static int dropX;

    public static int dropY;

    public static boolean dropVisible;

    public static short cellDiv = 2;

    /**
     * Drawing offsets are multiplied by cellSize before dividing by cellDiv. The defaults of 4 and
     * 2 give two pixels per body unit.
     */
    public static short cellSize = 4;

    public static int overlayState;

    public static short selectedSlot = 0;

    public static int idleFrames = 0;

    public static short cooldown = 0;

    public static byte screenId = 1;

    public static short[] itemCounts;

    public static short lastWeapon = 1;

    private static short savedItem = 0;

    public static byte busy = 0;

    public static byte scrollOffset2;

    public static short slotCount;

    public static short queuedItem;

    public static short swingSpeed = 0;

    public static short stunTimer = 0;

    public static short rollTimer = 0;

    public static short reloadTimer = 0;

    public static short pauseTimer = 0;

    private static short swapState = 0;

    public static short swingDir = 0;

    public static short cameraX = 0;

    public static boolean blockLeft, lockedA, lockedB, lockedC;

    private static boolean blockedRight;

    public static short flashState;

    public static boolean hasShield, hasBomb, hasSaw, hasDrill, hasHammer,
            hasSpear, hasBlade;

    public static short targetX, targetY;

    public static boolean spawnLeft, spawnRight, holding;

    private static boolean[] actionFlags;

    public static short lockTimer;

    public static int launchPos;

    public static int launchStart;

    public static int launchStep;

    public static int launchFrame;

    public static boolean pauseRequested = false;

    public static boolean leftSoftPressed = false;

    public static boolean rightSoftPressed = false;

    public static boolean selectPressedFlag = false;

    public static boolean upPressed = false;

    public static boolean downPressed = false;

    public static boolean prevPressed = false;

    public static boolean nextPressed = false;

    public static byte[][] slotTable;

    public static byte[][] slotValues;

    private static int lifeCount;

    public static int currentValue;

    public static int valueIndex;

    public static int frameCount;

    public static int frameIndex;

    public static int pendingScreen;

    public static int slideX;

    public static int slideRightT;

    public static int slideLeftT;

    public static int slideDownT;

    public static int stageSet;

    public static int stageRow;

    public static int hudValue;

    public static boolean modeA, modeD;

    private static int blinkTimer;

    private static int msgCode;

    public static byte[] inventoryCounts;

    public static short[] damageTable;

    public static short[] itemSlots2;

    public static short itemSlotCount;

    /**
     * Holds the item ids of the shop grid. It is indexed by cursorCol + cursorRow.
     */
    public static short[] itemGrid;

    public static short cursorCol;

    public static short cursorRow;

    public static short gridCols;

    public static short gridRows;

    public static short craftDone;

    private static boolean noRoom;

    public static Object[] menuItems;

    private static boolean needsRefresh;

    private static boolean craftedFlag;

    public static byte stackCount = 0;

    public static byte bookCount;

    private static int actionCooldown;

    private static short repeatCount;

    private static boolean sortAsc;

    public static byte chapter = 1;

    public static Object[] avatarSprite;

    public static Object[] dialogSprite;

    public static short maxPower2 = 800;

    public static short powerStep = 25;

    public static short powerDrain = 45;

    public static short powerMode = 0;

    public static short maxWeight = 100;

    public static short scoreCurrent = 0;

    public static short rowX = 0;

    public static short powerLevel = 0;

    public static short bodyOffset = 6;

    public static short bodyBase = -5;

    public static int selectPos;

    public static int currentSlot;

    public static int[] slotPositions;

    public static int maxIndex;

    private static int countA;

    private static int countB;

    private static int countC;

    private static int countD;

    public static boolean isCrafting;

    private static boolean confirmArmed = false;

    public static boolean confirmed = false;

    private static int rowCount2;

    public static int colCount;

    public static int cursorX;

    public static int cursorY;

    private static int lastMenu;

    public static byte difficulty3 = 0;

    private static boolean cheatGranted;

    public static boolean cancelRequested;

    public static byte musicTrack = 0;

    /**
     * A long so that sixteen 4-bit digits fit before the oldest is shifted out.
     */
    private static long cheatCode = 0;

    /**
     * Used as a divisor at 636 and 645, so it must not be zero. Frame timers are multiplied by it.
     */
    public static byte gameSpeed = 1;

    public static int pageWidth;

    public static int pageHeight;

    public static int[][] levelUnlocked;

    public static int currentStage;

    public static int pendingA;

    public static int cursorSlot;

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

    /**
     * Handles one frame of input. It covers three cases: flipped mode, which takes digit codes and
     * button runs; a menu scene driven by keys and pointer taps; and the per-state game controls.
     * Touch request flags are consumed as they are read so they act once.
     */
    private void handleInput() {

        int k = -1;

        int j;

        // Key input goes to the current engine only when state is 7, an engine exists and no menu
        // scene is active. Every other case is handled here. The else branch at the end delegates
        // instead.
        if (state != 7 || current == null || (GameMidlet.sceneReady && GameMidlet.currentScene != -1)) {
            if (flipped) {
                if (hasFlag(90) || pauseRequested) {
                    pauseRequested = false;
                    // four buttons pressed in rotating order trigger a cheat
                    j = -1;
                    // Later indices overwrite j, so when several buttons are held, the highest
                    // index wins. j stays -1 when none is held.
                    for (int i = 0; i < 4; i++) {
                        if (buttonHeld[i] == true) {
                            j = i;
                        }
                    }

                    if (j != -1) {
                        // lastAction counts consecutive presses where each button is the one after
                        // the previous, wrapping from 3 to 0. Any out-of-order button resets the
                        // count to 0. Starting from lastKey 0, the buttons 1, 2, 3, 0 bring it to
                        // 4, and the button that completes the run chooses the effect.
                        if ((lastKey + 1) % 4 == j)
                            lastAction++;
                        else
                            lastAction = 0;
                        lastKey = j;
                        // Only a completed run of four applies an effect, vibrates and restarts. A
                        // partial run leaves the game in flipped mode without restarting.
                        if (lastAction == 4) {
                            if (j == 0) {
                                hudValue = 5;
                                stageRow = 6;
                                chapter = 30;
                                state = 128;
                                enterState();
                            }

                            if (j == 1)
                                overlayState += 1000;
                            if (j == 2) {
                                for (int i = 0; i < 15; i++) {
                                    levelUnlocked[i][0] = 1;
                                }
                            }
                            if (j == 3)
                                cheatGranted = true;
                            if (GameMidlet.vibrateEnabled(4))
                                Display.getDisplay(midlet).vibrate(200);
                            restartGame();

                        }
                    } else
                        restartGame();
                } else {
                    // Only a key whose held value equals 20 counts here. The checks run in order,
                    // so index 16 wins over indices 6..14. k takes 0 for index 16 and 1..9 for
                    // indices 6..14.
                    if (keyHeld[16] == 20)
                        k = 0;
                    else if (keyHeld[6] == 20)
                        k = 1;
                    else if (keyHeld[7] == 20)
                        k = 2;
                    else if (keyHeld[8] == 20)
                        k = 3;
                    else if (keyHeld[9] == 20)
                        k = 4;
                    else if (keyHeld[10] == 20)
                        k = 5;
                    else if (keyHeld[11] == 20)
                        k = 6;
                    else if (keyHeld[12] == 20)
                        k = 7;
                    else if (keyHeld[13] == 20)
                        k = 8;
                    else if (keyHeld[14] == 20)
                        k = 9;

                }

                // digit keys are shifted into a code compared against cheat values
                if (k >= 0) {
                    // j is reused as a matched flag. It is reset to 0 when no code matches, so
                    // vibration only follows a recognised code.
                    j = 1;
                    // Each digit takes one 4-bit nibble, so the code holds the last sixteen digits
                    // entered and older ones fall off the top of the long. Entering 1 then 2
                    // leaves 0x12 in the low byte, so the comparisons below match on the most
                    // recent digits.
                    cheatCode <<= 4;
                    cheatCode |= k;
                    if (cheatCode == 626341941) {
                        stageSet = 7;
                        hudValue = 5;
                        stageRow = 6;
                        if (difficulty3 == 0)
                            difficulty3 = 1;
                    } else if (cheatCode >= 1148528913
                            && cheatCode <= 1148528997) {
                        // Y is the second-to-last digit and X the last. If the last two digits
                        // were 3 then 2, Y is 3 and X is 2, giving chapter 2 + (3 - 1) * 5 = 12.
                        // The 1..6 and 1..5 limits keep the chapter within 1..30, and the jump
                        // only happens in modeA.
                        long Y = (cheatCode & 0xF0) / 16;
                        long X = cheatCode & 0xF;
                        if (Y >= 1 && Y <= 6 && X >= 1 && X <= 5) {
                            if (modeA) {
                                hudValue = (int) X;
                                stageRow = (int) Y;
                                chapter = (byte) (X + (Y - 1) * 5);
                                state = 128;
                                enterState();
                            }
                        }
                    } else if (cheatCode == 4466216) {
                        cheatGranted = true;
                    } else if (cheatCode == 71771763) {
                        overlayState += 1000;
                    } else if (cheatCode == 4465779) {

                        for (int i = 0; i < 15; i++) {
                            levelUnlocked[i][0] = 1;
                        }
                    } else if (cheatCode == 1145274965) {

                        // Only stages whose unlock flag is not already 1 are passed to
                        // recordCompletedStage.
                        for (int i = 0; i < 15; i++) {
                            if (levelUnlocked[i][0] != 1) {
                                GameLogic.recordCompletedStage(i);
                            }
                        }

                    } else {
                        j = 0;
                    }

                    if (j == 1) {
                        if (GameMidlet.vibrateEnabled(4))
                            Display.getDisplay(midlet).vibrate(200);
                    }
                }
            }

            else {
                if (hasFlag(90) || pauseRequested) {
                    pauseRequested = false;
                    pauseGame();
                } else {
                    if (GameMidlet.sceneReady
                            && GameMidlet.currentScene != -1) {
                        int q = GameLogic.hitTest(
                                pointerX,
                                pointerY,
                                0);

                        // A pointer press is consumed once here, so a single tap is handled in
                        // only one frame.
                        if (pressed) {

                            pressed = false;
                            if (q == 99)
                                rightSoftPressed = true;
                            if (q == 98)
                                leftSoftPressed = true;
                            if (q >= 100
                                    && q <= 100 + GameMidlet.itemTotal) {
                                if (q - 100 == pendingA)
                                    selectPressedFlag = true;
                                else {
                                    // j is assigned before the && is evaluated, so it always holds
                                    // the signed distance from the cursor to the tapped item, and
                                    // the check at 473 relies on that. The loops are skipped when
                                    // no item is selectable. They also depend on advanceCursor and
                                    // retreatCursor changing cursorIndex.
                                    if ((j = q - 100 - GameMidlet.cursorIndex) > 0
                                            && GameMidlet.countSelectable(GameMidlet.currentScene) > 0)
                                        while (q - 100
                                                - GameMidlet.cursorIndex > 0)
                                            GameMidlet.advanceCursor();
                                    if (j < 0
                                            && GameMidlet.countSelectable(GameMidlet.currentScene) > 0)
                                        while (q - 100
                                                - GameMidlet.cursorIndex < 0)
                                            GameMidlet.retreatCursor();
                                    // Remembering the tapped item lets a second tap on the same
                                    // item act as select, through the check above.
                                    pendingA = q - 100;
                                }
                            }
                            if (q == 200) {
                                GameMidlet.retreatCursor();
                            }
                            if (q == 201) {
                                GameMidlet.advanceCursor();
                            }
                        }

                        if (hasFlag(56)) {
                            GameMidlet.advanceCursor();
                        }

                        if (hasFlag(55)) {
                            GameMidlet.retreatCursor();
                        }

                        // Scenes 12 and 19 always send command 14 for the left soft key, whatever
                        // nextIndex holds.
                        if (hasFlag(80) || leftSoftPressed) {
                            leftSoftPressed = false;
                            if (GameMidlet.nextIndex >= 0)
                                if (GameMidlet.currentScene != 12
                                        && GameMidlet.currentScene != 19)
                                    GameMidlet.handleCommand(GameMidlet.nextIndex);
                                else
                                    GameMidlet.handleCommand(14);
                            else
                                GameMidlet.activateItem();
                        }
                        // The select key prefers prevIndex and falls back to activateItem. This is
                        // the reverse of the left soft key, where a negative nextIndex falls back
                        // to activateItem.
                        if (hasFlag(65) || selectPressedFlag) {
                            selectPressedFlag = false;
                            if (GameMidlet.prevIndex >= 0)
                                GameMidlet.handleCommand(GameMidlet.prevIndex);
                            else if (GameMidlet.currentScene != 12
                                    && GameMidlet.currentScene != 19)
                                GameMidlet.activateItem();
                            else
                                GameMidlet.handleCommand(14);
                        }

                        if (hasFlag(85) || rightSoftPressed) {

                            rightSoftPressed = false;
                            // In scenes 27 and 28, back is ignored while frameDelay is positive.
                            // The early return skips updateKeys, so clearFlags has to clear the
                            // keys here.
                            if ((GameMidlet.currentScene == 28 || GameMidlet.currentScene == 27)
                                    && frameDelay > 0) {
                                clearFlags();
                                return;
                            } else {
                                if (GameMidlet.backIndex >= 0)
                                    GameMidlet.handleCommand(GameMidlet.backIndex);
                                else
                                    GameMidlet.popScreen();
                            }
                        }
                    }

                    else {
                        // Back from a game state above 9 leaves flipped mode. State 71 stops all
                        // sound, clears the screen stack and pops. State 72 returns to 71, and
                        // every other state clears the stack and opens scene 13.
                        if ((hasFlag(85) || rightSoftPressed)
                                && state > 9) {
                            rightSoftPressed = false;
                            flipped = false;
                            if (state == 71) {
                                GameMidlet.stopAllSounds();
                                musicTrack = -1;
                                GameMidlet.playSoundOnce(1);
                                GameMidlet.screenStack
                                        .removeAllElements();
                                GameMidlet.popScreen();
                                GameMidlet.enableInput();
                            } else if (state == 72) {
                                state = 71;
                                enterState();
                            } else {
                                flipped = false;
                                GameMidlet.screenStack
                                        .removeAllElements();
                                GameMidlet.pushScene(13);
                                GameMidlet.enableInput();
                            }
                        } else {

                            // A tap or key 99 in state 5 clears the flags and zeroes frameTime. In
                            // state 6 it opens scene 14.
                            if (hasFlag(99) || pressed) {
                                switch (state) {
                                case 5:
                                    clearFlags();
                                    frameTime = 0;
                                    break;
                                case 6:
                                    GameMidlet.pushScene(14);
                                    GameMidlet.enableInput();
                                    break;
                                }
                            }
                            switch (state) {

                            case 16:

                                // The first press with cooldown at 0 only records the current item
                                // and opens a 30-frame window. Each further press inside the
                                // window steps one valid item back and renews the window at 25.
                                // scrollOffset2 moves within the visible row, and once it reaches
                                // the edge the row start in queuedItem shifts instead.
                                if (hasFlag(20) && !lockedA) {
                                    if ((stunTimer == 0) && (rollTimer == 0)
                                            && (reloadTimer == 0)) {

                                        if (busy != 0)
                                            GameLogic.clearPending();
                                        if (cooldown == 0) {
                                            queuedItem = screenId;
                                            scrollOffset2 = 0;
                                            cooldown = 30;
                                        } else {
                                            cooldown = 25;
                                            screenId = GameLogic
                                                    .prevValid(screenId);
                                            if (scrollOffset2 > 0)
                                                scrollOffset2--;
                                            else
                                                queuedItem = (short) GameLogic
                                                        .prevValid((byte) queuedItem);
                                        }

                                        idleFrames = 0;
                                    }
                                    // These action flags are raised on every press, even when the
                                    // timers block the item change.
                                    if (hasBomb)
                                        actionFlags[8] = true;
                                    if (hasShield)
                                        actionFlags[2] = true;
                                }
                                // This mirrors the block above going forward. scrollOffset2 is
                                // capped at slotCount - 1 before the row start shifts.
                                if (hasFlag(15) && !lockedA) {
                                    if ((stunTimer == 0) && (rollTimer == 0)
                                            && (reloadTimer == 0)) {
                                        if (busy != 0)
                                            GameLogic.clearPending();

                                        if (cooldown == 0) {
                                            queuedItem = screenId;
                                            scrollOffset2 = 0;
                                            cooldown = 30;
                                        } else {
                                            cooldown = 25;
                                            screenId = GameLogic
                                                    .nextValid(screenId);
                                            if (scrollOffset2 < slotCount - 1)
                                                scrollOffset2++;
                                            else
                                                queuedItem = (short) GameLogic
                                                        .nextValid((byte) queuedItem);
                                        }

                                        idleFrames = 0;
                                    }
                                    if (hasShield)
                                        actionFlags[2] = true;
                                    if (hasBomb)
                                        actionFlags[8] = true;
                                }

                                // With modeD, a down press adds 200 / gameSpeed, or 100 at
                                // gameSpeed 2, capped at maxPower2, and sets the mode. gameSpeed
                                // must not be zero. Clearing downRequested here means a touch
                                // request does not also reach the block at 666, while the key flag
                                // still does.
                                if ((hasFlag(25) || downRequested)
                                        && modeD && lockTimer == 0) {
                                    downRequested = false;
                                    powerLevel += 200 / gameSpeed;
                                    powerMode = 0;
                                    if (powerLevel > maxPower2)
                                        powerLevel = maxPower2;

                                }
                                if ((hasFlag(30) || paused) && modeD
                                        && lockTimer == 0) {
                                    paused = false;
                                    powerLevel += 200 / gameSpeed;
                                    powerMode = 1;
                                    if (powerLevel > maxPower2)
                                        powerLevel = maxPower2;
                                }

                                // A launch is only set up when launchStart is 0, so a launch in
                                // progress is not restarted. Clearing fireRequested here leaves
                                // only the key flag to reach the throw block at 780.
                                if ((hasFlag(35) || fireRequested)
                                        && modeD && lockTimer == 0) {
                                    fireRequested = false;
                                    {
                                        if (launchStart == 0) {
                                            // Multiplying before dividing keeps precision. With
                                            // cellSize 4 and cellDiv 2, the result is worldHeight
                                            // - 8.
                                            launchStart = worldHeight - 4 * cellSize / cellDiv;
                                            launchFrame = 0;
                                            launchStep = 0;
                                            // launchPos converts cameraX from track units to
                                            // screen units, then adds half the screen and an
                                            // 8-unit body offset.
                                            launchPos = cameraX * cellWidth / trackWidth
                                                    + screenWidth / 2
                                                    + 8 * cellSize / cellDiv;
                                        }
                                    }
                                }

                                // A press in the same direction as powerMode adds powerStep up to
                                // maxPower2. A press against it drains powerDrain, and reaching 0
                                // flips the mode. With step 25 and drain 45, starting at 100 the
                                // opposite presses give 55, then 10, then the value clamps to 0
                                // and the mode flips.
                                if ((hasFlag(25) || downRequested)
                                        && !blockedRight) {

                                    downRequested = false;
                                    direction = 0;

                                    if (hasSaw)
                                        actionFlags[4] = true;
                                    if ((powerMode == 0) && (!blockLeft)) {

                                        powerLevel += powerStep;
                                        if (powerLevel >= maxPower2)
                                            powerLevel = maxPower2;
                                    }

                                    else if ((powerMode == 1) && (!blockLeft)) {

                                        powerLevel -= powerDrain;
                                        if (powerLevel <= 0) {
                                            powerMode = 0;
                                            powerLevel = 0;
                                        }
                                    }
                                }
                                if ((hasFlag(30) || paused)
                                        && !blockedRight) {

                                    paused = false;
                                    direction = 1;
                                    if (hasDrill)
                                        actionFlags[6] = true;
                                    if ((powerMode == 1) && (!blockLeft)) {

                                        powerLevel += powerStep;
                                        if (powerLevel >= maxPower2)
                                            powerLevel = maxPower2;
                                    }

                                    else if ((powerMode == 0) && (!blockLeft)) {

                                        powerLevel -= powerDrain;
                                        if (powerLevel <= 0) {
                                            powerMode = 1;
                                            powerLevel = 0;
                                        }
                                    }
                                }
                                // Starting a side throw saves the facing and the item so they can
                                // be restored later. The item is chosen as 12 if stocked, then 11,
                                // and otherwise 10 without checking its count.
                                if ((hasFlag(36) || leftRequested)
                                        && !lockedB) {
                                    leftRequested = false;
                                    if (hasSpear)
                                        actionFlags[1] = true;
                                    if ((stunTimer == 0) && (rollTimer == 0)
                                            && (reloadTimer == 0)) {

                                        savedDirection = direction;
                                        direction = 0;
                                        swapState = 1;

                                        savedItem = screenId;
                                        if (itemCounts[12] > 0)
                                            screenId = 12;
                                        else if (itemCounts[11] > 0)
                                            screenId = 11;
                                        else
                                            screenId = 10;

                                        swingSpeed = 0;
                                        pageHeight = 0;
                                        swingDir = -1;
                                        if (screenId != 11) {
                                            // The swing speed is a fraction of pageWidth, a
                                            // quarter for item 11 and a sixth otherwise, with its
                                            // sign set by swingDir. A pageWidth of 120 gives -20,
                                            // or -30 for item 11.
                                            swingSpeed = (short) (pageWidth / 6 * swingDir);
                                        } else {
                                            swingSpeed = (short) (pageWidth / 4 * swingDir);
                                        }

                                        // State 19 is where the item is held until the fire keys
                                        // are released.
                                        state = 19;

                                        enterState();
                                    }
                                }
                                // This mirrors the left throw, facing right with a positive swing.
                                if ((hasFlag(37) || rightRequested)
                                        && !lockedB) {
                                    rightRequested = false;
                                    if (hasBlade)
                                        actionFlags[3] = true;
                                    if ((stunTimer == 0) && (rollTimer == 0)
                                            && (reloadTimer == 0)) {
                                        savedDirection = direction;
                                        direction = 1;
                                        swapState = 1;

                                        savedItem = screenId;
                                        if (itemCounts[12] > 0)
                                            screenId = 12;
                                        else if (itemCounts[11] > 0)
                                            screenId = 11;
                                        else
                                            screenId = 10;

                                        swingSpeed = 0;
                                        swingDir = 1;
                                        if (screenId != 11) {
                                            swingSpeed = (short) (pageWidth / 6 * swingDir);
                                        } else {
                                            swingSpeed = (short) (pageWidth / 4 * swingDir);
                                        }

                                        state = 19;

                                        enterState();
                                    }
                                }

                                if ((hasFlag(35) || fireRequested)
                                        && !lockedC) {
                                    fireRequested = false;
                                    if (hasHammer)
                                        actionFlags[5] = true;

                                    // A fire throw needs busy at 0 and all four timers at 0.
                                    // Pending work is cleared at 834 whether or not the throw
                                    // starts.
                                    if ((busy == 0) && (stunTimer == 0)
                                            && (rollTimer == 0)
                                            && (reloadTimer == 0)
                                            && (pauseTimer == 0)) {
                                        swingSpeed = 0;
                                        if (itemCounts[screenId] > 0) {
                                            // Items 10..12 take their swing sign from the facing:
                                            // direction 1 throws right and anything else throws
                                            // left.
                                            if ((screenId >= 10)
                                                    && (screenId <= 12)) {
                                                if (direction == 1)
                                                    swingDir = 1;
                                                else
                                                    swingDir = -1;
                                                if (screenId != 11) {
                                                    swingSpeed = (short) (pageWidth / 6 * swingDir);
                                                } else {
                                                    swingSpeed = (short) (pageWidth / 4 * swingDir);
                                                }
                                            }
                                            if (screenId == 17) {
                                                dropX = 0;
                                                // dropY is the body's lower line plus the scaled
                                                // vertical offset, minus baseY2, plus a sprite-data
                                                // adjustment. dropX restarts at 0.
                                                dropY = lowerLineY
                                                        + (bodyBase + scrollX)
                                                        * cellSize
                                                        / cellDiv
                                                        + halfWidth
                                                        / 2
                                                        - baseY2
                                                        + GameMidlet.spriteData[557];
                                                dropVisible = false;
                                            }

                                            state = 19;

                                            enterState();
                                        } else {
                                            // An empty weapon from 1..9 is replaced by the first
                                            // open slot. Because the check at 825 runs afterwards,
                                            // a result above 9 then falls back again to lastWeapon
                                            // if it is stocked.
                                            if ((screenId > 0)
                                                    && (screenId <= 9))
                                                screenId = GameLogic
                                                        .firstOpenSlot();
                                            if (screenId > 9) {
                                                if (itemCounts[lastWeapon] > 0)
                                                    screenId = (byte) lastWeapon;
                                                else
                                                    screenId = GameLogic
                                                            .firstOpenSlot();
                                            }
                                        }
                                    }
                                    if (busy != 0)
                                        GameLogic.clearPending();
                                }
                                // On the first press, the window lasts 30 frames scaled by
                                // gameSpeed. A later press while busy is 0 shortens it to 5. While
                                // busy, the press only clears pending work.
                                if ((hasFlag(80) || muted)
                                        && !lockedA) {
                                    muted = false;
                                    idleFrames = 0;
                                    if (busy == 0) {
                                        if ((stunTimer == 0)
                                                && (rollTimer == 0)) {
                                            if (cooldown == 0) {
                                                queuedItem = screenId;
                                                scrollOffset2 = 0;
                                                cooldown = (short) (30 * gameSpeed);
                                            } else
                                                cooldown = 5;
                                        }

                                    } else
                                        GameLogic.clearPending();
                                }
                                break;
                            case 19:
                                // The throw happens only after every fire key and touch request is
                                // released, so holding the key keeps the item aimed in state 19.
                                if (!holding) {

                                    // the item is thrown once all fire keys are released
                                    if (!hasFlag(35)
                                            && !hasFlag(36)
                                            && !hasFlag(37)
                                            && !fireRequested
                                            && !leftRequested && !rightRequested) {
                                        GameLogic.pushHistory(selectedSlot);
                                        int r = 5;
                                        j = 0;

                                        // Stock is spent here for every item except 10..12 and
                                        // 16..17. Items 16 and 17 are spent when released from
                                        // holding at 1044.
                                        if ((screenId < 10)
                                                || (screenId > 12))
                                            if ((screenId != 16)
                                                    && (screenId != 17))
                                                itemCounts[screenId]--;
                                        // Items 1..9 become lastWeapon and stun for 4 frames times
                                        // gameSpeed. A positive flashState adds the item back, so
                                        // the throw costs nothing.
                                        if ((screenId > 0) && (screenId <= 9)) {
                                            lastWeapon = (short) screenId;

                                            stunTimer = (short) (4 * gameSpeed);
                                            if ((flashState > 3)
                                                    && (flashState < 7))
                                                targetX = swingSpeed;
                                            if (flashState > 0)
                                                itemCounts[screenId]++;

                                            GameMidlet.playSoundOnce(21);
                                        }
                                        // Items 10, 11 and 12 reload for 4, 6 and 8 frames times
                                        // gameSpeed, with blast sizes of 10, 20 and 30 body units.
                                        // With cellSize 4 and cellDiv 2, item 10 gives d = 20.
                                        if ((screenId >= 10)
                                                && (screenId <= 12)) {
                                            int a = 0;
                                            if (screenId == 10) {
                                                reloadTimer = (short) (4 * gameSpeed);
                                                a = 10;
                                                GameMidlet.playSoundOnce(18);
                                            }
                                            if (screenId == 12) {
                                                reloadTimer = (short) (8 * gameSpeed);
                                                a = 30;

                                                GameMidlet.playSoundOnce(20);
                                            }
                                            if (screenId == 11) {
                                                reloadTimer = (short) (6 * gameSpeed);
                                                a = 20;

                                                GameMidlet.playSoundOnce(19);
                                            }
                                            short d = (short) (a * cellSize / cellDiv);
                                            // The blast centre is the body position plus the swing
                                            // distance projected onto half the screen, shifted by
                                            // half the player sprite width and half the stage
                                            // sprite width.
                                            GameLogic
                                                    .applyBlastDamage(
                                                            rowX
                                                                    + (bodyOffset)
                                                                    * cellSize
                                                                    / cellDiv
                                                                    + (short) (screenWidth
                                                                            / 2
                                                                            * swingSpeed / pageWidth)
                                                                    + GameMidlet.spriteData[364]
                                                                    / 2
                                                                    - GameMidlet.spriteData[currentStage
                                                                            * 12 + 4]
                                                                    / 2, d);
                                            if ((flashState >= 15)
                                                    && (flashState <= 17)) {
                                                short R = (short) (40 * cellSize / cellDiv);

                                                int xPos = (short) (screenWidth
                                                        / 2
                                                        * swingSpeed
                                                        / pageWidth)
                                                        + 8 * cellSize / cellDiv;

                                                int dx = rowX
                                                        - cameraX
                                                        + (bodyOffset)
                                                        * cellSize
                                                        / cellDiv
                                                        + GameMidlet.spriteData[364]
                                                        / 2;
                                                // dx is wrapped into the range of half a track
                                                // either side, so a blast near the track seam still
                                                // measures the short way round. With trackWidth 400,
                                                // a dx of 250 becomes -150.
                                                if (dx > trackWidth / 2)
                                                    dx -= trackWidth;
                                                if (dx < -trackWidth / 2)
                                                    dx += trackWidth;
                                                // When flashState is 15..17, a blast landing within
                                                // d/2 of the point R left or right of the screen
                                                // centre clears that side's spawn flag.
                                                if (spawnLeft
                                                        && (xPos + dx >= -R
                                                                + screenWidth
                                                                / 2 - d / 2)
                                                        && (xPos + dx <= -R
                                                                + screenWidth
                                                                / 2 + d / 2))
                                                    spawnLeft = false;
                                                if (spawnRight
                                                        && (xPos + dx >= R
                                                                + screenWidth
                                                                / 2 - d / 2)
                                                        && (xPos + dx <= R
                                                                + screenWidth
                                                                / 2 + d / 2))
                                                    spawnRight = false;
                                            }
                                        }
                                        // Items above 12 start a fixed roll of 6 frames.
                                        if (screenId > 12)
                                            rollTimer = 6;
                                        // r and j are the launch-point offsets in body units, from
                                        // 5 and 0 by default. j is reused here and no longer holds
                                        // the match flag.
                                        if (screenId == 18)
                                            r = 6;
                                        if (screenId == 15) {
                                            r = 6;
                                            j = 0;
                                        }
                                        if (screenId == 19) {
                                            r = 2;
                                            j = -2;
                                        }
                                        if (screenId == 14) {
                                            r = 6;
                                            j = 0;
                                        }

                                        if (screenId == 20) {
                                            r = -4;
                                            j = 8;
                                        }
                                        if (screenId == 13) {
                                            r = 4;
                                            j = -10;
                                        }

                                        // Only thrown items become entries, with items 10..12 and
                                        // 16..17 excluded. The velocity sign follows direction,
                                        // and a direction other than 0 or 1 adds nothing.
                                        if ((screenId != 16)
                                                && (screenId != 17)
                                                && (screenId != 10)
                                                && (screenId != 11)
                                                && (screenId != 12)) {
                                            if (direction == 1)
                                                GameLogic
                                                        .addEntry(
                                                                screenId,
                                                                (byte) swingSpeed,
                                                                (short) (rowX
                                                                        + (bodyOffset + r)
                                                                        * cellSize
                                                                        / cellDiv),
                                                                (short) (lowerLineY
                                                                        + (bodyBase + j)
                                                                        * cellSize
                                                                        / cellDiv
                                                                        + halfWidth
                                                                        / 2 - baseY2));
                                            if (direction == 0)
                                                GameLogic
                                                        .addEntry(
                                                                screenId,
                                                                (byte) -swingSpeed,
                                                                (short) (rowX
                                                                        + (bodyOffset + r)
                                                                        * cellSize
                                                                        / cellDiv),
                                                                (short) (lowerLineY
                                                                        + (bodyBase + j)
                                                                        * cellSize
                                                                        / cellDiv
                                                                        + halfWidth
                                                                        / 2 - baseY2));
                                        }

                                        // Items 16 and 17 stay in hand, and state 19 waits for the
                                        // next fire key to release them.
                                        if ((screenId != 16)
                                                && (screenId != 17)) {
                                            state = 16;
                                            enterState();
                                        } else {
                                            holding = true;
                                            rollTimer = 0;
                                        }

                                    }
                                } else if (hasFlag(35)
                                        || hasFlag(36)
                                        || hasFlag(37)
                                        || fireRequested || leftRequested
                                        || rightRequested) {

                                    // Releasing a held item spends it, starts a roll of 6 frames
                                    // times gameSpeed and switches back to lastWeapon before play
                                    // resumes.
                                    fireRequested = false;
                                    leftRequested = false;
                                    rightRequested = false;
                                    rollTimer = (short) (6 * gameSpeed);

                                    itemCounts[screenId]--;

                                    screenId = (byte) lastWeapon;
                                    holding = false;

                                    state = 16;
                                    enterState();
                                }

                                // Touch requests are cleared every frame in state 19, so none
                                // carries over into the next state.
                                fireRequested = false;
                                leftRequested = false;
                                rightRequested = false;
                                break;
                            case 21:

                                // Key 80 always leaves. Fire or the left soft key leave only while
                                // targetY is 0.
                                if (hasFlag(80)
                                        || ((hasFlag(35) || leftSoftPressed)
                                                && targetY == 0)) {
                                    leftSoftPressed = false;
                                    setScreen(16);
                                    targetY = 0;
                                }

                                // Each scroll step is half the height of font 2, so a 20-pixel
                                // font scrolls 10. Key 52 scrolls forward and key 51 scrolls back.
                                if (hasFlag(52)
                                        && menuItems != null)
                                    HudRenderer.scrollLayoutBy(
                                            menuItems,
                                            50 * GameMidlet.fontHeight(2) / 100);
                                if (hasFlag(51)
                                        && menuItems != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    menuItems,
                                                    -(50 * GameMidlet.fontHeight(2) / 100));

                                break;
                            case 22:

                                if (hasFlag(52)
                                        && dialogSprite != null) {
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    dialogSprite,
                                                    50 * GameMidlet.fontHeight(2) / 100);
                                }
                                if (hasFlag(51)
                                        && dialogSprite != null) {
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    dialogSprite,
                                                    -(50 * GameMidlet.fontHeight(2) / 100));
                                }

                                if (hasFlag(65)
                                        || leftSoftPressed
                                        || hasFlag(80)) {
                                    leftSoftPressed = false;
                                    // Confirm sets pendingScreen to -1 only when it is 0, so a
                                    // repeated confirm changes nothing.
                                    if (pendingScreen == 0) {
                                        pendingScreen = -1;
                                    }
                                }

                                break;
                            case 33:

                                if (hasFlag(52)
                                        && menuItems != null)
                                    HudRenderer.scrollLayoutBy(
                                            menuItems,
                                            50 * GameMidlet.fontHeight(2) / 100);
                                if (hasFlag(51)
                                        && menuItems != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    menuItems,
                                                    -(50 * GameMidlet.fontHeight(2) / 100));

                                if ((hasFlag(25) || upPressed)
                                        && actionCooldown == 0
                                        && cancelRequested == false) {
                                    noRoom = false;
                                    // The slot index is cursorCol + cursorRow. cursorCol moves up
                                    // to gridRows - 1 first, and cursorRow then carries the rest.
                                    // This gives a single linear index from 0 to gridCols - 1.
                                    if ((cursorCol + cursorRow) > 0) {
                                        if (cursorCol > 0)
                                            cursorCol--;
                                        else
                                            cursorRow--;

                                        // The first step waits 6 frames times gameSpeed and held
                                        // repeats wait 2, which gives a slow start and then faster
                                        // auto-repeat. The counters reset at 1297 once every key
                                        // is released.
                                        if (repeatCount == 0)
                                            actionCooldown = 6 * gameSpeed;
                                        else
                                            actionCooldown = 2 * gameSpeed;
                                        repeatCount++;
                                    } else {
                                        // Moving up from index 0 wraps to the last slot. With
                                        // gridCols 10 and gridRows 4, cursorCol becomes 3 and
                                        // cursorRow 6, for index 9.
                                        actionCooldown = 4 * gameSpeed;
                                        cursorCol = (short) (gridCols - 1);
                                        if (cursorCol > (gridRows - 1)) {
                                            short s = (short) (cursorCol - (gridRows - 1));
                                            cursorCol -= s;
                                            cursorRow = s;
                                        } else
                                            cursorRow = 0;

                                    }
                                    cursorSlot = cursorRow + cursorCol;
                                }

                                if ((hasFlag(30) || downPressed)
                                        && actionCooldown == 0
                                        && cancelRequested == false) {
                                    noRoom = false;
                                    if ((cursorCol + cursorRow) < (gridCols - 1)) {
                                        if (cursorCol < (gridRows - 1))
                                            cursorCol++;
                                        else
                                            cursorRow++;

                                        if (repeatCount == 0)
                                            actionCooldown = 6 * gameSpeed;
                                        else
                                            actionCooldown = 2 * gameSpeed;
                                        repeatCount++;
                                    } else {
                                        // Moving down from the last slot wraps to index 0.
                                        actionCooldown = 4 * gameSpeed;
                                        cursorCol = 0;
                                        cursorRow = 0;
                                    }
                                    cursorSlot = cursorRow + cursorCol;
                                }

                                if ((hasFlag(35) || hasFlag(80) || leftSoftPressed)
                                        && actionCooldown == 0
                                        && cancelRequested == false) {

                                    leftSoftPressed = false;
                                    noRoom = false;
                                    // Buying needs an item id of 1..20 with stock in the low 5
                                    // bits of its inventory byte. It also needs the total with the
                                    // item's damageTable weight to stay within maxWeight.
                                    // Otherwise noRoom is set.
                                    if ((itemGrid[cursorCol + cursorRow] > 0)
                                            && (itemGrid[cursorCol + cursorRow] < 21)
                                            && ((inventoryCounts[itemGrid[cursorCol
                                                    + cursorRow] - 1] & 31) > 0)) {
                                        if ((scoreCurrent + damageTable[itemGrid[cursorCol
                                                + cursorRow]]) <= maxWeight) {
                                            GameLogic
                                                    .pushItem((byte) itemGrid[cursorCol
                                                            + cursorRow]);

                                            inventoryCounts[itemGrid[cursorCol
                                                    + cursorRow] - 1]--;

                                            // Pack sizes are 10 for ids 1..3, 8 for 4..6, 5 for
                                            // 7..9 and 1 above 9. The undo at 1249 uses the same
                                            // table and must stay in step with it.
                                            int a = 10;
                                            if (itemGrid[cursorCol + cursorRow] <= 9) {
                                                if (itemGrid[cursorCol
                                                        + cursorRow] >= 7)
                                                    a = 5;
                                                else if (itemGrid[cursorCol
                                                        + cursorRow] >= 4)
                                                    a = 8;
                                            } else
                                                a = 1;

                                            // Each itemSlots2 entry packs the item id in the low
                                            // byte and the count times 256 above it. Id 5 with 8
                                            // units is 5 + 2048 = 2053, and another pack makes it
                                            // 4101. The search keeps the last match, and w left at
                                            // itemSlotCount means the item gets a new entry.
                                            short w = itemSlotCount;
                                            for (short h = 0; h < itemSlotCount; h++) {
                                                if (itemSlots2[h] % 256 == itemGrid[cursorCol
                                                        + cursorRow])
                                                    w = h;
                                            }

                                            if (w < itemSlotCount) {
                                                itemSlots2[w] += (a * 256);

                                            } else {
                                                itemSlots2[itemSlotCount] = (short) (itemGrid[cursorCol
                                                        + cursorRow] + a * 256);
                                                itemSlotCount++;
                                            }

                                            itemCounts[itemGrid[cursorCol
                                                    + cursorRow]] += a;

                                            actionCooldown = 4 * gameSpeed;

                                            needsRefresh = true;

                                        } else {
                                            noRoom = true;

                                            actionCooldown = 3 * gameSpeed;

                                            needsRefresh = true;
                                        }
                                    }

                                    // Item 43 buys upgrades once. Only item 40 clears craftDone to
                                    // allow it again.
                                    if ((itemGrid[cursorCol + cursorRow] == 43)
                                            && craftDone == 0) {
                                        GameLogic.purchaseUpgrades();

                                        craftDone = 1;
                                        craftedFlag = true;
                                    }

                                    // Item 40 undoes the last purchase. It removes the same pack
                                    // size from itemCounts, returns one unit to the inventory byte
                                    // and lowers the packed count.
                                    if (itemGrid[cursorCol + cursorRow] == 40) {

                                        craftDone = 0;

                                        if (stackCount > 0) {
                                            byte F = GameLogic.popItem();
                                            int a = 10;
                                            if (F <= 9) {
                                                if (F >= 7)
                                                    a = 5;
                                                else if (F >= 4)
                                                    a = 8;
                                            } else

                                                a = 1;

                                            itemCounts[F] -= a;

                                            inventoryCounts[F - 1]++;

                                            short gg = 0;
                                            // The search assumes the popped item still has a
                                            // packed entry.
                                            while (itemSlots2[gg] % 256 != F)
                                                gg++;
                                            itemSlots2[gg] -= (a * 256);

                                            // An entry below 256 has a count field of zero, so the
                                            // number of used entries shrinks by one.
                                            if (itemSlots2[gg] < 256)
                                                itemSlotCount--;

                                            actionCooldown = 3 * gameSpeed;

                                        }
                                    }
                                    // Items 41 and 42 close the screen with descending or
                                    // ascending order. Item 41 needs bookCount above 0.
                                    if ((itemGrid[cursorCol + cursorRow] == 41)
                                            && bookCount > 0) {
                                        pendingScreen = -1;

                                        sortAsc = false;
                                    }
                                    if (itemGrid[cursorCol + cursorRow] == 42) {

                                        pendingScreen = -1;

                                        sortAsc = true;
                                    }

                                }

                                // While cancelRequested is set, the same confirm keys only dismiss
                                // it and refresh the screen.
                                if (((hasFlag(35) || hasFlag(80) || leftSoftPressed) && cancelRequested)) {
                                    leftSoftPressed = false;
                                    actionCooldown = 4 * gameSpeed;
                                    cancelRequested = false;
                                    needsRefresh = true;
                                }

                                // Once no move, scroll or confirm input is present, the repeat
                                // delay is released so the next press acts at once.
                                if ((!(hasFlag(25)) && !(hasFlag(30))))
                                    if (!hasFlag(52)
                                            && !hasFlag(51))
                                        if (!(hasFlag(35))
                                                && !(hasFlag(80))
                                                && !leftSoftPressed
                                                && !rightSoftPressed
                                                && !downPressed
                                                && !upPressed) {
                                            actionCooldown = 0;
                                            repeatCount = 0;
                                        }
                                break;
                            case 97:

                                // && binds tighter than ||, so upPressed from touch bypasses
                                // actionCooldown while the key path waits for it.
                                if ((hasFlag(25))
                                        && actionCooldown == 0
                                        || upPressed) {
                                    upPressed = false;
                                    // currentSlot stays within 0..6.
                                    if (currentSlot > 0) {
                                        currentSlot--;

                                        selectPos = slotPositions[currentSlot];
                                        int labelIndex = currentSlot;
                                        // Slot labels skip sprite index 4, so slots from 4 upward
                                        // use the next label. Slot 5 reads spriteData[(6 + 144) *
                                        // 12 + 4], and half that width centres selectPos on the
                                        // label.
                                        if (currentSlot >= 4)
                                            labelIndex++;
                                        selectPos += GameMidlet.spriteData[(labelIndex + 144) * 12 + 4] / 2;
                                        GameLogic.drawLevelLabel(currentSlot);
                                    }
                                    if (repeatCount == 0)
                                        actionCooldown = 6;
                                    else
                                        actionCooldown = 2;
                                    repeatCount++;
                                    slideX = 3 * gameSpeed;
                                }

                                if ((hasFlag(30))
                                        && actionCooldown == 0
                                        || downPressed) {
                                    downPressed = false;
                                    if (currentSlot < 6) {
                                        currentSlot++;

                                        selectPos = slotPositions[currentSlot];
                                        int labelIndex = currentSlot;
                                        if (currentSlot >= 4)
                                            labelIndex++;
                                        selectPos += GameMidlet.spriteData[(labelIndex + 144) * 12 + 4] / 2;
                                        GameLogic.drawLevelLabel(currentSlot);
                                    }
                                    if (repeatCount == 0)
                                        actionCooldown = 6;
                                    else
                                        actionCooldown = 2;
                                    repeatCount++;
                                    slideRightT = 3 * gameSpeed;
                                }

                                if (hasFlag(65)
                                        || hasFlag(80)
                                        || leftSoftPressed) {
                                    leftSoftPressed = false;
                                    // Only slots below maxIndex can be entered. Any other slot
                                    // snaps back to maxIndex - 1.
                                    if (currentSlot < maxIndex) {
                                        pendingScreen = -1;
                                    } else {
                                        currentSlot = maxIndex - 1;

                                        selectPos = slotPositions[currentSlot];
                                        int labelIndex = currentSlot;
                                        if (currentSlot >= 4)
                                            labelIndex++;
                                        selectPos += GameMidlet.spriteData[(labelIndex + 144) * 12 + 4] / 2;
                                        GameLogic.drawLevelLabel(currentSlot);
                                    }
                                }
                                if ((!(hasFlag(25)) && !(hasFlag(30))))
                                    if (!hasFlag(52)
                                            && !hasFlag(51))
                                        if (!(hasFlag(35))
                                                && !(hasFlag(80))) {
                                            actionCooldown = 0;
                                            repeatCount = 0;
                                        }

                                break;
                            case 49:
                                if (hasFlag(65) || hasFlag(80) || leftSoftPressed) {
                                    leftSoftPressed = false;
                                    // When crafting, the first confirm with confirmArmed only sets
                                    // confirmed. The second either moves to screen 128 while
                                    // stageRow is below 7 or saves and resets the game. Without
                                    // confirmArmed, the screen simply closes.
                                    if (isCrafting == true) {
                                        if (confirmArmed == true
                                                && confirmed == false)
                                            confirmed = true;
                                        else if (confirmArmed == true
                                                && confirmed == true) {
                                            if (stageRow < 7)
                                                setScreen(128);
                                            else {
                                                GameLogic.saveState();
                                                GameLogic.resetGame();
                                            }
                                        } else {
                                            pendingScreen = -1;
                                        }
                                    } else {
                                        // If either count is empty, both counts are moved across
                                        // whole.
                                        if (countA <= 0 || countC <= 0) {
                                            countB += countA;
                                            countD += countC;
                                            countA = 0;
                                            countC = 0;
                                        }
                                        // Otherwise the smaller count is matched from both sides.
                                        // With countA 5 and countC 3, countB and countD each gain
                                        // 3, countA drops to 2 and countC to 0. The next confirm
                                        // then moves the remaining 2 across.
                                        if (countA > 0 && countC > 0) {
                                            if (countA > countC) {
                                                countB += countC;
                                                countA -= countC;
                                                countD += countC;
                                                countC = 0;
                                            } else {
                                                countD += countA;
                                                countC -= countA;
                                                countB += countA;
                                                countA = 0;
                                            }
                                        }
                                    }
                                }

                                // Scrolling is only allowed on the confirmed crafting result.
                                if (isCrafting == true && confirmed == true) {
                                    if (hasFlag(52)
                                            && menuItems != null)
                                        HudRenderer.scrollLayoutBy(
                                                menuItems,
                                                50 * GameMidlet.fontHeight(2) / 100);
                                    if (hasFlag(51)
                                            && menuItems != null)
                                        HudRenderer.scrollLayoutBy(menuItems,
                                                -(50 * GameMidlet.fontHeight(2) / 100));
                                }
                                break;
                            case 65:

                                if (hasFlag(52)
                                        && avatarSprite != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    avatarSprite,
                                                    50 * GameMidlet.fontHeight(2) / 100);
                                if (hasFlag(51)
                                        && avatarSprite != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    avatarSprite,
                                                    -(50 * GameMidlet.fontHeight(2) / 100));

                                if (hasFlag(65)
                                        || hasFlag(80)
                                        || leftSoftPressed) {
                                    pendingScreen = -1;
                                }

                                break;

                            case 82:

                                if (hasFlag(52)
                                        && avatarSprite != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    avatarSprite,
                                                    50 * GameMidlet.fontHeight(2) / 100);
                                if (hasFlag(51)
                                        && avatarSprite != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    avatarSprite,
                                                    -(50 * GameMidlet.fontHeight(2) / 100));

                                if (pendingScreen == 0
                                        && (hasFlag(65)
                                                || hasFlag(80)
                                                || leftSoftPressed)) {
                                    // Each confirm shows the next page, and the screen closes once
                                    // showNextPage returns false.
                                    if (!GameLogic.showNextPage())
                                        pendingScreen = -1;
                                    leftSoftPressed = false;
                                }

                                break;
                            case 71:

                                if ((hasFlag(55)) && cursorY > 0) {
                                    cursorY--;
                                    // The label index is cursorX + cursorY * colCount. Keys 55 and
                                    // 56 move between rows and keys 57 and 58 move between
                                    // columns.
                                    GameLogic.buildLabel(cursorX
                                            + cursorY * colCount);

                                }

                                if ((hasFlag(56)) && cursorY < rowCount2
                                        - 1) {
                                    cursorY++;
                                    GameLogic.buildLabel(cursorX
                                            + cursorY * colCount);

                                }

                                if ((hasFlag(57)) && cursorX > 0) {

                                    GameLogic.buildLabel(--cursorX + cursorY
                                            * colCount);
                                }

                                if ((hasFlag(58)) && cursorX < colCount - 1) {

                                    GameLogic.buildLabel(++cursorX + cursorY
                                            * colCount);
                                }

                                if (hasFlag(65) || leftSoftPressed
                                        || hasFlag(80)) {
                                    leftSoftPressed = false;
                                    fadeTimer = 5 * gameSpeed;
                                    // Confirm refreshes lastMenu and fades for 5 frames times
                                    // gameSpeed into state 72. Confirm in 72 fades back to 71.
                                    GameLogic.refreshMenu(lastMenu, false);
                                    setScreen(72);
                                }
                                break;
                            case 72:

                                if (hasFlag(52)
                                        && dialogSprite != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    dialogSprite,
                                                    50 * GameMidlet.fontHeight(2) / 100);
                                if (hasFlag(51)
                                        && dialogSprite != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    dialogSprite,
                                                    -(50 * GameMidlet.fontHeight(2) / 100));

                                if (hasFlag(65) || leftSoftPressed
                                        || hasFlag(80)) {
                                    leftSoftPressed = false;
                                    fadeTimer = 5 * gameSpeed;
                                    setScreen(71);
                                }
                                break;
                            case 129:
                                // Input here is ignored unless pendingScreen is 0.
                                if (pendingScreen == 0) {
                                    if ((hasFlag(56)) || nextPressed) {
                                        nextPressed = false;
                                        // Values cycle with wraparound only when the row holds
                                        // more than one.
                                        if (lifeCount > 1) {
                                            valueIndex++;
                                            if (valueIndex >= lifeCount)
                                                valueIndex = 0;
                                            currentValue = slotValues[frameIndex][valueIndex];
                                            slideDownT = 3 * gameSpeed;

                                            GameLogic
                                                    .buildStatusLine(
                                                            frameIndex,
                                                            currentValue);

                                        }
                                    }
                                    if ((hasFlag(55)) || prevPressed) {
                                        prevPressed = false;
                                        if (lifeCount > 1) {
                                            valueIndex--;
                                            if (valueIndex < 0)
                                                valueIndex = lifeCount - 1;
                                            currentValue = slotValues[frameIndex][valueIndex];
                                            slideLeftT = 3 * gameSpeed;

                                            GameLogic
                                                    .buildStatusLine(
                                                            frameIndex,
                                                            currentValue);

                                        }
                                    }
                                    if ((hasFlag(57)) || upPressed) {
                                        upPressed = false;
                                        if (frameIndex > 0) {
                                            slideX = 3 * gameSpeed;
                                            // Column 4 of slotTable marks the highlighted row. The
                                            // old row is set to -1 before the new one is set to 1,
                                            // so only one row is highlighted.
                                            slotTable[frameIndex][4] = -1;

                                            frameIndex--;
                                            slotTable[frameIndex][4] = 1;
                                            lifeCount = GameLogic
                                                    .rowLength(frameIndex);
                                            valueIndex = 0;
                                            currentValue = slotValues[frameIndex][valueIndex];

                                            GameLogic
                                                    .buildStatusLine(
                                                            frameIndex,
                                                            currentValue);

                                        }
                                    }
                                    if ((hasFlag(58)) || downPressed) {
                                        downPressed = false;
                                        if (frameIndex < frameCount - 1) {
                                            slideRightT = 3 * gameSpeed;
                                            slotTable[frameIndex][4] = -1;

                                            frameIndex++;
                                            slotTable[frameIndex][4] = 1;
                                            lifeCount = GameLogic
                                                    .rowLength(frameIndex);
                                            valueIndex = 0;
                                            currentValue = slotValues[frameIndex][valueIndex];

                                            GameLogic
                                                    .buildStatusLine(
                                                            frameIndex,
                                                            currentValue);

                                        }
                                    }
                                    if ((hasFlag(65))
                                            || hasFlag(80)
                                            || leftSoftPressed) {
                                        // A value of 0 does nothing. Value 3 swaps the row to 8
                                        // and 9, and value 9 swaps it back to 2 and 3, with -1
                                        // written as the third entry. Any other value closes the
                                        // screen with message code 5.
                                        if (currentValue != 0) {
                                            if (currentValue == 3) {
                                                slotValues[frameIndex][0] = 8;
                                                slotValues[frameIndex][1] = 9;
                                                slotValues[frameIndex][2] = -1;
                                                lifeCount = GameLogic
                                                        .rowLength(frameIndex);
                                                valueIndex = 0;
                                                currentValue = slotValues[frameIndex][valueIndex];
                                                GameLogic
                                                        .buildStatusLine(
                                                                frameIndex,
                                                                currentValue);

                                            } else if (currentValue == 9) {
                                                slotValues[frameIndex][0] = 2;
                                                slotValues[frameIndex][1] = 3;
                                                slotValues[frameIndex][2] = -1;
                                                lifeCount = GameLogic
                                                        .rowLength(frameIndex);
                                                valueIndex = 0;
                                                currentValue = slotValues[frameIndex][valueIndex];
                                                GameLogic
                                                        .buildStatusLine(
                                                                frameIndex,
                                                                currentValue);

                                            } else {
                                                pendingScreen = -1;
                                                msgCode = 5;
                                                blinkTimer = 0;
                                            }
                                        }
                                        leftSoftPressed = false;
                                    }

                                }
                                break;
                            }
                        }
                    }

                }
            }
        } else {
            // The active engine handles its own keys in state 7.
            current.handleKeyInput();
        }
        // Key state is advanced at the end of every call except the early return at 525.
        updateKeys();
    }
}
