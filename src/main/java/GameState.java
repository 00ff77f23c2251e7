import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import java.io.DataInputStream;

/**
 * Canvas subclass that also runs as a thread body. Almost every field below is static, so all
 * instances share one copy of the game state. Only midlet, running and gameThread belong to each
 * instance. None of the fields is final or volatile, so a write made on one thread has no
 * guaranteed visibility on another.
 *
 * Canvas that sets up every game screen from static fields. Nothing is per-instance, so each case
 * in initState reads whatever earlier screens, matches and GameLogic calls left in these fields.
 *
 * Canvas for the game. updateScreen advances one frame of logic for the current screenState.
 *
 * This is the game's Canvas; its shared state lives in static fields. paintScreen draws one whole
 * screen for a given screen number.
 *
 * Canvas that drives the game loop by rescheduling itself through callSerially, and holds the
 * shared game state in static fields.
 */
public final class GameState extends Canvas implements Runnable
{
	// Read by the pieces, HG and HudRenderer, declared in none of them.
	public static int actionTimer;
	public static int[] activeBoxRect = new int[4];
	public static boolean allUnlocked;
	public static int altMode;
	public static int ammoLeft;
	public static int animVariant;
	public static int backdropIndex;
	public static int badgeId;
	public static int ballSpriteId;
	public static int bannerCount;
	public static int bannerTime;
	public static int barOffset;
	public static int baseOffsetX;
	public static int baseOffsetY;
	public static int baseRowY;
	public static int bigIconId;
	public static int blinkFlag;
	public static int bobY;
	public static int bonusPoints;
	public static int bossType;
	public static int[] bottomRect;
	public static int carIcon;
	public static int loadedCarFrame;
	public static int emptyCarFrame;
	public static int cardRowHeight;
	public static int cardScroll;
	public static int[] cardTargetX;
	public static int[] cardTargetY;
	public static int[] cardX;
	public static int[] cardY;
	public static int cellH;
	public static int cellW;
	public static int[] characterAnchors;
	public static int characterId;
	public static int charging;
	public static int chartCursorX;
	public static int chartCursorY;
	public static int chartOffset;
	public static int chartScale;
	public static int commentaryCount;
	public static int commentaryIndex;
	public static byte[] commentaryLines;
	public static int commentaryMatch;
	public static int commentaryRound;
	public static int[] cornerRect;
	public static int countdownTicks;
	public static int counterLeft;
	public static int counterRight;
	public static int counterState;
	public static int[] counts;
	public static int courtHeight;
	public static int crowdHeight;
	public static boolean highlightStatus;
	public static boolean highlightFooter;
	public static boolean highlightTab;
	public static boolean highlightLeft;
	public static boolean highlightHit;
	public static boolean highlightRight;
	public static boolean ctrlG;
	public static int cursorTargetX;
	public static int cursorTargetY;
	public static int cycleTick;
	public static int decorRowY;
	public static int decorationCount;
	public static int[] decorationOffsetX;
	public static int[] decorationOffsetY;
	public static int[] decorationX;
	public static int[] decorationY;
	public static int dialogActive;
	public static int displayedSelection;
	public static int[] downArrowArea = new int[4];
	// Easing per frame, as numerator and denominator at [tickScale * 2] and [tickScale * 2 + 1]:
	// the remaining distance times 1/2 at tickScale 1 and 1/4 at tickScale 2 (twice the frames).
	// Easing steps as (numerator, denominator) pairs at index tickScale * 2: a transition moves by this
	// share of the distance left in each frame.
	public static int[] easeTable = { 0, 1, 1, 2, 1, 4 };
	public static int[][] enemies;
	public static int enemyCount;
	public static int eventCount;
	public static int[] eventLog;
	public static int fieldHeight;
	public static int fieldTop;
	public static int fireState;
	public static int[] fontMetrics;
	public static int footerBaseHeight;
	public static int footerBottomY;
	public static int[] footerRect;
	public static int footerRowHeight;
	public static int footerRowY;
	public static int footerTotalHeight;
	public static int footerX;
	public static int[][] frameTable;
	public static int gainSum;
	public static int galleryFooter;
	public static int galleryHeight;
	public static int galleryRows;
	public static int galleryScroll;
	public static int galleryTop;
	public static int galleryWidth;
	public static int gaugeMax;
	public static int gaugeValue;
	public static int gridColumn;
	public static int gridRow;
	public static int gridX;
	public static int gridY;
	public static short[][] hazardRows;
	public static int headOffsetX;
	public static int headOffsetY;
	public static int[] headerRect;
	public static int heroDirection;
	public static int heroOffsetX;
	public static int heroOffsetY;
	public static int heroX;
	public static int heroY;
	public static int highlightX;
	public static int highlightY;
	public static int[] hitRect;
	public static int hudMode;
	public static int hudState;
	public static int iconRow;
	public static int[] iconStyle;
	public static int[][] iconStyles;
	public static boolean inGame;
	public static int infoBoxX;
	public static int infoBoxY;
	// Touch areas of the current scene's items and scroll arrows (left, top, right, bottom), written by
	// HG.drawScene; an arrow area with right = -1 is hidden.
	public static int[][] itemBounds = new int[32][4];
	public static int itemCount;
	public static byte[] itemOffsets;
	public static int[] itemQueue;
	public static byte[] itemStats;
	public static byte[] itemYOffsets;
	public static int jumping;
	public static int kickY;
	public static int[][] labelStyles;
	public static short[][] laneData;
	public static int lastCurrentGain;
	public static int lastDeltaGain;
	public static int lastElapsedTime;
	public static int lastTotalGain;
	public static int layoutMode;
	public static int leftMeter;
	public static int leftPanelX;
	public static int[] leftRect;
	public static int lineOffset;
	public static boolean listActive;
	public static int listAreaHeight;
	public static int listBottomY;
	public static int listFooterHeight;
	public static int listTopY;
	public static int lowerBottom;
	public static int lowerHeight;
	public static short[][] markers;
	public static short maxBar;
	public static int menuSlide;
	public static int messageBoxHeight;
	public static int messageBoxWidth;
	public static int messageBoxX;
	public static int messageBoxY;
	public static int middleHeight;
	public static boolean needsMatchInit;
	public static boolean newGame;
	public static int[] nextRect;
	public static boolean noLabels;
	public static int offsetTick;
	public static int offsetXB;
	public static int ofsX;
	public static int ofsY;
	public static int originY;
	public static int[] overlayRect;
	public static int panelAreaBottom;
	public static int panelAreaHeight;
	public static int panelAreaTop;
	public static int pendingResults;
	public static int platformMoveTick;
	public static int playerState;
	public static int playerX;
	public static int podiumHeight;
	public static int podiumX;
	public static int podiumY;
	public static int portraitHeight;
	public static int[] portraitOffsets;
	public static int portraitOverlap;
	public static int portraitY;
	public static int[][] powerUps;
	public static int[] prevRect;
	public static int previewBodyHeight;
	public static int previewBodyY;
	public static int previewBottom;
	public static int previewCursor;
	public static int previewEnd;
	public static int previewFooterHeight;
	public static int previewFooterY;
	public static int previewHeaderHeight;
	public static int previewHeaderY;
	public static int previewLimit;
	public static int previewOffset;
	public static int previewScroll;
	public static int previewTop;
	public static int projectileCount;
	public static int[][] projectiles;
	public static boolean reachedEnd;
	public static boolean resetCharacter;
	public static int resultAnimDir;
	public static int resultAnimStep;
	public static boolean resultDismissed;
	public static int resultPage;
	public static boolean resumePending;
	public static int rightMeter;
	public static int rightPanelX;
	public static int[] rightRect;
	public static byte[] roster;
	public static boolean roundFinished;
	public static int roundHits;
	public static int roundMisses;
	public static int roundTimer;
	public static int savedProgress;
	public static int scrollProgress;
	public static int selectGap;
	public static int selectHeaderHeight;
	public static int selectLeft;
	public static int selectTop;
	public static int selectedIdx;
	public static int selectionTimer;
	public static int shotCount;
	public static boolean showLeftMarker;
	public static boolean showRail;
	public static boolean showRightMarker;
	public static int sliderLeftX;
	public static int sliderRightX;
	public static int[] slotBonusTable;
	public static int[][] slotRects;
	public static int slotWidth;
	public static int sprite2Id;
	public static int sprite3Id;
	public static int sprite4Id;
	public static int spriteX;
	public static int spriteY;
	public static int[][] sprites;
	public static boolean stageIntro;
	public static int standHeight;
	public static int starCount;
	public static int[] starPhase;
	public static int[] starX;
	public static int[] starY;
	public static int[] statusRect;
	public static int storyBottom;
	public static int storyDelay;
	public static int storyGap;
	public static int storyTextHeight;
	public static int storyTop;
	public static int[] styleA;
	public static int[] styleB;
	public static int swayMax;
	public static int[] tabRect;
	public static int terrainLength;
	public static int[] terrainTypes;
	public static int textAreaHeight;
	public static int textAreaWidth;
	public static int textAreaX;
	public static int textAreaY;
	public static int textBoxHeight;
	public static int textBoxWidth;
	public static int textBoxX;
	public static int textBoxY;
	public static Object[] textPanel;
	public static int textPanelHeight;
	public static int textPanelWidth;
	public static int textPanelX;
	public static int textPanelY;
	public static int[] textStyle;
	public static int themeIndex;
	public static int tick;
	public static int tickPhase;
	public static int tileCount;
	public static int[] tileRow;
	public static int tileSize;
	public static int timeTotal;
	public static int timerSlot;
	public static int titleBoxX;
	public static int titleBoxY;
	public static int[] titleStyle;
	public static String titleText;
	public static int[] topRect;
	public static int totalCoins;
	public static int totalGames;
	public static int totalPoints;
	public static int totalSlots;
	public static int totalTime;
	public static int totalWins;
	public static int touchAreaCount;
	public static int[][] touchAreas;
	public static int trackSpan;
	public static int trophyHeight;
	public static boolean tutorialOffered;
	public static int unlockedRounds;
	public static int[] upArrowArea = new int[4];
	public static int upperHeight;
	public static int visibleSlots;
	public static int warmupCount;
	public static int warmupTicks;
	public static int groundWheelFrame;
	public static int jumpWheelFrame;
	public static int wheelIconId;
	public static int worldWidth;

    static GameEngine engine = null;
	/**
	 * Per-instance reference, unlike the static state around it.
	 */
	private HG midlet;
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
	static ResourceLoader dialog;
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
    public static boolean dragged = false;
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
	private static byte[] actionStates = new byte[entryCount];
	/**
	 * keyHeld and keyTimer are parallel arrays of 22 bytes each. Any index valid for one must be
	 * valid for the other, so change their lengths together. A byte counter wraps from 127 to
	 * -128.
	 */
// per-key state: 20 just pressed, 30 held, 10 released
    /**
     * Indexed by key flag numbers. The digit codes at 369 read indices 6..16.
     */
	private static byte[] keyHeld = new byte[22];
// per-key release marker: 10 once the key went up
	private static byte[] keyTimer = new byte[22];
	private static short dropTimer = 0;
	public static short direction = 0;
	private static short spawnDelay;
	public static short scrollX = 0;
	public static short actorOffsetX = 0;
	public static short actorOffsetY = 0;
	public static short hudX;
	public static short hudY;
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
    public static short keyState = 0;
	private static short parallaxScale;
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
	public static short labelX;
	public static short labelY;
	public static short stripOffset;
	public static short trackWidth;
	private static short dialogWidth;
	public static short dialogRight;
	public static short dialogBottom;
	public static int spawnTimer;
	public static int frameTimer;
	public static int pauseCounter;
	public static int bonusTimer;
	public static int wobbleTimer;
	public static int fadeTimer;
	public static boolean hasBonus;
	public static int bonusX;
	private static int bonusY;
	public static int bonusValue;
	public static int bonusLevel;
	public static short spawnX;
	public static short spawnY;
	public static int playerLevel;
	public static boolean needsScroll = false;
    /**
     * Lengths are written as n * cellSize / cellDiv, which is twice the design unit with the
     * defaults 4 and 2. Multiplying first keeps precision: with cellSize 3, 4 * 3 / 2 is 6, where
     * 4 * (3 / 2) would be 4. A divisor of (cellDiv << 1) gives half units, so 25 * 4 / 4 = 25.
     */
	public static short cellDiv = 2;
    /**
     * Drawing offsets are multiplied by cellSize before dividing by cellDiv. The defaults of 4 and
     * 2 give two pixels per body unit.
     */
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
    public static short bonusDelta = 0;
	private static short cellPadding = 10;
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
    private static int lastKey;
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
	private static short captionTimer;
	public static byte[] soundData;
	public static byte[] soundIndex;
	public static boolean blockLeft;
	public static boolean spritesFrozen;
	public static boolean projectilesFrozen;
	public static boolean enemiesFrozen;
	public static boolean itemSwitchLocked;
	public static boolean sideThrowLocked;
	public static boolean fireLocked;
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
    public static short cooldown = 0;
	public static short scrollBaseX;
	public static short countdown;
	public static short offsetA;
	public static short offsetB;
	public static short offsetC;
	public static boolean spawnRight;
	public static boolean flagS;
	public static boolean holding;
	public static boolean showStats;
	public static short menuSelection;
    public static short lockTimer = 0;
    public static short itemSlotCount;
	public static int cursorCol;
	public static int cursorRow;
    public static short gridCols = 15;
    public static short gridRows = 70;
	public static String statusText;
    public static short craftDone;
    public static short powerStep = 25;
    /**
     * Holds the item ids of the shop grid. It is indexed by cursorCol + cursorRow.
     */
    public static short[] itemGrid;
    public static short powerDrain = 45;
	public static int[] itemIds;
	public static int[] itemCounts;
	public static int[] itemPrices;
    public static byte[] itemLevels;
	public static boolean shopOpen = false;
	public static boolean mapOpen = false;
	public static boolean helpOpen = false;
	public static boolean statsOpen = false;
	public static boolean confirmOpen = false;
	public static boolean saveOpen = false;
	public static boolean loadOpen = false;
	public static boolean exitOpen = false;
    public static int[][] levelData;
	public static byte[][] levelMasks;
	private static int powerMode;
    public static short maxWeight = 100;
	public static int scoreCurrent;
	public static int coinCount;
	public static int goldAmount;
	public static int powerLevel;
	private static int labelBaseY;
	private static int titleBaseY;
	private static int bannerX;
	private static int groundLine;
	private static int bannerAltY;
	public static int bannerY;
	public static int slideY;
	public static int menuX;
	public static int menuY;
	public static int actionCooldown;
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
	private static int listX;
	private static int listY;
	private static int actionSlot;
    public static int gridIndex;
	public static int gridCount;
	private static short bigValue;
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
	private static IconLabel[] buttonObjects;
	public static byte[] buttonStates;
	public static byte[] buttonFrames;
    private static int buttonX;
    private static int buttonY;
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
	private static short phaseB;
	private static short meterMode;
	private static Object[] cachedImages;
	private static int iconFrameBase;
	private static int highlightFrame;
    private static int optionType = 0;
    public static int animTick = 0;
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
	private static short iconX;
	private static short iconY;
	private static short headerAlt;
	private static short valueX;
	public static byte selectedRow = 0;
	public static byte selectedColumn;
	private static int rowWidth;
	private static short captionPos;
	private static boolean captionVisible;
	public static byte pageIndex = 1;
	public static Object[] pageImages;
	public static int lineCount;
	private static int lineStep;
	public static int[] lineX;
	public static int lineY;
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
    public static int scrollOffset;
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
	public static int sunX;
	public static int sunY;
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
    private static short meterMax;
	public static int effectX;
	public static int effectY;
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
	// Not bonus data: x, y of the six chapters on the map picture (sprite 205), in unscaled units.
	public static byte[] mapCoordinates = { 9, 7, 28, 50, 31, 22, 71, 50, 60, 20, 78, 33 };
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
    private static int[][] grid = null;
    public static int frameCount2 = 0;
    public static byte[] lengths;
    public static byte[][] patternTable;
    public static byte[][] maskTable;
    public static int[] tileIdsA;
    public static int[] tileIdsB;
    public static int[] glyphCodes;
    // 64 directions around the unit circle, components scaled by 1000
    public static short[][] curveTable;
    public static byte[] wheelOffsets;
    public static byte[] characterSlots;
    private static byte[] zTable;
    public static int[] colors;
    private static byte[] paletteIndex;
    private static int[] paletteColors;
    public static byte[] deltaTable;
    private static boolean running2;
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
    public static int tappedItem;
    public static int cursorSlot;
    public static int[] rowValues;
    public static boolean leftRequested;
    public static boolean rightRequested;
    public static boolean paused;
    public static boolean downRequested;
    public static boolean fireRequested;
    public static boolean muted;
    private static boolean[] buttonHeld = new boolean[4];
    private static int lastAction;
    public static int levelIndex;
    public static int lives;
    public static int difficulty2;
    public static int score2 = 0;
    public static int coins3;
    public static int combo;
    public static int stage;
    public static int bonus;
    public static int hits;
    public static int misses;
    public static short timeLeft = 600;
    public static int[] shapeX;
    public static int[] shapeY;
    public static int[] spawnX2;
    public static int[] spawnY2;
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
    public static int columnCount;
    public static int[] hitboxes;
    public static int[] animFrames;
    public static int[] soundIds;
    public static int selection;
    static byte[][] levelTable;
    public static byte[][] mapData;
    private long lastFrameTime = 0L;
    private static long frameDelta = 0;

    static {
        short[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048};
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
        itemOffsets = new byte[]{51, -31, 0, 0, 0, 0, 7, -88, 0, 0, 0, 0, 20, -61};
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
        wheelOffsets = new byte[]{9, -11, -2, -13, 15, 25, 16, -26, 37, -26, 1, 21, 9, -11, 2, -13, 12, 25, 16, -26, 35, -26, 26,
                21};
        // The values strictly increase from 0 to 8. characterSlots below never decreases and runs from 0
        // to 7.
        roster = new byte[]{0, 2, 3, 4, 6, 7, 8};
        characterSlots = new byte[]{0, 0, 1, 2, 3, 4, 4, 5, 6, 7, 7};
        zTable = new byte[]{13, -3, 18, 1, 12, -7, 43, 1, 14, -17, 0, -5};
        itemYOffsets = new byte[]{12, 12, 14, 18, 14, 6, 20};
        itemStats = new byte[]{40, 30, 20, 80, 25, 15, 75, 50, 25, 60, 60, 60, 65, 35, 100, 35, 100, 70, 20, 20, 20};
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
        levelTable = null;
        mapData = null;
    }

