import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the game's Canvas; its shared state lives in static fields. paintScreen draws one whole
 * screen for a given screen number.
 */
public final class GameState extends Canvas implements Runnable {
    static GameEngine current = null;
    private GameMidlet midlet;
    public static boolean flipped = false;
    static int screenWidth = 0;
    static int screenHeight = 0;
    static int[] palette;
    static Font[] fonts;
    private static Image backImage = null;
    private static int paletteIndex2 = 0;
    static DialogBox dialog;
    public static int stateIndex = 0;
    public static short scrollX = 0;
    public static short actorOffsetX = 0;
    public static short actorOffsetY = 0;
    public static short panelBaseY;
    public static short groundY;
    private static short panelBottomY;
    public static short hpBarOffset;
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
    public static short hudLineY;
    public static short stripWidth;
    public static short stripOffset;
    public static short trackWidth;
    public static boolean hasBonus;
    public static int bannerX;
    private static int bonusY;
    public static int bonusType2;
    /**
     * Lengths are written as n * cellSize / cellDiv, which is twice the design unit with the
     * defaults 4 and 2. Multiplying first keeps precision: with cellSize 3, 4 * 3 / 2 is 6, where
     * 4 * (3 / 2) would be 4. A divisor of (cellDiv << 1) gives half units, so 25 * 4 / 4 = 25.
     */
    public static short cellDiv = 2;
    public static short cellSize = 4;
    public static int overlayState;
    public static short fastSpeed = 600;
    public static short selectedSlot = 0;
    public static short timerB = 0;
    public static short phase = 0;
    public static short spriteCount = 50;
    public static short[][] spriteData;
    public static short[][] coinData;
    public static short[][] obstacleData;
    public static short score;
    public static boolean sawMode = false;
    public static short bulletSpeed;
    public static short shakeTimer = 0;
    public static short levelId = 0;
    public static short lineHeight = 15;
    public static short baseSize = 70;
    public static byte screenId = 1;
    public static short cameraX = 0;
    public static String[] messageLines;
    public static short messageTimer;
    private static String caption;
    private static short captionTimer;
    public static byte[] soundIndex;
    public static boolean musicOn;
    private static boolean blockedRight;
    public static short flashState;
    public static short menuSelection;
    public static short countdown;
    public static short lockTimer;
    public static byte[] beatTable;
    public static String statusText;
    public static boolean showStats;
    private static int progressPercent;
    private static String[] labels;
    public static int[][] choiceSlots;
    public static int choiceCount;
    public static byte[][] slotTable;
    private static int lifeCount;
    public static int frameCount;
    public static int frameIndex;
    private static int offsetX2;
    private static int offsetY2;
    private static int offsetBase;
    private static int baseX;
    private static int baseY;
    private static int fontIndex;
    public static int fontStyle;
    public static int fadePercent;
    public static int pendingScreen;
    public static int hudValue;
    public static boolean fastMode;
    public static boolean inMenu;
    public static boolean canSwap;
    private static int spinFrame;
    private static int blinkTimer;
    private static int buttonX;
    private static int buttonY;
    public static int[][] hitBoxes;
    private static int fontIndexAlt;
    private static int labelY;
    private static int titleY;
    private static int floorY;
    private static int floorY2;
    private static int skyTop;
    private static int skyBandY;
    private static int skyBandHeight;
    private static int bannerY;
    private static int[][] starPositions;
    public static short[] itemSlots2;
    public static short itemSlotCount;
    private static int slideY;
    private static int buttonYOffset;
    public static short cursorCol;
    public static short cursorRow;
    private static short hintVisible;
    public static short[] meterLevels;
    private static short meterMax;
    private static short meterMode;
    private static Object[] layoutSprite;
    private static int layoutX;
    private static int layoutY;
    public static Object[] menuItems;
    public static int popupHeight;
    public static int popupWidth;
    public static int popupX;
    public static int popupY;
    private static boolean craftedFlag;
    private static short infoY;
    private static short infoBarY;
    private static short infoBarHeight;
    private static short gaugeY;
    private static short rowY;
    private static short gaugeX;
    public static byte chapter = 1;
    public static Object[] avatarSprite;
    public static int avatarWidth;
    private static int avatarX;
    private static int avatarY;
    public static int[] scriptData;
    public static Object[] dialogSprite;
    public static int dialogHeight;
    public static int dialogWidth;
    private static int dialogX;
    private static int dialogY;
    private static short panelTop;
    private static short panelBottom;
    private static int actionX;
    private static int actionY;
    private static int actionBtnX;
    private static int actionBtnWidth;
    private static int actionFlagA;
    private static int menuBaseY;
    private static int boxY;
    private static int boxX;
    private static int boxHeight;
    private static int boxFlag;
    private static int leftBtnX;
    private static int rightBtnX;
    private static int leftBtnOffset;
    private static int leftBtnLift;
    private static int rightBtnOffset;
    public static int menuAnimState;
    public static int leftButtonState;
    public static int rightButtonState;
    public static int actionBtnState;
    private static int iconFrameBase;  // 图标帧基值
    private static int highlightFrame; // 高亮按钮帧
    private static int flashFlag;     // 闪烁标志
    private static int optionType;    // 选项类型1
    private static int optionType2;   // 选项类型2
    private static int animTick;      // 动画计时器
    private static int iconVariant;   // 图标变体
    public static short maxWeight = 100;
    public static short scoreCurrent = 0;
    public static short coins2 = 0;
    private static int rowBaseY;
    private static int gaugeBaseX;
    private static int rowWidth;
    private static int rowSpacing;
    private static int scrollBaseY;
    private static int bgLineY;
    private static int fenceY;
    private static int shelfY;
    private static int layerBaseY;
    public static int selectedItem;
    public static int[] itemX;
    private static int[] itemLift;
    private static int[] itemBob;
    private static int scrollLimit;
    public static int unlockedCount;
    private static int scrollOffset;
    private static int countA;
    private static int countB;
    private static int countC;
    private static int countD;
    public static boolean isCrafting;
    private static int iconTypeA;
    private static int iconTypeB;
    private static int headerY;
    private static int leftTextX;
    private static int rightTextX;
    private static int bottomY;
    private static int midX;
    private static int barHeight;
    private static int barY;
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
                    // The palette entry is 19 + paletteIndex2, so palette[19] for 0. An index out
                    // of range or a null palette is caught, and the screen is filled white
                    // instead.
                    g.setColor(palette[25 - 5 + (paletteIndex2 - 1)]);
                } catch (Exception e) {
                    g.setColor(0xFFFFFF);
                }
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (backImage != null) {
                    int imgY = screenHeight / 2;
                    // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen.
                    g.drawImage(backImage, screenWidth / 2, imgY, 3);
                }
                break;
            }
            case 5: {
                g.setColor(0x820812);
                g.fillRect(0, 0, screenWidth, screenHeight);
                GameMidlet.drawSprite(g, screenWidth >> 1, screenHeight >> 1, 0, 0);
                break;
            }
            case 6: {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (layoutSprite != null) {
                    if (flipped) {
                        HudRenderer.setLayoutOffset(layoutSprite, 0, 0);
                    } else {
                        HudRenderer.setLayoutOffset(layoutSprite, 0, 1);
                    }
                    HudRenderer.paintLayout(g, layoutSprite, layoutX, layoutY, 0x14);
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
                            int drawImage = 0;
                            int drawImage2 = 0;
                            int textGap = lineH;
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            g.setColor(0x6989AF);
                            String[] dsbTexts = GameMidlet.wrapText(GameMidlet.getLocalString(0x72), fonts[2], screenWidth - 4 * cellSize / cellDiv, 0);
                            if (backImage != null) {
                                drawImage = backImage.getHeight();
                                drawImage2 = backImage.getHeight() / 2;
                            }
                            int mHeight = drawImage2 + (screenHeight >> 1);
                            int dsb_y;
                            // 内容总高超出可用高度时整体上移，否则在图片与文字间留出间隔
                            if ((dsb_y = drawImage + (lineH * dsbTexts.length + (lineH << 1) + 8 + 4 + 4)) > mHeight) {
                                cy -= dsb_y - mHeight;
                            } else {
                                textGap = lineH + (mHeight - dsb_y) / 2;
                            }
                            if (backImage != null) {
                                g.drawImage(backImage, cx, cy, 3);
                                cy = cy + backImage.getHeight() / 2 + textGap;
                            }
                            g.setColor(0x000000);
                            // The try wraps the whole loop, so a failing drawString also drops
                            // every line after it.
                            try {
                                for (int i = 0; i < dsbTexts.length; i++) {
                                    // Anchor 17 is HCENTER | TOP.
                                    g.drawString(dsbTexts[i], cx, cy, 17);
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
                                GameMidlet.drawText(g, cx, cy - lineH, GameMidlet.getLocalString(0x72), 1, 1, 1, palette[10], palette[6]);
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
                        if (GameMidlet.imageInfo[64] > 0) {
                            GameMidlet.drawSprite(g, cx - (screenWidth >> 1) / 2, cy + 2, 4, 0);
                            // The tiled part shrinks as progress rises. It spans (half the screen
                            // minus the width of sprite 4) * (100 - progress) / 100. With a 20 px
                            // cap on a 240 px screen, 25 percent leaves 75 px and 100 percent
                            // leaves 0.
                            int dsb_width = ((screenWidth >> 1) - GameMidlet.imageInfo[52]) * (100 - progress) / 100;
                            // Whole tiles of sprite 6 fill the width. The one extra tile after
                            // this loop ends flush at dsb_width to cover the remainder.
                            for (int dsb_x = 0; dsb_x < dsb_width / GameMidlet.imageInfo[76]; dsb_x++) {
                                GameMidlet.drawSprite(g, cx - (screenWidth >> 1) / 2 + GameMidlet.imageInfo[52] + dsb_x * GameMidlet.imageInfo[76],
                                        cy + cellSize * 25 / (cellDiv << 1), 6, 0);
                            }
                            // When the width is less than one tile, that extra tile would start
                            // left of the bar. The clip keeps it off the start cap, and clipRect
                            // intersects with the clip already set.
                            if (dsb_width < GameMidlet.imageInfo[76]) {
                                g.clipRect(cx - (screenWidth >> 1) / 2 + GameMidlet.imageInfo[52], 0, screenWidth, screenHeight);
                            }
                            GameMidlet.drawSprite(g, cx - (screenWidth >> 1) / 2 + GameMidlet.imageInfo[52] + dsb_width - GameMidlet.imageInfo[76],
                                    cy + cellSize * 25 / (cellDiv << 1), 6, 0);
                            GameMidlet.applyClip(g);
                            // The marker's frame, dsb_width % 2, flips as the width changes.
                            GameMidlet.drawSprite(g, cx - (screenWidth >> 1) / 2 + GameMidlet.imageInfo[52] + dsb_width - cellSize * 6 / cellDiv,
                                    cy + cellSize * 11 / (cellDiv << 1) - 1, 5, dsb_width % 2);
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
                    actorOffsetX = (short) (-4 * cellSize / cellDiv + GameMidlet.randomInt(2));
                    if (flipped) {
                        actorOffsetX = (short) (-4 * cellSize / cellDiv);
                    }
                }
                // The sprite layer is drawn three times, shifted by -cellWidth, 0 and +cellWidth,
                // so it repeats across its wrap point while it scrolls. The scroll is cameraX
                // scaled by cellWidth / trackWidth: with trackWidth 1000 and cellWidth 240,
                // cameraX 500 moves the layer 120 px.
                for (short qe_m = -1; qe_m <= 1; qe_m++) {
                    for (short j = 0; j < spriteCount; j++) {
                        int spriteRenderX;
                        // Entries at sprite * 12 + 4 and sprite * 12 + 5 are read throughout as a
                        // sprite's width and height. A copy is skipped when it starts right of the
                        // screen or ends fully left of x = 0, judged by the width of sprite
                        // backdropIndex + spriteData[j][4].
                        if ((spriteRenderX = spriteData[j][0] - cameraX * cellWidth / trackWidth + qe_m * cellWidth) <= screenWidth
                                && spriteRenderX >= -GameMidlet.imageInfo[(backdropIndex + spriteData[j][4]) * 12 + 4]) {
                            GameMidlet.drawSprite(g, spriteRenderX, spriteData[j][2], backdropIndex + spriteData[j][4], 0);
                        }
                    }
                }
                int bottomScrollX = cameraX * cellWidth / trackWidth;
                HudRenderer.drawTiledRow(g, panelBottomY, bottomScrollX, tileWidth, lineHeight);
                // 顶部视差背景
                int baseLineY_parallax = cameraX * parallaxScale / trackWidth;
                HudRenderer.drawTileRowTop(g, baseLineY_parallax, baseLineY, keyState);
                short baseLineY_branchOffsetY = (short) (baseLineY - GameMidlet.imageInfo[785]);
                // fastSpeed % 4 / 2 steps 0, 0, 1, 1 as fastSpeed advances. This is a one-pixel
                // bob that changes every second tick: 600 gives 0 and 602 gives 1.
                short baseLineY_branchAnimY = (short) (baseLineY_branchOffsetY + fastSpeed % 4 / 2);
                // The loop always reads 100 rows, so obstacleData must hold at least 100. Rows
                // with state 0 are skipped.
                for (short qe_m = 0; qe_m < 100; qe_m++) {
                    if (obstacleData[qe_m][3] != 0) {
                        int qe_tmp;
                        // The obstacle x is mapped into this layer's scale (x * parallaxScale /
                        // tileStride) and the scaled camera is subtracted. It is then moved by one
                        // wrapWidth when it lies more than half a trackWidth away on either side,
                        // so each obstacle is drawn once, at its nearest repeat. Frame (state - 1)
                        // / 2 maps states 1 and 2 to frame 0 and states 3 and 4 to frame 1.
                        if ((qe_tmp = obstacleData[qe_m][0] * parallaxScale / tileStride - cameraX * parallaxScale / trackWidth) > trackWidth / 2) {
                            qe_tmp -= wrapWidth;
                        }
                        if (qe_tmp < -trackWidth / 2) {
                            qe_tmp += wrapWidth;
                        }
                        GameMidlet.drawSprite(g, qe_tmp, baseLineY_branchAnimY + layerHeight / 2, 65, (obstacleData[qe_m][3] - 1) / 2);
                    }
                }
                if (fastMode || canSwap) {
                    stripeOffset = (short) (bottomScrollX % (tileWidth / 8));
                    // The loop draws screenWidth / column + 2 columns, so partly visible columns
                    // at both edges are covered once stripeOffset shifts the row left by up to one
                    // column.
                    for (short xj = 0; xj <= screenWidth / (tileWidth / 8) + 1; xj++) {
                        byte byteA;
                        // Columns are tileWidth / 8 wide, so tileWidth must be at least 8. The
                        // table index wraps at lineHeight * 8 entries (120 with the default 15).
                        // One full table length is added before the modulo so a slightly negative
                        // column index still lands in range.
                        if ((byteA = beatTable[(bottomScrollX / (tileWidth / 8) + xj + (lineHeight << 3)) % (lineHeight << 3)]) > 0) {
                            int bx = 0;
                            int bx1 = 2;
                            // The frame stays 2 unless the entry is at most 5 * gameSpeed. In that
                            // case it becomes (5 * gameSpeed - entry) / gameSpeed, and it is reset
                            // to 2 when that reaches 4. The inner assignment runs only when the
                            // first test passes. With gameSpeed 2, entry 10 gives 0, entry 3 gives
                            // 3, and entry 1 gives 4 and so 2.
                            if (byteA <= 5 * gameSpeed && (bx1 = (5 * gameSpeed - byteA) / gameSpeed) >= 4) {
                                bx1 = 2;
                            }
                            // Entries 65 to 126 lift the sprite by (126 - entry) units. 126 gives
                            // 0 and 120 gives 12 px at the default scale.
                            if (byteA > 64 && byteA < 127) {
                                bx = (126 - byteA) * cellSize / cellDiv;
                            }
                            GameMidlet.drawSprite(g, xj * (tileWidth / 8) - stripeOffset, baseLineY + 5 * cellSize / cellDiv - bx - GameMidlet.imageInfo[989], 82, bx1);
                        }
                    }
                }
                if (fastMode || canSwap) {
                    HudRenderer.drawTrackScene(g);
                }
                // 中景
                int middleScrollX = cameraX * wrapWidth / trackWidth;
                HudRenderer.drawTileRowMiddle(g, middleScrollX, midLineY, midLayerTile);
                short midLineY_branchOffsetY = (short) (midLineY - GameMidlet.imageInfo[773]);
                short midLineY_branchAnimY = (short) (midLineY_branchOffsetY + fastSpeed % 4 / 2);
                for (short qe_m = 0; qe_m < 100; qe_m++) {
                    if (obstacleData[qe_m][3] != 0) {
                        int qe_tmp;
                        if ((qe_tmp = obstacleData[qe_m][0] * wrapWidth / tileStride - cameraX * wrapWidth / trackWidth) > trackWidth / 2) {
                            qe_tmp -= wrapWidth;
                        }
                        if (qe_tmp < -trackWidth / 2) {
                            qe_tmp += wrapWidth;
                        }
                        GameMidlet.drawSprite(g, qe_tmp, midLineY_branchAnimY + midLayerHeight / 2, 64, (obstacleData[qe_m][3] - 1) / 2);
                    }
                }
                if (hasBonus) {
                    int frame = 0;
                    if (bonusType2 == 2) {
                        frame = fastSpeed % (2 * gameSpeed) / gameSpeed + 1;
                    }
                    GameMidlet.drawSprite(g, bannerX, bonusY, 79, frame);
                }
                if (!blockedRight) {
                    HudRenderer.drawPlayerSprites(g);
                }
                // These four arrays are refilled every frame from luckBase and hudLineY, so they
                // follow the current layout. Indices 0 and 2 hold x values and indices 1 and 3
                // hold y values. The two left boxes end at luckBase[0], the two right boxes span
                // luckBase[2] to screenWidth, and luckBase[1] splits upper from lower, with the
                // lower pair ending at hudLineY.
                expBase[1] = luckBase[1];
                expBase[0] = 0;
                expBase[2] = luckBase[0];
                expBase[3] = hudLineY;
                goldBase[1] = luckBase[1];
                goldBase[0] = luckBase[2];
                goldBase[2] = screenWidth;
                goldBase[3] = hudLineY;
                hitBase[1] = 0;
                hitBase[0] = 0;
                hitBase[2] = luckBase[0];
                hitBase[3] = luckBase[1];
                durationValues[1] = 0;
                durationValues[0] = luckBase[2];
                durationValues[2] = screenWidth;
                durationValues[3] = luckBase[1];
                HudRenderer.drawTileRowBottom(g, cameraX, lowerLineY, lowerLayerTile);
                short lowerLineY_tileOffsetY = (short) (lowerLineY - GameMidlet.imageInfo[761]);
                short lowerLineY_tileAnimY = (short) (lowerLineY_tileOffsetY + fastSpeed % 4 / 2);
                for (short qe_m = 0; qe_m < 100; qe_m++) {
                    if (obstacleData[qe_m][3] != 0) {
                        int qe_tmp;
                        // The lowest layer moves 1:1 with the camera, so it wraps by trackWidth
                        // rather than by a scaled width.
                        if ((qe_tmp = obstacleData[qe_m][0] - cameraX) > trackWidth / 2) {
                            qe_tmp -= trackWidth;
                        }
                        if (qe_tmp < -trackWidth / 2) {
                            qe_tmp += trackWidth;
                        }
                        // The top sprite is drawn only when the state exceeds the current bob
                        // phase, so a state of 1 shows on just half of the ticks. Its frame is
                        // state - 1 minus that phase.
                        if (obstacleData[qe_m][3] > fastSpeed % 4 / 2) {
                            GameMidlet.drawSprite(g, qe_tmp, lowerLineY_tileAnimY + halfWidth / 2, 63,
                                    obstacleData[qe_m][3] - 1 - fastSpeed % 4 / 2);
                        }
                        GameMidlet.drawSprite(g, qe_tmp, lowerLineY_tileAnimY + halfWidth + 2, 66, (obstacleData[qe_m][3] - 1) / 2);
                    }
                }
                GameMidlet.applyClip(g);
                g.setColor(0x194446);
                g.fillRect(0, hudTop, screenWidth, hudHeight);
                HudRenderer.drawEnemies(g);
                HudRenderer.drawSpecialEntities(g);
                short middleScrollX_middleBgImage = cameraX;
                stripOffset = (short) (middleScrollX_middleBgImage % stripWidth);
                for (short xj = 0; xj <= screenWidth / stripWidth + 1; xj++) {
                    // The strip treats soundIndex as a ring of baseSize entries (70 by default),
                    // and adding baseSize keeps the index positive. Tiles advance by the width of
                    // sprite 14 (slot 14 * 12 + 4 = 172) while stripOffset is taken modulo
                    // stripWidth, so the two must be equal for the row to line up.
                    short tileValue = (short) soundIndex[(middleScrollX_middleBgImage / stripWidth + xj + baseSize) % baseSize];
                    GameMidlet.drawSprite(g, xj * GameMidlet.imageInfo[172] - stripOffset, hudLineY, 14, 16392 + tileValue / 16 - 1);
                }
                HudRenderer.drawGroundTiles(g, cameraX);
                if (screenId == 17 && screen == 19) {
                    HudRenderer.drawAimLine(g);
                }
                HudRenderer.drawPickups(g);
                short coinY = (short) (lowerLineY + halfWidth / 2 - GameMidlet.imageInfo[833]);
                // coinData must hold 10 rows; each coin's frame is its coinData[i][1] - 1.
                for (short coinIndex = 0; coinIndex < 10; coinIndex++) {
                    int coinRenderX;
                    if ((coinRenderX = coinData[coinIndex][0] - cameraX) > trackWidth / 2) {
                        coinRenderX -= trackWidth;
                    }
                    if (coinRenderX < -trackWidth / 2) {
                        coinRenderX += trackWidth;
                    }
                    GameMidlet.drawSprite(g, coinRenderX, coinY, 69, coinData[coinIndex][1] - 1);
                }
                // The screen is filled white on every other countdown tick while countdown is
                // above 40 * gameSpeed and menuSelection is not 0, giving a flash.
                if (countdown > 40 * gameSpeed && countdown % 2 == 0 && menuSelection != 0) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                if (shakeTimer > 0) {
                    // Sound and vibration fire only on the frame where shakeTimer equals exactly
                    // 29, so they play once per shake only if the timer passes through 29. The 300
                    // ms vibration happens only when flag 4 is set.
                    if (shakeTimer == 29) {
                        GameMidlet.playSoundOnce(24);
                        if (GameMidlet.isFlagSet(4)) {
                            Display.getDisplay(this.midlet).vibrate(300);
                        }
                    }
                    // The fill keeps blue at 255 and puts shakeTimer * 8 into green, so 29 gives a
                    // green of 232. Values above 31 carry over into red. The outline colour
                    // switches between 0 and a fixed colour on odd and even fastSpeed.
                    GameMidlet.drawText(g, screenWidth / 2, hudTop + 2,
                            GameMidlet.getLocalString(65585) + " " + bulletSpeed, 1, 1, 3,
                            255 + (shakeTimer << 3 << 8), 16711840 * (fastSpeed % 2));
                } else if (messageTimer > 0 && !canSwap) {
                    for (int qe_m = 0; qe_m < messageLines.length; qe_m++) {
                        // 65792 is 0x10100, so messageTimer * 8 is added to both red and green on
                        // top of blue 255; messageTimer 10 gives red and green of 80. The lines
                        // sit messageTimer pixels lower than their resting place.
                        GameMidlet.drawText(g, screenWidth / 2, hudTop + 2 + messageTimer + GameMidlet.fontHeight(1) * qe_m,
                                messageLines[qe_m], 1, 1, 3,
                                255 + (messageTimer << 3) * 65792, 16711680 * (fastSpeed % 2));
                    }
                }
                // The caption alternates between two fill colours on even and odd captionTimer and
                // sits captionTimer pixels below hudLineY.
                if (captionTimer > 0 && !canSwap) {
                    if (captionTimer % 2 == 0) {
                        GameMidlet.drawText(g, screenWidth / 2, hudLineY + 2 + captionTimer, "" + caption,
                                1, 33, 3, 16776960, 8421504 * (fastSpeed % 2));
                    } else {
                        GameMidlet.drawText(g, screenWidth / 2, hudLineY + 2 + captionTimer, "" + caption,
                                1, 33, 3, 14737408, 8421504 * (fastSpeed % 2));
                    }
                }
                if (flashState > 0) {
                    HudRenderer.drawToggleIcon(g, flashState);
                }
                if (screen == 19) {
                    HudRenderer.drawObjectGauge(g);
                }
                // The second argument is a number per message, made from the family base (chapter,
                // then 100, 200 and up to 1200) plus the message's variable part.
                if (selectedSlot < 50 * gameSpeed && chapter != 31 && !inMenu && !canSwap) {
                    GameLogic.appendLog(GameMidlet.getLocalString(65599 + chapter), 0 + chapter);
                }
                if (inMenu && countdown > 0) {
                    GameLogic.appendLog(GameMidlet.getLocalString(16) + " " + (menuSelection + 1), 100 + menuSelection);
                    if (lockTimer > 0) {
                        GameLogic.appendLog(GameMidlet.getLocalString(13), 200);
                    } else if (menuSelection == 0) {
                        GameLogic.appendLog(GameMidlet.getLocalString(14), 300);
                    } else if (sawMode) {
                        GameLogic.appendLog(GameMidlet.getLocalString(11), 400);
                    } else {
                        GameLogic.appendLog(
                                GameMidlet.getLocalString(11) + GameMidlet.getLocalString(0) + score + GameMidlet.getLocalString(12),
                                500 + score);
                    }
                }
                if (timerB > 0 && timerB < 100 * gameSpeed && lockTimer == 0) {
                    if (phase == 3) {
                        GameLogic.appendLog(GameMidlet.getLocalString(59), 700);
                    }
                    if (phase == 2) {
                        GameLogic.appendLog(GameMidlet.getLocalString(58), 800);
                    }
                    // The shown number is timerB / (10 * gameSpeed), so with gameSpeed 2, timerB
                    // 55 shows 2.
                    if (timerB > 10 * gameSpeed && phase != 3) {
                        GameLogic.appendLog(
                                GameMidlet.getLocalString(57) + " " + (timerB / (10 * gameSpeed)),
                                900 + timerB / (10 * gameSpeed));
                    }
                }
                if (lockTimer != 0) {
                    if (phase == 4) {
                        GameLogic.appendLog(GameMidlet.getLocalString(65630), 1100);
                    }
                    if (phase == 5) {
                        GameLogic.appendLog(GameMidlet.getLocalString(65599), 1200);
                    }
                    // The test holds for the first half of each 2 * gameSpeed cycle, so the sprite
                    // blinks; it never shows on screen 22. It is centred on the width and height
                    // of sprite 81 (slots 976 and 977).
                    if (phase == 2 && screen != 22 && fastSpeed % (2 * gameSpeed) < 1 * gameSpeed) {
                        GameMidlet.drawSprite(g, screenWidth / 2 - GameMidlet.imageInfo[976] / 2, screenHeight / 2 - GameMidlet.imageInfo[977] / 2,
                                81, 0);
                    }
                }
                // The last argument is false only when canSwap is false, chapter is 31 and
                // flashState is not 13.
                if (canSwap) {
                    HudRenderer.drawTopProgressBar(g, overlayState, true, true);
                }
                else if (chapter != 31) {
                    HudRenderer.drawTopProgressBar(g, overlayState, true, true);
                }
                else if (flashState >= 13) {
                    if (flashState == 13) {
                        HudRenderer.drawTopProgressBar(g, overlayState, true, true);
                    } else {
                        HudRenderer.drawTopProgressBar(g, overlayState, true, false);
                    }
                } else {
                    HudRenderer.drawTopProgressBar(g, overlayState, true, false);
                }
                HudRenderer.drawStatusBar(g, !musicOn);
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
                        labels = GameMidlet.wrapText(statusText, fonts[2], screenWidth - 10 * cellSize / cellDiv, 0);
                        popupHeight = labels.length * GameMidlet.fontHeight(2) + 2;
                        menuItems = null;
                        menuItems = HudRenderer.createTextLayout(popupWidth, popupHeight, 0, 0, 0);
                        HudRenderer.setLayoutOffset(menuItems, 0, 0);
                        for (short i = 0; i < labels.length; i++) {
                            HudRenderer.addLayoutItem(menuItems, labels[i], scriptData);
                        }
                    }
                }
                if (progressPercent > 1) {
                    // The popup is centred on panelBottomY * progressPercent / 100; with
                    // panelBottomY 200 at 50 percent it centres on y 100. It stays hidden at 0 and
                    // 1 percent.
                    popupY = panelBottomY * progressPercent / 100 - popupHeight / 2;
                    HudRenderer.drawNinePatch(g, 0x55, popupX - 2 * cellSize / cellDiv, popupY - 8 * cellSize / cellDiv - 1, popupWidth + 4 * cellSize / cellDiv, popupHeight + 16 * cellSize / cellDiv);
                    if (menuItems != null) {
                        HudRenderer.paintLayout(g, menuItems, popupX, popupY - 1, 0x14);
                    }
                }
                if (screen == 21) {
                    HudRenderer.drawToggleIcon(g, 0);
                    HudRenderer.drawSelectedButton(g);
                }
                if (screen == 22 && dialogActive > 0) {
                    // The box and its layout slide in from the left. At fadePercent 100 they sit
                    // at dialogX; at 0 they are a full screenWidth to the left.
                    HudRenderer.drawNinePatch(g, 0xCB, dialogX - 2 * cellSize / cellDiv - (100 - fadePercent) * screenWidth / 100, dialogY - 10 * cellSize / cellDiv, dialogWidth + 4 * cellSize / cellDiv, dialogHeight + 20 * cellSize / cellDiv);
                    if (dialogSprite != null) {
                        HudRenderer.paintLayout(g, dialogSprite, dialogX - (100 - fadePercent) * screenWidth / 100, dialogY, 0x14);
                    }
                }
                break;
            }
            // 菜单场景
            case 33: {
                HudRenderer.drawBandedBackground(g, 0, slideY);
                HudRenderer.drawTiledRow(g, slideY, 0, tileWidth, lineHeight);

                // Rows are stacked, each starting where the previous one ends (hpBarOffset,
                // layerHeight, midLayerHeight, halfWidth), so changing one height moves everything
                // below it.
                HudRenderer.drawTileRowTop(g, 0, slideY + hpBarOffset, keyState);
                HudRenderer.drawTileRowMiddle(g, 0, slideY + hpBarOffset + layerHeight, midLayerTile);
                HudRenderer.drawTileRowBottom(g, 0, slideY + hpBarOffset + layerHeight + midLayerHeight, lowerLayerTile);

                g.setColor(0xF1ECDE);
                g.fillRect(0, slideY + hpBarOffset + layerHeight + midLayerHeight + halfWidth, screenWidth, screenHeight);
                GameMidlet.drawSprite(g, 0, slideY + hpBarOffset + layerHeight + midLayerHeight + halfWidth - 2 * cellSize / cellDiv, 108, 0);

                GameMidlet.drawSprite(g, 0, infoBarY, 118, 0);
                g.setColor(0x56, 0x49, 0x52);
                g.fillRect(GameMidlet.imageInfo[1420], infoBarY, screenWidth - GameMidlet.imageInfo[1420], infoBarHeight);
                g.setColor(0x000000);
                g.drawLine(GameMidlet.imageInfo[1420], infoBarY - 1, screenWidth, infoBarY - 1);
                GameMidlet.drawSprite(g, GameMidlet.imageInfo[1420] + screenWidth / 8, infoBarY - 1, 119, 0);
                // The clip ends above the info bar so the portrait art cannot cover it, and it is
                // reset after the portrait.
                GameMidlet.setClip(g, 0, 0, screenWidth, infoBarY - 1);
                GameMidlet.drawSprite(g, screenWidth - GameMidlet.imageInfo[1396], infoY - 1, 116, 0);

                // A new randomFlag is drawn on every paint, so the hint flickers. A non-zero value
                // picks frame randomFlag - 1.
                int randomFlag = GameMidlet.randomInt(3);
                if (hintVisible != 0 && !flipped && randomFlag != 0 && pendingScreen == 0) {
                    GameMidlet.drawSprite(g, screenWidth - GameMidlet.imageInfo[1396] + 8 * cellSize / cellDiv, infoY + 12 * cellSize / cellDiv, 117, randomFlag - 1);
                }

                // portraitOffsets holds an x, y pair per levelId in half units, and the sprite is
                // 127 + levelId.
                GameMidlet.drawSprite(g, screenWidth - GameMidlet.imageInfo[1396] + portraitOffsets[levelId << 1] * cellSize / (cellDiv << 1),
                        infoY + portraitOffsets[(levelId << 1) + 1] * cellSize / (cellDiv << 1), 127 + levelId, 0);
                GameMidlet.setClip(g, 0, 0, screenWidth, screenHeight);

                // This is the number of slots per row: the free width divided by a 15-unit slot.
                // It is used as a divisor, so it must be at least 1.
                short maxHealth = (short) ((screenWidth - GameMidlet.imageInfo[1420]) / (15 * cellSize / cellDiv));

                if (itemSlotCount > 0) {
                    // meterMode is the row of the last slot plus 1, so 5 slots at 4 per row gives
                    // 2. Each mode steps row lifts toward a target: row 0 moves by 4 units per
                    // frame, to meterMax or to 0, and row 1 moves to 0 or to meterMax / 2. Every
                    // step is clamped afterwards because it can overshoot. Rows past the third are
                    // never lifted.
                    meterMode = (short) (itemSlotCount / maxHealth + 1);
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

                    // 物品栏：每行 maxHealth 个，按行号取升降偏移
                    for (short i = 0; i < itemSlotCount; i++) {
                        // Each itemSlots2 entry packs two values: the low byte is the item id and
                        // the rest is the count. For example 775 is 3 * 256 + 7, which gives id 7
                        // and count 3.
                        short tempObj = (short) (itemSlots2[i] % 256);
                        short row = (short) (i / maxHealth);
                        // A lifted row moves up by its lift and right by half of it.
                        int px = 10 * cellSize / cellDiv + i % maxHealth * (15 * cellSize) / cellDiv + meterLevels[row] / 2;
                        int py = gaugeY - GameMidlet.imageInfo[1457] - 2 * cellSize / cellDiv - meterLevels[row];

                        GameMidlet.drawSprite(g, px, py, 121, i % 3);
                        // The frame packs a column and a row of the item sheet, five ids per row.
                        // Column (id - 1) % 5 goes in the low bits and row (id - 1) / 5 is shifted
                        // up by 4. Id 7 gives 6 % 5 = 1 and 6 / 5 = 1, so the frame is 1 | 16 =
                        // 17.
                        GameMidlet.drawSprite(g, px + 3 * cellSize / cellDiv, py + 8 * cellSize / cellDiv, 52,
                                (tempObj - 1) % 5 | (tempObj - 1) / 5 << 4);
                        short count = (short) (itemSlots2[i] / 256);
                        GameMidlet.drawText(g, px + 9 * cellSize / cellDiv, py + 10 * cellSize / cellDiv, "" + count, 99, 33, 75, 0, 0);
                    }
                }

                // 底部分隔线
                GameMidlet.drawSprite(g, 0, gaugeY, 120, 0);

                // This rounds up so a partial last tile is still drawn. The loop starts at 1
                // because the first piece uses frame 0.
                short len = (short) (screenWidth / GameMidlet.imageInfo[1444]);
                if (screenWidth % GameMidlet.imageInfo[1444] != 0) {
                    len++;
                }
                for (short i = 1; i < len; i++) {
                    GameMidlet.drawSprite(g, GameMidlet.imageInfo[1444] * i, gaugeY, 120, 1);
                }

                GameMidlet.drawSprite(g, 0, rowY, 126, 16516);
                GameMidlet.drawSprite(g, screenWidth - GameMidlet.imageInfo[1516], rowY, 126, 16517);

                // 中间描述文字
                HudRenderer.paintLayout(g, layoutSprite, layoutX, layoutY, 0x14);

                // The popup is hidden while craftedFlag is set or a screen change is pending.
                if (!craftedFlag && pendingScreen == 0) {
                    HudRenderer.drawNinePatch(g, 0x7B, popupX - 2 * cellSize / cellDiv, popupY - 2 * cellSize / cellDiv, popupWidth + 4 * cellSize / cellDiv, popupHeight + 4 * cellSize / cellDiv);
                    GameMidlet.drawSprite(g, popupX + popupWidth + 1 * cellSize / cellDiv, popupY + popupHeight - 12 * cellSize / cellDiv, 124, 0);
                    if (menuItems != null) {
                        HudRenderer.paintLayout(g, menuItems, popupX, popupY, 0x14);
                    }
                }

                if (!cancelRequested) {
                    HudRenderer.drawTileRowTop(g, gaugeX, cursorRow, cursorCol);
                } else {
                    HudRenderer.drawToggleIcon(g, 0);
                }
                HudRenderer.drawNavigationButtons(g, fadePercent, -1, 0, 5, buttonYOffset);

                // The meter slides in from the left as fadePercent rises to 100.
                int meterX = 2 * cellSize / cellDiv + GameMidlet.imageInfo[1264] - screenWidth * (100 - fadePercent) / 100;
                int meterY = 5 * cellSize / cellDiv;
                int meterWidth = screenWidth - (6 * cellSize / cellDiv + GameMidlet.imageInfo[1264]);

                // The fill is scoreCurrent as a percentage of maxWeight, and the label shows what
                // remains: 30 of 100 gives 30 percent and "70". maxWeight must not be 0.
                HudRenderer.drawMeter(g, meterX, meterY, meterWidth, scoreCurrent * 100 / maxWeight);
                GameMidlet.drawSprite(g, meterX - GameMidlet.imageInfo[1264], 1 * cellSize / cellDiv, 105, 1);
                GameMidlet.drawText(g, meterX + meterWidth / 2, 3 * cellSize / cellDiv, "" + (maxWeight - scoreCurrent), 99, 1, 76, 0, 0);

                GameMidlet.applyClip(g);
                break;
            }
            case 49: {
                GameMidlet.setClip(g, 0, 0, screenWidth, screenHeight);

                g.setColor(0x8AC0EE);
                g.fillRect(0, 0, screenWidth, screenHeight);

                HudRenderer.drawBandedBackground(g, 0, headerY);
                HudRenderer.drawTiledRow(g, headerY - 1, 0, tileWidth, lineHeight);

                HudRenderer.drawTileRowTop(g, 0, headerY + hpBarOffset, keyState);
                HudRenderer.drawTileRowMiddle(g, 0, headerY + hpBarOffset + layerHeight, midLayerTile);
                HudRenderer.drawTileRowBottom(g, 0, headerY + hpBarOffset + layerHeight + midLayerHeight, lowerLayerTile);

                g.setColor(0x00, 0x00, 0x7f);
                g.fillRect(0, headerY + hpBarOffset + layerHeight + midLayerHeight + halfWidth, screenWidth, screenHeight);

                // mb_6 is 0 at fadePercent 100 and the width of sprite 107 (slot 1288) at 0. Left
                // parts subtract it and right parts add it, so the panels slide out to the sides.
                int mb_6 = (100 - fadePercent) * GameMidlet.imageInfo[1288] / 100;
                GameMidlet.drawSprite(g, 0 - mb_6, bottomY, 107, 0);

                GameMidlet.drawSprite(g, leftTextX - mb_6, 0, 113, 16508 + leftLevel / gameSpeed);
                // The red line is drawn only when leftLevel is at least gameSpeed. Its height is
                // barHeight plus 2 units minus the filled part: barHeight 50 at 40 percent gives
                // 50 + 4 - 20 = 34 px.
                if (leftLevel >= gameSpeed) {
                    g.setColor(192, 0, 0);
                    g.fillRect(leftTextX + 23 * cellSize / cellDiv, barY - 2 * cellSize / cellDiv, 1 * cellSize / cellDiv, barHeight + 2 * cellSize / cellDiv - leftMeter * barHeight / 100);
                }

                GameMidlet.drawSprite(g, midX + mb_6, bottomY, 107, 1);

                GameMidlet.drawSprite(g, rightTextX + mb_6, 0, 113, 16512 + rightLevel / gameSpeed);
                if (rightLevel >= gameSpeed) {
                    g.setColor(192, 0, 0);
                    g.fillRect(rightTextX + (GameMidlet.imageInfo[1360] - 24 * cellSize / cellDiv), barY - 2 * cellSize / cellDiv, 1 * cellSize / cellDiv,
                            barHeight + 2 * cellSize / cellDiv - rightMeter * barHeight / 100);
                }

                // The frame comes from x % 3, which gives a fixed variety along the row.
                for (int i = 4 * cellSize / cellDiv; i < screenWidth; i += GameMidlet.imageInfo[1312] + 8 * cellSize / cellDiv) {
                    GameMidlet.drawSprite(g, i, decorRowY, 109, i % 3);
                }

                for (int i = 0; i < screenWidth; i += GameMidlet.imageInfo[1300]) {
                    GameMidlet.drawSprite(g, i, footerY, 108, 0);
                }
                g.setColor(159, 108, 79);
                g.fillRect(0, footerY + GameMidlet.imageInfo[1301], screenWidth, screenHeight);

                HudRenderer.drawPanelFrame(g, barXLeft, barY, barHeight, leftMeter * barHeight / 100);
                HudRenderer.drawPanelFrame(g, barXRight, barY, barHeight, rightMeter * barHeight / 100);

                GameMidlet.drawText(g, leftTextX + GameMidlet.imageInfo[1360] / 2, 2 * cellSize / cellDiv,
                        "" + countA, 99, 1, 76, 0, 0);

                GameMidlet.drawSprite(g, leftPanelX, panelY, 110, 0);
                GameMidlet.drawSprite(g, leftPanelX + GameMidlet.imageInfo[1324] / 2 - GameMidlet.imageInfo[844] / 2, panelY + 2 * cellSize / cellDiv, 70, iconTypeA);

                GameMidlet.drawText(g, leftPanelX + GameMidlet.imageInfo[1324] / 2, panelY + 23 * cellSize / cellDiv,
                        "" + countB, 99, 1, 75, 0, 0);

                GameMidlet.drawText(g, rightTextX + GameMidlet.imageInfo[1360] / 2, 2 * cellSize / cellDiv,
                        "" + countC, 99, 1, 76, 0, 0);

                GameMidlet.drawSprite(g, rightPanelX, panelY, 110, 0);
                GameMidlet.drawSprite(g, rightPanelX + GameMidlet.imageInfo[1324] / 2 - GameMidlet.imageInfo[optionType2 * 12 + 4] / 2, panelY + 2 * cellSize / cellDiv, optionType2, iconTypeB);

                GameMidlet.drawText(g, rightPanelX + GameMidlet.imageInfo[1324] / 2, panelY + 23 * cellSize / cellDiv,
                        "" + countD, 99, 1, 75, 0, 0);

                if (isCrafting && confirmed) {
                    HudRenderer.drawNinePatch(g, 0xCB, popupX - 2 * cellSize / cellDiv, popupY - 2 * cellSize / cellDiv, popupWidth + 4 * cellSize / cellDiv, popupHeight + 4 * cellSize / cellDiv);
                    if (menuItems != null) {
                        HudRenderer.paintLayout(g, menuItems, popupX, popupY, 0x14);
                    }
                }

                HudRenderer.drawPlaceholder(g, false);
                HudRenderer.drawLowerButtons(g, fadePercent, -1, fontIndex, false);

                HudRenderer.drawFrameOverlay(g);
                HudRenderer.drawToggleIcon(g, 0);
                break;
            }
            case 65: {
                GameMidlet.setClip(g, 0, 0, screenWidth, screenHeight);

                g.setColor(0x8AC0EE);
                g.fillRect(0, 0, screenWidth, screenHeight);

                HudRenderer.drawBandedBackground(g, 0, bannerY);
                HudRenderer.drawTiledRow(g, bannerY - 1, 0, tileWidth, lineHeight);

                for (short i = 0; i < screenWidth; i += GameMidlet.imageInfo[1300]) {
                    GameMidlet.drawSprite(g, i, floorY, 108, 0);
                }

                GameMidlet.drawSprite(g, (screenWidth - GameMidlet.imageInfo[2272]) / 2, titleY, 189, 0);

                for (short i = 0; i < screenWidth; i += GameMidlet.imageInfo[2284]) {
                    GameMidlet.drawSprite(g, i, floorY2, 190, 0);
                }
                // Sprite 88 repeats every one and a half widths, starting half a width left of the
                // screen.
                for (short i = (short) (-GameMidlet.imageInfo[1060] / 2); i < screenWidth; i += GameMidlet.imageInfo[1060] * 3 / 2 + 0 * cellSize / cellDiv) {
                    GameMidlet.drawSprite(g, i, floorY2 + 2 * cellSize / cellDiv, 88, 0);
                }

                // fontIndexAlt is used as a sprite id here. Each star uses the sprite at
                // fontIndexAlt + 1 + starPositions[i][2], and starPositions needs 20 rows.
                for (short i = 0; i < screenWidth; i += GameMidlet.imageInfo[fontIndexAlt * 12 + 4]) {
                    GameMidlet.drawSprite(g, i, skyTop, fontIndexAlt, 0);
                }

                g.setColor(paletteColors[levelId]);
                g.fillRect(0, skyBandY, screenWidth, skyBandHeight);

                for (short i = 0; i < 20; i++) {
                    GameMidlet.drawSprite(g, starPositions[i][0], starPositions[i][1], starPositions[i][2] + fontIndexAlt + 1, 0);
                }

                // The panel slides up from below by screenHeight * (100 - fadePercent) / 100. The
                // corner pieces use / 200, so they move half as far.
                HudRenderer.drawNinePatch(g, 0xBB, avatarX - 4 * cellSize / cellDiv, panelTop + screenHeight * (100 - fadePercent) / 100, avatarWidth + 8 * cellSize / cellDiv,
                        panelBottom - panelTop + screenHeight * (100 - fadePercent) / 100);
                GameMidlet.drawSprite(g, 0, panelBottom + screenHeight * (100 - fadePercent) / 200 - GameMidlet.imageInfo[2261], 188, 16747);
                GameMidlet.drawSprite(g, screenWidth - GameMidlet.imageInfo[2260], panelBottom + screenHeight * (100 - fadePercent) / 200 - GameMidlet.imageInfo[2261], 188, 16746);

                HudRenderer.paintLayout(g, avatarSprite, avatarX, avatarY + screenHeight * (100 - fadePercent) / 100, 0x14);

                HudRenderer.drawNavigationButtons(g, fadePercent, 0, 0, 3, labelY);

                HudRenderer.drawToggleIcon(g, 0);

                HudRenderer.drawFrameOverlay(g);
                break;
            }
            case 71:
            case 72: {
                GameMidlet.setClip(g, 0, 0, screenWidth, screenHeight);

                g.setColor(0x32, 0x34, 0x55);
                g.fillRect(0, 0, screenWidth, screenHeight / 2);
                g.setColor(0x51, 0x7F, 0xBE);
                g.fillRect(0, screenHeight / 2, screenWidth, screenHeight / 2);

                for (int i = 0; i < screenWidth; i += GameMidlet.imageInfo[2680]) {
                    GameMidlet.drawSprite(g, i, (screenHeight - GameMidlet.imageInfo[2681]) / 2, 223, 0);
                }

                int y = 0;
                // y counts cells row by row (i * colCount + j) and indexes levelUnlocked and
                // hitBoxes, which need rowCount * colCount rows. The frame packs y % 3 as column
                // and y / 3 as row, so cell 4 gives 1 | 16 = 17.
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < colCount; j++) {
                        int imgId;
                        if (levelUnlocked[y][0] == 1) {
                            imgId = 202;
                        } else {
                            imgId = 201;
                        }
                        HudRenderer.drawNinePatch(g, 0xCB, gridX + j * cellW + 2 * cellSize / cellDiv, gridY + i * cellH + 2 * cellSize / cellDiv, cellW - 4 * cellSize / cellDiv, cellH - 4 * cellSize / cellDiv);

                        GameMidlet.drawSprite(g, gridX + j * cellW + cellW / 2 - GameMidlet.imageInfo[imgId * 12 + 4] / 2,
                                gridY + i * cellH + cellH / 2 - GameMidlet.imageInfo[imgId * 12 + 5] / 2, imgId, y % 3 + (y / 3 << 4));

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
                g.drawRect(highlightX + 1, highlightY + 1, cellW - 3, cellH - 3);

                if (screen == 72) {
                    HudRenderer.drawNinePatch(g, 0xCB, dialogX - 2 * cellSize / cellDiv, dialogY - 10 * cellSize / cellDiv, dialogWidth + 4 * cellSize / cellDiv, dialogHeight + 20 * cellSize / cellDiv);

                    if (dialogSprite != null) {
                        HudRenderer.paintLayout(g, dialogSprite, dialogX, dialogY, 0x14);
                    }
                }

                HudRenderer.drawLowerButtons(g, 100, -1, lowerY, false);
                HudRenderer.drawNavigationButtons(g, 100, 0, 0, 2, navY);
                HudRenderer.drawFrameOverlay(g);

                if (screen == 72) {
                    HudRenderer.drawToggleIcon(g, 0);
                } else {
                    HudRenderer.drawToggleIcon(g, 1);
                }
                break;
            }
            case 82: {
                GameMidlet.setClip(g, 0, 0, screenWidth, screenHeight);
                GameMidlet.applyClip(g);

                g.setColor(0x32, 0x34, 0x55);
                g.fillRect(0, 0, screenWidth, screenHeight / 2);
                g.setColor(0x51, 0x7F, 0xBE);
                g.fillRect(0, screenHeight / 2, screenWidth, screenHeight / 2);

                for (int i = 0; i < screenWidth; i += GameMidlet.imageInfo[2680]) {
                    GameMidlet.drawSprite(g, i, (screenHeight - GameMidlet.imageInfo[2681]) / 2, 223, 0);
                }

                GameMidlet.drawSprite(g, 0, menuBaseY, 89, 0);
                // The bar is made of a left cap (frame 0), tiled middle pieces (frame 1) and a
                // right cap (frame 2). imageInfo[1072] is the width of sprite 89.
                for (int i = GameMidlet.imageInfo[1072]; i < screenWidth - GameMidlet.imageInfo[1072]; i += GameMidlet.imageInfo[1072]) {
                    GameMidlet.drawSprite(g, i, menuBaseY, 89, 1);
                }
                GameMidlet.drawSprite(g, screenWidth - GameMidlet.imageInfo[1072], menuBaseY, 89, 2);

                g.setColor(0x8A, 0xC0, 0xEE);
                g.fillRect(0, menuBaseY + GameMidlet.imageInfo[1073], screenWidth, screenHeight - (menuBaseY + GameMidlet.imageInfo[1073]));
                GameMidlet.drawSprite(g, (screenWidth - GameMidlet.imageInfo[1060]) / 2, menuBaseY + 8 * cellSize / cellDiv, 88, 0);

                HudRenderer.drawNinePatch(g, 0x5A, boxX, boxY, boxFlag, boxHeight);

                // This is the box centre; boxFlag is the value passed as the box width.
                int gx = boxX + boxFlag / 2;
                int gy = boxY + boxHeight / 2;

                if (menuAnimState == 0) {
                    GameMidlet.drawSprite(g, gx - GameMidlet.imageInfo[1216] / 2, gy - GameMidlet.imageInfo[1217] / 2, 101, 0);
                }
                if (menuAnimState == 1) {
                    GameMidlet.drawSprite(g, gx - GameMidlet.imageInfo[2548] / 2, gy - GameMidlet.imageInfo[2549] / 2, 212, iconVariant - 1);
                    GameMidlet.drawSprite(g, gx - GameMidlet.imageInfo[optionType * 12 + 4] / 2, gy - GameMidlet.imageInfo[optionType * 12 + 5] / 2, optionType, 2);
                }
                if (menuAnimState == 2) {
                    // The centre is shifted so that icon 70 and the option sprite together sit
                    // centred in the box.
                    gx += (GameMidlet.imageInfo[844] - GameMidlet.imageInfo[optionType2 * 12 + 4]) / 2;
                    GameMidlet.drawSprite(g, gx - GameMidlet.imageInfo[844], gy - GameMidlet.imageInfo[845] / 2, 70, 6);
                    GameMidlet.drawSprite(g, gx + 4 * cellSize / cellDiv, gy - GameMidlet.imageInfo[optionType2 * 12 + 5] / 2, optionType2, 2);
                    GameMidlet.drawSprite(g, gx - GameMidlet.imageInfo[1228] / 2, gy - GameMidlet.imageInfo[1229] / 2, 102, 0);
                }
                if (menuAnimState == 4) {
                    GameMidlet.drawSprite(g, gx - GameMidlet.imageInfo[844] / 2, gy - GameMidlet.imageInfo[845] / 2, 70, 3);
                }
                if (menuAnimState == 3) {
                    GameMidlet.drawSprite(g, gx - GameMidlet.imageInfo[844] / 2, gy - GameMidlet.imageInfo[845] / 2, 70, 6);
                }
                if (menuAnimState == 5) {
                    GameMidlet.drawSprite(g, gx - GameMidlet.imageInfo[844] / 2, gy - GameMidlet.imageInfo[845] / 2, 70, 5);
                }
                if (menuAnimState == 6) {
                    GameMidlet.drawSprite(g, gx - GameMidlet.imageInfo[optionType2 * 12 + 4] / 2, gy - GameMidlet.imageInfo[optionType2 * 12 + 5] / 2, optionType2, 1);
                }
                GameMidlet.drawSprite(g, boxX + 2 * cellSize / cellDiv, boxY + 2 * cellSize / cellDiv, 87, 0);
                GameMidlet.drawSprite(g, rightBtnX, menuBaseY - GameMidlet.imageInfo[1205], 100, 0);

                int imgs = 98;
                int pFrame = 0;

                // The low four bits of the button state pick the image and frame. 4 shows image 98
                // at iconFrameBase; 1, 2 and 3 show image 99 at frames 1, 0 and 2; any other value
                // shows image 98 frame 0. Bit 0x10 separately selects the highlight sprite.
                if ((rightButtonState & 0x0F) == 0x04) {
                    pFrame = iconFrameBase;
                }
                if ((rightButtonState & 0x0F) == 0x01) {
                    imgs = 99;
                    pFrame = 1;
                }
                if ((rightButtonState & 0x0F) == 0x02) {
                    imgs = 99;
                    pFrame = 0;
                }
                if ((rightButtonState & 0x0F) == 0x03) {
                    imgs = 99;
                    pFrame = 2;
                }

                GameMidlet.drawSprite(g, rightBtnX + rightBtnOffset, actionFlagA, imgs, pFrame);

                if ((rightButtonState & 0x10) == 0x10 && pendingScreen == 0) {
                    GameMidlet.drawSprite(g, rightBtnX - 38 * cellSize / (cellDiv << 1), menuBaseY - GameMidlet.imageInfo[1205] + 16 * cellSize / (cellDiv << 1), 97, highlightFrame);
                } else {
                    GameMidlet.drawSprite(g, rightBtnX - 18 * cellSize / (cellDiv << 1), menuBaseY - GameMidlet.imageInfo[1205] + 24 * cellSize / (cellDiv << 1), 96, 0);
                }

                GameMidlet.drawSprite(g, leftBtnX, menuBaseY - GameMidlet.imageInfo[1145], 95, 0);

                imgs = 93;
                pFrame = 0;

                if ((leftButtonState & 0x0F) == 0x04) {
                    pFrame = iconFrameBase;
                }
                if ((leftButtonState & 0x0F) == 0x01) {
                    imgs = 94;
                    pFrame = 1;
                }
                if ((leftButtonState & 0x0F) == 0x02) {
                    imgs = 94;
                    pFrame = 0;
                }
                if ((leftButtonState & 0x0F) == 0x03) {
                    imgs = 94;
                    pFrame = 2;
                }
                GameMidlet.drawSprite(g, leftBtnX + leftBtnOffset, menuBaseY - GameMidlet.imageInfo[1145] - GameMidlet.imageInfo[1121] + leftBtnLift, imgs, pFrame);
                if ((leftButtonState & 0x10) == 0x10 && flashFlag == 1 && pendingScreen == 0) {
                    GameMidlet.drawSprite(g, leftBtnX + 55 * cellSize / (cellDiv << 1),
                            menuBaseY - GameMidlet.imageInfo[1145] - 1 * cellSize / (cellDiv << 1), 92, 0);
                } else {
                    GameMidlet.drawSprite(g, leftBtnX + 55 * cellSize / (cellDiv << 1),
                            menuBaseY - GameMidlet.imageInfo[1145] + 26 * cellSize / (cellDiv << 1), 91, 0);
                }

                HudRenderer.drawNavigationButtons(g, fadePercent, -1, 0, 4, fontStyle);

                if (pendingScreen == 0 && avatarSprite != null) {
                    HudRenderer.drawNinePatch(g, 0x7B, actionBtnX, actionX, actionBtnWidth, actionY);
                    HudRenderer.paintLayout(g, avatarSprite, avatarX, avatarY, 0x14);

                    if (actionBtnState == 0) {
                        GameMidlet.drawSprite(g, actionBtnX + GameMidlet.imageInfo[1144] - 4 * cellSize / cellDiv,
                                actionX + actionY - 2 * cellSize / cellDiv, 86, 0);
                    }

                    if (actionBtnState == 8) {
                        GameMidlet.drawSprite(g, actionBtnX + actionBtnWidth - GameMidlet.imageInfo[1204] - 6 * cellSize / cellDiv,
                                actionX + actionY - 2 * cellSize / cellDiv, 86, 1);
                    }
                }

                HudRenderer.drawFrameOverlay(g);
                HudRenderer.drawToggleIcon(g, 0);

                // 场景切换过渡效果
                if (pendingScreen == 1) {
                    // animTick is incremented before the divide. flipTick 0 to 3 blacks out the
                    // screen and 2 to 5 draws stripes, so on ticks 2 and 3 the stripes are drawn
                    // over black. With gameSpeed 2, black lasts through animTick 7 and stripes run
                    // from 4 to 11.
                    int flipTick = ++animTick / gameSpeed;
                    if (flipTick < 4) {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                    }

                    if (flipTick < 6 && flipTick > 1) {
                        HudRenderer.drawStripedBackground(g);
                    }
                }
                if (pendingScreen == -1) {
                    animTick++;
                    // && binds tighter than ||, so stripes show below 75 or from 91 to 97.
                    if (fadePercent < 75 || fadePercent > 90 && fadePercent < 98) {
                        HudRenderer.drawStripedBackground(g);
                    }

                    // 四边黑框向外收拢
                    if (fadePercent < 50) {
                        g.setColor(0, 0, 0);
                        // Four black bars close in from the edges, each covering (50 -
                        // fadePercent) / 50 of half the screen. At 0 they meet and at 50 they
                        // vanish. On a 320 px tall screen at 25 percent, each horizontal bar is 80
                        // px.
                        g.fillRect(0, 0, screenWidth, (50 - fadePercent) * (screenHeight / 2) / 50);
                        g.fillRect(0, screenHeight - (50 - fadePercent) * (screenHeight / 2) / 50, screenWidth, screenHeight / 2);
                        g.fillRect(0, 0, (50 - fadePercent) * (screenWidth / 2) / 50, screenHeight);
                        g.fillRect(screenWidth - (50 - fadePercent) * (screenWidth / 2) / 50, 0, screenWidth / 2, screenHeight);
                    }
                }
                break;
            }
            case 97: {
                GameMidlet.setClip(g, 0, 0, screenWidth, screenHeight);
                g.setColor(134, 187, 232);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // This keeps the camera centred but never scrolls below 0. The ground row then
                // scrolls at a quarter of this.
                if ((scrollOffset = cameraX - screenWidth / 2) < 0) {
                    scrollOffset = 0;
                }
                HudRenderer.drawBandedBackground(g, 0, scrollBaseY);
                HudRenderer.drawTiledRow(g, scrollBaseY - 1, scrollOffset / 4, tileWidth, lineHeight);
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
                    if (drawX > -GameMidlet.imageInfo[1312] && drawX < screenWidth) {
                        GameMidlet.drawSprite(g, drawX, bgLineY, 109, worldX * 17 % 3);
                    }
                    worldX += GameMidlet.imageInfo[1312] + 4 * cellSize / cellDiv;
                    drawX += GameMidlet.imageInfo[1312] + 4 * cellSize / cellDiv;
                }
                int fenceWorldX = 0;
                int fenceX = 0 - scrollOffset;
                while (fenceWorldX < scrollLimit) {
                    if (fenceX > -GameMidlet.imageInfo[1252] && fenceX < screenWidth) {
                        GameMidlet.drawSprite(g, fenceX, fenceY, 104, 0);
                    }
                    fenceWorldX += GameMidlet.imageInfo[1252];
                    fenceX += GameMidlet.imageInfo[1252];
                }
                // The closing piece, frame 1, goes at the first position past scrollLimit.
                GameMidlet.drawSprite(g, fenceX, fenceY, 104, 1);
                int shelfWorldX = 6 * cellSize / cellDiv;
                int shelfX = shelfWorldX - scrollOffset;
                while (shelfWorldX < scrollLimit) {
                    if (shelfX > -GameMidlet.imageInfo[1312] && shelfX < screenWidth) {
                        GameMidlet.drawSprite(g, shelfX, shelfY, 109, shelfWorldX * 29 % 3);
                    }
                    shelfWorldX += GameMidlet.imageInfo[1312] + 4 * cellSize / cellDiv;
                    shelfX += GameMidlet.imageInfo[1312] + 4 * cellSize / cellDiv;
                }
                for (int item = 0; item < 7; item++) {
                    int image = 144 + itemImages[item];
                    int itemScreenX;
                    if ((itemScreenX = itemX[item] - scrollOffset) > -GameMidlet.imageInfo[image * 12 + 4] && itemScreenX < screenWidth) {
                        // Items 0, 3 and 6, once unlocked, get an extra sprite (image + 1). It is
                        // drawn before the main sprite, so it lies beneath it.
                        if ((item == 0 || item == 3 || item == 6) && item < unlockedCount) {
                            GameMidlet.drawSprite(g, itemScreenX + itemOffsets[item << 1] * cellSize / (cellDiv << 1),
                                    shelfY + itemLift[item] + itemOffsets[(item << 1) + 1] * cellSize / (cellDiv << 1) + 14 * cellSize / cellDiv
                                    - GameMidlet.imageInfo[image * 12 + 5] + itemYOffsets[item] * cellSize / (cellDiv << 1) + itemBob[item],
                                    image + 1, 0);
                        }
                        if (item < unlockedCount) {
                            // The clip is the item's band, ending at shelfY + 14 units plus its
                            // lift. Any part pushed below that line by itemYOffsets or itemBob is
                            // cut off. Locked items show sprite 106 with half the lift.
                            GameMidlet.setClip(g, 0, shelfY + 14 * cellSize / cellDiv - GameMidlet.imageInfo[image * 12 + 5] + itemLift[item], screenWidth,
                                    GameMidlet.imageInfo[image * 12 + 5]);
                            GameMidlet.drawSprite(g, itemScreenX,
                                    shelfY + 14 * cellSize / cellDiv - GameMidlet.imageInfo[image * 12 + 5] + itemLift[item]
                                    + itemYOffsets[item] * cellSize / (cellDiv << 1) + itemBob[item], image, 0);
                        } else {
                            GameMidlet.setClip(g, 0, shelfY + 18 * cellSize / cellDiv - GameMidlet.imageInfo[1277] + itemLift[item] / 2, screenWidth, GameMidlet.imageInfo[1277]);
                            GameMidlet.drawSprite(g, itemScreenX + GameMidlet.imageInfo[image * 12 + 4] / 2 - GameMidlet.imageInfo[1276] / 2,
                                    shelfY + 18 * cellSize / cellDiv - GameMidlet.imageInfo[1277] + itemLift[item] / 2 + 3 * cellSize / cellDiv + itemBob[item], 106, 0);
                        }
                        // The hit box is the sprite width plus 3 units on each side, over the same
                        // height as the clip band.
                        hitBoxes[item][0] = itemScreenX - 3 * cellSize / cellDiv;
                        hitBoxes[item][2] = itemScreenX + GameMidlet.imageInfo[image * 12 + 4] + 3 * cellSize / cellDiv;
                        hitBoxes[item][1] = shelfY + 14 * cellSize / cellDiv - GameMidlet.imageInfo[image * 12 + 5] + itemLift[item];
                        hitBoxes[item][3] = shelfY + 14 * cellSize / cellDiv + itemLift[item];
                        // The clip is restored after each item so the next item starts from the
                        // full screen.
                        GameMidlet.setClip(g, 0, 0, screenWidth, screenHeight);
                        GameMidlet.applyClip(g);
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
                    int statX = gaugeBaseX + GameMidlet.imageInfo[1264] - screenWidth * (100 - fadePercent) / 100;
                    int statY = rowBaseY + stat * rowSpacing + 4 * cellSize / cellDiv;
                    byte value = 0;
                    if (selectedItem < unlockedCount) {
                        value = itemStats[selectedItem * 3 + stat];
                    }
                    HudRenderer.drawMeter(g, statX, statY, rowWidth - GameMidlet.imageInfo[1264], value);
                    GameMidlet.drawSprite(g, statX - GameMidlet.imageInfo[1264], rowBaseY + stat * rowSpacing, 105, stat);
                    if (value > 0) {
                        GameMidlet.drawText(g, statX - GameMidlet.imageInfo[1264] + rowWidth / 2, rowBaseY + stat * rowSpacing + 2 * cellSize / cellDiv,
                                "" + value, 99, 1, 76, 0, 0);
                    }
                }
                HudRenderer.drawNavigationButtons(g, fadePercent, selectedItem, 7, 1, fontStyle);
                HudRenderer.drawLowerButtons(g, fadePercent, -1, fontIndex, false);
                HudRenderer.drawFrameOverlay(g);
                HudRenderer.drawToggleIcon(g, 0);
                break;
            }
            case 129: {
                GameMidlet.setClip(g, 0, 0, screenWidth, screenHeight);
                GameMidlet.applyClip(g);

                g.setColor(0x32, 0x34, 0x55);
                g.fillRect(0, 0, screenWidth, screenHeight / 2);
                g.setColor(0x51, 0x7F, 0xBE);
                g.fillRect(0, screenHeight / 2, screenWidth, screenHeight / 2);
                for (int i = 0; i < screenWidth; i += GameMidlet.imageInfo[2680]) {
                    GameMidlet.drawSprite(g, i, (screenHeight - GameMidlet.imageInfo[2681]) / 2, 223, 0);
                }

                GameMidlet.drawSprite(g, baseX + buttonX, baseY + offsetBase + buttonY, 205, 0);

                // There are frameCount parts. Part i uses sprite 206 + i, offsets slotTable[i][0]
                // and [1] in units, and frame slotTable[i][3].
                for (int i = 0; i < frameCount; i++) {
                    int partX = slotTable[i][0] * cellSize / cellDiv;
                    int partY = slotTable[i][1] * cellSize / cellDiv;
                    GameMidlet.drawSprite(g, baseX + partX + buttonX, baseY + offsetBase + partY + buttonY, i + 206, slotTable[i][3]);
                }

                int x = offsetX2;
                int y = offsetY2;
                // The spinner cycles frames 0 to 7, each held for gameSpeed ticks. When
                // pendingScreen is -1, sprite 67 plays frames 0 to 3 and then disappears.
                if (pendingScreen != -1) {
                    GameMidlet.drawSprite(g, baseX + x + 2 * cellSize / cellDiv, baseY + offsetBase + y + 2 * cellSize / cellDiv, 40, spinFrame % (8 * gameSpeed) / gameSpeed);
                } else if (blinkTimer / gameSpeed < 4) {
                    GameMidlet.drawSprite(g, baseX + x, baseY + offsetBase + y, 67, blinkTimer / gameSpeed);
                }

                HudRenderer.drawNavigationButtons(g, fadePercent, frameIndex, frameCount, 0, fontStyle);

                if (lifeCount > 1) {
                    HudRenderer.drawLowerButtons(g, fadePercent, hudValue, fontIndex, true);
                } else {
                    HudRenderer.drawLowerButtons(g, fadePercent, hudValue, fontIndex, false);
                }

                HudRenderer.drawFrameOverlay(g);
                HudRenderer.drawToggleIcon(g, 0);
                break;
            }
            default:
                break;
        }
    }
}
