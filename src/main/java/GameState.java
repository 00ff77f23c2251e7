import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas subclass that also runs as a thread body. Almost every field below is static, so all
 * instances share one copy of the game state. Only midlet, running and gameThread belong to each
 * instance. None of the fields is final or volatile, so a write made on one thread has no
 * guaranteed visibility on another.
 */
public final class GameState extends Canvas implements Runnable
{
	static GameEngine current = null;

	/**
	 * Per-instance reference, unlike the static state around it.
	 */
	private GameMidlet midlet;

	/**
	 * Per-instance flag that starts true.
	 */
	private boolean running = true;

	public static boolean flipped = false;

	/**
	 * Per-instance thread handle that stays null until assigned.
	 */
	Thread gameThread = null;

	/**
	 * Both screen sizes stay 0 until assigned, so any size derived from them before then comes out
	 * as zero.
	 */
	static int screenWidth = 0;

	static int screenHeight = 0;

	/**
	 * palette, fonts and slotTimes are null until assigned; indexing them before that throws
	 * NullPointerException.
	 */
	static int[] palette;

	static Font[] fonts;

	static int[] slotTimes;

	private static long startTime = 0L;

	private static Image backImage = null;

	private static int scratchIndex = 0;

	private static boolean ready = false;

	/**
	 * Typed long, so it can hold values past the int range.
	 */
	public static long frameDelay = 5000L;

	/**
	 * Starts at -1 rather than the default 0, so the first recorded value can be told apart from
	 * "none yet".
	 */
	public static long lastTickMs = -1L;

	static DialogBox dialog;

	/**
	 * Starts at -1 instead of the default 0, so the initial state differs from an untouched int
	 * field.
	 */
	public static int state = -1;

	/**
	 * Explicitly null; code must assign it before any lookup.
	 */
	private static int[][] tileMap = null;

	private static boolean soundOn = false;

	public static int pointerX = 0;

	public static int pointerY = 0;

	private static int dragDeltaX = 0;

	public static int dragDeltaY = 0;

	public static int lastDragDeltaY = 0;

	public static int frameCounter = 0;

	private static int totalDragX = 0;

	private static int totalDragY = 0;

	public static int dragCount = 0;

	public static int pressCount = 0;

	public static boolean pressed;

	public static boolean released;

	public static boolean dragged;

	public static boolean pointerDown;

	/**
	 * Rows have uneven lengths: most have 3 or 4 entries, some have 3, and the last has 17. Any
	 * read past index 2 must check the row's length first. Every value must fit in a signed byte
	 * (-128..127).
	 */
	private static byte[][] entryTable = { { 15, 0, 0, 7 }, { 20, 0, 3, 13 }, { 25, 15, 1, 9 },
			{ 30, 15, 2, 11 }, { 35, 15, 4, 10 }, { 36, 15, 6 }, { 37, 15, 8 }, { 50, 0, 17 }, { 45, 0, 18 },
			{ 40, 0, 17 }, { 51, 15, 0, 7 }, { 52, 15, 3, 13 }, { 55, 0, 0, 7 }, { 56, 0, 3, 13 }, { 57, 0, 1, 9 },
			{ 58, 0, 2, 11 }, { 65, 0, 4, 10 }, { 85, 0, 17 }, { 80, 0, 18 }, { 90, 0, 5 },
			{ 99, 0, 18, 17, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 4, 15, 16 } };

	/**
	 * Fixed once at class load from the table length, 21 rows here. If entryTable is later
	 * reassigned, this count does not change. This line and the next must stay below entryTable,
	 * because Java rejects a static initializer that reads a field declared further down.
	 */
	private static int entryCount = entryTable.length;

	/**
	 * One byte per entryTable row (21), sized from entryCount at load time.
	 */
	private static byte[] entryBytes = new byte[entryCount];

