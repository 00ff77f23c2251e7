import javax.microedition.lcdui.Graphics;

/**
 * The game rules, tables and per-screen logic that HG, the GameState screens and HudRenderer call.
 * Everything is static and works on GameState's fields.
 */
public final class GameLogic {
    // The saved game's record store; HG's store 1 keeps the settings.
    private static final int SAVE_STORE = 2;

    // The id of the status message shown last (appendLog), and the held item gauge's direction.
    private static int lastLogId = -1;
    private static int swayStep = 1;

    // The tutorial's steps, as text ids of a control's name and its use: move, switch item,
    // throw, aim (the side throws).
    private static final int[] TUTORIAL_HINTS = { 131078, 131073, 131084, 131076, 131079, 131077, 131081, 131075 };
    // The hints' text: font 2, dark on the light speech bubble.
    private static final int[] HINT_STYLE = { 1, 0, 0, 2, 0, 0x202020, 0 };
    // The map's texts: "Chapter", then the options locked, start, restart, play and "Replay level".
    private static final int MAP_TEXT = 50;
    // The text of each map option below 12: 0 locked, 1 start, 2 continue, 3 restart, 7 play, 8 yes, 9 back.
    private static final int[] OPTION_TEXTS = { 51, 52, 71, 53, 0, 0, 0, 54, 120, 67 };

    // Menu text slots: the box (x, y, w, h, flags) from setItem, the clip from setBounds, the step
    // per drawing from setScroll and the distance scrolled so far.
    private static int[][] slotBox = new int[5][];
    private static int[][] slotClip = new int[5][];
    private static int[][] slotStep = new int[5][2];
    private static int[] slotOffset = new int[5];

    /**
     * One step of the menu backdrop: the stars twinkle, the decorations drift, and the hero walks
     * along the ground, turning at the edges and now and then throwing (actionTimer counts the
     * throw from 0; at 20 * tickScale and above the hero just walks).
     */
    static void updateMotion() {
        GameState.animTick++;
        for (int i = 0; i < GameState.starCount; i++) {
            GameState.starPhase[i] = (GameState.starPhase[i] + 1) % (25 * GameState.tickScale);
        }
        for (int i = 0; i < GameState.decorationCount; i++) {
            if (GameState.animTick % (4 * GameState.tickScale) == 0
                    && (GameState.decorationOffsetX[i] += 1) + GameState.decorationX[i] > GameState.screenWidth) {
                GameState.decorationOffsetX[i] = -GameState.decorationX[i] - HG.spriteData[9 * 12 + 4];
            }
        }
        int step = GameState.cellSize / GameState.cellDiv;
        if (GameState.actionTimer < 20 * GameState.tickScale) {
            GameState.actionTimer++;
        } else {
            GameState.heroX += GameState.heroDirection > 0 ? step : -step;
            if (GameState.heroX < GameState.screenWidth / 8) {
                GameState.heroDirection = 1;
            } else if (GameState.heroX > GameState.screenWidth * 5 / 8) {
                GameState.heroDirection = 0;
            }
            if (HG.randomInt(60 * GameState.tickScale) == 0) {
                GameState.actionTimer = 0;
                GameState.effectX = GameState.heroX + (GameState.heroDirection > 0 ? -40 : 60) * step;
                GameState.effectY = GameState.heroY - 20 * step;
            }
        }
        GameState.heroOffsetY = -(GameState.animTick / (2 * GameState.tickScale) % 2);
    }

    /**
     * Places the menu backdrop: the decorations above the ground, the stars in the sky and the
     * hero on the ground.
     */
    static void spawnDecorations() {
        int ground = GameState.screenHeight - HG.spriteData[11 * 12 + 5] / 2 - HG.spriteData[12 * 12 + 5]
                - HG.spriteData[13 * 12 + 5];
        GameState.decorationCount = 3;
        GameState.decorationX = new int[3];
        GameState.decorationY = new int[3];
        GameState.decorationOffsetX = new int[3];
        GameState.decorationOffsetY = new int[3];
        for (int i = 0; i < 3; i++) {
            GameState.decorationX[i] = HG.randomInt(GameState.screenWidth);
            GameState.decorationY[i] = HG.randomInt(Math.max(1, ground / 2));
        }
        GameState.starCount = 20;
        GameState.starX = new int[20];
        GameState.starY = new int[20];
        GameState.starPhase = new int[20];
        for (int i = 0; i < 20; i++) {
            GameState.starX[i] = HG.randomInt(GameState.screenWidth);
            GameState.starY[i] = 1 + HG.randomInt(Math.max(1, ground - 1));
            GameState.starPhase[i] = HG.randomInt(25 * GameState.tickScale);
        }
        GameState.heroX = GameState.screenWidth / 4;
        GameState.heroY = ground - HG.spriteData[7 * 12 + 5];
        GameState.heroDirection = 1;
        GameState.actionTimer = 20 * GameState.tickScale;
    }

    static void setItem(int slot, int x, int y, int w, int h, int flags) {
        slotBox[slot] = new int[] { x, y, w, h, flags };
    }

