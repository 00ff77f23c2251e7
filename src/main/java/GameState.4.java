import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the game. updateScreen advances one frame of logic for the current screenState.
 */
public final class GameState
    extends Canvas
    implements Runnable
{
    static Engine engine = null;
    private HG midlet;
    private boolean running = true;
    public static boolean flipped = false;
    Thread gameThread = null;
    static int paletteStrip[];
    private static long screenDelay = 0L;
    private static Image logoImage = null;
    private static int splashIndex = 0;
    private static boolean resetPending = false;
    public static long pollInterval = 5000L;
    public static long pollStart = -1L;
    static DialogBox dialog;
    public static int screenState = -1;
    private static int[][] gridData = null;
    private static boolean stateFlag = false;
    public static int pointerX = 0;
    public static int pointerY = 0;
    public static int lastPointerX = 0;
    public static int lastPointerY = 0;
    public static boolean pointerPressed;
    public static short playerDirection = 0;
    private static short savedDirection;
    public static short startStage = 0;
    public static short trackOffset;
    public static short trackHeight;
    public static short trackLength;
    public static short trackStart;
    public static short trackEnd;
    public static short trackMarker;
    public static boolean autoSpeed;
    public static short scaleDivisor = 2;
    public static short scaleMultiplier = 4;
    public static int targetScore = 1000;
    public static int displayScore;
    public static int requiredScore;
    public static int bonusScore;
    public static int finalScore;
    public static int movementTimer;
    public static int hitCount;
    public static int missCount;
    public static int bonusTicks;
    public static int shakeAmount;
    public static int statTotal;
    public static int statBest;
    public static int statLast;
    public static int multiplier = 1;
    public static int offsetX;
    public static int offsetY;
    public static short timeLeft = 600;
    public static short tickCount = 0;
    public static short feverTimer = 0;
    public static short feverMode = 0;
    public static int animTick = 0;
    public static short flashTimer = 0;
    public static int flashColor;
    public static short blinkTimer = 0;
    public static int blinkColor;
    private static short windStrength = 10;
    private static short windTimer;
    public static short wind = 0;
    private static short windTarget = 100;
    private static short windMax = 150;
    private static short windMin = 50;
    public static byte selectedItem = 1;
    public static short[] itemCounts;
    public static short defaultItem = 1;
    private static short savedItem = 0;
    public static short itemSwitchTimer = 0;
    public static short itemUseTimer = 0;
    public static short lockTimer = 0;
    private static short lockActive = 0;
    public static short slotScroll = 0;
    public static byte spawnTimer = 0;
    public static short[][] comboTable;
    public static short comboInterval = 50;
    public static short[] comboHistory;
    public static String[] messageLines;
    public static short messageTimer;
    private static String comboText;
    private static short comboTextTimer;
    public static boolean skipParticles;
    public static boolean skipProjectiles;
    public static boolean skipEnemies;
    public static short activeEvent;
    public static short eventCountdown;
    public static short eventTimer;
    public static short popupDelay;
    public static boolean eventRunning;
    public static short hintTimer;
    public static short rampTimer;
    public static boolean fadingIn;
    private static int fadeLevel;
    public static boolean softKeyLeftPressed = false;
    public static boolean softKeyRightPressed = false;
    public static byte[][] transitionData;
    public static int transitionCount;
    public static int selectedTransition;
    private static int cameraX;
    private static int cameraY;
    private static int scrollOffset;
    private static int targetCameraX;
    private static int targetCameraY;
    private static int targetScroll;
    private static int contentHeight;
    private static int viewHeight;
    public static int transitionPercent;
    public static int transitionDirection;
    public static int leftCooldown;
    public static int rightCooldown;
    public static int upCooldown;
    public static int downCooldown;
    public static int gameMode;
    public static boolean campaignMode;
    public static boolean tutorialMode;
    public static boolean endlessMode;
    public static boolean challengeMode;
    private static int frameCounter;
    private static int fadeTicks;
    private static int shakeStrength;
    private static int shakeX;
    private static int shakeY;
    private static short idleTicks;
    public static byte[] itemFlags;
    public static short[] itemValues;
    public static short[] inventorySlots;
    public static short inventorySize;
    public static short[] shopItems;
    public static short shopPage;
    private static short lastShopPage;
    public static short shopCursor;
    private static short lastShopCursor;
    public static short specialCount;
    private static short infoTimer;
    private static boolean showShopHint;
    private static Object[] titleBox;
    private static int titleBoxHeight;
    private static int titleBoxWidth;
    private static int[] titleColors;
    public static Object[] resultBox;
    public static int resultBoxHeight;
    public static int resultBoxWidth;
    public static Object[] infoBox;
    public static int infoBoxHeight;
    public static int infoBoxWidth;
    public static int[] resultColors;
    private static boolean refreshShop;
    private static boolean skipInfo;
    public static byte lastFilledSlot;
    private static int keyRepeatDelay;
    private static boolean exitToMap;
    public static byte stageNumber = 1;
    public static int[] infoColors;
    public static Object[] summaryBox;
    public static String textBuffer;
    public static int leftEffect;
    public static int rightEffect;
    public static int nextLeftEffect;
    public static int nextRightEffect;
    public static int effectCountdown;
    private static int flickerFrame;
    private static int blinkPhase;
    private static int sparkFrame;
    private static int effectTick;
    public static short maxSpeed = 800;
    public static short windResistance = 0;
    public static short friction = 3;
    public static short direction = 0;
    public static short speedBonus = 0;
    public static short distance = 0;
    /**
     * Hundredths of a distance unit, carried into distance whenever it passes plus or minus 100.
     */
    private static short distanceFraction = 0;
    public static short speed = 0;
    public static short slotBonus = 0;
    private static int barMax;
    public static int slotTarget;
    public static int selectedSlot;
    private static int[] barHeights;
    private static int[] barOffsets;
    private static int[] barPhases;
    private static int slotSpacing;
    private static int pendingScore;
    private static int countedScore;
    private static int pendingBonus;
    private static int countedBonus;
    public static boolean resultShown;
    private static int resultIcon;
    private static int resultFrame;
    private static int scoreTick;
    private static int bonusTick;
    private static int scoreBar;
    private static int bonusBar;
    private static int barScale;
    private static boolean newRecord = false;
    public static int gridWidth;
    private static int gridOriginY;
    private static int gridOriginX;
    private static int gridSpacingX;
    private static int gridSpacingY;

    // ====== Engine: Screen Update ======
    private void updateScreen() {
        // Platform sprites animate once every frameSkip frames and stay still in the popup states
        // 21 and 22.
        if (platformSprites != null && screenState != 22 && screenState != 21 && ++platformMoveTick == frameSkip) {
            platformMoveTick = 0;
            int i = platformSprites.length;
            while (--i >= 0) {
                if (platformSprites[i] != null) {
                    HG.animateSprite(platformSprites[i]);
                }
            }
        }
        switch (screenState) {
        case 2: // '\002'
            // A zero screenDelay loads the first image at once. Each later image stays for at
            // least 3000 ms.
            if (System.currentTimeMillis() < screenDelay + 3000L && screenDelay != 0L) {
                break;
            }
            screenDelay = System.currentTimeMillis();
            try {
                if (splashIndex < 10) {
                    // Indexes below 10 are zero-padded. Example: 3 loads /s03.png and 12 loads
                    // /s12.png.
                    logoImage = Image.createImage(new StringBuffer().append("/s0").append(splashIndex).append(".").append("png")
                            .toString());
                } else {
                    logoImage = Image.createImage(new StringBuffer().append("/s").append(splashIndex).append(".").append("png")
                            .toString());
                }
                splashIndex++;
                return;
            } catch (Exception e) {
                // Any failure to load the next image shows the dialog and drops the logo.
                new DialogBox(HG.gameCanvas, 1, -1);
                logoImage = null;
                return;
            }

        case 3: // '\003'
            HG.instance.destroyApp2(false);
            break;

        case 6: // '\006'
            if (titleBox != null && TextLayout.isLayoutAtEnd(titleBox)) {
                HG.pushScene(14);
                HG.enableInput();
                return;
            }
            break;

        case 16: // '\020'
        case 19: // '\023'
        case 20: // '\024'
            GameLogic.handleItemInput();
            if (fadingIn) {
                int delta;
                // Eases fadeLevel toward 100 by a fraction of the remaining gap. The ratio comes
                // from the easeTable pair at frameSkip * 2 and frameSkip * 2 + 1. When the gap is
                // too small for the fraction to reach 1, the step is forced to 1 so the fade
                // always finishes.
                if ((delta = (100 - fadeLevel) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((fadeLevel += delta) >= 100) {
                    fadeLevel = 100;
                }
            } else {
                int delta;
                // This branch also scales the step by (100 - fadeLevel), so the step grows as the
                // level falls. At 100 the product is 0 and the forced step of 1 starts the
                // fade-out.
                if ((delta = (100 - fadeLevel) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((fadeLevel -= delta) <= 0) {
                    fadeLevel = 0;
                }
            }
            tickCount++;
            if (campaignMode || endlessMode) {
                if (gameMode == 6 && achievements[13][0] == 0) {
                    GameLogic.recordCompletedStage(13);
                }
                GameLogic.tick();
            }
            // In challenge event 13 the score gains 10 every 10 * frameSkip frames.
            if (challengeMode && activeEvent == 13 && timeLeft % (frameSkip * 10) == 0) {
                displayScore += 10;
            }
            if (tutorialMode) {
                GameLogic.advanceLevel();
            }
            if (timeLeft > 0) {
                timeLeft--;
                animTick++;
                // In endless mode time is topped up by 1000 whenever it drops below 100, so it
                // never reaches zero.
                if (endlessMode && timeLeft < 100) {
                    timeLeft += 1000;
                }
            }
            if (rampTimer > 0) {
                rampTimer--;
                int remaining;
                if (campaignMode && feverMode < 4 && (remaining = targetScore - displayScore) > 0) {
                    // Spreads the remaining gap over the ramp frames still left. Example: a gap of
                    // 300 with rampTimer 5 adds 60.
                    displayScore += remaining / rampTimer;
                }
                if (endlessMode) {
                    if (feverMode == 4 && timeLeft % frameSkip == 0) {
                        bonusTicks++;
                    }
                    shakeAmount /= 2;
                }
            }
            // feverTimer stops at 1, not 0. While it sits at 1, updateStageTriggers runs at the
            // end of every frame.
            if (feverTimer > 1) {
                feverTimer--;
            }
            if (animTick > 110 * frameSkip) {
                animTick = 0;
            }
            if (itemSwitchTimer > 0 && --itemSwitchTimer == 0) {
                if (itemCounts[selectedItem] <= 0) {
                    selectedItem = GameLogic.nextHealthyItem();
                }
                if (GameLogic.isQuickBarFull() && feverTimer == 0 && !endlessMode) {
                    // A fever starts only when the quick bar is full, no fever is running and the
                    // mode is not endless. It lasts 120 * frameSkip frames but is cut to timeLeft
                    // - 1, so it reaches 1 before time runs out. Example: timeLeft 100 gives 99.
                    feverTimer = (short) (120 * frameSkip);
                    feverMode = 2;
                    if (feverTimer >= timeLeft) {
                        feverTimer = (short) (timeLeft - 1);
                    }
                }
            }
            if (eventRunning) {
                eventTimer--;
                // Event 15 drains speed by 25 / frameSkip per frame, down to 0.
                if (activeEvent == 15 && speed > 0 && (speed -= 25 / frameSkip) < 0) {
                    speed = 0;
                }
                // Once the event timer runs out, the status line is rebuilt every frame for as
                // long as the event is running.
                if (eventTimer <= 0) {
                    GameLogic.buildStatusLine(activeEvent, false);
                }
            } else if (stageNumber == 31) {
                GameLogic.addTimer(activeEvent);
                if (eventCountdown > 0 && --eventCountdown == 0) {
                    GameLogic.buildStatusLine(activeEvent, true);
                }
            }
            if (itemUseTimer > 0) {
                // Three frames before the item-use timer ends, an item with no count left is
                // swapped for the default. One frame before the end, the default item is restored
                // whatever the count.
                if (--itemUseTimer == 3 * frameSkip && itemCounts[selectedItem] <= 0) {
                    selectedItem = (byte) defaultItem;
                }
                if (itemUseTimer == 1 * frameSkip) {
                    selectedItem = (byte) defaultItem;
                    if (GameLogic.isQuickBarFull() && feverTimer == 0 && !endlessMode) {
                        feverTimer = (short) (120 * frameSkip);
                        feverMode = 2;
                        if (feverTimer >= timeLeft) {
                            feverTimer = (short) (timeLeft - 1);
                        }
                    }
                }
            }
            if (lockTimer > 0) {
                lockTimer--;
                // When a lock ends, the saved item and direction come back. If the saved item has
                // run out, the next ring item is taken instead.
                if (lockActive > 0 && lockTimer == 0) {
                    lockActive = 0;
                    selectedItem = (byte) savedItem;
                    if (itemCounts[selectedItem] == 0) {
                        selectedItem = GameLogic.peekNextRing(selectedItem);
                    }
                    playerDirection = savedDirection;
                }
                if (GameLogic.isQuickBarFull() && feverTimer == 0 && !endlessMode) {
                    feverTimer = (short) (120 * frameSkip);
                    feverMode = 2;
                    if (feverTimer >= timeLeft) {
                        feverTimer = (short) (timeLeft - 1);
                    }
                }
            }
            if (messageTimer > 0 && --messageTimer <= 0) {
                messageLines = null;
            }
            if (hintTimer > 0) {
                hintTimer--;
            }
            if (comboTextTimer > 0 && --comboTextTimer <= 0) {
                comboText = "";
            }
            if (blinkTimer > 0) {
                blinkTimer--;
            }
            if (flashTimer > 0) {
                flashTimer--;
            }
            if (windTimer > 0) {
                windTimer--;
            } else {
                // The new wind period is (250 - roll * 25) * frameSkip frames, with roll taken
                // between windStrength / 2 and windStrength. Example: windStrength 10, roll 6 and
                // frameSkip 2 give 200 frames.
                windTimer = (short) ((250 - HG.randomRange(windStrength / 2, windStrength) * 25) * frameSkip);
                windTarget = (short) HG.randomRange(windMin, windMax);
                // The new target is flipped negative only when the current wind is positive.
                if (HG.random(10 / frameSkip) < windStrength && wind > 0) {
                    windTarget = (short) -windTarget;
                }
            }
            if (windTarget != wind) {
                // Wind moves toward its target by windMax / 20 per frame, which is 7 for windMax
                // 150. It is clamped so it never passes the target. Star speed is recomputed only
                // on frames where the wind changed.
                if (wind < windTarget && (wind += windMax / 20) > windTarget) {
                    wind = windTarget;
                }
                if (wind > windTarget && (wind -= windMax / 20) < windTarget) {
                    wind = windTarget;
                }
                GameLogic.updateStarSpeed();
            }
            GameLogic.updateObjects();
            if (!skipParticles) {
                GameLogic.updateSprites();
            }
            if (!skipProjectiles) {
                GameLogic.updateProjectiles();
            }
            if (!skipEnemies) {
                GameLogic.updateEnemies();
            }
            GameLogic.moveStars();
            GameLogic.updateEffects();
            GameLogic.updateTimers();
            // Strong wind pushes the speed up or down depending on the travel direction
            if (wind > 100) {
                // Only wind beyond plus or minus 100 pushes. Example: wind 130 with windResistance
                // 0 gives excess 30 and push 6. Direction 0 loses 6 and direction 1 gains 6.
                short excess = (short) (wind - 100);
                short resisted = (short) (excess - windResistance);
                short scaled = (short) (resisted * (100 - windResistance) / 100);
                short push = (short) (scaled / 5);
                if (push > 0 && direction == 0) {
                    speed -= push;
                } else if (push > 0 && direction == 1) {
                    speed += push;
                }
            } else if (wind < -100) {
                // Here excess and push are negative. Example: wind -130 gives push -6. Direction 1
                // adds it and slows, while direction 0 subtracts it and speeds up, mirroring the
                // positive case.
                short excess = (short) (wind + 100);
                short resisted = (short) (excess + windResistance);
                short scaled = (short) (resisted * (100 - windResistance) / 100);
                short push = (short) (scaled / 5);
                if (push < 0 && direction == 1) {
                    speed += push;
                } else if (push < 0 && direction == 0) {
                    speed -= push;
                }
            }
            // The order matters here. Speed is capped first and friction taken after, so a capped
            // speed of 800 is stored as 797 with friction 3. The floor at 0 keeps friction from
            // reversing motion.
            if (speed >= maxSpeed) {
                speed = maxSpeed;
            }
            if (speed > 0) {
                speed -= friction;
            }
            if (speed < 0) {
                speed = 0;
            }
            if (autoSpeed) {
                GameLogic.updateSpeed();
            }
            if (direction == 1) {
                // distanceFraction holds hundredths of a distance unit. Example: speed 300,
                // scaleMultiplier 4, scaleDivisor 2, frameSkip 1 adds 600, which the loop below
                // turns into 6 whole units. Direction 0 subtracts instead, so distance falls.
                distanceFraction += speed * scaleMultiplier / (scaleDivisor * frameSkip);
            } else {
                distanceFraction -= (short) (speed * scaleMultiplier / (scaleDivisor * frameSkip));
            }
            while (distanceFraction >= 100) {
                distanceFraction -= 100;
                distance++;
            }
            while (distanceFraction <= -100) {
                distanceFraction += 100;
                distance--;
            }
            // Achievement 7 uses [7][1] == -1 as "not started". It records the first direction
            // travelled above speed 100. Travelling the other way later sets it to 99999, which
            // matches neither direction again.
            if (achievements[7][0] == 0) {
                if (achievements[7][1] == -1 && speed > 100) {
                    achievements[7][1] = direction;
                }
                if (achievements[7][1] == 1 && direction == 0) {
                    achievements[7][1] = 99999;
                }
                if (achievements[7][1] == 0 && direction == 1) {
                    achievements[7][1] = 99999;
                }
            }
            if (speed > 100) {
                short sparkleInterval;
                // Sparkles come more often as speed rises. Example: speed 400 and frameSkip 1 give
                // every 6th frame, never more often than every 3rd. Size is random from 1 up to
                // speed / 100, capped at 5.
                if ((sparkleInterval = (short) ((1000 - speed) / (100 * frameSkip))) < 3) {
                    sparkleInterval = 3;
                }
                short sparkleRange;
                if ((sparkleRange = (short) (speed / 100)) > 5) {
                    sparkleRange = 5;
                }
                short sparkleSize = (short) (HG.random(sparkleRange) + 1);
                if (timeLeft % sparkleInterval == 0) {
                    if (direction == 1) {
                        GameLogic.addSparkle(distance, (short) (-speed / 2), sparkleSize);
                    } else {
                        GameLogic.addSparkle((short) (distance + trackOffset - HG.layoutData[760]), (short) (speed / 2), sparkleSize);
                    }
                }
            }
            GameLogic.updateScroll();
            // spawnTimer is only decremented here. While it stays at or below zero, a new spawn
            // level is chosen every frame.
            if (--spawnTimer <= 0) {
                GameLogic.setSpawnLevel((short) HG.random(3));
            }
            if (--movementTimer <= 0) {
                GameLogic.setMovementMode(0);
            }
            // Combo detection over the last few sampled intervals
            if (timeLeft % comboInterval == 0 && rampTimer == 0) {
                // comboHistory is a 20-entry ring indexed by sample number. timeLeft counts down,
                // so slot + 1, slot + 2 and so on are older samples. The slot before this one is
                // the next to be reached, so it is cleared here. Example: timeLeft 500 with
                // comboInterval 50 gives slot 10, clears slot 9 and reads slots 10 to 14.
                short slot = (short) (timeLeft / comboInterval % 20);
                comboHistory[(slot + 20 - 1) % 20] = 0;
                if (comboHistory[slot] >= comboTable[4][1]) {
                    // The levels are tested in rising order and each one overwrites combo. The
                    // highest level whose run of older samples meets its thresholds wins. Level 7
                    // needs five samples in a row, level 4 only two.
                    int combo = 0;
                    if (comboHistory[(slot + 1) % 20] >= comboTable[4][1]) {
                        combo = 4;
                    }
                    if (comboHistory[slot] >= comboTable[5][1] && comboHistory[(slot + 1) % 20] >= comboTable[4][1] && comboHistory[(slot + 1) % 20] >= comboTable[4][1]) {
                        combo = 5;
                    }
                    if (comboHistory[slot] >= comboTable[6][1] && comboHistory[(slot + 1) % 20] >= comboTable[5][1] && comboHistory[(slot + 2) % 20] >= comboTable[4][1]
                            && comboHistory[(slot + 3) % 20] >= comboTable[4][1]) {
                        combo = 6;
                    }
                    if (comboHistory[slot] >= comboTable[7][1] && comboHistory[(slot + 1) % 20] >= comboTable[6][1] && comboHistory[(slot + 2) % 20] >= comboTable[5][1]
                            && comboHistory[(slot + 3) % 20] >= comboTable[4][1] && comboHistory[(slot + 4) % 20] >= comboTable[4][1]) {
                        combo = 7;
                    }
                    // comboTable[combo][0] counts how often this level was reached and [2] is its
                    // bonus. The spawn level passed on is combo + 2, which gives 6 to 9.
                    if (combo >= 4) {
                        comboTable[combo][0]++;
                        bonusScore += comboTable[combo][2];
                        GameLogic.setSpawnLevel((short) (combo + 6 - 4));
                        if (combo == 4) {
                            comboText = HG.getText(20);
                        }
                        if (combo == 5) {
                            comboText = HG.getText(23);
                        }
                        if (combo == 6) {
                            comboText = HG.getText(22);
                        }
                        if (combo == 7) {
                            comboText = HG.getText(21);
                            HG.playSoundOnce(24);
                            if (HG.isVibrateEnabled(4)) {
                                Display.getDisplay(midlet).vibrate(300);
                            }
                        }
                        comboTextTimer = 20;
                    }
                }
            }
            if (screenState == 19) {
                GameLogic.updateState();
            }
            if (feverTimer == 1) {
                GameLogic.updateStageTriggers();
            }
            // Pending results interrupt play only after the whole frame has been updated.
            if (pendingResults > 0) {
                setScreen(22);
                return;
            }
            break;

        case 17: // '\021'
            setScreen(16);
            return;

        case 21: // '\025'
            {
                int boxClick = GameLogic.getBoxClick(pointerX, pointerY, 21);
                // A tap is consumed once. Box click 99 acts as the right soft key and 98 as the
                // left.
                if (pointerPressed) {
                    pointerPressed = false;
                    if (boxClick == 99) {
                        softKeyRightPressed = true;
                    }
                    if (boxClick == 98) {
                        softKeyLeftPressed = true;
                    }
                }
                // A box click confirms only after popupDelay has run down. Until then the state
                // returns early each frame.
                if (GameLogic.callBoxClick(infoBox, boxClick) && popupDelay == 0) {
                    softKeyLeftPressed = true;
                }
                if (popupDelay > 0) {
                    popupDelay--;
                    return;
                }
                break;
            }

        case 22: // '\026'
            {
                int boxClick = GameLogic.getBoxClick(pointerX, pointerY, 22);
                if (pointerPressed) {
                    pointerPressed = false;
                    if (boxClick == 99) {
                        softKeyRightPressed = true;
                    }
                    if (boxClick == 98) {
                        softKeyLeftPressed = true;
                    }
                }
                if (GameLogic.callBoxClick(summaryBox, boxClick)) {
                    softKeyLeftPressed = true;
                }
                if (transitionDirection == 1) {
                    int delta;
                    if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    // Completion is detected only by landing exactly on 100. The eased step must
                    // therefore never carry transitionPercent past 100, or transitionDirection
                    // would stay at 1.
                    if ((transitionPercent += delta) == 100) {
                        transitionDirection = 0;
                    }
                }
                if (transitionDirection == -1) {
                    int delta;
                    // The step is still based on (100 - transitionPercent), so leaving starts at a
                    // single unit and speeds up as the percentage drops toward 0.
                    if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    if ((transitionPercent -= delta) <= 0) {
                        // Each summary consumes one pending result as it closes, then play resumes
                        // in state 16.
                        pendingResults--;
                        setScreen(16);
                        return;
                    }
                }
                break;
            }

        case 32: // ' '
            setScreen(33);
            return;

        case 33: // '!'
            {
                GameLogic.handleScrollInput();
                if (transitionDirection == 1) {
                    int delta;
                    if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    if ((transitionPercent += delta) == 100) {
                        transitionDirection = 0;
                    }
                }
                if (transitionDirection == -1) {
                    int delta;
                    if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    if ((transitionPercent -= delta) <= 0) {
                        if (!exitToMap) {
                            // Owning item 11 or 12 clears item 10 before play starts.
                            if (itemCounts[11] > 0 || itemCounts[12] > 0) {
                                itemCounts[10] = 0;
                            }
                            setScreen(17);
                        } else {
                            setScreen(96);
                        }
                    }
                }
                if (keyRepeatDelay > 0) {
                    keyRepeatDelay--;
                }
                if (infoTimer > 0) {
                    infoTimer--;
                }
                speedBonus = GameLogic.computeScore();
                short filledCount = 0;
                for (short i = 0; i < inventorySize; i++) {
                    // Only slots whose low byte (value % 256) is 1 to 9 count. lastFilledSlot is
                    // the index after the last such slot, not how many there are. Example: low
                    // bytes 3, 0, 5, 0 give 3.
                    if (inventorySlots[i] % 256 > 0 && inventorySlots[i] % 256 <= 9) {
                        filledCount = (short) (i + 1);
                    }
                }
                lastFilledSlot = (byte) filledCount;
                // The title and info boxes are rebuilt only when the page or cursor moved or a
                // refresh was asked for, not every frame.
                if (shopPage != lastShopPage || shopCursor != lastShopCursor || refreshShop) {
                    lastShopPage = shopPage;
                    lastShopCursor = shopCursor;
                    if (refreshShop) {
                        refreshShop = false;
                    }
                    skipInfo = false;
                    titleBox = null;
                    TextLayout.setFontSize(titleBox = TextLayout.prepareImage(titleBoxWidth, titleBoxHeight, 5, 0, 0), 4 / frameSkip, 0);
                    infoBox = null;
                    TextLayout.setFontSize(infoBox = TextLayout.prepareImage(infoBoxWidth, infoBoxHeight, 0, 193, 0), 0, 0);
                    if (stageIntro) {
                        textBuffer = HG.getText(65631 + stageNumber - 1);
                        TextLayout.addLabelString(infoBox, textBuffer, infoColors);
                        infoTimer = 80;
                    } else if (showShopHint) {
                        textBuffer = HG.getText(65857);
                        TextLayout.addLabelString(infoBox, textBuffer, infoColors);
                        infoTimer = 20;
                    } else if (shopItems[shopPage + shopCursor] <= 21) {
                        textBuffer = new StringBuffer().append(" ").append(HG.getText(143 + shopItems[shopPage + shopCursor] - 1)).append(" ")
                                .toString();
                        TextLayout.addLabelString(titleBox, textBuffer, titleColors);
                        if (shopItems[shopPage + shopCursor] <= 9) {
                            textBuffer = new StringBuffer().append(HG.getText(65852)).append(" ").append(itemValues[shopItems[shopPage + shopCursor]])
                                    .append("\n").toString();
                        } else {
                            textBuffer = new StringBuffer().append(HG.getText(65851)).append(" ").append(itemValues[shopItems[shopPage + shopCursor]])
                                    .append("\n").toString();
                        }
                        // The low five bits of itemFlags, 0 to 31, choose between one text for
                        // zero and a second text followed by the number.
                        if ((itemFlags[shopItems[shopPage + shopCursor] - 1] & 0x1f) == 0) {
                            textBuffer = new StringBuffer().append(textBuffer).append(HG.getText(65849)).toString();
                        } else {
                            textBuffer = new StringBuffer().append(textBuffer).append(HG.getText(65850)).append(" ")
                                    .append(itemFlags[shopItems[shopPage + shopCursor] - 1] & 0x1f).toString();
                        }
                        TextLayout.addLabelString(infoBox, textBuffer, infoColors);
                        textBuffer = new StringBuffer().append("\n").append(HG.getText(122 + shopItems[shopPage + shopCursor] - 1)).toString();
                        TextLayout.addLabelString(infoBox, textBuffer, infoColors);
                        infoTimer = 40;
                    } else if (shopItems[shopPage + shopCursor] >= 40 && shopItems[shopPage + shopCursor] <= 43) {
                        textBuffer = new StringBuffer().append(" ").append(HG.getText(65853 + shopItems[shopPage + shopCursor] - 40)).append(" ")
                                .toString();
                        TextLayout.addLabelString(titleBox, textBuffer, titleColors);
                        if (shopItems[shopPage + shopCursor] == 41) {
                            if (lastFilledSlot == 0) {
                                textBuffer = HG.getText(65848);
                                TextLayout.addLabelString(infoBox, textBuffer, infoColors);
                                infoTimer = 40;
                            } else {
                                skipInfo = true;
                            }
                        } else if (shopItems[shopPage + shopCursor] == 43) {
                            if (specialCount == 0) {
                                textBuffer = HG.getText(65847);
                                TextLayout.addLabelString(infoBox, textBuffer, infoColors);
                                infoTimer = 40;
                            } else {
                                skipInfo = true;
                            }
                        } else {
                            skipInfo = true;
                        }
                    }
                }
                // While skipInfo is set the info timer is held at 0 every frame.
                if (skipInfo) {
                    infoTimer = 0;
                    return;
                }
                break;
            }

        case 48: // '0'
            setScreen(49);
            return;

        case 49: // '1'
            if (resetPending) {
                // A pending reset clears queued requests, restores the poll defaults the fields
                // start with, and posts event 28 once.
                HG.pendingRequests.removeAllElements();
                pollInterval = 5000L;
                pollStart = -1L;
                Events.post(28);
                resetPending = false;
            }
            GameLogic.handleClick();
            // barScale is points per percent. Example: 1500 counted with barScale 20 gives 75, and
            // the bar is capped at 100.
            if ((scoreBar = countedScore / barScale) > 100) {
                scoreBar = 100;
            }
            if ((bonusBar = countedBonus / barScale) > 100) {
                bonusBar = 100;
            }
            if (transitionDirection == 1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent += delta) == 100) {
                    transitionDirection = 0;
                }
            }
            if (transitionDirection == -1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent -= delta) <= 0) {
                    transitionPercent = 0;
                    transitionDirection = 0;
                    setScreen(128);
                }
            }
            if (transitionDirection == 0) {
                // Count the pending points into the displayed totals
                if (pendingBonus > 0) {
                    int delta;
                    // Large amounts count down in big steps and the last 20 one at a time.
                    // Example: 700 pending with frameSkip 2 counts 25 per frame.
                    if (pendingBonus > 600) {
                        delta = 50 / frameSkip;
                    } else if (pendingBonus > 200) {
                        delta = 30 / frameSkip;
                    } else if (pendingBonus > 20) {
                        delta = 10 / frameSkip;
                    } else {
                        delta = 1;
                    }
                    countedBonus += delta;
                    // If a step overshoots, the negative remainder is added back. countedBonus
                    // then ends exactly at the amount that was pending.
                    if ((pendingBonus -= delta) < 0) {
                        countedBonus += pendingBonus;
                        pendingBonus = 0;
                    }
                }
                if (pendingScore > 0) {
                    int delta;
                    if (pendingScore > 600) {
                        delta = 50 / frameSkip;
                    } else if (pendingScore > 200) {
                        delta = 30 / frameSkip;
                    } else if (pendingScore > 20) {
                        delta = 10 / frameSkip;
                    } else {
                        delta = 1;
                    }
                    countedScore += delta;
                    if ((pendingScore -= delta) < 0) {
                        countedScore += pendingScore;
                        pendingScore = 0;
                    }
                }
                if (pendingBonus > 0) {
                    // The tick restarts at frameSkip when tick / frameSkip reaches 4, so tick /
                    // frameSkip cycles 1, 2, 3. Example: with frameSkip 2, ticks 2 to 7 map to 1
                    // to 3, and 8 resets to 2.
                    if (++bonusTick / frameSkip == 4) {
                        bonusTick = frameSkip;
                    }
                } else {
                    bonusTick = 0;
                    if (!resultShown) {
                        resultFrame = 0;
                    }
                }
                if (pendingScore > 0) {
                    if (++scoreTick / frameSkip == 4) {
                        scoreTick = frameSkip;
                    }
                } else {
                    scoreTick = 0;
                    if (!resultShown) {
                        resultIcon = 0;
                    }
                }
                // This runs once, after both amounts are fully counted. finalScore against
                // requiredScore picks the pass or fail icon. newRecord picks the text variant.
                if (pendingBonus <= 0 && pendingScore <= 0 && !resultShown) {
                    resultShown = true;
                    if (finalScore >= requiredScore) {
                        resultIcon = 6;
                        resultFrame = 3;
                        if (newRecord) {
                            textBuffer = new StringBuffer().append(" ").append(HG.getText(65574)).append(" ").toString();
                        } else {
                            textBuffer = new StringBuffer().append(" ").append(HG.getText(65570)).append(" ").toString();
                        }
                    }
                    if (finalScore < requiredScore) {
                        resultIcon = 5;
                        resultFrame = 2;
                        if (newRecord) {
                            textBuffer = new StringBuffer().append(" ").append(HG.getText(65572)).append(" ").toString();
                        } else {
                            textBuffer = new StringBuffer().append(" ").append(HG.getText(65569)).append(" ").toString();
                        }
                    }
                    resultBox = null;
                    TextLayout.setFontSize(resultBox = TextLayout.prepareImage(resultBoxWidth, resultBoxHeight, 5, 0, 0), 4 / frameSkip, 0);
                    TextLayout.addLabelString(resultBox, textBuffer, resultColors);
                    return;
                }
            }
            break;

        case 64: // '@'
            setScreen(65);
            return;

        case 65: // 'A'
            GameLogic.handleMapInput();
            if (transitionDirection == 1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent += delta) == 100) {
                    transitionDirection = 0;
                }
            }
            if (transitionDirection == -1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent -= delta) <= 0) {
                    setScreen(96);
                }
            }
            // idleTicks free-runs from 9999 down to 0 and wraps.
            if (--idleTicks < 0) {
                idleTicks += 10000;
                return;
            }
            break;

        case 71: // 'G'
        case 72: // 'H'
            GameLogic.handleGridInput();
            // Grid cells are indexed row by row. The cursor eases toward the cell origin and moves
            // at least one pixel per frame.
            gridIndex = gridColumn + gridRow * gridWidth;
            cursorTargetX = gridOriginX + gridColumn * gridSpacingX;
            cursorTargetY = gridOriginY + gridRow * gridSpacingY;
            if (cursorTargetX < cursorX) {
                int delta;
                if ((delta = (cursorTargetX - cursorX) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = -1;
                }
                cursorX += delta;
            }
            if (cursorTargetX > cursorX) {
                int delta;
                if ((delta = (cursorTargetX - cursorX) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                cursorX += delta;
            }
            if (cursorTargetY < cursorY) {
                int delta;
                if ((delta = (cursorTargetY - cursorY) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = -1;
                }
                cursorY += delta;
            }
            if (cursorTargetY > cursorY) {
                int delta;
                if ((delta = (cursorTargetY - cursorY) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                cursorY += delta;
            }
            if (--idleTicks < 0) {
                idleTicks += 10000;
                return;
            }
            break;

        case 80: // 'P'
            setScreen(82);
            return;

        case 82: // 'R'
            GameLogic.handleDetailInput();
            if (transitionDirection == 1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent += delta) == 100) {
                    transitionDirection = 0;
                    effectTick = 0;
                }
            }
            if (transitionDirection == -1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent -= delta) <= 0) {
                    transitionPercent = 0;
                    transitionDirection = 0;
                    effectTick = 0;
                    setScreen(64);
                }
            }
            if (transitionDirection == 0 && --effectCountdown == 0) {
                leftEffect = nextLeftEffect;
                rightEffect = nextRightEffect;
            }
            // effectCountdown keeps falling below zero after the swap, which happens only at
            // exactly 0. It then serves as a frame clock for these phase tests. Low nibble 4
            // selects the flicker, and bit 0x10 the spark on the left or the blink on the right.
            if (((leftEffect & 0xf) == 4 || (rightEffect & 0xf) == 4) && (effectCountdown + 100000) % frameSkip == 0) {
                flickerFrame = HG.random(3);
                // The flicker frame is forced to 0 while no info box exists or a transition runs.
                if (infoBox == null || transitionDirection != 0) {
                    flickerFrame = 0;
                }
            }
            if ((leftEffect & 0x10) == 16 && (effectCountdown + 100000) % (frameSkip << 2) == 0) {
                sparkFrame = HG.random(2);
            }
            if ((rightEffect & 0x10) == 16 && (effectCountdown + 100000) % (frameSkip << 1) == 0) {
                blinkPhase = (blinkPhase + 1) % 2;
                return;
            }
            break;

        case 96: // '`'
            setScreen(97);
            return;

        case 97: // 'a'
            {
                GameLogic.handleSlotSelect();
                if (leftCooldown > 0) {
                    leftCooldown--;
                }
                if (rightCooldown > 0) {
                    rightCooldown--;
                }
                if (transitionDirection == 1) {
                    int delta;
                    if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    if ((transitionPercent += delta) == 100) {
                        transitionDirection = 0;
                    }
                }
                if (transitionDirection == -1) {
                    int delta;
                    if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    if ((transitionPercent -= delta) <= 0) {
                        transitionPercent = 0;
                        transitionDirection = 0;
                        // On leaving, the bonus for the chosen slot is fixed. Campaign goes on to
                        // state 32. Tutorial grants its starting items and goes straight to play.
                        slotBonus = (short) slotBonusTable[selectedSlot];
                        if (campaignMode) {
                            setScreen(32);
                        }
                        if (tutorialMode) {
                            itemCounts[11] = 1;
                            itemCounts[3] = 20;
                            itemCounts[6] = 20;
                            setScreen(17);
                        }
                    }
                }
                // Both results are thrown away. These calls matter only through any state
                // HG.random keeps.
                HG.random(2);
                HG.random(2);
                if (keyRepeatDelay > 0) {
                    keyRepeatDelay--;
                }
                for (int i = 0; i < 7; i++) {
                    if (selectedSlot == i) {
                        // The selected bar grows by 4 / frameSkip up to barMax / 3. The others
                        // shrink by 2 / frameSkip.
                        if (barHeights[i] < barMax / 3) {
                            barHeights[i] += 4 / frameSkip;
                        }
                    } else if (barHeights[i] > 0) {
                        barHeights[i] -= 2 / frameSkip;
                    }
                    barPhases[i] += (HG.random(6) + 4) * (2 / frameSkip);
                    // barPhases runs 0 to 200 as a triangle wave. The offset rises up to phase 100
                    // and falls after it. Example: phase 150 with scale 4 / 2 gives 50 / 25 * 4 /
                    // 4 = 2.
                    if (barPhases[i] < 100) {
                        barOffsets[i] = barPhases[i] / 25 * scaleMultiplier / (scaleDivisor << 1);
                    }
                    if (barPhases[i] >= 100) {
                        barOffsets[i] = (200 - barPhases[i]) / 25 * scaleMultiplier / (scaleDivisor << 1);
                        if (barPhases[i] > 200) {
                            barPhases[i] -= 200;
                        }
                    }
                }
                if (transitionDirection == 0) {
                    if (slotTarget < slotScroll) {
                        int delta;
                        if ((delta = (slotTarget - slotScroll) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                            delta = -1;
                        }
                        slotScroll += delta;
                    }
                    if (slotTarget > slotScroll) {
                        int delta;
                        if ((delta = (slotTarget - slotScroll) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                            delta = 1;
                        }
                        slotScroll += delta;
                        return;
                    }
                    break;
                }
                // During a transition the strip slides in from three slot spacings away. At 0
                // percent it sits at slotTarget + 3 * slotSpacing, and at 100 percent at
                // slotTarget.
                slotScroll = (short) ((100 - transitionPercent) * slotSpacing * 3 / 100 + slotTarget);
                return;
            }

        case 129: // '\201'
            if (--frameCounter <= 0) {
                frameCounter = 10000;
            }
            // Shake is -1, 0 or 1 times the strength, scaled. During fade-out the strength drops
            // by one every frameSkip frames.
            shakeX = (HG.random(3) - 1) * shakeStrength * scaleMultiplier / scaleDivisor;
            shakeY = (HG.random(3) - 1) * shakeStrength * scaleMultiplier / scaleDivisor;
            if (leftCooldown > 0) {
                leftCooldown--;
            }
            if (rightCooldown > 0) {
                rightCooldown--;
            }
            if (upCooldown > 0) {
                upCooldown--;
            }
            if (downCooldown > 0) {
                downCooldown--;
            }
            if (transitionDirection == 1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent += delta) == 100) {
                    transitionDirection = 0;
                }
            }
            if (transitionDirection == -1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                transitionPercent -= delta;
                fadeTicks++;
                if (shakeStrength > 0 && fadeTicks % frameSkip == 0) {
                    shakeStrength--;
                }
                if (transitionPercent <= 0) {
                    GameLogic.resetGame();
                }
            }
            GameLogic.updateMode();
            if (frameCounter % frameSkip == 0) {
                for (int i = 0; i < transitionCount; i++) {
                    // transitionData rows hold x, y, a resting value, the current value and a
                    // direction. A positive direction raises the current value to 3, then steps
                    // back one and stops. A negative one lowers it to the resting value. Rows
                    // advance once every frameSkip frames.
                    if (transitionData[i][4] > 0) {
                        if (transitionData[i][3] < 3) {
                            transitionData[i][3]++;
                        } else {
                            transitionData[i][4] = 0;
                            transitionData[i][3]--;
                        }
                    } else if (transitionData[i][4] < 0) {
                        if (transitionData[i][2] < transitionData[i][3]) {
                            transitionData[i][3]--;
                        } else {
                            transitionData[i][4] = 0;
                        }
                    }
                }
            }
            // Camera targets are the selected row's coordinates scaled by scaleMultiplier /
            // scaleDivisor, which doubles them with the defaults 4 and 2.
            targetCameraX = transitionData[selectedTransition][0] * scaleMultiplier / scaleDivisor;
            if ((targetCameraY = transitionData[selectedTransition][1] * scaleMultiplier / scaleDivisor) < cameraY) {
                int delta;
                if ((delta = (targetCameraY - cameraY) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = -1;
                }
                cameraY += delta;
            }
            if (targetCameraY > cameraY) {
                int delta;
                if ((delta = (targetCameraY - cameraY) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                cameraY += delta;
            }
            if (targetCameraX < cameraX) {
                int delta;
                if ((delta = (targetCameraX - cameraX) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = -1;
                }
                cameraX += delta;
            }
            if (targetCameraX > cameraX) {
                int delta;
                if ((delta = (targetCameraX - cameraX) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                    delta = 1;
                }
                cameraX += delta;
            }
            // Scrolling applies only when the content is taller than the view. Past half the
            // content height it pins to the bottom, where viewHeight - contentHeight is negative.
            // Otherwise it pins to the top.
            if (contentHeight > viewHeight) {
                if (cameraY > contentHeight / 2) {
                    targetScroll = viewHeight - contentHeight;
                } else {
                    targetScroll = 0;
                }
                if (targetScroll < scrollOffset) {
                    int delta;
                    if ((delta = (targetScroll - scrollOffset) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                        delta = -1;
                    }
                    scrollOffset += delta;
                }
                if (targetScroll > scrollOffset) {
                    int delta;
                    if ((delta = (targetScroll - scrollOffset) * easeTable[frameSkip << 1] / easeTable[(frameSkip << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    scrollOffset += delta;
                    return;
                }
            }
            break;

        default:
            break;
        }
    }
}