	/**
	 * keyHeld and keyTimer are parallel arrays of 22 bytes each. Any index valid for one must be
	 * valid for the other, so change their lengths together. A byte counter wraps from 127 to
	 * -128.
	 */
	private static byte[] keyHeld = new byte[22];

	private static byte[] keyTimer = new byte[22];

	private static short dropTimer = 0;

	public static short direction = 0;

	private static short spawnDelay;

	public static short scrollX = 0;

	public static short actorOffsetX = 0;

	public static short actorOffsetY = 0;

	public static short hudX;

	public static short hudY;

	public static short hudWidth;

	private static short panelLeft;

	private static short panelTop;

	public static short horizonY;

	public static short groundY;

	private static short panelBottomY;

	public static short topBandHeight;

	private static short stripeOffset;

	public static short tileWidth;

	public static short cellWidth;

	public static short baseLineY;

	public static short layerHeight;

	public static short keyState;

	private static short parallaxScale;

	private static short midLineY;

	public static short midLayerHeight;

	public static short midLayerTile;

	private static short wrapWidth;

	public static short lowerLineY;

	public static short halfWidth;

	public static short lowerLayerTile;

	private static short tileStride;

	public static short hudTop;

	public static short hudHeight;

	private static short extraPadding;

	public static short hudLineY;

	public static short labelX;

	public static short labelY;

	public static short stripOffset;

	public static short trackWidth;

	public static short worldHeight;

	private static short dialogWidth;

	public static short dialogRight;

	private static short dialogHeight;

	public static short dialogBottom;

	public static int dropX;

	public static int dropY;

	public static int spawnTimer;

	public static int frameTimer;

	public static int pauseCounter;

	public static int bonusTimer;

	public static int wobbleTimer;

	public static int fadeTimer;

	public static boolean dropVisible;

	public static boolean hasBonus;

	public static int bonusX;

	private static int bonusY;

	public static int bonusValue;

	public static int bonusLevel;

	public static short spawnX;

	public static short spawnY;

	public static int playerLevel;

	public static boolean needsScroll = false;

	public static short cellDiv = 2;

	public static short cellSize = 4;

	public static int maxTime = 1000;

	public static int elapsedTime;

	public static int totalGain;

	public static int deltaGain;

	public static int currentGain;

	public static int listRowSpacing;

	public static int listRowSpacingAlt;

	public static int scrollPos;

	public static int timePerStep;

	public static int prevTime;

	public static int bonusCount;

	public static int averageValue;

	public static int currentLevel;

	public static int baseLevel;

	public static int prevLevel;

	public static int pendingLevel;

	public static int stepCounter;

	public static int valueCounter;

	public static int focusIndex;

	public static int gaugeWidth;

	public static int stepsLeft;

	public static int rowIndex;

	public static int hoverIndex;

	public static int animFrame;

	public static int animDelay;

	public static int visibleCount;

	/**
	 * Starts at 1 rather than 0.
	 */
	public static int speedLevel = 1;

	public static int comboCount;

	public static int lastScore;

	public static int tickCount;

	/**
	 * moveSpeed and fastSpeed both start at 600.
	 */
	public static short moveSpeed = 600;

	public static short fastSpeed = 600;

	public static short selectedSlot = 0;

	public static short timerB = 0;

	public static short phase = 0;

	public static int idleFrames = 0;

	public static short pendingPoints = 0;

	public static short lastHitIndex = 0;

	/**
	 * Short fields hold -32768..32767. Arithmetic on them is done in int, so storing a result back
	 * needs a cast, and values past 32767 wrap to negative.
	 */
	public static short spriteCount = 50;

	public static short[][] spriteData;

	public static short dropThreshold = 70;

	public static short loadThreshold = 50;

	public static short[][] tileMapB;

	public static short[][] weightTable;

	public static short[][] itemWeights;

	/**
	 * Byte field, limited to -128..127.
	 */
	public static byte difficultyLevel = 3;

	public static short[][] coinData;

	public static short[][] obstacleData;

