import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Nearly all state is static, so every caller works on one shared set of tables; the instance
 * serves as the PlayerListener registered on each Player, as the anchor for resource lookups and
 * as the MIDlet the platform drives through startApp, pauseApp and destroyApp.
 */
public class HG extends MIDlet implements CommandListener, PlayerListener {
	
    /**
     * Word separators for wrapText; whichever of the two occurs first in the remaining text ends
     * the current word.
     */
    private static char[] lineBreakChars;
    /**
     * First choice of split points when wrapText must cut a word wider than a whole line; the cut
     * falls just after the last of these characters that still fits.
     */
    private static char[] hyphenChars;
    /**
     * Second choice of split points, scanned only when no character from hyphenChars fits on the
     * line.
     */
    private static char[] punctuationChars;
    private static Random random;
    
    /**
     * Count of ints read from resource c by readConfigInts; constructorMainApp sets it to -1 just
     * before that read, and it keeps that value if the count cannot be read.
     */
    private int configCount;
    /**
     * Outcome of the last record store call: 0 on success, -1 on a general failure, and -2 from
     * writeRecord when the store is missing or has less than twice the data size free.
     */
    private static int recordStatus;
    /**
     * In-memory buffer behind writeStream; openWriteStream empties it so each save starts from
     * zero bytes, and flushWriteStream copies its contents into a record store.
     */
    static ByteArrayOutputStream writeBuffer;
    static DataOutputStream writeStream;
    /**
     * Wraps the first record of a store after openReadStream; both read fields keep their earlier
     * values when that store has no record.
     */
    static ByteArrayInputStream readBuffer;
    static DataInputStream readStream;
    /**
     * Language section names in index order; a section's index is what bits 16 to 23 of a text id
     * select in getLocalString, and its name forms part of the file name in loadLanguageSection.
     */
    private static String[] sectionNames;
    /**
     * Per-section load mode: 1 loads in loadPendingLanguages, 4 loads on the first getLocalString
     * that needs the section, 0 is never loaded by loadPendingLanguages, and other non-zero modes
     * load there only while sectionLoaded is true.
     */
    private static byte[] sectionLoadModes;
    /**
     * Checked by loadPendingLanguages for sections whose mode is neither 0 nor 1; false there
     * drops the section's strings.
     */
    private static boolean[] sectionLoaded;
    /**
     * Decoded strings per section; null marks a section that is not loaded, which getLocalString
     * answers with an empty string unless the section's mode is 4.
     */
    private static String[][] localeStrings;
    /**
     * Raw bytes of the section being decoded; readLanguageString reads from it and
     * loadLanguageSection sets it to null again in its finally block.
     */
    private static byte[] langData;
    /**
     * Language mode from the second byte of /ldf: 0 blocks loading, 1 always uses defaultLang, 2
     * uses the requested name as given, 3 looks the requested name up in langMap.
     */
    private static byte langType;
    private static String defaultLang;
    /**
     * Pairs read from /ldf for mode 3: [0] is a requested language name and [1] the name used to
     * build section file paths.
     */
    private static String[][] langMap;
    /**
     * Language name that starts every section file path; loadLanguageSection replaces a null value
     * with defaultLang.
     */
    private static String currentLang;
    // Rows: id, file number, format index, priority, flags, group, follow-up sound, size, kind
    private static int[][] soundTable;
    /**
     * Player per slot, kept as Object; when several slots use one file, only the slot that created
     * the Player holds it.
     */
    private static Object[] players;
    /**
     * Per slot: [0] the sound id loaded there, [1] its file number and [2] the slot whose players
     * entry holds the Player; all three are -1 when nothing is loaded.
     */
    public static int[][] playerSlots;
    /**
     * Per-slot state: -1 no player, 0 playing, 1 stopped, 2 reached the end of the media, 3 paused
     * and waiting for resumeSounds, 4 requested by playSoundOnce but not yet marked playing.
     */
    public static byte[] playerStatus;
    /**
     * Volume last applied to each slot by playSound, or -1 before the slot was ever played.
     */
    private static int[] volumeLevels;
    /**
     * Sound id to restart for a slot in status 3; resumeSounds reads it and only values of 0 or
     * more count.
     */
    private static int[] pausedSound;
    public static long[] soundTimes;
    /**
     * Row count of soundTable; every per-slot array is allocated with this length on the first
     * loadSoundTable call.
     */
    public static int soundCount;
    private static int lastSoundSlot;
    /**
     * Level for sounds whose flags have neither bit 3 nor bit 5 set, other than sound id 0;
     * defaultVolume covers every other sound. Both start at 100.
     */
    private static short soundVolume;
    private static short defaultVolume;
    public static boolean soundsMuted;
    /**
     * Time of the first pauseSounds call since sounds were last unmuted; further calls while still
     * muted keep the earlier time.
     */
    private static long muteStartTime;
    /**
     * Indexed by the format column of soundTable, parallel to mimeTypes; together they give the
     * file suffix and the content type passed to Manager.createPlayer.
     */
    private static String[] soundExtensions;
    private static String[] mimeTypes;
    private static SoundThread soundThread;
    private static boolean flagE;
    private static boolean flagF;
    private static boolean flagG;
    private static boolean flagH;
    private static boolean flagI;
    static boolean flagB;
    static boolean flagC;
    private static boolean flagJ;
    private static int retryCount;
    /**
     * Counts tries inside one playSound call; the loop there stops at 3 and resets it to 0 when it
     * finishes.
     */
    private static int attemptCount;
    // Each scene is a list of items of four values: text id, parameter, item type, extra value
    static int[][] sceneTable;
    static boolean inputEnabled;
    /**
     * Index into sceneTable of the scene on screen, or -1 before the first pushScene; drawScene
     * skips the item pass while it is -1.
     */
    static int currentScene;
    /**
     * Item position within the current scene, not an array index; the item's four values start at
     * index cursorIndex << 2, so position 3 starts at index 12.
     */
    static int cursorIndex;
    /**
     * Positions of the first and last selectable items, set by pushScene; drawHud compares the
     * cursor against them to show the arrows only when the scene has menu rows.
     */
    private static int firstSelectable;
    private static int lastSelectable;
    /**
     * When true, the next scroll step in drawScene moves straight to its target instead of halving
     * the distance; wrapping the cursor around sets it.
     */
    private static boolean scrollReset;
    /**
     * Built by item types 5, 6 and 7 in pushScene, starting from 8 for every scene.
     */
    static int displayFlags;
    /**
     * History of three Integers per entry, pushed as scene, cursor and scroll offset; popScreen
     * takes them off in reverse order, so every push must add all three.
     */
    static Stack screenStack;
    /**
     * Text per item position, filled by pushScene for all items except wrapped-text types, which
     * get lines in itemLines instead.
     */
    private static String[] itemTexts;
    /**
     * Wrapped lines per text item, indexed by the item's order among items of types 50 and 151 to
     * 153, not by its position in the scene.
     */
    private static String[][] itemLines;
    static int itemCount;
    /**
     * State per checkbox in scene order: 1 checked and 2 not checked; drawItem draws the tick
     * frame only for 1.
     */
    private static byte[] itemChecked;
    /**
     * Vertical shift of the item list: 0 at the top and negative when scrolled down, kept at or
     * above -(contentHeight - itemHeight) by scrollBy and the easing in drawScene.
     */
    static int scrollOffset;
    /**
     * Total measured height of all items of the current scene, as returned by layoutItems.
     */
    private static int contentHeight;
    /**
     * List area recomputed by pushScene; the item area in itemX, itemY, itemWidth and itemHeight
     * is this area inset by 10 pixels at each side and 2 at top and bottom.
     */
    static int listTop;
    private static int listLeft;
    private static int listRight;
    static int listBottom;
    static int itemX;
    static int itemY;
    static int itemWidth;
    static int itemHeight;
    /**
     * Parameter of a type 3 item in the current scene, or -1 when the scene has none.
     */
    static int markerIndex;
    /**
     * Parameter of the item that set the left or right soft key, or 1 and 2 for pushScene's
     * defaults; -1 means the key is not shown, and drawHud checks this before drawing.
     */
    static int leftSlot;
    static int rightSlot;
    /**
     * Soft key labels drawn when image 2 is not loaded; leftIcon and rightIcon give the sprite
     * frames used when it is.
     */
    private static String leftText;
    private static String rightText;
    private static int leftIcon;
    private static int rightIcon;
    /**
     * Navigation hints rebuilt on every drawScene pass and read by advanceCursor and
     * retreatCursor, so cursor moves depend on the last frame drawn; nextIndex and prevIndex hold
     * the item positions they point to, or -1.
     */
    private static boolean canAdvance;
    private static boolean canRetreat;
    private static boolean sawSelectable;
    private static int lastSelectIndex;
    private static int nextIndex;
    private static int prevIndex;
    /**
     * Seven settings bytes kept as record store 1: bytes 1 to 3 hold one exclusive sound mode and
     * byte 4 a separate switch; setSaveFlag and isSaveFlagSet enforce these rules.
     */
    private static byte[] saveData;
    /**
     * Current viewport, set by viewport(); drawSprite culls and trims every sprite against it.
     */
    public static int viewY;
    public static int viewX;
    private static int viewRight;
    private static int viewBottom;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * True when the viewport is the whole screen, which lets drawSprite skip trimming the source
     * rectangle by hand.
     */
    private static boolean fullViewport;
    /**
     * Copy of the rectangle last passed to setClip by applyClip.
     */
    static int clipY;
    static int clipX;
    private static int clipRight;
    private static int clipBottom;
    private static boolean clipChanged;
    /**
     * Twelve shorts per image: [0] resource id, [1] columns, [2] rows, [3] anchor bits, [4] and
     * [5] frame width and height, [6] and [7] draw offsets, [11] 1 to load or 0 to release. Fixed
     * indices elsewhere are image * 12 + field, so spriteData[29] is the frame height of image 2.
     */
    public static short[] spriteData;
    public static Image[] images;
    /**
     * Seven shorts per frame: source column or x, source row or y, width, height, x and y draw
     * offsets, transform.
     */
    private static short[] frameData;
    /**
     * Entry 0 is a placeholder; every other entry holds a first value, the animation to chain to,
     * then the frame values.
     */
    private static short[][] animData;
    /**
     * Canvas and game state object created once by constructorMainApp; while it is set, further
     * constructorMainApp calls return early.
     */
    static GameState gameCanvas;
    /**
     * Set at the start of constructorMainApp; most resource lookups and the Player listener
     * registration go through it.
     */
    static HG instance;
    static Hashtable configHashTable;
    /**
     * Set on the first old_sa call so every later call goes to startMainApp instead of repeating
     * the start sequence.
     */
    static boolean isStartInstanceRunning;