    /**
     * Draws text in the box that setItem gave the slot, with HG.drawText's styles: centred when the
     * flags have bit 4, else from the left. Text wider than the box moves by the slot's step on
     * every call, wraps round after a gap of half the box, and is clipped to the box.
     */
    static void drawScrollingText(String text, int slot, int font, Graphics g, int style, int color, int shadow) {
        int[] box = slotBox[slot];
        int width = GameState.fonts[font].stringWidth(text);
        if (width <= box[2]) {
            int x = (box[4] & 4) != 0 ? box[0] + (box[2] - width) / 2 : box[0];
            HG.drawText(g, x, box[1], text, font, 0, style, color, shadow);
            return;
        }
        int span = width + box[2] / 2;
        slotOffset[slot] = (slotOffset[slot] + slotStep[slot][0]) % span;
        int x = box[0] + slotOffset[slot];
        int[] clip = slotClip[slot];
        HG.viewport(g, box[0], clip[1], box[2], clip[3]);
        HG.drawText(g, x, box[1], text, font, 0, style, color, shadow);
        HG.drawText(g, x + (slotOffset[slot] > 0 ? -span : span), box[1], text, font, 0, style, color, shadow);
        HG.viewport(g, clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Reads the saved game from its record store; without one (a first run) the defaults stay.
     */
    static void loadState() {
        if (!HG.recordStoreExists(SAVE_STORE)) {
            return;
        }
        HG.readStream = null;
        HG.openReadStream(SAVE_STORE);
        try {
            java.io.DataInputStream in = HG.readStream;
            GameState.totalGames = in.readInt();
            GameState.totalWins = in.readInt();
            GameState.totalPoints = in.readInt();
            GameState.totalCoins = in.readInt();
            GameState.totalTime = in.readInt();
            for (int i = 0; i < GameState.unitCounts.length; i++) {
                GameState.unitCounts[i] = in.readInt();
            }
            for (int i = 0; i < GameState.levelUnlocked.length; i++) {
                GameState.levelUnlocked[i][0] = in.readInt();
                GameState.levelUnlocked[i][1] = in.readInt();
            }
            GameState.savedProgress = in.readInt();
            GameState.bestRound = in.readInt();
            GameState.roundNumber = in.readInt();
            GameState.matchNumber = in.readInt();
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the statistics, the unlocks and the story position in the layout loadState reads.
     */
    static void saveState() {
        HG.openWriteStream();
        try {
            java.io.DataOutputStream out = HG.writeStream;
            out.writeInt(GameState.totalGames);
            out.writeInt(GameState.totalWins);
            out.writeInt(GameState.totalPoints);
            out.writeInt(GameState.totalCoins);
            out.writeInt(GameState.totalTime);
            for (int i = 0; i < GameState.unitCounts.length; i++) {
                out.writeInt(GameState.unitCounts[i]);
            }
            for (int i = 0; i < GameState.levelUnlocked.length; i++) {
                out.writeInt(GameState.levelUnlocked[i][0]);
                out.writeInt(GameState.levelUnlocked[i][1]);
            }
            out.writeInt(GameState.savedProgress);
            out.writeInt(GameState.bestRound);
            out.writeInt(GameState.roundNumber);
            out.writeInt(GameState.matchNumber);
            HG.flushWriteStream(SAVE_STORE);
        } catch (Exception ex) {
        }
    }

    /** A session without the story starts with no enemy type weighted for spawning yet. */
    static void initEnemyTypes() {
        for (int type = 0; type < GameState.stageTable.length; type++) {
            GameState.stageTable[type][11] = 0;
        }
    }

    /** A session without the loadout starts with no item slot filled. */
    static void initSlots() {
        GameState.itemSlots = new short[20];
        GameState.itemSlotCount = 0;
        GameState.stackCount = 0;
    }

    /** A session without the loadout starts carrying nothing; the caller then hands out its items. */
    static void initInventory() {
        for (int id = 0; id < GameState.itemCounts.length; id++) {
            GameState.itemCounts[id] = 0;
        }
    }

    /** Every item's price is its pack weight: the loadout's info line reads damageTable itself. */
    static void initPriceTable() {
    }

    static void setScroll(int slot, int dx, int dy) {
        slotStep[slot][0] = dx;
        slotStep[slot][1] = dy;
        slotOffset[slot] = 0;
    }

    static void setBounds(int slot, int x, int y, int w, int h) {
        slotClip[slot] = new int[] { x, y, w, h };
    }

    /**
     * New level: the player stands at the start of the track, facing right.
     */
    static void resetPlayers() {
        GameState.playerX = 0;
        GameState.playerState = 0;
        GameState.animVariant = 0;
    }

    /**
     * New level: no thrown item is in the air (room for 20).
     */
    static void resetBall() {
        GameState.projectiles = new int[20][11];
        GameState.projectileCount = 0;
    }

    /**
     * New level: no effect runs and the animation tickers start again.
     */
    static void resetEffects() {
        GameState.tick = 0;
        GameState.cycleTick = 0;
        GameState.offsetTick = 0;
    }

    /**
     * New level: the aim and throw gauges are empty.
     */
    static void resetTimers() {
        GameState.gaugeValue = 0;
        GameState.gaugeMax = 100;
        GameState.swingSpeed = 0;
        GameState.swayMax = 100;
        // no event (and no tutorial step) is running or due
        GameState.eventRunning = false;
        GameState.eventCountdown = 0;
        GameState.eventTimer = 0;
    }

    /**
     * New level: nothing is queued for the results.
     */
    static void resetScores() {
        GameState.pendingResults = 0;
    }

    /**
     * New level: the five power-ups ([2] their timer) are off.
     */
    static void resetItems() {
        GameState.powerUps = new int[5][3];
    }

    /**
     * New level: no enemy is on the track yet (room for 20, 12 values each).
     */
    static void resetOpponent() {
        GameState.enemies = new int[20][12];
        GameState.enemyCount = 0;
    }

    /**
     * New level: the track holds no hazard (25 rows), marker, lane (100), obstacle (100) or coin
     * (10).
     */
    static void resetField() {
        GameState.hazardRows = new short[25][8];
        GameState.markers = new short[25][4];
        GameState.laneData = new short[100][4];
        GameState.obstacleData = new short[100][4];
        GameState.coinData = new short[10][2];
    }

    /**
     * New level: the camera is at the start of the track.
     */
    static void resetCamera() {
        GameState.cameraX = 0;
        GameState.scrollX = 0;
    }

    /**
     * New level: keys and taps made before it count for nothing.
     */
    static void resetInput() {
        GameState.resetKeys();
        GameState.clearFlags();
    }

    /**
     * Makes characterId the player's character: playerState picks its sprite (144 + playerState).
     * Its stats stay in itemStats at 3 * getCharacterSlot(characterId).
     */
    static void selectCharacter(int characterId) {
        GameState.characterId = characterId;
        GameState.playerState = characterId;
    }

    /** The selected character's rank on the shelf, 1 to 7: later characters open later. */
    static int getPlayerLevel() {
        return getCharacterSlot(GameState.characterId) + 1;
    }

    /** Clears the running statistics of a level before its briefing or start. */
    static void resetStats() {
        GameState.elapsedTime = 0;
        GameState.timeElapsedCounter = 0;
        GameState.bonusCount = 0;
        GameState.missCount = 0;
    }

    /**
     * Disables the navigation touch rectangles that HudRenderer's bars fill in (0, 0, -1, -1) and
     * drops the taps and soft-key presses still waiting for a screen.
     */
    static void resetTouchAreas() {
        GameState.nextRect = new int[] { 0, 0, -1, -1 };
        GameState.prevRect = new int[] { 0, 0, -1, -1 };
        GameState.topRect = new int[] { 0, 0, -1, -1 };
        GameState.bottomRect = new int[] { 0, 0, -1, -1 };
        GameState.pressed = false;
        GameState.leftSoftPressed = false;
        GameState.rightSoftPressed = false;
        GameState.selectPressedFlag = false;
        GameState.upPressed = false;
        GameState.downPressed = false;
        GameState.prevPressed = false;
        GameState.nextPressed = false;
    }

    /**
     * Draws a new ground row of length tiles for HudRenderer.drawTerrainRow: types 0 to 2 use the
     * theme's first ground sprite, 3 to 5 its second.
     */
    static void generatePattern(int length) {
        GameState.terrainTypes = new int[length];
        GameState.terrainLength = length;
        for (int i = 0; i < length; i++) {
            GameState.terrainTypes[i] = HG.randomInt(6);
        }
    }

    /** The shelf slot (0 to 6) of a character: characterSlots maps the ids of roster back to slots. */
    static int getCharacterSlot(int characterId) {
        return GameState.characterSlots[characterId];
    }

    /**
     * The stacked background bands from their sprites: the ground row (hpBarOffset high, tiles
     * tileWidth wide, sprite 154 + 2 * difficultyOffset), then the three tile rows of
     * spriteTable[0..2] (layerHeight, midLayerHeight and halfWidth high; keyState, midLayerTile and
     * lowerLayerTile wide).
     */
    static void computeFieldLayout() {
        int ground = (154 + (GameState.difficultyOffset << 1)) * 12;
        GameState.tileWidth = HG.spriteData[ground + 4];
        GameState.hpBarOffset = HG.spriteData[ground + 5];
        GameState.layerHeight = HG.spriteData[GameState.spriteTable[0][5] * 12 + 5];
        GameState.midLayerHeight = HG.spriteData[GameState.spriteTable[1][5] * 12 + 5];
        GameState.halfWidth = HG.spriteData[GameState.spriteTable[2][5] * 12 + 5];
        GameState.keyState = HG.spriteData[GameState.spriteTable[0][5] * 12 + 4];
        GameState.midLayerTile = HG.spriteData[GameState.spriteTable[1][5] * 12 + 4];
        GameState.lowerLayerTile = HG.spriteData[GameState.spriteTable[2][5] * 12 + 4];
    }

    /**
     * Builds the level's track from the layout just computed: a ground row of baseSize tiles of
     * image 14's width (no obstacle tile yet; the beat row is state 17's byteBuffer), and the
     * scenery of the far layer scattered over the sky band.
     */
    static void initField() {
        GameState.tileSize = HG.spriteData[14 * 12 + 4];
        GameState.stripWidth = HG.spriteData[14 * 12 + 4];
        GameState.tileCount = GameState.baseSize;
        GameState.tileRow = new int[GameState.baseSize];
        GameState.soundIndex = new byte[GameState.baseSize];
        GameState.spriteData = new short[GameState.spriteCount][5];
        for (int i = 0; i < GameState.spriteCount; i++) {
            GameState.spriteData[i][0] = (short) HG.randomInt(GameState.cellWidth);
            GameState.spriteData[i][2] = (short) (GameState.panelBaseY + HG.randomInt(GameState.groundY));
        }
    }

    /**
     * Once a level: its time (maxFrameTime) and target (maxTime) become the frame's countdown and
     * score goal, the score and combo tables start empty, and the enemies wrap at the track's width.
     */
    static void initPlayers() {
        GameState.timeLeft = GameState.maxFrameTime;
        GameState.barMax = GameState.maxTime;
        GameState.displayScore = 0;
        GameState.bonusScore = 0;
        GameState.speed = 0;
        GameState.distance = 0;
        GameState.trackLength = GameState.trackWidth;
        GameState.comboHistory = new short[20];
        GameState.comboTable = new short[][] { {}, {}, {}, {}, { 0, 1, 50 }, { 0, 2, 100 }, { 0, 2, 200 }, { 0, 3, 400 } };
        spawnLevel = 0;
    }

    /** Once a level: room for 20 thrown items (11 values each), none flying. */
    static void initBall() {
        GameState.projectiles = new int[20][11];
        GameState.projectileCount = 0;
    }

    /**
     * Chooses the level's sprites: the scenery image (9), the player's body and head (144 +
     * characterId and the next) in spriteTable, and the sprite slots 0-17 (those the layout does
     * not create stay idle).
     */
    static void loadSprites() {
        GameState.backdropIndex = 9;
        GameState.sprites = new int[18][];
        for (int i = 0; i < 18; i++) {
            GameState.sprites[i] = HG.createSlotState(0, 0, 9, 0);
        }
        for (int row = 3; row < 18; row++) {
            GameState.spriteTable[row][5] = (short) (144 + GameState.characterId);
            GameState.spriteTable[row][6] = 0;
        }
    }

    /**
     * Fills the notice box (state 22) with the queued item `itemId`: its name and description in
     * a new layout of the level's message box; `show` marks the box as up.
     */
    static void activateItem(int itemId, boolean show) {
        Object[] box = HudRenderer.createTextLayout(GameState.messageBoxWidth, GameState.messageBoxHeight, 0, 193, 0);
        HudRenderer.setLayoutOffset(box, 0, 0);
        int[] style = new int[] { 1, 0, 0, 2, 0, 0xffffff, 0 };
        HudRenderer.addLayoutItem(box, HG.getLocalString(143 + itemId - 1), style);
        HudRenderer.addLayoutItem(box, HG.getLocalString(122 + itemId - 1), style);
        GameState.dialogSprite = box;
        GameState.dialogActive = show ? 1 : 0;
    }

    /**
     * Ends what the last level left on screen: its status message, and the ids already shown.
     */
    static void stopEffects() {
        GameState.messageTimer = 0;
        GameState.messageLines = null;
        lastLogId = -1;
    }

    /**
     * Loads level row index (0-based) through GameState.loadLevel, which counts levels from 1.
     */
    static void loadLevel(int index) {
        GameState.loadLevel((byte) (index + 1));
    }

    /**
     * Opens the loadout screen for the loaded level: the strip holds every item id 1-20 that the
     * level offers (a non-zero stock byte), then the entries 40 undo, 41 start, 42 back and 43
     * special; nothing is taken yet and the cursor is on the first entry.
     */
    static void startLevel() {
        short[] strip = new short[24];
        int count = 0;
        for (int id = 1; id <= 20; id++) {
            if (GameState.inventoryCounts[id - 1] != 0) {
                strip[count++] = (short) id;
            }
        }
        GameState.specialCount = (short) count;
        for (int id = 40; id <= 43; id++) {
            strip[count++] = (short) id;
        }
        GameState.itemGrid = strip;
        GameState.totalSlots = count;
        GameState.cursorCol = 0;
        GameState.cursorRow = 0;
        GameState.cursorSlot = 0;
        GameState.itemSlots = new short[20];
        GameState.itemSlotCount = 0;
        for (int id = 0; id < GameState.itemCounts.length; id++) {
            GameState.itemCounts[id] = 0;
        }
        itemStack = new byte[20 * 31];
        GameState.stackCount = 0;
        GameState.craftDone = 0;
    }

    // The packs taken on the loadout screen, newest last; GameState.stackCount is its size.
    private static byte[] itemStack;

    /**
     * After each level (state 48, its scores already added): one more game, a win when the
     * level's points reached the rival's, the points into the total. A finished story (chapter 7) leaves nothing to continue. Saves.
     */
    static void updateRecords() {
        GameState.totalGames++;
        if (GameState.lastDeltaGain >= GameState.lastElapsedTime) {
            GameState.totalWins++;
        }
        GameState.totalPoints += GameState.lastDeltaGain;
        if (GameState.roundNumber >= 7) {
            GameState.savedProgress = 0;
        }
        saveState();
    }

    /** Selects achievement cell idx as the gallery (state 70) opens; the set-up name for buildLabel. */
    static void selectGalleryItem(int idx) {
        buildLabel(idx);
    }

    /**
     * The autosave on the way into each story level: marks a saved story, so that the Play menu
     * offers Continue, and writes it.
     */
    static void saveProgress() {
        GameState.savedProgress = 1;
        saveState();
    }

    /**
     * The last level's session is over: the menus animate their backdrop again and their resume
     * command no longer restarts a game.
     */
    static void endSession() {
        GameState.inGame = false;
    }

    // Each pick returns a random offset into its block of commentary lines (GameState.glyphCodes):
    // 5 intro lines, 10 on the rival, 5 each for behind, ahead and even, 20 closing lines.

    /** One of the 5 intro lines of a chapter's first level. */
    static byte pickIntroLine() {
        return (byte) HG.randomInt(5);
    }

    /** One of the 10 lines on the rival. */
    static byte pickOpponentLine() {
        return (byte) HG.randomInt(10);
    }

    /** One of the 5 remarks for a player behind the rival. */
    static byte pickLosingLine() {
        return (byte) HG.randomInt(5);
    }

    /** One of the 5 remarks for a player clearly ahead of the rival. */
    static byte pickWinningLine() {
        return (byte) HG.randomInt(5);
    }

    /** One of the 5 remarks for an even standing. */
    static byte pickEvenLine() {
        return (byte) HG.randomInt(5);
    }

    /** One of the 20 closing lines. */
    static byte pickOutroLine() {
        return (byte) HG.randomInt(20);
    }

    // The story text: font 2 in black, wrapped to the panel.
    private static final int[] STORY_STYLE = { 1, 0, 0, 2, 0, 0, 0 };

    /**
     * Creates the story's text layout in the panel that state 81 measured and puts in the first
     * page, line commentaryLines[commentaryIndex].
     */
    static void prepareStory() {
        GameState.avatarSprite = HudRenderer.createTextLayout(GameState.textPanelWidth, GameState.textPanelHeight,
                0, 193, 0);
        // Line value v is the text glyphCodes[v - 1].
        HudRenderer.addLayoutItem(GameState.avatarSprite,
                HG.getLocalString(GameState.glyphCodes[GameState.commentaryLines[GameState.commentaryIndex] - 1]),
                STORY_STYLE);
    }

    /**
     * Selects shelf slot idx in state 97: every name of the selection follows, the shelf scrolls
     * to centre the character, and infoBox shows its name (the item texts 143 + slot) or, while it
     * is locked, a lock.
     */
    static void selectCard(int idx) {
        GameState.currentSlot = idx;
        GameState.selectedSlot = (short) idx;
        GameState.slotTarget = GameState.cardX[idx]
                + HG.spriteData[(144 + GameState.roster[idx]) * 12 + 4] / 2;
        GameState.infoBox = null;
        HudRenderer.setLayoutOffset(GameState.infoBox = HudRenderer.createTextLayout(GameState.infoBoxWidth,
                GameState.infoBoxHeight, 5, 0, 0), 4 / GameState.tickScale, 0);
        String name = idx < GameState.unlockedRounds ? HG.getLocalString(143 + idx) : "?";
        HudRenderer.addLayoutItem(GameState.infoBox, " " + name + " ", GameState.titleStyle);
    }

    /** The number of options of map cell; the map's set-up name for rowLength. */
    static int getCellInfo(int cell) {
        return rowLength(cell);
    }

    /** Labels the map cell and option the map opens on; the set-up name for buildStatusLine. */
    static void loadMapCell(int cell, int option) {
        buildStatusLine(cell, option);
    }

    /**
     * First thing of a level frame: nothing to hand over, as the frame works on the item under
     * the input's own name (screenId).
     */
    static void handleItemInput() {
    }

    /**
     * Unlocks achievement `id` (column 0 of the unlock table) and saves.
     */
    static void recordCompletedStage(int id) {
        GameState.levelUnlocked[id][0] = 1;
        saveState();
    }

    /**
     * The story's clock: the rival gains timePerStep every 10 frames, so that it reaches the level's
     * target (maxTime) when the time (maxFrameTime) is up; the HUD's bars show the player's score
     * and the rival's. The level ends when the time is up or the player has reached the target (story only).
     */
    static void tick() {
        if (!GameState.campaignMode) {
            return;
        }
        if (GameState.timeLeft % (GameState.tickScale * 10) == 0 && GameState.timeLeft < GameState.maxFrameTime) {
            GameState.elapsedTime += GameState.timePerStep;
        }
        GameState.countA = GameState.elapsedTime;
        GameState.overlayState = GameState.deltaGain = GameState.displayScore;
        if (GameState.timeLeft <= 0 || GameState.displayScore >= GameState.barMax) {
            GameState.setScreen(48);
        }
    }

    /**
     * The tutorial's script, once a frame of its level: the level's set-up (state 17) locks all
     * but the move and starts at step 1, and after its last step it ends on the main menu. Each
     * step (addTimer schedules it, buildStatusLine shows it) explains one control in a hint and
     * unlocks it.
     */
    static void advanceLevel() {
        if (GameState.flashState > TUTORIAL_HINTS.length / 2 && !GameState.eventRunning) {
            HG.handleCommand(6);
        }
    }

    /** The next item after the current one that is in stock (the current one if no other is). */
    static byte nextHealthyItem() {
        return peekNextRing(GameState.screenId);
    }

    /** True when the combo bonus has filled the quick bar (bonusScore at the level's target). */
    static boolean isQuickBarFull() {
        return GameState.bonusScore >= GameState.barMax;
    }

    /**
     * Starts the tutorial step: its hint (the control's name and what to do) in the speech
     * bubble over the frozen level (state 21), its control unlocked, and a while to try it out
     * (eventTimer). Once that has run out (start false) the next step follows.
     */
    static void buildStatusLine(short step, boolean start) {
        if (!start) {
            GameState.eventRunning = false;
            GameState.flashState++;
            return;
        }
        GameState.infoBoxWidth = GameState.screenWidth * 3 / 4;
        GameState.infoBoxHeight = 4 * HG.fontHeight(2);
        GameState.infoBoxX = (GameState.screenWidth - GameState.infoBoxWidth) / 2;
        GameState.infoBoxY = GameState.screenHeight / 4;
        GameState.infoBox = HudRenderer.createTextLayout(GameState.infoBoxWidth, GameState.infoBoxHeight, 0, 193, 0);
        HudRenderer.addLayoutItem(GameState.infoBox, HG.getLocalString(TUTORIAL_HINTS[2 * step - 2]) + ": "
                + HG.getLocalString(TUTORIAL_HINTS[2 * step - 1]), HINT_STYLE);
        if (step == 2) {
            GameState.itemSwitchLocked = false;
        } else if (step == 3) {
            GameState.fireLocked = false;
        } else if (step > 3) {
            GameState.sideThrowLocked = false;
        }
        GameState.eventRunning = true;
        GameState.eventTimer = (short) (150 * GameState.tickScale);
        GameState.setScreen(21);
    }

    /**
     * Rebuilds the map's two labels: the chapter of cell row in the top bar (infoBox) and the
     * option value in the bottom bar (titleBox), inside the boxes that state 130 placed.
     */
    static void buildStatusLine(int row, int value) {
        int[] style = { 1, 0, 0, 2, 0, 0xffffff, 0xffffff };
        GameState.infoBox = HudRenderer.createTextLayout(GameState.infoBoxWidth, GameState.infoBoxHeight, 5, 0, 0);
        HudRenderer.addLayoutItem(GameState.infoBox, HG.getLocalString(MAP_TEXT) + " " + (row + 1), style);
        String label = value >= 12 ? HG.getLocalString(MAP_TEXT + 5) + " " + (value - 11)
                : HG.getLocalString(OPTION_TEXTS[value]);
        // The bottom box sits between the two soft keys: its width is what titleBoxX leaves on both sides.
        GameState.titleBox = HudRenderer.createTextLayout(GameState.screenWidth - 2 * GameState.titleBoxX, GameState.infoBoxHeight, 5, 0, 0);
        HudRenderer.addLayoutItem(GameState.titleBox, label, style);
    }

    /** With no step running, the tutorial's next step comes after a short pause. */
    static void addTimer(short step) {
        if (GameState.eventCountdown == 0 && step <= TUTORIAL_HINTS.length / 2) {
            GameState.eventCountdown = (short) (30 * GameState.tickScale);
        }
    }

    /**
     * The aim line has reached the ground at track x: the landing point flashes with a sparkle.
     */
    static void addTimer(int x) {
        addSparkle((short) x, (short) 0, (short) 5);
    }

    /** The next item in the ring after item that is in stock; the input's name is nextValid. */
    static byte peekNextRing(byte item) {
        return nextValid(item);
    }

    /**
     * The far layer's objects drift with the wind, the nearer rows faster: [1] is the drift in
     * hundredths of a pixel per frame.
     */
    static void updateStarSpeed() {
        for (int i = 0; i < GameState.spriteCount; i++) {
            GameState.spriteData[i][1] = (short) (GameState.wind * (1 + i % 3) / (3 * GameState.tickScale));
        }
    }

    /**
     * After the frame's item rules: the weapon bar draws the selector's slot (selectorOffset) as
     * selectedSlot; its row start is queuedItem.
     */
    static void updateObjects() {
        GameState.selectedSlot = GameState.selectorOffset;
    }

    /**
     * Plays the sparkles on: each active one (frame 1 to 16) steps a frame every tickScale
     * frames and is free again after frame 16.
     */
    static void updateSprites() {
        if (GameState.animTick % GameState.tickScale != 0) {
            return;
        }
        for (int i = 0; i < GameState.coinData.length; i++) {
            if (GameState.coinData[i][1] > 0 && ++GameState.coinData[i][1] > 16) {
                GameState.coinData[i][1] = 0;
            }
        }
    }

    /**
     * Moves the thrown items by their speed ([2]); one that reaches an enemy takes one hit point
     * from it, and one that has flown for its time ([7] counts down to 1) is dropped.
     */
    static void updateProjectiles() {
        int live = 0;
        for (int i = 0; i < GameState.projectileCount; i++) {
            int[] projectile = GameState.projectiles[i];
            projectile[0] += projectile[2];
            projectile[7]--;
            for (int e = 0; e < GameState.enemyCount && projectile[7] > 1; e++) {
                int[] enemy = GameState.enemies[e];
                if (enemy[8] != 7 && enemy[11] > 0 && Math.abs(wrap(enemy[0] - projectile[0])) < HIT_RANGE) {
                    hitEnemy(e, 1);
                    projectile[7] = 1;
                }
            }
            if (projectile[7] > 1) {
                GameState.projectiles[live++] = projectile;
            } else {
                GameState.projectiles[i] = GameState.projectiles[live];
                GameState.projectiles[live] = projectile;
            }
        }
        GameState.projectileCount = live;
    }

    /** Half the distance on the track at which a throw or blast reaches an enemy. */
    static final int HIT_RANGE = 12;

    /** Track distance brought to the nearer way round the track (trackLength long). */
    static int wrap(int distance) {
        if (GameState.trackLength > 0) {
            distance %= GameState.trackLength;
            if (distance > GameState.trackLength / 2) {
                distance -= GameState.trackLength;
            }
            if (distance < -GameState.trackLength / 2) {
                distance += GameState.trackLength;
            }
        }
        return distance;
    }

    /**
     * Takes damage hit points from enemy e. A beaten enemy is marked dead ([8] 7, drawn fallen) and
     * its value (stageTable[type][10]) goes to the player's score and to the combo sample of now.
     */
    static void hitEnemy(int e, int damage) {
        int[] enemy = GameState.enemies[e];
        enemy[10] = 1;
        if ((enemy[11] -= damage) <= 0) {
            enemy[11] = 0;
            enemy[8] = 7;
            enemy[7] = 20 * GameState.tickScale;
            GameState.displayScore += GameState.stageTable[enemy[4]][10];
            GameState.comboHistory[GameState.timeLeft / GameState.comboInterval % 20]++;
        }
    }

    /**
     * Walks the enemies along the track ([5] their speed, [7] their step), lets fallen ones lie for
     * a while, and brings new ones while there are fewer than the spawn level asks for. The
     * type is drawn by the level's weights (stageTable[1..11][11], running sums).
     */
    static void updateEnemies() {
        int live = 0;
        for (int i = 0; i < GameState.enemyCount; i++) {
            int[] enemy = GameState.enemies[i];
            if (enemy[8] == 7) {
                if (--enemy[7] <= 0) {
                    continue;
                }
            } else {
                enemy[0] = (enemy[0] + enemy[5] + GameState.trackLength) % GameState.trackLength;
                enemy[7] = (enemy[7] + 1) % (6 * GameState.tickScale);
                if (enemy[10] > 0 && GameState.tick % 10 == 0) {
                    enemy[10]--;
                }
            }
            GameState.enemies[i] = GameState.enemies[live];
            GameState.enemies[live++] = enemy;
        }
        GameState.enemyCount = live;
        int total = GameState.stageTable[11][11];
        for (int k = 10; total == 0 && k > 0; k--) {
            total = GameState.stageTable[k][11];
        }
        if (live < spawnLevel + 2 && live < GameState.enemies.length && total > 0 && HG.randomInt(20 * GameState.tickScale) == 0) {
            int roll = HG.randomInt(total);
            int type = 1;
            while (type < 11 && (GameState.stageTable[type][11] == 0 || GameState.stageTable[type][11] <= roll)) {
                type++;
            }
            int[] enemy = GameState.enemies[live];
            for (int j = 0; j < enemy.length; j++) {
                enemy[j] = 0;
            }
            int side = HG.randomInt(2) == 0 ? -1 : 1;
            enemy[0] = (GameState.cameraX + side * GameState.screenWidth / 2 + GameState.trackLength) % GameState.trackLength;
            enemy[4] = type;
            enemy[5] = -side * (1 + HG.randomInt(2));
            enemy[11] = MAX_ENEMY_HP;
            GameState.enemyCount++;
        }
    }

    /** The hit points a new enemy has (the HP bar is drawn against it). */
    static final int MAX_ENEMY_HP = 3;

    /** How many enemies the track holds at once, beyond two (setSpawnLevel). */
    static int spawnLevel;

    /**
     * Moves the far layer's objects by their drift ([3] keeps the hundredths), round the layer's
     * width.
     */
    static void moveStars() {
        for (int i = 0; i < GameState.spriteCount; i++) {
            short[] star = GameState.spriteData[i];
            star[3] += star[1];
            star[0] += star[3] / 100;
            star[3] %= 100;
            if (star[0] < 0) {
                star[0] += GameState.cellWidth;
            } else if (star[0] >= GameState.cellWidth) {
                star[0] -= GameState.cellWidth;
            }
        }
    }

    /**
     * Steps the aim end marker's frames (drawAimLine shows tickPhase / tickScale + 1, frames 1
     * to 3).
     */
    static void updateEffects() {
        GameState.tickPhase = (GameState.tickPhase + 1) % (3 * GameState.tickScale);
    }

    /** Counts down the throw timers (stun, roll, reload, pause) and the item selector's window. */
    static void updateTimers() {
        if (GameState.stunTimer > 0) {
            GameState.stunTimer--;
        }
        if (GameState.rollTimer > 0) {
            GameState.rollTimer--;
        }
        if (GameState.reloadTimer > 0) {
            GameState.reloadTimer--;
        }
        if (GameState.pauseTimer > 0) {
            GameState.pauseTimer--;
        }
        if (GameState.cooldown > 0) {
            GameState.cooldown--;
        }
        GameState.tick++;
    }

    /**
     * Drives the player without the keys: the speed eases toward half the top speed.
     */
    static void updateSpeed() {
        GameState.speed += (GameState.maxSpeed / 2 - GameState.speed) / 10;
    }

    /**
     * A speed sparkle at track x, thrown back by a tenth of vel; a bigger one starts at an
     * earlier frame of image 69 and so lasts longer. It takes a free row of coinData (frame 0).
     */
    static void addSparkle(short x, short vel, short size) {
        for (int i = 0; i < GameState.coinData.length; i++) {
            if (GameState.coinData[i][1] == 0) {
                GameState.coinData[i][0] = (short) wrap(x + vel / 10);
                GameState.coinData[i][1] = (short) (17 - 3 * size);
                return;
            }
        }
    }

    /**
     * The player stands at the distance travelled around the track and the camera keeps it in the
     * middle of the screen.
     */
    static void updateScroll() {
        GameState.playerX = (GameState.distance % GameState.trackLength + GameState.trackLength) % GameState.trackLength;
        GameState.cameraX = (short) ((GameState.playerX - GameState.screenWidth / 2 + GameState.trackLength) % GameState.trackLength);
    }

    /** Sets how many enemies (lvl + 2) the track holds, for the next 200 frames. */
    static void setSpawnLevel(short lvl) {
        spawnLevel = lvl;
        GameState.spawnTimer = 200 * GameState.tickScale;
    }

    /** Mode 0: the enemies keep their pace; checked again in 100 frames. */
    static void setMovementMode(int mode) {
        GameState.movementTimer = 100 * GameState.tickScale;
    }

    /**
     * While an item is held or aimed (state 19): its gauge swings between 0 and swayMax (the
     * bombs' crosshair between -swayMax and swayMax), and the aim line grows down to the ground.
     */
    static void updateState() {
        int low = GameState.screenId >= 10 && GameState.screenId <= 12 ? -GameState.swayMax : 0;
        GameState.swingSpeed += swayStep * 10 / GameState.tickScale;
        if (GameState.swingSpeed >= GameState.swayMax || GameState.swingSpeed <= low) {
            GameState.swingSpeed = (short) (GameState.swingSpeed > 0 ? GameState.swayMax : low);
            swayStep = -swayStep;
        }
        if (GameState.lineY < GameState.originY) {
            GameState.lineY += 8 / GameState.tickScale;
        }
    }

    /**
     * The fever has run its time (feverTimer stops at 1): it ends and the quick bar empties, so
     * the next full bar can start another.
     */
    static void updateStageTriggers() {
        GameState.feverTimer = 0;
        GameState.feverMode = 0;
        GameState.bonusScore = 0;
    }

    /**
     * A tap on the hint (state 21) or notice (22) screen: 98 or 99 a soft key, 1 anywhere above
     * the soft-key bar (the box), 0 no new tap, -1 the bar between the soft keys. The tap is
     * taken from `pressed` and handed on as the screens' `pointerPressed`.
     */
    static int getBoxClick(int x, int y, int state) {
        GameState.pointerPressed = GameState.pressed;
        GameState.pressed = false;
        if (!GameState.pointerPressed) {
            return 0;
        }
        int key = softKeyAt(x, y);
        return key != 0 ? key : 1;
    }

    /**
     * Whether the click from getBoxClick confirms the box `layout`: a tap on the box does.
     */
    static boolean callBoxClick(Object[] layout, int click) {
        return click == 1;
    }

    /**
     * Turns a tap on the loadout screen into keys: the strip's arrows move the cursor (up/down
     * flags), a strip slot moves the cursor there, or acts on it (left soft) when it is already
     * selected; the soft-key corners act as the soft keys. The flags last one frame.
     */
    static void handleScrollInput() {
        GameState.upPressed = false;
        GameState.downPressed = false;
        if (!GameState.pressed) {
            return;
        }
        GameState.pressed = false;
        int x = GameState.pointerX;
        int y = GameState.pointerY;
        if (y >= GameState.screenHeight - HG.spriteData[29]) {
            if (x < HG.spriteData[28]) {
                GameState.leftSoftPressed = true;
            } else if (x >= GameState.screenWidth - HG.spriteData[28]) {
                GameState.rightSoftPressed = true;
            }
        } else if (inside(GameState.headerRect, x, y)) {
            GameState.upPressed = true;
        } else if (inside(GameState.overlayRect, x, y)) {
            GameState.downPressed = true;
        } else {
            for (int i = 0; i < GameState.slotRects.length; i++) {
                if (inside(GameState.slotRects[i], x, y)) {
                    if (i == GameState.cursorRow + GameState.cursorCol) {
                        GameState.leftSoftPressed = true;
                    } else {
                        GameState.cursorCol = i - GameState.cursorRow;
                        GameState.cursorSlot = i;
                    }
                }
            }
        }
    }

    /**
     * The weight of everything taken on the loadout screen: the damageTable weight of each pack.
     */
    static short computeScore() {
        int weight = 0;
        for (int i = 0; i < GameState.stackCount; i++) {
            weight += GameState.damageTable[itemStack[i]];
        }
        return (short) weight;
    }

    /** State 49: a tap above the soft-key bar confirms like the left soft key. */
    static void handleClick() {
        if (GameState.pressed) {
            GameState.pressed = false;
            int key = softKeyAt(GameState.pointerX, GameState.pointerY);
            if (key == 99) {
                GameState.rightSoftPressed = true;
            } else if (key != -1) {
                GameState.leftSoftPressed = true;
            }
        }
    }

    /** State 65: a tap above the soft-key bar closes the briefing like the left soft key. */
    static void handleMapInput() {
        if (GameState.released) {
            GameState.released = false;
            if (GameState.pointerY < GameState.screenHeight - softBarHeight()) {
                GameState.leftSoftPressed = true;
            }
        }
    }

    // Height of the soft-key bar at the bottom of the screen, as hitTest measures it.
    private static int softBarHeight() {
        return HG.images[2] != null ? HG.spriteData[29] : HG.fontHeight(1);
    }

    /**
     * Taps in the achievements (states 71 and 72): a tap on another cell selects it, a tap on the
     * selected cell opens its detail, and in the detail any tap closes it.
     */
    static void handleGridInput() {
        if (GameState.released) {
            GameState.released = false;
            if (GameState.state == 72) {
                GameState.leftSoftPressed = true;
                return;
            }
            for (int cell = 0; cell < 15; cell++) {
                int[] box = GameState.hitBoxes[cell];
                if (GameState.pointerX >= box[0] && GameState.pointerX < box[2]
                        && GameState.pointerY >= box[1] && GameState.pointerY < box[3]) {
                    if (cell == GameState.gridIndex) {
                        GameState.leftSoftPressed = true;
                    } else {
                        GameState.gridColumn = cell % GameState.colCount;
                        GameState.gridRow = cell / GameState.colCount;
                        buildLabel(cell);
                    }
                }
            }
        }
    }

    /**
     * The story screen's taps: the menu icon in the bottom-right corner is the right soft key,
     * any other tap the left soft key (next page).
     */
    static void handleDetailInput() {
        if (GameState.pressed) {
            GameState.pressed = false;
            if (GameState.pointerX >= GameState.screenWidth - 1 - HG.spriteData[2 * 12 + 4]
                    && GameState.pointerY >= GameState.screenHeight - HG.spriteData[2 * 12 + 5]) {
                GameState.rightSoftPressed = true;
            } else {
                GameState.leftSoftPressed = true;
            }
        }
    }

    /**
     * State 97: a tap on a character (hitBoxes, set while drawing) moves the selection one step
     * towards it; a tap on the selected one confirms it.
     */
    static void handleSlotSelect() {
        if (GameState.released) {
            GameState.released = false;
            for (int item = 0; item < 7; item++) {
                int[] box = GameState.hitBoxes[item];
                if (GameState.pointerX >= box[0] && GameState.pointerX < box[2]
                        && GameState.pointerY >= box[1] && GameState.pointerY < box[3]) {
                    if (item < GameState.currentSlot) {
                        GameState.upPressed = true;
                    } else if (item > GameState.currentSlot) {
                        GameState.downPressed = true;
                    } else {
                        GameState.leftSoftPressed = true;
                    }
                }
            }
        }
    }

    /**
     * Ends the map (state 129, once its slide-out is over) by starting the option chosen there,
     * through the story set-up (state 80): 1 start and 2 continue play the current level, 8 (the
     * confirmed restart) the chapter's first level, 12 to 16 replay level 1 to 5 of a done chapter
     * (singleLevelMode) and 7 plays level 32 as it is. Outside the map (the story is over) it goes back to the
     * main menu.
     */
    static void resetGame() {
        if (GameState.state != 129) {
            HG.handleCommand(6);
            return;
        }
        int option = GameState.currentValue;
        GameState.singleLevelMode = false;
        if (option == 8) {
            GameState.matchNumber = 1;
        }
        if (option == 1 || option == 2 || option == 8) {
            GameState.chapter = (byte) ((GameState.roundNumber - 1) * 5 + GameState.matchNumber);
        } else if (option >= 12) {
            GameState.singleLevelMode = true;
            GameState.chapter = (byte) (GameState.frameIndex * 5 + option - 11);
        }
        GameState.setScreen(80);
    }

    /**
     * The map's touch input, once a frame: a tap on the chapter arrows (prevRect, nextRect), the
     * option arrows (topRect, bottomRect), a chapter on the map or a soft key becomes the press that
     * the map's key handling reads. Taps are taken only while the map stands still.
     */
    static void updateMode() {
        if (!GameState.pressed) {
            return;
        }
        GameState.pressed = false;
        if (GameState.transitionDirection != 0) {
            return;
        }
        int x = GameState.pointerX;
        int y = GameState.pointerY;
        int key = softKeyAt(x, y);
        if (key == 98) {
            GameState.leftSoftPressed = true;
        } else if (key == 99) {
            GameState.rightSoftPressed = true;
        } else if (inside(GameState.prevRect, x, y)) {
            GameState.upPressed = true;
        } else if (inside(GameState.nextRect, x, y)) {
            GameState.downPressed = true;
        } else if (inside(GameState.topRect, x, y)) {
            GameState.prevPressed = true;
        } else if (inside(GameState.bottomRect, x, y)) {
            GameState.nextPressed = true;
        } else {
            for (int i = 0; i < GameState.cellCount; i++) {
                if (inside(GameState.hitBoxes[i], x, y)) {
                    if (i == GameState.frameIndex) {
                        GameState.leftSoftPressed = true;
                    } else if (i < GameState.frameIndex) {
                        GameState.upPressed = true;
                    } else {
                        GameState.downPressed = true;
                    }
                }
            }
        }
    }

    /**
     * Shows a status message over the level, once per id: the same id again (it is asked for on
     * every frame while its condition holds) changes nothing.
     */
    static void appendLog(String text, int id) {
        if (id != lastLogId) {
            lastLogId = id;
            GameState.messageLines = HG.wrapText(text, GameState.fonts[1], GameState.screenWidth - 8, 0);
            GameState.messageTimer = 20;
        }
    }

    /**
     * Copies bytes 44-63 of level row `row`, one per item id 1-20 (the stock in the low five
     * bits), into the stock table that the loadout screen takes packs from.
     */
    static void copyRowToBuffer(byte row) {
        GameState.inventoryCounts = new byte[20];
        System.arraycopy(GameState.levelTable[row], 44, GameState.inventoryCounts, 0, 20);
    }

    /**
     * What a tap at (x, y) hits in an HG scene: 98 the left and 99 the right soft key, 100 + i
     * the selectable item i, 200 the up and 201 the down scroll arrow, -1 nothing. Only buttons
     * (types 100 to 149) count as items, so that the cursor can always reach the tapped one.
     */
    static int hitTest(int x, int y, int ctx) {
        int key = softKeyAt(x, y);
        if (key != 0) {
            return key;
        }
        if (inside(GameState.upArrowArea, x, y)) {
            return 200;
        }
        if (inside(GameState.downArrowArea, x, y)) {
            return 201;
        }
        int[] items = HG.sceneTable[HG.currentScene];
        for (int i = 0; i < HG.itemCount && y >= HG.itemY && y < HG.itemY + HG.itemHeight; i++) {
            if (items[(i << 2) + 2] >= 100 && items[(i << 2) + 2] < 150 && inside(GameState.itemBounds[i], x, y)) {
                return 100 + i;
            }
        }
        return -1;
    }

    // 98 for the left soft key, 99 for the right one, -1 between them in the bottom bar, 0 above it.
    private static int softKeyAt(int x, int y) {
        int bar = HG.images[2] != null ? HG.spriteData[29] : HG.fontHeight(1);
        int keyWidth = HG.images[2] != null ? HG.spriteData[28] : GameState.screenWidth / 3;
        if (y >= GameState.screenHeight - bar) {
            return x < keyWidth ? 98 : x >= GameState.screenWidth - keyWidth ? 99 : -1;
        }
        return 0;
    }

    // A touch area (left, top, right, bottom); right = -1 disables it.
    private static boolean inside(int[] area, int x, int y) {
        return area[2] >= 0 && x >= area[0] && x < area[2] && y >= area[1] && y < area[3];
    }

    /** Drops the action the player was busy with, so the keys act at once. */
    static void clearPending() {
        GameState.busy = 0;
    }

    /**
     * The item id before `item` in the ring 1-20 that is carried (itemCounts > 0); `item` itself
     * when no other is.
     */
    static byte prevValid(byte item) {
        for (int i = 1; i < 20; i++) {
            int id = (item - 1 - i + 40) % 20 + 1;
            if (GameState.itemCounts[id] > 0) {
                return (byte) id;
            }
        }
        return item;
    }

    /**
     * The item id after `item` in the ring 1-20 that is carried (itemCounts > 0); `item` itself
     * when no other is.
     */
    static byte nextValid(byte item) {
        for (int i = 1; i < 20; i++) {
            int id = (item - 1 + i) % 20 + 1;
            if (GameState.itemCounts[id] > 0) {
                return (byte) id;
            }
        }
        return item;
    }

    /** The first weapon (items 1-9) in stock, else the first item in stock, else item 1. */
    static byte firstOpenSlot() {
        for (byte i = 1; i <= 9; i++) {
            if (GameState.itemCounts[i] > 0) {
                return i;
            }
        }
        return nextValid((byte) 20);
    }

    /**
     * A throw is released from the weapon bar's slot: the item's use is counted in the
     * statistics, three item ids to a counter (ids 1 to 21 give counters 0 to 6).
     */
    static void pushHistory(short slot) {
        if (GameState.screenId >= 1 && GameState.screenId <= 21) {
            GameState.unitCounts[(GameState.screenId - 1) / 3]++;
        }
    }

    /** A bomb: every standing enemy within radius of track x loses two hit points. */
    static void applyBlastDamage(int x, short radius) {
        for (int e = 0; e < GameState.enemyCount; e++) {
            if (GameState.enemies[e][8] != 7 && Math.abs(wrap(GameState.enemies[e][0] - x)) <= radius + HIT_RANGE) {
                hitEnemy(e, 2);
            }
        }
    }

    /** Adds a thrown item at track x, height y, flying vel a frame, for 40 frames. */
    static void addEntry(byte item, byte vel, short x, short y) {
        if (GameState.projectileCount < GameState.projectiles.length) {
            int[] projectile = GameState.projectiles[GameState.projectileCount++];
            for (int j = 0; j < projectile.length; j++) {
                projectile[j] = 0;
            }
            projectile[0] = x;
            projectile[1] = y;
            projectile[2] = vel == 0 ? 4 : vel / 4;
            projectile[7] = 40 * GameState.tickScale;
            projectile[9] = item <= 9 ? 0 : item % 4;
        }
    }

    /**
     * Records one pack of item id taken on the loadout screen, for the weight (computeScore) and
     * for undo (popItem).
     */
    static void pushItem(byte id) {
        itemStack[GameState.stackCount++] = id;
    }

    /**
     * The special entry: takes one pack of every item on the strip, in strip order, that is in
     * stock and still fits the weight limit, just as FIRE on it would. Undo gives them back one by
     * one.
     */
    static void purchaseUpgrades() {
        for (int i = 0; i < GameState.totalSlots; i++) {
            int id = GameState.itemGrid[i];
            if (id < 21 && (GameState.inventoryCounts[id - 1] & 31) > 0
                    && computeScore() + GameState.damageTable[id] <= GameState.maxWeight) {
                pushItem((byte) id);
                GameState.inventoryCounts[id - 1]--;
                int pack = id <= 3 ? 10 : id <= 6 ? 8 : id <= 9 ? 5 : 1;
                int slot = GameState.itemSlotCount;
                for (int k = 0; k < GameState.itemSlotCount; k++) {
                    if (GameState.itemSlots[k] % 256 == id) {
                        slot = k;
                    }
                }
                if (slot == GameState.itemSlotCount) {
                    GameState.itemSlots[slot] = (short) id;
                    GameState.itemSlotCount++;
                }
                GameState.itemSlots[slot] += pack * 256;
                GameState.itemCounts[id] += pack;
            }
        }
    }

    /**
     * Takes back the newest pack recorded by pushItem and returns its item id; the caller checks
     * stackCount > 0 first.
     */
    static byte popItem() {
        return itemStack[--GameState.stackCount];
    }

    /** State 97's keys moved the selection to slot: the same as selectCard. */
    static void drawLevelLabel(int slot) {
        selectCard(slot);
    }

    /**
     * Shows the story's next page; false after the last one.
     */
    static boolean showNextPage() {
        if (++GameState.commentaryIndex >= GameState.commentaryCount) {
            return false;
        }
        prepareStory();
        return true;
    }

    /** Achievement cell idx (row by row) is selected: infoBox gets its name. */
    static void buildLabel(int idx) {
        GameState.selectedHit = idx;
        GameState.infoBox = null;
        HudRenderer.setLayoutOffset(GameState.infoBox = HudRenderer.createTextLayout(GameState.infoBoxWidth,
                GameState.infoBoxHeight, 5, 0, 0), 4 / GameState.tickScale, 0);
        HudRenderer.addLayoutItem(GameState.infoBox, " " + HG.getLocalString(ACHIEVEMENT_NAMES + idx) + " ",
                GameState.titleStyle);
    }

    /**
     * Fills the achievement detail box (state 72, dialogSprite) for cell idx:
     * its name, "Locked" while it is locked, and how it is won.
     */
    static void refreshMenu(int idx, boolean unused) {
        Object[] box = HudRenderer.createTextLayout(GameState.messageBoxWidth, GameState.messageBoxHeight, 0, 193, 0);
        HudRenderer.setLayoutOffset(box, 0, 0);
        HudRenderer.addLayoutItem(box, HG.getLocalString(ACHIEVEMENT_NAMES + idx), new int[] { 1, 0, 0, 2, 0, 0, 0 });
        if (GameState.levelUnlocked[idx][0] != 1) {
            HudRenderer.addLayoutItem(box, HG.getLocalString(51), new int[] { 1, 0, 0, 1, 0, 0, 0 });
        }
        HudRenderer.addLayoutItem(box, HG.getLocalString(ACHIEVEMENT_TEXTS + idx), new int[] { 1, 0, 0, 1, 0, 0, 0 });
        GameState.dialogSprite = box;
    }

    /** Text ids of the 15 achievement names and of how each is won (MAIN_LARGE 1..15, 16..30). */
    private static final int ACHIEVEMENT_NAMES = 65537;
    private static final int ACHIEVEMENT_TEXTS = 65552;

    /** The number of options in map row (cellOptions[row], up to its -1 end mark). */
    static int rowLength(int row) {
        byte[] options = GameState.cellOptions[row];
        int count = 0;
        while (count < options.length && options[count] != -1) {
            count++;
        }
        return count;
    }

    static void initTables() {
        // Enemy types 1 to 12 (rows; row 0 unused): column 10 a value, column 11 the running
        // spawn weight that loadLevel writes.
        GameState.stageTable = new short[13][12];
        // The bonus stored for the character chosen in state 97 (values not known: none).
        GameState.slotBonusTable = new int[7];
        // Title bars: one line of font 2 in white.
        GameState.titleStyle = new int[] { 1, 0, 0, 2, 0, 0xffffff, 0 };
        // the style of an icon in a results popup (state 49)
        GameState.iconStyle = new int[7];
        GameState.damageTable = new short[21];
        GameState.initDamageTable();
        initPriceTable();
        // how many units of each item id 1-20 the player carries (the HUD's weapon bar counts);
        // HG's tutorial and quick play hand out their starting items in it
        GameState.itemCounts = new int[21];
        // the lift of the three rows of carried items on the loadout screen
        GameState.meterLevels = new short[3];
        // item-indexed; the loadout screen sets entry 10 on entry, and nothing reads it yet
        GameState.tileOrder = new short[21];
        // per sprite use: [5] image, [6] frame; rows 0-2 are the background bands
        GameState.spriteTable = new short[18][7];
        // the rival portrait's x, y offset per level theme on the loadout screen, in half units
        GameState.portraitOffsets = new int[12];
        // an x, y anchor per character slot (getCharacterSlot), read by the level layout
        GameState.characterAnchors = new int[24];
        // touch areas (left, top, right, bottom) that the screens' drawing marks and the touch
        // handlers read: the strip or weapon-bar slots, arrows, bars, corners and the player
        GameState.slotRects = new int[24][4];
        GameState.headerRect = new int[4];
        GameState.overlayRect = new int[4];
        GameState.hitRect = new int[4];
        GameState.leftRect = new int[4];
        GameState.rightRect = new int[4];
        GameState.footerRect = new int[4];
        GameState.statusRect = new int[4];
        GameState.tabRect = new int[4];
        GameState.cornerRect = new int[4];
        GameState.topRect = new int[4];
        GameState.bottomRect = new int[4];
        GameState.prevRect = new int[4];
        GameState.nextRect = new int[4];
    }

    // Marks images first..last to be loaded by the stage (HG.loadImages releases the others).
    private static void enable(int first, int last) {
        for (int i = first; i <= last; i++) {
            HG.spriteData[i * 12 + 11] = 1;
        }
    }

    /**
     * Starts a stage's image set from the base: the images of load group 1 (menus, soft keys,
     * the loading bar, which every screen and the loader itself draw) and group 11 (digits, text
     * boxes, bars), and no sprite chosen for any row of spriteTable.
     */
    static void clearSpriteSets() {
        for (int i = HG.images.length; --i >= 0; ) {
            if (HG.spriteData[i * 12 + 8] == 1 || HG.spriteData[i * 12 + 8] == 11) {
                HG.spriteData[i * 12 + 11] = 1;
            }
        }
        for (int row = 0; row < GameState.spriteTable.length; row++) {
            GameState.spriteTable[row][5] = -1;
            GameState.spriteTable[row][6] = 0;
        }
    }

    /**
     * Chooses the level's theme: its sky colour, the three background bands (images 60, 61 and
     * 62 in spriteTable rows 0-2), the floor tile and the rival's portrait 127 + levelId.
     */
    static void selectLevelSprites(short levelId) {
        GameState.themeIndex = levelId;
        for (int row = 0; row < 3; row++) {
            GameState.spriteTable[row][5] = (short) (60 + row);
            GameState.spriteTable[row][6] = 0;
        }
        enable(60, 62);
        enable(108, 108);
        enable(127 + levelId, 127 + levelId);
    }

    /**
     * Keeps the characters (images 144-153: bodies, heads and cards) that the selection, story
     * and results screens show.
     */
    static void loadExtraSprites() {
        enable(144, 153);
    }

    /**
     * Chooses the rival's icon sheet (image 70, one frame per kind) for the results and story
     * screens and leaves it in pendingIndex; the flags are unused.
     */
    static void selectDifficultySprites(int difficulty, boolean results, boolean play) {
        GameState.pendingIndex = 70;
        enable(70, 70);
    }

    /**
     * Keeps the coin and bonus images the counter of the level shows.
     */
    static void applyCounter(short counter) {
        enable(69, 69);
        enable(79, 79);
    }

    /**
     * Keeps the images the level draws: ground, actors, items, enemies, effects, the HUD bars.
     */
    static void applyLevel(int levelId) {
        enable(14, 59);
        enable(63, 85);
        enable(133, 165);
        enable(191, 196);
    }

    /**
     * Keeps the layout images of the play screens: the item slots and icons (52, 53), the
     * status bar and the boxes (85, 123).
     */
    static void refreshLayout() {
        enable(52, 53);
        enable(85, 85);
        enable(123, 123);
    }

    /**
     * Re-enables the option images that loadStage just switched off, for the options on.
     */
    static void applyOptions() {
        if (GameState.fastMode) {
            enable(81, 81);
        }
        if (GameState.canSwap) {
            enable(83, 83);
        }
    }

    /**
     * Keeps the countdown colon that goes with the menu counter (image 77).
     */
    static void applyMenuCounter(short counter) {
        enable(78, 78);
    }

    /**
     * Keeps the level's part of the map (image 206 + levelId) and the reward icons 55-59.
     */
    static void prepareLevelData(int levelId) {
        enable(55, 59);
        enable(206 + levelId, 206 + levelId);
    }

    /**
     * The lift of the player's sprite for its pose, in half units: every pose stands on the
     * track, so none lifts it.
     */
    static int getLevelValue(int pose) {
        return 0;
    }

    /** The most hit points an enemy has: the full width of its HP bar. */
    static int getGroupId() {
        return MAX_ENEMY_HP;
    }

    /** The i-th item in stock in the weapon bar's row that starts at item start. */
    static byte advanceSlot(byte start, int i) {
        byte item = start;
        while (i-- > 0) {
            item = nextValid(item);
        }
        return item;
    }
}