	public static int[] unitCounts;

	public static int sceneIndex;

	public static byte soundLevel;

	public static int maxGainValue;

	public static int minGainValue;

	public static int maxGainDelta;

	public static short lastCell;

	public static boolean sawMode = false;

	public static int[] gainHistory;

	public static short totalCount;

	public static short statusFlags;

	public static short statusQuantity;

	public static short scoreDelta;

	public static short hintCount = 0;

	public static int colorIndex;

	public static int levelCap;

	public static short bonusDelta;

	private static short cellPadding = 10;

	private static short pendingBonus;

	public static short comboTimer = 0;

	private static short offsetLimit = 100;

	private static short maxHeight = 150;

	private static short minHeight = 50;

	public static short boostLevel = 75;

	public static short maxPower = 25;

	public static short maxShield = 50;

	public static short scrollRate = 0;

	public static short fadeStep = 0;

	public static short gapWidth = 0;

	public static short levelId = 0;

	public static short spawnRate = 50;

	/**
	 * Starts at 5 against maxHp 10; ammo (5 of 10) and energy (5 of 7) follow the same pattern.
	 */
	public static short hp = 5;

	public static short maxHp = 10;

	public static short damageBonus;

	public static short ammo = 5;

	public static short maxAmmo = 10;

	public static short ammoBonus;

	public static short energy = 5;

	public static short maxEnergy = 7;

	public static short widthTotal;

	public static short rowStartX;

	public static short rowPadding = 20;

	/**
	 * Starts at 200 in a short, so totals above 32767 wrap when cast back.
	 */
	public static short gold = 200;

	public static short[][] wallTiles;

	public static short xpReward = 40;

	public static short shield = 5;

	public static short stamina = 5;

	public static short speed = 25;

	public static short jumpHeight = 25;

	public static short gravity = 25;

	/**
	 * scoreMin 1000 and scoreMax 9000 both fit a short. A literal above 32767 here would not
	 * compile.
	 */
	public static short scoreMin = 1000;

	public static short scoreMax = 9000;

	public static short costStep = 100;

	public static short costMax = 300;

	public static short extraLives = 2;

	public static short tier = 4;

	public static short shotDelay = 100;

	public static short reloadDelay = 100;

	public static short[][] spriteTable;

	public static short lineHeight = 15;

	public static short baseSize = 70;

	public static byte screenId = 1;

	public static short[] tileOrder;

	public static short[][] mapLayers;

	public static short lastWeapon = 1;

	private static short hudOffset = 0;

	public static byte busy = 0;

	public static byte lastKey;

	public static byte mode;

	public static short ammoCap;

	public static short healCap;

	public static short queuedItem;

	public static short swingSpeed = 0;

	public static short stunTimer = 0;

	public static short rollTimer = 0;

	public static short reloadTimer = 0;

	public static short pauseTimer = 0;

	private static short swingTimer = 0;

	public static short swingDir = 0;

	public static short cameraX = 0;

	public static byte menuDepth = 0;

	public static byte menuLevel = 0;

	public static short[][] eventTable;

	public static short maxPowerBase = 50;

	public static short[] bonusTable;

	public static short bonusType;

	public static String[] messageLines;

	public static short menuHeight;

	private static String caption;

	private static short captionTimer;

	public static byte[] soundData;

	public static byte[] soundIndex;

	public static boolean blockLeft;

	public static boolean flagB;

	public static boolean flagC;

	public static boolean musicOn;

	public static boolean flagE;

	public static boolean lockedA;

	public static boolean lockedB;

	public static boolean lockedC;

	private static boolean blockedRight;

	public static short flashState;

	public static boolean isSelected;

	public static boolean hasSaw;

	public static boolean hasDrill;

	public static boolean hasHammer;

	public static boolean hasSpear;

	public static boolean hasBlade;

	public static boolean spawnLeft;

	public static boolean spawnMiddle;

	public static short cooldown;