    static {
        lineBreakChars = new char[] { '\n', ' ' };
        hyphenChars = new char[] { '-', ':', '/', '.' };
        punctuationChars = new char[] { ',', '?', ';', '!' };
        random = new Random();
        recordStatus = 0;
        new Vector();
        new Vector();
        // The order fixes each section's index; sectionLoadModes, sectionLoaded and localeStrings
        // are sized from this array and must stay parallel to it.
        sectionNames = new String[] { "MAIN", "MAIN_LARGE", "MAIN_POINTER", "Z_HG_ADDITIONAL" };
        // Mode 1 for all four sections, so loadPendingLanguages loads every one of them eagerly.
        sectionLoadModes = new byte[] { 1, 1, 1, 1 };
        sectionLoaded = new boolean[HG.sectionNames.length];
        localeStrings = new String[HG.sectionNames.length][];
        langType = 0;
        defaultLang = "";
        langMap = null;
        currentLang = "";
        soundTable = null;
        soundCount = 0;
        lastSoundSlot = -1;
        soundVolume = 100;
        defaultVolume = 100;
        soundsMuted = false;
        muteStartTime = 0L;
        // The format column of soundTable picks the same index in both arrays; format 1, for
        // example, builds a name ending in .amr with content type audio/amr.
        soundExtensions = new String[] { ".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf", ".wav", ".aac", ".mp4", ".amr" };
        mimeTypes = new String[] { "audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "", "audio/mmf", "", "audio/x-wav", "audio/aac", "audio/mp4", "audio/amr-wb" };
        flagE = false;
        flagF = false;
        flagG = false;
        flagH = false;
        flagI = false;
        flagB = false;
        flagC = false;
        flagJ = false;
        retryCount = 0;
        attemptCount = 0;
        // Scene n is row n; each run of four ints is one item, and an empty row is a scene without
        // items.
        HG.sceneTable = new int[][] { { 76, 1, 101, -1, 65670, 66, 102, -1, 85, 3, 101, -1, 94, 5, 101, -1, 77, 7, 101, -1, 91, 6, 101, -1, 70, 20, 101, -1 }, { 71, 41, 102, -1, 73, 2, 101, -1, 66, 65, 102, -1, 65661, 67, 102, -1, 65672, 63, 102, -1 }, { 93, -1, 151, -1, -1, 5379, 1, 0, -1, 2, 2, 1 }, { -1, 3, 153, 0, -1, 1027, 1, 3 }, { 86, -1, 151, 0, -1, 53, 1, 0, -1, 2, 2, 1 }, { 96, -1, 50, -1, 99, 0, 103, 1, 97, 1, 103, 1, 98, 2, 103, 1, 107, 7, 103, 1, 101, -1, 50, -1, 113, 3, 103, 2, 111, 4, 103, 2, -1, 15, 1, 0, -1, 16, 2, 2 }, { -1, 1, 153, 0 }, { 79, 8, 101, -1, 78, 9, 101, -1, 81, 10, 101, -1, 84, 11, 101, -1 }, { 65662, -1, 151, -1 }, { -1, 2, 153, -1 }, { 65663, 17, 101, 65664, 66, 17, 101, 82, 65672, 17, 101, 65665 }, { 143, 16, 101, 0, 144, 16, 101, 1, 145, 16, 101, 2, 146, 16, 101, 3, 147, 16, 101, 4, 148, 16, 101, 5, 149, 16, 101, 6, 150, 16, 101, 7, 151, 16, 101, 8, 152, 16, 101, 9, 153, 16, 101, 10, 154, 16, 101, 11, 155, 16, 101, 12, 156, 16, 101, 13, 157, 16, 101, 14, 158, 16, 101, 15, 159, 16, 101, 16, 160, 16, 101, 17, 161, 16, 101, 18, 162, 16, 101, 19 }, new int[0], { 71, 7, 102, -1, 68, 18, 101, -1, 94, 5, 101, -1, 77, 7, 101, -1, 71, 7, 2, -1 }, { 69, -1, 151, -1, 120, 17, 1, 0, 110, 18, 2, 1 }, new int[0], { 143, -1, 151, -1, -1, -1, 155, 10, 122, -1, 151, -1 }, { 65664, -1, 151, 0 }, { 106, -1, 151, -1, -1, 13, 1, 0, -1, 2, 2, 1 }, new int[0], { 106, -1, 151, -1, 120, 11, 1, 0, 110, -1, 2, 1 }, { 65671, -1, 151, -1, -1, 63, 1, 0, -1, 40, 2, 1 }, { -1, 2565, 2, 1 }, { -1, 2, 2, 1 }, { 196616, -1, 151, -1, 112, 200, 1, 0, 67, 11, 2, 1 }, { 196609, -1, 151, -1, -1, 1540, 1, 0 }, { 196611, -1, 151, -1 }, { 196608, -1, 151, -1, -1, 0, 156, -1, -1, 13, 153, -1, 112, 202, 1, 0, 67, 203, 2, 1 }, { 196608, -1, 151, -1, -1, 0, 156, -1, -1, 13, 153, -1, -1, 202, 1, 0, -1, 203, 2, 1 }, { 196612, -1, 151, -1, -1, 201, 1, 0, -1, 11, 2, 1 }, { 196613, -1, 151, -1, -1, 201, 1, 0, -1, 11, 2, 1 }, { 196615, -1, 151, -1, -1, 201, 1, 0, -1, 11, 2, 1 }, { 196614, -1, 151, -1, -1, 201, 1, 0, -1, 11, 2, 1 }, new int[0] };
        HG.inputEnabled = true;
        HG.currentScene = -1;
        cursorIndex = 0;
        firstSelectable = 0;
        lastSelectable = 0;
        scrollReset = false;
        displayFlags = 0;
        screenStack = new Stack();
        itemTexts = null;
        itemLines = null;
        HG.itemCount = 0;
        scrollOffset = 0;
        contentHeight = 0;
        HG.listTop = 0;
        listLeft = 0;
        listRight = 0;
        HG.listBottom = 0;
        itemX = 0;
        itemY = 0;
        HG.itemWidth = 0;
        HG.itemHeight = 0;
        markerIndex = -1;
        leftSlot = -1;
        rightSlot = -1;
        rightIcon = -1;
        leftIcon = -1;
        leftText = null;
        rightText = null;
        HG.canAdvance = false;
        HG.canRetreat = false;
        HG.sawSelectable = false;
        lastSelectIndex = 0;
        nextIndex = -1;
        prevIndex = -1;
        // All zero until loadSaveState runs; with bytes 1 to 3 at zero, isSaveFlagSet(0) reports
        // all sound as off.
        saveData = new byte[7];
        fullViewport = false;
        HG.clipChanged = false;
        spriteData = null;
        images = null;
        frameData = null;
        animData = null;
        HG.gameCanvas = null;
        HG.instance = null;
    }
    
    /**
     * Opens a packaged resource as a DataInputStream; a missing resource or a failed lookup
     * becomes a NullPointerException so callers handle it in their own catch blocks.
     */
    private static DataInputStream openResource(final String name) {
        DataInputStream dataInputStream = null;
        try {
            InputStream resourceAsStream;
            if ((resourceAsStream = HG.instance.getClass().getResourceAsStream(name)) != null) {
                dataInputStream = new DataInputStream(resourceAsStream);
            }
        }
        catch (Exception ex) {}
        if (dataInputStream == null) {
            throw new NullPointerException();
        }
        return dataInputStream;
    }
    
    /**
     * Splits text into lines no wider than maxWidth pixels in the given font. A word ends after the first
     * space or newline, and that separator stays attached to the word. A word wider than a whole
     * line is broken after its last hyphen-like character that fits, else after punctuation, else
     * after the last character that fits. The returned entries are trimmed. Calling this with a
     * null string throws before any work is done.
     */
    public static String[] wrapText(String text, final Font font, final int maxWidth, final int n2) {
        text.length();
        int lineWidth = 0;
        int lineCount = 0;
        String line = "";
        String result = "";
        // Each pass takes one word off the front of text; result collects finished lines separated
        // by newlines and lineCount counts those breaks.
        while (text.length() > 0) {
            // Starting from the full length means that when neither separator occurs, the word
            // runs to the end of the text.
            int length = text.length();
            for (int i = 0; i < HG.lineBreakChars.length; ++i) {
                final int index = text.indexOf(HG.lineBreakChars[i]);
                if (index < length && index != -1) {
                    length = index;
                }
            }
            String word;
            // No separator left: the rest of the text is the final word and the loop ends after
            // this pass.
            if (length == text.length()) {
                word = text.substring(0, length);
                text = "";
            }
            else {
                word = text.substring(0, length + 1);
                text = text.substring(length + 1, text.length());
            }
            int wordWidth;
            // A one-character word is measured as it is, so a lone space keeps its width; longer
            // words are measured without the separator.
            if (word.length() <= 1) {
                wordWidth = font.charsWidth(word.toCharArray(), 0, word.length());
            }
            else {
                wordWidth = font.charsWidth(word.trim().toCharArray(), 0, word.trim().length());
            }
            // The separator's width is added only after the word is placed, so it counts against
            // the next word. Example: after placing "ab " measured at 12 pixels with a 3 pixel
            // space, the line stands at 15.
            int spaceWidth = 0;
            if (word.trim().length() != word.length()) {
                spaceWidth = font.charWidth(' ');
            }
            // The comparison is strict, so a word that makes the line exactly maxWidth wide moves to the
            // next line. A line that already holds a newline never takes another word.
            if (lineWidth + wordWidth < maxWidth && line.indexOf('\n') == -1) {
                line = line + word;
                lineWidth += wordWidth + spaceWidth;
                // A word whose separator was a newline closes the line at once.
                if (word.indexOf('\n') == word.length() - 1) {
                    result = result + line;
                    line = "";
                    ++lineCount;
                    lineWidth = 0;
                }
            }
            else {
                int breakIndex = 0;
                if (wordWidth > maxWidth) {
                    // The word is wider than a line: split it at hyphens, punctuation or any character
                    while (word.length() - 1 > 0) {
                        // Width before this piece was scanned; the punctuation and plain fallback
                        // scans both restart from it.
                        final int startWidth = lineWidth;
                        boolean found = false;
                        for (int i = 0; lineWidth + font.charWidth(word.charAt(i)) < maxWidth && i < word.length(); ++i) {
                            lineWidth += font.charWidth(word.charAt(i));
                            for (int j = 0; j < HG.hyphenChars.length; ++j) {
                                if (HG.hyphenChars[j] == word.charAt(i)) {
                                    // The cut sits two past the match because substring(0,
                                    // breakIndex - 1) is taken below. Example: "foo-bar" with '-'
                                    // at 3 gives breakIndex 5, so "foo-" goes on the line and
                                    // "bar" remains.
                                    breakIndex = i + 2;
                                    found = true;
                                }
                            }
                        }
                        if (!found) {
                            int width = startWidth;
                            for (int i = breakIndex; width + font.charWidth(word.charAt(i)) < maxWidth && i < word.length(); ++i) {
                                width += font.charWidth(word.charAt(i));
                                for (int j = 0; j < HG.punctuationChars.length; ++j) {
                                    if (HG.punctuationChars[j] == word.charAt(i)) {
                                        breakIndex = i + 2;
                                        found = true;
                                    }
                                }
                            }
                        }
                        if (!found) {
                            // Last resort: breakIndex ends as the count of characters that fit,
                            // and one fewer is moved below. Example: if six characters fit, five
                            // go on the line.
                            for (int width = startWidth; width + font.charWidth(word.charAt(breakIndex)) < maxWidth && breakIndex < word.length(); width += font.charWidth(word.charAt(breakIndex)), ++breakIndex) {}
                        }
                        // With one character or none fitting, nothing is moved and the whole word
                        // is carried to a fresh line.
                        if (breakIndex > 1) {
                            line = line + word.substring(0, breakIndex - 1);
                            word = word.substring(breakIndex - 1, word.length());
                            wordWidth = font.charsWidth(word.trim().toCharArray(), 0, word.trim().length());
                        }
                        // The remainder now fits: close the line, start the next one with the
                        // remainder and leave the splitting loop.
                        if (wordWidth < maxWidth) {
                            if (line.indexOf('\n') == 0) {
                                ++lineCount;
                            }
                            result = result + line;
                            if (line.indexOf('\n') == -1 || line.indexOf('\n') == 0) {
                                result = result + '\n';
                            }
                            line = word;
                            lineWidth = wordWidth + spaceWidth;
                            ++lineCount;
                            break;
                        }
                        // The remainder is still too wide: close this piece as a line and split
                        // again from an empty line.
                        if (line.indexOf('\n') == 0) {
                            ++lineCount;
                        }
                        result = result + line;
                        if (line.indexOf("\n") == -1 || line.indexOf('\n') == 0) {
                            result = result + '\n';
                        }
                        line = "";
                        ++lineCount;
                        lineWidth = 0;
                        breakIndex = 0;
                    }
                }
                else {
                    // An ordinary word that does not fit: close the current line and start a new
                    // one holding the word.
                    if (line.length() > 0) {
                        result = result + line;
                        if (line.indexOf('\n') == -1 && word.indexOf('\n') != 0) {
                            result = result + '\n';
                        }
                        if (word.indexOf('\n') != 0 || (text.indexOf('\n') == 0 && word.indexOf('\n') == 0) || line.indexOf('\n') != -1) {
                            ++lineCount;
                        }
                    }
                    line = word;
                    lineWidth = wordWidth + spaceWidth;
                }
            }
            // Text used up: the pending line is appended without a closing newline.
            if (text.length() == 0 && word.length() > 0) {
                result = result + line;
            }
        }
        // One slot per counted line break plus the last line; the loop splits result at each
        // newline and trims the pieces.
        final String[] lines = new String[lineCount + 1];
        int index = 0;
        int lineIndex;
        for (lineIndex = 0; index != -1 && lineCount + 1 != lineIndex; ++lineIndex) {
            String substring;
            if ((index = result.indexOf("\n")) == -1) {
                substring = result.substring(0, result.length());
            }
            else {
                substring = result.substring(0, index);
            }
            lines[lineIndex] = substring.trim();
            if (index >= result.length() || index == -1) {
                result = "";
                break;
            }
            result = result.substring(index + 1, result.length());
        }
        // Text still left after the slots were filled goes, untrimmed, into the slot where the
        // loop stopped.
        if (lineCount > 0 && result.length() > 0) {
            lines[lineIndex] = result;
        }
        return lines;
    }
    
    /**
     * Returns a value in the closed range between low and high. The bounds may come in either order,
     * so randomRange(5, 2) gives 2 to 5. Clearing the sign bit keeps the remainder non-negative.
     */
    public static final int randomRange(int low, int high) {
        if (high == low) {
            return low;
        }
        if (high < low) {
            final int swap = low;
            low = high;
            high = swap;
        }
        return low + (HG.random.nextInt() & Integer.MAX_VALUE) % (high - low + 1);
    }
    
    /**
     * Returns 0 to count - 1. A count of zero or less gives 0.
     */
    public static final int randomInt(final int count) {
        if (count <= 0) {
            return 0;
        }
        return (HG.random.nextInt() & Integer.MAX_VALUE) % count;
    }
    
    /**
     * Reads resource c as a big-endian int count followed by that many ints; constructorMainApp
     * stores the array as GameState.palette. A missing file or negative count gives null, and a
     * file that ends early leaves the remaining entries zero.
     */
    private int[] readConfigInts() {
        int[] values = null;
        try {
            final DataInputStream dataInputStream = new DataInputStream(openResource("c"));
            this.configCount = dataInputStream.readInt();
            values = new int[this.configCount];
            for (int i = 0; i < this.configCount; ++i) {
                values[i] = dataInputStream.readInt();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
        return values;
    }
    
    /**
     * Builds three fonts from resource f: a short count, then one short of flags per font. Slots
     * start as the default font, so a missing file or a count below three leaves defaults; a count
     * above three throws on the fourth entry and the first three are kept.
     */
    private static Font[] loadFonts() {
        final Font[] fonts = new Font[3];
        for (int i = 0; i < 3; ++i) {
            fonts[i] = Font.getDefaultFont();
        }
        try {
            final DataInputStream dataInputStream = new DataInputStream(openResource("f"));
            final short count = dataInputStream.readShort();
            for (int slot = 0; slot < count; ++slot) {
                final short flags = dataInputStream.readShort();
                int face = 0;
                int size = 0;
                int style = 0;
                // Bits map to MIDP font constants: bit 0 monospace (32), else bit 2 proportional
                // (64); bit 4 small (8), else bit 5 large (16); bits 6, 7 and 8 add bold, italic
                // and underlined. Example: flags 0x44 sets bits 2 and 6, giving a bold
                // proportional font of medium size.
                if ((flags & 0x1) == 0x1) {
                    face = 32;
                }
                else if ((flags >> 2 & 1) == 1) {
                    face = 64;
                }
                if ((flags >> 4 & 1) == 1) {
                    size = 8;
                }
                else if ((flags >> 5 & 1) == 1) {
                    size = 16;
                }
                if ((flags >> 6 & 1) == 1) {
                    style = 1;
                }
                if ((flags >> 7 & 1) == 1) {
                    style |= 0x2;
                }
                if ((flags >> 8 & 1) == 1) {
                    style |= 0x4;
                }
                fonts[slot] = Font.getFont(face, style, size);
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
        return fonts;
    }
    
    // Measures the drawn glyph bounds of each font and packs x offset, y offset and height
    private static void loadFontMetrics() {
        GameState.fontMetrics = new int[3];
        // The image leaves a 7 pixel border around a sample of brackets, a capital, a descender
        // and an accented capital, so the ink of each font lands inside; all three fonts are
        // measured on an image sized from font 0.
        final int imageHeight = GameState.fonts[0].getHeight() + 14;
        final int imageWidth = GameState.fonts[0].stringWidth("(Fg\u00d6)") + 14;
        final int[] pixels = new int[imageHeight * imageWidth];
        final Image image = Image.createImage(imageWidth, imageHeight);
        final Graphics graphics = image.getGraphics();
        for (int i = 0; i < 3; ++i) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, imageWidth, imageHeight);
            graphics.setFont(GameState.fonts[i]);
            graphics.setColor(0);
            graphics.drawString("(Fg\u00d6)", 7, 7, 20);
            int minX = -1;
            int minY = -1;
            int maxY = -1;
            image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            // Pixel 0 lies in the border and gives the background colour, so the scan starts at
            // pixel 1.
            final int background = pixels[0] & 0xFFFFFF;
            for (int j = 1; j < pixels.length; ++j) {
                final int row = j / imageWidth;
                final int column = j % imageWidth;
                if ((pixels[j] & 0xFFFFFF) != background) {
                    if (column < minX || minX == -1) {
                        minX = column;
                    }
                    if (row < minY || minY == -1) {
                        minY = row;
                    }
                    if (row > maxY || maxY == -1) {
                        maxY = row;
                    }
                }
            }
            int inkHeight = maxY - minY;
            int pad = 0;
            // Ink shorter than the font height is padded equally above and below. Example: ink on
            // rows 9 to 20 gives 11, and a font height of 15 adds 2 on each side for a height of
            // 15.
            if (inkHeight < GameState.fonts[i].getHeight()) {
                pad = (GameState.fonts[i].getHeight() - inkHeight) / 2;
                inkHeight += pad * 2;
            }
            // Offsets say how far the ink sits from the drawing point at (7, 7); drawText adds
            // them. Continuing the example with ink starting at column 8: offsetX is -1 and
            // offsetY is 7 - 9 + 2 = 0.
            final int offsetX = 7 - minX;
            final int offsetY = 7 - minY + pad;
            // Packed as byte 0 x offset, byte 1 y offset and byte 2 height, each kept as a signed
            // byte; fontHeight and drawText unpack them the same way.
            GameState.fontMetrics[i] &= 0xFFFFFF00;
            GameState.fontMetrics[i] |= (byte)offsetX & 0xFF;
            GameState.fontMetrics[i] &= 0xFFFF00FF;
            GameState.fontMetrics[i] |= ((byte)offsetY << 8 & 0xFF00);
            GameState.fontMetrics[i] &= 0xFF00FFFF;
            GameState.fontMetrics[i] |= ((byte)inkHeight << 16 & 0xFF0000);
        }
    }
    
    /**
     * Opening without create throws when store "RECSTR" + storeId is absent, so any failure counts as
     * not existing.
     */
    public static final boolean recordStoreExists(final int storeId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("RECSTR" + storeId, false);
        }
        catch (Exception ex) {
            return false;
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            }
            catch (Exception ex) {}
        }
        return true;
    }
    
    /**
     * Removes every record and then the store "RECSTR" + storeId itself; an absent store is left
     * alone and any error stops the removal silently.
     */
    private static void deleteRecordStore(final int storeId) {
        if (!recordStoreExists(storeId)) {
            return;
        }
        try {
            final RecordStore store = RecordStore.openRecordStore("RECSTR" + storeId, false);
            final RecordEnumeration records = store.enumerateRecords(null, null, true);
            while (records.hasNextElement()) {
                store.deleteRecord(records.nextRecordId());
            }
            store.closeRecordStore();
            RecordStore.deleteRecordStore("RECSTR" + storeId);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads only the first record of store "RECSTR" + storeId. recordStatus becomes -1 on failure and 0
     * otherwise. An empty store gives null with status 0.
     */
    private static byte[] readRecord(final int storeId) {
        byte[] data = null;
        HG.recordStatus = -1;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("RECSTR" + storeId, false);
            final RecordEnumeration records = store.enumerateRecords(null, null, true);
            if (records.hasNextElement()) {
                data = store.getRecord(records.nextRecordId());
            }
            HG.recordStatus = 0;
        }
        catch (Exception ex) {
            data = null;
            HG.recordStatus = -1;
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            }
            catch (Exception ex) {}
        }
        return data;
    }
    
    /**
     * Writes data as the first record of store "RECSTR" + storeId, creating the store when needed,
     * and returns the status it leaves in recordStatus.
     */
    private static int writeRecord(final int storeId, final byte[] data) {
        HG.recordStatus = 0;
        RecordStore store = null;
        boolean created = false;
        try {
            store = RecordStore.openRecordStore("RECSTR" + storeId, true);
            // An empty store gets the data added first. The flag created records that it was just added.
            if (store.getNumRecords() <= 0) {
                store.addRecord(data, 0, data.length);
                created = true;
            }
            // The check asks for twice the data size free: a 7 byte save needs 14 bytes. Falling
            // short gives -2 and the existing record is not overwritten.
            if (store.getSizeAvailable() < data.length << 1) {
                HG.recordStatus = -2;
            }
            else {
                final RecordEnumeration records = store.enumerateRecords(null, null, true);
                if (records.hasNextElement()) {
                    store.setRecord(records.nextRecordId(), data, 0, data.length);
                }
                // Reached only after the overwrite, so a fresh store that received its data is
                // kept rather than deleted below.
                created = false;
            }
        }
        catch (RecordStoreNotFoundException ex) {
            // A missing store is reported as -2, the same code as lack of space, rather than as a
            // general failure.
            HG.recordStatus = -2;
        }
        catch (Exception ex) {
            HG.recordStatus = -1;
        }
        if (store != null) {
            try {
                store.closeRecordStore();
                // A freshly created store that could not be written completely is removed again
                if (created) {
                    deleteRecordStore(storeId);
                }
            }
            catch (Exception ex) {}
        }
        return HG.recordStatus;
    }
    
    /**
     * Prepares writeStream for a new save: the buffer is emptied, and since writeStream wraps that
     * same buffer it is created only once.
     */
    public static void openWriteStream() {
        if (HG.writeBuffer == null) {
            HG.writeBuffer = new ByteArrayOutputStream();
        }
        else {
            HG.writeBuffer.reset();
        }
        if (HG.writeStream == null) {
            HG.writeStream = new DataOutputStream(HG.writeBuffer);
        }
    }
    
    /**
     * Copies what was written since openWriteStream into store storeId; an empty buffer writes
     * nothing, and the write's result is left in recordStatus.
     */
    public static void flushWriteStream(final int storeId) {
        if (HG.writeBuffer != null) {
            final byte[] data = HG.writeBuffer.toByteArray();
            final int length = data.length;
            if (length > 0) {
                writeRecord(storeId, data);
            }
        }
    }
    
    /**
     * Also empties the write buffer, so a load followed by a save starts writing from zero bytes.
     */
    public static void openReadStream(final int storeId) {
        openWriteStream();
        final byte[] record;
        if ((record = readRecord(storeId)) != null) {
            HG.readBuffer = new ByteArrayInputStream(record);
            HG.readStream = new DataInputStream(HG.readBuffer);
        }
    }
    
    /**
     * Reads /ldf: one skipped byte, the language mode, a length byte and the default language
     * name, and for mode 3 a pair count followed by length-prefixed name pairs. Returns 0 on
     * success and -1 when the file is missing or unreadable.
     */
    public static int loadLanguageHeader() {
        InputStream resourceAsStream;
        try {
            resourceAsStream = HG.instance.getClass().getResourceAsStream("/ldf");
        }
        catch (Exception ex) {
            return -1;
        }
        if (resourceAsStream == null) {
            return -1;
        }
        try {
            resourceAsStream.read();
            HG.langType = (byte)resourceAsStream.read();
            // Length bytes are cast to signed byte, so a length of 128 or more turns negative and
            // the array creation throws, giving -1.
            final byte[] nameBytes = new byte[(byte)resourceAsStream.read()];
            resourceAsStream.read(nameBytes);
            HG.defaultLang = new String(nameBytes);
            if (HG.langType == 3) {
                HG.langMap = new String[(byte)resourceAsStream.read()][2];
                for (int i = 0; i < HG.langMap.length; ++i) {
                    final byte[] requestedBytes = new byte[(byte)resourceAsStream.read()];
                    resourceAsStream.read(requestedBytes);
                    HG.langMap[i][0] = new String(requestedBytes);
                    final byte[] resolvedBytes = new byte[(byte)resourceAsStream.read()];
                    resourceAsStream.read(resolvedBytes);
                    HG.langMap[i][1] = new String(resolvedBytes);
                }
            }
        }
        catch (Exception ex) {
            return -1;
        }
        finally {
            try {
                resourceAsStream.close();
            }
            catch (Exception ex) {
                return -1;
            }
        }
        return 0;
    }
    
    /**
     * Picks currentLang by the header mode, then loads pending sections. Example: in mode 3 with
     * the pair ("xx", "yy"), requesting "xx" sets currentLang to "yy"; with no matching pair
     * currentLang keeps its earlier value. Mode 0 returns -1 without loading anything.
     */
    public static int selectLanguage(final String requestedLang) {
        int result = 0;
        switch (HG.langType) {
            case 0: {
                result = -1;
                break;
            }
            case 1: {
                HG.currentLang = HG.defaultLang;
                break;
            }
            case 2: {
                HG.currentLang = requestedLang;
                break;
            }
            case 3: {
                for (int searching = 1, i = 0; i < HG.langMap.length && searching != 0; ++i) {
                    if (HG.langMap[i][0].compareTo(requestedLang) == 0) {
                        HG.currentLang = HG.langMap[i][1];
                        searching = 0;
                    }
                }
                break;
            }
        }
        if (result != -1) {
            result = loadPendingLanguages();
        }
        return result;
    }
    
    /**
     * Loads missing sections whose mode asks for them and drops loaded ones whose mode is not 1
     * and are not marked loaded, stopping at the first failed load with -1. Sections already
     * holding strings are kept, so a new currentLang only affects sections loaded afterwards.
     */
    public static int loadPendingLanguages() {
        int result = 0;
        for (int i = 0; i < HG.sectionNames.length; ++i) {
            if (HG.localeStrings[i] == null) {
                if ((HG.sectionLoadModes[i] == 1 || (HG.sectionLoadModes[i] != 0 && HG.sectionLoaded[i])) && loadLanguageSection(i) == -1) {
                    result = -1;
                    break;
                }
            }
            else if (HG.sectionLoadModes[i] != 1 && !HG.sectionLoaded[i]) {
                HG.localeStrings[i] = null;
            }
        }
        return result;
    }
    
    /**
     * Loads one section file into localeStrings[section]; returns -1 when the file is missing, too
     * short or cut off, and 0 on success or when an exception interrupts decoding.
     */
    private static int loadLanguageSection(final int section) {
        InputStream inputStream = null;
        try {
            if (HG.currentLang == null) {
                HG.currentLang = HG.defaultLang;
            }
            // Example: currentLang "xx" with section 1 opens /xx.MAIN_LARGE.lng.
            final String path = "/" + HG.currentLang + "." + HG.sectionNames[section] + "." + "lng";
            if ((inputStream = HG.instance.getClass().getResourceAsStream(path)) == null) {
                return -1;
            }
            // The first two bytes give the file length little-endian, including themselves.
            // Example: 0x0A, 0x01 make 266, leaving 264 bytes of data.
            final byte[] header = new byte[2];
            inputStream.read(header, 0, 2);
            final int dataLength;
            if ((dataLength = ((header[1] & 0xFF) << 8 | (header[0] & 0xFF)) - 2) < 0) {
                return -1;
            }
            final byte[] data = new byte[dataLength];
            // A stream may return less than asked in one read, so reads go on until the section is
            // whole or the stream ends.
            // On a short read the section is marked loaded but empty. This keeps getLocalString
            // from retrying it.
            int got = 0;
            int r;
            while (got < dataLength && (r = inputStream.read(data, got, dataLength - got)) > 0) {
                got += r;
            }
            if (got != dataLength) {
                HG.localeStrings[section] = new String[0];
                return -1;
            }
            // Data byte 0 selects the encoding used by readLanguageString, and bytes 1 and 2 hold
            // the string count, low byte first.
            final int stringCount = (data[2] & 0xFF) << 8 | (data[1] & 0xFF);
            // readLanguageString reads from langData, so it must be set before the decoding loop
            // starts.
            HG.langData = data;
            HG.localeStrings[section] = new String[stringCount];
            for (int i = 0; i < stringCount; ++i) {
                HG.localeStrings[section][i] = readLanguageString(i);
            }
            return 0;
        }
        catch (Exception ex) {
            return 0;
        }
        finally {
            try {
                inputStream.close();
            }
            catch (Exception ex) {}
            HG.langData = null;
        }
    }
    
    /**
     * Offsets are 2-byte little-endian values spaced 2 bytes apart. String index starts at the value
     * at offset + 1 and ends at the value at offset + 3, where offset = (index + 1) * 2. For index = 0 the start is in
     * bytes 3 and 4 and the end in bytes 5 and 6, so the end of one string is the start of the
     * next.
     */
    private static String readLanguageString(final int index) {
        String text = "";
        if (HG.langType == 0) {
            // Mode 0 yields a fixed placeholder text instead of reading data.
            return "null_" + 3;
        }
        final int offset;
        if ((offset = index + 1 << 1) >= 0 && offset < HG.langData.length) {
            final int end = (HG.langData[offset + 4] & 0xFF) << 8 | (HG.langData[offset + 3] & 0xFF);
            final int start;
            // A start offset past the end of the data gives an empty string.
            if ((start = (HG.langData[offset + 2] & 0xFF) << 8 | (HG.langData[offset + 1] & 0xFF)) >= HG.langData.length) {
                text = "";
                return text;
            }
            final byte[] bytes = new byte[end - start];
            System.arraycopy(HG.langData, start, bytes, 0, bytes.length);
            // The first byte of the data selects the text encoding
            switch (HG.langData[0]) {
                // Encoding 0: one byte per character, giving values 0 to 255.
                case 0: {
                    final int length = bytes.length;
                    int i = -1;
                    final StringBuffer sb = new StringBuffer(length);
                    while (++i < length) {
                        sb.append((char)(bytes[i] & 0xFF));
                    }
                    text = sb.toString();
                    break;
                }
                // Encoding 1: two bytes per character, low byte first; an odd trailing byte is
                // dropped and carriage returns become newlines. Example: 0x41, 0x00 gives 'A'.
                case 1: {
                    final StringBuffer sb = new StringBuffer(bytes.length / 2);
                    int i = 0;
                    while (i < bytes.length - 1) {
                        sb.append((char)((bytes[i + 1] & 0xFF) << 8 | (bytes[i] & 0xFF)));
                        i += 2;
                    }
                    text = sb.toString().replace('\r', '\n');
                    break;
                }
                // Encoding 2: the bytes are modified UTF-8; prefixing a big-endian length lets
                // DataInputStream.readUTF decode them, and a decoding error leaves the empty
                // string.
                case 2: {
                    final byte[] utfBytes = new byte[bytes.length + 2];
                    utfBytes[0] = (byte)(bytes.length >>> 8);
                    utfBytes[1] = (byte)bytes.length;
                    System.arraycopy(bytes, 0, utfBytes, 2, bytes.length);
                    try {
                        text = new DataInputStream(new ByteArrayInputStream(utfBytes)).readUTF().replace('\r', '\n');
                    }
                    catch (Exception ex) {}
                    break;
                }
            }
            return text;
        }
        text = "";
        return text;
    }
    
    // The upper bits select the text section, the lower 16 bits the text within it
    public static String getLocalString(final int id) {
        String text = "";
        // Example: id (1 << 16) | 7 reads entry 7 of section 1; an index past the section's
        // strings, or a null entry, gives the empty string.
        final int index = id & 0xFFFF;
        final int section = id >> 16 & 0xFF;
        if (HG.localeStrings != null && section >= 0 && section < HG.localeStrings.length) {
            if (HG.localeStrings[section] == null) {
                // Mode 4 sections load here on first use, and the lookup is repeated once the
                // section holds strings.
                if (HG.sectionLoadModes[section] == 4) {
                    loadLanguageSection(section);
                    if (HG.localeStrings[section] != null) {
                        text = getLocalString(id);
                    }
                }
            }
            else if (index >= 0 && index < HG.localeStrings[section].length && HG.localeStrings[section][index] != null) {
                text = HG.localeStrings[section][index];
            }
        }
        return text;
    }
    
    /**
     * slot indexes soundTable and playerSlots. Creates the player for the slot's file, or reuses one already created for
     * that file. When no player results, every slot using that file is cleared and the attempt is
     * repeated. retryCount is private and only ever counts up, so the limit of 2 retries holds
     * across all calls.
     */
    private static void startSound(int slot) {
        while (slot >= 0) {
            final int soundId = HG.soundTable[slot][0];
            final int fileNumber = HG.soundTable[slot][1];
            final int format = HG.soundTable[slot][2];
            boolean needsLoad = true;
            // Column 1 already set means this slot has, or shares, a Player and needs no load.
            if (HG.playerSlots[slot][1] != -1) {
                needsLoad = false;
            }
            if (needsLoad) {
                // Share a player already created for the same file
                for (int i = 0; i < HG.soundCount; ++i) {
                    if (HG.playerSlots[i][1] == fileNumber) {
                        needsLoad = false;
                        HG.playerSlots[slot][0] = soundId;
                        HG.playerSlots[slot][1] = HG.playerSlots[i][1];
                        HG.playerSlots[slot][2] = i;
                        break;
                    }
                }
            }
            if (needsLoad) {
                String leadingZero = "";
                // File numbers below 10 get a leading zero: file 7 in format 0 becomes /07.mid.
                if (fileNumber < 10) {
                    leadingZero = "0";
                }
                final String path = "/" + leadingZero + fileNumber + HG.soundExtensions[format];
                final String mimeType = HG.mimeTypes[format];
                InputStream resourceAsStream = null;
                try {
                    resourceAsStream = HG.instance.getClass().getResourceAsStream(path);
                }
                catch (Exception ex) {}
                try {
                    // available() throws on a missing resource, which skips createPlayer and
                    // leaves the slot's Player entry unchanged.
                    resourceAsStream.available();
                    HG.players[slot] = Manager.createPlayer(resourceAsStream, mimeType);
                }
                catch (Exception ex) {}
                Player player = (Player)HG.players[slot];
                // Each step has its own catch, so a failed realize still lets prefetch and
                // listener registration be tried.
                try {
                    player.realize();
                }
                catch (Exception ex) {}
                try {
                    player.prefetch();
                }
                catch (Exception ex) {}
                try {
                    player.addPlayerListener(HG.instance);
                }
                catch (Exception ex) {}
                // The slot records itself as owner even when no Player was created; the check
                // below then sees the null and clears it.
                HG.players[slot] = player;
                HG.playerSlots[slot][0] = soundId;
                HG.playerSlots[slot][2] = slot;
                HG.playerSlots[slot][1] = fileNumber;
                try {
                    resourceAsStream.close();
                }
                catch (Exception ex) {}
            }
            // playerSlots[slot][2] is the slot that owns the player, which for a shared file is
            // another slot.
            if (HG.players[HG.playerSlots[slot][2]] != null) {
                break;
            }
            // Clearing every slot that uses this file makes the next pass of the loop load it
            // afresh.
            for (int j = 0; j < HG.soundCount; ++j) {
                if (HG.playerSlots[j][1] == HG.playerSlots[slot][1]) {
                    HG.playerSlots[j][2] = -1;
                    HG.playerSlots[j][1] = -1;
                    HG.playerSlots[j][0] = -1;
                }
            }
            if (++HG.retryCount > 2) {
                break;
            }
        }
    }
    
    /**
     * soundId is a sound id, not a slot. The sound starts only when its priority is strictly above every sound with
     * status 0 (playing). A sound that is already playing therefore does not restart itself, and
     * with nothing playing any sound starts.
     */
    private static void playSound(final int soundId) {
        Player player = null;
        final int slot = findSoundSlot(soundId);
        int maxPriority = Integer.MIN_VALUE;
        if (slot >= 0) {
            // Highest priority (column 3) among playing slots, left at Integer.MIN_VALUE when none
            // play. Example: with priorities 1 and 3 playing, a priority 4 sound starts but a
            // priority 3 sound does not.
            for (int j = 0; j < HG.soundCount; ++j) {
                if (HG.playerStatus[j] == 0) {
                    final int priority = HG.soundTable[j][3];
                    if (maxPriority < priority) {
                        maxPriority = priority;
                    }
                }
            }
            boolean higher = false;
            if (slot >= 0) {
                higher = HG.soundTable[slot][3] > maxPriority;
            }
            if (higher) {
                final int slot2;
                if ((slot2 = findSoundSlot(soundId)) >= 0) {
                    final int priority = HG.soundTable[slot2][3];
                    // Bit 5 of the new sound's flags, compared below with bit 3 of each sound that
                    // may be stopped.
                    final boolean groupFlag = (HG.soundTable[slot2][4] >> 5 & 1) == 1;
                    // Stop lower priority sounds that may not play together with this one
                    for (int k = 0; k < HG.soundCount; ++k) {
                        // A slot is stopped when its priority is lower and it is playing or
                        // requested (status 0 or 4), and whenever it has finished (status 2).
                        boolean stop = HG.soundTable[k][3] < priority;
                        if (HG.playerStatus[k] != 0 && HG.playerStatus[k] != 4) {
                            stop = false;
                        }
                        if (HG.playerStatus[k] == 2) {
                            stop = true;
                        }
                        if (stop) {
                            final int id = HG.playerSlots[k][0];
                            final int flags = HG.soundTable[k][4];
                            final boolean musicFlag = (flags >> 3 & 1) == 1;
                            // With bit 4 set, a candidate is stopped only when its bit 3 equals
                            // the new sound's bit 5; without bit 4 it is stopped in every case.
                            final boolean matchGroup = (flags >> 4 & 1) == 1;
                            boolean matches = false;
                            if (matchGroup) {
                                if (musicFlag && groupFlag || !musicFlag && !groupFlag) {
                                    matches = true;
                                }
                            }
                            else {
                                matches = true;
                            }
                            if (matches) {
                                final int idSlot;
                                if ((idSlot = findSoundSlot(id)) >= 0) {
                                    // Status 1 before the stop means playerUpdate no longer finds
                                    // the slot as playing, so the resulting stopped event does not
                                    // turn it into a paused sound.
                                    HG.playerStatus[idSlot] = 1;
                                    stopSoundSlot(id);
                                }
                            }
                        }
                    }
                }
                // Up to three tries: create the Player when the slot has none, and if it is not in
                // state 300 (PREFETCHED) stop every sound to free players and look again.
                int playerIndex = HG.playerSlots[slot][2];
                boolean ready = false;
                while (!ready && HG.attemptCount < 3) {
                    if (playerIndex < 0) {
                        startSound(slot);
                        playerIndex = HG.playerSlots[slot][2];
                    }
                    if (playerIndex >= 0 && HG.players[playerIndex] != null) {
                        player = (Player)HG.players[playerIndex];
                        ready = player.getState() == 300;
                        if (!ready) {
                            stopAllSounds();
                            playerIndex = HG.playerSlots[slot][2];
                        }
                    }
                    ++HG.attemptCount;
                }
                HG.attemptCount = 0;
                if (ready) {
                    try {
                        final int state;
                        if ((state = player.getState()) != 300 && state != 0) {
                            player.prefetch();
                        }
                    }
                    catch (Exception ex) {
                        return;
                    }
                    try {
                        // Loop count 1 plays the media once; status 0 is set before start so
                        // playerUpdate can match the events of this run to the slot.
                        player.setLoopCount(1);
                        HG.playerStatus[slot] = 0;
                        player.start();
                    }
                    catch (Exception ex) {}
                    try {
                        final VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                        final int flags = HG.soundTable[slot][4];
                        // Sounds with neither bit 5 nor bit 3 get soundVolume unless their id is
                        // 0; all others get defaultVolume.
                        if ((flags >> 5 & 1) != 1 && (flags >> 3 & 1) != 1) {
                            if (soundId != 0) {
                                volumeControl.setLevel(HG.soundVolume);
                                HG.volumeLevels[slot] = HG.soundVolume;
                                return;
                            }
                            volumeControl.setLevel(HG.defaultVolume);
                            HG.volumeLevels[slot] = HG.defaultVolume;
                        }
                        else {
                            volumeControl.setLevel(HG.defaultVolume);
                            HG.volumeLevels[slot] = HG.defaultVolume;
                        }
                    }
                    catch (Exception ex) {}
                }
            }
        }
    }
    
    /**
     * soundId is a sound id, not a slot. The playing player is stopped and its slot marked 1 (stopped).
     */
    public static void stopSound(final int soundId) {
        if (soundId >= 0) {
            final int slot = findSoundSlot(soundId);
            final int playerIndex;
            // Column 2 names the slot holding the Player; a negative value means nothing is loaded
            // and nothing is stopped.
            if ((playerIndex = HG.playerSlots[slot][2]) >= 0) {
                final Player player = (Player)HG.players[playerIndex];
                try {
                    // State 0 is CLOSED, which a stop call would not accept.
                    if (player.getState() != 0) {
                        player.stop();
                    }
                }
                catch (Exception ex) {}
                HG.playerStatus[slot] = 1;
                // Players without the keep-loaded flag are released
                if ((HG.soundTable[slot][4] >> 1 & 1) != 1) {
                    try {
                        // 300 (PREFETCHED) is brought down with deallocate, while 200 (REALIZED)
                        // and 100 (UNREALIZED) are closed; clearing the slot's columns and setting
                        // status -1 make startSound create a new Player next time.
                        if (player.getState() == 300) {
                            player.deallocate();
                        }
                        if (player.getState() == 200 || player.getState() == 100) {
                            player.close();
                        }
                    }
                    catch (Exception ex) {}
                    HG.players[slot] = null;
                    HG.playerSlots[slot][0] = -1;
                    HG.playerSlots[slot][1] = -1;
                    HG.playerSlots[slot][2] = -1;
                    HG.playerStatus[slot] = -1;
                }
            }
        }
    }
    
    /**
     * Listener for every Player registered in startSound; events are ignored while soundsMuted is
     * set. The Player is matched to its owner slot, then to the first slot that references that
     * owner and is playing (status 0); events for any other state are dropped.
     */
    public void playerUpdate(final Player player, final String event, final Object eventData) {
        if (!HG.soundsMuted) {
            int playerIndex = -1;
            for (int i = 0; i < HG.soundCount; ++i) {
                if (player == (Player)HG.players[i]) {
                    playerIndex = i;
                    break;
                }
            }
            int soundId = -1;
            int slot = -1;
            for (int j = 0; j < HG.soundCount; ++j) {
                if (playerIndex == HG.playerSlots[j][2] && HG.playerStatus[j] == 0) {
                    slot = findSoundSlot(soundId = HG.playerSlots[j][0]);
                    break;
                }
            }
            if (slot >= 0) {
                // A stop not made through stopSound (status still 0 or 4) is kept as a pause: the
                // id is remembered and status 3 lets resumeSounds restart it.
                if (event == "stopped") {
                    if (HG.playerStatus[slot] != 0 && HG.playerStatus[slot] != 4) {
                        return;
                    }
                    final int id = HG.playerSlots[slot][0];
                    HG.pausedSound[slot] = id;
                    HG.playerStatus[slot] = 3;
                    return;
                }
                // On end of media the slot is released and marked finished (status 2); column 6
                // then decides what follows: 99 ends the chain, a positive value plays that sound
                // id next, and otherwise music rows (bit 3) continue.
                if (event == "endOfMedia") {
                    stopSoundSlot(soundId);
                    HG.playerStatus[slot] = 2;
                    final int currentId = HG.playerSlots[slot][0];
                    final boolean musicFlag = (HG.soundTable[slot][4] >> 3 & 1) == 1;
                    final boolean finished = HG.playerStatus[slot] == 2;
                    if (HG.soundTable[slot][6] == 99) {
                        HG.playerStatus[slot] = 2;
                        return;
                    }
                    if (HG.soundTable[slot][6] > 0) {
                        HG.playerStatus[slot] = 2;
                        playSoundOnce(HG.soundTable[slot][6]);
                        return;
                    }
                    if (musicFlag && finished) {
                        // Continue with another track of the same group
                        int nextId = currentId;
                        if (HG.soundTable[slot][5] >= 0) {
                            final int group = HG.soundTable[slot][5];
                            final Vector vector = new Vector(1, 1);
                            for (int k = 0; k < HG.soundCount; ++k) {
                                if (HG.soundTable[slot][5] >= 0 && HG.soundTable[k][5] == group && currentId != HG.soundTable[k][0]) {
                                    vector.addElement(new Integer(HG.soundTable[k][0]));
                                }
                            }
                            final int size = vector.size();
                            // The current id is excluded from the candidates, so with two or more
                            // others a different track is drawn at random; with only one other,
                            // nextId stays the current id and the same track repeats. Example: a
                            // group of three tracks gives two candidates.
                            if (size > 1) {
                                while (nextId == currentId) {
                                    nextId = ((Integer)vector.elementAt(randomInt(size))).intValue();
                                }
                            }
                        }
                        // A row without a group also restarts its own sound.
                        if (nextId < 0) {
                            nextId = HG.soundTable[slot][0];
                        }
                        HG.playerStatus[slot] = 2;
                        playSoundOnce(nextId);
                    }
                }
            }
        }
    }
    
    /**
     * Builds soundTable from the fixed nine-column rows, allocates the per-slot arrays on the
     * first call, resets every slot, preloads rows with flag bit 0 and starts the sound thread if
     * any row has flag bit 2.
     */
    public static void loadSoundTable() {
        int presentCount = 0;
        final int[][] fullTable = new int[][] { { 0, 0, 0, 1, 0, -1, 1, 10800, 1 }, { 1, 1, 0, 1, 8, -1, -1, 75479, 1 }, { 2, 2, 0, 1, 8, -1, -1, 54540, 1 }, { 3, 3, 0, 1, 8, -1, -1, 19595, 1 }, { 4, 4, 0, 1, 8, -1, -1, 52920, 1 }, { 5, 5, 0, 1, 8, -1, -1, 40172, 1 }, { 6, 6, 0, 1, 8, -1, -1, 15276, 1 }, { 7, 7, 0, 1, 8, -1, -1, 10058, 1 }, { 8, 8, 0, 1, 8, -1, -1, 16095, 1 }, { 9, 9, 0, 1, 8, -1, -1, 15009, 1 }, { 10, 10, 0, 1, 8, -1, -1, 18458, 1 }, { 11, 11, 0, 1, 8, -1, -1, 13055, 1 }, { 12, 12, 0, 1, 8, -1, -1, 71995, 1 }, { 13, 13, 0, 1, 8, -1, -1, 50190, 1 }, { 14, 14, 0, 1, 8, -1, -1, 86863, 1 }, { 15, 15, 0, 1, 8, -1, -1, 55932, 1 }, { 16, 16, 0, 1, 8, -1, -1, 59301, 1 }, { 17, 17, 0, 1, 8, -1, -1, 50854, 1 }, { 18, 20, 1, 3, 0, -1, -1, 869, 2 }, { 19, 21, 1, 3, 0, -1, -1, 800, 2 }, { 20, 22, 1, 3, 0, -1, -1, 1083, 2 }, { 21, 23, 1, 2, 0, -1, -1, 584, 2 }, { 22, 24, 1, 3, 0, -1, -1, 1541, 2 }, { 23, 25, 1, 2, 0, -1, -1, 509, 2 }, { 24, 26, 1, 5, 0, -1, -1, 1370, 2 }, { 25, 27, 1, 4, 0, -1, -1, 1291, 2 }, { 26, 28, 1, 4, 0, -1, -1, 1005, 2 }, { 27, 29, 1, 4, 0, -1, -1, 2810, 2 }, { 28, 30, 1, 3, 0, -1, -1, 1346, 2 }, { 29, 31, 1, 3, 0, -1, -1, 788, 2 } };
        final int[] available = new int[fullTable.length];
        // Only sounds whose file is present in the package are kept
        for (int i = 0; i < fullTable.length; ++i) {
            String path;
            if (fullTable[i][1] < 10) {
                path = "/0" + fullTable[i][1] + HG.soundExtensions[fullTable[i][2]];
            }
            else {
                path = "/" + fullTable[i][1] + HG.soundExtensions[fullTable[i][2]];
            }
            final InputStream present;
            // Looked up through the String class with an absolute path, so this check does not
            // depend on instance being set.
            if ((present = "".getClass().getResourceAsStream(path)) == null) {
                available[i] = 0;
            }
            else {
                try {
                    present.close();
                }
                catch (Exception ex) {}
                available[i] = 1;
                ++presentCount;
            }
        }
        // Kept rows are copied in their original order, so slot numbers shift down past each
        // missing file.
        HG.soundTable = new int[presentCount][9];
        int j = 0;
        int keptIndex = 0;
        while (j < fullTable.length) {
            if (available[j] == 1) {
                System.arraycopy(fullTable[j], 0, HG.soundTable[keptIndex], 0, fullTable[j].length);
                ++keptIndex;
            }
            ++j;
        }
        HG.soundCount = HG.soundTable.length;
        // Per-slot arrays are created only on the first call and keep that length on later calls.
        if (HG.players == null) {
            HG.players = new Object[HG.soundCount];
            HG.playerSlots = new int[HG.soundCount][4];
            HG.playerStatus = new byte[HG.soundCount];
            HG.pausedSound = new int[HG.soundCount];
            HG.soundTimes = new long[HG.soundCount];
            HG.volumeLevels = new int[HG.soundCount];
        }
        for (int k = 0; k < HG.soundCount; ++k) {
            HG.playerSlots[k][0] = -1;
            HG.playerSlots[k][1] = -1;
            HG.playerSlots[k][2] = -1;
            HG.playerStatus[k] = -1;
            HG.volumeLevels[k] = -1;
            HG.pausedSound[k] = -1;
            HG.soundTimes[k] = -1L;
            HG.players[k] = null;
        }
        System.gc();
        boolean needsThread = false;
        // Bit 0 asks for a Player to be created now; bit 2 marks a row whose playback goes through
        // SoundThread.
        for (int i = 0; i < HG.soundCount; ++i) {
            final int flags = HG.soundTable[i][4];
            final boolean threaded = (flags >> 2 & 1) == 1;
            if ((flags & 0x1) == 1 && HG.players[i] == null) {
                startSound(i);
            }
            if (threaded) {
                needsThread = true;
            }
        }
        // Started here only when no thread object exists; playSoundOnce starts a new one whenever
        // SoundThread.running is false.
        if (needsThread && HG.soundThread == null) {
            (HG.soundThread = new SoundThread()).start();
        }
    }
    
    /**
     * soundId is a sound id, not a slot. Save flag 0 silences everything. Flag 1 allows music and the sound in slot
     * 0. Flag 2 allows everything but music. Flag 3 allows all sounds.
     */
    public static void playSoundOnce(final int soundId) {
        final int slot;
        if (soundId >= 0 && (slot = findSoundSlot(soundId)) >= 0) {
            final int flags = HG.soundTable[slot][4];
            if ((flags >> 3 & 1) == 1 && !isSaveFlagSet(1) && !isSaveFlagSet(3)
                    || (flags >> 3 & 1) != 1 && !isSaveFlagSet(2) && slot != 0 && !isSaveFlagSet(3) || isSaveFlagSet(0)) {
                return;
            }
            final boolean threaded = (flags >> 2 & 1) == 1;
            int playId = soundId;
            if (HG.soundTable[slot][5] >= 0) {
                // Pick a random sound of the same group
                final Vector vector = new Vector(1, 1);
                final int group = HG.soundTable[slot][5];
                for (int i = 0; i < HG.soundCount; ++i) {
                    if (HG.soundTable[slot][5] >= 0 && HG.soundTable[i][5] == group) {
                        vector.addElement(new Integer(HG.soundTable[i][0]));
                    }
                }
                final int size = vector.size();
                // A random member plays only when the group has more than one, and the requested
                // sound is itself among the candidates.
                if (size > 1) {
                    playId = ((Integer)vector.elementAt(randomInt(size))).intValue();
                }
            }
            // Threaded rows go to SoundThread, starting it if it is not running; the rest play at
            // once unless sounds are muted.
            if (threaded) {
                if (!SoundThread.running) {
                    (HG.soundThread = new SoundThread()).start();
                }
                SoundThread.play(playId);
            }
            else {
                playSoundIfEnabled(playId);
            }
            // Marks the row as requested, so playSound's stop rules and pauseSounds treat it as
            // active.
            if (HG.playerStatus[slot] != 0) {
                HG.playerStatus[slot] = 4;
            }
        }
    }
    
    /**
     * Takes a sound id, not a slot; rows with flag bit 2 are stopped through SoundThread and the
     * rest through stopSound. Negative or unknown ids do nothing.
     */
    public static void stopSoundSlot(final int soundId) {
        final int slot;
        if (soundId >= 0 && (slot = findSoundSlot(soundId)) >= 0) {
            if ((HG.soundTable[slot][4] >> 2 & 1) == 1) {
                SoundThread.stop(soundId);
                return;
            }
            stopSound(soundId);
        }
    }
    
    /**
     * Stops by the id loaded in each slot; empty slots hold -1, which stopSoundSlot ignores.
     */
    public static void stopAllSounds() {
        for (int i = 0; i < HG.soundCount; ++i) {
            stopSoundSlot(HG.playerSlots[i][0]);
        }
    }
    
    public static void playSoundIfEnabled(final int soundId) {
        if (!HG.soundsMuted) {
            playSound(soundId);
        }
    }
    
    /**
     * Clears the mute and restarts one paused sound: the last slot in table order with status 3
     * and a remembered id. It goes through playSoundOnce, so the saved sound mode still applies.
     */
    public static void resumeSounds() {
        HG.soundsMuted = false;
        int soundId = -1;
        for (int i = 0; i < HG.soundCount; ++i) {
            final int pausedId;
            if (HG.playerStatus[i] == 3 && (pausedId = HG.pausedSound[i]) >= 0) {
                soundId = pausedId;
            }
        }
        if (soundId >= 0) {
            playSoundOnce(soundId);
        }
    }
    
    /**
     * Mutes and stops every playing or requested slot; music rows (bit 3), bit 5 rows and sound 0
     * get status 3 with their id saved for resumeSounds, while the others stay stopped.
     */
    public static void pauseSounds() {
        if (!HG.soundsMuted) {
            HG.muteStartTime = System.currentTimeMillis();
        }
        HG.soundsMuted = true;
        for (int i = 0; i < HG.soundCount; ++i) {
            if (HG.playerStatus[i] == 0 || HG.playerStatus[i] == 4) {
                final int soundId = HG.playerSlots[i][0];
                stopSoundSlot(soundId);
                // Music and looping sounds are remembered so they can be resumed
                if ((HG.soundTable[findSoundSlot(soundId)][4] >> 3 & 1) == 1 || (HG.soundTable[findSoundSlot(soundId)][4] >> 5 & 1) == 1 || soundId == 0) {
                    HG.pausedSound[i] = soundId;
                    HG.playerStatus[i] = 3;
                }
            }
        }
    }
    
    /**
     * Maps a sound id to a slot: first a slot that has that id loaded, otherwise the row whose
     * column 0 holds that id, otherwise -1. Example: id 5 not yet loaded returns the row whose
     * column 0 is 5.
     */
    public static int findSoundSlot(final int soundId) {
        int slot = -1;
        for (int i = 0; i < HG.soundCount; ++i) {
            if (HG.playerSlots[i][0] == soundId) {
                slot = i;
                break;
            }
        }
        if (slot == -1) {
            for (int j = 0; j < HG.soundCount; ++j) {
                if (HG.soundTable[j][0] == soundId) {
                    return j;
                }
            }
            return slot;
        }
        return slot;
    }
    
    /**
     * Draws one frame of a menu scene: sky, ground and stars, then for most scenes the ground art,
     * hero, decorations and effects, image 0 at the top, the scene's items in the item area and
     * the soft key bar. The item pass also stores each item's bounds in GameState.itemBounds and
     * refreshes the navigation hints.
     */
    public static void drawScene(final Graphics graphics, final int scene) {
        viewport(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
        // The horizon sits above the stacked ground art: spriteData indices 137, 149 and 161 are
        // the frame heights of images 11, 12 and 13 (image * 12 + 5).
        final int horizonY = GameState.screenHeight - HG.spriteData[137] / 2 - HG.spriteData[149] - HG.spriteData[161];
        graphics.setColor(2563711);
        graphics.fillRect(0, 0, GameState.screenWidth, horizonY + 1);
        graphics.setColor(225, 145, 161);
        graphics.fillRect(0, horizonY - 1 + HG.spriteData[161], GameState.screenWidth, GameState.screenHeight);
        if (HG.spriteData[161] > 0) {
            // Image 13 is tiled across the width at steps of its frame width (index 160); a zero
            // frame height skips the row.
            for (int i = 0; i <= GameState.screenWidth; i += HG.spriteData[160]) {
                drawSprite(graphics, i, horizonY, 13, 0);
            }
        }
        // Twinkling stars fade between white and the sky colour
        for (int j = 0; j < GameState.starCount; ++j) {
            if (GameState.starY[j] > 0) {
                int fadePercent;
                // A triangular fade over each star's phase: with tickScale 2 the half period is
                // 25, so phases 0 and 50 give 100, phase 25 gives 0 and phase 10 gives 60.
                if (GameState.starPhase[j] < 25 * GameState.tickScale / 2) {
                    fadePercent = (25 * GameState.tickScale / 2 - GameState.starPhase[j]) * 100 / (25 * GameState.tickScale / 2);
                }
                else {
                    fadePercent = (GameState.starPhase[j] - 25 * GameState.tickScale / 2) * 100 / (25 * GameState.tickScale / 2);
                }
                // Each channel blends 250 with (39, 30, 127) by the fade; a fade of 60 makes red
                // (250 * 40 + 60 * 39) / 100 = 123.
                graphics.setColor(((250 * (100 - fadePercent) + fadePercent * 39) / 100 << 8 << 8) + ((250 * (100 - fadePercent) + fadePercent * 30) / 100 << 8) + (250 * (100 - fadePercent) + fadePercent * 127) / 100);
                // A zero-sized rectangle draws a single pixel.
                graphics.drawRect(GameState.starX[j], GameState.starY[j], 0, 0);
            }
        }
        // pushScene excludes the same scenes when it lifts the list above the ground art.
        if (HG.currentScene != 6 && HG.currentScene != 8 && HG.currentScene != 9 && HG.currentScene != 16 && HG.currentScene != 17 && HG.currentScene != 3 && HG.currentScene != 4) {
            final int groundY = GameState.screenHeight - HG.spriteData[137] / 2 - HG.spriteData[149];
            drawSprite(graphics, GameState.screenWidth / 2, groundY, 12, 0);
            final int baseY = GameState.screenHeight - HG.spriteData[137];
            drawSprite(graphics, GameState.screenWidth / 2 + GameState.baseOffsetX, baseY + GameState.baseOffsetY, 11, 0);
            // Outside a game GameLogic.updateMotion runs from here every frame, and decorations
            // are spawned whenever none exist.
            if (!GameState.inGame) {
                GameLogic.updateMotion();
            }
            if (GameState.decorationCount == 0) {
                GameLogic.spawnDecorations();
            }
            for (int k = 0; k < GameState.decorationCount; ++k) {
                drawSprite(graphics, GameState.decorationX[k] + GameState.decorationOffsetX[k], GameState.decorationY[k] + GameState.decorationOffsetY[k], 9, 0);
            }
            if (GameState.heroDirection > 0) {
                // Frame values with bit 0x4000 (16384) index the frame table; the tick term
                // alternates 0 and 1 every tickScale ticks, picking entries 6 and 7 when facing
                // right and 4 and 5 otherwise.
                drawSprite(graphics, GameState.heroX + GameState.heroOffsetX - 8 * GameState.cellSize / GameState.cellDiv, GameState.heroY + GameState.heroOffsetY + 12 * GameState.cellSize / GameState.cellDiv, 8, 16390 + GameState.animTick % (2 * GameState.tickScale) / GameState.tickScale);
                // actionTimer counted in tickScale units swaps in a second hero frame for part of
                // the action.
                if (GameState.actionTimer / GameState.tickScale > 16 && GameState.actionTimer / GameState.tickScale <= 20) {
                    drawSprite(graphics, GameState.heroX + GameState.heroOffsetX, GameState.heroY + GameState.heroOffsetY, 7, 16387);
                }
                else {
                    drawSprite(graphics, GameState.heroX + GameState.heroOffsetX, GameState.heroY + GameState.heroOffsetY, 7, 16386);
                }
            }
            else {
                drawSprite(graphics, GameState.heroX + GameState.heroOffsetX + 28 * GameState.cellSize / GameState.cellDiv, GameState.heroY + GameState.heroOffsetY + 12 * GameState.cellSize / GameState.cellDiv, 8, 16388 + GameState.animTick % (2 * GameState.tickScale) / GameState.tickScale);
                if (GameState.actionTimer / GameState.tickScale > 15 && GameState.actionTimer / GameState.tickScale <= 20) {
                    drawSprite(graphics, GameState.heroX + GameState.heroOffsetX, GameState.heroY + GameState.heroOffsetY, 7, 16385);
                }
                else {
                    drawSprite(graphics, GameState.heroX + GameState.heroOffsetX, GameState.heroY + GameState.heroOffsetY, 7, 16384);
                }
            }
            // Effects follow actionTimer in tickScale units: image 10 from 5 to 19, and image 67,
            // when loaded, with frames 0 to 3 for units 1 to 4.
            if (GameState.actionTimer / GameState.tickScale < 20) {
                if (GameState.actionTimer / GameState.tickScale > 4) {
                    drawSprite(graphics, GameState.effectX, GameState.effectY, 10, GameState.animTick % (2 * GameState.tickScale) / GameState.tickScale);
                }
                if (GameState.actionTimer / GameState.tickScale > 0 && HG.images[67] != null && GameState.actionTimer / GameState.tickScale < 5) {
                    drawSprite(graphics, GameState.effectX - 5 * GameState.cellSize / GameState.cellDiv, GameState.effectY - 5 * GameState.cellSize / GameState.cellDiv, 67, GameState.actionTimer / GameState.tickScale - 1);
                }
            }
        }
        // Image 0 is drawn centred near the top when its frame height is positive.
        if (HG.spriteData[5] > 0) {
            drawSprite(graphics, GameState.screenWidth / 2, 2 * GameState.cellSize / GameState.cellDiv, 0, 0);
        }
        if (HG.currentScene != -1) {
            final int[] items = HG.sceneTable[HG.currentScene];
            // Item y starts at the item area top shifted by the scroll offset, which is zero or
            // negative.
            int y = HG.itemY + HG.scrollOffset;
            int textIndex = 0;
            int checkIndex = 0;
            int index = 0;
            HG.canAdvance = false;
            HG.canRetreat = false;
            boolean sawText = false;
            HG.sawSelectable = false;
            HG.nextIndex = -1;
            HG.prevIndex = -1;
            viewport(graphics, HG.itemX, HG.itemY, HG.itemWidth, HG.itemHeight);
            for (int item = 0; item < HG.itemCount; ++item) {
                final int type;
                // Items with a negative type are hidden: they take no space and get no bounds.
                if ((type = items[(item << 2) + 2]) >= 0) {
                    final boolean selected = item == HG.cursorIndex;
                    applyClip(graphics);
                    switch (type) {
                        case 50:
                        case 151:
                        case 152:
                        case 153: {
                            // Text and checkbox items are numbered within their own kind, matching
                            // how pushScene filled itemLines and itemChecked.
                            index = textIndex++;
                            break;
                        }
                        case 103: {
                            index = checkIndex++;
                            break;
                        }
                    }
                    final String text = HG.itemTexts[item];
                    // A measuring pass with null graphics gives the height for the bounds recorded
                    // next, even for items that are not drawn.
                    int itemMeasure = drawItem(null, type, text, index, y, selected, items[(item << 2) + 1], items[(item << 2) + 3]);
                    final int bottom = y + itemMeasure;
                    final int listEnd = HG.itemY + HG.itemHeight;
                    GameState.itemBounds[item][0] = HG.itemX;
                    GameState.itemBounds[item][2] = HG.itemX + HG.itemWidth;
                    GameState.itemBounds[item][1] = y;
                    GameState.itemBounds[item][3] = y + itemMeasure;
                    // Items outside the item area are still drawn when selected or when their type
                    // lies outside 100 to 199.
                    if (bottom > HG.itemY && y < listEnd || selected || type <= 99 || type >= 200) {
                        itemMeasure = drawItem(graphics, type, text, index, y, selected, items[(item << 2) + 1], items[(item << 2) + 3]);
                        if (type != 151 && type != 153 && type != 154 && type != 155) {
                            if (type > 99 && type < 200) {
                                if (selected) {
                                    // Scroll smoothly so that the selected item is centred
                                    final int itemCentre = y - HG.listTop + (itemMeasure >> 1);
                                    // Example of the easing: offset 0 with a target of -40 moves
                                    // to -20, then -30, -35 and so on, halving the gap each frame
                                    // unless scrollReset asks for a jump.
                                    int targetScroll = HG.scrollOffset + (HG.itemHeight >> 1) - itemCentre;
                                    final int maxScroll = HG.contentHeight - HG.itemHeight;
                                    if (targetScroll < -maxScroll) {
                                        targetScroll = -maxScroll;
                                    }
                                    if (targetScroll > 0) {
                                        targetScroll = 0;
                                    }
                                    int step = HG.scrollOffset - targetScroll;
                                    if (!HG.scrollReset) {
                                        if (step > 1) {
                                            step >>= 1;
                                        }
                                        if (step < -1) {
                                            step >>= 1;
                                        }
                                    }
                                    else {
                                        HG.scrollReset = false;
                                    }
                                    HG.scrollOffset -= step;
                                }
                                // The first selectable item below the cursor that follows a text
                                // item becomes nextIndex.
                                if (sawText && item > HG.cursorIndex) {
                                    HG.canAdvance = true;
                                    if (HG.nextIndex < 0) {
                                        HG.nextIndex = item;
                                    }
                                }
                                HG.sawSelectable = true;
                                HG.lastSelectIndex = item;
                            }
                        }
                        else {
                            sawText = true;
                            // A 151, 153, 154 or 155 item following a selectable item that lies
                            // above the cursor becomes prevIndex; later matches overwrite it.
                            if (HG.sawSelectable && HG.lastSelectIndex < HG.cursorIndex) {
                                HG.canRetreat = true;
                                HG.prevIndex = item;
                            }
                        }
                    }
                    y += itemMeasure;
                }
            }
            // Restoring the full screen keeps the soft key bar from being cut to the item area.
            viewport(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
        }
        drawHud(graphics, false, true);
    }
    
    // Draws one scene item, or only measures it when graphics is null; returns the item height
    private static int drawItem(final Graphics graphics, final int type, final String text, final int index, int y, final boolean selected, final int param, final int extra) {
        int height = 0;
        switch (type) {
            // Types 12 and 13 only reset the clip to the item area and take no height.
            case 12: {
                if (graphics != null) {
                    viewport(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    viewport(graphics, HG.itemX, HG.itemY, HG.itemWidth, HG.itemHeight);
                }
                break;
            }
            case 13: {
                if (graphics != null) {
                    viewport(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
                    viewport(graphics, HG.itemX, HG.itemY, HG.itemWidth, HG.itemHeight);
                }
                break;
            }
            // Type 50 uses font 2 with the outline style; its height is lines times font height
            // plus 5, so 3 lines of 14 pixels give 47. Only lines overlapping the item area are
            // drawn.
            case 50: {
                final String[] lines;
                if ((lines = HG.itemLines[index]) != null) {
                    final int length = lines.length;
                    final int fontHeight = fontHeight(2);
                    height = fontHeight * length + 5;
                    if (graphics != null) {
                        for (int i = 0; i < length; ++i) {
                            if (y + fontHeight > HG.itemY && y < HG.itemY + HG.itemHeight) {
                                drawText(graphics, HG.itemX + 1, y, lines[i], 2, 0, 3, GameState.palette[2], GameState.palette[3]);
                            }
                            y += fontHeight;
                        }
                    }
                }
                break;
            }
            case 100:
            case 101:
            case 102:
            case 103: {
                // Menu rows are font 1 height plus 6, and 5 more are added after drawing, so a 14
                // pixel font yields 25 pixels per row.
                final int fontHeight = fontHeight(1);
                height = fontHeight + 6;
                if (graphics != null) {
                    int style = 3;
                    int centered = 0;
                    int color = GameState.palette[selected ? 6 : 4];
                    int shadow = GameState.palette[selected ? 7 : 5];
                    final int textY = y + (height - fontHeight >> 1);
                    int indent = 1;
                    // GameState flag 65 on the selected row marks it as pressed, which changes the
                    // outline colour and adds the pressed checkbox frame.
                    final boolean pressed = selected && GameState.hasFlag(65);
                    // Rows whose parameter is one of these values use palette entries 25 and 26
                    // instead of 4 and 5.
                    if (param == 14 || param == 68 || param == 5891 || param == 23 || param == 2565) {
                        color = GameState.palette[25];
                        shadow = GameState.palette[selected ? 6 : 26];
                    }
                    switch (type) {
                        // Type 100 is centred with no outline, in palette 6 when selected and
                        // palette 8 otherwise.
                        case 100: {
                            if (selected) {
                                color = GameState.palette[6];
                            }
                            else {
                                color = GameState.palette[8];
                            }
                            centered = 1;
                            style = 0;
                            break;
                        }
                        case 101:
                        case 102: {
                            centered = 1;
                            style = selected ? 3 : 1;
                            break;
                        }
                        case 103: {
                            // Checkbox text starts past the box: the frame width of image 1
                            // (spriteData index 16) plus 4.
                            indent = HG.spriteData[16] + 4;
                            style = selected ? 3 : 1;
                            break;
                        }
                    }
                    int textFlags;
                    if (centered == 1) {
                        textFlags = 276;
                    }
                    else {
                        textFlags = 273;
                    }
                    // The bar spans the whole screen width, so the clip is widened for it and
                    // narrowed back to the item area before the text.
                    if (selected) {
                        // Highlight bar behind the selected item
                        viewport(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
                        final int barFontHeight = fontHeight(1);
                        graphics.setColor(81, 127, 190);
                        graphics.fillRect(0, y, GameState.screenWidth, barFontHeight + 6);
                        graphics.setColor(60, 96, 137);
                        graphics.drawLine(0, y + 1, GameState.screenWidth, y + 1);
                        graphics.drawLine(0, y + barFontHeight - 1 + 6, GameState.screenWidth, y + barFontHeight - 1 + 6);
                        graphics.setColor(40, 63, 95);
                        graphics.drawLine(0, y, GameState.screenWidth, y);
                        graphics.drawLine(0, y + barFontHeight + 6, GameState.screenWidth, y + barFontHeight + 6);
                        graphics.setColor(20, 31, 42);
                        graphics.drawLine(0, y - 1, GameState.screenWidth, y - 1);
                        graphics.drawLine(0, y + barFontHeight + 1 + 6, GameState.screenWidth, y + barFontHeight + 1 + 6);
                        viewport(graphics, HG.itemX, HG.itemY, HG.itemWidth, HG.itemHeight);
                        // The selected row scrolls in GameLogic slot 1 and the others share slot
                        // 0; setItem must come before drawScrollingText for the same slot.
                        GameLogic.setItem(1, HG.itemX + indent, textY, HG.itemWidth - indent, height, textFlags);
                        GameLogic.drawScrollingText(text, 1, 1, graphics, style, color, pressed ? 16776960 : shadow);
                    }
                    else {
                        GameLogic.setItem(0, HG.itemX + indent, textY, HG.itemWidth - indent, height, textFlags);
                        GameLogic.drawScrollingText(text, 0, 1, graphics, style, color, shadow);
                    }
                    switch (type) {
                        case 103: {
                            // Image 1 is centred in the row using its frame height (index 17):
                            // frame 0 marks selection, 1 is the tick for checked boxes and 2 shows
                            // the press.
                            final int boxOffset = (fontHeight(1) + 6 - HG.spriteData[17]) / 2;
                            if (selected) {
                                drawSprite(graphics, HG.itemX, y + boxOffset, 1, 0);
                            }
                            if (HG.itemChecked[index] == 1) {
                                drawSprite(graphics, HG.itemX, y + boxOffset, 1, 1);
                            }
                            if (pressed) {
                                drawSprite(graphics, HG.itemX, y + boxOffset, 1, 2);
                            }
                            break;
                        }
                    }
                }
                height += 5;
                break;
            }
            case 151:
            case 152:
            case 153: {
                final String[] lines;
                // Types 151 to 153 draw plainly in palette 10; every type here reaches the
                // centring branch, so extra 12 changes only the colour, to palette 12.
                if (HG.itemLines != null && (lines = HG.itemLines[index]) != null) {
                    final int length = lines.length;
                    final int fontHeight = fontHeight(2);
                    height = fontHeight * length + 5;
                    if (graphics != null) {
                        int color = GameState.palette[10];
                        int anchor = 0;
                        int x = HG.itemX;
                        if (extra == 12) {
                            color = GameState.palette[12];
                            anchor = 1;
                            x = HG.itemX + (HG.itemWidth >> 1);
                        }
                        if (type == 152 || type == 153 || type == 151) {
                            anchor = 1;
                            x = HG.itemX + (HG.itemWidth >> 1);
                        }
                        for (int i = 0; i < length; ++i) {
                            if (y + fontHeight > HG.itemY && y < HG.itemY + HG.itemHeight) {
                                drawText(graphics, x, y, lines[i], 2, anchor, 0, color, 0);
                            }
                            y += fontHeight;
                        }
                    }
                }
                break;
            }
            case 154: {
                // Type 154 draws image param centred across the item area and takes its frame
                // height as the item height.
                height = HG.spriteData[param * 12 + 5];
                if (graphics != null) {
                    drawSprite(graphics, HG.itemX + (HG.itemWidth - HG.spriteData[param * 12 + 4]) / 2, y, param, 0);
                }
                break;
            }
            case 155: {
                // Type 155 is an empty gap whose height is the extra value.
                height = extra;
                break;
            }
            case 156: {
                if (graphics != null) {
                    viewport(graphics, 0, 0, GameState.screenWidth, GameState.screenHeight);
                }
                // The banner's height comes from AdManager.paintBanner, which is also called with
                // null graphics while measuring.
                height = AdManager.paintBanner(graphics, y);
                break;
            }
        }
        return height;
    }
    
    // Draws the soft key bar and scroll arrows; returns the height of the bar
    private static int drawHud(final Graphics graphics, final boolean b, final boolean b2) {
        int showUp = 0;
        int showDown = 0;
        final int[] items = HG.sceneTable[HG.currentScene];
        final int entries = items.length / 4;
        int offset = 0;
        int buttonCount = 0;
        // Counts menu rows (types 100 to 149); a scene with any shows arrows by cursor position, a
        // scene without by scroll position.
        for (int i = 0; i < entries; ++i) {
            final int type = items[offset + 2];
            offset += 4;
            if (type > 99 && type < 150) {
                ++buttonCount;
            }
        }
        if (buttonCount > 0) {
            if (HG.cursorIndex > HG.firstSelectable) {
                showUp = 1;
            }
            if (HG.cursorIndex < HG.lastSelectable) {
                showDown = 1;
            }
        }
        else {
            if (HG.scrollOffset > -(HG.contentHeight - HG.itemHeight)) {
                showDown = 1;
            }
            if (HG.scrollOffset < 0) {
                showUp = 1;
            }
        }
        int reservedHeight;
        // With image 2 loaded the keys are sprites drawn in the bottom strip and 0 is returned;
        // without it a filled text bar of font 1 height is drawn and that height is returned,
        // which pushScene subtracts from listBottom.
        if (HG.images[2] != null) {
            final short barHeight = HG.spriteData[29];
            final int barY = GameState.screenHeight - barHeight;
            reservedHeight = 0;
            if (graphics != null) {
                final short keyWidth = HG.spriteData[28];
                if (HG.leftSlot != -1 && HG.leftIcon != -1) {
                    drawSprite(graphics, 0, barY, 2, HG.leftIcon);
                }
                if (HG.rightSlot != -1 && HG.rightIcon != -1) {
                    if (HG.currentScene != 27 && HG.currentScene != 28) {
                        drawSprite(graphics, GameState.screenWidth - keyWidth, barY, 2, HG.rightIcon);
                    }
                    else {
                        // Scenes 27 and 28 show a countdown instead of the right soft key
                        if (GameState.lastTickMs == -1L) {
                            GameState.lastTickMs = System.currentTimeMillis();
                        }
                        else if (GameState.frameDelay > 0L) {
                            GameState.frameDelay -= System.currentTimeMillis() - GameState.lastTickMs;
                            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            final int textX = GameState.screenWidth - 2;
                            final int textY = GameState.screenHeight - 3;
                            graphics.setColor(0, 0, 0);
                            // Six black copies one pixel apart outline the final coloured number;
                            // anchor 72 is BASELINE | RIGHT.
                            graphics.drawString("" + (GameState.frameDelay + 1000L) / 1000L, textX - 1, textY, 72);
                            graphics.drawString("" + (GameState.frameDelay + 1000L) / 1000L, textX - 1, textY - 1, 72);
                            graphics.drawString("" + (GameState.frameDelay + 1000L) / 1000L, textX, textY - 1, 72);
                            graphics.drawString("" + (GameState.frameDelay + 1000L) / 1000L, textX + 1, textY, 72);
                            graphics.drawString("" + (GameState.frameDelay + 1000L) / 1000L, textX + 1, textY + 1, 72);
                            graphics.drawString("" + (GameState.frameDelay + 1000L) / 1000L, textX, textY + 1, 72);
                            graphics.setColor(200, 52, 78);
                            graphics.drawString("" + (GameState.frameDelay + 1000L) / 1000L, textX, textY, 72);
                        }
                        else {
                            drawSprite(graphics, GameState.screenWidth - keyWidth, barY, 2, HG.rightIcon);
                        }
                        // Recorded every frame so the next subtraction covers only one frame's
                        // time.
                        GameState.lastTickMs = System.currentTimeMillis();
                    }
                }
                final short arrowHeight = HG.spriteData[41];
                final int right = HG.itemX + HG.itemWidth;
                // Arrows sit centred in the margin to the right of the item area: with the area
                // ending at 220 on a 240 pixel wide screen, they are placed at x 230.
                final int arrowX = right + (GameState.screenWidth - right >> 1);
                final int arrowMidY = HG.itemY + (HG.itemHeight >> 1);
                if (showUp != 0) {
                    drawSprite(graphics, arrowX, arrowMidY - (arrowHeight >> 1) - 1, 3, GameState.hasFlag(55) ? 2 : 0);
                    // Touch rectangles are stored as left, top, right, bottom and widened by 8
                    // cells outward; a right value of -1 marks the arrow as hidden.
                    GameState.upArrowArea[0] = arrowX - HG.spriteData[40] - 8 * GameState.cellSize / GameState.cellDiv;
                    GameState.upArrowArea[1] = arrowMidY - (arrowHeight >> 1) - 1 - HG.spriteData[41] - 8 * GameState.cellSize / GameState.cellDiv;
                    GameState.upArrowArea[2] = arrowX + HG.spriteData[40];
                    GameState.upArrowArea[3] = arrowMidY - (arrowHeight >> 1) - 1 + HG.spriteData[41] / 2;
                }
                else {
                    GameState.upArrowArea[2] = -1;
                }
                if (showDown != 0) {
                    drawSprite(graphics, arrowX, arrowMidY + (arrowHeight >> 1) + 1, 3, GameState.hasFlag(56) ? 3 : 1);
                    GameState.downArrowArea[0] = arrowX - HG.spriteData[40] - 8 * GameState.cellSize / GameState.cellDiv;
                    GameState.downArrowArea[1] = arrowMidY + (arrowHeight >> 1) - 1 - HG.spriteData[41] / 2;
                    GameState.downArrowArea[2] = arrowX + HG.spriteData[40];
                    GameState.downArrowArea[3] = arrowMidY + (arrowHeight >> 1) - 1 + HG.spriteData[41] + 8 * GameState.cellSize / GameState.cellDiv;
                }
                else {
                    GameState.downArrowArea[2] = -1;
                }
            }
        }
        else {
            // Fallback bar: font 1 height, filled with palette 0, with the labels aligned left and
            // right and drawn with an outline.
            reservedHeight = fontHeight(1);
            final int barY = GameState.screenHeight - reservedHeight;
            if (graphics != null) {
                graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                graphics.setColor(GameState.palette[0]);
                graphics.fillRect(0, barY, GameState.screenWidth, reservedHeight);
                if (HG.leftSlot != -1 && HG.leftText != null) {
                    drawText(graphics, 0, barY, HG.leftText, 1, 0, 3, GameState.palette[2], GameState.palette[3]);
                }
                if (HG.rightSlot != -1 && HG.rightText != null) {
                    drawText(graphics, GameState.screenWidth, barY, HG.rightText, 1, 2, 3, GameState.palette[2], GameState.palette[3]);
                }
            }
        }
        return reservedHeight;
    }
    
    // The low byte selects the command, the next byte is its argument
    static void handleCommand(final int command) {
        // Example: command 3 | (5 << 8) = 1283 saves the current position and opens scene 5.
        switch (command & 0xFF) {
            case 1: {
                activateItem();
                return;
            }
            case 2: {
                popScreen();
                return;
            }
            case 3: {
                // History is kept only when input is enabled and a scene is showing; otherwise the
                // history is cleared and input switched back on.
                if (HG.inputEnabled && HG.currentScene != -1) {
                    screenStack.push(new Integer(HG.currentScene));
                    screenStack.push(new Integer(HG.cursorIndex));
                    screenStack.push(new Integer(HG.scrollOffset));
                }
                else {
                    screenStack.removeAllElements();
                    enableInput();
                }
                pushScene(command >> 8 & 0xFF);
                return;
            }
            case 4: {
                disableInput();
                GameState.setScreen(command >> 8 & 0xFF);
                return;
            }
            case 5: {
                // Passes the argument byte to a new ResourceLoader and then disables input.
                new ResourceLoader(HG.gameCanvas, command >> 8 & 0xFF, -1);
                disableInput();
                return;
            }
            case 6: {
                stopAllSounds();
                screenStack.removeAllElements();
                enableInput();
                pushScene(0);
                return;
            }
            case 7: {
                // Back: return through the history if it has entries, otherwise run command 12.
                if (screenStack.size() > 0) {
                    handleCommand(2);
                    return;
                }
                handleCommand(12);
                return;
            }
            case 10: {
                if (GameState.inGame) {
                    GameState.restartGame();
                }
                disableInput();
                return;
            }
            case 11: {
                // Switches to screen 3 and then runs the end-of-run helpers of old_da.
                GameState.setScreen(3);
                HG.instance.destroyApp2(false);
                return;
            }
            case 12: {
                GameState.restartGame();
                disableInput();
                return;
            }
            case 13: {
                // Starts a 5 second countdown that drawHud shows in scene 27; lastTickMs -1 makes
                // the first frame only record the time.
                GameState.frameDelay = 5000L;
                GameState.lastTickMs = -1L;
                pushScene(27);
                return;
            }
            case 14: {
                // Only acts when an engine exists; otherwise the command does nothing.
                if (GameState.engine != null) {
                    disableInput();
                    GameState.setScreen(7);
                    GameState.engine.show();
                    return;
                }
                break;
            }
            case 15: {
                // Saves the settings, returns to the previous scene and stops every sound, then
                // restarts the music track when flag 1 or 3 allows music; chapter 32 restarts it
                // only with flag 1.
                storeSaveState();
                popScreen();
                stopAllSounds();
                if (!isSaveFlagSet(1) && !isSaveFlagSet(3)) {
                    break;
                }
                switch (GameState.chapter) {
                    case 32: {
                        if (isSaveFlagSet(1)) {
                            playSoundOnce(GameState.musicTrack);
                            return;
                        }
                        return;
                    }
                    default: {
                        playSoundOnce(GameState.musicTrack);
                        return;
                    }
                }
            }
            case 16: {
                loadSaveState();
                popScreen();
                return;
            }
            case 17: {
                // If all sound was off, sound mode 1 is chosen and saved before scene 0 opens and
                // sound 0 plays.
                if (isSaveFlagSet(0)) {
                    setSaveFlag(1, 1);
                    storeSaveState();
                }
                pushScene(0);
                playSoundOnce(0);
                GameState.clearFlags();
                return;
            }
            case 18: {
                // Turns all sound off and saves that at once.
                setSaveFlag(0, 1);
                storeSaveState();
                pushScene(0);
                GameState.clearFlags();
                return;
            }
            // New campaign from round and match 1; bestRound is raised to at least 1.
            case 40: {
                disableInput();
                GameState.newGame = true;
                if (GameState.bestRound <= 0) {
                    GameState.bestRound = 1;
                }
                GameState.roundNumber = 1;
                GameState.matchNumber = 1;
                GameState.tutorialMode = false;
                GameState.campaignMode = true;
                GameState.endlessMode = false;
                GameState.challengeMode = false;
                GameState.singleLevelMode = false;
                GameState.setScreen(128);
                return;
            }
            case 41: {
                // Continues the campaign from the state that GameLogic.loadState restores.
                GameState.newGame = false;
                GameState.campaignMode = true;
                GameState.tutorialMode = false;
                GameState.challengeMode = false;
                GameState.endlessMode = false;
                GameState.singleLevelMode = false;
                GameLogic.loadState();
                disableInput();
                GameState.setScreen(128);
                return;
            }
            case 51: {
                GameLogic.saveState();
                handleCommand(13);
                return;
            }
            case 52: {
                GameLogic.saveState();
                return;
            }
            case 53: {
                // Clears the totals shown by the statistics text in pushScene, saves them and goes
                // back.
                GameState.totalGames = 0;
                GameState.totalWins = 0;
                GameState.totalPoints = 0;
                GameState.totalCoins = 0;
                GameState.totalTime = 0;
                for (int i = 0; i < 7; ++i) {
                    GameState.unitCounts[i] = 0;
                }
                GameLogic.saveState();
                popScreen();
                return;
            }
            case 62: {
                return;
            }
            case 63: {
                disableInput();
                GameState.campaignMode = false;
                GameState.challengeMode = false;
                GameState.singleLevelMode = false;
                GameState.endlessMode = false;
                GameState.tutorialMode = true;
                // Tutorial: chapter 31 with fresh tables, score 0, and item counts 10 and 2 set to
                // 1 and 99.
                GameState.chapter = 31;
                GameLogic.initEnemyTypes();
                GameLogic.initSlots();
                GameLogic.initInventory();
                GameLogic.initPriceTable();
                GameState.score = 0;
                if (GameState.bestRound <= 0) {
                    GameState.bestRound = 1;
                }
                GameState.roundNumber = 1;
                GameState.matchNumber = 1;
                GameState.itemCounts[10] = 1;
                GameState.itemCounts[2] = 99;
                GameState.loadLevel(GameState.chapter);
                GameState.setScreen(17);
                return;
            }
            case 65: {
                disableInput();
                GameState.campaignMode = false;
                GameState.challengeMode = false;
                GameState.endlessMode = true;
                GameState.tutorialMode = false;
                GameState.singleLevelMode = false;
                GameState.chapter = 32;
                disableInput();
                GameState.setScreen(128);
                return;
            }
            case 66: {
                disableInput();
                GameState.setScreen(69);
                return;
            }
            case 67: {
                disableInput();
                GameState.campaignMode = false;
                GameState.endlessMode = false;
                GameState.tutorialMode = false;
                GameState.challengeMode = false;
                GameState.singleLevelMode = true;
                // randomInt(30) + 1 picks a chapter from 1 to 30.
                GameState.chapter = (byte)(randomInt(30) + 1);
                GameLogic.initEnemyTypes();
                GameLogic.initSlots();
                GameLogic.initInventory();
                GameLogic.initPriceTable();
                GameState.loadLevel((byte)1);
                GameState.score = 0;
                GameState.itemCounts[11] = 1;
                GameState.loadLevel(GameState.chapter);
                GameState.setScreen(17);
                return;
            }
            case 200: {
                AdManager.init(HG.instance, HG.gameCanvas);
                return;
            }
            case 201: {
                enableInput();
                AdManager.reportStatus(26);
                AdManager.loadAdsAsync(true);
                return;
            }
            case 202: {
                AdManager.onBannerClick();
                // A banner click in scene 27 goes to scene 0 and in scene 28 acts as Back.
                switch (HG.currentScene) {
                    case 27: {
                        pushScene(0);
                        return;
                    }
                    case 28: {
                        handleCommand(7);
                        break;
                    }
                }
                return;
            }
            case 203: {
                switch (HG.currentScene) {
                    case 27: {
                        pushScene(0);
                        break;
                    }
                    case 28: {
                        handleCommand(7);
                        break;
                    }
                }
                AdManager.loadAds();
                return;
            }
            case 204: {
                // Reads the extra value of the item at cursorIndex in scene 0, whichever scene is
                // current.
                ExternalAction.execute(ExternalAction.resolve(HG.sceneTable[0][(HG.cursorIndex << 2) + 3]));
                break;
            }
        }
    }
    
    /**
     * Resets GameLogic scroll entries 0, 1 and 4; runs at the end of advanceCursor and of
     * pushScene.
     */
    private static void resetCommandChain() {
        GameLogic.setScroll(0, 0, 0);
        GameLogic.setScroll(1, -2, 0);
        GameLogic.setScroll(4, 0, -1);
    }
    
    public static void enableInput() {
        if (!HG.inputEnabled) {
            HG.inputEnabled = true;
        }
    }
    
    public static void disableInput() {
        if (HG.inputEnabled) {
            HG.inputEnabled = false;
        }
    }
    
    /**
     * Number of four-value items in the scene, counting hidden and non-selectable ones too.
     */
    private static int countItems(final int scene) {
        int count = 0;
        final int entries = HG.sceneTable[scene].length / 4;
        for (int i = 0; i < entries; ++i) {
            ++count;
        }
        return count;
    }
    
    /**
     * Counts items with types 100 to 199, the range the cursor may stop on.
     */
    static int countSelectable(final int scene) {
        int count = 0;
        final int[] items = HG.sceneTable[scene];
        final int entries = items.length / 4;
        int offset = 0;
        for (int i = 0; i < entries; ++i) {
            final int type = items[offset + 2];
            offset += 4;
            if (type > 99 && type < 200) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * Looks up the text id stored first in the item; a negative id gives an empty string.
     */
    private static String getItemText(final int scene, final int item) {
        String text = "";
        final int textId;
        if ((textId = sceneTable[scene][item << 2]) >= 0) {
            text = getLocalString(textId);
        }
        return text;
    }
    
    /**
     * Returns the position of the first item with a type from 100 to 199, or -1 when the scene has
     * none.
     */
    private static int findFirstSelectable(final int scene) {
        int first = -1;
        boolean done = false;
        final int[] items = HG.sceneTable[scene];
        int item = 0;
        while (!done) {
            final int typeOffset;
            // Row lengths are multiples of 4 and the type offset is always 2 more than one, so it
            // never equals the length and the > test ends the scan.
            if ((typeOffset = (item << 2) + 2) > items.length) {
                done = true;
            }
            else {
                final int type = items[typeOffset];
                if (type > 99 && type < 200) {
                    first = item;
                    done = true;
                }
            }
            ++item;
        }
        return first;
    }
    
    /**
     * Returns the position in scene 0 of the first item whose text id is 76, or -1; the position
     * is the array index divided by 4.
     */
    static int findScene(final int scene, final int textId) {
        if (0 >= HG.sceneTable.length) {
            return -1;
        }
        final int[] items = HG.sceneTable[0];
        for (int i = 0; i < items.length; i += 4) {
            if (items[i] == 76) {
                return i / 4;
            }
        }
        return -1;
    }
    
    /**
     * Inserts a command item (type 102) into scene 0 before item position, with textId, command
     * and extra value extra. For position = 2 the new entries start at array index 8. Positions outside 0
     * to itemCount change nothing.
     */
    static void insertCommand(final int scene, final int position, final int textId, final int command, final int n5, final int extra) {
        if (0 >= sceneTable.length) {
            return;
        }
        final int[] items = sceneTable[0];
        final int offset = position << 2;
        if (offset >= 0 && offset <= items.length) {
            final int[] newItems = new int[items.length + 4];
            if (offset == 0) {
                System.arraycopy(items, 0, newItems, 4, items.length);
            }
            else if (offset == items.length) {
                System.arraycopy(items, 0, newItems, 0, items.length);
            }
            else {
                System.arraycopy(items, 0, newItems, 0, offset);
                System.arraycopy(items, offset, newItems, offset + 4, items.length - offset);
            }
            newItems[offset] = textId;
            newItems[offset + 1] = command;
            newItems[offset + 2] = 102;
            newItems[offset + 3] = extra;
            // Only the table row changes; the new item appears once pushScene next builds scene 0.
            sceneTable[0] = newItems;
        }
    }
    
    /**
     * Moves the selection down: on a 151, 153, 154 or 155 item it scrolls one font 2 line and
     * moves on only when the last frame found a following selectable item; on other items it steps
     * to the next one, wrapping to the top, until a selectable item is reached.
     */
    static void advanceCursor() {
        if (countSelectable(HG.currentScene) > 0) {
            final int[] items = HG.sceneTable[HG.currentScene];
            final int type = items[(HG.cursorIndex << 2) + 2];
            final int entries = items.length / 4;
            if (type == 151 || type == 153 || type == 154 || type == 155) {
                // Text items are scrolled through line by line
                scrollBy(HG.scrollOffset - GameState.fonts[2].getHeight());
                // Example: with a 14 pixel font the offset goes from 0 to -14 unless scrollBy
                // clamps it.
                if (HG.canAdvance) {
                    if (HG.nextIndex >= 0) {
                        HG.cursorIndex = HG.nextIndex;
                        return;
                    }
                    ++HG.cursorIndex;
                }
                return;
            }
            // Past the last item the cursor wraps to item 0 and the list jumps to the top; with 7
            // items, position 6 goes to 0.
            if (++HG.cursorIndex >= entries) {
                HG.cursorIndex = 0;
                HG.scrollOffset = 0;
                HG.scrollReset = true;
            }
            final int newType = items[(HG.cursorIndex << 2) + 2];
            // Non-selectable items are skipped by recursion; countSelectable being positive
            // guarantees that it stops.
            if (newType <= 99 || newType >= 200) {
                advanceCursor();
            }
        }
        // Runs even when the scene has nothing selectable.
        resetCommandChain();
        layoutItems(HG.currentScene);
    }
    
    /**
     * Moves the selection up, the mirror of advanceCursor: other items step back or jump to
     * prevIndex, text-like items scroll up one line until the top before stepping back, and going
     * above the first selectable item wraps to the last one.
     */
    static void retreatCursor() {
        final boolean hasSelectable = countSelectable(HG.currentScene) > 0;
        final int startIndex = HG.cursorIndex;
        if (hasSelectable) {
            final int[] items = HG.sceneTable[HG.currentScene];
            final int currentType = items[(HG.cursorIndex << 2) + 2];
            if (currentType != 151 && currentType != 153 && currentType != 154 && currentType != 155) {
                if (HG.prevIndex >= 0 && HG.prevIndex < HG.cursorIndex) {
                    HG.cursorIndex = HG.prevIndex;
                }
                else {
                    --HG.cursorIndex;
                }
            }
            else {
                if (HG.scrollOffset < 0) {
                    scrollBy(HG.scrollOffset + GameState.fonts[2].getHeight());
                }
                else {
                    --HG.cursorIndex;
                }
                // If the item was already at the top and an earlier selectable item exists, the
                // cursor steps back once more.
                if (HG.canRetreat && startIndex == HG.cursorIndex) {
                    --HG.cursorIndex;
                }
            }
            final int firstSelectable = findFirstSelectable(HG.currentScene);
            int lastIndex = -1;
            final int[] scanItems = HG.sceneTable[HG.currentScene];
            for (int j = scanItems.length / 4 - 1; j >= 0; --j) {
                final int type = scanItems[(j << 2) + 2];
                if (type > 99 && type < 200) {
                    lastIndex = j;
                    break;
                }
            }
            // Wrap around to the last selectable item
            if (HG.cursorIndex < firstSelectable) {
                HG.cursorIndex = lastIndex;
                HG.scrollOffset = 0;
                HG.scrollReset = true;
            }
            final int newType = items[(HG.cursorIndex << 2) + 2];
            // Non-selectable items are skipped by recursion.
            if (newType <= 99 || newType >= 200) {
                retreatCursor();
            }
        }
        layoutItems(HG.currentScene);
    }
    
    /**
     * Acts on the item at the cursor: type 101 saves the position and opens scene param, 102 runs
     * command param, 103 sets a checkbox and its save flag. Key flags are cleared afterwards even
     * when the cursor is out of range.
     */
    static void activateItem() {
        final int entries = HG.sceneTable[HG.currentScene].length / 4;
        if (HG.cursorIndex >= 0 && HG.cursorIndex < entries) {
            final int[] items = HG.sceneTable[HG.currentScene];
            final int offset = HG.cursorIndex << 2;
            final int param = items[offset + 1];
            final int group = items[offset + 3];
            switch (items[offset + 2]) {
                case 101: {
                    HG.screenStack.push(new Integer(HG.currentScene));
                    HG.screenStack.push(new Integer(HG.cursorIndex));
                    HG.screenStack.push(new Integer(HG.scrollOffset));
                    pushScene(param);
                    break;
                }
                case 102: {
                    handleCommand(param);
                    break;
                }
                case 103: {
                    // checkIndex is this checkbox's position among the checkboxes, which is how
                    // itemChecked is indexed.
                    int checkIndex = -1;
                    for (int i = 0; i <= HG.cursorIndex; ++i) {
                        if (HG.sceneTable[HG.currentScene][(i << 2) + 2] == 103) {
                            ++checkIndex;
                        }
                    }
                    final int itemCount = countItems(HG.currentScene);
                    // Items sharing the same group act as radio buttons
                    if (group >= 0) {
                        int checkbox = 0;
                        for (int j = 0; j < itemCount; ++j) {
                            if (HG.sceneTable[HG.currentScene][(j << 2) + 2] == 103) {
                                if (HG.sceneTable[HG.currentScene][(j << 2) + 3] == group) {
                                    HG.itemChecked[checkbox] = 2;
                                }
                                ++checkbox;
                            }
                        }
                    }
                    // Example: two boxes in group 0 with the second one chosen end as [2, 1].
                    HG.itemChecked[checkIndex] = 1;
                    // Parameters map to save flags as pushScene reads them back: 0, 1, 2 and 7
                    // select sound modes 0, 1, 2 and 3, while 3 and 4 set and clear flag 4. The
                    // flags reach storage only when command 15 stores them.
                    switch (param) {
                        case 0: {
                            setSaveFlag(0, 1);
                            break;
                        }
                        case 1: {
                            setSaveFlag(1, 1);
                            break;
                        }
                        case 2: {
                            setSaveFlag(2, 1);
                            break;
                        }
                        case 3: {
                            setSaveFlag(4, 1);
                            break;
                        }
                        case 4: {
                            setSaveFlag(4, 0);
                            break;
                        }
                        case 7: {
                            setSaveFlag(3, 1);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        GameState.clearFlags();
    }
    
    /**
     * Measures every item with null graphics, starting at y 0, and returns the total height; it
     * also resets itemCount. Its text and checkbox counters number items the same way as
     * drawScene.
     */
    private static int layoutItems(final int scene) {
        int total = 0;
        final int[] items = HG.sceneTable[scene];
        HG.itemCount = countItems(scene);
        int textIndex = 0;
        int checkIndex = 0;
        int index = 0;
        for (int i = 0; i < HG.itemCount; ++i) {
            final int type = items[(i << 2) + 2];
            switch (type) {
                case 50:
                case 151:
                case 152:
                case 153: {
                    index = textIndex++;
                    break;
                }
                case 103: {
                    index = checkIndex++;
                    break;
                }
            }
            total += drawItem(null, type, HG.itemTexts[i], index, total, i == HG.cursorIndex, items[(i << 2) + 1], items[(i << 2) + 3]);
        }
        return total;
    }
    
    /**
     * Sets scrollOffset to the given value clamped to -(contentHeight - itemHeight) through 0 and
     * returns how far it moved. Example: content 300 in a 200 pixel area allows -100 to 0, so -120
     * becomes -100; content shorter than the area always ends at 0.
     */
    private static int scrollBy(int offset) {
        final int maxScroll = HG.contentHeight - HG.itemHeight;
        if (offset < -maxScroll) {
            offset = -maxScroll;
        }
        if (offset > 0) {
            offset = 0;
        }
        final int shift = HG.scrollOffset - offset;
        HG.scrollOffset -= shift;
        return shift;
    }
    
    /**
     * Restores the previous scene from the top history triplet; an empty history does nothing.
     */
    static void popScreen() {
        if (!HG.screenStack.empty()) {
            final int scroll = ((Integer)HG.screenStack.pop()).intValue();
            final int cursor = ((Integer)HG.screenStack.pop()).intValue();
            pushScene(((Integer)HG.screenStack.pop()).intValue());
            // Cursor and scroll are set after pushScene because pushScene resets both.
            HG.cursorIndex = cursor;
            HG.scrollOffset = scroll;
            GameState.tappedItem = HG.cursorIndex;
        }
    }
    
    /**
     * Builds the scene with the given sceneTable index: resets keys and per-scene state, sizes the
     * list area, applies per-scene table changes, fills soft keys, texts, checkbox states and
     * wrapped lines, measures the content and selects the first selectable item.
     */
    static void pushScene(final int scene) {
        GameState.resetKeys();
        GameState.clearFlags();
        GameState.updateKeys();
        if (scene == 0) {
            GameState.musicTrack = 1;
        }
        HG.itemTexts = null;
        HG.itemLines = null;
        HG.itemCount = 0;
        HG.currentScene = scene;
        final int[] items = HG.sceneTable[HG.currentScene];
        HG.itemCount = countItems(scene);
        // itemTexts was just set to null, so this always allocates a new array.
        if (HG.itemTexts == null || HG.itemTexts.length != HG.itemCount) {
            HG.itemTexts = new String[HG.itemCount];
        }
        int textCount = 0;
        int checkCount = 0;
        boolean hasButtons = false;
        HG.lastSelectable = -1;
        HG.firstSelectable = -1;
        HG.displayFlags = 8;
        HG.listTop = 0;
        HG.listLeft = 0;
        HG.listRight = GameState.screenWidth;
        HG.listBottom = GameState.screenHeight;
        HG.contentHeight = 0;
        HG.markerIndex = -1;
        HG.rightSlot = -1;
        HG.leftSlot = -1;
        HG.rightIcon = -1;
        HG.leftIcon = -1;
        HG.rightText = null;
        HG.leftText = null;
        GameState.tappedItem = 0;
        // List area: below image 0 plus a 4 cell gap, 5 cells in from each side, and above the
        // image 2 strip (index 29).
        listTop = spriteData[5] + 4 * GameState.cellSize / GameState.cellDiv;
        listLeft = 5 * GameState.cellSize / GameState.cellDiv;
        listRight = GameState.screenWidth - 5 * GameState.cellSize / GameState.cellDiv;
        listBottom = GameState.screenHeight - HG.spriteData[29] - 1;
        // Scenes that show ground art end the list above it: half of image 11's height plus image
        // 12's height (indices 137 and 149).
        if (scene != 6 && scene != 8 && scene != 9 && scene != 16 && scene != 17 && scene != 3 && scene != 4) {
            HG.listBottom = GameState.screenHeight - (HG.spriteData[137] / 2 + HG.spriteData[149]);
        }
        // The list is at least half the screen tall but stays above the soft key strip unless that
        // leaves under 24 pixels. Example: a 100 pixel screen, top 40, bottom 60 and a 30 pixel
        // strip: bottom becomes 90, is capped at 68, and stays there since 28 is at least 24.
        if (HG.listBottom - HG.listTop < GameState.screenHeight / 2) {
            HG.listBottom = HG.listTop + GameState.screenHeight / 2;
            if (HG.listBottom > GameState.screenHeight - 2 - HG.spriteData[29]) {
                HG.listBottom = GameState.screenHeight - 2 - HG.spriteData[29];
                if (HG.listBottom - HG.listTop < 24) {
                    HG.listBottom = GameState.screenHeight - 2;
                }
            }
        }
        // Scene specific adjustments of the item table
        switch (scene) {
            case 0: {
                screenStack.removeAllElements();
                break;
            }
            // Scene 1: without saved progress item 0 is hidden and item 1 opens scene 21 instead
            // of 2; item 3 shows only when levelUnlocked[14][0] is 1.
            case 1: {
                if (GameState.savedProgress == 0) {
                    HG.sceneTable[1][2] = -1;
                    HG.sceneTable[1][5] = 21;
                }
                else {
                    HG.sceneTable[1][2] = 102;
                    HG.sceneTable[1][5] = 2;
                }
                if (GameState.levelUnlocked[14][0] == 1) {
                    HG.sceneTable[1][14] = 102;
                }
                else {
                    HG.sceneTable[1][14] = -1;
                }
                GameState.tutorialOffered = false;
                break;
            }
            // Scene 3: item 1 is hidden until any coins or games are recorded, then becomes a left
            // soft key item.
            case 3: {
                if (GameState.totalCoins == 0 && GameState.totalGames == 0) {
                    HG.sceneTable[3][6] = -1;
                    HG.sceneTable[3][5] = -1;
                    break;
                }
                HG.sceneTable[3][5] = 1027;
                HG.sceneTable[3][6] = 1;
                break;
            }
            // cursorIndex still holds the row picked in scene 11, and that row's extra value
            // chooses the text ids of items 0 and 2 here.
            case 16: {
                HG.sceneTable[16][0] = 143 + HG.sceneTable[11][(cursorIndex << 2) + 3];
                HG.sceneTable[16][8] = 122 + HG.sceneTable[11][(cursorIndex << 2) + 3];
                break;
            }
            // Item 0 of scene 17 takes its text id from the extra value of the row picked in scene
            // 10.
            case 17: {
                HG.sceneTable[17][0] = HG.sceneTable[10][(cursorIndex << 2) + 3];
                break;
            }
            case 21: {
                GameState.tutorialOffered = true;
                break;
            }
        }
        HG.scrollOffset = 0;
        // drawHud reads sceneTable[currentScene], so currentScene must already be set; listBottom
        // drops by the text bar height it returns.
        HG.listBottom -= drawHud(null, false, true);
        // Example: listLeft 10 and listRight 230 give itemX 20 and itemWidth 200.
        HG.itemX = HG.listLeft + 10;
        HG.itemY = HG.listTop + 2;
        HG.itemWidth = HG.listRight - HG.listLeft - 10 - 10;
        HG.itemHeight = HG.listBottom - HG.listTop - 2 - 2;
        for (int i = 0; i < HG.itemCount; ++i) {
            final int type = HG.sceneTable[scene][(i << 2) + 2];
            final int param = HG.sceneTable[scene][(i << 2) + 1];
            switch (type) {
                case 1: {
                    HG.leftSlot = param;
                    HG.leftText = getLocalString(items[i << 2]);
                    HG.leftIcon = items[(i << 2) + 3];
                    break;
                }
                case 2: {
                    HG.rightSlot = param;
                    HG.rightText = getLocalString(items[i << 2]);
                    HG.rightIcon = items[(i << 2) + 3];
                    break;
                }
                case 3: {
                    HG.markerIndex = param;
                    break;
                }
                case 5: {
                    HG.displayFlags = param;
                    break;
                }
                case 6: {
                    HG.displayFlags |= param;
                    break;
                }
                case 7: {
                    HG.displayFlags &= ~param;
                    break;
                }
                case 50:
                case 151:
                case 152:
                case 153: {
                    ++textCount;
                    break;
                }
                // Checkboxes fall through to default so they also get their text.
                case 103: {
                    ++checkCount;
                }
                default: {
                    HG.itemTexts[i] = getItemText(scene, i);
                    break;
                }
            }
            // Menu rows (types 100 to 149) make the default left soft key appear at the end.
            if (type > 99 && type < 200) {
                if (HG.firstSelectable == -1) {
                    HG.firstSelectable = i;
                }
                HG.lastSelectable = i;
                if (type > 99 && type < 150) {
                    hasButtons = true;
                }
            }
        }
        if (checkCount > 0) {
            if (HG.itemChecked == null || HG.itemChecked.length != checkCount) {
                HG.itemChecked = new byte[checkCount];
            }
            int checkIndex = 0;
            for (int j = 0; j < HG.itemCount; ++j) {
                if (items[(j << 2) + 2] == 103) {
                    final int param = items[(j << 2) + 1];
                    // Each checkbox starts from the save flag its parameter names, using the same
                    // mapping activateItem writes.
                    int checkState = 2;
                    switch (param) {
                        case 0: {
                            if (isSaveFlagSet(0)) {
                                checkState = 1;
                            }
                            break;
                        }
                        case 1: {
                            if (isSaveFlagSet(1)) {
                                checkState = 1;
                            }
                            break;
                        }
                        case 2: {
                            if (isSaveFlagSet(2)) {
                                checkState = 1;
                            }
                            break;
                        }
                        case 3: {
                            if (isSaveFlagSet(4)) {
                                checkState = 1;
                            }
                            break;
                        }
                        case 4: {
                            if (!isSaveFlagSet(4)) {
                                checkState = 1;
                            }
                            break;
                        }
                        case 7: {
                            if (isSaveFlagSet(3)) {
                                checkState = 1;
                            }
                            break;
                        }
                    }
                    HG.itemChecked[checkIndex] = (byte)checkState;
                    ++checkIndex;
                }
            }
        }
        // Wrapped at itemWidth in font 2; text types get their lines here instead of an entry in
        // itemTexts.
        if (textCount > 0) {
            HG.itemLines = new String[textCount][];
            int textIndex = 0;
            for (int k = 0; k < HG.itemCount; ++k) {
                switch (items[(k << 2) + 2]) {
                    case 50:
                    case 151:
                    case 152: {
                        HG.itemLines[textIndex] = wrapText(getItemText(scene, k), GameState.fonts[2], HG.itemWidth, 0);
                        ++textIndex;
                        break;
                    }
                    case 153: {
                        // Generated texts
                        final int textKind = items[(k << 2) + 1];
                        final Font font = GameState.fonts[2];
                        final int maxWidth = HG.itemWidth;
                        String[] lines = null;
                        String text;
                        switch (textKind) {
                            case 1: {
                                final char[] charArray = new String("23-05-2012").toCharArray();
                                text = "(c) 20" + charArray[8] + charArray[9];
                                text = text + ",\n";
                                text = text + getLocalString(92) + "\n" + getLocalString(1) + "\n";
                                lines = wrapText(text + HG.instance.getAppProperty("MIDlet-Version"), font, maxWidth, 0);
                                break;
                            }
                            case 2: {
                                text = getLocalString(131078) + ": " + getLocalString(131073) + "\n\n" + getLocalString(131079) + ": " + getLocalString(131077) + "\n\n" + getLocalString(131084) + ": " + getLocalString(131076) + "\n\n" + getLocalString(131081) + ", " + getLocalString(131082) + ": " + getLocalString(131075) + "\n\n" + getLocalString(131083) + ": " + getLocalString(75);
                                lines = wrapText(text, font, maxWidth, 0);
                                break;
                            }
                            // Statistics: totals from GameState, then seven unit counts each under
                            // its own label.
                            case 3: {
                                text = "" + getLocalString(65666) + "\n\n";
                                text = text + getLocalString(65669) + "\n" + GameState.totalGames + "\n\n";
                                text = text + getLocalString(65668) + "\n" + GameState.totalWins + "\n\n";
                                text = text + getLocalString(65667) + "\n" + GameState.totalPoints + "\n\n";
                                text = text + getLocalString(88);
                                for (int l = 0; l < 7; ++l) {
                                    text = text + "\n\n" + getLocalString(l + 3) + "\n" + GameState.unitCounts[l];
                                }
                                lines = wrapText(text, font, maxWidth, 0);
                                break;
                            }
                            // Banner text when present; otherwise the lines stay null and drawItem
                            // gives this item no height.
                            case 13: {
                                if (AdManager.bannerText != null) {
                                    text = AdManager.bannerText;
                                    lines = wrapText(text, font, maxWidth, 0);
                                }
                                break;
                            }
                        }
                        HG.itemLines[textIndex] = lines;
                        ++textIndex;
                        break;
                    }
                }
            }
        }
        // Measured only after itemTexts and itemLines exist, since drawItem reads both.
        HG.contentHeight = layoutItems(scene);
        resetCommandChain();
        GameLogic.setScroll(2, -2, 0);
        GameLogic.setBounds(0, HG.itemX, HG.itemY, HG.itemWidth, HG.itemHeight);
        GameLogic.setBounds(1, HG.itemX, HG.itemY, HG.itemWidth, HG.itemHeight);
        // May be -1 when the scene has no selectable item.
        cursorIndex = findFirstSelectable(scene);
        // Default soft keys: the left one with slot 1 when the scene has menu rows, the right one
        // with slot 2 when there is history to go back to.
        if (HG.leftSlot == -1 && hasButtons) {
            HG.leftSlot = 1;
            HG.leftText = getLocalString(112);
            HG.leftIcon = 0;
        }
        if (HG.rightSlot == -1 && HG.screenStack.size() > 0) {
            HG.rightSlot = 2;
            HG.rightText = getLocalString(67);
            HG.rightIcon = 2;
        }
    }
    
    /**
     * Writes all seven settings bytes as record store 1 and leaves the result in recordStatus.
     */
    private static void storeSaveState() {
        writeRecord(1, HG.saveData);
    }
    
    /**
     * Reads the settings from store 1, replacing a missing or wrongly sized record with zeros;
     * when no store exists yet it writes defaults of sound mode 3 with flag 4 set.
     */
    private static void loadSaveState() {
        if (recordStoreExists(1)) {
            HG.saveData = readRecord(1);
            // All-zero settings mean sound mode 0, with every sound off.
            if (HG.saveData == null || HG.saveData.length != 7) {
                HG.saveData = new byte[7];
            }
        }
        else {
            HG.saveData[0] = 0;
            HG.saveData[1] = 0;
            HG.saveData[2] = 0;
            HG.saveData[3] = 1;
            HG.saveData[4] = 1;
            HG.saveData[5] = 0;
            storeSaveState();
        }
    }
    
    // Flags 1 to 3 are exclusive; flag 0 means none of them is set
    private static void setSaveFlag(final int flag, final int value) {
        // Values other than 0 and 1 are ignored. Example: setSaveFlag(2, 1) leaves bytes 1 to 3 as
        // 0, 1, 0.
        if (flag >= -1 && flag < HG.saveData.length && (value == 0 || value == 1)) {
            if (flag == 1 && value == 1) {
                HG.saveData[1] = 1;
                HG.saveData[2] = 0;
                HG.saveData[3] = 0;
            }
            else if (flag == 2 && value == 1) {
                HG.saveData[1] = 0;
                HG.saveData[2] = 1;
                HG.saveData[3] = 0;
            }
            else if (flag == 0 && value == 1) {
                HG.saveData[1] = 0;
                HG.saveData[2] = 0;
                HG.saveData[3] = 0;
            }
            else if (flag == 3 && value == 1) {
                HG.saveData[1] = 0;
                HG.saveData[2] = 0;
                HG.saveData[3] = 1;
            }
            else {
                // Every other case writes the byte directly, so setSaveFlag(1, 0) clears only byte
                // 1.
                HG.saveData[flag] = (byte)value;
            }
        }
    }
    
    /**
     * Flag 0 is derived from bytes 1 to 3 all being 0 and never reads byte 0; other flags test for
     * exactly 1.
     */
    public static boolean isSaveFlagSet(final int flag) {
        if (flag < -1 || flag >= HG.saveData.length) {
            return false;
        }
        if (flag == 0) {
            if (HG.saveData[1] == 0 && HG.saveData[2] == 0 && HG.saveData[3] == 0) {
                return true;
            }
        }
        else if (HG.saveData[flag] == 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Sets the drawing rectangle used by drawSprite and the Graphics clip; graphics must not be
     * null, which is why drawItem calls it only when drawing.
     */
    public static void viewport(final Graphics graphics, final int x, final int y, final int width, final int height) {
        HG.viewY = y;
        HG.viewX = x;
        HG.viewRight = x + width;
        HG.viewBottom = y + height;
        HG.viewWidth = width;
        HG.viewHeight = height;
        HG.fullViewport = (x == 0 && y == 0 && width == GameState.screenWidth && height == GameState.screenHeight);
        applyClip(graphics);
    }
    
    /**
     * Copies the viewport into the clip fields and sets it as the Graphics clip.
     */
    public static void applyClip(final Graphics graphics) {
        final int x = HG.viewX;
        final int y = HG.viewY;
        final int width = HG.viewWidth;
        final int height = HG.viewHeight;
        HG.clipX = x;
        HG.clipY = y;
        graphics.setClip(x, y, width, height);
        HG.clipRight = x + width;
        HG.clipBottom = y + height;
        HG.clipChanged = true;
        HG.clipChanged = false;
    }
    
    /**
     * Height kept in byte 2 of the packed metrics by loadFontMetrics, read back as a signed byte.
     */
    public static int fontHeight(final int fontIndex) {
        return (byte)(GameState.fontMetrics[fontIndex] >> 16);
    }
    
    // fontIndex 99 draws digits from a sprite sheet; style selects shadow or outline
    public static void drawText(final Graphics graphics, int x, int y, final String text, int fontIndex, final int anchor, final int style, final int color, final int shadowColor) {
        if (fontIndex < 3) {
            // Fonts 0 to 2 are shifted by their measured ink offsets so the drawing point matches
            // the top-left of the ink.
            x += (byte)GameState.fontMetrics[fontIndex];
            y += (byte)(GameState.fontMetrics[fontIndex] >> 8);
        }
        if (text == null) {
            return;
        }
        // Sprite digits fall back to font 0 when the image given as style is not loaded.
        if (fontIndex == 99 && HG.images[style] == null) {
            fontIndex = 0;
        }
        if (fontIndex == 99) {
            // For sprite digits, style is the image index and each digit is one frame of its
            // width. Anchor nibbles are this method's own: high 16 centres and 32 bottom-aligns,
            // low 1 centres and 2 right-aligns. Example: "42" with 10 pixel frames and low nibble
            // 1 starts 10 pixels left of x.
            final short charWidth = HG.spriteData[style * 12 + 4];
            final int length = text.length();
            switch (anchor & 0xF0) {
                case 16: {
                    y -= HG.spriteData[style * 12 + 5] >> 1;
                    break;
                }
                case 32: {
                    y -= HG.spriteData[style * 12 + 5];
                    break;
                }
            }
            switch (anchor & 0xF) {
                case 1: {
                    x -= charWidth * length >> 1;
                    break;
                }
                case 2: {
                    x -= charWidth * length;
                    break;
                }
            }
            for (int i = 0; i < length; ++i) {
                final int digit;
                // Characters outside '0' up to the image's column count are skipped but still
                // advance x.
                if ((digit = text.charAt(i) - 48) >= 0 && digit < HG.spriteData[style * 12 + 1]) {
                    drawSprite(graphics, x, y, style, digit);
                }
                x += charWidth;
            }
            return;
        }
        // The same anchor nibbles for fonts, using the measured font height and the string width.
        switch (anchor & 0xF0) {
            case 16: {
                y -= fontHeight(fontIndex) >> 1;
                break;
            }
            case 32: {
                y -= fontHeight(fontIndex);
                break;
            }
        }
        final Font font = GameState.fonts[fontIndex];
        graphics.setFont(font);
        switch (anchor & 0xF) {
            case 1: {
                x -= font.stringWidth(text) >> 1;
                break;
            }
            case 2: {
                x -= font.stringWidth(text);
                break;
            }
        }
        // Style 1 draws a shadow at (+1, +1) in shadowColor. Style 2 swaps the colours and returns early.
        // Style 3 outlines in all eight directions.
        switch (style & 0x7) {
            case 1: {
                graphics.setColor(shadowColor);
                graphics.drawString(text, x + 1, y + 1, 20);
                break;
            }
            case 2: {
                graphics.setColor(color);
                graphics.drawString(text, x + 1, y + 1, 20);
                graphics.setColor(shadowColor);
                graphics.drawString(text, x, y, 20);
                return;
            }
            case 3: {
                graphics.setColor(shadowColor);
                graphics.drawString(text, x - 1, y - 1, 20);
                graphics.drawString(text, x + 1, y - 1, 20);
                graphics.drawString(text, x + 1, y + 1, 20);
                graphics.drawString(text, x - 1, y + 1, 20);
                graphics.drawString(text, x, y - 1, 20);
                graphics.drawString(text, x, y + 1, 20);
                graphics.drawString(text, x - 1, y, 20);
                graphics.drawString(text, x + 1, y, 20);
                break;
            }
        }
        // The main text is drawn last, over any shadow or outline.
        graphics.setColor(color);
        graphics.drawString(text, x, y, 20);
    }
    
    /**
     * Loads every image whose spriteData field 11 is 1 from resource /i and drops those marked 0,
     * sets each loaded image's frame size, and advances the loading dialog's progress.
     */
    public static void loadImages() {
        final int startProgress = GameState.dialog.progress;
        int size = 0;
        short entryId = -1;
        DataInputStream dataInputStream;
        try {
            dataInputStream = new DataInputStream(HG.images.getClass().getResourceAsStream("/i"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        for (int i = 0; i < HG.images.length; ++i) {
            // Images marked 0 are dropped before any loading starts.
            if (HG.spriteData[i * 12 + 11] == 0) {
                HG.images[i] = null;
            }
        }
        Image image = null;
        for (int j = 0; j < HG.images.length; ++j) {
            final short resourceId;
            // The stream only moves forward, so an image is found only when its id is not below
            // the entry read last; images are found only in ascending id order.
            if (HG.spriteData[j * 12 + 11] == 1 && HG.images[j] == null && (resourceId = HG.spriteData[j * 12]) != -1) {
                try {
                    // The image file is a sequence of (id, length, data) entries
                    while (entryId < resourceId) {
                        entryId = dataInputStream.readShort();
                        size = dataInputStream.readInt();
                        if (entryId < resourceId) {
                            dataInputStream.skipBytes(size);
                        }
                    }
                    if (entryId == resourceId) {
                        final byte[] data = new byte[size];
                        dataInputStream.readFully(data, 0, size);
                        image = Image.createImage(data, 0, size);
                    }
                    HG.images[j] = image;
                    if (image != null) {
                        // Frame size is image size divided by columns and rows: a 120 by 40 image
                        // with 4 columns and 2 rows gives 30 by 20 frames.
                        HG.spriteData[j * 12 + 4] = (short)(image.getWidth() / HG.spriteData[j * 12 + 1]);
                        HG.spriteData[j * 12 + 5] = (short)(image.getHeight() / HG.spriteData[j * 12 + 2]);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Progress runs from its value on entry up to 100. Example: starting at 40 with 50
            // images, image 25 reports 70.
            GameState.dialog.progress = (100 - startProgress) * j / HG.images.length + startProgress;
            // Yielding lets other threads run between images.
            Thread.yield();
        }
        try {
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // Frames with bit 0x4000 refer to the frame table, others encode column, row and transform
    public static void drawSprite(final Graphics graphics, int x, int y, final int imageIndex, final int frame) {
        // Image -1, an image that is not loaded, or frame -1 draw nothing.
        if (imageIndex == -1) {
            return;
        }
        final Image image;
        if ((image = HG.images[imageIndex]) != null && frame != -1) {
            final int base = imageIndex * 12;
            final short anchor = HG.spriteData[base + 3];
            final int frameIndex = (frame & 0x4000) == 0 ? -1 : frame & 0x3FFF;
            int width;
            int height;
            int transform;
            int srcX;
            int srcY;
            if (frameIndex != -1) {
                final int entry = frameIndex * 7;
                final short col = HG.frameData[entry];
                final short row = HG.frameData[entry + 1];
                width = HG.frameData[entry + 2];
                height = HG.frameData[entry + 3];
                transform = HG.frameData[entry + 6];
                x += HG.frameData[entry + 4];
                y += HG.frameData[entry + 5];
                // Width -1 means the frame is a grid cell of the image's frame size at column and
                // row; otherwise column and row are the source x and y.
                if (width == -1) {
                    width = HG.spriteData[base + 4];
                    height = HG.spriteData[base + 5];
                    srcX = width * col;
                    srcY = height * row;
                }
                else {
                    srcX = col;
                    srcY = row;
                }
            }
            else {
                // Example: frame 0x0123 takes column 3, row 2 and transform 1.
                final int col = frame & 0xF;
                final int row = frame >> 4 & 0xF;
                transform = frame >> 8 & 0xFF;
                width = HG.spriteData[base + 4];
                height = HG.spriteData[base + 5];
                srcX = width * col;
                srcY = height * row;
            }
            // Anchor bits: 1 centres and 8 right-aligns horizontally, 2 centres and 32
            // bottom-aligns vertically.
            if (anchor != 0) {
                if ((anchor & 0x1) != 0x0) {
                    x -= width >> 1;
                }
                else if ((anchor & 0x8) != 0x0) {
                    x -= width;
                }
                if ((anchor & 0x2) != 0x0) {
                    y -= height >> 1;
                }
                else if ((anchor & 0x20) != 0x0) {
                    y -= height;
                }
            }
            // The per-image offsets in fields 6 and 7 apply after anchoring.
            final int left = x + HG.spriteData[base + 6];
            final int top = y + HG.spriteData[base + 7];
            final int right;
            final int bottom;
            // Sprites lying wholly outside the viewport are skipped.
            if (left > HG.viewRight || top > HG.viewBottom || (right = left + width) < HG.viewX || (bottom = top + height) < HG.viewY) {
                return;
            }
            int sx = srcX;
            int sy = srcY;
            int dx = left;
            int dy = top;
            // Partial viewports trim the source rectangle by hand. Example: left 5 with viewX 10
            // cuts 5 pixels, moving sx 5 to the right and drawing at x 10.
            if (!HG.fullViewport) {
                if (left < HG.viewX) {
                    width += left - HG.viewX;
                    sx -= left - HG.viewX;
                    dx = HG.viewX;
                }
                if (right > HG.viewRight) {
                    width -= right - HG.viewRight;
                }
                if (top < HG.viewY) {
                    height += top - HG.viewY;
                    sy -= top - HG.viewY;
                    dy = HG.viewY;
                }
                if (bottom > HG.viewBottom) {
                    height -= bottom - HG.viewBottom;
                }
                if (width < 0 || height < 0) {
                    return;
                }
            }
            if (HG.clipChanged) {
                if (!(sx >= HG.clipX && sy >= HG.clipY && sx + width <= HG.clipRight && sy + height <= HG.clipBottom)) {
                    applyClip(graphics);
                }
            }
            // Anchor 20 is TOP | LEFT, so dx and dy are the final top-left corner.
            graphics.drawRegion(image, sx, sy, width, height, transform, dx, dy, 20);
        }
    }
    
    /**
     * slot[3] is the animation and slot[4] the position in it, starting at 2. slot[6] is the
     * frame and slot[5] takes the animation's first value unless that is -1.
     */
    public static void selectAnimFrame(final int[] slot, final int animId) {
        if (animId != -1) {
            final short[] anim = HG.animData[animId];
            slot[6] = anim[2];
            final short next = anim[1];
            final short first = anim[0];
            if (next != -2) {
                if (first != -1) {
                    slot[5] = first;
                }
                slot[3] = animId;
                slot[4] = 2;
                return;
            }
            // -2 selects one of the listed animations at random
            selectAnimFrame(slot, anim[randomRange(2, anim.length - 1)]);
        }
        else {
            slot[3] = animId;
        }
    }
    
    /**
     * Steps slot[4] to the next frame value and stores it in slot[6]; past the end it switches to
     * the chained animation in anim[1], and -1 there stops the animation. Example: three frames
     * use positions 2, 3 and 4, then the chain follows.
     */
    public static void advanceAnim(final int[] slot) {
        final int animId;
        if ((animId = slot[3]) != -1) {
            final short[] anim = HG.animData[animId];
            final int pos = slot[4] + 1;
            if (pos >= anim.length) {
                selectAnimFrame(slot, anim[1]);
                return;
            }
            slot[6] = anim[pos];
            slot[4] = pos;
        }
    }
    
    /**
     * Reads /gt into three tables. Each image entry is a short id, followed when the id is not -1
     * by eleven bytes for fields 1 to 3 and 6 to 10; frame entries are 11 bytes; each animation is
     * two shorts, a length byte and that many shorts. Frame sizes come later from loadImages, and
     * a failure leaves the tables as far as they were read.
     */
    public static void loadSpriteData() {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(HG.instance.getClass().getResourceAsStream("/gt"));
            final short count = dataInputStream.readShort();
            HG.images = new Image[count];
            HG.spriteData = new short[count * 12];
            for (int i = 0; i < count; ++i) {
                final int base = i * 12;
                HG.spriteData[base] = dataInputStream.readShort();
                if (HG.spriteData[base] != -1) {
                    HG.spriteData[base + 1] = (short)dataInputStream.readUnsignedByte();
                    HG.spriteData[base + 2] = (short)dataInputStream.readUnsignedByte();
                    HG.spriteData[base + 3] = (short)dataInputStream.readUnsignedByte();
                    HG.spriteData[base + 6] = dataInputStream.readShort();
                    HG.spriteData[base + 7] = dataInputStream.readShort();
                    HG.spriteData[base + 8] = (short)dataInputStream.readUnsignedByte();
                    HG.spriteData[base + 9] = dataInputStream.readShort();
                    HG.spriteData[base + 10] = (short)dataInputStream.readUnsignedByte();
                }
            }
            final short frameCount = dataInputStream.readShort();
            HG.frameData = new short[frameCount * 7];
            for (int j = 0; j < frameCount; ++j) {
                final int base = j * 7;
                HG.frameData[base] = (short)dataInputStream.readUnsignedByte();
                HG.frameData[base + 1] = (short)dataInputStream.readUnsignedByte();
                HG.frameData[base + 2] = dataInputStream.readShort();
                HG.frameData[base + 3] = dataInputStream.readShort();
                HG.frameData[base + 4] = dataInputStream.readShort();
                HG.frameData[base + 5] = dataInputStream.readShort();
                HG.frameData[base + 6] = (short)dataInputStream.readUnsignedByte();
            }
            final short animCount = dataInputStream.readShort();
            HG.animData = new short[animCount + 1][];
            // Index 0 is a placeholder, so animation ids from the file start at 1.
            HG.animData[0] = new short[] { -1, -1 };
            for (int k = 1; k <= animCount; ++k) {
                final short first = dataInputStream.readShort();
                final short next = dataInputStream.readShort();
                final int animLength = dataInputStream.readUnsignedByte();
                HG.animData[k] = new short[animLength + 2];
                final short[] anim = HG.animData[k];
                anim[0] = first;
                anim[1] = next;
                for (int l = 0; l < animLength; ++l) {
                    anim[l + 2] = dataInputStream.readShort();
                }
            }
        }
        catch (Exception ex) {}
        finally {
            try {
                dataInputStream.close();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Returns the eight-int state used with selectAnimFrame and advanceAnim: no animation in
     * slot[3] and slot[4] (-1), imageIndex in slot[5], and zero elsewhere.
     */
    public static int[] createSlotState(final int n, final int n2, final int imageIndex, final int n4) {
        final int[] slot = new int[8];
        slot[1] = 0;
        slot[2] = 0;
        slot[3] = -1;
        slot[4] = -1;
        slot[5] = imageIndex;
        slot[6] = 0;
        slot[7] = 0;
        return slot;
    }
    
    /**
     * Hands end-of-run configuration to two helper objects, each through its own new Hashtable, so
     * the field ends up holding the second table.
     */
    public void old_da(final boolean unconditional) {
        HG.configHashTable = new Hashtable();
        HG.configHashTable.put("propId", "YOUR_PROP_ID");
        HG.configHashTable.put("analyticsName", "ExampleStudio");
        new VservAgent(this, HG.configHashTable).showAtEnd();
        HG.configHashTable = new Hashtable();
        HG.configHashTable.put("cache", "YOUR_APP_ID");
        HG.configHashTable.put("categoryId", "18");
        HG.configHashTable.put("showAt", "both");
        HG.configHashTable.put("appId_end", "YOUR_APP_ID");
        HG.configHashTable.put("viewMandatory_end", "false");
        new VservManager(this, HG.configHashTable).showAtEnd();
    }
    
    /**
     * Pauses the game only once the canvas exists.
     */
    public void pauseApp() {
        if (HG.gameCanvas != null) {
            GameState.pauseGame();
        }
    }
    
    protected void startMainApp() {
    }
    
    public void commandAction(final Command command, final Displayable displayable) {
    }
    
    /**
     * Sets up the application: the start helper runs on every call, but everything after the
     * canvas check happens only while gameCanvas is null.
     */
    public void constructorMainApp() {
        HG.configHashTable = new Hashtable();
        HG.configHashTable.put("propId", "YOUR_PROP_ID");
        HG.configHashTable.put("analyticsName", "ExampleStudio");
        new VservAgent(this, HG.configHashTable).showAtStart();
        this.configCount = -1;
        // Set before any resource read, since openResource and the other loaders look resources up
        // through instance.
        HG.instance = this;
        if (HG.gameCanvas != null) {
            return;
        }
        HG.gameCanvas = new GameState(this);
        GameState.palette = this.readConfigInts();
        GameState.fonts = loadFonts();
        // Needs GameState.fonts from the line above, since it measures each of the three fonts.
        loadFontMetrics();
        Display.getDisplay(this).setCurrent(HG.gameCanvas);
        GameState.tickScale = 2;
        HG.gameCanvas.gameThread = new Thread(HG.gameCanvas);
        HG.gameCanvas.gameThread.start();
        // Settings load after the game thread has started, and input is disabled before screen 2
        // is set.
        loadSaveState();
        disableInput();
        GameState.setScreen(2);
    }
    
    /**
     * The first call marks the start sequence as running and passes start configuration to two
     * helper objects; every later call goes to startMainApp.
     */
    protected void old_sa() {
        if (HG.isStartInstanceRunning) {
            this.startMainApp();
            return;
        }
        HG.isStartInstanceRunning = true;
        HG.configHashTable = new Hashtable();
        HG.configHashTable.put("propId", "YOUR_PROP_ID");
        HG.configHashTable.put("analyticsName", "ExampleStudio");
        new VservAgent(this, HG.configHashTable).showAtStart();
        HG.configHashTable = new Hashtable();
        HG.configHashTable.put("cache", "YOUR_APP_ID");
        HG.configHashTable.put("viewMandatory_start", "false");
        HG.configHashTable.put("categoryId", "18");
        HG.configHashTable.put("showAt", "both");
        HG.configHashTable.put("appId_start", "YOUR_APP_ID");
        new VservManager(this, HG.configHashTable).showAtStart();
    }
    
    public void old_con() {
    }
    
    /**
     * Runs the start sequence by an external hook's result: 0 runs old_con and old_sa, 2 runs only
     * old_sa, and any other value does nothing.
     */
    protected final void startApp() throws MIDletStateChangeException {
        final int mr_startApp = MobileRated.mr_startApp(this);
        if (mr_startApp == 0) {
            this.old_con();
            this.old_sa();
        }
        else if (mr_startApp == 2) {
            this.old_sa();
        }
    }
    
    /**
     * Runs old_da, then throws MIDletStateChangeException when the external hook returns true,
     * which under MIDP asks the platform not to destroy the MIDlet when unconditional is false.
     */
    protected final void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
        this.old_da(unconditional);
        if (MobileRated.mr_destroyApp(unconditional)) {
            throw new MIDletStateChangeException();
        }
    }
    
    /**
     * Runs the end-of-run helpers without the hook check; command 11 calls it.
     */
    public final void destroyApp2(final boolean unconditional) {
        this.old_da(unconditional);
    }
    
    /**
     * Calls notifyDestroyed only when the external hook returns false.
     */
    public final void notifyDestroyed2() {
        if (!MobileRated.mr_notifyDestroyed()) {
            this.notifyDestroyed();
        }
    }
}
