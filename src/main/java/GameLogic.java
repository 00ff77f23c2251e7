import javax.microedition.lcdui.Graphics;

/**
 * The game rules, tables and per-screen logic that HG, the GameState screens and HudRenderer call.
 * Everything is static and works on GameState's fields.
 */
public final class GameLogic {
    // The saved game's record store; HG's store 1 keeps the settings.
    private static final int SAVE_STORE = 2;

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
     * Draws s in the box that setItem gave the slot, with HG.drawText's styles: centred when the
     * flags have bit 4, else from the left. Text wider than the box moves by the slot's step on
     * every call, wraps round after a gap of half the box, and is clipped to the box.
     */
    static void drawScrollingText(String s, int slot, int font, Graphics g, int style, int color, int shadow) {
        int[] box = slotBox[slot];
        int width = GameState.fonts[font].stringWidth(s);
        if (width <= box[2]) {
            int x = (box[4] & 4) != 0 ? box[0] + (box[2] - width) / 2 : box[0];
            HG.drawText(g, x, box[1], s, font, 0, style, color, shadow);
            return;
        }
        int span = width + box[2] / 2;
        slotOffset[slot] = (slotOffset[slot] + slotStep[slot][0]) % span;
        int x = box[0] + slotOffset[slot];
        int[] clip = slotClip[slot];
        HG.viewport(g, box[0], clip[1], box[2], clip[3]);
        HG.drawText(g, x, box[1], s, font, 0, style, color, shadow);
        HG.drawText(g, x + (slotOffset[slot] > 0 ? -span : span), box[1], s, font, 0, style, color, shadow);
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
            GameState.progressLevel = in.readInt();
            GameState.progressStage = in.readInt();
            GameState.progressRound = in.readInt();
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
            out.writeInt(GameState.progressLevel);
            out.writeInt(GameState.progressStage);
            out.writeInt(GameState.progressRound);
            HG.flushWriteStream(SAVE_STORE);
        } catch (Exception ex) {
        }
    }

    static void initEnemyTypes() {
        // pending
    }

    static void initSlots() {
        // pending
    }

    static void initInventory() {
        // pending
    }

    static void initPriceTable() {
        // pending
    }

    static void loadLevelParams(short a0) {
        // pending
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
        GameState.swayValue = 0;
        GameState.swayMax = 100;
    }

    /**
     * New level: nothing is queued for the results, and the HUD's score bar runs up to the
     * level's target.
     */
    static void resetScores() {
        GameState.pendingResults = 0;
        GameState.barMax = GameState.targetScore;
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

    static void selectCharacter(int a0) {
        // pending
    }

    static int getPlayerLevel() {
        // pending
        return 0;
    }

    static void resetStats() {
        // pending
    }

    static void resetTouchAreas() {
        // pending
    }

    static void generatePattern(int a0) {
        // pending
    }

    static int getCharacterSlot(int a0) {
        // pending
        return 0;
    }

    static void computeFieldLayout() {
        // pending
    }

    /**
     * Builds the level's track from the layout just computed: a ground row of baseSize tiles of
     * image 14's width (no obstacle tile yet), the beat row that state 17 allocated, and the
     * scenery of the far layer scattered over the sky band.
     */
    static void initField() {
        GameState.tileSize = HG.spriteData[14 * 12 + 4];
        GameState.stripWidth = HG.spriteData[14 * 12 + 4];
        GameState.tileCount = GameState.baseSize;
        GameState.tileRow = new int[GameState.baseSize];
        GameState.soundIndex = new byte[GameState.baseSize];
        GameState.beatTable = GameState.byteBuffer;
        GameState.spriteData = new short[GameState.spriteCount][5];
        for (int i = 0; i < GameState.spriteCount; i++) {
            GameState.spriteData[i][0] = (short) HG.randomInt(GameState.cellWidth);
            GameState.spriteData[i][2] = (short) (GameState.panelBaseY + HG.randomInt(Math.max(1, GameState.groundY)));
        }
    }

    static void initPlayers() {
        // pending
    }

    static void initBall() {
        // pending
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

    static void activateItem(int a0, boolean a1) {
        // pending
    }

    static void stopEffects() {
        // pending
    }

    static void stopSounds() {
        // pending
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
        int n = 0;
        for (int id = 1; id <= 20; id++) {
            if (GameState.inventoryCounts[id - 1] != 0) {
                strip[n++] = (short) id;
            }
        }
        GameState.specialCount = (short) n;
        for (int id = 40; id <= 43; id++) {
            strip[n++] = (short) id;
        }
        // the key handler, the info text and the strip drawing read the same strip
        GameState.itemGrid = GameState.shopItems = GameState.slotItems = strip;
        GameState.totalSlots = n;
        GameState.cursorCol = 0;
        GameState.cursorRow = 0;
        GameState.cursorSlot = 0;
        GameState.itemSlots2 = GameState.inventorySlots = new short[20];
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

    static void updateRecords() {
        // pending
    }

    static void selectGalleryItem(int a0) {
        // pending
    }

    static void saveProgress() {
        // pending
    }

    static void endSession() {
        // pending
    }

    static byte pickIntroLine() {
        // pending
        return 0;
    }

    static byte pickOpponentLine() {
        // pending
        return 0;
    }

    static byte pickLosingLine() {
        // pending
        return 0;
    }

    static byte pickWinningLine() {
        // pending
        return 0;
    }

    static byte pickEvenLine() {
        // pending
        return 0;
    }

    static byte pickOutroLine() {
        // pending
        return 0;
    }

    static void prepareStory() {
        // pending
    }

    static void selectCard(int a0) {
        // pending
    }

    static int getCellInfo(int a0) {
        // pending
        return 0;
    }

    static void loadMapCell(int a0, int a1) {
        // pending
    }

    static void handleItemInput() {
        // pending
    }

    static void recordCompletedStage(int a0) {
        // pending
    }

    static void tick() {
        // pending
    }

    static void advanceLevel() {
        // pending
    }

    static byte nextHealthyItem() {
        // pending
        return 0;
    }

    static boolean isQuickBarFull() {
        // pending
        return false;
    }

    static void buildStatusLine(short a0, boolean a1) {
        // pending
    }

    static void buildStatusLine(int a0, int a1) {
        // pending
    }

    static void addTimer(short a0) {
        // pending
    }

    static void addTimer(int a0) {
        // pending
    }

    static byte peekNextRing(byte a0) {
        // pending
        return 0;
    }

    static void updateStarSpeed() {
        // pending
    }

    static void updateObjects() {
        // pending
    }

    static void updateSprites() {
        // pending
    }

    static void updateProjectiles() {
        // pending
    }

    static void updateEnemies() {
        // pending
    }

    static void moveStars() {
        // pending
    }

    static void updateEffects() {
        // pending
    }

    static void updateTimers() {
        // pending
    }

    static void updateSpeed() {
        // pending
    }

    static void addSparkle(short a0, short a1, short a2) {
        // pending
    }

    static void updateScroll() {
        // pending
    }

    static void setSpawnLevel(short a0) {
        // pending
    }

    static void setMovementMode(int a0) {
        // pending
    }

    static void updateState() {
        // pending
    }

    static void updateStageTriggers() {
        // pending
    }

    static int getBoxClick(int a0, int a1, int a2) {
        // pending
        return 0;
    }

    static boolean callBoxClick(Object[] a0, int a1) {
        // pending
        return false;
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

    static void handleClick() {
        // pending
    }

    static void handleMapInput() {
        // pending
    }

    static void handleGridInput() {
        // pending
    }

    static void handleDetailInput() {
        // pending
    }

    static void handleSlotSelect() {
        // pending
    }

    static void resetGame() {
        // pending
    }

    static void updateMode() {
        // pending
    }

    static void appendLog(String a0, int a1) {
        // pending
    }

    /**
     * Copies bytes 44-63 of level row `row`, one per item id 1-20 (the stock in the low five
     * bits), into the stock table that the loadout screen takes packs from.
     */
    static void copyRowToBuffer(byte row) {
        GameState.inventoryCounts = new byte[20];
        System.arraycopy(GameState.levelData2[row], 44, GameState.inventoryCounts, 0, 20);
        GameState.itemFlags = GameState.slotFlags = GameState.inventoryCounts;
    }

    /**
     * What a tap at (x, y) hits in an HG scene: 98 the left and 99 the right soft key, 100 + i
     * the selectable item i, 200 the up and 201 the down scroll arrow, -1 nothing. Only buttons
     * (types 100 to 149) count as items, so that the cursor can always reach the tapped one.
     */
    static int hitTest(int x, int y, int ctx) {
        int bar = HG.images[2] != null ? HG.spriteData[29] : HG.fontHeight(1);
        int keyWidth = HG.images[2] != null ? HG.spriteData[28] : GameState.screenWidth / 3;
        if (y >= GameState.screenHeight - bar) {
            return x < keyWidth ? 98 : x >= GameState.screenWidth - keyWidth ? 99 : -1;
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

    // A touch area (left, top, right, bottom); right = -1 disables it.
    private static boolean inside(int[] area, int x, int y) {
        return area[2] >= 0 && x >= area[0] && x < area[2] && y >= area[1] && y < area[3];
    }

    static void clearPending() {
        // pending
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

    static byte firstOpenSlot() {
        // pending
        return 0;
    }

    static void pushHistory(short a0) {
        // pending
    }

    static void applyBlastDamage(int a0, short a1) {
        // pending
    }

    static void addEntry(byte a0, byte a1, short a2, short a3) {
        // pending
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
                    if (GameState.itemSlots2[k] % 256 == id) {
                        slot = k;
                    }
                }
                if (slot == GameState.itemSlotCount) {
                    GameState.itemSlots2[slot] = (short) id;
                    GameState.itemSlotCount++;
                }
                GameState.itemSlots2[slot] += pack * 256;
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

    static void drawLevelLabel(int a0) {
        // pending
    }

    static boolean showNextPage() {
        // pending
        return false;
    }

    static void buildLabel(int a0) {
        // pending
    }

    static void refreshMenu(int a0, boolean a1) {
        // pending
    }

    static int rowLength(int a0) {
        // pending
        return 0;
    }

    static void initTables() {
        GameState.damageTable = new short[21];
        GameState.initDamageTable();
        // one row per enemy type 1-12: [10] its value, [11] the running spawn weight (loadLevel)
        GameState.weightTable = GameState.stageTable = new short[13][12];
        // how many units of each item id 1-20 the player carries (the HUD's weapon bar counts)
        GameState.itemCounts = GameState.aliveCount = new int[21];
        // the lift of the three rows of carried items on the loadout screen
        GameState.meterLevels = GameState.tileFlags = new short[3];
        // item-indexed; the loadout screen sets entry 10 on entry, and nothing reads it yet
        GameState.tileOrder = new short[21];
        // the share of the remaining distance a slide moves per frame, as numerator and denominator
        // at index 2 * gameSpeed: a third at 100 ms frames, a fifth at 50 ms
        GameState.easeTable = new int[] { 1, 2, 1, 3, 1, 5 };
        // the live text box (left, top, right, bottom) that a tap on a box hits
        GameState.activeBoxRect = new int[4];
        // the sky colour of each level theme (GameState.colors), chosen by selectLevelSprites
        GameState.themeColors = GameState.colors;
        // per sprite use: [5] image, [6] frame; rows 0-2 are the background bands
        GameState.spriteTable = new short[18][7];
        // the rival portrait's x, y offset per level theme on the loadout screen, in half units
        GameState.portraitOffsets = new int[12];
        // the 15 achievements ([0] unlocked, [1] progress), allocated with the other stage-1 tables
        GameState.playerStats = GameState.achievements = GameState.levelUnlocked;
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

    static int getLevelValue(int a0) {
        // pending
        return 0;
    }

    static int getGroupId() {
        // pending
        return 0;
    }

    static byte advanceSlot(byte a0, int a1) {
        // pending
        return 0;
    }
}