	public static short scrollBaseX;

	public static short countdown;

	public static short scrollBaseY;

	public static short offsetA;

	public static short offsetB;

	public static short offsetC;

	public static boolean spawnRight;

	public static boolean flagS;

	public static boolean holding;

	public static boolean showStats;

	private static boolean[] slotFlags;

	public static short menuSelection;

	public static short lockTimer;

	public static short waitTimer;

	public static byte[] itemSlotCount;

	public static int cursorCol;

	public static int cursorRow;

	public static int gridCols;

	public static int gridRows;

	public static String statusText;

	public static boolean craftDone;

	private static int powerStep;

	private static String[] menuItems;

	public static int[][] itemGrid;

	public static int powerDrain;

	public static int[] itemIds;

	public static int[] itemCounts;

	public static int[] itemPrices;

	public static int[] itemLevels;

	public static boolean shopOpen = false;

	public static boolean mapOpen = false;

	public static boolean helpOpen = false;

	public static boolean statsOpen = false;

	public static boolean confirmOpen = false;

	public static boolean saveOpen = false;

	public static boolean loadOpen = false;

	public static boolean exitOpen = false;

	public static byte[][] levelData;

	public static byte[][] levelMasks;

	private static int powerMode;

	public static int maxWeight;

	public static int scoreCurrent;

	public static int coinCount;

	public static int goldAmount;

	private static int rowX;

	private static int powerLevel;

	private static int labelBaseY;

	private static int titleBaseY;

	private static int bannerX;

	private static int floorY;

	private static int groundLine;

	private static int bannerAltY;

	private static int skyTop;

	private static int skyBandY;

	private static int skyBandHeight;

	public static int bannerY;

	private static int slideY;

	public static int buttonYOffset;

	public static int menuX;

	public static int menuY;

	public static int actionCooldown;

	public static int avatarX;

	public static int avatarY;

	public static int goldX;

	public static int goldY;

	public static int scoreX;

	public static int scoreY;

	public static int livesX;

	public static int livesY;

	public static boolean footerShown;

	public static boolean flashOn;

	public static boolean boxShown;

	public static boolean listShown;

	public static boolean titleShown;

	private static int dialogX;

	private static int dialogY;

	private static int listX;

	private static int listY;

	private static int actionSlot;

	public static int[][] gridIndex;

	public static int gridCount;

	private static short bigValue;

	private static int actionBtnX;

	private static int actionBtnY;

	private static int menuBaseY;

	private static int selectX;

	private static int selectY;

	private static int titleX;

	private static int boxY;

	private static int boxX;

	private static int boxHeight;

	private static int leftBtnX;

	private static int rightBtnX;

	private static int rightBtnOffset;

	private static int[][] buttonRects;

	private static Button[] buttonObjects;

	public static byte[] buttonStates;

	public static byte[] buttonFrames;

	public static short[] buttonX;

	public static short[] buttonY;

	public static short[] buttonWidth;

	public static short buttonCount;

	private static int leftBtnOffset;

	private static int rightBtnExtra;

	public static short[] stepValues;

	public static short stepIndex;

	private static short stepX;

	public static short stepCount;

	private static short stepY;

	public static short stepDelay;

	public static short stepLimit;

	public static boolean stepping;

	public static short delayCounter;

	private static short delayTime;

	private static boolean delayActive;

	public static short[] delayTable;

	private static short phaseB;

	private static short meterMode;

	private static Object[] cachedImages;

	private static int iconFrameBase;

	private static int highlightFrame;

	private static int optionType;

	private static int animTick;

	private static int[] frameOffsetsX;

	private static int[] frameOffsetsY;

	public static Object[] spriteImages;

	public static int iconSlot;

	public static int iconVariant;

	public static int markerX;

	public static int markerY;

	public static Object[] iconImages;

	public static int rowOffset;

	public static int cellIndex;

	public static int rowBaseY;

	public static int gaugeBaseX;