    /**
     * Stores the new screen before notifying, so onScreenChanged reads the updated state.
     */
    public static void setScreen(int screen) {
        state = screen;
        initState();
    }
    public static short panelBaseY;
    public static short hpBarOffset;
    private static short contentY;
    public static short dialogLeft;
    private static short dialogOffsetY;
    public static int score;
    public static short fontScale = 2;
    public static short unitScale = 4;
    public static int targetLevel;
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
    public static short[][] stageTable;
    public static short scoreCarry;
    public static short difficultyOffset = 0;
    private static short menuTarget = 0;
    public static short menuAnim = 0;
    private static short menuPending;
    public static boolean gaugeHidden;
    public static boolean flagJ;
    public static boolean flagK;
    public static boolean flagL;
    public static boolean flagM;
    public static boolean flagN;
    public static boolean flagO;
    public static boolean flagP;
    public static boolean flagQ;
    public static boolean flagR;
    public static boolean flagT;
    public static short positionC;
    public static byte[] byteBuffer;
    public static int counterA;
    public static int counterB;
    public static boolean enemyFlag2;
    private static int subState;
    public static int[][] valueGrid;
    public static byte[][] cellStates;
    public static byte[][] cellOptions;
    public static int cellCount;
    private static int cellX;
    private static int mapScrollX;
    private static int mapX;
    private static int mapY;
    private static int mapWidth;
    private static int mapHeight;
    private static int mapAreaHeight;
    public static int footerTop;
    private static int bottomBarHeight;
    public static int topBarHeight;
    public static int mapMargin;
    public static int currentStage;
    public static int currentSubStage;
    public static int stageScroll;
    public static int bestRound;
    public static int roundNumber;
    public static int matchNumber;
    public static boolean campaignMode;
    public static boolean modeB;
    public static boolean singleLevelMode;
    public static boolean modeD;
    public static boolean modeE;
    private static int mapAnimX;
    private static int mapAnimY;
    private static int mapAnimDX;
    private static int mapAnimDY;
    public static int[][] hitBoxes;
    public static int selectedHit;
    private static short screenTimer;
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
    private static int[][] decorPositions;
    private static int headerHeight;
    public static short posX;
    public static short posY;
    public static short shakeTime;
    private static boolean skipFlag;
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
                logoImage = null;
                // Leaving to this state drops the back image and stops input.
                HG.disableInput();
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
                    String title = padding + HG.getLocalString(65587);
                    HudRenderer.addLayoutItem(menuLabels, title, styleB);
                    String body = "\n" + HG.getLocalString(65586);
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
                rivalPointsPending = 0;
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
                levelUnlocked[4][1] = 0;
                levelUnlocked[5][1] = 0;
                levelUnlocked[8][1] = 0;
                levelUnlocked[7][1] = -1;
                levelUnlocked[9][1] = 0;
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
                if (campaignMode || modeD) {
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
                if (chapter != 31) {
                    blockLeft = false;
                    spritesFrozen = false;
                    projectilesFrozen = false;
                    gaugeHidden = false;
                    enemiesFrozen = false;
                    itemSwitchLocked = false;
                    sideThrowLocked = false;
                    fireLocked = false;
                    blockedRight = false;
                    flashState = 0;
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
                    flashState = 0;
                    menuScroll = 0;
                    deltaGain = 0;
                    offsetC = 0;
                    pendingPoints = 0;
                    if (chapter == 32) {
                        GameLogic.resetStats();
                        menuSelection = 0;
                        lockTimer = (short) (50 * tickScale);
                        roundTimer = 0;
                    }
                    // Overrides flags that were just cleared, so it has to stay after the clearing
                    // block.
                    if (modeD) {
                        blockLeft = false;
                        projectilesFrozen = false;
                        spritesFrozen = false;
                        gaugeHidden = true;
                        enemiesFrozen = true;
                        itemSwitchLocked = true;
                        sideThrowLocked = true;
                        fireLocked = true;
                        blockedRight = true;
                        counterA = 0;
                        counterB = 0;
                    }
                } else {
                    GameLogic.selectCharacter(characterId);
                    GameLogic.resetStats();
                    blockLeft = false;
                    spritesFrozen = true;
                    projectilesFrozen = true;
                    gaugeHidden = true;
                    enemiesFrozen = true;
                    itemSwitchLocked = true;
                    sideThrowLocked = true;
                    fireLocked = true;
                    blockedRight = false;
                    flashState = 1;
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
                    // actionFlags is allocated only on this branch. Other playStates keep the array
                    // from an earlier entry, which may be null.
                    actionFlags = new boolean[10];
                    for (byte flag = 0; flag < 10; flag++) {
                        actionFlags[flag] = false;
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
                new ResourceLoader(HG.instance, 3, -1);
                return;
            case 18:
                {
                    // spriteData holds 12 shorts per sprite, so (144 + characterId) * 12 + k reads
                    // field k of that character's sprite. For characterId 2 that is 146 * 12 =
                    // 1752, plus 4 gives 1756. In the layouts below, field 4 is the one subtracted
                    // from widths and field 5 the one subtracted from heights. The flat indexes
                    // follow the same stride: 749, 737, 725 and 173 are field 5 of sprites 62, 61,
                    // 60 and 14.
                    hudX = HG.spriteData[(144 + characterId) * 12 + 4];
                    hudY = HG.spriteData[(144 + characterId) * 12 + 5];
                    // Field 1, the sheet's columns, is the player's frames per direction.
                    powerLevel = HG.spriteData[(144 + characterId) * 12 + 1];
                    // Only the ids listed here set spriteX and spriteY. Ids 1
                    // and 5, or any id above 8, keep whatever values the previous entry left.
                    if (characterId == 0) {
                        spriteX = 10;
                        spriteY = -17;
                    }
                    if (characterId == 2) {
                        spriteX = 12;
                        spriteY = -13;
                    }
                    if (characterId == 3) {
                        spriteX = 12;
                        spriteY = -6;
                    }
                    if (characterId == 4) {
                        spriteX = 20;
                        spriteY = -11;
                    }
                    if (characterId == 6) {
                        spriteX = 18;
                        spriteY = -9;
                    }
                    if (characterId == 7) {
                        spriteX = 36;
                        spriteY = -17;
                    }
                    if (characterId == 8) {
                        spriteX = 30;
                        spriteY = -1;
                    }
                    // characterAnchors stores an x, y pair per slot, at 2 * slot and 2 * slot + 1.
                    headOffsetX = (short) characterAnchors[GameLogic.getCharacterSlot(characterId) << 1];
                    headOffsetY = (short) characterAnchors[(GameLogic.getCharacterSlot(characterId) << 1) + 1];
                    short totalHeight;
                    short freeHeight;
                    // freeHeight is the screen height minus a 13-unit top margin and the heights
                    // of several sprites. Above 70 units (140 px at default scale) the screen
                    // scrolls: 10 units are taken back and 1 is added, so a free 180 px becomes
                    // 161.
                    if ((freeHeight = (short) ((totalHeight = (short) screenHeight) - (13 * unitScale / fontScale
                            + HG.spriteData[(154 + (difficultyOffset << 1)) * 12 + 5]
                            + HG.spriteData[749] + HG.spriteData[737] + HG.spriteData[725]
                            + HG.spriteData[173]))) > unitScale * 70 / fontScale) {
                        needsScroll = true;
                        short reduced;
                        freeHeight = (short) ((reduced = (short) (freeHeight - 10 * unitScale / fontScale)) + 1);
                    } else {
                        needsScroll = false;
                    }
                    // Splits the free height in half, and the odd pixel goes to groundY. The
                    // HUD is capped at 40 units and any excess moves to the panel: with 200 px
                    // free, the HUD gets 80 and the panel 120.
                    hudHeight = (short) (freeHeight / 2);
                    short remaining;
                    groundY = remaining = (short) (freeHeight - hudHeight);
                    if (hudHeight > 40 * unitScale / fontScale) {
                        short excess = (short) (hudHeight - 40 * unitScale / fontScale);
                        hudHeight -= excess;
                        groundY += excess;
                    }
                    panelLeft = 0;
                    panelTop = (short) (13 * unitScale / fontScale);
                    panelBottomY = (short) ((panelBaseY = (short) (0 + panelTop)) + groundY);
                    // Must stay ahead of the chain below, which reads hpBarOffset, layerHeight,
                    // midLayerHeight and halfWidth.
                    GameLogic.computeFieldLayout();
                    // Vertical chain from panelBottomY: baseLineY adds hpBarOffset, contentY adds
                    // layerHeight, and lowerLineY (a y position) adds midLayerHeight. All four
                    // inputs are read after computeFieldLayout above.
                    lowerLineY = (short) ((contentY = (short) ((baseLineY = (short) (panelBottomY + hpBarOffset))
                            + layerHeight)) + midLayerHeight);
                    bonusY = contentY + midLayerHeight * 3 / 4 - HG.spriteData[953];
                    // hudTop is lowerLineY + halfWidth. dialogLeft sits 72 units above it (144
                    // px at default scale) but is clamped to no less than panelBaseY + 10 units.
                    // These are vertical positions despite the names.
                    if ((dialogLeft = (short) ((hudTop = (short) (lowerLineY + halfWidth))
                            - 72 * unitScale / fontScale)) < panelBaseY + 10 * unitScale / fontScale) {
                        dialogLeft = (short) (panelBaseY + 10 * unitScale / fontScale);
                    }
                    // (h << 1) / 2 gives back h, so this subtracts field 5 of the ball sprite once
                    // from dialogOffsetY. The same holds in the dialogBottom expression below.
                    dialogRight = (short) ((dialogOffsetY = (short) (hudTop - dialogLeft))
                            - (HG.spriteData[ballSpriteId * 12 + 5] << 1) / 2);
                    dialogBottom = (short) ((dialogWidth = (short) (lowerLineY + halfWidth / 2 - hudY
                            + HG.spriteData[341] + spriteY * unitScale / fontScale - dialogLeft))
                            - (HG.spriteData[ballSpriteId * 12 + 5] << 1) / 2);
                    baseRowY = (short) (hudTop + hudHeight);
                    labelX = HG.spriteData[173];
                    labelY = HG.spriteData[172];
                    extraPadding = 0;
                    if (needsScroll) {
                        extraPadding += 10 * unitScale / fontScale;
                    }
                    // With cellWidth 150 and trackWidth 700, parallaxScale = (1050 + 2100) / 10 = 315
                    // and wrapWidth = (600 + 4200) / 10 = 480. gridRows * labelY must fit in a
                    // short, so with 70 rows labelY may be at most 468.
                    cellWidth = (short) (gridCols * tileWidth);
                    trackWidth = (short) (gridRows * labelY);
                    parallaxScale = (short) ((cellWidth * 7 + trackWidth * 3) / 10);
                    wrapWidth = (short) (((cellWidth << 2) + trackWidth * 6) / 10);
                    tileStride = trackWidth;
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
                    sprites[3] = HG.createSlotState(0, 0, 28, 0);
                    sprites[4] = HG.createSlotState(0, 0, 28, 0);
                    sprites[6] = HG.createSlotState(0, 0, 29, 0);
                    sprites[7] = HG.createSlotState(0, 0, 29, 0);
                    sprites[8] = HG.createSlotState(0, 0, 30, 0);
                    sprites[9] = HG.createSlotState(0, 0, 30, 0);
                    sprites[5] = HG.createSlotState(0, 0, 9, 0);
                    sprites[17] = HG.createSlotState(0, 0, 54, 0);
                    HG.selectAnimFrame(sprites[4], 2);
                    HG.selectAnimFrame(sprites[3], 1);
                    HG.selectAnimFrame(sprites[5], 9);
                    HG.selectAnimFrame(sprites[6], 3);
                    HG.selectAnimFrame(sprites[7], 4);
                    HG.selectAnimFrame(sprites[8], 5);
                    HG.selectAnimFrame(sprites[9], 6);
                    HG.selectAnimFrame(sprites[17], 10);
                    sprites[10] = HG.createSlotState(0, 0, 29, 0);
                    sprites[11] = HG.createSlotState(0, 0, 29, 0);
                    HG.selectAnimFrame(sprites[10], 7);
                    HG.selectAnimFrame(sprites[11], 8);
                    messageBoxWidth = (short) (screenWidth - (unitScale << 3) / fontScale);
                    messageBoxHeight = (short) (screenHeight - unitScale * 24 / fontScale);
                    messageBoxX = (short) ((unitScale << 2) / fontScale);
                    messageBoxY = (short) (unitScale * 12 / fontScale);
                    dialogSprite = null;
                    HudRenderer.setLayoutOffset(
                            dialogSprite = HudRenderer.createTextLayout(messageBoxWidth, messageBoxHeight, 0, 193, 0),
                            0, 0);
                    // activeBoxRect always holds left, top, right, bottom of the live text box.
                    // That is the info box in playState 31 and the message box otherwise.
                    if (chapter == 31) {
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
                    if (HG.isSaveFlagSet(1)) {
                        HG.playSoundOnce(musicTrack);
                    }
                    // frameDelay and lastTickMs go back to the values the fields start with. ready
                    // is set last, after every layout value and sprite above exists.
                    setScreen(16);
                    HG.screenStack.removeAllElements();
                    frameDelay = 5000L;
                    lastTickMs = -1L;
                    AdManager.reportStatus(28);
                    ready = true;
                    return;
                }
            case 22:
                // Activates the most recently queued item. An empty queue activates nothing.
                if (itemCount > 0) {
                    GameLogic.activateItem(itemQueue[itemCount - 1], true);
                }
                transitionPercent = 0;
                transitionDirection = 1;
                return;
            case 32:
                meterLevels[0] = 0;
                meterLevels[1] = 0;
                meterLevels[2] = 0;
                transitionDirection = 1;
                GameLogic.stopEffects();
                HG.stopAllSounds();
                // The level index is playState minus one.
                GameLogic.loadLevel(chapter - 1);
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
                new ResourceLoader(HG.instance, 5, -1);
                return;
            case 33:
                {
                    short totalHeight = (short) screenHeight;
                    headerHeight = (short) (HG.spriteData[1264] + 2 * unitScale / fontScale);
                    short available = (short) (totalHeight - (headerHeight + unitScale * 6 / fontScale
                            + HG.spriteData[1397] + HG.spriteData[1421]
                            + HG.spriteData[1445] + HG.spriteData[1469]));
                    listFooterHeight = (short) (HG.fontHeight(2) + 2 * unitScale / fontScale);
                    short listHeight;
                    listAreaHeight = listHeight = (short) (available - listFooterHeight);
                    listBottomY = (short) ((listTopY = (short) (headerHeight + unitScale * 6 / fontScale))
                            + listAreaHeight);
                    upperHeight = HG.spriteData[1397];
                    infoBarY = (short) (listBottomY + upperHeight);
                    middleHeight = HG.spriteData[1421];
                    gaugeY = (short) (infoBarY + middleHeight);
                    lowerHeight = HG.spriteData[1445];
                    gaugeX = (short) ((lowerBottom = (short) (gaugeY + lowerHeight)) + listFooterHeight);
                    posX = 0;
                    stepX = 0;
                    posY = 0;
                    stepY = -1;
                    scrolling = false;
                    // How many sprite-122 widths fit across the screen: 240 / 40 = 6. If
                    // limitIndex exceeds that, overLimit is set and one slot is given up (6
                    // becomes 5). spriteData[1468] must be nonzero.
                    visibleSlots = (short) (screenWidth / HG.spriteData[1468]);
                    if (totalSlots > visibleSlots) {
                        scrolling = true;
                        visibleSlots--;
                    }
                    // The clamp affects listBottomY and listBaseY only. infoBarY through
                    // gaugeX were already derived from the unclamped value.
                    if (listBottomY < headerHeight) {
                        listBottomY = (short) headerHeight;
                    }
                    slideY = listBottomY + upperHeight + 10 * unitScale / fontScale - hpBarOffset - layerHeight
                            - midLayerHeight - halfWidth;
                    textBoxWidth = (short) (screenWidth - 2 * HG.spriteData[1516]);
                    textBoxHeight = (short) (listFooterHeight - 2 * unitScale / fontScale);
                    textBoxX = HG.spriteData[1516];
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
                    infoBoxWidth = (short) (screenWidth - HG.spriteData[1396] - 6);
                    // The info box is kept at least 2.5 text lines tall, 40 px with a 16 px font.
                    if ((infoBoxHeight = (short) (infoBarY - unitScale * 15 / fontScale - listTopY - 6))
                            < HG.fontHeight(2) * 5 / 2) {
                        infoBoxHeight = HG.fontHeight(2) * 5 / 2;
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
                    meterMax = (short) (24 * unitScale / fontScale);
                    musicTrack = 4;
                    HG.playSoundOnce(4);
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
                            if (bestRound < roundNumber) {
                                bestRound = (byte) roundNumber;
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
                    transitionPercent = 0;
                    transitionDirection = 1;
                    resultAnimStep = 3;
                    resultAnimDir = 1;
                    GameLogic.resetTouchAreas();
                    new ResourceLoader(HG.instance, 2, -1);
                    return;
                }
            case 49:
                bottomBarHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                podiumX = 0;
                podiumY = screenHeight - bottomBarHeight;
                podiumHeight = HG.spriteData[1361];
                leftTextX = 6 * unitScale / fontScale;
                rightTextX = screenWidth - HG.spriteData[1360] - 6 * unitScale / fontScale;
                bottomY = (short) (0 + 45 * unitScale / fontScale);
                bannerX = 0;
                midX = screenWidth - HG.spriteData[1288];
                standHeight = HG.spriteData[1301];
                trophyHeight = HG.spriteData[1313];
                decorRowY = (footerY = screenHeight - bottomBarHeight - standHeight) - trophyHeight
                        + 4 * unitScale / fontScale;
                crowdHeight = HG.spriteData[1325];
                panelY = screenHeight - bottomBarHeight - crowdHeight - 3 * unitScale / fontScale;
                leftPanelX = -(2 * unitScale / fontScale);
                rightPanelX = screenWidth - HG.spriteData[1324] + 2 * unitScale / fontScale;
                // Compound assignment. podiumY first drops by podiumHeight + standHeight / 2, then
                // barY takes the new value. With podiumY 296, podiumHeight 30 and standHeight
                // 40, both end at 246.
                barY = (short) (podiumY -= podiumHeight + standHeight / 2);
                barHeight = podiumHeight;
                barXRight = screenWidth - HG.spriteData[1348] - 12 * unitScale / fontScale;
                barXLeft = 12 * unitScale / fontScale;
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
                            message = HG.getLocalString(65573);
                        } else {
                            message = HG.getLocalString(65576);
                        }
                        iconId = 114;
                    } else {
                        message = HG.getLocalString(65571);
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
                headerY = footerY - (hpBarOffset + layerHeight + midLayerHeight + halfWidth)
                        + 4 * unitScale / fontScale;
                titleBoxWidth = screenWidth - 4 * unitScale / fontScale - 2 * HG.spriteData[28];
                titleBoxHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                titleBoxX = 2 * unitScale / fontScale + HG.spriteData[28];
                titleBoxY = screenHeight - 4 * unitScale / fontScale - HG.fontHeight(2);
                titleBox = null;
                HudRenderer.setLayoutOffset(
                        titleBox = HudRenderer.createTextLayout(titleBoxWidth, titleBoxHeight, 5, 0, 0),
                        4 / tickScale, 0);
                // The title is padded with one space on each side.
                titleText = " " + HG.getLocalString(65575) + " ";
                HudRenderer.addLayoutItem(titleBox, titleText, titleStyle);
                // The count-up: the level's points (left) and the rival's (right) run into the
                // totals they had before the level (state 48 kept them as last*), with the bars
                // on state 48's chart scale. The level is passed when its points reach the rival's.
                countA = lastDeltaGain;
                playerTotalShown = lastCurrentGain;
                rivalPointsPending = (short) lastElapsedTime;
                rivalTotalShown = lastTotalGain;
                resultIcon = 0;
                resultFrame = 0;
                scoreTick = 0;
                bonusTick = 0;
                confirmed = false;
                musicTrack = 4;
                HG.playSoundOnce(4);
                return;
            case 64:
                GameLogic.resetStats();
                buttonObjects = new IconLabel[13];
                transitionPercent = 0;
                transitionDirection = 1;
                GameLogic.generatePattern(gridCols);
                GameLogic.resetTouchAreas();
                new ResourceLoader(HG.instance, 7, -1);
                return;
            case 65:
                screenTimer = 10000;
                GameLogic.computeFieldLayout();
                resultBannerY = (resultTopBar = HG.fontHeight(2) + 4 * unitScale / fontScale)
                        + 6 * unitScale / fontScale;
                resultBannerHeight = HG.spriteData[2273];
                resultShelfY = resultBannerY + resultBannerHeight - 11 * unitScale / fontScale;
                resultShelfHeight = HG.spriteData[1301];
                resultFloorY = resultShelfY + resultShelfHeight;
                resultFloorHeight = HG.spriteData[2285];
                resultCounterY = resultFloorY + resultFloorHeight
                        - HG.spriteData[fontIndexAlt * 12 + 5];
                resultCrowdY = resultFloorY + resultFloorHeight;
                resultCrowdHeight = screenHeight - resultCrowdY;
                bannerY = resultShelfY - hpBarOffset * 3 / 4;
                decorPositions = new int[20][3];
                for (int index = 0; index < 20; index++) {
                    // Entry 2 is drawn first because the x and y offsets below read sprite data
                    // selected by it. Each decor item is centred on a random point: x is a random
                    // position minus half of field 4, and y is a random point in the crowd band
                    // minus half of field 5.
                    decorPositions[index][2] = HG.randomInt(2);
                    decorPositions[index][0] = HG.randomInt(screenWidth)
                            - HG.spriteData[(fontIndexAlt + 1 + decorPositions[index][2]) * 12 + 4] / 2;
                    decorPositions[index][1] = resultCrowdY + HG.randomInt(resultCrowdHeight)
                            - HG.spriteData[(fontIndexAlt + 1 + decorPositions[index][2]) * 12 + 5] / 2;
                }
                panelAreaHeight = (short) (screenHeight - (resultShelfY + resultShelfHeight / 2));
                panelAreaBottom = (short) ((panelAreaTop = (short) (screenHeight - panelAreaHeight)) + panelAreaHeight);
                infoBoxWidth = screenWidth - 4 * unitScale / fontScale - 36 * unitScale / fontScale;
                infoBoxHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                infoBoxX = 2 * unitScale / fontScale;
                infoBoxY = 0;
                infoBox = null;
                HudRenderer.setLayoutOffset(
                        infoBox = HudRenderer.createTextLayout(infoBoxWidth, infoBoxHeight, 5, 0, 0),
                        4 / tickScale, 0);
                titleText = " " + HG.getLocalString(65588) + " ";
                HudRenderer.addLayoutItem(infoBox, titleText, titleStyle);
                textPanelWidth = (short) (screenWidth - 2 * HG.spriteData[2260]);
                textPanelHeight = (short) (panelAreaBottom - panelAreaTop - 7 * unitScale / fontScale);
                textPanelX = HG.spriteData[2260];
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
                    String summary = HG.getLocalString(65582) + "\n\n" + maxTime + " "
                            + HG.getLocalString(116);
                    HudRenderer.addLayoutItem(textPanel, summary, textStyle);
                    String prize = "\n";
                    // Bits 0x70 of statusFlags pick the kind of reward, and the low four bits pick
                    // an entry counted from 1. Icon 133 + n - 1 maps n = 1 to 133, so 0x23 (35)
                    // gives kind 32 and icon 135. statusFlags % 16 equals statusFlags & 0xf only
                    // while statusFlags is not negative.
                    if ((statusFlags & 0x70) == 16) {
                        prize = prize + HG.getLocalString(65581) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, prize, textStyle);
                        HudRenderer.addLayoutItem(textPanel, new Integer(133 + statusFlags % 16 - 1), iconStyles[12]);
                    }
                    if ((statusFlags & 0x70) == 32) {
                        String caption = prize + HG.getLocalString(65579) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, caption, textStyle);
                        prize = " x " + statusQuantity;
                        buttonObjects[12] = new IconLabel((short) (133 + statusFlags % 16 - 1), prize);
                        HudRenderer.addLayoutItem(textPanel, buttonObjects[12], labelStyles[12]);
                    }
                    if ((statusFlags & 0x70) == 48) {
                        prize = prize + HG.getLocalString(65577) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, prize, textStyle);
                        HudRenderer.addLayoutItem(textPanel, new Integer(55 + statusFlags % 16 - 1), iconStyles[12]);
                    }
                    if ((statusFlags & 0x70) == 80) {
                        prize = prize + HG.getLocalString(65580) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, prize, textStyle);
                        HudRenderer.addLayoutItem(textPanel, new Integer(133 + statusFlags % 16 - 1), iconStyles[12]);
                    }
                    if ((statusFlags & 0x70) == 64) {
                        String caption = prize + HG.getLocalString(65578) + "\n\n";
                        HudRenderer.addLayoutItem(textPanel, caption, textStyle);
                        prize = " x " + statusQuantity;
                        buttonObjects[12] = new IconLabel((short) ballSpriteId, prize);
                        HudRenderer.addLayoutItem(textPanel, buttonObjects[12], labelStyles[12]);
                    }
                    if ((statusFlags & 0x70) == 96) {
                        String caption = prize + HG.getLocalString(65583) + "\n\n";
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
                    String header = HG.getLocalString(65584) + "\n";
                    HudRenderer.addLayoutItem(textPanel, header, textStyle);
                    for (short stage = 0; stage < 12; stage++) {
                        if (stageTable[stage + 1][11] != 0) {
                            String value = " " + stageTable[stage + 1][10];
                            buttonObjects[stage] = new IconLabel((short) (stage + 133), value);
                            HudRenderer.addLayoutItem(textPanel, buttonObjects[stage], labelStyles[stage]);
                        }
                    }
                }
                HG.playSoundOnce(musicTrack = 6 + difficultyOffset);
                return;
            case 69:
                gridColumn = 0;
                gridRow = 0;
                galleryScroll = 0;
                hitBoxes = new int[15][4];
                selectedHit = 0;
                GameLogic.resetTouchAreas();
                new ResourceLoader(HG.instance, 8, -1);
                return;
            case 70:
                screenTimer = 10000;
                titleText = "\n";
                galleryTop = HG.fontHeight(2) + 4 * unitScale / fontScale;
                galleryFooter = HG.fontHeight(2) + 4 * unitScale / fontScale;
                galleryHeight = screenHeight - galleryTop - galleryFooter - 8 * unitScale / fontScale;
                galleryWidth = screenWidth;
                // A taller than wide area uses 5 rows by 3 columns, otherwise 3 by 5.
                if (galleryHeight > galleryWidth) {
                    galleryRows = 5;
                    colCount = 3;
                } else {
                    galleryRows = 3;
                    colCount = 5;
                }
                gridY = galleryTop + 4 * unitScale / fontScale;
                gridX = 0;
                cellW = galleryWidth / colCount;
                cellH = galleryHeight / galleryRows;
                // Cell sizes are truncated, so the leftover pixels are split to centre the grid. A
                // 262 px height over 5 rows gives 52 px cells and 2 spare pixels, so the grid
                // moves down 1.
                gridX += (galleryWidth - colCount * cellW) / 2;
                gridY += (galleryHeight - galleryRows * cellH) / 2;
                cursorX = gridX;
                cursorY = gridY;
                messageBoxWidth = (short) (screenWidth - 8 * unitScale / fontScale);
                messageBoxHeight = (short) (galleryHeight - 24 * unitScale / fontScale);
                messageBoxX = (short) (4 * unitScale / fontScale);
                messageBoxY = (short) (galleryTop + 16 * unitScale / fontScale);
                dialogSprite = null;
                HudRenderer.setLayoutOffset(
                        dialogSprite = HudRenderer.createTextLayout(messageBoxWidth, messageBoxHeight, 0, 193, 0), 0, 0);
                activeBoxRect[0] = messageBoxX;
                activeBoxRect[1] = messageBoxY;
                activeBoxRect[2] = messageBoxX + messageBoxWidth;
                activeBoxRect[3] = messageBoxY + messageBoxHeight;
                infoBoxWidth = screenWidth - 4 * unitScale / fontScale - 36 * unitScale / fontScale;
                infoBoxHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                infoBoxX = 2 * unitScale / fontScale;
                infoBoxY = 0;
                titleBoxWidth = screenWidth - 4 * unitScale / fontScale - 2 * HG.spriteData[28];
                titleBoxHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                titleBoxX = 2 * unitScale / fontScale + HG.spriteData[28];
                titleBoxY = screenHeight - 4 * unitScale / fontScale - HG.fontHeight(2);
                titleBox = null;
                HudRenderer.setLayoutOffset(
                        titleBox = HudRenderer.createTextLayout(titleBoxWidth, titleBoxHeight, 5, 0, 20),
                        4 / tickScale, 0);
                titleText = HG.getLocalString(65670);
                HudRenderer.addLayoutItem(titleBox, titleText, titleStyle);
                // The gallery index is row-major: column + row * columns.
                GameLogic.selectGalleryItem(gridColumn + gridRow * colCount);
                musicTrack = 5;
                HG.playSoundOnce(5);
                setScreen(71);
                break;
            case 80:
                {
                    GameLogic.saveProgress();
                    HG.stopAllSounds();
                    GameLogic.stopEffects();
                    GameLogic.endSession();
                    loadLevel(chapter);
                    // resetCharacter is a one-shot request and is cleared as soon as characterId
                    // returns to 0.
                    if (resetCharacter) {
                        characterId = 0;
                        resetCharacter = false;
                    }
                    transitionPercent = 0;
                    transitionDirection = 1;
                    commentaryLines = new byte[10];
                    commentaryCount = 0;
                    commentaryMatch = matchNumber;
                    commentaryRound = roundNumber;
                    if (singleLevelMode) {
                        // In singleLevelMode the match and round come from playState, at five per round.
                        // playState 7 gives match 6 % 5 + 1 = 2 and round 6 / 5 + 1 = 2.
                        commentaryMatch = (chapter - 1) % 5 + 1;
                        commentaryRound = (chapter - 1) / 5 + 1;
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
                    } else if (!singleLevelMode) {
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
                    new ResourceLoader(HG.instance, 4, -1);
                    return;
                }
            case 81:
                storyBottom = 0;
                topBarHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                rightBtnOffset = 12 * unitScale / fontScale;
                leftBtnOffset = 0 * unitScale / fontScale;
                portraitOverlap = 12 * unitScale / fontScale;
                leftBtnLift = -1 * unitScale / fontScale;
                storyTop = topBarHeight + 4 * unitScale / fontScale;
                portraitHeight = HG.spriteData[1181] + HG.spriteData[1205] - portraitOverlap;
                storyGap = 6 * unitScale / fontScale + HG.spriteData[1061] + 4 * unitScale / fontScale;
                storyBottom = storyTop + portraitHeight + storyGap;
                // If the text area would be no taller than 2.5 lines plus 4 units, the sprite
                // height is dropped from storyGap to give the text room.
                if ((storyTextHeight = screenHeight - storyBottom - 2 * unitScale / fontScale)
                        <= HG.fontHeight(2) * 5 / 2 + 4 * unitScale / fontScale) {
                    storyGap = 6 * unitScale / fontScale;
                    storyBottom = storyTop + portraitHeight + storyGap;
                    storyTextHeight = screenHeight - storyBottom - 2 * unitScale / fontScale;
                }
                textAreaHeight = storyTextHeight;
                // The text area sits above the portrait: portraitY is textAreaY + textAreaHeight,
                // and boxY is 4 units below that.
                boxY = (portraitY = (textAreaY = storyTop + 2 * unitScale / fontScale) + textAreaHeight)
                        + 4 * unitScale / fontScale;
                menuBaseY = portraitY + portraitHeight;
                textAreaX = 2 * unitScale / fontScale;
                textAreaWidth = screenWidth - 4 * unitScale / fontScale;
                rightBtnX = screenWidth - 2 * unitScale / fontScale - HG.spriteData[1204];
                leftBtnX = 2 * unitScale / fontScale;
                boxHeight = portraitHeight / 2;
                boxFlag = screenWidth / 2;
                boxX = (screenWidth - boxFlag) / 2;
                // The text area is grown to its minimum by moving its top up, but not above 2
                // units. If the top is clamped, the height shrinks by the same amount.
                if (textAreaHeight < HG.fontHeight(2) * 5 / 2 + 4 * unitScale / fontScale) {
                    int missing = HG.fontHeight(2) * 5 / 2 + 4 * unitScale / fontScale - textAreaHeight;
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
                panelAreaHeight = (short) (screenHeight - HG.spriteData[2260]);
                panelAreaBottom = (short) ((panelAreaTop = HG.spriteData[2260]) + panelAreaHeight);
                musicTrack = 5;
                HG.playSoundOnce(5);
                return;
            case 96:
                scrollProgress = 0;
                delayTime = 40;
                selectionTimer = 0;
                GameLogic.selectCharacter(characterId);
                // Rounds open on the selection screen are the current round in campaignMode without
                // singleLevelMode, and bestRound otherwise. allUnlocked forces all 7.
                if (campaignMode && !singleLevelMode) {
                    unlockedRounds = roundNumber;
                } else {
                    unlockedRounds = bestRound;
                }
                if (allUnlocked) {
                    unlockedRounds = 7;
                }
                GameLogic.generatePattern(gridCols);
                transitionPercent = 0;
                transitionDirection = 1;
                hitBoxes = new int[7][4];
                selectedHit = 0;
                GameLogic.resetTouchAreas();
                new ResourceLoader(HG.instance, 6, -1);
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
                    cardRowHeight = 4 * unitScale / fontScale + HG.spriteData[1265];
                    sliderLeftX = screenWidth / 10;
                    sliderRightX = (screenWidth << 3) / 10;
                    fieldHeight = hpBarOffset;
                    courtHeight = layerHeight + midLayerHeight + halfWidth;
                    footerBaseHeight = HG.spriteData[1253];
                    footerRowHeight = HG.spriteData[1313] - 6 * unitScale / fontScale;
                    footerX = 0;
                    footerTotalHeight = footerBaseHeight + footerRowHeight;
                    short spare;
                    // selectGap is half of what is left after three card rows, a 4-unit margin,
                    // the field, the court and the footer. It is used twice, once above the field
                    // and once above the court.
                    selectGap = (spare = (short) (available - (cardRowHeight * 3 + 4 * unitScale / fontScale
                            + fieldHeight + courtHeight + footerTotalHeight))) / 2;
                    // Stacks the card screen from top to bottom. rowBaseY is selectTop + 6 units.
                    // fieldTop adds three card rows and one gap, layerBaseY adds fieldHeight and a
                    // second gap, and footerRowY adds footerRowHeight. The two spriteData[1313]
                    // terms cancel, so footerBottomY equals footerRowY + footerBaseHeight. If
                    // spare is negative, selectGap is negative too and the bands overlap.
                    footerBottomY = (shelfY = (footerRowY = (layerBaseY = (fieldTop = (rowBaseY = selectTop
                            + 6 * unitScale / fontScale) + cardRowHeight * 3 + selectGap) + fieldHeight + selectGap)
                            + footerRowHeight) + footerBaseHeight - HG.spriteData[1313])
                            + HG.spriteData[1313];
                    cardScroll = 0;
                    currentSlot = 0;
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
                        cardX[card] = cardX[card - 1] + HG.spriteData[(144 + roster[card - 1]) * 12 + 4]
                                + 6 * unitScale / fontScale;
                    }
                    scrollLimit = cardX[6] + HG.spriteData[1744] + 6 * unitScale / fontScale;
                    // The preview bands use field 5 of sprites 62, 61 and 60, the same heights
                    // case 18 removes when computing freeHeight.
                    previewHeaderY = (short) (previewTop = (short) (13 * unitScale / fontScale));
                    previewHeaderHeight = HG.spriteData[749];
                    previewBodyY = (short) (previewHeaderY + previewHeaderHeight);
                    previewBodyHeight = HG.spriteData[737];
                    previewFooterY = (short) (previewBodyY + previewBodyHeight);
                    previewFooterHeight = HG.spriteData[725];
                    previewBottom = (short) (previewFooterY + previewFooterHeight);
                    previewScroll = 0;
                    previewLimit = (short) (previewEnd = (short) previewBottom);
                    previewOffset = 0;
                    previewCursor = (short) previewLimit;
                    infoBoxWidth = screenWidth - 4 * unitScale / fontScale - 36 * unitScale / fontScale;
                    infoBoxHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                    infoBoxX = 2 * unitScale / fontScale;
                    infoBoxY = 0;
                    titleBoxWidth = screenWidth - 4 * unitScale / fontScale - 2 * HG.spriteData[28];
                    titleBoxHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                    titleBoxX = 2 * unitScale / fontScale + HG.spriteData[28];
                    titleBoxY = screenHeight - 4 * unitScale / fontScale - HG.fontHeight(2);
                    titleBox = null;
                    HudRenderer.setLayoutOffset(
                            titleBox = HudRenderer.createTextLayout(titleBoxWidth, titleBoxHeight, 5, 0, 20),
                            4 / tickScale, 0);
                    titleText = HG.getLocalString(2);
                    HudRenderer.addLayoutItem(titleBox, titleText, titleStyle);
                    slotSpacing = cardX[1] - cardX[0];
                    itemLift = new int[7];
                    itemBob = new int[7];
                    barPhases = new int[7];
                    rowWidth = sliderRightX - sliderLeftX;
                    GameLogic.selectCard(currentSlot);
                    slotScroll = (short) slotTarget;
                    musicTrack = 3;
                    HG.playSoundOnce(3);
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
                    frameIndex = 0;
                    hitBoxes = new int[cellCount][4];
                    GameLogic.resetTouchAreas();
                    selectedHit = 0;
                    if (campaignMode) {
                        for (int cell = 0; cell < cellCount; cell++) {
                            cellStates[cell][0] = mapCoordinates[cell << 1];
                            cellStates[cell][1] = mapCoordinates[(cell << 1) + 1];
                            // In campaignMode, cells before the current round are complete (state 1) with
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
                                frameIndex = cell;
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
                            // Outside campaignMode every cell below bestRound is open with option 7. The
                            // first open cell is selected, and frameIndex stays 0 when none is
                            // open.
                            if (reachedRound > cell) {
                                cellStates[cell][2] = 2;
                                cellOptions[cell][0] = 7;
                                cellOptions[cell][1] = -1;
                                if (found == 0) {
                                    frameIndex = cell;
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
                    cellX = cellStates[frameIndex][0] * unitScale / fontScale;
                    cameraY = cellStates[frameIndex][1] * unitScale / fontScale;
                    lifeCount = GameLogic.getCellInfo(frameIndex);
                    valueIndex = 0;
                    currentValue = cellOptions[frameIndex][valueIndex];
                    mapX = 0;
                    mapY = 16 * unitScale / fontScale;
                    mapScrollX = 0;
                    offsetBase = 0;
                    transitionPercent = 0;
                    transitionDirection = 1;
                    currentStage = matchNumber;
                    currentSubStage = 0;
                    stageScroll = 0;
                    mapAnimX = 0;
                    mapAnimY = 0;
                    mapAnimDX = 0;
                    mapAnimDY = 0;
                    new ResourceLoader(HG.instance, 9, -1);
                    return;
                }
            case 129:
                musicTrack = 2;
                HG.playSoundOnce(2);
                return;
            case 130:
                // Fields 4 and 5 of sprite 205 give the map's width and height.
                mapWidth = HG.spriteData[2464];
                mapHeight = HG.spriteData[2465];
                topBarHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                bottomBarHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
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
                infoBoxHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                infoBoxX = 2 * unitScale / fontScale;
                infoBoxY = 0;
                titleBoxWidth = screenWidth - 4 * unitScale / fontScale - 2 * HG.spriteData[28];
                titleBoxHeight = HG.fontHeight(2) + 4 * unitScale / fontScale;
                titleBoxX = 2 * unitScale / fontScale + HG.spriteData[28];
                titleBoxY = screenHeight - 4 * unitScale / fontScale - HG.fontHeight(2);
                GameLogic.loadMapCell(frameIndex, currentValue);
                // hitBoxes rows are left, top, right, bottom, the same order as activeBoxRect,
                // using sprite 206's field-4 width and field-5 height. The array is sized by case
                // 128, so that case must come first.
                for (int cell = 0; cell < cellCount; cell++) {
                    int offsetX = cellStates[cell][0] * unitScale / fontScale;
                    int offsetY = cellStates[cell][1] * unitScale / fontScale;
                    hitBoxes[cell][0] = mapX + offsetX;
                    hitBoxes[cell][2] = mapX + offsetX + HG.spriteData[2476];
                    hitBoxes[cell][1] = mapY + offsetY;
                    hitBoxes[cell][3] = mapY + offsetY + HG.spriteData[2477];
                }
                frameCounter = 1000;
                // State 129 then starts music track 2.
                setScreen(129);
                return;
            default:
                break;
        }
    }
    static int paletteStrip[];
    private static long screenDelay = 0L;
    private static Image logoImage = null;
    private static int splashIndex = 0;
    private static boolean resetPending = false;
    private static int[][] gridData = null;
    private static boolean stateFlag = false;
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
    public static int displayScore;
    public static int bonusScore;
    public static int movementTimer;
    public static int hitCount;
    public static int bonusTicks;
    public static int statTotal;
    public static int statBest;
    public static int statLast;
    public static int multiplier = 1;
    public static int offsetX;
    public static int offsetY;
    public static short feverTimer = 0;
    public static short feverMode = 0;
    public static int blinkColor;
    private static short windStrength = 10;
    private static short windTimer;
    public static short wind = 0;
    private static short windTarget = 100;
    private static short windMax = 150;
    private static short windMin = 50;
    public static short defaultItem = 1;
    private static short savedItem = 0;
    public static short itemSwitchTimer = 0;
    public static short itemUseTimer = 0;
    private static short lockActive = 0;
    public static short slotScroll = 0;
    public static short[][] comboTable;
    public static short comboInterval = 50;
    public static short[] comboHistory;
    public static short messageTimer;
    private static String comboText;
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
    private static int cameraY;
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
    public static boolean tutorialMode;
    public static boolean endlessMode;
    public static boolean challengeMode;
    private static int fadeTicks;
    private static int shakeStrength;
    private static short idleTicks;
    private static short lastShopPage;
    private static short lastShopCursor;
    public static short specialCount;
    private static short infoTimer;
    static Object[] titleBox;
    private static int titleBoxHeight;
    private static int titleBoxWidth;
    public static Object[] infoBox;
    public static int infoBoxHeight;
    public static int infoBoxWidth;
    private static boolean skipInfo;
    public static byte lastFilledSlot;
    private static int keyRepeatDelay;
    public static String textBuffer;
    public static int nextLeftEffect;
    public static int nextRightEffect;
    public static int effectCountdown;
    private static int effectTick;
    public static short maxSpeed = 800;
    public static short windResistance = 0;
    public static short friction = 3;
    public static short distance = 0;
    /**
     * Hundredths of a distance unit, carried into distance whenever it passes plus or minus 100.
     */
    private static short distanceFraction = 0;
    public static short slotBonus = 0;
    public static int barMax;
    public static int slotTarget;
    private static int[] barPhases;
    private static int slotSpacing;
    public static boolean resultShown;
    private static int resultIcon;
    private static int resultFrame;
    private static int scoreTick;
    private static int bonusTick;
    private static boolean newRecord = false;

    // ====== Engine: Screen Update ======
    private void updateScreen() {
        // Platform sprites animate once every frameSkip frames and stay still in the popup states
        // 21 and 22.
        if (sprites != null && state != 22 && state != 21 && ++platformMoveTick == tickScale) {
            platformMoveTick = 0;
            int i = sprites.length;
            while (--i >= 0) {
                if (sprites[i] != null) {
                    HG.advanceAnim(sprites[i]);
                }
            }
        }
        switch (state) {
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
                new ResourceLoader(HG.gameCanvas, 1, -1);
                logoImage = null;
                return;
            }

        case 3: // '\003'
            HG.instance.destroyApp2(false);
            break;

        case 6: // '\006'
            if (menuLabels != null && HudRenderer.isLayoutAtEnd(menuLabels)) {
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
                if ((delta = (100 - fadeLevel) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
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
                if ((delta = (100 - fadeLevel) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((fadeLevel -= delta) <= 0) {
                    fadeLevel = 0;
                }
            }
            tickCount++;
            if (campaignMode || endlessMode) {
                if (gameMode == 6 && levelUnlocked[13][0] == 0) {
                    GameLogic.recordCompletedStage(13);
                }
                GameLogic.tick();
            }
            // In challenge event 13 the score gains 10 every 10 * frameSkip frames.
            if (challengeMode && flashState == 13 && timeLeft % (tickScale * 10) == 0) {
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
                if (campaignMode && feverMode < 4 && (remaining = barMax - displayScore) > 0) {
                    // Spreads the remaining gap over the ramp frames still left. Example: a gap of
                    // 300 with rampTimer 5 adds 60.
                    displayScore += remaining / (rampTimer + 1);
                }
                if (endlessMode) {
                    if (feverMode == 4 && timeLeft % tickScale == 0) {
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
            if (animTick > 110 * tickScale) {
                animTick = 0;
            }
            if (itemSwitchTimer > 0 && --itemSwitchTimer == 0) {
                if (itemCounts[screenId] <= 0) {
                    screenId = GameLogic.nextHealthyItem();
                }
                if (GameLogic.isQuickBarFull() && feverTimer == 0 && !endlessMode) {
                    // A fever starts only when the quick bar is full, no fever is running and the
                    // mode is not endless. It lasts 120 * frameSkip frames but is cut to timeLeft
                    // - 1, so it reaches 1 before time runs out. Example: timeLeft 100 gives 99.
                    feverTimer = (short) (120 * tickScale);
                    feverMode = 2;
                    if (feverTimer >= timeLeft) {
                        feverTimer = (short) (timeLeft - 1);
                    }
                }
            }
            if (eventRunning) {
                eventTimer--;
                // Event 15 drains speed by 25 / frameSkip per frame, down to 0.
                if (flashState == 15 && speed > 0 && (speed -= 25 / tickScale) < 0) {
                    speed = 0;
                }
                // Once the event timer runs out, the status line is rebuilt every frame for as
                // long as the event is running.
                if (eventTimer <= 0) {
                    GameLogic.buildStatusLine(flashState, false);
                }
            } else if (chapter == 31) {
                GameLogic.addTimer(flashState);
                if (eventCountdown > 0 && --eventCountdown == 0) {
                    GameLogic.buildStatusLine(flashState, true);
                }
            }
            if (itemUseTimer > 0) {
                // Three frames before the item-use timer ends, an item with no count left is
                // swapped for the default. One frame before the end, the default item is restored
                // whatever the count.
                if (--itemUseTimer == 3 * tickScale && itemCounts[screenId] <= 0) {
                    screenId = (byte) defaultItem;
                }
                if (itemUseTimer == 1 * tickScale) {
                    screenId = (byte) defaultItem;
                    if (GameLogic.isQuickBarFull() && feverTimer == 0 && !endlessMode) {
                        feverTimer = (short) (120 * tickScale);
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
                    screenId = (byte) savedItem;
                    if (itemCounts[screenId] == 0) {
                        screenId = GameLogic.peekNextRing(screenId);
                    }
                    playerDirection = savedDirection;
                }
                if (GameLogic.isQuickBarFull() && feverTimer == 0 && !endlessMode) {
                    feverTimer = (short) (120 * tickScale);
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
            if (captionTimer > 0 && --captionTimer <= 0) {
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
                windTimer = (short) ((250 - HG.randomRange(windStrength / 2, windStrength) * 25) * tickScale);
                windTarget = (short) HG.randomRange(windMin, windMax);
                // The new target is flipped negative only when the current wind is positive.
                if (HG.randomInt(10 / tickScale) < windStrength && wind > 0) {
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
            if (!spritesFrozen) {
                GameLogic.updateSprites();
            }
            if (!projectilesFrozen) {
                GameLogic.updateProjectiles();
            }
            if (!enemiesFrozen) {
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
                distanceFraction += speed * scaleMultiplier / (scaleDivisor * tickScale);
            } else {
                distanceFraction -= (short) (speed * scaleMultiplier / (scaleDivisor * tickScale));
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
            if (levelUnlocked[7][0] == 0) {
                if (levelUnlocked[7][1] == -1 && speed > 100) {
                    levelUnlocked[7][1] = direction;
                }
                if (levelUnlocked[7][1] == 1 && direction == 0) {
                    levelUnlocked[7][1] = 99999;
                }
                if (levelUnlocked[7][1] == 0 && direction == 1) {
                    levelUnlocked[7][1] = 99999;
                }
            }
            if (speed > 100) {
                short sparkleInterval;
                // Sparkles come more often as speed rises. Example: speed 400 and frameSkip 1 give
                // every 6th frame, never more often than every 3rd. Size is random from 1 up to
                // speed / 100, capped at 5.
                if ((sparkleInterval = (short) ((1000 - speed) / (100 * tickScale))) < 3) {
                    sparkleInterval = 3;
                }
                short sparkleRange;
                if ((sparkleRange = (short) (speed / 100)) > 5) {
                    sparkleRange = 5;
                }
                short sparkleSize = (short) (HG.randomInt(sparkleRange) + 1);
                if (timeLeft % sparkleInterval == 0) {
                    if (direction == 1) {
                        GameLogic.addSparkle(distance, (short) (-speed / 2), sparkleSize);
                    } else {
                        GameLogic.addSparkle((short) (distance + trackOffset - HG.spriteData[760]), (short) (speed / 2), sparkleSize);
                    }
                }
            }
            GameLogic.updateScroll();
            // spawnTimer is only decremented here. While it stays at or below zero, a new spawn
            // level is chosen every frame.
            if (--spawnTimer <= 0) {
                GameLogic.setSpawnLevel((short) HG.randomInt(3));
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
                            comboText = HG.getLocalString(20);
                        }
                        if (combo == 5) {
                            comboText = HG.getLocalString(23);
                        }
                        if (combo == 6) {
                            comboText = HG.getLocalString(22);
                        }
                        if (combo == 7) {
                            comboText = HG.getLocalString(21);
                            HG.playSoundOnce(24);
                            if (HG.isSaveFlagSet(4)) {
                                Display.getDisplay(midlet).vibrate(300);
                            }
                        }
                        captionTimer = 20;
                    }
                }
            }
            if (state == 19) {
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
                        rightSoftPressed = true;
                    }
                    if (boxClick == 98) {
                        leftSoftPressed = true;
                    }
                }
                // A box click confirms only after popupDelay has run down. Until then the state
                // returns early each frame.
                if (GameLogic.callBoxClick(infoBox, boxClick) && popupDelay == 0) {
                    leftSoftPressed = true;
                }
                if (popupDelay > 0) {
                    popupDelay--;
                    return;
                }
                break;
            }

        case 22: // '\026'
            {
                // The key handler confirms under its name pendingScreen (-1): the slide-out.
                if (pendingScreen == -1) {
                    pendingScreen = 0;
                    transitionDirection = -1;
                }
                int boxClick = GameLogic.getBoxClick(pointerX, pointerY, 22);
                if (pointerPressed) {
                    pointerPressed = false;
                    if (boxClick == 99) {
                        rightSoftPressed = true;
                    }
                    if (boxClick == 98) {
                        leftSoftPressed = true;
                    }
                }
                if (GameLogic.callBoxClick(dialogSprite, boxClick)) {
                    leftSoftPressed = true;
                }
                if (transitionDirection == 1) {
                    int delta;
                    if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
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
                    if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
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
                    if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    if ((transitionPercent += delta) == 100) {
                        transitionDirection = 0;
                    }
                }
                if (transitionDirection == -1) {
                    int delta;
                    if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    if ((transitionPercent -= delta) <= 0) {
                        if (!sortAsc) {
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
                scoreCurrent = GameLogic.computeScore();
                short filledCount = 0;
                for (short i = 0; i < itemSlotCount; i++) {
                    // Only slots whose low byte (value % 256) is 1 to 9 count. lastFilledSlot is
                    // the index after the last such slot, not how many there are. Example: low
                    // bytes 3, 0, 5, 0 give 3.
                    if (itemSlots[i] % 256 > 0 && itemSlots[i] % 256 <= 9) {
                        filledCount = (short) (i + 1);
                    }
                }
                lastFilledSlot = (byte) filledCount;
                // The title and info boxes are rebuilt only when the page or cursor moved or a
                // refresh was asked for, not every frame.
                if (cursorRow != lastShopPage || cursorCol != lastShopCursor || needsRefresh) {
                    lastShopPage = (short) cursorRow;
                    lastShopCursor = (short) cursorCol;
                    if (needsRefresh) {
                        needsRefresh = false;
                    }
                    skipInfo = false;
                    titleBox = null;
                    HudRenderer.setLayoutOffset(titleBox = HudRenderer.createTextLayout(titleBoxWidth, titleBoxHeight, 5, 0, 0), 4 / tickScale, 0);
                    infoBox = null;
                    HudRenderer.setLayoutOffset(infoBox = HudRenderer.createTextLayout(infoBoxWidth, infoBoxHeight, 0, 193, 0), 0, 0);
                    if (stageIntro) {
                        textBuffer = HG.getLocalString(65631 + chapter - 1);
                        HudRenderer.addLayoutItem(infoBox, textBuffer, styleB);
                        infoTimer = 80;
                    } else if (noRoom) {
                        textBuffer = HG.getLocalString(65857);
                        HudRenderer.addLayoutItem(infoBox, textBuffer, styleB);
                        infoTimer = 20;
                    } else if (itemGrid[cursorRow + cursorCol] <= 21) {
                        textBuffer = new StringBuffer().append(" ").append(HG.getLocalString(143 + itemGrid[cursorRow + cursorCol] - 1)).append(" ")
                                .toString();
                        HudRenderer.addLayoutItem(titleBox, textBuffer, styleA);
                        if (itemGrid[cursorRow + cursorCol] <= 9) {
                            textBuffer = new StringBuffer().append(HG.getLocalString(65852)).append(" ").append(damageTable[itemGrid[cursorRow + cursorCol]])
                                    .append("\n").toString();
                        } else {
                            textBuffer = new StringBuffer().append(HG.getLocalString(65851)).append(" ").append(damageTable[itemGrid[cursorRow + cursorCol]])
                                    .append("\n").toString();
                        }
                        // The low five bits of inventoryCounts, 0 to 31, choose between one text for
                        // zero and a second text followed by the number.
                        if ((inventoryCounts[itemGrid[cursorRow + cursorCol] - 1] & 0x1f) == 0) {
                            textBuffer = new StringBuffer().append(textBuffer).append(HG.getLocalString(65849)).toString();
                        } else {
                            textBuffer = new StringBuffer().append(textBuffer).append(HG.getLocalString(65850)).append(" ")
                                    .append(inventoryCounts[itemGrid[cursorRow + cursorCol] - 1] & 0x1f).toString();
                        }
                        HudRenderer.addLayoutItem(infoBox, textBuffer, styleB);
                        textBuffer = new StringBuffer().append("\n").append(HG.getLocalString(122 + itemGrid[cursorRow + cursorCol] - 1)).toString();
                        HudRenderer.addLayoutItem(infoBox, textBuffer, styleB);
                        infoTimer = 40;
                    } else if (itemGrid[cursorRow + cursorCol] >= 40 && itemGrid[cursorRow + cursorCol] <= 43) {
                        textBuffer = new StringBuffer().append(" ").append(HG.getLocalString(65853 + itemGrid[cursorRow + cursorCol] - 40)).append(" ")
                                .toString();
                        HudRenderer.addLayoutItem(titleBox, textBuffer, styleA);
                        if (itemGrid[cursorRow + cursorCol] == 41) {
                            if (lastFilledSlot == 0) {
                                textBuffer = HG.getLocalString(65848);
                                HudRenderer.addLayoutItem(infoBox, textBuffer, styleB);
                                infoTimer = 40;
                            } else {
                                skipInfo = true;
                            }
                        } else if (itemGrid[cursorRow + cursorCol] == 43) {
                            if (specialCount == 0) {
                                textBuffer = HG.getLocalString(65847);
                                HudRenderer.addLayoutItem(infoBox, textBuffer, styleB);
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
                HG.screenStack.removeAllElements();
                frameDelay = 5000L;
                lastTickMs = -1L;
                AdManager.reportStatus(28);
                resetPending = false;
            }
            GameLogic.handleClick();
            // chartScale is points per percent. Example: 1500 counted with chartScale 20 gives 75, and
            // the bar is capped at 100.
            if ((leftMeter = playerTotalShown / chartScale) > 100) {
                leftMeter = 100;
            }
            if ((rightMeter = rivalTotalShown / chartScale) > 100) {
                rightMeter = 100;
            }
            if (transitionDirection == 1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent += delta) == 100) {
                    transitionDirection = 0;
                }
            }
            if (transitionDirection == -1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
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
                if (rivalPointsPending > 0) {
                    int delta;
                    // Large amounts count down in big steps and the last 20 one at a time.
                    // Example: 700 pending with frameSkip 2 counts 25 per frame.
                    if (rivalPointsPending > 600) {
                        delta = 50 / tickScale;
                    } else if (rivalPointsPending > 200) {
                        delta = 30 / tickScale;
                    } else if (rivalPointsPending > 20) {
                        delta = 10 / tickScale;
                    } else {
                        delta = 1;
                    }
                    rivalTotalShown += delta;
                    // If a step overshoots, the negative remainder is added back. rivalTotalShown
                    // then ends exactly at the amount that was pending.
                    if ((rivalPointsPending -= delta) < 0) {
                        rivalTotalShown += rivalPointsPending;
                        rivalPointsPending = 0;
                    }
                }
                if (countA > 0) {
                    int delta;
                    if (countA > 600) {
                        delta = 50 / tickScale;
                    } else if (countA > 200) {
                        delta = 30 / tickScale;
                    } else if (countA > 20) {
                        delta = 10 / tickScale;
                    } else {
                        delta = 1;
                    }
                    playerTotalShown += delta;
                    if ((countA -= delta) < 0) {
                        playerTotalShown += countA;
                        countA = 0;
                    }
                }
                if (rivalPointsPending > 0) {
                    // The tick restarts at frameSkip when tick / frameSkip reaches 4, so tick /
                    // frameSkip cycles 1, 2, 3. Example: with frameSkip 2, ticks 2 to 7 map to 1
                    // to 3, and 8 resets to 2.
                    if (++bonusTick / tickScale == 4) {
                        bonusTick = tickScale;
                    }
                } else {
                    bonusTick = 0;
                    if (!resultShown) {
                        resultFrame = 0;
                    }
                }
                if (countA > 0) {
                    if (++scoreTick / tickScale == 4) {
                        scoreTick = tickScale;
                    }
                } else {
                    scoreTick = 0;
                    if (!resultShown) {
                        resultIcon = 0;
                    }
                }
                // This runs once, after both amounts are fully counted. lastDeltaGain against
                // lastElapsedTime picks the pass or fail icon. newRecord picks the text variant.
                if (rivalPointsPending <= 0 && countA <= 0 && !resultShown) {
                    resultShown = true;
                    if (lastDeltaGain >= lastElapsedTime) {
                        resultIcon = 6;
                        resultFrame = 3;
                        if (newRecord) {
                            textBuffer = new StringBuffer().append(" ").append(HG.getLocalString(65574)).append(" ").toString();
                        } else {
                            textBuffer = new StringBuffer().append(" ").append(HG.getLocalString(65570)).append(" ").toString();
                        }
                    }
                    if (lastDeltaGain < lastElapsedTime) {
                        resultIcon = 5;
                        resultFrame = 2;
                        if (newRecord) {
                            textBuffer = new StringBuffer().append(" ").append(HG.getLocalString(65572)).append(" ").toString();
                        } else {
                            textBuffer = new StringBuffer().append(" ").append(HG.getLocalString(65569)).append(" ").toString();
                        }
                    }
                    titleBox = null;
                    HudRenderer.setLayoutOffset(titleBox = HudRenderer.createTextLayout(titleBoxWidth, titleBoxHeight, 5, 0, 0), 4 / tickScale, 0);
                    HudRenderer.addLayoutItem(titleBox, textBuffer, titleStyle);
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
                if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent += delta) == 100) {
                    transitionDirection = 0;
                }
            }
            if (transitionDirection == -1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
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
            gridIndex = gridColumn + gridRow * colCount;
            lastMenu = gridIndex;
            cursorTargetX = gridX + gridColumn * cellW;
            cursorTargetY = gridY + gridRow * cellH;
            if (cursorTargetX < cursorX) {
                int delta;
                if ((delta = (cursorTargetX - cursorX) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = -1;
                }
                cursorX += delta;
            }
            if (cursorTargetX > cursorX) {
                int delta;
                if ((delta = (cursorTargetX - cursorX) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = 1;
                }
                cursorX += delta;
            }
            if (cursorTargetY < cursorY) {
                int delta;
                if ((delta = (cursorTargetY - cursorY) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = -1;
                }
                cursorY += delta;
            }
            if (cursorTargetY > cursorY) {
                int delta;
                if ((delta = (cursorTargetY - cursorY) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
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
                if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent += delta) == 100) {
                    transitionDirection = 0;
                    effectTick = 0;
                }
            }
            if (transitionDirection == -1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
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
                leftButtonState = nextLeftEffect;
                rightButtonState = nextRightEffect;
            }
            // effectCountdown keeps falling below zero after the swap, which happens only at
            // exactly 0. It then serves as a frame clock for these phase tests. Low nibble 4
            // selects the flicker, and bit 0x10 the spark on the left or the blink on the right.
            if (((leftButtonState & 0xf) == 4 || (rightButtonState & 0xf) == 4) && (effectCountdown + 100000) % tickScale == 0) {
                iconFrameBase = HG.randomInt(3);
                // The flicker frame is forced to 0 while no info box exists or a transition runs.
                if (infoBox == null || transitionDirection != 0) {
                    iconFrameBase = 0;
                }
            }
            if ((leftButtonState & 0x10) == 16 && (effectCountdown + 100000) % (tickScale << 2) == 0) {
                flashFlag = HG.randomInt(2);
            }
            if ((rightButtonState & 0x10) == 16 && (effectCountdown + 100000) % (tickScale << 1) == 0) {
                highlightFrame = (highlightFrame + 1) % 2;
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
                    if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    if ((transitionPercent += delta) == 100) {
                        transitionDirection = 0;
                    }
                }
                if (transitionDirection == -1) {
                    int delta;
                    if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    if ((transitionPercent -= delta) <= 0) {
                        transitionPercent = 0;
                        transitionDirection = 0;
                        // On leaving, the bonus for the chosen slot is fixed. Campaign goes on to
                        // state 32. Mode 66 (endless) grants its starting items and goes straight to play.
                        slotBonus = (short) slotBonusTable[selectedSlot];
                        if (campaignMode) {
                            setScreen(32);
                        }
                        if (endlessMode) {
                            itemCounts[11] = 1;
                            itemCounts[3] = 20;
                            itemCounts[6] = 20;
                            setScreen(17);
                        }
                    }
                }
                // Both results are thrown away. These calls matter only through any state
                // HG.random keeps.
                HG.randomInt(2);
                HG.randomInt(2);
                if (keyRepeatDelay > 0) {
                    keyRepeatDelay--;
                }
                for (int i = 0; i < 7; i++) {
                    if (selectedSlot == i) {
                        // The selected bar grows by 4 / frameSkip up to barMax / 3. The others
                        // shrink by 2 / frameSkip.
                        if (itemLift[i] < barMax / 3) {
                            itemLift[i] += 4 / tickScale;
                        }
                    } else if (itemLift[i] > 0) {
                        itemLift[i] -= 2 / tickScale;
                    }
                    barPhases[i] += (HG.randomInt(6) + 4) * (2 / tickScale);
                    // barPhases runs 0 to 200 as a triangle wave. The offset rises up to phase 100
                    // and falls after it. Example: phase 150 with scale 4 / 2 gives 50 / 25 * 4 /
                    // 4 = 2.
                    if (barPhases[i] < 100) {
                        itemBob[i] = barPhases[i] / 25 * scaleMultiplier / (scaleDivisor << 1);
                    }
                    if (barPhases[i] >= 100) {
                        itemBob[i] = (200 - barPhases[i]) / 25 * scaleMultiplier / (scaleDivisor << 1);
                        if (barPhases[i] > 200) {
                            barPhases[i] -= 200;
                        }
                    }
                }
                if (transitionDirection == 0) {
                    if (slotTarget < slotScroll) {
                        int delta;
                        if ((delta = (slotTarget - slotScroll) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                            delta = -1;
                        }
                        slotScroll += delta;
                    }
                    if (slotTarget > slotScroll) {
                        int delta;
                        if ((delta = (slotTarget - slotScroll) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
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
            buttonX = (HG.randomInt(3) - 1) * shakeStrength * scaleMultiplier / scaleDivisor;
            buttonY = (HG.randomInt(3) - 1) * shakeStrength * scaleMultiplier / scaleDivisor;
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
                if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = 1;
                }
                if ((transitionPercent += delta) == 100) {
                    transitionDirection = 0;
                }
            }
            if (transitionDirection == -1) {
                int delta;
                if ((delta = (100 - transitionPercent) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = 1;
                }
                transitionPercent -= delta;
                fadeTicks++;
                if (shakeStrength > 0 && fadeTicks % tickScale == 0) {
                    shakeStrength--;
                }
                if (transitionPercent <= 0) {
                    GameLogic.resetGame();
                }
            }
            GameLogic.updateMode();
            if (frameCounter % tickScale == 0) {
                for (int i = 0; i < cellCount; i++) {
                    // cellStates rows hold x, y, a resting value, the current value and a
                    // direction. A positive direction raises the current value to 3, then steps
                    // back one and stops. A negative one lowers it to the resting value. Rows
                    // advance once every frameSkip frames.
                    if (cellStates[i][4] > 0) {
                        if (cellStates[i][3] < 3) {
                            cellStates[i][3]++;
                        } else {
                            cellStates[i][4] = 0;
                            cellStates[i][3]--;
                        }
                    } else if (cellStates[i][4] < 0) {
                        if (cellStates[i][2] < cellStates[i][3]) {
                            cellStates[i][3]--;
                        } else {
                            cellStates[i][4] = 0;
                        }
                    }
                }
            }
            // Camera targets are the selected row's coordinates scaled by scaleMultiplier /
            // scaleDivisor, which doubles them with the defaults 4 and 2.
            targetCameraX = cellStates[frameIndex][0] * scaleMultiplier / scaleDivisor;
            if ((targetCameraY = cellStates[frameIndex][1] * scaleMultiplier / scaleDivisor) < cameraY) {
                int delta;
                if ((delta = (targetCameraY - cameraY) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = -1;
                }
                cameraY += delta;
            }
            if (targetCameraY > cameraY) {
                int delta;
                if ((delta = (targetCameraY - cameraY) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = 1;
                }
                cameraY += delta;
            }
            if (targetCameraX < cellX) {
                int delta;
                if ((delta = (targetCameraX - cellX) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = -1;
                }
                cellX += delta;
            }
            if (targetCameraX > cellX) {
                int delta;
                if ((delta = (targetCameraX - cellX) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                    delta = 1;
                }
                cellX += delta;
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
                if (targetScroll < offsetBase) {
                    int delta;
                    if ((delta = (targetScroll - offsetBase) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                        delta = -1;
                    }
                    offsetBase += delta;
                }
                if (targetScroll > offsetBase) {
                    int delta;
                    if ((delta = (targetScroll - offsetBase) * easeTable[tickScale << 1] / easeTable[(tickScale << 1) + 1]) == 0) {
                        delta = 1;
                    }
                    offsetBase += delta;
                    return;
                }
            }
            break;

        default:
            break;
        }
    }
    private static int splashPaletteIndex = 0;
    public static int stateIndex = 0;
    public static short stripWidth;
    public static int bonusBannerStyle;
    public static int overlayState;
    public static short bulletSpeed;
    private static int progressPercent;
    private static String[] labels;
    public static int[][] choiceSlots;
    public static int choiceCount;
    private static int lifeCount;
    public static int frameIndex;
    private static int offsetBase;
    public static int baseY;
    public static int pendingScreen;
    public static boolean fastMode = false;
    public static boolean inMenu = false;
    public static boolean canSwap = false;
    private static int fontIndexAlt = 0;
    public static short[] itemSlots;
    public static short[] meterLevels;
    private static boolean craftedFlag;
    private static short infoBarY;
    private static short gaugeY;
    private static short gaugeX;
    public static byte chapter = 1;
    public static Object[] avatarSprite;
    public static int[] scriptData;
    public static Object[] dialogSprite;
    private static int boxFlag;
    private static int leftBtnLift;
    public static int menuAnimState;
    public static int leftButtonState;
    public static int rightButtonState;
    public static int actionBtnState;
    private static int flashFlag;     // 闪烁标志
    private static int rivalIconImage = 0;
    public static short coins2 = 0;
    private static int shelfY;
    private static int layerBaseY;
    private static int[] itemLift;
    private static int[] itemBob;
    public static int countA;
    private static int playerTotalShown;
    private static int rivalPointsPending;
    private static int rivalTotalShown;
    private static int headerY;
    private static int leftTextX;
    private static int rightTextX;
    private static int midX;
    private static int barHeight;
    private static int barXLeft;
    private static int barXRight;
    private static int footerY;

    /**
     * 按场景编号绘制整屏画面。
     */
    private void paintScreen(Graphics g, int screen) {
        // Screen numbers not listed draw nothing.
        switch (screen) {
            case 2: {
                try {
                    // The palette entry is 19 + splashPaletteIndex, so palette[19] for 0. An index out
                    // of range or a null palette is caught, and the screen is filled white
                    // instead.
                    g.setColor(palette[25 - 5 + (splashPaletteIndex - 1)]);
                } catch (Exception e) {
                    g.setColor(0xFFFFFF);
                }
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (logoImage != null) {
                    int imgY = screenHeight / 2;
                    // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen.
                    g.drawImage(logoImage, screenWidth / 2, imgY, 3);
                }
                break;
            }
            case 5: {
                g.setColor(0x820812);
                g.fillRect(0, 0, screenWidth, screenHeight);
                HG.drawSprite(g, screenWidth >> 1, screenHeight >> 1, 0, 0);
                break;
            }
            case 6: {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (menuLabels != null) {
                    if (flipped) {
                        HudRenderer.setLayoutOffset(menuLabels, 0, 0);
                    } else {
                        HudRenderer.setLayoutOffset(menuLabels, 0, 1);
                    }
                    HudRenderer.paintLayout(g, menuLabels, textBoxX, textBoxY, 0x14);
                }
                break;
            }
            // 共通进度对话框
            case 9: {
                // With no dialog nothing is drawn, not even the background.
                if (dialog != null) {
                    int cx = screenWidth >> 1;
                    int cy = screenHeight >> 1;
                    switch (dialog.dialogType) {
                        case 1: {
                            int lineH = fonts[2].getHeight();
                            int logoHeight = 0;
                            int logoHalfHeight = 0;
                            int textGap = lineH;
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            g.setColor(0x6989AF);
                            String[] loadingLines = HG.wrapText(HG.getLocalString(0x72), fonts[2], screenWidth - 4 * cellSize / cellDiv, 0);
                            if (logoImage != null) {
                                logoHeight = logoImage.getHeight();
                                logoHalfHeight = logoImage.getHeight() / 2;
                            }
                            int availableHeight = logoHalfHeight + (screenHeight >> 1);
                            int neededHeight;
                            // 内容总高超出可用高度时整体上移，否则在图片与文字间留出间隔
                            if ((neededHeight = logoHeight + (lineH * loadingLines.length + (lineH << 1) + 8 + 4 + 4)) > availableHeight) {
                                cy -= neededHeight - availableHeight;
                            } else {
                                textGap = lineH + (availableHeight - neededHeight) / 2;
                            }
                            if (logoImage != null) {
                                g.drawImage(logoImage, cx, cy, 3);
                                cy = cy + logoImage.getHeight() / 2 + textGap;
                            }
                            g.setColor(0x000000);
                            // The try wraps the whole loop, so a failing drawString also drops
                            // every line after it.
                            try {
                                for (int i = 0; i < loadingLines.length; i++) {
                                    // Anchor 17 is HCENTER | TOP.
                                    g.drawString(loadingLines[i], cx, cy, 17);
                                    cy += lineH;
                                }
                            } catch (Exception e) {
                            }
                            cy += 4;
                            break;
                        }
                        default: {
                            int lineH = fonts[1].getHeight();
                            g.setColor(0x0A0141);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            try {
                                HG.drawText(g, cx, cy - lineH, HG.getLocalString(0x72), 1, 1, 1, palette[10], palette[6]);
                            } catch (Exception e) {
                            }
                            cy += 4;
                            g.setColor(palette[10]);
                            break;
                        }
                    }
                    int progress = dialog.progress;
                    int dialogType = dialog.dialogType;
                    // Progress is capped at 100 only; there is no lower bound.
                    if (progress > 100) {
                        progress = 100;
                    }
                    if (dialogType != 1) {
                        // imageInfo[64] is the width slot of sprite 5 (5 * 12 + 4). The sprite bar
                        // is drawn only when that width is positive.
                        if (HG.spriteData[64] > 0) {
                            HG.drawSprite(g, cx - (screenWidth >> 1) / 2, cy + 2, 4, 0);
                            // The tiled part shrinks as progress rises. It spans (half the screen
                            // minus the width of sprite 4) * (100 - progress) / 100. With a 20 px
                            // cap on a 240 px screen, 25 percent leaves 75 px and 100 percent
                            // leaves 0.
                            int tiledWidth = ((screenWidth >> 1) - HG.spriteData[52]) * (100 - progress) / 100;
                            // Whole tiles of sprite 6 fill the width. The one extra tile after
                            // this loop ends flush at tiledWidth to cover the remainder.
                            for (int tileIndex = 0; tileIndex < tiledWidth / HG.spriteData[76]; tileIndex++) {
                                HG.drawSprite(g, cx - (screenWidth >> 1) / 2 + HG.spriteData[52] + tileIndex * HG.spriteData[76],
                                        cy + cellSize * 25 / (cellDiv << 1), 6, 0);
                            }
                            // When the width is less than one tile, that extra tile would start
                            // left of the bar. The clip keeps it off the start cap, and clipRect
                            // intersects with the clip already set.
                            if (tiledWidth < HG.spriteData[76]) {
                                g.clipRect(cx - (screenWidth >> 1) / 2 + HG.spriteData[52], 0, screenWidth, screenHeight);
                            }
                            HG.drawSprite(g, cx - (screenWidth >> 1) / 2 + HG.spriteData[52] + tiledWidth - HG.spriteData[76],
                                    cy + cellSize * 25 / (cellDiv << 1), 6, 0);
                            HG.applyClip(g);
                            // The marker's frame, tiledWidth % 2, flips as the width changes.
                            HG.drawSprite(g, cx - (screenWidth >> 1) / 2 + HG.spriteData[52] + tiledWidth - cellSize * 6 / cellDiv,
                                    cy + cellSize * 11 / (cellDiv << 1) - 1, 5, tiledWidth % 2);
                        }
                    } else {
                        // drawRect covers the width plus 1 by 9 px. The fill is inset 2 px and
                        // spans ((screenWidth / 2) - 3) * progress / 100, which is 117 * 50 / 100
                        // = 58 px on a 240 px screen.
                        g.drawRect(cx - (screenWidth >> 1) / 2, cy, screenWidth >> 1, 8);
                        g.fillRect(cx + 2 - (screenWidth >> 1) / 2, cy + 2, ((screenWidth >> 1) - 3) * progress / 100, 5);
                    }
                }
                break;
            }
            // 主游戏场景
            case 16:
            case 19:
            case 20:
            case 21:
            case 22: {
                // These are reset at the start of every frame of these screens.
                showStats = false;
                choiceCount = 0;
                HudRenderer.drawBandedBackground(g, 0, groundY + panelBaseY);
                scrollX = 0;
                actorOffsetX = 0;
                actorOffsetY = 0;
                HudRenderer.chooseLane();
                if (coins2 == 7) {
                    // A coins2 of 7 shifts the actors left by 4 units plus a small random jitter.
                    // When flipped, the jitter is dropped.
                    actorOffsetX = (short) (-4 * cellSize / cellDiv + HG.randomInt(2));
                    if (flipped) {
                        actorOffsetX = (short) (-4 * cellSize / cellDiv);
                    }
                }
                // The sprite layer is drawn three times, shifted by -cellWidth, 0 and +cellWidth,
                // so it repeats across its wrap point while it scrolls. The scroll is cameraX
                // scaled by cellWidth / trackWidth: with trackWidth 1000 and cellWidth 240,
                // cameraX 500 moves the layer 120 px.
                for (short copyIndex = -1; copyIndex <= 1; copyIndex++) {
                    for (short j = 0; j < spriteCount; j++) {
                        int spriteRenderX;
                        // Entries at sprite * 12 + 4 and sprite * 12 + 5 are read throughout as a
                        // sprite's width and height. A copy is skipped when it starts right of the
                        // screen or ends fully left of x = 0, judged by the width of sprite
                        // backdropIndex + spriteData[j][4].
                        if ((spriteRenderX = spriteData[j][0] - cameraX * cellWidth / trackWidth + copyIndex * cellWidth) <= screenWidth
                                && spriteRenderX >= -HG.spriteData[(backdropIndex + spriteData[j][4]) * 12 + 4]) {
                            HG.drawSprite(g, spriteRenderX, spriteData[j][2], backdropIndex + spriteData[j][4], 0);
                        }
                    }
                }
                int bottomScrollX = cameraX * cellWidth / trackWidth;
                HudRenderer.drawTerrainRow(g, panelBottomY, bottomScrollX, tileWidth, lineHeight);
                // 顶部视差背景
                int topScrollX = cameraX * parallaxScale / trackWidth;
                HudRenderer.drawTileRowTop(g, topScrollX, baseLineY, keyState);
                short topBranchY = (short) (baseLineY - HG.spriteData[785]);
                // fastSpeed % 4 / 2 steps 0, 0, 1, 1 as fastSpeed advances. This is a one-pixel
                // bob that changes every second tick: 600 gives 0 and 602 gives 1.
                short topBranchAnimY = (short) (topBranchY + fastSpeed % 4 / 2);
                // The loop always reads 100 rows, so obstacleData must hold at least 100. Rows
                // with state 0 are skipped.
                for (short obstacleIndex = 0; obstacleIndex < 100; obstacleIndex++) {
                    if (obstacleData[obstacleIndex][3] != 0) {
                        int obstacleX;
                        // The obstacle x is mapped into this layer's scale (x * parallaxScale /
                        // tileStride) and the scaled camera is subtracted. It is then moved by one
                        // wrapWidth when it lies more than half a trackWidth away on either side,
                        // so each obstacle is drawn once, at its nearest repeat. Frame (state - 1)
                        // / 2 maps states 1 and 2 to frame 0 and states 3 and 4 to frame 1.
                        if ((obstacleX = obstacleData[obstacleIndex][0] * parallaxScale / tileStride - cameraX * parallaxScale / trackWidth) > trackWidth / 2) {
                            obstacleX -= wrapWidth;
                        }
                        if (obstacleX < -trackWidth / 2) {
                            obstacleX += wrapWidth;
                        }
                        HG.drawSprite(g, obstacleX, topBranchAnimY + layerHeight / 2, 65, (obstacleData[obstacleIndex][3] - 1) / 2);
                    }
                }
                if (fastMode || canSwap) {
                    stripeOffset = (short) (bottomScrollX % (tileWidth / 8));
                    // The loop draws screenWidth / column + 2 columns, so partly visible columns
                    // at both edges are covered once stripeOffset shifts the row left by up to one
                    // column.
                    for (short col = 0; col <= screenWidth / (tileWidth / 8) + 1; col++) {
                        byte stripEntry;
                        // Columns are tileWidth / 8 wide, so tileWidth must be at least 8. The
                        // table index wraps at lineHeight * 8 entries (120 with the default 15).
                        // One full table length is added before the modulo so a slightly negative
                        // column index still lands in range.
                        if ((stripEntry = byteBuffer[(bottomScrollX / (tileWidth / 8) + col + (lineHeight << 3)) % (lineHeight << 3)]) > 0) {
                            int liftY = 0;
                            int spriteFrame = 2;
                            // The frame stays 2 unless the entry is at most 5 * gameSpeed. In that
                            // case it becomes (5 * gameSpeed - entry) / gameSpeed, and it is reset
                            // to 2 when that reaches 4. The inner assignment runs only when the
                            // first test passes. With gameSpeed 2, entry 10 gives 0, entry 3 gives
                            // 3, and entry 1 gives 4 and so 2.
                            if (stripEntry <= 5 * tickScale && (spriteFrame = (5 * tickScale - stripEntry) / tickScale) >= 4) {
                                spriteFrame = 2;
                            }
                            // Entries 65 to 126 lift the sprite by (126 - entry) units. 126 gives
                            // 0 and 120 gives 12 px at the default scale.
                            if (stripEntry > 64 && stripEntry < 127) {
                                liftY = (126 - stripEntry) * cellSize / cellDiv;
                            }
                            HG.drawSprite(g, col * (tileWidth / 8) - stripeOffset, baseLineY + 5 * cellSize / cellDiv - liftY - HG.spriteData[989], 82, spriteFrame);
                        }
                    }
                }
                if (fastMode || canSwap) {
                    HudRenderer.drawTrackScene(g);
                }
                // 中景
                int middleScrollX = cameraX * wrapWidth / trackWidth;
                HudRenderer.drawTileRowMiddle(g, middleScrollX, contentY, midLayerTile);
                short midBranchY = (short) (contentY - HG.spriteData[773]);
                short midBranchAnimY = (short) (midBranchY + fastSpeed % 4 / 2);
                for (short obstacleIndex = 0; obstacleIndex < 100; obstacleIndex++) {
                    if (obstacleData[obstacleIndex][3] != 0) {
                        int obstacleX;
                        if ((obstacleX = obstacleData[obstacleIndex][0] * wrapWidth / tileStride - cameraX * wrapWidth / trackWidth) > trackWidth / 2) {
                            obstacleX -= wrapWidth;
                        }
                        if (obstacleX < -trackWidth / 2) {
                            obstacleX += wrapWidth;
                        }
                        HG.drawSprite(g, obstacleX, midBranchAnimY + midLayerHeight / 2, 64, (obstacleData[obstacleIndex][3] - 1) / 2);
                    }
                }
                if (hasBonus) {
                    int frame = 0;
                    if (bonusBannerStyle == 2) {
                        frame = fastSpeed % (2 * tickScale) / tickScale + 1;
                    }
                    HG.drawSprite(g, bannerX, bonusY, 79, frame);
                }
                if (!blockedRight) {
                    HudRenderer.drawPlayerSprites(g);
                }
                // These four arrays are refilled every frame from luckBase and baseRowY, so they
                // follow the current layout. Indices 0 and 2 hold x values and indices 1 and 3
                // hold y values. The two left boxes end at luckBase[0], the two right boxes span
                // luckBase[2] to screenWidth, and luckBase[1] splits upper from lower, with the
                // lower pair ending at baseRowY.
                expBase[1] = luckBase[1];
                expBase[0] = 0;
                expBase[2] = luckBase[0];
                expBase[3] = baseRowY;
                goldBase[1] = luckBase[1];
                goldBase[0] = luckBase[2];
                goldBase[2] = screenWidth;
                goldBase[3] = baseRowY;
                hitBase[1] = 0;
                hitBase[0] = 0;
                hitBase[2] = luckBase[0];
                hitBase[3] = luckBase[1];
                durationValues[1] = 0;
                durationValues[0] = luckBase[2];
                durationValues[2] = screenWidth;
                durationValues[3] = luckBase[1];
                HudRenderer.drawTileRowBottom(g, cameraX, lowerLineY, lowerLayerTile);
                short lowTileY = (short) (lowerLineY - HG.spriteData[761]);
                short lowTileAnimY = (short) (lowTileY + fastSpeed % 4 / 2);
                for (short obstacleIndex = 0; obstacleIndex < 100; obstacleIndex++) {
                    if (obstacleData[obstacleIndex][3] != 0) {
                        int obstacleX;
                        // The lowest layer moves 1:1 with the camera, so it wraps by trackWidth
                        // rather than by a scaled width.
                        if ((obstacleX = obstacleData[obstacleIndex][0] - cameraX) > trackWidth / 2) {
                            obstacleX -= trackWidth;
                        }
                        if (obstacleX < -trackWidth / 2) {
                            obstacleX += trackWidth;
                        }
                        // The top sprite is drawn only when the state exceeds the current bob
                        // phase, so a state of 1 shows on just half of the ticks. Its frame is
                        // state - 1 minus that phase.
                        if (obstacleData[obstacleIndex][3] > fastSpeed % 4 / 2) {
                            HG.drawSprite(g, obstacleX, lowTileAnimY + halfWidth / 2, 63,
                                    obstacleData[obstacleIndex][3] - 1 - fastSpeed % 4 / 2);
                        }
                        HG.drawSprite(g, obstacleX, lowTileAnimY + halfWidth + 2, 66, (obstacleData[obstacleIndex][3] - 1) / 2);
                    }
                }
                HG.applyClip(g);
                g.setColor(0x194446);
                g.fillRect(0, hudTop, screenWidth, hudHeight);
                HudRenderer.drawEnemies(g);
                HudRenderer.drawSpecialEntities(g);
                short stripScrollX = cameraX;
                stripOffset = (short) (stripScrollX % stripWidth);
                for (short col = 0; col <= screenWidth / stripWidth + 1; col++) {
                    // The strip treats soundIndex as a ring of baseSize entries (70 by default),
                    // and adding baseSize keeps the index positive. Tiles advance by the width of
                    // sprite 14 (slot 14 * 12 + 4 = 172) while stripOffset is taken modulo
                    // stripWidth, so the two must be equal for the row to line up.
                    short tileValue = (short) soundIndex[(stripScrollX / stripWidth + col + baseSize) % baseSize];
                    HG.drawSprite(g, col * HG.spriteData[172] - stripOffset, baseRowY, 14, 16392 + tileValue / 16 - 1);
                }
                HudRenderer.drawGroundTiles(g, cameraX);
                if (screenId == 17 && screen == 19) {
                    HudRenderer.drawAimLine(g);
                }
                HudRenderer.drawPickups(g);
                short coinY = (short) (lowerLineY + halfWidth / 2 - HG.spriteData[833]);
                // coinData must hold 10 rows; each coin's frame is its coinData[i][1] - 1.
                for (short coinIndex = 0; coinIndex < 10; coinIndex++) {
                    int coinRenderX;
                    if ((coinRenderX = coinData[coinIndex][0] - cameraX) > trackWidth / 2) {
                        coinRenderX -= trackWidth;
                    }
                    if (coinRenderX < -trackWidth / 2) {
                        coinRenderX += trackWidth;
                    }
                    HG.drawSprite(g, coinRenderX, coinY, 69, coinData[coinIndex][1] - 1);
                }
                // The screen is filled white on every other countdown tick while countdown is
                // above 40 * gameSpeed and menuSelection is not 0, giving a flash.
                if (countdown > 40 * tickScale && countdown % 2 == 0 && menuSelection != 0) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                if (shakeTimer > 0) {
                    // Sound and vibration fire only on the frame where shakeTimer equals exactly
                    // 29, so they play once per shake only if the timer passes through 29. The 300
                    // ms vibration happens only when flag 4 is set.
                    if (shakeTimer == 29) {
                        HG.playSoundOnce(24);
                        if (HG.isSaveFlagSet(4)) {
                            Display.getDisplay(this.midlet).vibrate(300);
                        }
                    }
                    // The fill keeps blue at 255 and puts shakeTimer * 8 into green, so 29 gives a
                    // green of 232. Values above 31 carry over into red. The outline colour
                    // switches between 0 and a fixed colour on odd and even fastSpeed.
                    HG.drawText(g, screenWidth / 2, hudTop + 2,
                            HG.getLocalString(65585) + " " + bulletSpeed, 1, 1, 3,
                            255 + (shakeTimer << 3 << 8), 16711840 * (fastSpeed % 2));
                } else if (messageTimer > 0 && !canSwap) {
                    for (int lineIndex = 0; lineIndex < messageLines.length; lineIndex++) {
                        // 65792 is 0x10100, so messageTimer * 8 is added to both red and green on
                        // top of blue 255; messageTimer 10 gives red and green of 80. The lines
                        // sit messageTimer pixels lower than their resting place.
                        HG.drawText(g, screenWidth / 2, hudTop + 2 + messageTimer + HG.fontHeight(1) * lineIndex,
                                messageLines[lineIndex], 1, 1, 3,
                                255 + (messageTimer << 3) * 65792, 16711680 * (fastSpeed % 2));
                    }
                }
                // The caption alternates between two fill colours on even and odd captionTimer and
                // sits captionTimer pixels below baseRowY.
                if (captionTimer > 0 && !canSwap) {
                    if (captionTimer % 2 == 0) {
                        HG.drawText(g, screenWidth / 2, baseRowY + 2 + captionTimer, "" + comboText,
                                1, 33, 3, 16776960, 8421504 * (fastSpeed % 2));
                    } else {
                        HG.drawText(g, screenWidth / 2, baseRowY + 2 + captionTimer, "" + comboText,
                                1, 33, 3, 14737408, 8421504 * (fastSpeed % 2));
                    }
                }
                if (flashState > 0) {
                    HudRenderer.drawControlHighlights(g, flashState);
                }
                if (screen == 19) {
                    HudRenderer.drawObjectGauge(g);
                }
                // The second argument is a number per message, made from the family base (chapter,
                // then 100, 200 and up to 1200) plus the message's variable part.
                if (selectedSlot < 50 * tickScale && chapter != 31 && !inMenu && !canSwap) {
                    GameLogic.appendLog(HG.getLocalString(65599 + chapter), 0 + chapter);
                }
                if (inMenu && countdown > 0) {
                    GameLogic.appendLog(HG.getLocalString(16) + " " + (menuSelection + 1), 100 + menuSelection);
                    if (lockTimer > 0) {
                        GameLogic.appendLog(HG.getLocalString(13), 200);
                    } else if (menuSelection == 0) {
                        GameLogic.appendLog(HG.getLocalString(14), 300);
                    } else if (sawMode) {
                        GameLogic.appendLog(HG.getLocalString(11), 400);
                    } else {
                        GameLogic.appendLog(
                                HG.getLocalString(11) + HG.getLocalString(0) + score + HG.getLocalString(12),
                                500 + score);
                    }
                }
                if (timerB > 0 && timerB < 100 * tickScale && lockTimer == 0) {
                    if (phase == 3) {
                        GameLogic.appendLog(HG.getLocalString(59), 700);
                    }
                    if (phase == 2) {
                        GameLogic.appendLog(HG.getLocalString(58), 800);
                    }
                    // The shown number is timerB / (10 * gameSpeed), so with gameSpeed 2, timerB
                    // 55 shows 2.
                    if (timerB > 10 * tickScale && phase != 3) {
                        GameLogic.appendLog(
                                HG.getLocalString(57) + " " + (timerB / (10 * tickScale)),
                                900 + timerB / (10 * tickScale));
                    }
                }
                if (lockTimer != 0) {
                    if (phase == 4) {
                        GameLogic.appendLog(HG.getLocalString(65630), 1100);
                    }
                    if (phase == 5) {
                        GameLogic.appendLog(HG.getLocalString(65599), 1200);
                    }
                    // The test holds for the first half of each 2 * gameSpeed cycle, so the sprite
                    // blinks; it never shows on screen 22. It is centred on the width and height
                    // of sprite 81 (slots 976 and 977).
                    if (phase == 2 && screen != 22 && fastSpeed % (2 * tickScale) < 1 * tickScale) {
                        HG.drawSprite(g, screenWidth / 2 - HG.spriteData[976] / 2, screenHeight / 2 - HG.spriteData[977] / 2,
                                81, 0);
                    }
                }
                // The last argument is false only when canSwap is false, chapter is 31 and
                // flashState is not 13.
                if (canSwap) {
                    HudRenderer.drawHud(g, overlayState, true, true);
                }
                else if (chapter != 31) {
                    HudRenderer.drawHud(g, overlayState, true, true);
                }
                else if (flashState >= 13) {
                    if (flashState == 13) {
                        HudRenderer.drawHud(g, overlayState, true, true);
                    } else {
                        HudRenderer.drawHud(g, overlayState, true, false);
                    }
                } else {
                    HudRenderer.drawHud(g, overlayState, true, false);
                }
                HudRenderer.drawStatusBar(g, !gaugeHidden);
                if (!blockedRight) {
                    HudRenderer.drawWeaponBar(g);
                }
                // showStats is cleared at the top of this case, so this block sees it set only if
                // it was set again after that.
                if (showStats) {
                    boolean hasRemote = false;
                    // Setting i to choiceCount ends the scan at the first slot whose two rows
                    // differ.
                    for (short i = 0; i < choiceCount; i++) {
                        if (choiceSlots[0][i] != choiceSlots[1][i]) {
                            hasRemote = true;
                            i = (short) (choiceCount);
                        }
                    }
                    if (hasRemote) {
                        // The text and layout are rebuilt on every frame this runs. The height is
                        // one font-2 line per wrapped line plus 2.
                        labels = HG.wrapText(statusText, fonts[2], screenWidth - 10 * cellSize / cellDiv, 0);
                        infoBoxHeight = labels.length * HG.fontHeight(2) + 2;
                        infoBox = null;
                        infoBox = HudRenderer.createTextLayout(infoBoxWidth, infoBoxHeight, 0, 0, 0);
                        HudRenderer.setLayoutOffset(infoBox, 0, 0);
                        for (short i = 0; i < labels.length; i++) {
                            HudRenderer.addLayoutItem(infoBox, labels[i], scriptData);
                        }
                    }
                }
                if (progressPercent > 1) {
                    // The popup is centred on panelBottomY * progressPercent / 100; with
                    // panelBottomY 200 at 50 percent it centres on y 100. It stays hidden at 0 and
                    // 1 percent.
                    infoBoxY = panelBottomY * progressPercent / 100 - infoBoxHeight / 2;
                    HudRenderer.drawNinePatch(g, 0x55, infoBoxX - 2 * cellSize / cellDiv, infoBoxY - 8 * cellSize / cellDiv - 1, infoBoxWidth + 4 * cellSize / cellDiv, infoBoxHeight + 16 * cellSize / cellDiv);
                    if (infoBox != null) {
                        HudRenderer.paintLayout(g, infoBox, infoBoxX, infoBoxY - 1, 0x14);
                    }
                }
                if (screen == 21) {
                    HudRenderer.drawScene(g, 0);
                    HudRenderer.drawSelectedButton(g);
                }
                if (screen == 22 && dialogActive > 0) {
                    // The box and its layout slide in from the left. At transitionPercent 100 they sit
                    // at messageBoxX; at 0 they are a full screenWidth to the left.
                    HudRenderer.drawNinePatch(g, 0xCB, messageBoxX - 2 * cellSize / cellDiv - (100 - transitionPercent) * screenWidth / 100, messageBoxY - 10 * cellSize / cellDiv, messageBoxWidth + 4 * cellSize / cellDiv, messageBoxHeight + 20 * cellSize / cellDiv);
                    if (dialogSprite != null) {
                        HudRenderer.paintLayout(g, dialogSprite, messageBoxX - (100 - transitionPercent) * screenWidth / 100, messageBoxY, 0x14);
                    }
                }
                break;
            }
            // 菜单场景
            case 33: {
                HudRenderer.drawBandedBackground(g, 0, slideY);
                HudRenderer.drawTerrainRow(g, slideY, 0, tileWidth, lineHeight);

                // Rows are stacked, each starting where the previous one ends (hpBarOffset,
                // layerHeight, midLayerHeight, halfWidth), so changing one height moves everything
                // below it.
                HudRenderer.drawTileRowTop(g, 0, slideY + hpBarOffset, keyState);
                HudRenderer.drawTileRowMiddle(g, 0, slideY + hpBarOffset + layerHeight, midLayerTile);
                HudRenderer.drawTileRowBottom(g, 0, slideY + hpBarOffset + layerHeight + midLayerHeight, lowerLayerTile);

                g.setColor(0xF1ECDE);
                g.fillRect(0, slideY + hpBarOffset + layerHeight + midLayerHeight + halfWidth, screenWidth, screenHeight);
                HG.drawSprite(g, 0, slideY + hpBarOffset + layerHeight + midLayerHeight + halfWidth - 2 * cellSize / cellDiv, 108, 0);

                HG.drawSprite(g, 0, infoBarY, 118, 0);
                g.setColor(0x56, 0x49, 0x52);
                g.fillRect(HG.spriteData[1420], infoBarY, screenWidth - HG.spriteData[1420], middleHeight);
                g.setColor(0x000000);
                g.drawLine(HG.spriteData[1420], infoBarY - 1, screenWidth, infoBarY - 1);
                HG.drawSprite(g, HG.spriteData[1420] + screenWidth / 8, infoBarY - 1, 119, 0);
                // The clip ends above the info bar so the portrait art cannot cover it, and it is
                // reset after the portrait.
                HG.viewport(g, 0, 0, screenWidth, infoBarY - 1);
                HG.drawSprite(g, screenWidth - HG.spriteData[1396], listBottomY - 1, 116, 0);

                // A new randomFlag is drawn on every paint, so the hint flickers. A non-zero value
                // picks frame randomFlag - 1.
                int randomFlag = HG.randomInt(3);
                if (infoTimer != 0 && !flipped && randomFlag != 0 && pendingScreen == 0) {
                    HG.drawSprite(g, screenWidth - HG.spriteData[1396] + 8 * cellSize / cellDiv, listBottomY + 12 * cellSize / cellDiv, 117, randomFlag - 1);
                }

                // portraitOffsets holds an x, y pair per levelId in half units, and the sprite is
                // 127 + levelId.
                HG.drawSprite(g, screenWidth - HG.spriteData[1396] + portraitOffsets[levelId << 1] * cellSize / (cellDiv << 1),
                        listBottomY + portraitOffsets[(levelId << 1) + 1] * cellSize / (cellDiv << 1), 127 + levelId, 0);
                HG.viewport(g, 0, 0, screenWidth, screenHeight);

                // This is the number of slots per row: the free width divided by a 15-unit slot.
                // It is used as a divisor, so it must be at least 1.
                short slotsPerRow = (short) ((screenWidth - HG.spriteData[1420]) / (15 * cellSize / cellDiv));

                if (itemSlotCount > 0) {
                    // meterMode is the row of the last slot plus 1, so 5 slots at 4 per row gives
                    // 2. Each mode steps row lifts toward a target: row 0 moves by 4 units per
                    // frame, to meterMax or to 0, and row 1 moves to 0 or to meterMax / 2. Every
                    // step is clamped afterwards because it can overshoot. Rows past the third are
                    // never lifted.
                    meterMode = (short) (itemSlotCount / slotsPerRow + 1);
                    if (meterMode == 1) {
                        if (meterLevels[0] > 0) {
                            meterLevels[0] -= (cellSize << 2) / cellDiv;
                        }
                        if (meterLevels[0] < 0) {
                            meterLevels[0] = 0;
                        }
                        meterLevels[1] = 0;
                    }
                    if (meterMode == 2) {
                        if (meterLevels[0] < meterMax) {
                            meterLevels[0] += (cellSize << 2) / cellDiv;
                        }
                        if (meterLevels[0] > meterMax) {
                            meterLevels[0] = meterMax;
                        }
                        if (meterLevels[1] > 0) {
                            meterLevels[1] -= (cellSize << 1) / cellDiv;
                        }
                        if (meterLevels[1] < 0) {
                            meterLevels[1] = 0;
                        }
                        meterLevels[2] = 0;
                    }
                    if (meterMode == 3) {
                        if (meterLevels[0] < meterMax) {
                            meterLevels[0] += (cellSize << 2) / cellDiv;
                        }
                        if (meterLevels[0] > meterMax) {
                            meterLevels[0] = meterMax;
                        }

                        if (meterLevels[1] < meterMax / 2) {
                            meterLevels[1] += (cellSize << 2) / cellDiv;
                        }
                        if (meterLevels[1] > meterMax / 2) {
                            meterLevels[1] = (short) (meterMax / 2);
                        }
                    }

                    // 物品栏：每行 slotsPerRow 个，按行号取升降偏移
                    for (short i = 0; i < itemSlotCount; i++) {
                        // Each itemSlots entry packs two values: the low byte is the item id and
                        // the rest is the count. For example 775 is 3 * 256 + 7, which gives id 7
                        // and count 3.
                        short itemId = (short) (itemSlots[i] % 256);
                        short row = (short) (i / slotsPerRow);
                        // A lifted row moves up by its lift and right by half of it.
                        int px = 10 * cellSize / cellDiv + i % slotsPerRow * (15 * cellSize) / cellDiv + meterLevels[row] / 2;
                        int py = gaugeY - HG.spriteData[1457] - 2 * cellSize / cellDiv - meterLevels[row];

                        HG.drawSprite(g, px, py, 121, i % 3);
                        // The frame packs a column and a row of the item sheet, five ids per row.
                        // Column (id - 1) % 5 goes in the low bits and row (id - 1) / 5 is shifted
                        // up by 4. Id 7 gives 6 % 5 = 1 and 6 / 5 = 1, so the frame is 1 | 16 =
                        // 17.
                        HG.drawSprite(g, px + 3 * cellSize / cellDiv, py + 8 * cellSize / cellDiv, 52,
                                (itemId - 1) % 5 | (itemId - 1) / 5 << 4);
                        short count = (short) (itemSlots[i] / 256);
                        HG.drawText(g, px + 9 * cellSize / cellDiv, py + 10 * cellSize / cellDiv, "" + count, 99, 33, 75, 0, 0);
                    }
                }

                // 底部分隔线
                HG.drawSprite(g, 0, gaugeY, 120, 0);

                // This rounds up so a partial last tile is still drawn. The loop starts at 1
                // because the first piece uses frame 0.
                short len = (short) (screenWidth / HG.spriteData[1444]);
                if (screenWidth % HG.spriteData[1444] != 0) {
                    len++;
                }
                for (short i = 1; i < len; i++) {
                    HG.drawSprite(g, HG.spriteData[1444] * i, gaugeY, 120, 1);
                }

                HG.drawSprite(g, 0, lowerBottom, 126, 16516);
                HG.drawSprite(g, screenWidth - HG.spriteData[1516], lowerBottom, 126, 16517);

                // 中间描述文字
                HudRenderer.paintLayout(g, menuLabels, textBoxX, textBoxY, 0x14);

                // The popup is hidden while craftedFlag is set or a screen change is pending.
                if (!craftedFlag && pendingScreen == 0) {
                    HudRenderer.drawNinePatch(g, 0x7B, infoBoxX - 2 * cellSize / cellDiv, infoBoxY - 2 * cellSize / cellDiv, infoBoxWidth + 4 * cellSize / cellDiv, infoBoxHeight + 4 * cellSize / cellDiv);
                    HG.drawSprite(g, infoBoxX + infoBoxWidth + 1 * cellSize / cellDiv, infoBoxY + infoBoxHeight - 12 * cellSize / cellDiv, 124, 0);
                    if (infoBox != null) {
                        HudRenderer.paintLayout(g, infoBox, infoBoxX, infoBoxY, 0x14);
                    }
                }

                if (!cancelRequested) {
                    HudRenderer.drawItemStrip(g, gaugeX, (short) cursorRow, (short) cursorCol);
                } else {
                    HudRenderer.drawScene(g, 0);
                }
                HudRenderer.drawNavigationButtons(g, transitionPercent, -1, 0, 5, headerHeight);

                // The meter slides in from the left as transitionPercent rises to 100.
                int meterX = 2 * cellSize / cellDiv + HG.spriteData[1264] - screenWidth * (100 - transitionPercent) / 100;
                int meterY = 5 * cellSize / cellDiv;
                int meterWidth = screenWidth - (6 * cellSize / cellDiv + HG.spriteData[1264]);

                // The fill is scoreCurrent as a percentage of maxWeight, and the label shows what
                // remains: 30 of 100 gives 30 percent and "70". maxWeight must not be 0.
                HudRenderer.drawMeter(g, meterX, meterY, meterWidth, scoreCurrent * 100 / maxWeight);
                HG.drawSprite(g, meterX - HG.spriteData[1264], 1 * cellSize / cellDiv, 105, 1);
                HG.drawText(g, meterX + meterWidth / 2, 3 * cellSize / cellDiv, "" + (maxWeight - scoreCurrent), 99, 1, 76, 0, 0);

                HG.applyClip(g);
                break;
            }
            case 49: {
                HG.viewport(g, 0, 0, screenWidth, screenHeight);

                g.setColor(0x8AC0EE);
                g.fillRect(0, 0, screenWidth, screenHeight);

                HudRenderer.drawBandedBackground(g, 0, headerY);
                HudRenderer.drawTerrainRow(g, headerY - 1, 0, tileWidth, lineHeight);

                HudRenderer.drawTileRowTop(g, 0, headerY + hpBarOffset, keyState);
                HudRenderer.drawTileRowMiddle(g, 0, headerY + hpBarOffset + layerHeight, midLayerTile);
                HudRenderer.drawTileRowBottom(g, 0, headerY + hpBarOffset + layerHeight + midLayerHeight, lowerLayerTile);

                g.setColor(0x00, 0x00, 0x7f);
                g.fillRect(0, headerY + hpBarOffset + layerHeight + midLayerHeight + halfWidth, screenWidth, screenHeight);

                // slideOffset is 0 at transitionPercent 100 and the width of sprite 107 (slot 1288) at 0. Left
                // parts subtract it and right parts add it, so the panels slide out to the sides.
                int slideOffset = (100 - transitionPercent) * HG.spriteData[1288] / 100;
                HG.drawSprite(g, 0 - slideOffset, bottomY, 107, 0);

                HG.drawSprite(g, leftTextX - slideOffset, 0, 113, 16508 + scoreTick / tickScale);
                // The red line is drawn only when scoreTick is at least gameSpeed. Its height is
                // barHeight plus 2 units minus the filled part: barHeight 50 at 40 percent gives
                // 50 + 4 - 20 = 34 px.
                if (scoreTick >= tickScale) {
                    g.setColor(192, 0, 0);
                    g.fillRect(leftTextX + 23 * cellSize / cellDiv, barY - 2 * cellSize / cellDiv, 1 * cellSize / cellDiv, barHeight + 2 * cellSize / cellDiv - leftMeter * barHeight / 100);
                }

                HG.drawSprite(g, midX + slideOffset, bottomY, 107, 1);

                HG.drawSprite(g, rightTextX + slideOffset, 0, 113, 16512 + bonusTick / tickScale);
                if (bonusTick >= tickScale) {
                    g.setColor(192, 0, 0);
                    g.fillRect(rightTextX + (HG.spriteData[1360] - 24 * cellSize / cellDiv), barY - 2 * cellSize / cellDiv, 1 * cellSize / cellDiv,
                            barHeight + 2 * cellSize / cellDiv - rightMeter * barHeight / 100);
                }

                // The frame comes from x % 3, which gives a fixed variety along the row.
                for (int i = 4 * cellSize / cellDiv; i < screenWidth; i += HG.spriteData[1312] + 8 * cellSize / cellDiv) {
                    HG.drawSprite(g, i, decorRowY, 109, i % 3);
                }

                for (int i = 0; i < screenWidth; i += HG.spriteData[1300]) {
                    HG.drawSprite(g, i, footerY, 108, 0);
                }
                g.setColor(159, 108, 79);
                g.fillRect(0, footerY + HG.spriteData[1301], screenWidth, screenHeight);

                HudRenderer.drawPanelFrame(g, barXLeft, barY, barHeight, leftMeter * barHeight / 100);
                HudRenderer.drawPanelFrame(g, barXRight, barY, barHeight, rightMeter * barHeight / 100);

                HG.drawText(g, leftTextX + HG.spriteData[1360] / 2, 2 * cellSize / cellDiv,
                        "" + countA, 99, 1, 76, 0, 0);

                HG.drawSprite(g, leftPanelX, panelY, 110, 0);
                HG.drawSprite(g, leftPanelX + HG.spriteData[1324] / 2 - HG.spriteData[844] / 2, panelY + 2 * cellSize / cellDiv, 70, resultIcon);

                HG.drawText(g, leftPanelX + HG.spriteData[1324] / 2, panelY + 23 * cellSize / cellDiv,
                        "" + playerTotalShown, 99, 1, 75, 0, 0);

                HG.drawText(g, rightTextX + HG.spriteData[1360] / 2, 2 * cellSize / cellDiv,
                        "" + rivalPointsPending, 99, 1, 76, 0, 0);

                HG.drawSprite(g, rightPanelX, panelY, 110, 0);
                HG.drawSprite(g, rightPanelX + HG.spriteData[1324] / 2 - HG.spriteData[rivalIconImage * 12 + 4] / 2, panelY + 2 * cellSize / cellDiv, rivalIconImage, resultFrame);

                HG.drawText(g, rightPanelX + HG.spriteData[1324] / 2, panelY + 23 * cellSize / cellDiv,
                        "" + rivalTotalShown, 99, 1, 75, 0, 0);

                if (resultShown && confirmed) {
                    HudRenderer.drawNinePatch(g, 0xCB, infoBoxX - 2 * cellSize / cellDiv, infoBoxY - 2 * cellSize / cellDiv, infoBoxWidth + 4 * cellSize / cellDiv, infoBoxHeight + 4 * cellSize / cellDiv);
                    if (infoBox != null) {
                        HudRenderer.paintLayout(g, infoBox, infoBoxX, infoBoxY, 0x14);
                    }
                }

                HudRenderer.drawPlaceholder(g, false);
                HudRenderer.drawLowerButtons(g, transitionPercent, -1, bottomBarHeight, false);

                HudRenderer.drawCornerIcon(g);
                HudRenderer.drawScene(g, 0);
                break;
            }
            case 65: {
                HG.viewport(g, 0, 0, screenWidth, screenHeight);

                g.setColor(0x8AC0EE);
                g.fillRect(0, 0, screenWidth, screenHeight);

                HudRenderer.drawBandedBackground(g, 0, bannerY);
                HudRenderer.drawTerrainRow(g, bannerY - 1, 0, tileWidth, lineHeight);

                for (short i = 0; i < screenWidth; i += HG.spriteData[1300]) {
                    HG.drawSprite(g, i, resultShelfY, 108, 0);
                }

                HG.drawSprite(g, (screenWidth - HG.spriteData[2272]) / 2, resultBannerY, 189, 0);

                for (short i = 0; i < screenWidth; i += HG.spriteData[2284]) {
                    HG.drawSprite(g, i, resultFloorY, 190, 0);
                }
                // Sprite 88 repeats every one and a half widths, starting half a width left of the
                // screen.
                for (short i = (short) (-HG.spriteData[1060] / 2); i < screenWidth; i += HG.spriteData[1060] * 3 / 2 + 0 * cellSize / cellDiv) {
                    HG.drawSprite(g, i, resultFloorY + 2 * cellSize / cellDiv, 88, 0);
                }

                // fontIndexAlt is used as a sprite id here. Each star uses the sprite at
                // fontIndexAlt + 1 + decorPositions[i][2], and decorPositions needs 20 rows.
                for (short i = 0; i < screenWidth; i += HG.spriteData[fontIndexAlt * 12 + 4]) {
                    HG.drawSprite(g, i, resultCounterY, fontIndexAlt, 0);
                }

                g.setColor(paletteColors[levelId]);
                g.fillRect(0, resultCrowdY, screenWidth, resultCrowdHeight);

                for (short i = 0; i < 20; i++) {
                    HG.drawSprite(g, decorPositions[i][0], decorPositions[i][1], decorPositions[i][2] + fontIndexAlt + 1, 0);
                }

                // The panel slides up from below by screenHeight * (100 - transitionPercent) / 100. The
                // corner pieces use / 200, so they move half as far.
                HudRenderer.drawNinePatch(g, 0xBB, textPanelX - 4 * cellSize / cellDiv, panelAreaTop + screenHeight * (100 - transitionPercent) / 100, textPanelWidth + 8 * cellSize / cellDiv,
                        panelAreaBottom - panelAreaTop + screenHeight * (100 - transitionPercent) / 100);
                HG.drawSprite(g, 0, panelAreaBottom + screenHeight * (100 - transitionPercent) / 200 - HG.spriteData[2261], 188, 16747);
                HG.drawSprite(g, screenWidth - HG.spriteData[2260], panelAreaBottom + screenHeight * (100 - transitionPercent) / 200 - HG.spriteData[2261], 188, 16746);

                HudRenderer.paintLayout(g, textPanel, textPanelX, textPanelY + screenHeight * (100 - transitionPercent) / 100, 0x14);

                HudRenderer.drawNavigationButtons(g, transitionPercent, 0, 0, 3, labelY);

                HudRenderer.drawScene(g, 0);

                HudRenderer.drawCornerIcon(g);
                break;
            }
            case 71:
            case 72: {
                HG.viewport(g, 0, 0, screenWidth, screenHeight);

                g.setColor(0x32, 0x34, 0x55);
                g.fillRect(0, 0, screenWidth, screenHeight / 2);
                g.setColor(0x51, 0x7F, 0xBE);
                g.fillRect(0, screenHeight / 2, screenWidth, screenHeight / 2);

                for (int i = 0; i < screenWidth; i += HG.spriteData[2680]) {
                    HG.drawSprite(g, i, (screenHeight - HG.spriteData[2681]) / 2, 223, 0);
                }

                int y = 0;
                // y counts cells row by row (i * colCount + j) and indexes levelUnlocked and
                // hitBoxes, which need galleryRows * colCount rows. The frame packs y % 3 as column
                // and y / 3 as row, so cell 4 gives 1 | 16 = 17.
                for (int i = 0; i < galleryRows; i++) {
                    for (int j = 0; j < colCount; j++) {
                        int imgId;
                        if (levelUnlocked[y][0] == 1) {
                            imgId = 202;
                        } else {
                            imgId = 201;
                        }
                        HudRenderer.drawNinePatch(g, 0xCB, gridX + j * cellW + 2 * cellSize / cellDiv, gridY + i * cellH + 2 * cellSize / cellDiv, cellW - 4 * cellSize / cellDiv, cellH - 4 * cellSize / cellDiv);

                        HG.drawSprite(g, gridX + j * cellW + cellW / 2 - HG.spriteData[imgId * 12 + 4] / 2,
                                gridY + i * cellH + cellH / 2 - HG.spriteData[imgId * 12 + 5] / 2, imgId, y % 3 + (y / 3 << 4));

                        // The hit box is the cell inset by 2 units on each side, matching the
                        // panel above. It is stored as left, top, right, bottom.
                        hitBoxes[y][0] = gridX + j * cellW + 2 * cellSize / cellDiv;
                        hitBoxes[y][2] = gridX + j * cellW + 2 * cellSize / cellDiv + cellW - 4 * cellSize / cellDiv;
                        hitBoxes[y][1] = gridY + i * cellH + 2 * cellSize / cellDiv;
                        hitBoxes[y][3] = gridY + i * cellH + 2 * cellSize / cellDiv + cellH - 4 * cellSize / cellDiv;
                        y++;
                    }
                }

                g.setColor(255, 255, 255);
                // drawRect with cellW - 3 covers cellW - 2 px, one pixel inside the cell on each
                // side.
                g.drawRect(cursorX + 1, cursorY + 1, cellW - 3, cellH - 3);

                if (screen == 72) {
                    HudRenderer.drawNinePatch(g, 0xCB, messageBoxX - 2 * cellSize / cellDiv, messageBoxY - 10 * cellSize / cellDiv, messageBoxWidth + 4 * cellSize / cellDiv, messageBoxHeight + 20 * cellSize / cellDiv);

                    if (dialogSprite != null) {
                        HudRenderer.paintLayout(g, dialogSprite, messageBoxX, messageBoxY, 0x14);
                    }
                }

                HudRenderer.drawLowerButtons(g, 100, -1, galleryFooter, false);
                HudRenderer.drawNavigationButtons(g, 100, 0, 0, 2, galleryTop);
                HudRenderer.drawCornerIcon(g);

                if (screen == 72) {
                    HudRenderer.drawScene(g, 0);
                } else {
                    HudRenderer.drawScene(g, 1);
                }
                break;
            }
            case 82: {
                HG.viewport(g, 0, 0, screenWidth, screenHeight);
                HG.applyClip(g);

                g.setColor(0x32, 0x34, 0x55);
                g.fillRect(0, 0, screenWidth, screenHeight / 2);
                g.setColor(0x51, 0x7F, 0xBE);
                g.fillRect(0, screenHeight / 2, screenWidth, screenHeight / 2);

                for (int i = 0; i < screenWidth; i += HG.spriteData[2680]) {
                    HG.drawSprite(g, i, (screenHeight - HG.spriteData[2681]) / 2, 223, 0);
                }

                HG.drawSprite(g, 0, menuBaseY, 89, 0);
                // The bar is made of a left cap (frame 0), tiled middle pieces (frame 1) and a
                // right cap (frame 2). imageInfo[1072] is the width of sprite 89.
                for (int i = HG.spriteData[1072]; i < screenWidth - HG.spriteData[1072]; i += HG.spriteData[1072]) {
                    HG.drawSprite(g, i, menuBaseY, 89, 1);
                }
                HG.drawSprite(g, screenWidth - HG.spriteData[1072], menuBaseY, 89, 2);

                g.setColor(0x8A, 0xC0, 0xEE);
                g.fillRect(0, menuBaseY + HG.spriteData[1073], screenWidth, screenHeight - (menuBaseY + HG.spriteData[1073]));
                HG.drawSprite(g, (screenWidth - HG.spriteData[1060]) / 2, menuBaseY + 8 * cellSize / cellDiv, 88, 0);

                HudRenderer.drawNinePatch(g, 0x5A, boxX, boxY, boxFlag, boxHeight);

                // This is the box centre; boxFlag is the value passed as the box width.
                int gx = boxX + boxFlag / 2;
                int gy = boxY + boxHeight / 2;

                if (menuAnimState == 0) {
                    HG.drawSprite(g, gx - HG.spriteData[1216] / 2, gy - HG.spriteData[1217] / 2, 101, 0);
                }
                if (menuAnimState == 1) {
                    HG.drawSprite(g, gx - HG.spriteData[2548] / 2, gy - HG.spriteData[2549] / 2, 212, iconVariant - 1);
                    HG.drawSprite(g, gx - HG.spriteData[optionType * 12 + 4] / 2, gy - HG.spriteData[optionType * 12 + 5] / 2, optionType, 2);
                }
                if (menuAnimState == 2) {
                    // The centre is shifted so that icon 70 and the option sprite together sit
                    // centred in the box.
                    gx += (HG.spriteData[844] - HG.spriteData[rivalIconImage * 12 + 4]) / 2;
                    HG.drawSprite(g, gx - HG.spriteData[844], gy - HG.spriteData[845] / 2, 70, 6);
                    HG.drawSprite(g, gx + 4 * cellSize / cellDiv, gy - HG.spriteData[rivalIconImage * 12 + 5] / 2, rivalIconImage, 2);
                    HG.drawSprite(g, gx - HG.spriteData[1228] / 2, gy - HG.spriteData[1229] / 2, 102, 0);
                }
                if (menuAnimState == 4) {
                    HG.drawSprite(g, gx - HG.spriteData[844] / 2, gy - HG.spriteData[845] / 2, 70, 3);
                }
                if (menuAnimState == 3) {
                    HG.drawSprite(g, gx - HG.spriteData[844] / 2, gy - HG.spriteData[845] / 2, 70, 6);
                }
                if (menuAnimState == 5) {
                    HG.drawSprite(g, gx - HG.spriteData[844] / 2, gy - HG.spriteData[845] / 2, 70, 5);
                }
                if (menuAnimState == 6) {
                    HG.drawSprite(g, gx - HG.spriteData[rivalIconImage * 12 + 4] / 2, gy - HG.spriteData[rivalIconImage * 12 + 5] / 2, rivalIconImage, 1);
                }
                HG.drawSprite(g, boxX + 2 * cellSize / cellDiv, boxY + 2 * cellSize / cellDiv, 87, 0);
                HG.drawSprite(g, rightBtnX, menuBaseY - HG.spriteData[1205], 100, 0);

                int buttonImage = 98;
                int buttonFrame = 0;

                // The low four bits of the button state pick the image and frame. 4 shows image 98
                // at iconFrameBase; 1, 2 and 3 show image 99 at frames 1, 0 and 2; any other value
                // shows image 98 frame 0. Bit 0x10 separately selects the highlight sprite.
                if ((rightButtonState & 0x0F) == 0x04) {
                    buttonFrame = iconFrameBase;
                }
                if ((rightButtonState & 0x0F) == 0x01) {
                    buttonImage = 99;
                    buttonFrame = 1;
                }
                if ((rightButtonState & 0x0F) == 0x02) {
                    buttonImage = 99;
                    buttonFrame = 0;
                }
                if ((rightButtonState & 0x0F) == 0x03) {
                    buttonImage = 99;
                    buttonFrame = 2;
                }

                HG.drawSprite(g, rightBtnX + rightBtnOffset, portraitY, buttonImage, buttonFrame);

                if ((rightButtonState & 0x10) == 0x10 && pendingScreen == 0) {
                    HG.drawSprite(g, rightBtnX - 38 * cellSize / (cellDiv << 1), menuBaseY - HG.spriteData[1205] + 16 * cellSize / (cellDiv << 1), 97, highlightFrame);
                } else {
                    HG.drawSprite(g, rightBtnX - 18 * cellSize / (cellDiv << 1), menuBaseY - HG.spriteData[1205] + 24 * cellSize / (cellDiv << 1), 96, 0);
                }

                HG.drawSprite(g, leftBtnX, menuBaseY - HG.spriteData[1145], 95, 0);

                buttonImage = 93;
                buttonFrame = 0;

                if ((leftButtonState & 0x0F) == 0x04) {
                    buttonFrame = iconFrameBase;
                }
                if ((leftButtonState & 0x0F) == 0x01) {
                    buttonImage = 94;
                    buttonFrame = 1;
                }
                if ((leftButtonState & 0x0F) == 0x02) {
                    buttonImage = 94;
                    buttonFrame = 0;
                }
                if ((leftButtonState & 0x0F) == 0x03) {
                    buttonImage = 94;
                    buttonFrame = 2;
                }
                HG.drawSprite(g, leftBtnX + leftBtnOffset, menuBaseY - HG.spriteData[1145] - HG.spriteData[1121] + leftBtnLift, buttonImage, buttonFrame);
                if ((leftButtonState & 0x10) == 0x10 && flashFlag == 1 && pendingScreen == 0) {
                    HG.drawSprite(g, leftBtnX + 55 * cellSize / (cellDiv << 1),
                            menuBaseY - HG.spriteData[1145] - 1 * cellSize / (cellDiv << 1), 92, 0);
                } else {
                    HG.drawSprite(g, leftBtnX + 55 * cellSize / (cellDiv << 1),
                            menuBaseY - HG.spriteData[1145] + 26 * cellSize / (cellDiv << 1), 91, 0);
                }

                HudRenderer.drawNavigationButtons(g, transitionPercent, -1, 0, 4, topBarHeight);

                if (transitionDirection == 0 && avatarSprite != null) {
                    HudRenderer.drawNinePatch(g, 0x7B, textAreaX, textAreaY, textAreaWidth, textAreaHeight);
                    HudRenderer.paintLayout(g, avatarSprite, textPanelX, textPanelY, 0x14);

                    if (actionBtnState == 0) {
                        HG.drawSprite(g, textAreaX + HG.spriteData[1144] - 4 * cellSize / cellDiv,
                                textAreaY + textAreaHeight - 2 * cellSize / cellDiv, 86, 0);
                    }

                    if (actionBtnState == 8) {
                        HG.drawSprite(g, textAreaX + textAreaWidth - HG.spriteData[1204] - 6 * cellSize / cellDiv,
                                textAreaY + textAreaHeight - 2 * cellSize / cellDiv, 86, 1);
                    }
                }

                HudRenderer.drawCornerIcon(g);
                HudRenderer.drawScene(g, 0);

                // 场景切换过渡效果
                if (transitionDirection == 1) {
                    // animTick is incremented before the divide. flipTick 0 to 3 blacks out the
                    // screen and 2 to 5 draws stripes, so on ticks 2 and 3 the stripes are drawn
                    // over black. With gameSpeed 2, black lasts through animTick 7 and stripes run
                    // from 4 to 11.
                    int flipTick = ++animTick / tickScale;
                    if (flipTick < 4) {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                    }

                    if (flipTick < 6 && flipTick > 1) {
                        HudRenderer.drawStripedBackground(g);
                    }
                }
                if (transitionDirection == -1) {
                    animTick++;
                    // && binds tighter than ||, so stripes show below 75 or from 91 to 97.
                    if (transitionPercent < 75 || transitionPercent > 90 && transitionPercent < 98) {
                        HudRenderer.drawStripedBackground(g);
                    }

                    // 四边黑框向外收拢
                    if (transitionPercent < 50) {
                        g.setColor(0, 0, 0);
                        // Four black bars close in from the edges, each covering (50 -
                        // transitionPercent) / 50 of half the screen. At 0 they meet and at 50 they
                        // vanish. On a 320 px tall screen at 25 percent, each horizontal bar is 80
                        // px.
                        g.fillRect(0, 0, screenWidth, (50 - transitionPercent) * (screenHeight / 2) / 50);
                        g.fillRect(0, screenHeight - (50 - transitionPercent) * (screenHeight / 2) / 50, screenWidth, screenHeight / 2);
                        g.fillRect(0, 0, (50 - transitionPercent) * (screenWidth / 2) / 50, screenHeight);
                        g.fillRect(screenWidth - (50 - transitionPercent) * (screenWidth / 2) / 50, 0, screenWidth / 2, screenHeight);
                    }
                }
                break;
            }
            case 97: {
                HG.viewport(g, 0, 0, screenWidth, screenHeight);
                g.setColor(134, 187, 232);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // This keeps the camera centred but never scrolls below 0. The ground row then
                // scrolls at a quarter of this.
                if ((scrollOffset = slotScroll - screenWidth / 2) < 0) {
                    scrollOffset = 0;
                }
                HudRenderer.drawBandedBackground(g, 0, fieldTop);
                HudRenderer.drawTerrainRow(g, fieldTop - 1, scrollOffset / 4, tileWidth, lineHeight);
                HudRenderer.drawTileRowTop(g, 0, layerBaseY, keyState);
                HudRenderer.drawTileRowMiddle(g, 0, layerBaseY + layerHeight, midLayerTile);
                HudRenderer.drawTileRowBottom(g, 0, layerBaseY + layerHeight + midLayerHeight, lowerLayerTile);
                g.setColor(72, 114, 142);
                g.fillRect(0, layerBaseY + layerHeight + midLayerHeight + halfWidth - 2 * cellSize / cellDiv, screenWidth, screenHeight / 2);

                int worldX = 0;
                int drawX = 0 - scrollOffset;
                // World position and screen position advance together, and off-screen pieces are
                // skipped. Frame worldX * 17 % 3 depends only on position, so each piece keeps its
                // look while scrolling. The shelf row uses * 29 and starts 6 units in, so its
                // pattern differs.
                while (worldX < scrollLimit) {
                    if (drawX > -HG.spriteData[1312] && drawX < screenWidth) {
                        HG.drawSprite(g, drawX, layerBaseY, 109, worldX * 17 % 3);
                    }
                    worldX += HG.spriteData[1312] + 4 * cellSize / cellDiv;
                    drawX += HG.spriteData[1312] + 4 * cellSize / cellDiv;
                }
                int fenceWorldX = 0;
                int fenceX = 0 - scrollOffset;
                while (fenceWorldX < scrollLimit) {
                    if (fenceX > -HG.spriteData[1252] && fenceX < screenWidth) {
                        HG.drawSprite(g, fenceX, footerRowY, 104, 0);
                    }
                    fenceWorldX += HG.spriteData[1252];
                    fenceX += HG.spriteData[1252];
                }
                // The closing piece, frame 1, goes at the first position past scrollLimit.
                HG.drawSprite(g, fenceX, footerRowY, 104, 1);
                int shelfWorldX = 6 * cellSize / cellDiv;
                int shelfX = shelfWorldX - scrollOffset;
                while (shelfWorldX < scrollLimit) {
                    if (shelfX > -HG.spriteData[1312] && shelfX < screenWidth) {
                        HG.drawSprite(g, shelfX, shelfY, 109, shelfWorldX * 29 % 3);
                    }
                    shelfWorldX += HG.spriteData[1312] + 4 * cellSize / cellDiv;
                    shelfX += HG.spriteData[1312] + 4 * cellSize / cellDiv;
                }
                for (int item = 0; item < 7; item++) {
                    int image = 144 + roster[item];
                    int itemScreenX;
                    if ((itemScreenX = cardX[item] - scrollOffset) > -HG.spriteData[image * 12 + 4] && itemScreenX < screenWidth) {
                        // Items 0, 3 and 6, once unlocked, get an extra sprite (image + 1). It is
                        // drawn before the main sprite, so it lies beneath it.
                        if ((item == 0 || item == 3 || item == 6) && item < unlockedRounds) {
                            HG.drawSprite(g, itemScreenX + itemOffsets[item << 1] * cellSize / (cellDiv << 1),
                                    shelfY + itemLift[item] + itemOffsets[(item << 1) + 1] * cellSize / (cellDiv << 1) + 14 * cellSize / cellDiv
                                    - HG.spriteData[image * 12 + 5] + itemYOffsets[item] * cellSize / (cellDiv << 1) + itemBob[item],
                                    image + 1, 0);
                        }
                        if (item < unlockedRounds) {
                            // The clip is the item's band, ending at shelfY + 14 units plus its
                            // lift. Any part pushed below that line by itemYOffsets or itemBob is
                            // cut off. Locked items show sprite 106 with half the lift.
                            HG.viewport(g, 0, shelfY + 14 * cellSize / cellDiv - HG.spriteData[image * 12 + 5] + itemLift[item], screenWidth,
                                    HG.spriteData[image * 12 + 5]);
                            HG.drawSprite(g, itemScreenX,
                                    shelfY + 14 * cellSize / cellDiv - HG.spriteData[image * 12 + 5] + itemLift[item]
                                    + itemYOffsets[item] * cellSize / (cellDiv << 1) + itemBob[item], image, 0);
                        } else {
                            HG.viewport(g, 0, shelfY + 18 * cellSize / cellDiv - HG.spriteData[1277] + itemLift[item] / 2, screenWidth, HG.spriteData[1277]);
                            HG.drawSprite(g, itemScreenX + HG.spriteData[image * 12 + 4] / 2 - HG.spriteData[1276] / 2,
                                    shelfY + 18 * cellSize / cellDiv - HG.spriteData[1277] + itemLift[item] / 2 + 3 * cellSize / cellDiv + itemBob[item], 106, 0);
                        }
                        // The hit box is the sprite width plus 3 units on each side, over the same
                        // height as the clip band.
                        hitBoxes[item][0] = itemScreenX - 3 * cellSize / cellDiv;
                        hitBoxes[item][2] = itemScreenX + HG.spriteData[image * 12 + 4] + 3 * cellSize / cellDiv;
                        hitBoxes[item][1] = shelfY + 14 * cellSize / cellDiv - HG.spriteData[image * 12 + 5] + itemLift[item];
                        hitBoxes[item][3] = shelfY + 14 * cellSize / cellDiv + itemLift[item];
                        // The clip is restored after each item so the next item starts from the
                        // full screen.
                        HG.viewport(g, 0, 0, screenWidth, screenHeight);
                        HG.applyClip(g);
                    } else {
                        // 不在屏幕内的物品不响应点击
                        hitBoxes[item][0] = 0;
                        hitBoxes[item][2] = 0;
                        hitBoxes[item][1] = -1;
                        hitBoxes[item][3] = -1;
                    }
                }
                // Each item has 3 stats in itemStats. A locked selection shows empty meters and no
                // numbers.
                for (int stat = 0; stat < 3; stat++) {
                    int statX = sliderLeftX + HG.spriteData[1264] - screenWidth * (100 - transitionPercent) / 100;
                    int statY = rowBaseY + stat * cardRowHeight + 4 * cellSize / cellDiv;
                    byte value = 0;
                    if (currentSlot < unlockedRounds) {
                        value = itemStats[currentSlot * 3 + stat];
                    }
                    HudRenderer.drawMeter(g, statX, statY, rowWidth - HG.spriteData[1264], value);
                    HG.drawSprite(g, statX - HG.spriteData[1264], rowBaseY + stat * cardRowHeight, 105, stat);
                    if (value > 0) {
                        HG.drawText(g, statX - HG.spriteData[1264] + rowWidth / 2, rowBaseY + stat * cardRowHeight + 2 * cellSize / cellDiv,
                                "" + value, 99, 1, 76, 0, 0);
                    }
                }
                HudRenderer.drawNavigationButtons(g, transitionPercent, currentSlot, 7, 1, topBarHeight);
                HudRenderer.drawLowerButtons(g, transitionPercent, -1, bottomBarHeight, false);
                HudRenderer.drawCornerIcon(g);
                HudRenderer.drawScene(g, 0);
                break;
            }
            case 129: {
                HG.viewport(g, 0, 0, screenWidth, screenHeight);
                HG.applyClip(g);

                g.setColor(0x32, 0x34, 0x55);
                g.fillRect(0, 0, screenWidth, screenHeight / 2);
                g.setColor(0x51, 0x7F, 0xBE);
                g.fillRect(0, screenHeight / 2, screenWidth, screenHeight / 2);
                for (int i = 0; i < screenWidth; i += HG.spriteData[2680]) {
                    HG.drawSprite(g, i, (screenHeight - HG.spriteData[2681]) / 2, 223, 0);
                }

                HG.drawSprite(g, mapX + buttonX, mapY + offsetBase + buttonY, 205, 0);

                // There are cellCount parts. Part i uses sprite 206 + i, offsets cellStates[i][0]
                // and [1] in units, and frame cellStates[i][3].
                for (int i = 0; i < cellCount; i++) {
                    int partX = cellStates[i][0] * cellSize / cellDiv;
                    int partY = cellStates[i][1] * cellSize / cellDiv;
                    HG.drawSprite(g, mapX + partX + buttonX, mapY + offsetBase + partY + buttonY, i + 206, cellStates[i][3]);
                }

                int x = cellX;
                int y = cameraY;
                // The spinner cycles frames 0 to 7, each held for gameSpeed ticks. When
                // pendingScreen is -1, sprite 67 plays frames 0 to 3 and then disappears.
                if (pendingScreen != -1) {
                    HG.drawSprite(g, mapX + x + 2 * cellSize / cellDiv, mapY + offsetBase + y + 2 * cellSize / cellDiv, 40, frameCounter % (8 * tickScale) / tickScale);
                } else if (blinkTimer / tickScale < 4) {
                    HG.drawSprite(g, mapX + x, mapY + offsetBase + y, 67, blinkTimer / tickScale);
                }

                HudRenderer.drawNavigationButtons(g, transitionPercent, frameIndex, cellCount, 0, topBarHeight);

                if (lifeCount > 1) {
                    HudRenderer.drawLowerButtons(g, transitionPercent, matchNumber, bottomBarHeight, true);
                } else {
                    HudRenderer.drawLowerButtons(g, transitionPercent, matchNumber, bottomBarHeight, false);
                }

                HudRenderer.drawCornerIcon(g);
                HudRenderer.drawScene(g, 0);
                break;
            }
            default:
                break;
        }
    }
private static long frameTime = 0;
    public static int difficulty = 0;
public static short sightRange = 70;
public static short attackRange = 50;
public static int armor;
public static int rank;
private static short variant = 10;
public static short heightCurrent = 0;
private static short midHeight = 100;
public static short healAmount = 75;
public static short coins = 20;
public static boolean pauseRequested = false;
public static short[] damageTable;
private static int drawFlags = 0;
    /**
     * Used as a divisor at 636 and 645, so it must not be zero. Frame timers are multiplied by it.
     */
public static byte tickScale = 1;

protected final void pointerPressed(int pressX, int pressY) {

    pointerX = pressX;
    pointerY = pressY;

    if (!flipped) {

        // In state 7 with an engine, the press goes only to the engine. Drag counters and press
        // flags stay untouched.
        if(state == 7 && engine != null) {
            engine.handlePointer(pressX, pressY);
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
        int isHeld = 0;
        int isPressed = 0;
        // Entry layout: [0] action id, [1] repeat flag, [2..] key indices. A freshly pressed key
        // in the list outranks a held one.
        for (int j = 2; j < entryLength; j++) {
            byte keyCode = entry[j];
            if (keyHeld[keyCode] == 20) {
                isPressed = 1;
            } else if (keyHeld[keyCode] == 30) {
                isHeld = 1;
            }
        }
        if (isPressed != 0) {
            actionStates[index] = 5;
        } else if (isHeld != 0) {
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

private static int findEntry(int actionId) {
    int index = -1;
    // The search runs from the end, so a later entry with the same id shadows earlier ones.
    // Returns -1 for an unknown id.
    for (int i = entryCount - 1; i >= 0; i--) {
        if (actionId == entryTable[i][0]) {
            index = i;
            break;
        }
    }
    return index;
}

// true on the first press, or while held when the entry repeats (entry[1] == 15)
static boolean hasFlag(int actionId) {
    boolean result = false;
    int index = findEntry(actionId);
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
    byte[] states = actionStates;
    int length = states.length;
    for (int i = 0; i < length; i++) {
        states[i] = 0;
    }
}

public static void loadLevel(byte levelIndex) {
    // levelIndex is 1-based; 0 would index row -1. Each row needs at least 69 bytes.
    byte idx = (byte)(levelIndex - 1);
    levelId = (short)levelTable[idx][0];
    // For a byte of 20, baseSize becomes 70 and lineHeight 14.
    baseSize = (short)(levelTable[idx][1] + 50);
    lineHeight = (short)(baseSize / 5);
    maxFrameTime = (short)(levelTable[idx][2] * 100);
    // The tens of the byte scale both bounds and the last digit becomes variant. For 43: min 100,
    // max 140, mid 120, variant 3.
    minHeight = (short)(levelTable[idx][3] / 10 * 25);
    maxHeight = (short)(levelTable[idx][3] / 10 * 35);
    heightCurrent = midHeight = (short)((minHeight + maxHeight) / 2);
    variant = (short)(levelTable[idx][3] % 10);
    maxTime = (short)(levelTable[idx][4] * 100);
    bulletSpeed = (short)(levelTable[idx][5] * 50);
    statusFlags = (short)levelTable[idx][6];
    statusQuantity = (short)levelTable[idx][7];
    // Bits 4-6 of statusFlags must equal exactly 1 for statusQuantity to be scaled by 10.
    if ((statusFlags & 0x70) == 16) {
        statusQuantity *= 10;
    }
    armor = (short)(levelTable[idx][8] * 10);
    rank = (short)levelTable[idx][9];
    hp = (short)levelTable[idx][10];
    maxHp = hp;
    ammo = (short)levelTable[idx][11];
    maxAmmo = ammo;
    spawnRate = (short)levelTable[idx][12];
    shield = (short)(levelTable[idx][13] * 5);
    xpReward = (short)(levelTable[idx][14] * 5);
    energy = (short)levelTable[idx][15];
    maxEnergy = energy;
    coins = (short)levelTable[idx][16];
    gold = (short)(levelTable[idx][17] * 10);
    speed = (short)levelTable[idx][18];
    jumpHeight = (short)levelTable[idx][19];
    gravity = (short)levelTable[idx][20];
    stamina = (short)levelTable[idx][21];
    tier = (short)levelTable[idx][22];
    scoreMin = (short)(levelTable[idx][23] * 100);
    scoreMax = (short)(levelTable[idx][24] * 100);
    extraLives = (short)levelTable[idx][25];
    shotDelay = (short)(levelTable[idx][26] * 10);
    reloadDelay = (short)(levelTable[idx][27] * 10);
    sightRange = (short)levelTable[idx][28];
    attackRange = (short)levelTable[idx][29];
    maxPower = (short)(levelTable[idx][30] * 10);
    // 127, the largest byte, stands for an effectively unlimited 30000 instead of 1270.
    if(levelTable[idx][30] == 127) {
        maxPower = 30000;
    }
    maxShield = (short)(levelTable[idx][31] * 10);
    if(levelTable[idx][31] == 127) {
        maxShield = 30000;
    }
    healAmount = (short)levelTable[idx][32];
    short accum = 0;
    stageTable[0][11] = 0;
    stageTable[11][11] = 0;
    // Column 11 holds running sums of level bytes 33..43. A zero weight stays 0 rather than
    // repeating the sum. For weights 3, 0, 2 the rows get 3, 0, 5.
    for(short i = 0; i < 11; i++) {
        accum += levelTable[idx][i + 33];
        if(levelTable[idx][i + 33] != 0) {
            stageTable[i + 1][11] = accum;
        } else {
            stageTable[i + 1][11] = 0;
        }
    }
    GameLogic.copyRowToBuffer(idx);
    bonusType = (short)levelTable[idx][64];
    spawnX = (short)levelTable[idx][65];
    spawnY = (short)levelTable[idx][66];
    difficulty = levelTable[idx][67];
    // gameSpeed scales these values after they are read, so maxFrameTime ends as byte × 100 ×
    // gameSpeed.
    baseLevel = levelTable[idx][68] * tickScale;
    maxFrameTime *= tickScale;
    // Without fastMode, fastSpeed keeps whatever value it held before this level.
    if (fastMode) {
        fastSpeed = (short)(maxFrameTime << 2);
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

public GameState(HG hgMidlet) {
    midlet = hgMidlet;
    // Full-screen mode is set before reading the size, so width and height cover the whole
    // display.
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
}

public final void paint(Graphics g) {

    // While an overlay scene is showing, state 7 falls through to the normal drawing below.
    if (state == 7 && engine != null && (!HG.inputEnabled || HG.currentScene == -1)) {
        engine.draw(g);
        return;
    }

    Graphics gScene = g;

    HG.viewport(gScene, 0, 0, screenWidth, screenHeight);

    // With a dialog open, the pause screen is skipped and the state draws normally.
    if (flipped && dialog == null) {

        // paused: the game screen under a shaded overlay with two lines of text
        if (((drawFlags |= 0x40000000) & 0x40000000) != 0) {

            if (!HG.inputEnabled || HG.currentScene == -1 || (HG.displayFlags & 2) != 0) {
                paintScreen(gScene, state);
            }
            if (HG.inputEnabled && HG.currentScene != -1) {
                HG.drawScene(gScene, HG.currentScene);
            }

            HG.viewport(gScene, 0, 0, screenWidth, screenHeight);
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
            HG.drawText(gScene, screenWidth / 2, screenHeight / 2 - HG.fontHeight(1) / 2, HG.getLocalString(104), 1, 1, 3, 16777215, 0);
            HG.drawText(gScene, screenWidth / 2, screenHeight / 2 + HG.fontHeight(1) / 2, HG.getLocalString(131080), 1, 1, 3, 16777215, 0);
            // Bit 30 of drawFlags is set only while the pause screen is being drawn.
            drawFlags &= 0xbfffffff;
            return;
        }
    } else {
        if (!HG.inputEnabled || HG.currentScene == -1 || (HG.displayFlags & 2) != 0) {
            paintScreen(gScene, state);
        }
        if (HG.inputEnabled && HG.currentScene != -1) {
            HG.drawScene(gScene, HG.currentScene);
        }
    }
}
    public static short throwLiftY;
    public static byte selectorOffset;
    public static short slotCount;
    private static short swapState = 0;
    public static boolean hasShield, hasBomb;
    public static short targetX, targetY;
    private static boolean[] actionFlags;
    public static int launchPos;
    public static int launchStart;
    public static int launchStep;
    public static int launchFrame;
    public static boolean leftSoftPressed = false;
    public static boolean rightSoftPressed = false;
    public static boolean selectPressedFlag = false;
    public static boolean upPressed = false;
    public static boolean downPressed = false;
    public static boolean prevPressed = false;
    public static boolean nextPressed = false;
    public static int currentValue;
    public static int valueIndex;
    private static int msgCode;
    public static byte[] inventoryCounts;
    private static boolean noRoom;
    private static boolean needsRefresh;
    public static byte stackCount = 0;
    private static short repeatCount;
    private static boolean sortAsc;
    public static short maxPressSpeed = 800;
    public static int currentSlot;
    public static boolean confirmed = false;
    public static int colCount;
    private static int lastMenu;
    public static byte difficulty3 = 0;
    private static boolean cheatGranted;
    public static boolean cancelRequested;
    public static int musicTrack = 0;
    /**
     * A long so that sixteen 4-bit digits fit before the oldest is shifted out.
     */
    private static long cheatCode = 0;
    public static int pageHeight;
    public static int[][] levelUnlocked;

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
        if (state != 7 || engine == null || (HG.inputEnabled && HG.currentScene != -1)) {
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
                                matchNumber = 5;
                                roundNumber = 6;
                                chapter = 30;
                                state = 128;
                                initState();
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
                            if (HG.isSaveFlagSet(4))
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
                        bestRound = 7;
                        matchNumber = 5;
                        roundNumber = 6;
                        if (difficulty3 == 0)
                            difficulty3 = 1;
                    } else if (cheatCode >= 1148528913
                            && cheatCode <= 1148528997) {
                        // roundDigit is the second-to-last digit and matchDigit the last. If the last two digits
                        // were 3 then 2, roundDigit is 3 and matchDigit is 2, giving chapter 2 + (3 - 1) * 5 = 12.
                        // The 1..6 and 1..5 limits keep the chapter within 1..30, and the jump
                        // only happens in campaignMode.
                        long roundDigit = (cheatCode & 0xF0) / 16;
                        long matchDigit = cheatCode & 0xF;
                        if (roundDigit >= 1 && roundDigit <= 6 && matchDigit >= 1 && matchDigit <= 5) {
                            if (campaignMode) {
                                matchNumber = (int) matchDigit;
                                roundNumber = (int) roundDigit;
                                chapter = (byte) (matchDigit + (roundDigit - 1) * 5);
                                state = 128;
                                initState();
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
                        if (HG.isSaveFlagSet(4))
                            Display.getDisplay(midlet).vibrate(200);
                    }
                }
            }

            else {
                if (hasFlag(90) || pauseRequested) {
                    pauseRequested = false;
                    pauseGame();
                } else {
                    if (HG.inputEnabled
                            && HG.currentScene != -1) {
                        int hit = GameLogic.hitTest(
                                pointerX,
                                pointerY,
                                0);

                        // A pointer press is consumed once here, so a single tap is handled in
                        // only one frame.
                        if (pressed) {

                            pressed = false;
                            if (hit == 99)
                                rightSoftPressed = true;
                            if (hit == 98)
                                leftSoftPressed = true;
                            if (hit >= 100
                                    && hit <= 100 + HG.itemCount) {
                                if (hit - 100 == tappedItem)
                                    selectPressedFlag = true;
                                else {
                                    // j is assigned before the && is evaluated, so it always holds
                                    // the signed distance from the cursor to the tapped item, and
                                    // the check at 473 relies on that. The loops are skipped when
                                    // no item is selectable. They also depend on advanceCursor and
                                    // retreatCursor changing cursorIndex.
                                    if ((j = hit - 100 - HG.cursorIndex) > 0
                                            && HG.countSelectable(HG.currentScene) > 0)
                                        while (hit - 100
                                                - HG.cursorIndex > 0)
                                            HG.advanceCursor();
                                    if (j < 0
                                            && HG.countSelectable(HG.currentScene) > 0)
                                        while (hit - 100
                                                - HG.cursorIndex < 0)
                                            HG.retreatCursor();
                                    // Remembering the tapped item lets a second tap on the same
                                    // item act as select, through the check above.
                                    tappedItem = hit - 100;
                                }
                            }
                            if (hit == 200) {
                                HG.retreatCursor();
                            }
                            if (hit == 201) {
                                HG.advanceCursor();
                            }
                        }

                        if (hasFlag(56)) {
                            HG.advanceCursor();
                        }

                        if (hasFlag(55)) {
                            HG.retreatCursor();
                        }

                        // Scenes 12 and 19 always send command 14 for the left soft key, whatever
                        // nextIndex holds.
                        if (hasFlag(80) || leftSoftPressed) {
                            leftSoftPressed = false;
                            if (HG.leftSlot >= 0)
                                if (HG.currentScene != 12
                                        && HG.currentScene != 19)
                                    HG.handleCommand(HG.leftSlot);
                                else
                                    HG.handleCommand(14);
                            else
                                HG.activateItem();
                        }
                        // The select key prefers prevIndex and falls back to activateItem. This is
                        // the reverse of the left soft key, where a negative nextIndex falls back
                        // to activateItem.
                        if (hasFlag(65) || selectPressedFlag) {
                            selectPressedFlag = false;
                            if (HG.markerIndex >= 0)
                                HG.handleCommand(HG.markerIndex);
                            else if (HG.currentScene != 12
                                    && HG.currentScene != 19)
                                HG.activateItem();
                            else
                                HG.handleCommand(14);
                        }

                        if (hasFlag(85) || rightSoftPressed) {

                            rightSoftPressed = false;
                            // In scenes 27 and 28, back is ignored while frameDelay is positive.
                            // The early return skips updateKeys, so clearFlags has to clear the
                            // keys here.
                            if ((HG.currentScene == 28 || HG.currentScene == 27)
                                    && frameDelay > 0) {
                                clearFlags();
                                return;
                            } else {
                                if (HG.rightSlot >= 0)
                                    HG.handleCommand(HG.rightSlot);
                                else
                                    HG.popScreen();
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
                                HG.stopAllSounds();
                                musicTrack = -1;
                                HG.playSoundOnce(1);
                                HG.screenStack
                                        .removeAllElements();
                                HG.popScreen();
                                HG.enableInput();
                            } else if (state == 72) {
                                state = 71;
                                initState();
                            } else {
                                flipped = false;
                                HG.screenStack
                                        .removeAllElements();
                                HG.pushScene(13);
                                HG.enableInput();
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
                                    HG.pushScene(14);
                                    HG.enableInput();
                                    break;
                                }
                            }
                            switch (state) {

                            case 16:

                                // The first press with cooldown at 0 only records the current item
                                // and opens a 30-frame window. Each further press inside the
                                // window steps one valid item back and renews the window at 25.
                                // selectorOffset moves within the visible row, and once it reaches
                                // the edge the row start in queuedItem shifts instead.
                                if (hasFlag(20) && !itemSwitchLocked) {
                                    if ((stunTimer == 0) && (rollTimer == 0)
                                            && (reloadTimer == 0)) {

                                        if (busy != 0)
                                            GameLogic.clearPending();
                                        if (cooldown == 0) {
                                            queuedItem = screenId;
                                            selectorOffset = 0;
                                            cooldown = 30;
                                        } else {
                                            cooldown = 25;
                                            screenId = GameLogic
                                                    .prevValid(screenId);
                                            if (selectorOffset > 0)
                                                selectorOffset--;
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
                                // This mirrors the block above going forward. selectorOffset is
                                // capped at slotCount - 1 before the row start shifts.
                                if (hasFlag(15) && !itemSwitchLocked) {
                                    if ((stunTimer == 0) && (rollTimer == 0)
                                            && (reloadTimer == 0)) {
                                        if (busy != 0)
                                            GameLogic.clearPending();

                                        if (cooldown == 0) {
                                            queuedItem = screenId;
                                            selectorOffset = 0;
                                            cooldown = 30;
                                        } else {
                                            cooldown = 25;
                                            screenId = GameLogic
                                                    .nextValid(screenId);
                                            if (selectorOffset < slotCount - 1)
                                                selectorOffset++;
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
                                // gameSpeed 2, capped at maxPressSpeed, and sets the mode. gameSpeed
                                // must not be zero. Clearing downRequested here means a touch
                                // request does not also reach the block at 666, while the key flag
                                // still does.
                                if ((hasFlag(25) || downRequested)
                                        && modeD && lockTimer == 0) {
                                    downRequested = false;
                                    speed += 200 / tickScale;
                                    powerMode = 0;
                                    if (speed > maxPressSpeed)
                                        speed = maxPressSpeed;

                                }
                                if ((hasFlag(30) || paused) && modeD
                                        && lockTimer == 0) {
                                    paused = false;
                                    speed += 200 / tickScale;
                                    powerMode = 1;
                                    if (speed > maxPressSpeed)
                                        speed = maxPressSpeed;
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
                                            // cellSize 4 and cellDiv 2, the result is dialogLeft
                                            // - 8.
                                            launchStart = dialogLeft - 4 * cellSize / cellDiv;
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
                                // maxPressSpeed. A press against it drains powerDrain, and reaching 0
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

                                        speed += powerStep;
                                        if (speed >= maxPressSpeed)
                                            speed = maxPressSpeed;
                                    }

                                    else if ((powerMode == 1) && (!blockLeft)) {

                                        speed -= powerDrain;
                                        if (speed <= 0) {
                                            powerMode = 0;
                                            speed = 0;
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

                                        speed += powerStep;
                                        if (speed >= maxPressSpeed)
                                            speed = maxPressSpeed;
                                    }

                                    else if ((powerMode == 0) && (!blockLeft)) {

                                        speed -= powerDrain;
                                        if (speed <= 0) {
                                            powerMode = 1;
                                            speed = 0;
                                        }
                                    }
                                }
                                // Starting a side throw saves the facing and the item so they can
                                // be restored later. The item is chosen as 12 if stocked, then 11,
                                // and otherwise 10 without checking its count.
                                if ((hasFlag(36) || leftRequested)
                                        && !sideThrowLocked) {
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
                                            // The swing speed is a fraction of swayMax, a
                                            // quarter for item 11 and a sixth otherwise, with its
                                            // sign set by swingDir. A swayMax of 120 gives -20,
                                            // or -30 for item 11.
                                            swingSpeed = (short) (swayMax / 6 * swingDir);
                                        } else {
                                            swingSpeed = (short) (swayMax / 4 * swingDir);
                                        }

                                        // State 19 is where the item is held until the fire keys
                                        // are released.
                                        state = 19;

                                        initState();
                                    }
                                }
                                // This mirrors the left throw, facing right with a positive swing.
                                if ((hasFlag(37) || rightRequested)
                                        && !sideThrowLocked) {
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
                                            swingSpeed = (short) (swayMax / 6 * swingDir);
                                        } else {
                                            swingSpeed = (short) (swayMax / 4 * swingDir);
                                        }

                                        state = 19;

                                        initState();
                                    }
                                }

                                if ((hasFlag(35) || fireRequested)
                                        && !fireLocked) {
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
                                                    swingSpeed = (short) (swayMax / 6 * swingDir);
                                                } else {
                                                    swingSpeed = (short) (swayMax / 4 * swingDir);
                                                }
                                            }
                                            if (screenId == 17) {
                                                offsetXB = 0;
                                                // lineY is the body's lower line plus the scaled
                                                // vertical offset, minus throwLiftY, plus a sprite-data
                                                // adjustment. offsetXB restarts at 0.
                                                lineY = lowerLineY
                                                        + (bodyBase + scrollX)
                                                        * cellSize
                                                        / cellDiv
                                                        + halfWidth
                                                        / 2
                                                        - throwLiftY
                                                        + HG.spriteData[557];
                                                reachedEnd = false;
                                            }

                                            state = 19;

                                            initState();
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
                                        && !itemSwitchLocked) {
                                    muted = false;
                                    idleFrames = 0;
                                    if (busy == 0) {
                                        if ((stunTimer == 0)
                                                && (rollTimer == 0)) {
                                            if (cooldown == 0) {
                                                queuedItem = screenId;
                                                selectorOffset = 0;
                                                cooldown = (short) (30 * tickScale);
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

                                            stunTimer = (short) (4 * tickScale);
                                            if ((flashState > 3)
                                                    && (flashState < 7))
                                                targetX = swingSpeed;
                                            if (flashState > 0)
                                                itemCounts[screenId]++;

                                            HG.playSoundOnce(21);
                                        }
                                        // Items 10, 11 and 12 reload for 4, 6 and 8 frames times
                                        // gameSpeed, with blast sizes of 10, 20 and 30 body units.
                                        // With cellSize 4 and cellDiv 2, item 10 gives blastRadius = 20.
                                        if ((screenId >= 10)
                                                && (screenId <= 12)) {
                                            int blastSize = 0;
                                            if (screenId == 10) {
                                                reloadTimer = (short) (4 * tickScale);
                                                blastSize = 10;
                                                HG.playSoundOnce(18);
                                            }
                                            if (screenId == 12) {
                                                reloadTimer = (short) (8 * tickScale);
                                                blastSize = 30;

                                                HG.playSoundOnce(20);
                                            }
                                            if (screenId == 11) {
                                                reloadTimer = (short) (6 * tickScale);
                                                blastSize = 20;

                                                HG.playSoundOnce(19);
                                            }
                                            short blastRadius = (short) (blastSize * cellSize / cellDiv);
                                            // The blast centre is the body position plus the swing
                                            // distance projected onto half the screen, shifted by
                                            // half the player sprite width and half the stage
                                            // sprite width.
                                            GameLogic
                                                    .applyBlastDamage(
                                                            playerX
                                                                    + (bodyOffset)
                                                                    * cellSize
                                                                    / cellDiv
                                                                    + (short) (screenWidth
                                                                            / 2
                                                                            * swingSpeed / swayMax)
                                                                    + HG.spriteData[364]
                                                                    / 2
                                                                    - HG.spriteData[currentStage
                                                                            * 12 + 4]
                                                                    / 2, blastRadius);
                                            if ((flashState >= 15)
                                                    && (flashState <= 17)) {
                                                short spawnOffset = (short) (40 * cellSize / cellDiv);

                                                int xPos = (short) (screenWidth
                                                        / 2
                                                        * swingSpeed
                                                        / swayMax)
                                                        + 8 * cellSize / cellDiv;

                                                int dx = playerX
                                                        - cameraX
                                                        + (bodyOffset)
                                                        * cellSize
                                                        / cellDiv
                                                        + HG.spriteData[364]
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
                                                // blastRadius/2 of the point spawnOffset left or right of the screen
                                                // centre clears that side's spawn flag.
                                                if (spawnLeft
                                                        && (xPos + dx >= -spawnOffset
                                                                + screenWidth
                                                                / 2 - blastRadius / 2)
                                                        && (xPos + dx <= -spawnOffset
                                                                + screenWidth
                                                                / 2 + blastRadius / 2))
                                                    spawnLeft = false;
                                                if (spawnRight
                                                        && (xPos + dx >= spawnOffset
                                                                + screenWidth
                                                                / 2 - blastRadius / 2)
                                                        && (xPos + dx <= spawnOffset
                                                                + screenWidth
                                                                / 2 + blastRadius / 2))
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
                                                                (short) (playerX
                                                                        + (bodyOffset + r)
                                                                        * cellSize
                                                                        / cellDiv),
                                                                (short) (lowerLineY
                                                                        + (bodyBase + j)
                                                                        * cellSize
                                                                        / cellDiv
                                                                        + halfWidth
                                                                        / 2 - throwLiftY));
                                            if (direction == 0)
                                                GameLogic
                                                        .addEntry(
                                                                screenId,
                                                                (byte) -swingSpeed,
                                                                (short) (playerX
                                                                        + (bodyOffset + r)
                                                                        * cellSize
                                                                        / cellDiv),
                                                                (short) (lowerLineY
                                                                        + (bodyBase + j)
                                                                        * cellSize
                                                                        / cellDiv
                                                                        + halfWidth
                                                                        / 2 - throwLiftY));
                                        }

                                        // Items 16 and 17 stay in hand, and state 19 waits for the
                                        // next fire key to release them.
                                        if ((screenId != 16)
                                                && (screenId != 17)) {
                                            state = 16;
                                            initState();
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
                                    rollTimer = (short) (6 * tickScale);

                                    itemCounts[screenId]--;

                                    screenId = (byte) lastWeapon;
                                    holding = false;

                                    state = 16;
                                    initState();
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
                                        && infoBox != null)
                                    HudRenderer.scrollLayoutBy(
                                            infoBox,
                                            50 * HG.fontHeight(2) / 100);
                                if (hasFlag(51)
                                        && infoBox != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    infoBox,
                                                    -(50 * HG.fontHeight(2) / 100));

                                break;
                            case 22:

                                if (hasFlag(52)
                                        && dialogSprite != null) {
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    dialogSprite,
                                                    50 * HG.fontHeight(2) / 100);
                                }
                                if (hasFlag(51)
                                        && dialogSprite != null) {
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    dialogSprite,
                                                    -(50 * HG.fontHeight(2) / 100));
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
                                        && infoBox != null)
                                    HudRenderer.scrollLayoutBy(
                                            infoBox,
                                            50 * HG.fontHeight(2) / 100);
                                if (hasFlag(51)
                                        && infoBox != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    infoBox,
                                                    -(50 * HG.fontHeight(2) / 100));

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
                                            actionCooldown = 6 * tickScale;
                                        else
                                            actionCooldown = 2 * tickScale;
                                        repeatCount++;
                                    } else {
                                        // Moving up from index 0 wraps to the last slot. With
                                        // gridCols 10 and gridRows 4, cursorCol becomes 3 and
                                        // cursorRow 6, for index 9.
                                        actionCooldown = 4 * tickScale;
                                        cursorCol = (short) (totalSlots - 1);
                                        if (cursorCol > (visibleSlots - 1)) {
                                            short overflow = (short) (cursorCol - (visibleSlots - 1));
                                            cursorCol -= overflow;
                                            cursorRow = overflow;
                                        } else
                                            cursorRow = 0;

                                    }
                                    cursorSlot = cursorRow + cursorCol;
                                }

                                if ((hasFlag(30) || downPressed)
                                        && actionCooldown == 0
                                        && cancelRequested == false) {
                                    noRoom = false;
                                    if ((cursorCol + cursorRow) < (totalSlots - 1)) {
                                        if (cursorCol < (visibleSlots - 1))
                                            cursorCol++;
                                        else
                                            cursorRow++;

                                        if (repeatCount == 0)
                                            actionCooldown = 6 * tickScale;
                                        else
                                            actionCooldown = 2 * tickScale;
                                        repeatCount++;
                                    } else {
                                        // Moving down from the last slot wraps to index 0.
                                        actionCooldown = 4 * tickScale;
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
                                            int packSize = 10;
                                            if (itemGrid[cursorCol + cursorRow] <= 9) {
                                                if (itemGrid[cursorCol
                                                        + cursorRow] >= 7)
                                                    packSize = 5;
                                                else if (itemGrid[cursorCol
                                                        + cursorRow] >= 4)
                                                    packSize = 8;
                                            } else
                                                packSize = 1;

                                            // Each itemSlots entry packs the item id in the low
                                            // byte and the count times 256 above it. Id 5 with 8
                                            // units is 5 + 2048 = 2053, and another pack makes it
                                            // 4101. The search keeps the last match, and slot left at
                                            // itemSlotCount means the item gets a new entry.
                                            short slot = itemSlotCount;
                                            for (short h = 0; h < itemSlotCount; h++) {
                                                if (itemSlots[h] % 256 == itemGrid[cursorCol
                                                        + cursorRow])
                                                    slot = h;
                                            }

                                            if (slot < itemSlotCount) {
                                                itemSlots[slot] += (packSize * 256);

                                            } else {
                                                itemSlots[itemSlotCount] = (short) (itemGrid[cursorCol
                                                        + cursorRow] + packSize * 256);
                                                itemSlotCount++;
                                            }

                                            itemCounts[itemGrid[cursorCol
                                                    + cursorRow]] += packSize;

                                            actionCooldown = 4 * tickScale;

                                            needsRefresh = true;

                                        } else {
                                            noRoom = true;

                                            actionCooldown = 3 * tickScale;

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
                                            byte itemId = GameLogic.popItem();
                                            int packSize = 10;
                                            if (itemId <= 9) {
                                                if (itemId >= 7)
                                                    packSize = 5;
                                                else if (itemId >= 4)
                                                    packSize = 8;
                                            } else

                                                packSize = 1;

                                            itemCounts[itemId] -= packSize;

                                            inventoryCounts[itemId - 1]++;

                                            short slot = 0;
                                            // The search assumes the popped item still has a
                                            // packed entry.
                                            while (itemSlots[slot] % 256 != itemId)
                                                slot++;
                                            itemSlots[slot] -= (packSize * 256);

                                            // An entry below 256 has a count field of zero, so the
                                            // number of used entries shrinks by one.
                                            if (itemSlots[slot] < 256)
                                                itemSlotCount--;

                                            actionCooldown = 3 * tickScale;

                                        }
                                    }
                                    // Items 41 and 42 close the screen with descending or
                                    // ascending order. Item 41 needs bookCount above 0.
                                    if ((itemGrid[cursorCol + cursorRow] == 41)
                                            && lastFilledSlot > 0) {
                                        transitionDirection = -1;

                                        sortAsc = false;
                                    }
                                    if (itemGrid[cursorCol + cursorRow] == 42) {

                                        transitionDirection = -1;

                                        sortAsc = true;
                                    }

                                }

                                // While cancelRequested is set, the same confirm keys only dismiss
                                // it and refresh the screen.
                                if (((hasFlag(35) || hasFlag(80) || leftSoftPressed) && cancelRequested)) {
                                    leftSoftPressed = false;
                                    actionCooldown = 4 * tickScale;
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

                                        slotTarget = cardX[currentSlot];
                                        int labelIndex = currentSlot;
                                        // Slot labels skip sprite index 4, so slots from 4 upward
                                        // use the next label. Slot 5 reads spriteData[(6 + 144) *
                                        // 12 + 4], and half that width centres slotTarget on the
                                        // label.
                                        if (currentSlot >= 4)
                                            labelIndex++;
                                        slotTarget += HG.spriteData[(labelIndex + 144) * 12 + 4] / 2;
                                        GameLogic.drawLevelLabel(currentSlot);
                                    }
                                    if (repeatCount == 0)
                                        actionCooldown = 6;
                                    else
                                        actionCooldown = 2;
                                    repeatCount++;
                                    leftCooldown = 3 * tickScale;
                                }

                                if ((hasFlag(30))
                                        && actionCooldown == 0
                                        || downPressed) {
                                    downPressed = false;
                                    if (currentSlot < 6) {
                                        currentSlot++;

                                        slotTarget = cardX[currentSlot];
                                        int labelIndex = currentSlot;
                                        if (currentSlot >= 4)
                                            labelIndex++;
                                        slotTarget += HG.spriteData[(labelIndex + 144) * 12 + 4] / 2;
                                        GameLogic.drawLevelLabel(currentSlot);
                                    }
                                    if (repeatCount == 0)
                                        actionCooldown = 6;
                                    else
                                        actionCooldown = 2;
                                    repeatCount++;
                                    rightCooldown = 3 * tickScale;
                                }

                                if (hasFlag(65)
                                        || hasFlag(80)
                                        || leftSoftPressed) {
                                    leftSoftPressed = false;
                                    // Only slots below unlockedRounds can be entered. Any other slot
                                    // snaps back to unlockedRounds - 1.
                                    if (currentSlot < unlockedRounds) {
                                        transitionDirection = -1;
                                    } else {
                                        currentSlot = unlockedRounds - 1;

                                        slotTarget = cardX[currentSlot];
                                        int labelIndex = currentSlot;
                                        if (currentSlot >= 4)
                                            labelIndex++;
                                        slotTarget += HG.spriteData[(labelIndex + 144) * 12 + 4] / 2;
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
                                    // When crafting, the first confirm with roundFinished only sets
                                    // confirmed. The second either moves to screen 128 while
                                    // roundNumber is below 7 or saves and resets the game. Without
                                    // roundFinished, the screen simply closes.
                                    if (resultShown == true) {
                                        if (roundFinished == true
                                                && confirmed == false)
                                            confirmed = true;
                                        else if (roundFinished == true
                                                && confirmed == true) {
                                            if (roundNumber < 7)
                                                setScreen(128);
                                            else {
                                                GameLogic.saveState();
                                                GameLogic.resetGame();
                                            }
                                        } else {
                                            transitionDirection = -1;
                                        }
                                    } else {
                                        // If either count is empty, both counts are moved across
                                        // whole.
                                        if (countA <= 0 || rivalPointsPending <= 0) {
                                            playerTotalShown += countA;
                                            rivalTotalShown += rivalPointsPending;
                                            countA = 0;
                                            rivalPointsPending = 0;
                                        }
                                        // Otherwise the smaller count is matched from both sides.
                                        // With countA 5 and rivalPointsPending 3, playerTotalShown and rivalTotalShown each gain
                                        // 3, countA drops to 2 and rivalPointsPending to 0. The next confirm
                                        // then moves the remaining 2 across.
                                        if (countA > 0 && rivalPointsPending > 0) {
                                            if (countA > rivalPointsPending) {
                                                playerTotalShown += rivalPointsPending;
                                                countA -= rivalPointsPending;
                                                rivalTotalShown += rivalPointsPending;
                                                rivalPointsPending = 0;
                                            } else {
                                                rivalTotalShown += countA;
                                                rivalPointsPending -= countA;
                                                playerTotalShown += countA;
                                                countA = 0;
                                            }
                                        }
                                    }
                                }

                                // Scrolling is only allowed on the confirmed crafting result.
                                if (resultShown == true && confirmed == true) {
                                    if (hasFlag(52)
                                            && infoBox != null)
                                        HudRenderer.scrollLayoutBy(
                                                infoBox,
                                                50 * HG.fontHeight(2) / 100);
                                    if (hasFlag(51)
                                            && infoBox != null)
                                        HudRenderer.scrollLayoutBy(infoBox,
                                                -(50 * HG.fontHeight(2) / 100));
                                }
                                break;
                            case 65:

                                if (hasFlag(52)
                                        && textPanel != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    textPanel,
                                                    50 * HG.fontHeight(2) / 100);
                                if (hasFlag(51)
                                        && textPanel != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    textPanel,
                                                    -(50 * HG.fontHeight(2) / 100));

                                if (hasFlag(65)
                                        || hasFlag(80)
                                        || leftSoftPressed) {
                                    transitionDirection = -1;
                                }

                                break;

                            case 82:

                                if (hasFlag(52)
                                        && avatarSprite != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    avatarSprite,
                                                    50 * HG.fontHeight(2) / 100);
                                if (hasFlag(51)
                                        && avatarSprite != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    avatarSprite,
                                                    -(50 * HG.fontHeight(2) / 100));

                                if (transitionDirection == 0
                                        && (hasFlag(65)
                                                || hasFlag(80)
                                                || leftSoftPressed)) {
                                    // Each confirm shows the next page, and the screen closes once
                                    // showNextPage returns false.
                                    if (!GameLogic.showNextPage())
                                        transitionDirection = -1;
                                    leftSoftPressed = false;
                                }

                                break;
                            case 71:

                                if ((hasFlag(55)) && gridRow > 0) {
                                    gridRow--;
                                    // The label index is gridColumn + gridRow * colCount. Keys 55 and
                                    // 56 move between rows and keys 57 and 58 move between
                                    // columns.
                                    GameLogic.buildLabel(gridColumn
                                            + gridRow * colCount);

                                }

                                if ((hasFlag(56)) && gridRow < galleryRows
                                        - 1) {
                                    gridRow++;
                                    GameLogic.buildLabel(gridColumn
                                            + gridRow * colCount);

                                }

                                if ((hasFlag(57)) && gridColumn > 0) {

                                    GameLogic.buildLabel(--gridColumn + gridRow
                                            * colCount);
                                }

                                if ((hasFlag(58)) && gridColumn < colCount - 1) {

                                    GameLogic.buildLabel(++gridColumn + gridRow
                                            * colCount);
                                }

                                if (hasFlag(65) || leftSoftPressed
                                        || hasFlag(80)) {
                                    leftSoftPressed = false;
                                    fadeTimer = 5 * tickScale;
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
                                                    50 * HG.fontHeight(2) / 100);
                                if (hasFlag(51)
                                        && dialogSprite != null)
                                    HudRenderer
                                            .scrollLayoutBy(
                                                    dialogSprite,
                                                    -(50 * HG.fontHeight(2) / 100));

                                if (hasFlag(65) || leftSoftPressed
                                        || hasFlag(80)) {
                                    leftSoftPressed = false;
                                    fadeTimer = 5 * tickScale;
                                    setScreen(71);
                                }
                                break;
                            case 129:
                                // Input here is ignored unless transitionDirection is 0.
                                if (transitionDirection == 0) {
                                    if ((hasFlag(56)) || nextPressed) {
                                        nextPressed = false;
                                        // Values cycle with wraparound only when the row holds
                                        // more than one.
                                        if (lifeCount > 1) {
                                            valueIndex++;
                                            if (valueIndex >= lifeCount)
                                                valueIndex = 0;
                                            currentValue = cellOptions[frameIndex][valueIndex];
                                            downCooldown = 3 * tickScale;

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
                                            currentValue = cellOptions[frameIndex][valueIndex];
                                            upCooldown = 3 * tickScale;

                                            GameLogic
                                                    .buildStatusLine(
                                                            frameIndex,
                                                            currentValue);

                                        }
                                    }
                                    if ((hasFlag(57)) || upPressed) {
                                        upPressed = false;
                                        if (frameIndex > 0) {
                                            leftCooldown = 3 * tickScale;
                                            // Column 4 of cellStates marks the highlighted row. The
                                            // old row is set to -1 before the new one is set to 1,
                                            // so only one row is highlighted.
                                            cellStates[frameIndex][4] = -1;

                                            frameIndex--;
                                            cellStates[frameIndex][4] = 1;
                                            lifeCount = GameLogic
                                                    .rowLength(frameIndex);
                                            valueIndex = 0;
                                            currentValue = cellOptions[frameIndex][valueIndex];

                                            GameLogic
                                                    .buildStatusLine(
                                                            frameIndex,
                                                            currentValue);

                                        }
                                    }
                                    if ((hasFlag(58)) || downPressed) {
                                        downPressed = false;
                                        if (frameIndex < cellCount - 1) {
                                            rightCooldown = 3 * tickScale;
                                            cellStates[frameIndex][4] = -1;

                                            frameIndex++;
                                            cellStates[frameIndex][4] = 1;
                                            lifeCount = GameLogic
                                                    .rowLength(frameIndex);
                                            valueIndex = 0;
                                            currentValue = cellOptions[frameIndex][valueIndex];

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
                                                cellOptions[frameIndex][0] = 8;
                                                cellOptions[frameIndex][1] = 9;
                                                cellOptions[frameIndex][2] = -1;
                                                lifeCount = GameLogic
                                                        .rowLength(frameIndex);
                                                valueIndex = 0;
                                                currentValue = cellOptions[frameIndex][valueIndex];
                                                GameLogic
                                                        .buildStatusLine(
                                                                frameIndex,
                                                                currentValue);

                                            } else if (currentValue == 9) {
                                                cellOptions[frameIndex][0] = 2;
                                                cellOptions[frameIndex][1] = 3;
                                                cellOptions[frameIndex][2] = -1;
                                                lifeCount = GameLogic
                                                        .rowLength(frameIndex);
                                                valueIndex = 0;
                                                currentValue = cellOptions[frameIndex][valueIndex];
                                                GameLogic
                                                        .buildStatusLine(
                                                                frameIndex,
                                                                currentValue);

                                            } else {
                                                transitionDirection = -1;
                                                shakeStrength = 5;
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
            engine.handleKeyInput();
        }
        // Key state is advanced at the end of every call except the early return at 525.
        updateKeys();
    }
    private boolean active = true;
    public static int[] heroHp;
    public static int[] heroMp;
    public static int[] heroAtk;
    public static int[] heroDef;
    public static boolean unlockedD = false;
    public static byte[] weaponLevels;
    public static byte[] armorLevels;
    public static byte[] ringLevels;
    public static byte[] charmLevels;
    public static byte[] magicLevels;
    public static int pendingIndex = 0;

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
        HG.resumeSounds();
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
        // Playback is touched only in states above 9 or during an active scene. With music allowed
        // (flag 1 or 3) it is paused, so restartGame plays it again; otherwise sounds just stop.
        if (state > 9 || HG.inputEnabled && HG.currentScene != -1) {
            if (HG.isSaveFlagSet(1) || HG.isSaveFlagSet(3)) {
                HG.pauseSounds();
                return;
            }
            HG.stopAllSounds();
        }
    }

    public final void run() {
        // keep each frame at least 100 / gameSpeed milliseconds long
        if ((frameDelta = System.currentTimeMillis() - lastFrameTime) < 100 / tickScale)
            try {
                Thread.sleep(100 / tickScale - frameDelta);
            } catch (Exception ex) {
            }
        lastFrameTime = System.currentTimeMillis();
        if (active) {
            // A paused game is resumed only while ads are loading and state is 9.
            if (flipped && AdManager.isLoading() && state == 9) restartGame();
            handleInput();
            // Work for the frame is done only when not paused, and only outside an active scene or
            // while bit 0 of HG.stateFlags is set.
            if ((!HG.inputEnabled || HG.currentScene == -1 || (HG.displayFlags & 0x01) != 0) && !flipped) {
                // In state 7 the engine drives the frame whenever no scene is active. Otherwise
                // the frame is rendered.
                if (state == 7 && engine != null && (!HG.inputEnabled || HG.currentScene == -1))
                    engine.update();
                else updateScreen();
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
            HG.loadLanguageHeader();
            String locale = System.getProperty("microedition.locale");
            // A null locale stays null and is passed on unchanged.
            if (locale != null) locale = locale.toUpperCase();
            HG.selectLanguage(locale);
            engine = new GameEngine(midlet);
            DataInputStream dataInputStream = null;
            try {
                // The resource starts with a short row count, and each row is a short length
                // followed by that many bytes. The second table uses the same layout.
                levelTable = new byte[(dataInputStream =
                        new DataInputStream(HG.instance.getClass().getResourceAsStream("/leveltable"))).readShort()][];
                for (i = 0; i < levelTable.length; i++) {
                    levelTable[i] = new byte[dataInputStream.readShort()];
                    dataInputStream.readFully(levelTable[i]);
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
                HG.loadPendingLanguages();
                HG.loadSpriteData();
                for (i = HG.images.length; --i >= 0; )
                    if (HG.spriteData[i * 12 + 8] == 1)
                        HG.spriteData[i * 12 + 11] = 1;
                HG.spriteData[815] = 1;
                dialog.command = 6147;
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
                score2 = (short) (30 * tickScale);
                gainHistory = new int[31];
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
                rivalIconImage = pendingIndex;
                HG.spriteData[851] = 1;
                HG.spriteData[2447] = 1;
                dialog.command = 12548;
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
                dialog.command = 4612;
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
                rivalIconImage = pendingIndex;
                dialog.command = 20740;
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
                dialog.command = 8452;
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
                dialog.command = 24836;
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
                dialog.command = 16644;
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
                dialog.command = 17924;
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
                dialog.command = 33284;
                musicTrack = 37;
                break;
        }
        // This runs for every stage value, including values outside 1-9 that match no case.
        drawFlags = 2147483647;
        HG.loadSoundTable();
        HG.loadImages();
    }

    /**
     * Redraws the whole screen on the next frame, as after an ad click.
     */
    public static void refresh() {
        drawFlags = 2147483647;
    }}
