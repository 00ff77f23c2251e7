import javax.microedition.lcdui.Graphics;

/**
 * The game rules, tables and per-screen logic that HG, the GameState screens and HudRenderer call.
 * Everything is static and works on GameState's fields.
 */
public final class GameLogic {

    static void updateMotion() {
        // pending
    }

    static void spawnDecorations() {
        // pending
    }

    static void setItem(int a0, int a1, int a2, int a3, int a4, int a5) {
        // pending
    }

    static void drawScrollingText(String a0, int a1, int a2, Graphics a3, int a4, int a5, int a6) {
        // pending
    }

    static void loadState() {
        // pending
    }

    static void saveState() {
        // pending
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

    static void setScroll(int a0, int a1, int a2) {
        // pending
    }

    static void setBounds(int a0, int a1, int a2, int a3, int a4) {
        // pending
    }

    static void resetPlayers() {
        // pending
    }

    static void resetBall() {
        // pending
    }

    static void resetEffects() {
        // pending
    }

    static void resetTimers() {
        // pending
    }

    static void resetScores() {
        // pending
    }

    static void resetItems() {
        // pending
    }

    static void resetOpponent() {
        // pending
    }

    static void resetField() {
        // pending
    }

    static void resetCamera() {
        // pending
    }

    static void resetInput() {
        // pending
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

    static void initField() {
        // pending
    }

    static void initPlayers() {
        // pending
    }

    static void initBall() {
        // pending
    }

    static void loadSprites() {
        // pending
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

    static void loadLevel(int a0) {
        // pending
    }

    static void startLevel() {
        // pending
    }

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

    static void handleScrollInput() {
        // pending
    }

    static short computeScore() {
        // pending
        return 0;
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

    static void copyRowToBuffer(byte a0) {
        // pending
    }

    static int hitTest(int a0, int a1, int a2) {
        // pending
        return 0;
    }

    static void clearPending() {
        // pending
    }

    static byte prevValid(byte a0) {
        // pending
        return 0;
    }

    static byte nextValid(byte a0) {
        // pending
        return 0;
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

    static void pushItem(byte a0) {
        // pending
    }

    static void purchaseUpgrades() {
        // pending
    }

    static byte popItem() {
        // pending
        return 0;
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
        // pending
    }

    static void clearSpriteSets() {
        // pending
    }

    static void selectLevelSprites(short a0) {
        // pending
    }

    static void loadExtraSprites() {
        // pending
    }

    static void selectDifficultySprites(int a0, boolean a1, boolean a2) {
        // pending
    }

    static void applyCounter(short a0) {
        // pending
    }

    static void applyLevel(int a0) {
        // pending
    }

    static void refreshLayout() {
        // pending
    }

    static void applyOptions() {
        // pending
    }

    static void applyMenuCounter(short a0) {
        // pending
    }

    static void prepareLevelData(int a0) {
        // pending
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