	public static int[] slotWidths;

	public static int[] slotHeights;

	public static int[] slotColors;

	private static boolean rowsDirty;

	private static boolean iconsDirty;

	private static short hintX;

	private static short hintY;

	private static short slotX;

	private static short slotY;

	private static short infoX;

	private static short infoY;

	private static short iconX;

	private static short iconY;

	private static short rowY;

	private static short headerAlt;

	private static short valueX;

	public static byte selectedRow = 0;

	public static byte selectedColumn;

	private static int rowWidth;

	private static short captionPos;

	private static boolean captionVisible;

	public static byte pageIndex = 1;

	public static Object[] pageImages;

	public static int rowSpacing;

	public static int lineCount;

	private static int lineStep;

	private static int bgLineY;

	public static int[] lineX;

	public static int[] lineY;

	private static int[][] lineBounds;

	public static int[] lineColors;

	private static int[][] stripeBounds;

	public static Object[] stripeImages;

	public static int panelPad;

	public static int bgStripeY;

	private static int bgIndex;

	private static int bgRowY;

	public static int[] stripeX;

	public static int[] stripeY;

	public static int[] stripeWidth;

	public static int[] stripeHeight;

	public static int[] stripeColor;

	private static short barX;

	private static short barY;

	private static short barWidth;

	public static boolean barVisible = false;

	public static String barLabel;

	private static int stripeCount;

	private static int bgBaseY;

	private static int stripeStep;

	private static int shakeOffset;

	private static int scrollLimit;

	private static int scrollOffset;

	private static int shakeTimer;

	private static int shakeAmount;

	private static int scrollSpeed;

	private static int scrollTarget;

	private static int bgOffsetX;

	private static int bgOffsetY;

	private static int bgWidth;

	private static int bgHeight;

	private static int bgSpeed;

	private static int cloudX;

	private static int cloudY;

	private static int cloudSpeed;

	private static int sunX;

	private static int sunY;

	private static int sunFrame;

	public static byte[] sceneFlags;

	public static int sceneX;

	public static int sceneY;

	public static int sceneWidth;

	public static int sceneHeight;

	public static int sceneTimer;

	public static int sceneStep;

	public static int sceneFrame;

	public static int sceneCount;

	public static int sceneSpeed;

	public static int sceneState;

	public static int sceneTarget;

	public static int sceneDelay;

	private static int fadeAlpha;

	private static int fadeSpeed;

	private static int fadeTarget;

	private static int flashTimer;

	private static int flashColor;

	private static int blinkTimer;

	private static int blinkState;

	private static int blinkRate;

	/**
	 * tradeBase (800) and the other trade values are shorts and share the same 32767 ceiling.
	 */
	public static short tradeBase = 800;

	public static short tradeStep = 25;

	public static short tradeLimit = 45;

	public static short tradeBonus = 0;

	public static short tradeTier = 3;

	public static short tradeCount = 0;

	public static short stockMax = 100;

	public static short stockLevel = 0;

	public static short qualityMax = 100;

	public static short qualityLevel = 0;

	public static short tradeDebt = 0;

	private static short lastX = 0;

	public static short lastDeltaX = 0;

	public static short lastDeltaY = 0;

	private static short lastY = 0;

	public static short[][] priceTable;

	public static short lowHp = 40;

	public static short bodyOffset = 6;

	public static short bodyBase = -5;

	public static short bodyLeft = 0;

	public static short bodyRight = 0;

	private static short textX;

	private static short textY;

	private static short gaugeAltX;

	private static short rangeX;

	private static short rangeY;

	private static short cornerX;

	private static short cornerY;

	private static short sideX;

	private static short sideY;

	private static short bottomX;

	private static short bottomY;

	private static short extraX;

	private static short extraY;

	private static int panelX;

	private static int panelY;

	private static int panelWidth;

	private static int panelHeight;

	private static int tabX;

	private static int tabY;

	private static int tabWidth;

	private static int tabHeight;

	private static int tabIndex;

	private static int arrowX;

	private static int arrowY;

	private static int arrowFrame;

	private static int cursorX;

	private static int cursorY;

	private static int cursorFrame;

	private static int frameX;

	private static int frameY;

	private static int frameWidth;

	private static int frameHeight;

	public static int layoutX;

	public static int layoutY;

	public static int[] layoutWidths;

	private static int[] layoutCols;

	private static int[] layoutRows;

	private static int[] layoutOrder;

	private static int layoutIndex;

	public static int layoutCount;

	private static int scrollFrom;

	private static int scrollTo;

	private static int scrollStep;

	private static int scrollTimer;

	private static int scrollDir;

	public static boolean scrolling;

	private static int menuLeft;

	private static int menuTop;

	private static int menuRight;

	private static int menuBottom;

	private static int menuRowHeight;

	private static int menuRowGap;

	private static int menuScroll;

	private static int menuFirst;

	private static int menuLast;

	private static int menuCursor;

	private static int menuBlink;

	private static int menuTextX;

	private static int menuTextY;

	private static int menuIconX;

	private static int menuIconY;

	private static int titleLeft;

	private static int titleTop;

	private static int titleWidth;

	private static int titleHeight;

	private static int softLeftX;

	private static int softLeftY;

	private static int softRightX;

	private static int softRightY;

	private static int softKeyHeight;

	private static int popupX;

	private static int popupY;

	private static int popupWidth;

	private static int popupHeight;

	private static int popupTimer;

	private static int popupLines;

	private static boolean popupVisible = false;

	public static boolean popupPending = false;

	private static int toastX;

	private static int toastY;

	private static int toastWidth;

	private static int toastTimer;

	private static int toastColor;

	public static int toastCount;

	private static int meterX;

	private static int meterY;

	private static int meterWidth;

	private static int meterHeight;

	public static int meterValue;

	public static int meterMax;

	private static int effectX;

	private static int effectY;

	private static int effectFrame;

	private static int effectTimer;

	private static int effectType;

	public static byte effectState = 0;

	private static boolean effectActive;

	public static boolean effectLoop;

	/**
	 * Explicitly null until a table is assigned.
	 */
	public static int[][] effectTable = null;

	private static int lastTickFrame = 0;

	private static int tickAccumulator = 0;

	private static int tickInterval = 0;

	public static byte tickMode = 0;

	private static long lastTickTime = 0L;

	/**
	 * Starts at 1 rather than the default 0.
	 */
	public static byte tickStep = 1;

	public static int statHealth;

	public static int statAttack;

	public static int statDefense;

	public static int statSpeed;

	public static short[][] statTable;

	public static short statPoints = 0;

	public static byte[] upgradeLevels;

	public static byte[] upgradeCosts;

	public static byte[] upgradeMax;

	public static byte[] upgradeIcons;

	public static byte[] upgradeFlags;

	public static byte[] upgradeOrder;

	public static int[][] rewardTable;

	public static int[] rewardIds;

	public static int rewardCount;

	public static int[] rewardValues;

	public static int rewardIndex;

	/**
	 * bonusOdds and bonusRolls both hold 12 entries. Keep their lengths equal so the same index is
	 * valid in both. Each value must fit a signed byte, so nothing above 127.
	 */
	public static byte[] bonusOdds = { 1, 1, 1, 2, 3, 10, 21, 100, 16, 100, 13, 100 };

	private static byte[] bonusRolls = { 9, 7, 28, 50, 31, 22, 71, 50, 60, 20, 78, 33 };

	public static int resultScore;

	public static int resultCoins;

	public static int resultTime;

	public static int resultKills;

	public static int resultBonus;

	public static int resultTotal;

	public static int resultRank;

	public static int resultBest;

	public static int resultLevel;

	public static int resultStars;

	public static int resultXp;

	public static int resultGold;
}
