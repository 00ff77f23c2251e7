/*
 * Paints HUD bars, menu chrome, player, enemy and pickup sprites, and a scrollable text layout
 * onto a MIDP Graphics. It reads nearly all inputs from static GameState fields and sprite sizes
 * from HG.spriteData, where sprite n keeps its width at n·12 + 4 and its height at n·12 + 5. Many
 * methods also store touch rectangles as left, top, right, bottom in GameState, using 0, 0, -1, -1
 * or 1, 1, -1, -1 for a hidden control, and drawControlHighlights outlines whatever earlier calls
 * stored. chooseLane sets offsets that drawPlayerSprites reads. A layout is an Object[3] of
 * int[14] state and two Vectors; createTextLayout builds it, addLayoutItem fills it, and
 * paintLayout scrolls and draws it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so callers use the class without an instance. Besides drawing, many
 * methods write GameState fields, so each call has effects beyond the screen.
 */
public final class HudRenderer {

    /**
     * Every scaled length in the class is written as n * scaleFactor / scaleDivisor, so with 4 and
     * 2 a nominal 4 becomes 8 pixels. Multiplying before dividing keeps precision for ratios that
     * are not whole numbers, such as 3 and 2.
     */
    private static short scaleDivisor = 2;
    /**
     * Where a formula divides by scaleDivisor << 1 or 2 * scaleDivisor, the value is applied at
     * half this ratio, which is 1 with the current numbers. The product scaleFactor *
     * scaleDivisor, used for the button offsets, is 8.
     */
    private static short scaleFactor = 4;

    /**
     * Draws the left progress bar with its value and the mode icon. When showRightTimer is set it
     * also draws the right bar, which grows leftwards. In campaignMode, modeB, singleLevelMode and modeD
     * barMax must be nonzero, and in modeD timeTotal must be too, or the division throws ArithmeticException.
     */
    public static void drawHud(Graphics g, int barValue, boolean showLeftTimer, boolean showRightTimer) {
        // 844 is 70·12 + 4, the width slot of sprite 70, which is the mode icon drawn below. The
        // bar therefore begins 4 pixels short of half that width. Example: an icon 40 wide gives
        // barX 20 - 4 = 16.
        int barX = HG.spriteData[844] / 2 - 2 * scaleFactor / scaleDivisor;
        int barY = 4 * scaleFactor / scaleDivisor;
        // The track runs from barX to the screen centre, less a 4-pixel gap and the width of cap
        // sprite 197 (2368 = 197·12 + 4). The cap drawn at barX + barW therefore ends before the
        // centre. Example: screenWidth 240, barX 16 and a cap 8 wide give barW 120 - 16 - 4 - 8 =
        // 92.
        int barW = (GameState.screenWidth / 2 - barX - 2 * scaleFactor / scaleDivisor) - HG.spriteData[2368];
        // The outline is drawn first in the first colour. The track follows in the second colour,
        // one pixel in. The filled part comes further down in the third colour, so it lies over
        // the track. At the current scale the outline is 7 pixels tall and the fills are 6.
        g.setColor(3681846);
        g.drawRect(barX, barY, barW, 4 * scaleFactor / scaleDivisor - 1);
        g.setColor(5654866);
        g.fillRect(barX + 1, barY + 1, barW, 4 * scaleFactor / scaleDivisor - 2);
        int capFrame = 0;
        int filled = 0;
        if (GameState.campaignMode || GameState.modeB || GameState.singleLevelMode) {
            // The product comes before the division; dividing first would give 0 whenever barValue
            // is below barMax. Example: barValue 30, barW 92 and barMax 60 give 46 pixels.
            filled = barValue * barW / GameState.barMax;
        }
        // modeD is checked after campaignMode, modeB and singleLevelMode, so it wins when both are set.
        if (GameState.modeD) {
            // In modeD the bar shows how far barValue has moved past barOffset. Example: barValue
            // 70, barOffset 40, barMax 60 and barW 92 give 30 · 92 / 60 = 46.
            filled = (barValue - GameState.barOffset) * barW / GameState.barMax;
        }
        // The fill is held to the track width, and capFrame 1 then draws sprite 198 instead of 197
        // at the bar's end.
        if (filled >= barW) {
            filled = barW;
            capFrame = 1;
        }
        g.setColor(13582406);
        g.fillRect(barX + 1, barY + 1, filled, 4 * scaleFactor / scaleDivisor - 2);
        // The cap sits just right of the track end, at barX + barW, in the room that barW left for
        // its width.
        HG.drawSprite(g, barX + barW, barY, capFrame + 197, 1);
        // The value is drawn 8 pixels short of the icon's width and 12 pixels below the bar top.
        HG.drawText(g, HG.spriteData[844] - 4 * scaleFactor / scaleDivisor, barY + 6 * scaleFactor / scaleDivisor, "" + barValue, 99, 0, 76, 0, 0);
        // The icon has three cases. singleLevelMode shows bigIconId, any hudMode other than 9
        // shows sprite 70 with hudMode as its frame, and hudMode 9 animates sprite 71. The
        // animation frame is tick % (3·tickScale) / tickScale, so frames 0, 1 and 2 each last
        // tickScale ticks. With tickScale 2, ticks 0–1 give 0, 2–3 give 1, 4–5 give 2, and tick 6
        // starts again.
        if (GameState.singleLevelMode) {
            HG.drawSprite(g, 2 * scaleFactor / scaleDivisor, 2 * scaleFactor / scaleDivisor, GameState.bigIconId, 16841);
        }
        else if (GameState.hudMode != 9) {
            HG.drawSprite(g, -2 * scaleFactor / scaleDivisor, 0, 70, GameState.hudMode);
        } else {
            HG.drawSprite(g, -4 * scaleFactor / scaleDivisor, 0, 71, GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
        }
        if (showRightTimer) {
            // The right bar mirrors the left one. rightX is its right end, set in from the screen
            // edge by half the width of the timerSlot sprite less 4, and the track covers rightX -
            // rightW to rightX. Example: screenWidth 240 and a timer sprite 40 wide give rightX
            // 240 - (20 - 4) = 224.
            int rightX = GameState.screenWidth - (HG.spriteData[GameState.timerSlot * 12 + 4] / 2 - 2 * scaleFactor / scaleDivisor);
            int rightY = 4 * scaleFactor / scaleDivisor;
            // Mirrors barW: the space from the screen centre to rightX, less the 4-pixel gap and
            // the cap width. With rightX 224 and a cap 8 wide, rightW is 224 - 120 - 4 - 8 = 92.
            int rightW = (rightX - GameState.screenWidth / 2 - 2 * scaleFactor / scaleDivisor) - HG.spriteData[2368];
            g.setColor(3681846);
            g.drawRect(rightX - rightW, rightY, rightW, 4 * scaleFactor / scaleDivisor - 1);
            g.setColor(5654866);
            g.fillRect(rightX - rightW, rightY + 1, rightW, 4 * scaleFactor / scaleDivisor - 2);
            int rightCapFrame = 0;
            int rightFilled = 0;
            if (GameState.campaignMode || GameState.modeB || GameState.singleLevelMode) {
                // countA is measured against the same barMax as the left bar, so in these modes
                // both bars share one scale.
                rightFilled = GameState.countA * rightW / GameState.barMax;
            }
            if (GameState.modeD) {
                // In modeD the right bar shows elapsed time, and because modeD is tested last it
                // overrides the count. Example: timeTotal 600, timeLeft 150 and rightW 92 give 450
                // · 92 / 600 = 69.
                rightFilled = (GameState.timeTotal - GameState.timeLeft) * rightW / GameState.timeTotal;
            }
            if (rightFilled >= rightW) {
                rightFilled = rightW;
                rightCapFrame = 1;
            }
            g.setColor(13582406);
            // The fill begins at rightX - rightFilled, so it grows leftwards from the bar's right
            // end.
            g.fillRect(rightX - rightFilled, rightY + 1, rightFilled, 4 * scaleFactor / scaleDivisor - 2);
            // Here the cap goes left of the track: at the track's left end, less the cap width.
            // This mirrors the left bar's cap.
            HG.drawSprite(g, rightX - rightW - HG.spriteData[2368], rightY, rightCapFrame + 197, 0);
            // In modeB, blinkFlag is cleared before it serves as the timer sprite's frame just
            // below, so that sprite shows frame 0. The cleared value also stays in GameState after
            // the call.
            if (GameState.modeB) {
                GameState.blinkFlag = 0;
            }
            if (GameState.campaignMode || GameState.singleLevelMode || GameState.modeB) {
                // The count is placed the timer sprite's width in from the screen's right side. It
                // sits 12 pixels below the bar top, the same offset as the left value.
                HG.drawText(g, GameState.screenWidth - HG.spriteData[GameState.timerSlot * 12 + 4], rightY + 6 * scaleFactor / scaleDivisor, "" + GameState.countA, 99, 2, 76, 0, 0);
                HG.drawSprite(g, GameState.screenWidth - HG.spriteData[GameState.timerSlot * 12 + 4] + 2 * scaleFactor / scaleDivisor, 0, GameState.timerSlot, GameState.blinkFlag);
            }
            if (GameState.modeD) { //countdown
                // timeLeft is split into three text pieces: timeLeft / 60, then the tens and the
                // units of timeLeft % 60. Example: timeLeft 125 gives 2, 0 and 5. The pieces step
                // leftwards from the timer sprite by entry 4 of id 76 (916 = 76·12 + 4), the same
                // id passed to drawText. The first piece and sprite 78 share one x, placed the
                // width of sprite 78 (940) plus two digit steps left of the units.
                HG.drawText(g, GameState.screenWidth - HG.spriteData[GameState.timerSlot * 12 + 4] - HG.spriteData[940] - (HG.spriteData[916] << 1), rightY + 6 * scaleFactor / scaleDivisor, "" + GameState.timeLeft / 60, 99, 2, 76, 0, 0);
                HG.drawSprite(g, GameState.screenWidth - HG.spriteData[GameState.timerSlot * 12 + 4] - HG.spriteData[940] - (HG.spriteData[916] << 1), rightY + 6 * scaleFactor / scaleDivisor, 78, 0);
                HG.drawText(g, GameState.screenWidth - HG.spriteData[GameState.timerSlot * 12 + 4] - HG.spriteData[916], rightY + 6 * scaleFactor / scaleDivisor, "" + GameState.timeLeft % 60 / 10, 99, 2, 76, 0, 0);
                HG.drawText(g, GameState.screenWidth - HG.spriteData[GameState.timerSlot * 12 + 4], rightY + 6 * scaleFactor / scaleDivisor, "" + GameState.timeLeft % 10, 99, 2, 76, 0, 0);
                // The timer sprite uses frame 0 here, while the count branch above passes
                // blinkFlag.
                HG.drawSprite(g, GameState.screenWidth - HG.spriteData[GameState.timerSlot * 12 + 4] + 2 * scaleFactor / scaleDivisor, 0, GameState.timerSlot, 0);
            }
        }
    }

    public static void drawPlaceholder(Graphics g, boolean emptyFlag) {
    }

    public static void drawScene(Graphics g, int phase) {
        // fy rests the bottom of sprite 2 (height at 2·12 + 5) one pixel above the screen bottom.
        // Sprite 204 in phase 1 gets the same y, so its bottom lines up only if it matches sprite
        // 2's height. Phases other than 0 and 1 draw nothing.
        int fy = GameState.screenHeight - HG.spriteData[2 * 12 + 5] - 1;
        if (phase == 0) {
            HG.drawSprite(g, 2, fy, 2, 0);
        }
        if (phase == 1) {
            HG.drawSprite(g, 2, fy, 204, 0);
        }
    }

    public static void drawCornerIcon(Graphics g) {
        // Places frame 2 of sprite 2 with its right edge one pixel inside the screen and its
        // bottom on the screen's bottom edge.
        int cx = GameState.screenWidth - 1 - HG.spriteData[2 * 12 + 4];
        int cy = GameState.screenHeight - HG.spriteData[2 * 12 + 5];
        HG.drawSprite(g, cx, cy, 2, 2);
    }

    public static void drawNavigationButtons(Graphics g, int animPhase, int selectedIdx, int totalCount, int currentIndex, int barY) {
        // animPhase is a percentage of the slide-in. At 0 the moving parts sit a screen width off
        // to the right, and at 100 they are at rest, because each offset (100 - animPhase) ·
        // screenWidth / 100 falls from screenWidth to 0. Example: screenWidth 240 and animPhase 50
        // give slideX 116, slideXThin 104 and scrollX 120.
        int slideX = (GameState.screenWidth - 4 * scaleFactor / scaleDivisor) * animPhase / 100;
        int slideXThin = (GameState.screenWidth - 16 * scaleFactor / scaleDivisor) * animPhase / 100;
        int scrollX = GameState.screenWidth * animPhase / 100;
        if (currentIndex == 0) {
            // Icon 212 shows only on the first page, currentIndex 0, and slides in with the
            // buttons. Its y adds both ofsY and ofsX to 8 pixels.
            HG.drawSprite(g, 2 * scaleFactor / scaleDivisor + (100 - animPhase) * GameState.screenWidth / 100, 4 * scaleFactor / scaleDivisor + GameState.ofsY + GameState.ofsX, 212, GameState.iconRow);
        }
        // The top-right border starts at screenWidth - slideXThin, so it slides in from the right.
        // 2597 and 2596 are the height and width of sprite 216 (216·12 + 5 and + 4), so its bottom
        // sits at barY + ofsY. Sprite 215 then repeats from just after it, stepping by 215's width
        // (2584) until it passes the screen edge.
        int borderX = GameState.screenWidth - slideXThin;
        int borderY = -(HG.spriteData[2597] - (barY + GameState.ofsY));
        HG.drawSprite(g, borderX, borderY, 216, 0);
        for (int tx = borderX + HG.spriteData[2596]; tx < GameState.screenWidth; tx += HG.spriteData[2584]) {
            HG.drawSprite(g, tx, borderY, 215, 0);
        }
        // The top-left border mirrors it. End piece 217 has its right edge at slideX (2608 is
        // 217's width) and its bottom at barY, without ofsY. The loop tiles sprite 214 leftwards
        // by its width (2572) and stops once a tile lands at or left of minus that width, by which
        // point the strip has covered x 0.
        int lX = slideX - HG.spriteData[2608];
        int lY = -(HG.spriteData[2609] - barY);
        HG.drawSprite(g, lX, lY, 217, 0);
        for (; lX > -HG.spriteData[2572];) {
            lX -= HG.spriteData[2572];
            HG.drawSprite(g, lX, lY, 214, 0);
        }
        g.setColor(0, 0, 0);
        if (selectedIdx >= 0) {
            // The info box scrolls with the buttons. At animPhase 100 the offset scrollX -
            // screenWidth is 0 and the box sits 4 pixels right of infoBoxX; at 0 it is a full
            // screen width further left.
            if (GameState.infoBox != null) {
                paintLayout(g, GameState.infoBox, GameState.infoBoxX + (scrollX - GameState.screenWidth) + 2 * scaleFactor / scaleDivisor, GameState.infoBoxY - 1, Graphics.TOP | Graphics.LEFT);
            }
            if (totalCount > 0) {
                // The next button shows only when selectedIdx is not the last of totalCount, and the
                // prev button only when it is not the first. Both rectangles stay as they were
                // when totalCount is 0 or selectedIdx is negative.
                if (selectedIdx < totalCount - 1) {
                    // A positive rightCooldown switches the next button to frame 19 in place of 3.
                    // The prev button below does the same with leftCooldown, using frames 18 and
                    // 2.
                    if (GameState.rightCooldown > 0) {
                        HG.drawSprite(g, GameState.screenWidth - 24 * scaleFactor / scaleDivisor + (100 - animPhase) * GameState.screenWidth / 100, barY - scaleFactor * scaleDivisor, 222, 19);
                    } else {
                        HG.drawSprite(g, GameState.screenWidth - 24 * scaleFactor / scaleDivisor + (100 - animPhase) * GameState.screenWidth / 100, barY - scaleFactor * scaleDivisor, 222, 3);
                    }
                    // The stored rectangle repeats the drawn position, slide offset included, so
                    // touch areas follow the button while it moves. 2668 and 2669 are the width
                    // and height of sprite 222. With the current values, barY - scaleFactor *
                    // scaleDivisor is barY - 8.
                    GameState.nextRect[0] = GameState.screenWidth - 24 * scaleFactor / scaleDivisor + (100 - animPhase) * GameState.screenWidth / 100;
                    GameState.nextRect[1] = barY - scaleFactor * scaleDivisor;
                    GameState.nextRect[2] = GameState.screenWidth - 24 * scaleFactor / scaleDivisor + (100 - animPhase) * GameState.screenWidth / 100 + HG.spriteData[2668];
                    GameState.nextRect[3] = barY - scaleFactor * scaleDivisor + HG.spriteData[2669];
                } else {
                    // With right and bottom below left and top, the rectangle encloses no point;
                    // this is how a hidden button is stored.
                    GameState.nextRect[0] = 0;
                    GameState.nextRect[1] = 0;
                    GameState.nextRect[2] = -1;
                    GameState.nextRect[3] = -1;
                }
                // The prev button sits 12 pixels left of the next one (screenWidth - 30 scaled
                // units against - 24) and shares its y and size.
                if (selectedIdx > 0) {
                    if (GameState.leftCooldown > 0) {
                        HG.drawSprite(g, GameState.screenWidth - 30 * scaleFactor / scaleDivisor + (100 - animPhase) * GameState.screenWidth / 100, barY - scaleFactor * scaleDivisor, 222, 18);
                    } else {
                        HG.drawSprite(g, GameState.screenWidth - 30 * scaleFactor / scaleDivisor + (100 - animPhase) * GameState.screenWidth / 100, barY - scaleFactor * scaleDivisor, 222, 2);
                    }
                    GameState.prevRect[0] = GameState.screenWidth - 30 * scaleFactor / scaleDivisor + (100 - animPhase) * GameState.screenWidth / 100;
                    GameState.prevRect[1] = barY - scaleFactor * scaleDivisor;
                    GameState.prevRect[2] = GameState.screenWidth - 30 * scaleFactor / scaleDivisor + (100 - animPhase) * GameState.screenWidth / 100 + HG.spriteData[2668];
                    GameState.prevRect[3] = barY - scaleFactor * scaleDivisor + HG.spriteData[2669];
                } else {
                    GameState.prevRect[0] = 0;
                    GameState.prevRect[1] = 0;
                    GameState.prevRect[2] = -1;
                    GameState.prevRect[3] = -1;
                }
            }
        }
    }

    public static void drawStatusBar(Graphics g, boolean enabled) {
        // The rail is centred. Sprite 194 sits at the bottom centre (2332 and 2333 are its width
        // and height). Sprite 195 repeats leftwards from it by its width (2344) until a tile lands
        // at or left of minus that width. Sprite 196 repeats rightwards from 194's right edge by
        // its own width (2356), 8 pixels below 194's top.
        if (GameState.showRail) {
            short ty = (short) (GameState.screenHeight - HG.spriteData[2333]);
            short rx = (short) ((GameState.screenWidth - HG.spriteData[2332]) / 2);
            HG.drawSprite(g, rx, ty, 194, 0);
            for (short px = (short) (rx - HG.spriteData[2344]); px > -HG.spriteData[2344]; px -= HG.spriteData[2344]) {
                HG.drawSprite(g, px, ty, 195, 0);
            }
            short seamY = (short) (ty + 4 * scaleFactor / scaleDivisor);
            for (short px = (short) ((GameState.screenWidth + HG.spriteData[2332]) / 2); px < GameState.screenWidth; px += HG.spriteData[2356]) {
                HG.drawSprite(g, px, seamY, 196, 0);
            }
        }
        // btnW is the width of sprite 199 plus that of sprite 2 (28 is 2·12 + 4). That is the room
        // the two corner sprites take at the right, and the gauge is moved left by it.
        int btnW = 0 + (HG.spriteData[2392] + HG.spriteData[28]);
        // Frame 2 of sprite 2 sits in the bottom-right corner, with sprite 199 just left of it.
        // cornerRect covers sprite 199 only: from its top (2393 is its height) down to the screen
        // bottom, and from its left edge to where sprite 2 starts.
        HG.drawSprite(g, GameState.screenWidth - HG.spriteData[28], GameState.screenHeight - HG.spriteData[29], 2, 2);
        HG.drawSprite(g, GameState.screenWidth - HG.spriteData[28] - HG.spriteData[2392], GameState.screenHeight - HG.spriteData[2393], 199, 0);
        GameState.cornerRect[0] = GameState.screenWidth - HG.spriteData[28] - HG.spriteData[2392];
        GameState.cornerRect[1] = GameState.screenHeight - HG.spriteData[2393];
        GameState.cornerRect[2] = GameState.screenWidth - HG.spriteData[28];
        GameState.cornerRect[3] = GameState.screenHeight;
        if (enabled) {
            // The gauge draws its frame, sprite 191, then clips to the filled width and draws
            // image 192 at the same spot, so only the left part of the image shows.
            HG.drawSprite(g, GameState.screenWidth - HG.spriteData[2296] - btnW, GameState.screenHeight - HG.spriteData[2297], 191, 0);
            // The filled width is gaugeValue / gaugeMax of the image width (2308 = 192·12 + 4).
            // Example: gaugeValue 25, gaugeMax 100 and an image 60 wide give 15. gaugeMax must not
            // be 0.
            short fillW = (short) (GameState.gaugeValue * HG.spriteData[2308] / GameState.gaugeMax);
            g.setClip(GameState.screenWidth - HG.spriteData[2296] - btnW, GameState.screenHeight - HG.spriteData[2297], fillW, HG.spriteData[2309]);
            Image gaugeImage = HG.images[192];
            // If the image is missing, only the frame is shown, with no fill.
            if (gaugeImage != null) {
                g.drawImage(gaugeImage, GameState.screenWidth - HG.spriteData[2296] - btnW, GameState.screenHeight - HG.spriteData[2297], Graphics.TOP | Graphics.LEFT);
            }
            HG.applyClip(g);
            if (GameState.hudState == 2) {
                // In hudState 2, frame 1 of sprite 73 bobs above the gauge. The step (offsetTick +
                // tick) % (5·tickScale), scaled by scaleFactor over tickScale·scaleDivisor, runs
                // 0, 2, 4, 6, 8 at tickScale 1. The sprite therefore rises 2 pixels per tick for
                // five ticks, then drops back to its lowest point.
                HG.drawSprite(g, GameState.screenWidth - HG.spriteData[2296] + 20 * scaleFactor / scaleDivisor - btnW, GameState.screenHeight - HG.spriteData[2309] - 5 * scaleFactor / scaleDivisor - (GameState.offsetTick + GameState.tick) % (5 * GameState.tickScale) * scaleFactor / (GameState.tickScale * scaleDivisor) - 10 * scaleFactor / scaleDivisor, 73, 1);
            }
        }
    }

    public static void drawLowerButtons(Graphics g, int animPhase, int currentIndex, int barY, boolean touchVisible) {
        int slideX = (GameState.screenWidth - 4 * scaleFactor / scaleDivisor) * animPhase / 100;
        int slideXThin = (GameState.screenWidth - 16 * scaleFactor / scaleDivisor) * animPhase / 100;
        // The badge shows only when currentIndex is 0 or more and badgeId is positive. Sprite 213
        // has its right edge 4 pixels in from the sliding right side and its bottom 8 pixels above
        // footerTop - ofsY (2560 and 2561 are its size). Icon 75, with frame badgeId, is centred
        // on it by taking half of each sprite's size (904 and 905 for sprite 75).
        if (currentIndex >= 0 && GameState.badgeId > 0) {
            HG.drawSprite(g, GameState.screenWidth - (100 - animPhase) * GameState.screenWidth / 100 - 2 * scaleFactor / scaleDivisor - HG.spriteData[2560], GameState.footerTop - GameState.ofsY - 4 * scaleFactor / scaleDivisor - HG.spriteData[2561], 213, 0);
            HG.drawSprite(g, GameState.screenWidth - (100 - animPhase) * GameState.screenWidth / 100 - 2 * scaleFactor / scaleDivisor - HG.spriteData[2560] / 2 - HG.spriteData[904] / 2, GameState.footerTop - GameState.ofsY - 4 * scaleFactor / scaleDivisor - HG.spriteData[2561] / 2 - HG.spriteData[905] / 2, 75, GameState.badgeId);
        }
        // The lower-left strip mirrors the top-left one in drawNavigationButtons but follows
        // slideXThin. End piece 221 (width 2656) ends at slideXThin, and sprite 219 tiles
        // leftwards by its width (2632). The height terms in lY cancel, leaving screenHeight -
        // barY - ofsY as the strip's top.
        int lX = slideXThin - HG.spriteData[2656];
        int lY = GameState.screenHeight - HG.spriteData[2657] + (HG.spriteData[2657] - barY - GameState.ofsY);
        HG.drawSprite(g, lX, lY, 221, 0);
        for (; lX > -HG.spriteData[2632];) {
            lX -= HG.spriteData[2632];
            HG.drawSprite(g, lX, lY, 219, 0);
        }
        // The lower-right strip starts at screenWidth - slideX with piece 220 and tiles sprite 218
        // to the right edge by its width (2620). Its y is screenHeight - barY plus the height of
        // 221 less that of 220 (2657 and 2645). Unlike the left strip, it does not subtract ofsY.
        int rX = GameState.screenWidth - slideX;
        int rY = GameState.screenHeight - HG.spriteData[2645] + (HG.spriteData[2657] - barY);
        HG.drawSprite(g, rX, rY, 220, 0);
        for (int tx = rX + HG.spriteData[2644]; tx < GameState.screenWidth; tx += HG.spriteData[2620]) {
            HG.drawSprite(g, tx, rY, 218, 0);
        }
        if (GameState.titleBox != null) {
            // The title box uses the same slide offset as the buttons, so it reaches titleBoxX at
            // animPhase 100 and sits one pixel below titleBoxY.
            paintLayout(g, GameState.titleBox, GameState.titleBoxX + GameState.screenWidth * (100 - animPhase) / 100, GameState.titleBoxY + 1, Graphics.TOP | Graphics.LEFT);
        }
        if (touchVisible) {
            // The up and down buttons share one x: the screen centre plus the slide offset. Up
            // sits 24 pixels and down 12 pixels above screenHeight - barY. A positive upCooldown
            // or downCooldown switches their frames from 0 and 1 to 16 and 17.
            if (GameState.upCooldown > 0) {
                HG.drawSprite(g, GameState.screenWidth / 2 + (100 - animPhase) * GameState.screenWidth / 100, GameState.screenHeight - barY - 12 * scaleFactor / scaleDivisor, 222, 16);
            } else {
                HG.drawSprite(g, GameState.screenWidth / 2 + (100 - animPhase) * GameState.screenWidth / 100, GameState.screenHeight - barY - 12 * scaleFactor / scaleDivisor, 222, 0);
            }
            if (GameState.downCooldown > 0) {
                HG.drawSprite(g, GameState.screenWidth / 2 + (100 - animPhase) * GameState.screenWidth / 100, GameState.screenHeight - barY - 6 * scaleFactor / scaleDivisor, 222, 17);
            } else {
                HG.drawSprite(g, GameState.screenWidth / 2 + (100 - animPhase) * GameState.screenWidth / 100, GameState.screenHeight - barY - 6 * scaleFactor / scaleDivisor, 222, 1);
            }
            // topRect and bottomRect repeat the drawn positions with sprite 222's size, as the
            // prev and next rectangles do, so the stored areas line up with the sliding buttons.
            GameState.topRect[0] = GameState.screenWidth / 2 + (100 - animPhase) * GameState.screenWidth / 100;
            GameState.topRect[1] = GameState.screenHeight - barY - 12 * scaleFactor / scaleDivisor;
            GameState.topRect[2] = GameState.screenWidth / 2 + (100 - animPhase) * GameState.screenWidth / 100 + HG.spriteData[2668];
            GameState.topRect[3] = GameState.screenHeight - barY - 12 * scaleFactor / scaleDivisor + HG.spriteData[2669];
            GameState.bottomRect[0] = GameState.screenWidth / 2 + (100 - animPhase) * GameState.screenWidth / 100;
            GameState.bottomRect[1] = GameState.screenHeight - barY - 6 * scaleFactor / scaleDivisor;
            GameState.bottomRect[2] = GameState.screenWidth / 2 + (100 - animPhase) * GameState.screenWidth / 100 + HG.spriteData[2668];
            GameState.bottomRect[3] = GameState.screenHeight - barY - 6 * scaleFactor / scaleDivisor + HG.spriteData[2669];
        } else {
            // Without touchVisible, both rectangles are stored empty, so no area is kept for
            // buttons that were not drawn.
            GameState.topRect[0] = 0;
            GameState.topRect[1] = 0;
            GameState.topRect[2] = -1;
            GameState.topRect[3] = -1;
            GameState.bottomRect[0] = 0;
            GameState.bottomRect[1] = 0;
            GameState.bottomRect[2] = -1;
            GameState.bottomRect[3] = -1;
        }
    }

    public static void drawMeter(Graphics g, int px, int py, int barW, int fillPct) {
        // Draws a standalone copy of the drawHud bar at (px, py), with fillPct as a percentage.
        // Example: fillPct 40 with barW 60 fills 24 pixels. Unlike drawHud, the fill starts at px
        // rather than px + 1 and is not held to barW. Reaching 100 only switches the cap to sprite
        // 198.
        g.setColor(3681846);
        g.drawRect(px, py, barW, 4 * scaleFactor / scaleDivisor - 1);
        g.setColor(5654866);
        g.fillRect(px + 1, py + 1, barW, 4 * scaleFactor / scaleDivisor - 2);
        int capFrame = 0;
        int filled = fillPct * barW / 100;
        if (fillPct >= 100) {
            capFrame = 1;
        }
        g.setColor(13582406);
        g.fillRect(px, py + 1, filled, 4 * scaleFactor / scaleDivisor - 2);
        HG.drawSprite(g, px + barW, py, capFrame + 197, 1);
    }

    /**
     * Tiles a box of totalW by totalH from a template sprite whose frames are its nine parts,
     * sized by the sprite's own width and height. Column and row counts round up. The leftover
     * width or height is absorbed by the second column or row, which advances by the remainder
     * instead of a full tile, so the last column and row end at the box edge. Example: totalW 50
     * and tile width 16 give remW 2 and four columns at x 0, 16, 18 and 34, ending at 50.
     */
    public static void drawNinePatch(Graphics g, int template, int xStart, int yTop, int totalW, int totalH) {
        // part: column 0/1/2 (left/middle/right) plus 16 for middle rows, 32 for the bottom row
        int part = 0;
        // The bounds start far outside any screen value, so the first inner tile sets them. They
        // track the area of the inner tiles, which is filled with one rectangle instead of
        // sprites.
        int minX = 99999;
        int minY = 99999;
        int maxX = -99999;
        int maxY = -99999;
        short remW = (short) (totalW % HG.spriteData[template * 12 + 4]);
        short remH = (short) (totalH % HG.spriteData[template * 12 + 5]);
        int cols = (short) (totalW / HG.spriteData[template * 12 + 4]);
        int rows = (short) (totalH / HG.spriteData[template * 12 + 5]);
        // A zero remainder means the size divides evenly. No extra column is added, and the second
        // column advances by a full tile like the rest. Example: totalW 48 and tile width 16 give
        // three columns at 0, 16 and 32.
        if (remW != 0) {
            cols++;
        } else {
            remW = HG.spriteData[template * 12 + 4];
        }
        if (remH != 0) {
            rows++;
        } else {
            remH = HG.spriteData[template * 12 + 5];
        }
        int tileY = yTop;
        for (int row = 0; row < rows; row++) {
            int tileX = xStart;
            for (int col = 0; col < cols; col++) {
                // The last-column test runs after the first-column default, so a single column
                // gets part 2. Likewise, a single row takes the bottom parts 32 to 34. Two columns
                // give parts 0 and 2, with no middle.
                part = 0;
                if (col > 0 && col < cols - 1) {
                    part = 1;
                }
                if (col == cols - 1) {
                    part = 2;
                }
                if (row > 0 && row < rows - 1) {
                    part += 16;
                }
                if (row == rows - 1) {
                    part += 32;
                }
                if (part == 17) {
                    // inner tiles are filled with a plain rectangle below
                    if (tileX < minX) {
                        minX = tileX;
                    }
                    if (tileY < minY) {
                        minY = tileY;
                    }
                } else {
                    HG.drawSprite(g, tileX, tileY, template, part);
                }
                // The advance happens after drawing. Column 1 is drawn at full tile size, and the
                // next column starts only remW later, over its right part.
                if (col != 1) {
                    tileX += HG.spriteData[template * 12 + 4];
                } else {
                    tileX += remW;
                }
                // maxX is read after the advance, so it holds the right edge of the last inner
                // tile rather than its left edge.
                if (part == 17 && tileX > maxX) {
                    maxX = tileX;
                }
            }
            if (row != 1) {
                tileY += HG.spriteData[template * 12 + 5];
            } else {
                tileY += remH;
            }
            // part still holds the value from the row's last column, which falls in 16..31 only
            // for a middle row (18). maxY therefore becomes the bottom of the last middle row. A
            // single column produces no part 17, so minY keeps its start value and the fill below
            // is skipped.
            if (part >= 16 && part < 32 && tileY > maxY) {
                maxY = tileY;
            }
        }
        // The inner area is filled only when at least one part-17 tile was seen. Five templates
        // set their own fill colour; any other template fills with whatever colour the Graphics
        // already holds.
        if (maxX > minX && maxY > minY) {
            if (template == 123) {
                g.setColor(255, 255, 244);
            }
            if (template == 203) {
                g.setColor(186, 209, 241);
            }
            if (template == 85) {
                g.setColor(138, 192, 238);
            }
            if (template == 90) {
                g.setColor(138, 192, 238);
            }
            if (template == 187) {
                g.setColor(241, 236, 222);
            }
            g.fillRect(minX, minY, maxX - minX, maxY - minY);
        }
    }

    public static void drawStripedBackground(Graphics g) {
        // While paused, nothing is drawn, but HG.applyClip is still called at the end.
        if (!GameState.paused) {
            int stripeH;
            // Bands are placed down the screen at random gaps. Each pass takes a band height from
            // HG.randomRange(1, texture height), where 1241 is sprite 103's height. It clips to
            // that band and tiles sprite 103 from a random offset up to one tile above and to the
            // left, so the texture does not line up between bands. The loop update reads the
            // stripeH just chosen, so the next gap's lower bound is that band's height plus a
            // tenth of the screen.
            for (int stripeY = HG.randomInt(GameState.screenHeight / 4); stripeY < GameState.screenHeight; stripeY += HG.randomRange(stripeH + GameState.screenHeight / 10, GameState.screenHeight / 4)) {
                stripeH = HG.randomRange(1, HG.spriteData[1241]);
                int sx = -HG.randomInt(HG.spriteData[1240]);
                int sy = -HG.randomInt(HG.spriteData[1241]);
                g.setClip(0, stripeY, GameState.screenWidth, stripeH);
                for (int tx = sx; tx < GameState.screenWidth; tx += HG.spriteData[1240]) {
                    // The inner loop starts near the screen top rather than at the band, and only
                    // the band's clip limits where tiles show.
                    for (int ty = sy; ty < stripeY + stripeH; ty += HG.spriteData[1241]) {
                        HG.drawSprite(g, tx, ty, 103, 0);
                    }
                }
            }
        }
        HG.applyClip(g);
    }

    /**
     * steps is the longer axis divided by 8 (4 scaled), so dots fall about every 8 pixels. The loop
     * draws 2·steps dots and runs past (x2, y2) to about twice its distance from (x1, y1). Points under
     * 8 pixels apart give steps 0 and no dots, so the divisions never see 0. Example: dx 100 and dy 0
     * give steps 12 and 24 dots about 8.3 pixels apart.
     */
    private static void drawDottedLine(Graphics g, int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int steps = Math.abs(dx);
        if (Math.abs(dy) > steps) {
            steps = Math.abs(dy);
        }
        steps = steps / (4 * scaleFactor / scaleDivisor);
        for (int i = 0; i < steps << 1; i++) {
            // Each dot is centred on its point by half of sprite 37's size (448 and 449 are 37·12
            // + 4 and + 5). i · dx / steps multiplies before dividing, so dot positions do not
            // round to whole steps early.
            int dotX = x1 - HG.spriteData[448] / 2 + i * dx / steps;
            int dotY = y1 - HG.spriteData[449] / 2 + i * dy / steps;
            // Each dot is scattered by HG.randomInt(8) - 4 on both axes at the current scale and
            // takes one of three frames at random, so the line changes on every call. Here the
            // scale is applied as scaleFactor / scaleDivisor first, which with 4 and 2 still gives
            // 8.
            HG.drawSprite(g, dotX + HG.randomInt(4 * (scaleFactor / scaleDivisor)) - 2 * scaleFactor / scaleDivisor, dotY + HG.randomInt(4 * (scaleFactor / scaleDivisor)) - 2 * scaleFactor / scaleDivisor, 37, HG.randomInt(3));
        }
    }

    /**
     * stripY is the strip's y. All slot rectangles are cleared, then the visible ones
     * are set at index firstVisible + i, so itemGrid and slotRects must hold at least firstVisible
     * + visibleSlots entries.
     */
    public static void drawItemStrip(Graphics g, short stripY, short firstVisible, short selectedCol) {
        // baseX is the current slot's offset from startX and grows by one slot width (1468, sprite
        // 122's width) per visible slot.
        short baseX = 0;
        short startX = 0;
        // Only a scrolling strip gets arrows and a centred start. Otherwise startX stays 0 and the
        // slots begin at the left edge.
        if (GameState.scrolling) {
            if (firstVisible > 0) {
                // The left arrow, frame 2 of sprite 193, shows when slots are hidden to the left.
                // headerRect spans from x 0 to 6 pixels past the arrow's width and is 2 pixels
                // taller than it (2320 and 2321 are sprite 193's size). With nothing to the left
                // it is stored empty as 1, 1, -1, -1.
                HG.drawSprite(g, 1, stripY + 4 * scaleFactor / scaleDivisor, 193, 2);
            }
            if (firstVisible > 0) {
                GameState.headerRect[0] = 0;
                GameState.headerRect[1] = stripY + 4 * scaleFactor / scaleDivisor;
                GameState.headerRect[2] = 3 * scaleFactor / scaleDivisor + HG.spriteData[2320];
                GameState.headerRect[3] = stripY + 4 * scaleFactor / scaleDivisor + HG.spriteData[2321] + 2;
            } else {
                GameState.headerRect[0] = 1;
                GameState.headerRect[1] = 1;
                GameState.headerRect[2] = -1;
                GameState.headerRect[3] = -1;
            }
            short edgeW = (short) (0 + HG.spriteData[2320]);
            // startX centres visibleSlots slots between two arrow widths. Example: screenWidth
            // 240, arrow width 10, slot width 40 and 5 slots give 10 + (240 - 20 - 200) / 2 = 20.
            startX = (short) (edgeW + (GameState.screenWidth - 2 * HG.spriteData[2320] - GameState.visibleSlots * HG.spriteData[1468]) / 2);
        }
        // The selection frame, frame 1 of sprite 122, is drawn at selectedCol both before and
        // after the slots, so it appears both under and over the slot contents.
        HG.drawSprite(g, startX + selectedCol * HG.spriteData[1468], stripY, 122, 1);
        // All rows are cleared first, so a slot outside the current view keeps no area from an
        // earlier call.
        for (short i = 0; i < GameState.slotRects.length; i++) {
            GameState.slotRects[i][0] = 0;
            GameState.slotRects[i][1] = 0;
            GameState.slotRects[i][2] = -1;
            GameState.slotRects[i][3] = -1;
        }
        for (short i = 0; i < GameState.visibleSlots; i++) {
            short item = GameState.itemGrid[firstVisible + i];
            // Items 1 to 20 are inventory icons from sprite 52. Frame 0 of sprite 122 is drawn
            // behind an item when the low five bits of its count are 0. The frame packs a 5-wide
            // grid: column (item - 1) % 5 in the low bits and row (item - 1) / 5 shifted left by
            // 4, with << binding tighter than |. Example: item 7 gives 1 | 16 = 17.
            if (item > 0 && item < 21) {
                if ((GameState.inventoryCounts[item - 1] & 0x1f) <= 0) {
                    HG.drawSprite(g, baseX + startX, stripY, 122, 0);
                }
                HG.drawSprite(g, baseX + startX + scaleFactor / scaleDivisor, stripY + scaleFactor / scaleDivisor, 52, (item - 1) % 5 | ((item - 1) / 5) << 4);
            }
            if (item >= 40 && item <= 43) {
                // Items 40 to 43 use sprite 125, frame item - 40. The backing frame is drawn for
                // 40 when stackCount is 0 or less, for 41 when lastFilledSlot is 0 or less, and
                // for 43 when craftDone is nonzero. It is never drawn for 42.
                if ((item != 41 || GameState.lastFilledSlot <= 0) && (item != 40 || GameState.stackCount <= 0)
                    && (item != 43 || GameState.craftDone != 0) && item != 42) {
                    HG.drawSprite(g, baseX + startX, stripY, 122, 0);
                }
                HG.drawSprite(g, baseX + startX + scaleFactor / scaleDivisor, stripY + scaleFactor / scaleDivisor, 125, item - 40);
            }
            // Every visible slot gets a rectangle, including empty slots and items outside both
            // ranges. It is sized by sprite 125 (1504 and 1505) and set in 2 pixels from the
            // slot's corner.
            GameState.slotRects[firstVisible + i][0] = baseX + startX + scaleFactor / scaleDivisor;
            GameState.slotRects[firstVisible + i][1] = stripY + scaleFactor / scaleDivisor;
            GameState.slotRects[firstVisible + i][2] = baseX + startX + scaleFactor / scaleDivisor + HG.spriteData[1504];
            GameState.slotRects[firstVisible + i][3] = stripY + scaleFactor / scaleDivisor + HG.spriteData[1505];
            baseX += HG.spriteData[1468];
        }
        HG.drawSprite(g, startX + selectedCol * HG.spriteData[1468], stripY, 122, 1);
        if (GameState.scrolling) {
            // The right arrow, frame 3 of sprite 193, shows while firstVisible is below totalSlots
            // - visibleSlots, that is, while slots remain to the right. Example: 12 slots with 5
            // visible allow firstVisible 0 to 7, and the arrow is gone at 7. overlayRect mirrors
            // headerRect at the right edge, reaching to screenWidth.
            if (firstVisible < GameState.totalSlots - GameState.visibleSlots) {
                HG.drawSprite(g, GameState.screenWidth - HG.spriteData[2320] - 1, stripY + 4 * scaleFactor / scaleDivisor, 193, 3);
            }
            if (firstVisible < GameState.totalSlots - GameState.visibleSlots) {
                GameState.overlayRect[0] = GameState.screenWidth - HG.spriteData[2320] - 3 * scaleFactor / scaleDivisor;
                GameState.overlayRect[1] = stripY + 4 * scaleFactor / scaleDivisor;
                GameState.overlayRect[2] = GameState.screenWidth;
                GameState.overlayRect[3] = stripY + 4 * scaleFactor / scaleDivisor + HG.spriteData[2321] + 2;
            } else {
                GameState.overlayRect[0] = 1;
                GameState.overlayRect[1] = 1;
                GameState.overlayRect[2] = -1;
                GameState.overlayRect[3] = -1;
            }
        }
    }

    public static void drawTerrainRow(Graphics g, int y, int scrollX, int tileW, int rowLength) {
        // offset is how far the first tile has scrolled past the left edge, and drawing
        // screenWidth / tileW + 2 tiles covers the partial tiles at both ends. Example: scrollX
        // 100, tileW 32 and screenWidth 240 give offset 4 and nine tiles at x -4, 28 and so on up
        // to 252.
        short offset = (short) (scrollX % tileW);
        for (int i = 0; i <= GameState.screenWidth / tileW + 1; i++) {
            // The terrain index wraps at terrainLength, so the row repeats. scrollX / tileW +
            // rowLength must not be negative, because % keeps the sign and would give a negative
            // index. Types below 3 use sprite 154 + 2·themeIndex with frames from 16710; other
            // types use the next sprite with frames from 16713. Example: themeIndex 1 and type 4
            // give sprite 157, frame 16714.
            if (GameState.terrainTypes[(scrollX / tileW + i + rowLength) % GameState.terrainLength] < 3) {
                HG.drawSprite(g, i * tileW - offset, y, 154 + (GameState.themeIndex << 1), 16710 + GameState.terrainTypes[(scrollX / tileW + i + rowLength) % GameState.terrainLength]);
            } else {
                HG.drawSprite(g, i * tileW - offset, y, 155 + (GameState.themeIndex << 1), 16713 + GameState.terrainTypes[(scrollX / tileW + i + rowLength) % GameState.terrainLength] - 3);
            }
        }
    }

    public static void drawTileRowTop(Graphics g, int scrollX, int y, int tileW) {
        // Scrolls like drawTerrainRow but with one fixed sprite: row 0 of spriteTable holds the
        // sprite id in column 5 and the frame in column 6. A negative scrollX gives a negative
        // offset and shifts every tile right by it.
        short offset = (short) (scrollX % tileW);
        for (int i = 0; i <= (GameState.screenWidth / tileW) + 1; i++) {
            HG.drawSprite(g, i * tileW - offset, y, GameState.spriteTable[0][5], GameState.spriteTable[0][6]);
        }
    }

    public static void drawTileRowMiddle(Graphics g, int scrollX, int y, int tileW) {
        // Uses row 1 of spriteTable with the same tile stepping as drawTileRowTop.
        short offset = (short) (scrollX % tileW);
        for (int i = 0; i <= (GameState.screenWidth / tileW) + 1; i++) {
            HG.drawSprite(g, i * tileW - offset, y, GameState.spriteTable[1][5], GameState.spriteTable[1][6]);
        }
    }

    public static void drawTileRowBottom(Graphics g, int scrollX, int y, int tileW) {
        // Uses row 2 of spriteTable, otherwise as drawTileRowTop.
        short offset = (short) (scrollX % tileW);
        for (int i = 0; i <= (GameState.screenWidth / tileW) + 1; i++) {
            HG.drawSprite(g, i * tileW - offset, y, GameState.spriteTable[2][5], GameState.spriteTable[2][6]);
        }
    }

    public static void drawBandedBackground(Graphics g, int y, int h) {
        // HG.viewport is given the whole screen before filling. Both halves use the theme colour.
        // The first starts 5 pixels above the top; the second begins at h / 2 and is one pixel
        // taller than half, so together they reach from -5 to at least h.
        HG.viewport(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
        int color = GameState.colors[GameState.themeIndex];
        g.setColor(color);
        g.fillRect(0, -5, GameState.screenWidth, (h / 2) + 5);
        g.setColor(color);
        g.fillRect(0, 0 + (h / 2), GameState.screenWidth, (h / 2) + 1);
    }

    public static void drawPanelFrame(Graphics g, int x, int y, int h, int innerH) {
        // Two frames are stacked. Sprite 111 covers the whole height, then sprite 112 is drawn
        // over it but shown only in the bottom innerH pixels. Each uses frame 0 for its top cap,
        // 16 for the repeated middles and 32 for its bottom cap; 1337 and 1349 are the heights of
        // 111 and 112.
        HG.drawSprite(g, x, y, 111, 0);
        int cy = y + HG.spriteData[1337];
        // The middle tiles of 111 are limited to the band between the two caps, so the last tile
        // cannot run over the bottom cap. The full screen is set again before that cap is drawn.
        HG.viewport(g, 0, cy, GameState.screenWidth, h - (HG.spriteData[1337] << 1));
        for (; cy < y + h - HG.spriteData[1337]; cy += HG.spriteData[1337]) {
            HG.drawSprite(g, x, cy, 111, 16);
        }
        HG.viewport(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
        HG.applyClip(g);
        HG.drawSprite(g, x, y + h - HG.spriteData[1337], 111, 32);
        // The viewport for 112 covers only the lowest innerH pixels of the panel. innerH equal to
        // h shows the whole second frame, and a smaller innerH shows less of it from the top down.
        HG.viewport(g, 0, y + (h - innerH), GameState.screenWidth, innerH);
        HG.drawSprite(g, x, y, 112, 0);
        for (int ry = y + HG.spriteData[1349]; ry < y + h - HG.spriteData[1349]; ry += HG.spriteData[1349]) {
            HG.drawSprite(g, x, ry, 112, 16);
        }
        HG.drawSprite(g, x, y + h - HG.spriteData[1349], 112, 32);
        HG.viewport(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
        HG.applyClip(g);
    }

    public static void chooseLane() {
        short nearPriority = 0;
        short midPriority = 0;
        short farPriority = 0;
        short x, dist;

        // Scans all 100 lane rows. A row counts when column 3, its priority, is positive. Its
        // position is the row's x plus half the width of sprite 63 (760 is 63·12 + 4), taken
        // relative to playerX and folded so the nearest way round the track is used.
        for (short i = 0; i < 100; i++) {
            if (GameState.laneData[i][3] > 0) {
                x = (short) (GameState.laneData[i][0] + HG.spriteData[760] / 2);
                dist = (short) (x - GameState.playerX);
                // Example: trackLength 1000, x 950 and playerX 50 give 900, which folds to -100,
                // so the row counts as behind the player.
                if (dist > GameState.trackLength / 2) {
                    dist = (short) (dist - GameState.trackLength);
                }
                if (dist < -GameState.trackLength / 2) {
                    dist = (short) (dist + GameState.trackLength);
                }
                short priority = GameState.laneData[i][3];
                // Rows ahead within trackSpan are sorted into thirds, and each third keeps its
                // highest priority. Example: trackSpan 90 puts distance 20 in the near third, 45
                // in the middle and 75 in the far. A distance of 0, a negative distance, or one of
                // 90 or more falls in none.
                if (dist > 0 && dist <= GameState.trackSpan / 3 && priority > nearPriority) {
                    nearPriority = priority;
                }
                if (dist > GameState.trackSpan / 3 && dist <= 2 * (GameState.trackSpan) / 3 && priority > midPriority) {
                    midPriority = priority;
                }
                if (dist > 2 * (GameState.trackSpan) / 3 && dist < GameState.trackSpan && priority > farPriority) {
                    farPriority = priority;
                }
            }
        }

        // Example: midPriority 5 gives lineOffset -10 and rowOffset -5 at the 4/2 scale.
        GameState.lineOffset = (short) (-midPriority * scaleFactor / scaleDivisor);
        GameState.rowOffset = (short) (-midPriority);
        // At powerLevel 3, animVariant turns one way when the near third is strictly the lowest
        // and the other way when the far third is; direction decides which gets 1 and which gets
        // 2. Example: near 0, mid 3, far 5 and direction 1 give 1. Ties, or the middle third being
        // lowest, leave animVariant unchanged.
        if (GameState.powerLevel == 3) {
            if (nearPriority < midPriority && nearPriority < farPriority) {
                if (GameState.direction == 1) {
                    GameState.animVariant = 1;
                } else {
                    GameState.animVariant = 2;
                }
            }
            if (farPriority < midPriority && farPriority < nearPriority) {
                if (GameState.direction == 1) {
                    GameState.animVariant = 2;
                } else {
                    GameState.animVariant = 1;
                }
            }
        }
        // The level value is added at scaleFactor / (2·scaleDivisor), which is 1 with the current
        // numbers, and then half of trackHeight is taken off. drawPlayerSprites adds trackHeight /
        // 2 back to lineOffset when it draws, so the two cancel there.
        GameState.lineOffset += GameLogic.getLevelValue(GameState.playerState) * scaleFactor / (2 * scaleDivisor);
        GameState.lineOffset -= GameState.trackHeight / 2;
    }

    public static void drawTrackScene(Graphics g) {
        // cameraX is mapped from track units to worldWidth, so this layer scrolls at worldWidth /
        // trackLength of the camera's speed. Example: worldWidth 480, trackLength 1920 and cameraX
        // 960 give camOffset 240.
        int camOffset = GameState.cameraX * GameState.worldWidth / GameState.trackLength;
        // Adding worldWidth before % keeps the result non-negative as long as trackOffset -
        // camOffset is above -worldWidth. The checks below shift vx by one world width when the
        // sprite would lie wholly left of the screen or start past its right edge, so the copy
        // nearest the view is drawn.
        int vx = (GameState.trackOffset - camOffset + GameState.worldWidth) % GameState.worldWidth;
        int vy = 1 * scaleFactor / scaleDivisor;

        if (vx < -HG.spriteData[GameState.carIcon * 12 + 4]) {
            vx += GameState.worldWidth;
        }
        if (vx > GameState.screenWidth) {
            vx -= GameState.worldWidth;
        }

        // HG.viewport gets a band that starts 40 pixels above the car's top and ends at groundY +
        // vy. Horizontally it runs from three car widths left of the screen to two car widths past
        // its right edge.
        HG.viewport(g, -HG.spriteData[GameState.carIcon * 12 + 4] * 3, GameState.groundY - 20 * scaleFactor / scaleDivisor - HG.spriteData[GameState.carIcon * 12 + 5] + vy, GameState.screenWidth + HG.spriteData[GameState.carIcon * 12 + 4] * 5, HG.spriteData[GameState.carIcon * 12 + 5] + 20 * scaleFactor / scaleDivisor);
        // With ammoLeft above 0 the car uses loadedCarFrame, otherwise emptyCarFrame. bobY and
        // kickY shift the car and the wheel together.
        if (GameState.ammoLeft > 0) {
            HG.drawSprite(g, vx, GameState.groundY - HG.spriteData[GameState.carIcon * 12 + 5] + vy + GameState.bobY + GameState.kickY, GameState.carIcon, GameState.loadedCarFrame);
        } else {
            HG.drawSprite(g, vx, GameState.groundY - HG.spriteData[GameState.carIcon * 12 + 5] + vy + GameState.bobY + GameState.kickY, GameState.carIcon, GameState.emptyCarFrame);
        }
        if (GameState.jumping == 0) {
            if (GameState.charging == 0) {
                // wheelOffsets holds (x, y) pairs by index, and the set from entry 12 on is used while
                // jumping is nonzero. The offsets are at half scale.
                HG.drawSprite(g, vx + GameState.wheelOffsets[GameState.selectedIdx << 1] * scaleFactor / (2 * scaleDivisor),
                    GameState.groundY - HG.spriteData[GameState.carIcon * 12 + 5] + vy + GameState.bobY + GameState.kickY + GameState.wheelOffsets[(GameState.selectedIdx << 1) + 1] * scaleFactor / (2 * scaleDivisor),
                    GameState.wheelIconId, GameState.groundWheelFrame);
            } else {
                // While charging, the wheel frame adds an entry of frameTable[selectedIdx]. The
                // entry is indexed by how far charging has fallen below
                // counts[selectedIdx]·tickScale, in whole tickScale steps. Example: counts 4,
                // tickScale 2 and charging 5 give (8 - 5) / 2 = 1. A charging value above
                // counts·tickScale makes the index negative.
                HG.drawSprite(g, vx + GameState.wheelOffsets[GameState.selectedIdx << 1] * scaleFactor / (2 * scaleDivisor),
                    GameState.groundY - HG.spriteData[GameState.carIcon * 12 + 5] + vy + GameState.bobY + GameState.kickY + GameState.wheelOffsets[(GameState.selectedIdx << 1) + 1] * scaleFactor / (2 * scaleDivisor),
                    GameState.wheelIconId, GameState.groundWheelFrame + GameState.frameTable[GameState.selectedIdx][(GameState.counts[GameState.selectedIdx] * GameState.tickScale - GameState.charging) / GameState.tickScale]);
            }
        } else {
            if (GameState.charging == 0) {
                HG.drawSprite(g, vx + GameState.wheelOffsets[(GameState.selectedIdx << 1) + 12] * scaleFactor / (2 * scaleDivisor),
                    GameState.groundY - HG.spriteData[GameState.carIcon * 12 + 5] + vy + GameState.bobY + GameState.kickY + GameState.wheelOffsets[(GameState.selectedIdx << 1) + 13] * scaleFactor / (2 * scaleDivisor),
                    GameState.wheelIconId, GameState.jumpWheelFrame);
            } else {
                HG.drawSprite(g, vx + GameState.wheelOffsets[(GameState.selectedIdx << 1) + 12] * scaleFactor / (2 * scaleDivisor),
                    GameState.groundY - HG.spriteData[GameState.carIcon * 12 + 5] + vy + GameState.bobY + GameState.kickY + GameState.wheelOffsets[(GameState.selectedIdx << 1) + 13] * scaleFactor / (2 * scaleDivisor),
                    GameState.wheelIconId, GameState.jumpWheelFrame + GameState.frameTable[GameState.selectedIdx][(GameState.counts[GameState.selectedIdx] * GameState.tickScale - GameState.charging) / GameState.tickScale]);
            }
        }
        HG.viewport(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
        HG.applyClip(g);
    }

    public static void drawPlayerSprites(Graphics g) {
        // headX places the head sprite relative to the body. For direction 0, headOffsetX is added
        // at half scale. For direction 1 it is mirrored: the offset is taken off, and the width of
        // body sprite 144 + playerState less that of head sprite 144 + playerState + 1 is added.
        // This keeps the head the same distance from the far side of the body.
        int headX;
        if (GameState.direction == 0) {
            headX = GameState.playerX - GameState.cameraX + GameState.headOffsetX * scaleFactor / (scaleDivisor << 1);
        } else {
            headX = GameState.playerX - GameState.cameraX + HG.spriteData[(144 + GameState.playerState) * 12 + 4] - HG.spriteData[(144 + GameState.playerState + 1) * 12 + 4] - GameState.headOffsetX * scaleFactor / (scaleDivisor << 1);
        }
        // Track positions are folded into ±trackLength/2 around the camera, so an object just
        // across the track's seam is drawn beside the view rather than a whole track away. bodyX
        // and the other positions below fold the same way. Example: trackLength 2000 and a raw
        // 1900 become -100.
        if (headX > GameState.trackLength / 2) {
            headX -= GameState.trackLength;
        }
        if (headX < -GameState.trackLength / 2) {
            headX += GameState.trackLength;
        }
        // Only player states 0, 4 and 8 have a head sprite. It is drawn first, so the weapon and
        // body drawn later lie over it.
        if (GameState.playerState == 0 || GameState.playerState == 4 || GameState.playerState == 8) {
            HG.drawSprite(g, headX,
                GameState.originY + GameState.lineOffset + GameState.trackHeight / 2 - GameState.scrollOffset + scaleFactor * GameState.headOffsetY / (scaleDivisor << 1),
                144 + GameState.playerState + 1,
                16650 + GameState.direction * GameState.powerLevel + GameState.animVariant);
        }
        int bodyX = GameState.playerX - GameState.cameraX;
        if (bodyX > GameState.trackLength / 2) {
            bodyX -= GameState.trackLength;
        }
        if (bodyX < -GameState.trackLength / 2) {
            bodyX += GameState.trackLength;
        }
        // layoutMode 1 draws the weapon for screenIds 1 to 9 outside state 19. When cooldown is
        // below tickScale, ammo above 99·tickScale picks spriteTable row 11; failing that, altMode
        // picks sprite 31 with a two-frame cycle; otherwise row 3 is used. During cooldown,
        // screenIds 7 to 9 alternate sprite 31 on tick % 2. The rest show sprite 28 with a frame
        // that falls as cooldown grows. Example: tickScale 2 and cooldown 6 give 16411 - 3 =
        // 16408.
        if (GameState.layoutMode == 1) {
            if (GameState.state != 19 && GameState.screenId > 0 && GameState.screenId <= 9) {
                if (GameState.cooldown / GameState.tickScale == 0) {
                    if (GameState.ammo > 99 * GameState.tickScale) {
                        HG.drawSprite(g, bodyX + GameState.spriteX * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 1) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, GameState.spriteTable[11][5], GameState.spriteTable[11][6]);
                    } else if (GameState.altMode != 0) {
                        HG.drawSprite(g, bodyX + GameState.spriteX * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 31, 16429 + GameState.tick % (2 * GameState.tickScale) / GameState.tickScale);
                    } else {
                        HG.drawSprite(g, bodyX + GameState.spriteX * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, GameState.spriteTable[3][5], GameState.spriteTable[3][6]);
                    }
                } else if (GameState.screenId >= 7 && GameState.screenId <= 9) {
                    HG.drawSprite(g, bodyX + GameState.spriteX * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 31, 16429 + GameState.tick % 2);
                } else {
                    HG.drawSprite(g, bodyX + GameState.spriteX * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 28, 16411 - GameState.cooldown / GameState.tickScale);
                }
            }
            // State 19 shows sprite 28 with one fixed frame. hitRect then takes sprite 28's size
            // (340 and 341 are 28·12 + 4 and + 5) at the weapon position, whichever sprite was
            // drawn.
            if (GameState.state == 19 && GameState.screenId > 0 && GameState.screenId <= 9) {
                HG.drawSprite(g, bodyX + GameState.spriteX * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 28, 16407);
            }
            GameState.hitRect[0] = bodyX + GameState.spriteX * scaleFactor / scaleDivisor;
            GameState.hitRect[1] = GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset;
            GameState.hitRect[2] = bodyX + GameState.spriteX * scaleFactor / scaleDivisor + HG.spriteData[340];
            GameState.hitRect[3] = GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset + HG.spriteData[341];
        } else {
            // horizontal shift of the hand-held weapon for the other facing
            int gunOffset = -8;
            // gunOffset follows the x shift of whichever sprite is drawn: 0 for row 10, 4 for
            // sprite 31, and -8 for row 4 and sprite 28. This keeps hitRect and the state-19
            // sprite lined up with it. In state 19 none of these branches run, so gunOffset stays
            // -8.
            if (GameState.state != 19 && GameState.screenId > 0 && GameState.screenId <= 9) {
                if (GameState.cooldown / GameState.tickScale == 0) {
                    if (GameState.ammo > 99 * GameState.tickScale && GameState.altMode == 0) {
                        gunOffset = 0;
                        HG.drawSprite(g, bodyX + GameState.spriteX * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 1) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, GameState.spriteTable[10][5], GameState.spriteTable[10][6]);
                    } else if (GameState.altMode != 0) {
                        gunOffset = 4;
                        HG.drawSprite(g, bodyX + (GameState.spriteX + 4) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 31, 16427 + GameState.tick % (2 * GameState.tickScale) / GameState.tickScale);
                    } else {
                        HG.drawSprite(g, bodyX + (GameState.spriteX - 8) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, GameState.spriteTable[4][5], GameState.spriteTable[4][6]);
                    }
                } else if (GameState.screenId >= 7 && GameState.screenId <= 9) {
                    gunOffset = 4;
                    HG.drawSprite(g, bodyX + (GameState.spriteX + 4) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 31, 16427 + GameState.tick % 2);
                } else {
                    HG.drawSprite(g, bodyX + (GameState.spriteX - 8) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 28, 16405 - GameState.cooldown / GameState.tickScale);
                }
            }
            if (GameState.state == 19 && GameState.screenId > 0 && GameState.screenId <= 9) {
                HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 28, 16401);
            }
            GameState.hitRect[0] = bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor;
            GameState.hitRect[1] = GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset;
            GameState.hitRect[2] = bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor + HG.spriteData[340];
            GameState.hitRect[3] = GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset + HG.spriteData[341];
        }
        // Weapons 10 to 12 are drawn in both states. && binds tighter than ||, so recoil 2 applies
        // when screenId is 10 or 11 with shotCount 2 or 3, or when screenId is 12 with an odd
        // shotCount.
        if (GameState.screenId >= 10 && GameState.screenId <= 12) {
            int gunOffset = 5;
            int facing = 0;
            short aimFrame = 0;
            int recoil = 0;
            short flashX = 0;
            short flashY = 0;
            if ((GameState.screenId == 10 || GameState.screenId == 11) && GameState.shotCount > 1 && GameState.shotCount < 4 || GameState.screenId == 12 && GameState.shotCount % 2 == 1) {
                recoil = 2;
            }
            if (GameState.state == 19 || GameState.shotCount > 0) {
                int sway = GameState.swingSpeed;
                if (sway < 0) {
                    sway = -sway;
                }
                // The +3 keeps aimFrame within 0..2 while |swingSpeed| is at most swayMax, which
                // matches the three aim pairs per facing read from deltaTable. Example: swayMax 30
                // gives a divisor of 11, so full sway 30 yields 2; without the +3 the divisor
                // would be 10 and the result 3. swayMax must be 0 or more, or the divisor can be
                // 0.
                aimFrame = (short) (sway / ((GameState.swayMax + 3) / 3));
            }
            // layoutMode 1 switches to facing 1, which selects the mirrored offsets and frames in
            // every formula below, and moves the gun 3 units left.
            if (GameState.layoutMode == 1) {
                facing = 1;
                gunOffset -= 3;
            }
            if (GameState.screenId == 10) {
                // In each x formula, recoil + (k - 2·recoil)·facing moves the gun in opposite
                // directions for the two facings. Leaving gunOffset aside, the term here is -16 +
                // recoil + (27 - 2·recoil)·facing: 9 at facing 1 with recoil 2, against 11 without
                // recoil. The frame adds entry 1 of sprite 32 (385 = 32·12 + 1) once for facing 1,
                // then adds aimFrame.
                HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset - 16 + recoil + (27 - (recoil << 1)) * facing) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 4 + recoil) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 32, 16431 + (HG.spriteData[385] * facing + aimFrame));
                // hitRect takes this weapon's position and the size of sprite 32 (388 and 389),
                // replacing the rectangle stored by the block above.
                GameState.hitRect[0] = bodyX + (GameState.spriteX + gunOffset - 16 + recoil + (27 - (recoil << 1)) * facing) * scaleFactor / scaleDivisor;
                GameState.hitRect[1] = GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 4 + recoil) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset;
                GameState.hitRect[2] = bodyX + (GameState.spriteX + gunOffset - 16 + recoil + (27 - (recoil << 1)) * facing) * scaleFactor / scaleDivisor + HG.spriteData[388];
                GameState.hitRect[3] = GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 4 + recoil) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset + HG.spriteData[389];
            }
            if (GameState.screenId == 11) {
                // Weapon 11 follows the same scheme with sprite 33. Its facing frame step is entry
                // 1 of sprite 33 (397), and its size is at 400 and 401.
                HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset - 15 + recoil + (21 - (recoil << 1)) * facing) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 1 + recoil) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 33, 16437 + (HG.spriteData[397] * facing + aimFrame));
                GameState.hitRect[0] = bodyX + (GameState.spriteX + gunOffset - 15 + recoil + (21 - (recoil << 1)) * facing) * scaleFactor / scaleDivisor;
                GameState.hitRect[1] = GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 1 + recoil) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset;
                GameState.hitRect[2] = bodyX + (GameState.spriteX + gunOffset - 15 + recoil + (21 - (recoil << 1)) * facing) * scaleFactor / scaleDivisor + HG.spriteData[400];
                GameState.hitRect[3] = GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 1 + recoil) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset + HG.spriteData[401];
                // The aim point lies half the screen width off centre at full sway. Example: width
                // 240, swingSpeed 15 and swayMax 30 add 60. swayMax must be nonzero. The result is
                // folded into ±trackLength/2 like the other track positions.
                int targetX = GameState.playerX - GameState.cameraX + GameState.spriteX * scaleFactor / scaleDivisor + (short) (GameState.screenWidth / 2 * GameState.swingSpeed / GameState.swayMax) + HG.spriteData[364] / 2;
                if (targetX > GameState.trackLength / 2) {
                    targetX -= GameState.trackLength;
                }
                if (targetX < -GameState.trackLength / 2) {
                    targetX += GameState.trackLength;
                }
                // The gun point sits 9 units right of the drawn sprite's x term (-6 against -15)
                // at facing 0, and uses 31 instead of 21 for facing 1. The deltaTable pair for
                // aimFrame then moves it to the muzzle.
                int gunX = bodyX + (GameState.spriteX + gunOffset - 6 + recoil + (31 - (recoil << 1)) * facing) * scaleFactor / scaleDivisor;
                int gunY = GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 1 + recoil) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset;
                // deltaTable holds six entries per facing: an (x, y) pair for each of the three aim
                // frames. Facing 1 starts at entry 6.
                int muzzleX = gunX + GameState.deltaTable[(aimFrame << 1) + facing * 6] * scaleFactor / scaleDivisor;
                int muzzleY = gunY + GameState.deltaTable[(aimFrame << 1) + facing * 6 + 1] * scaleFactor / scaleDivisor;
                // The three dotted lines are drawn only while shotCount is between 1 and
                // 6·tickScale - 1. They fan from the muzzle to 8 pixels either side of targetX at
                // hudY + 16, and to targetX itself at hudY + 8.
                if (GameState.shotCount > 0 && GameState.shotCount / GameState.tickScale < 6) {
                    drawDottedLine(g, muzzleX, muzzleY, targetX - 4 * scaleFactor / scaleDivisor, GameState.hudY + 8 * scaleFactor / scaleDivisor);
                    drawDottedLine(g, muzzleX, muzzleY, targetX + 4 * scaleFactor / scaleDivisor, GameState.hudY + 8 * scaleFactor / scaleDivisor);
                    drawDottedLine(g, muzzleX, muzzleY, targetX + 0 * scaleFactor / scaleDivisor, GameState.hudY + 4 * scaleFactor / scaleDivisor);
                }
                // Muzzle sprite 36 is centred on the muzzle point (436 and 437 are its size) and
                // alternates two frames every tickScale ticks, shot or no shot.
                HG.drawSprite(g, muzzleX - HG.spriteData[436] / 2, muzzleY - HG.spriteData[437] / 2, 36, GameState.tick % (2 * GameState.tickScale) / GameState.tickScale);
            }
            // spriteTable row 8 or 9, chosen by facing, is drawn over the weapon above for all
            // three screenIds, at gunOffset and with the facing added to y.
            HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + facing) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, GameState.spriteTable[facing + 8][5], GameState.spriteTable[facing + 8][6]);
            // flashX starts at 1 for weapon 12 and at 0 for weapon 10, so the recoil flash below
            // sits one unit further along for 12.
            if (GameState.screenId == 12) {
                flashX = 1;
                HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset - 14 + recoil + (20 - (recoil << 1)) * facing) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 3 + recoil) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 34, 16443 + (HG.spriteData[409] * facing + aimFrame));
                GameState.hitRect[0] = bodyX + (GameState.spriteX + gunOffset - 14 + recoil + (20 - (recoil << 1)) * facing) * scaleFactor / scaleDivisor;
                GameState.hitRect[1] = GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 3 + recoil) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset;
                GameState.hitRect[2] = bodyX + (GameState.spriteX + gunOffset - 14 + recoil + (20 - (recoil << 1)) * facing) * scaleFactor / scaleDivisor + HG.spriteData[412];
                GameState.hitRect[3] = GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 3 + recoil) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset + HG.spriteData[413];
            }
            // With recoil, the flash (sprite 35) moves by aimFrame: 8 left and 5 down at 1, 13
            // left and 9 down at 2. The facing term mirrors the x shift. Example for weapon 10
            // with aimFrame 2, gunOffset aside: facing 0 gives -11 - 13 = -24, and facing 1 gives
            // 15 + 13 = 28. Weapon 11 gets no flash.
            if (recoil > 0) {
                if (aimFrame == 1) {
                    flashX -= 8;
                    flashY = 5;
                }
                if (aimFrame == 2) {
                    flashX -= 13;
                    flashY += 9;
                }
                if (GameState.screenId == 10) {
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset - 11 + flashX + (26 - (flashX << 1)) * facing) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 14 + flashY) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 35, 0);
                }
                if (GameState.screenId == 12) {
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset - 10 + flashX + (29 - (flashX << 1)) * facing) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + facing - 10 + flashY) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 35, 0);
                }
            }
        }
        // Weapons 13 and up, outside state 19. gunOffset starts at 5; weapon 16 takes 3 off, and
        // with facing 1 adds 4 back, ending at 6.
        if (GameState.state != 19 && GameState.screenId >= 13) {
            int gunOffset = 5;
            int facing = 0;
            if (GameState.screenId == 16) {
                gunOffset -= 3;
            }
            if (GameState.layoutMode == 1) {
                facing = 1;
                if (GameState.screenId == 16) {
                    gunOffset += 4;
                }
            }
            if (GameState.screenId == 16) {
                // For weapon 16 the index (45 + screenId - 16)·12 + 1 reduces to 541, entry 1 of
                // sprite 45, which steps the frame for facing 1.
                HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 45, 16469 + facing * HG.spriteData[(45 + GameState.screenId - 16) * 12 + 1]);
            }
            else if (GameState.screenId == 17) {
                // Weapon 17 draws sprite 39, then the player body, then sprite 46 lowered by its
                // own height (557 is 46·12 + 5), so the body sits between the two. The final body
                // draw at the end of the method skips screenId 17. Neither weapon 16 nor weapon 17
                // sets hitRect here, so the earlier rectangle stays.
                HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 39, 0);
                HG.drawSprite(g, bodyX, GameState.originY + GameState.lineOffset + GameState.trackHeight / 2 - GameState.scrollOffset, 144 + GameState.playerState, 16650 + GameState.direction * GameState.powerLevel + GameState.animVariant);
                HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset + HG.spriteData[557], 46, 0);
            }
            else {
                // Other weapons show spriteTable row 6 or 7 while fireState is 0; otherwise they
                // show sprite 29 with its facing frame step (349, entry 1 of sprite 29). The
                // attachments below appear only at fireState 0. They use the same sprites that
                // drawPickups uses for kinds 13, 14, 15, 18, 19 and 20: 42, 43, 44, 47, 48 and 49.
                if (GameState.fireState == 0) {
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, GameState.spriteTable[facing + 6][5], GameState.spriteTable[facing + 6][6]);
                } else {
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 29, 16414 + facing * HG.spriteData[349]);
                }
                if (GameState.screenId == 13 && GameState.fireState == 0) {
                    gunOffset += 2;
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset - 5) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 42, GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                }
                if (GameState.screenId == 18 && GameState.fireState == 0) {
                    gunOffset += 5;
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 9) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 47, 0);
                }
                if (GameState.screenId == 15 && GameState.fireState == 0) {
                    gunOffset += 3;
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 10) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 44, 0);
                }
                if (GameState.screenId == 19 && GameState.fireState == 0) {
                    gunOffset--;
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 6) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 48, 0);
                }
                // Weapon 14 takes frame 16465 for direction 1 and 16461 for direction 0. Any other
                // direction draws no attachment.
                if (GameState.screenId == 14 && GameState.fireState == 0) {
                    if (GameState.direction == 1) {
                        HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 10) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 43, 16465);
                    }
                    if (GameState.direction == 0) {
                        HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 10) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 43, 16461);
                    }
                }
                // Weapon 20 shifts 4 left in either direction and cycles three frames, starting at
                // 16475 for direction 1 and 16478 otherwise.
                if (GameState.screenId == 20 && GameState.fireState == 0) {
                    if (GameState.direction == 1) {
                        gunOffset -= 4;
                        HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 16) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 49, 16475 + GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                    } else {
                        gunOffset -= 4;
                        HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 16) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 49, 16478 + GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                    }
                }
                // By now gunOffset has absorbed the attachment's shift, so hitRect follows the
                // last sprite drawn, using sprite 28's size.
                GameState.hitRect[0] = bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor;
                GameState.hitRect[1] = GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset;
                GameState.hitRect[2] = bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor + HG.spriteData[340];
                GameState.hitRect[3] = GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset + HG.spriteData[341];
            }
        }
        // State 19 repeats the layout above with other frames. Weapon 16 adds swingSpeed % 2,
        // which keeps the sign of swingSpeed, so an odd negative speed takes one frame off. Unlike
        // above, weapons 14 and 20 are drawn whatever fireState is, weapon 15 moves 2 rather than
        // 3, and weapon 18 moves 4 rather than 5.
        if (GameState.state == 19 && GameState.screenId >= 13) {
            int gunOffset = 5;
            int facing = 0;
            if (GameState.screenId == 16) {
                gunOffset -= 3;
            }
            if (GameState.layoutMode == 1) {
                facing = 1;
                if (GameState.screenId == 16) {
                    gunOffset += 4;
                }
            }
            if (GameState.screenId == 16) {
                if (GameState.screenId == 16) {
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 45, 16470 + facing * HG.spriteData[541] + GameState.swingSpeed % 2);
                }
            }
            else if (GameState.screenId == 17) {
                HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 39, 0);
                HG.drawSprite(g, bodyX, GameState.originY + GameState.lineOffset + GameState.trackHeight / 2 - GameState.scrollOffset, 144 + GameState.playerState, 16650 + GameState.direction * GameState.powerLevel + GameState.animVariant);
            }
            else {
                HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 29, 16413 + facing * HG.spriteData[349]);
                if (GameState.screenId == 13) {
                    gunOffset += 2;
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset - 5) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 42, GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                }
                if (GameState.screenId == 20) {
                    if (GameState.direction == 1) {
                        gunOffset -= 4;
                        HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 16) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 49, 16475 + GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                    } else {
                        gunOffset -= 4;
                        HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 16) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 49, 16478 + GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                    }
                }
                if (GameState.screenId == 14) {
                    if (GameState.direction == 1) {
                        HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 10) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 43, 16465);
                    }
                    else {
                        HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 10) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 43, 16461);
                    }
                }
                if (GameState.screenId == 15 && GameState.fireState == 0) {
                    gunOffset += 2;
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 10) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 44, 0);
                }
                if (GameState.screenId == 19 && GameState.fireState == 0) {
                    gunOffset--;
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 6) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 48, 0);
                }
                if (GameState.screenId == 18 && GameState.fireState == 0) {
                    gunOffset += 4;
                    HG.drawSprite(g, bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor, GameState.originY + (GameState.spriteY + GameState.rowOffset + 9) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset, 47, 0);
                }
            }
            // In state 19, hitRect is set for every weapon from 13 up, including 16 and 17.
            GameState.hitRect[0] = bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor;
            GameState.hitRect[1] = GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset;
            GameState.hitRect[2] = bodyX + (GameState.spriteX + gunOffset) * scaleFactor / scaleDivisor + HG.spriteData[340];
            GameState.hitRect[3] = GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset + HG.spriteData[341];
        }
        // The body is drawn last, so it lies over the head and the weapon. Weapon 17 is the
        // exception, since its branch already drew the body between its two sprites.
        if (GameState.screenId != 17) {
            HG.drawSprite(g, bodyX, GameState.originY + GameState.lineOffset + GameState.trackHeight / 2 - GameState.scrollOffset, 144 + GameState.playerState, 16650 + GameState.direction * GameState.powerLevel + GameState.animVariant);
        }
    }

    public static void drawEnemies(Graphics g) {
        // Rows beyond enemyCount are not read. A row is live when column 4, the type plus 1, is
        // positive.
        for (int i = 0; i < GameState.enemyCount; i++) {
            if (GameState.enemies[i][4] > 0) {
                short type = (short) (GameState.enemies[i][4] - 1);
                // The animation ticks in column 7 become a frame: 0 to 2 stay, 3 and 4 both become
                // 3, 5 becomes 4, and 6 or more pass through. Six is then added to frames under 3
                // when column 5 is positive, and to frames of 3 or more when it is negative.
                // Example: column 7 of 10 at tickScale 2 gives 5, which becomes 4, and column 5 of
                // -1 makes it 10.
                int frame = (short) (GameState.enemies[i][7] / GameState.tickScale);
                if (frame == 3 || frame == 4) {
                    frame = 3;
                }
                if (frame == 5) {
                    frame = 4;
                }
                if (frame < 3 && GameState.enemies[i][5] > 0) {
                    frame += 6;
                } else if (frame >= 3 && GameState.enemies[i][5] < 0) {
                    frame += 6;
                }
                int cx = (short) (GameState.enemies[i][0] - GameState.cameraX);
                if (cx > GameState.trackLength / 2) {
                    cx -= GameState.trackLength;
                }
                if (cx < -GameState.trackLength / 2) {
                    cx += GameState.trackLength;
                }
                // When column 8 is 7, the enemy is drawn with one fixed frame and gets no health
                // bar or status icon.
                if (GameState.enemies[i][8] != 7) {
                    HG.drawSprite(g, cx, GameState.enemies[i][1] + GameState.baseY, type + 133, frame + 16518);
                    // The health bar is as wide as the enemy sprite and a quarter of that tall,
                    // but at least 4. Its bottom sits 4 pixels above the sprite's top, drawn as a
                    // dark background, a bright fill and a white outline. Example: width 24 gives
                    // bh 6, and column 11 of 5 with a group value of 10 fills 12.
                    // GameLogic.getGroupId() must not return 0.
                    if (GameState.enemies[i][11] > 0) {
                        short bw = HG.spriteData[(type + 133) * 12 + 4];
                        int bh = bw / 4;
                        if (bh < 4) {
                            bh = 4;
                        }
                        int fillW = GameState.enemies[i][11] * bw / GameLogic.getGroupId();
                        g.setColor(128, 0, 0);
                        g.fillRect(cx, GameState.enemies[i][1] + GameState.baseY - (bh + 2 * scaleFactor / scaleDivisor), bw, bh);
                        g.setColor(252, 0, 0);
                        g.fillRect(cx, GameState.enemies[i][1] + GameState.baseY - (bh + 2 * scaleFactor / scaleDivisor), fillW, bh);
                        g.setColor(255, 255, 255);
                        g.drawRect(cx, GameState.enemies[i][1] + GameState.baseY - (bh + 2 * scaleFactor / scaleDivisor), bw, bh);
                    }
                    int status = GameState.enemies[i][10];
                    // Status icons blink on a 20-tick cycle offset by the row index, so enemies do
                    // not blink in step. A status s shows for s + 2 ticks of every 20, as sprite
                    // 50 + s - 1, placed its own height above the enemy. Example: status 3 shows
                    // sprite 52 at phases 0 to 4. The >= 0 test fails only when tick + i is
                    // negative.
                    if (status > 0 && (GameState.tick + i) % 20 >= 0 && (GameState.tick + i) % 20 < status + 2) {
                        status--;
                        HG.drawSprite(g, cx, GameState.enemies[i][1] + GameState.baseY - HG.spriteData[(status + 50) * 12 + 5], status + 50, (i + GameState.tick) % 20);
                    }
                } else {
                    HG.drawSprite(g, cx, GameState.enemies[i][1] + GameState.baseY, type + 133, 16523);
                }
            }
        }
    }

    /**
     * Outside singleLevelMode, draws the active projectiles (column 7 above 1) as one of four kinds chosen
     * by column 9, with an optional overlay from column 10. An overlay of 64 draws sprite 40; any
     * other value draws sprite 133 + value - 1, centred on the big icon. In singleLevelMode it draws the
     * sun and the big icon and sets the touch rectangles around them.
     */
    public static void drawSpecialEntities(Graphics g) {
        if (!GameState.singleLevelMode) {
            for (int i = 0; i < GameState.projectileCount; i++) {
                // A projectile is active when column 7 is above 1. A positive column 2 selects the
                // second frame set.
                if (GameState.projectiles[i][7] > 1) {
                    int baseIndex = 0;
                    int screenX = (short) (GameState.projectiles[i][0] - GameState.cameraX);
                    if (GameState.projectiles[i][2] > 0) {
                        baseIndex = 1;
                    }
                    if (screenX > GameState.trackLength / 2) {
                        screenX -= GameState.trackLength;
                    }
                    if (screenX < -GameState.trackLength / 2) {
                        screenX += GameState.trackLength;
                    }
                    if (GameState.projectiles[i][9] == 0) {
                        // Kind 0 cycles three frames on cycleTick, kinds 1 and 2 cycle two frames
                        // on tick, and kind 3 is still. Kind 3 is tested separately, so a kind
                        // outside 0..3 draws only its overlay.
                        HG.drawSprite(g, screenX, GameState.projectiles[i][1], GameState.bigIconId, 16838 + baseIndex * 3 + GameState.cycleTick % (3 * GameState.tickScale) / GameState.tickScale);
                    } else if (GameState.projectiles[i][9] == 1) {
                        HG.drawSprite(g, screenX, GameState.projectiles[i][1], GameState.sprite2Id, 16874 + (baseIndex << 1) + GameState.tick % (2 * GameState.tickScale) / GameState.tickScale);
                    } else if (GameState.projectiles[i][9] == 2) {
                        HG.drawSprite(g, screenX, GameState.projectiles[i][1], GameState.sprite3Id, 16898 + (baseIndex << 1) + GameState.tick % (2 * GameState.tickScale) / GameState.tickScale);
                    }
                    if (GameState.projectiles[i][9] == 3) {
                        HG.drawSprite(g, screenX, GameState.projectiles[i][1], GameState.sprite4Id, 0);
                    }
                    if (GameState.projectiles[i][10] != 0) {
                        if (GameState.projectiles[i][10] == 64) {
                            HG.drawSprite(g, screenX, GameState.projectiles[i][1], 40, 16455);
                        } else {
                            // The overlay comes from sprite 133 + value - 1, the same range
                            // drawEnemies uses for enemy types. It takes the fixed frame
                            // drawEnemies uses when column 8 is 7.
                            HG.drawSprite(g, screenX + (HG.spriteData[GameState.bigIconId * 12 + 4] - HG.spriteData[(133 + GameState.projectiles[i][10] - 1) * 12 + 4]) / 2, GameState.projectiles[i][1], 133 + GameState.projectiles[i][10] - 1, 16523);
                        }
                    }
                }
            }
        }
        else {
            // The sun scrolls at the same worldWidth / trackLength rate as the layer in
            // drawTrackScene and folds into ±worldWidth/2. It is centred on its point by half of
            // sprite 83's size (1000 and 1001). A sunY of 0 or less hides it.
            if (GameState.sunY > 0) {
                int screenX = (short) (GameState.sunX - GameState.cameraX * GameState.worldWidth / GameState.trackLength);
                if (screenX > GameState.worldWidth / 2) {
                    screenX -= GameState.worldWidth;
                }
                if (screenX < -GameState.worldWidth / 2) {
                    screenX += GameState.worldWidth;
                }
                HG.drawSprite(g, screenX - HG.spriteData[1000] / 2, GameState.sunY - HG.spriteData[1001] / 2, 83, 0);
            }
            int baseIndex = 0;
            if (GameState.direction == 1) {
                baseIndex = 1;
            }
            // The big icon sits at the screen centre, 32 pixels above hudY, and faces by
            // direction. hitRect surrounds it with an 8-pixel margin on every side. leftRect and
            // rightRect fill the space from the screen edges to hitRect, down to baseRowY. These
            // are the middle-row cells that drawControlHighlights outlines.
            HG.drawSprite(g, GameState.screenWidth / 2, GameState.hudY - 16 * scaleFactor / scaleDivisor, GameState.bigIconId, 16838 + baseIndex * 3 + GameState.cycleTick % (3 * GameState.tickScale) / GameState.tickScale);
            GameState.hitRect[0] = GameState.screenWidth / 2 - 4 * scaleFactor / scaleDivisor;
            GameState.hitRect[1] = GameState.hudY - 16 * scaleFactor / scaleDivisor - 4 * scaleFactor / scaleDivisor;
            GameState.hitRect[2] = GameState.screenWidth / 2 + 4 * scaleFactor / scaleDivisor + HG.spriteData[GameState.bigIconId * 12 + 4];
            GameState.hitRect[3] = GameState.hudY - 16 * scaleFactor / scaleDivisor + 4 * scaleFactor / scaleDivisor + HG.spriteData[GameState.bigIconId * 12 + 5];
            GameState.leftRect[1] = 0;
            GameState.leftRect[0] = 0;
            GameState.leftRect[2] = GameState.hitRect[0];
            GameState.leftRect[3] = GameState.baseRowY;
            GameState.rightRect[1] = 0;
            GameState.rightRect[0] = GameState.hitRect[2];
            GameState.rightRect[2] = GameState.screenWidth;
            GameState.rightRect[3] = GameState.baseRowY;
        }
    }

    public static void drawGroundTiles(Graphics g, int camx) {
        // Cells run from -1 to screenWidth / tileSize + 2, so partial cells at both ends are
        // drawn. Each cell reads the low four bits of tileRow at an index wrapped by tileCount,
        // and camx / tileSize + tileCount - 1 must not be negative. On screen, cells are spaced by
        // the width of sprite 14 (172 = 14·12 + 4), and tile bottoms rest at baseRowY plus half of
        // sprite 14's height (173).
        for (int i = -1; i <= GameState.screenWidth / GameState.tileSize + 2; i++) {
            short tile = (short) (GameState.tileRow[(camx / GameState.tileSize + i + GameState.tileCount) % GameState.tileCount] & 0xf);
            // Tile codes map to sprites: 1–5 to 15–19, 6–11 to 18–23 and 12–13 to 24–25. Codes 14
            // and 15 are markers, and 0 draws nothing. For these sprites, x subtracts half the
            // difference between sprite 14's width and the tile sprite's width.
            if (tile > 0 && tile <= 5) {
                HG.drawSprite(g, i * HG.spriteData[172] - GameState.scrollX - (HG.spriteData[172] - HG.spriteData[(tile + 15 - 1) * 12 + 4]) / 2, GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[(tile + 15 - 1) * 12 + 5], tile + 15 - 1, 0);
            }
            if (tile >= 12 && tile <= 13) {
                HG.drawSprite(g, i * HG.spriteData[172] - GameState.scrollX - (HG.spriteData[172] - HG.spriteData[(tile + 24 - 12) * 12 + 4]) / 2, GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[(tile + 24 - 12) * 12 + 5], tile + 24 - 12, 0);
            }
            if (tile >= 14 && tile <= 15 && !GameState.noLabels) {
                short marker;
                // The loop searches markers, with no upper bound, for the row whose column 0
                // equals this cell's index. markers must therefore hold a row for every marker
                // cell that can come into view.
                for (marker = 0; GameState.markers[marker][0] != (camx / GameState.tileSize + i + GameState.tileCount) % GameState.tileCount; marker++) {
                }
                // Marker types other than 1, 4 and 5 draw sprite 26, frame 16395 for tile 14 or
                // 16396 for tile 15, centred in the cell (316 and 317 are sprite 26's size).
                if (GameState.markers[marker][2] != 1 && GameState.markers[marker][2] != 4 && GameState.markers[marker][2] != 5) {
                    HG.drawSprite(g, i * HG.spriteData[172] - GameState.scrollX + (HG.spriteData[172] - HG.spriteData[316]) / 2, GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[317], 26, tile + 16395 - 14);
                    // With bossType 19, sprite 73 bobs above the marker. The rise is ((6·tickScale
                    // - tick % (5·tickScale))·scaleFactor << 1) / (scaleDivisor·tickScale), with
                    // << applied after the product. It runs 24, 20, 16, 12, 8 at tickScale 1, so
                    // the sprite moves down 4 pixels per tick and then jumps back up.
                    if (GameState.bossType == 19) {
                        HG.drawSprite(g, i * HG.spriteData[172] - GameState.scrollX + (HG.spriteData[172] - HG.spriteData[880]) / 2,
                            GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[317] - HG.spriteData[881]
                            - ((6 * GameState.tickScale - GameState.tick % (5 * GameState.tickScale)) * scaleFactor << 1) / (scaleDivisor * GameState.tickScale), 73, 1);
                    }
                    // Type 3 shows spriteTable row 17 raised above the marker. Once column 1 falls
                    // to 20·tickScale or below, it shows only on even ticks. The rise sy is
                    // (100·tickScale - column 1) at the current scale, capped at maxBar. Example:
                    // tickScale 1 and column 1 of 60 give 80 pixels.
                    if (GameState.markers[marker][2] == 3 && (GameState.markers[marker][1] > 20 * GameState.tickScale || GameState.tick % 2 == 0)) {
                        short sy = (short) ((100 * GameState.tickScale - GameState.markers[marker][1]) * scaleFactor / (scaleDivisor * GameState.tickScale));
                        if (sy > GameState.maxBar) {
                            sy = GameState.maxBar;
                        }
                        HG.drawSprite(g, i * HG.spriteData[172] - GameState.scrollX + (HG.spriteData[172] - HG.spriteData[652]) / 2, GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[653] - sy, GameState.spriteTable[17][5], GameState.spriteTable[17][6]);
                        // Column 3 picks what is drawn on it, centred on the area of sprite 54
                        // (652 and 653). A value below 1000 is drawn as a number. From 1000 to
                        // 1999 it is inventory icon value - 1000, using drawItemStrip's grid
                        // frame. At 2000 or more it is sprite 55 + value - 2000.
                        if (GameState.markers[marker][3] < 1000) {
                            short count = GameState.markers[marker][3];
                            HG.drawText(g, i * HG.spriteData[172] - GameState.scrollX + (HG.spriteData[172] - HG.spriteData[652]) / 2 + HG.spriteData[652] / 2,
                                GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[653] - sy - (HG.spriteData[917] - HG.spriteData[653]) / 2,
                                "" + count, 99, 1, 76, 0, 0);
                        } else if (GameState.markers[marker][3] < 2000) {
                            short itemId = (short) (GameState.markers[marker][3] - 1000);
                            short itemFrame = (short) ((itemId - 1) % 5 + ((itemId - 1) / 5 << 4));
                            HG.drawSprite(g, i * HG.spriteData[172] - GameState.scrollX + (HG.spriteData[172] - HG.spriteData[652]) / 2 - (HG.spriteData[628] - HG.spriteData[652]) / 2,
                                GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[653] - sy - (HG.spriteData[629] - HG.spriteData[653]) / 2, 52, itemFrame);
                        } else if (GameState.markers[marker][3] >= 2000) {
                            HG.drawSprite(g, i * HG.spriteData[172] - GameState.scrollX + (HG.spriteData[172] - HG.spriteData[652]) / 2 - (HG.spriteData[(55 + GameState.markers[marker][3] - 2000) * 12 + 4] - HG.spriteData[652]) / 2,
                                GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[653] - sy - (HG.spriteData[(55 + GameState.markers[marker][3] - 2000) * 12 + 5] - HG.spriteData[653]) / 2,
                                55 + GameState.markers[marker][3] - 2000, 0);
                        }
                    }
                } else {
                    // Types 1, 4 and 5 clip to the marker cell and slide sprite 26 down by column
                    // 1 at the current scale. For types 4 and 5 the slide is taken from 32 pixels,
                    // so the sprite moves the other way. Example: tickScale 1 and column 1 of 3
                    // give 6 for type 1 and 26 for types 4 and 5.
                    short sy = (short) (GameState.markers[marker][1] * scaleFactor / (scaleDivisor * GameState.tickScale));
                    if (GameState.markers[marker][2] == 4 || GameState.markers[marker][2] == 5) {
                        sy = (short) (16 * scaleFactor / scaleDivisor - sy);
                    }
                    g.clipRect(i * HG.spriteData[172] - GameState.scrollX + (HG.spriteData[172] - HG.spriteData[316]) / 2, GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[317], HG.spriteData[316], HG.spriteData[317]);
                    HG.drawSprite(g, i * HG.spriteData[172] - GameState.scrollX + (HG.spriteData[172] - HG.spriteData[316]) / 2, GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[317] + sy, 26, tile + 16395 - 14);
                    HG.applyClip(g);
                }
            }
            if (tile >= 6 && tile <= 11) {
                HG.drawSprite(g, i * HG.spriteData[172] - GameState.scrollX - (HG.spriteData[172] - HG.spriteData[(tile + 18 - 6) * 12 + 4]) / 2, GameState.baseRowY + HG.spriteData[173] / 2 - HG.spriteData[(tile + 18 - 6) * 12 + 5], tile + 18 - 6, 0);
            }
        }
    }

    public static void drawAimLine(Graphics g) {
        int cx = GameState.playerX - GameState.cameraX;
        if (cx > GameState.trackLength / 2) {
            cx -= GameState.trackLength;
        }
        if (cx < -GameState.trackLength / 2) {
            cx += GameState.trackLength;
        }
        g.setColor(63, 0, 0);
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                g.drawLine(2 * scaleFactor / scaleDivisor + i + cx + HG.spriteData[556] / 2 + GameState.spriteX * scaleFactor / scaleDivisor,
                6 * scaleFactor / scaleDivisor + j + GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset + HG.spriteData[557],
                i + cx + HG.spriteData[556] / 2 + (GameState.spriteX + 5) * scaleFactor / scaleDivisor + GameState.offsetXB, j + GameState.lineY + 2 * scaleFactor / scaleDivisor);
            }
        }
        g.setColor(127, 63, 63);
        g.drawLine(2 * scaleFactor / scaleDivisor + cx + HG.spriteData[556] / 2 + GameState.spriteX * scaleFactor / scaleDivisor,
        6 * scaleFactor / scaleDivisor + GameState.originY + (GameState.spriteY + GameState.rowOffset) * scaleFactor / scaleDivisor + GameState.trackHeight / 2 - GameState.scrollOffset + HG.spriteData[557],
        cx + HG.spriteData[556] / 2 + (GameState.spriteX + 5) * scaleFactor / scaleDivisor + GameState.offsetXB, GameState.lineY + 2 * scaleFactor / scaleDivisor);
        // End sprite 46 uses frame tickPhase / tickScale + 1, or frame 0 while lineY is still
        // above originY.
        int fr = GameState.tickPhase / GameState.tickScale + 1;
        if (GameState.lineY < GameState.originY) {
            fr = 0;
        }
        // The first call that finds lineY at or past originY sets reachedEnd and calls
        // GameLogic.addTimer once, with the end x in track units (from playerX, not the folded
        // cx). It will not fire again while reachedEnd stays true.
        if (GameState.lineY >= GameState.originY && !GameState.reachedEnd) {
            GameState.reachedEnd = true;
            GameLogic.addTimer(GameState.playerX + HG.spriteData[556] / 2 + (GameState.spriteX + 5) * scaleFactor / scaleDivisor);
        }
        HG.drawSprite(g, cx + (GameState.spriteX + 5) * scaleFactor / scaleDivisor + GameState.offsetXB, GameState.lineY, 46, fr);
    }

    public static void drawPickups(Graphics g) {
        // Walks a fixed 25 hazard rows, folding each x like the other track positions. Column 4 is
        // the kind, and 0 skips the row. Column 6 is a state of 0, 1 or 2 that picks the drawing,
        // the sign of column 7 picks between two frame sets, and column 5 is a counter.
        for (int i = 0; i < 25; i++) {
            int cx = GameState.hazardRows[i][0] - GameState.cameraX;
            if (cx > GameState.trackLength / 2) {
                cx -= GameState.trackLength;
            }
            if (cx < -GameState.trackLength / 2) {
                cx += GameState.trackLength;
            }
            short kind = GameState.hazardRows[i][4];
            if (kind != 0) {
                if (GameState.hazardRows[i][6] == 0) {
                    // In state 0, kinds 1 to 9 share spriteTable row 5. The other kinds use the
                    // sprites that drawPlayerSprites uses for weapons of the same number: kind 14
                    // cycles four frames, kinds 13 and 20 three, and kind 19 two. Kinds not listed
                    // draw nothing.
                    if (kind > 0 && kind <= 9) {
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], GameState.spriteTable[5][5], GameState.spriteTable[5][6]);
                    }
                    if (kind == 18) {
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 47, 0);
                    }
                    if (kind == 15) {
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 44, 0);
                    }
                    if (kind == 19) {
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 48, GameState.tick % (2 * GameState.tickScale) / GameState.tickScale);
                    }
                    if (kind == 20) {
                        if (GameState.hazardRows[i][7] > 0) {
                            HG.drawSprite(g, cx, GameState.hazardRows[i][1], 49, 16475 + GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                        } else {
                            HG.drawSprite(g, cx, GameState.hazardRows[i][1], 49, 16478 + GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                        }
                    }
                    if (kind == 14) {
                        if (GameState.hazardRows[i][7] > 0) {
                            HG.drawSprite(g, cx, GameState.hazardRows[i][1], 43, 16465 + GameState.tick % (4 * GameState.tickScale) / GameState.tickScale);
                        } else {
                            HG.drawSprite(g, cx, GameState.hazardRows[i][1], 43, 16461 + GameState.tick % (4 * GameState.tickScale) / GameState.tickScale);
                        }
                    }
                    if (kind == 13) {
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 42, GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                    }
                }
                if (GameState.hazardRows[i][6] == 1) {
                    if (kind > 0 && kind <= 9) {
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 41, GameState.tick % 2);
                    }
                    if (kind == 18) {
                        // In state 1, kind 18 moves from frame 2 towards 0 as column 5 grows, one
                        // frame per 20·tickScale, capped at 2. Example: tickScale 1 and column 5
                        // of 25 give frame 1.
                        int phase = 2 - GameState.hazardRows[i][5] / (20 * GameState.tickScale);
                        if (phase > 2) {
                            phase = 2;
                        }
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 47, phase);
                    }
                    if (kind == 15) {
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 44, 0);
                    }
                    if (kind == 19) {
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 48, 2 + GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                    }
                    if (kind == 20) {
                        if (GameState.hazardRows[i][7] > 0) {
                            HG.drawSprite(g, cx, GameState.hazardRows[i][1], 49, 16475 + GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                        } else {
                            HG.drawSprite(g, cx, GameState.hazardRows[i][1], 49, 16478 + GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                        }
                    }
                    if (kind == 14) {
                        if (GameState.hazardRows[i][7] > 0) {
                            HG.drawSprite(g, cx, GameState.hazardRows[i][1], 43, 16465 + GameState.tick % (4 * GameState.tickScale) / GameState.tickScale);
                        } else {
                            HG.drawSprite(g, cx, GameState.hazardRows[i][1], 43, 16461 + GameState.tick % (4 * GameState.tickScale) / GameState.tickScale);
                        }
                    }
                    if (kind == 13) {
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 42, GameState.tick % (3 * GameState.tickScale) / GameState.tickScale);
                    }
                }
                if (GameState.hazardRows[i][6] == 2) {
                    if (kind > 0 && kind <= 9) {
                        // In state 2, kinds 1 to 9 step -column 5 / tickScale frames past a base.
                        // A frame is drawn only while that step is below entry 1 of the sprite:
                        // 805 for sprite 67, 817 for sprite 68. Kinds 3, 6 and 9 use sprite 68;
                        // the rest use 67. Example: tickScale 2 and column 5 of -6 give step 3 and
                        // frame 16499 on sprite 67.
                        if (kind != 3 && kind != 6 && kind != 9) {
                            if (HG.spriteData[805] > -GameState.hazardRows[i][5] / GameState.tickScale) {
                                HG.drawSprite(g, cx, GameState.hazardRows[i][1], 67, 16496 - GameState.hazardRows[i][5] / GameState.tickScale);
                            }
                        } else if (HG.spriteData[817] > -GameState.hazardRows[i][5] / GameState.tickScale) {
                            HG.drawSprite(g, cx, GameState.hazardRows[i][1], 68, 16500 - GameState.hazardRows[i][5] / GameState.tickScale);
                        }
                    }
                    if ((kind == 18 || kind == 13) && HG.spriteData[817] > -GameState.hazardRows[i][5]) {
                        // Kinds 18 and 13 draw sprite 68 centred on sprite 47's area (820 and 821
                        // against 568 and 569). This test compares entry 1 of sprite 68 with
                        // -column 5 itself, not divided by tickScale.
                        HG.drawSprite(g, cx - (short) ((HG.spriteData[820] - HG.spriteData[568]) / 2), GameState.hazardRows[i][1] - (HG.spriteData[821] - HG.spriteData[569]) / 2, 68, 16500 + (4 - (4 + GameState.hazardRows[i][5] / GameState.tickScale) % 20));
                    }
                    if (kind == 15) {
                        // Kind 15 draws five copies of sprite 80 around sprite 44's centre, offset
                        // by randomInt(40) - 20 and randomInt(20) - 10 at the current scale, each
                        // with a random frame. Sprite 44 is drawn over them. The scatter changes
                        // on every call.
                        for (int j = 0; j < 5; j++) {
                            int jitterX = (HG.randomInt(40) - 20) * scaleFactor / scaleDivisor;
                            int jitterY = (HG.randomInt(20) - 10) * scaleFactor / scaleDivisor;
                            HG.drawSprite(g, cx + jitterX + HG.spriteData[532] / 2 - HG.spriteData[964] / 2, GameState.hazardRows[i][1] + jitterY + HG.spriteData[533] / 2 - HG.spriteData[965] / 2, 80, HG.randomInt(4));
                        }
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 44, 0);
                    }
                    if (kind == 19) {
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 48, 1);
                    }
                    if (kind == 20 && HG.spriteData[817] > -GameState.hazardRows[i][5] / GameState.tickScale) {
                        // Kind 20 draws four copies moving out diagonally plus one at the centre.
                        // The spread reaches half the width of sprite 68 when -column 5 equals
                        // entry 1 of sprite 68. Example: half-width 10, entry 8 and column 5 of -4
                        // give spread 5. The visibility test divides by tickScale, but the spread
                        // does not.
                        short half = (short) (HG.spriteData[820] / 2);
                        short spread = (short) (-GameState.hazardRows[i][5] * half / HG.spriteData[817]);
                        HG.drawSprite(g, cx - spread, GameState.hazardRows[i][1] - spread, 68, 16500 - GameState.hazardRows[i][5] / GameState.tickScale);
                        HG.drawSprite(g, cx - spread, GameState.hazardRows[i][1] + spread, 68, 16500 - GameState.hazardRows[i][5] / GameState.tickScale);
                        HG.drawSprite(g, cx + spread, GameState.hazardRows[i][1] - spread, 68, 16500 - GameState.hazardRows[i][5] / GameState.tickScale);
                        HG.drawSprite(g, cx + spread, GameState.hazardRows[i][1] + spread, 68, 16500 - GameState.hazardRows[i][5] / GameState.tickScale);
                        HG.drawSprite(g, cx, GameState.hazardRows[i][1], 68, 16500 - GameState.hazardRows[i][5] / GameState.tickScale);
                    }
                }
            }
        }
    }

    public static void drawObjectGauge(Graphics g) {
        // The gauge is centred on the player's weapon point: playerX plus spriteX at scale plus
        // half the width of sprite 30 (364), folded like the other track positions. It sits half
        // the big icon's height below hudY.
        int cx = GameState.playerX - GameState.cameraX + GameState.spriteX * scaleFactor / scaleDivisor + HG.spriteData[364] / 2;
        if (cx > GameState.trackLength / 2) {
            cx -= GameState.trackLength;
        }
        if (cx < -GameState.trackLength / 2) {
            cx += GameState.trackLength;
        }
        int cy = (short) (GameState.hudY + HG.spriteData[GameState.bigIconId * 12 + 5] / 2);
        // Weapons 10 to 12 get a crosshair instead, shifted by screenWidth / 2 · swingSpeed /
        // swayMax, the same aim offset drawPlayerSprites gives targetX. Each arm reaches 16 pixels
        // either side, drawn in white over a 3-pixel black band, and the method returns without
        // drawing the bar.
        if (GameState.screenId >= 10 && GameState.screenId <= 12) {
            short swayx = (short) (GameState.screenWidth / 2 * GameState.swingSpeed / GameState.swayMax);
            g.setColor(0, 0, 0);
            g.fillRect(cx + swayx + 0 * scaleFactor / scaleDivisor - 1, cy - 8 * scaleFactor / scaleDivisor - 1, 3, 16 * scaleFactor / scaleDivisor + 3);
            g.fillRect(cx + swayx - 8 * scaleFactor / scaleDivisor - 1, cy + 0 * scaleFactor / scaleDivisor - 1, 16 * scaleFactor / scaleDivisor + 3, 3);
            g.setColor(255, 255, 255);
            g.drawLine(cx + swayx + 0 * scaleFactor / scaleDivisor, cy - 8 * scaleFactor / scaleDivisor, cx + swayx + 0 * scaleFactor / scaleDivisor, cy + 8 * scaleFactor / scaleDivisor);
            g.drawLine(cx + swayx - 8 * scaleFactor / scaleDivisor, cy + 0 * scaleFactor / scaleDivisor, cx + swayx + 8 * scaleFactor / scaleDivisor, cy + 0 * scaleFactor / scaleDivisor);
            return;
        }
        // The bar fills the inner width (sprite 28's width less 4) in proportion to swingSpeed /
        // swayMax. Example: width 40, swingSpeed 15 and swayMax 30 give 18. swayMax must be
        // nonzero. Each shape is drawn first in black, one pixel larger, and then in white.
        short fillW = (short) ((HG.spriteData[340] - 4) * GameState.swingSpeed / GameState.swayMax);
        g.setColor(0, 0, 0);
        g.drawRect(cx - HG.spriteData[340] / 2 - 1, cy - 1, HG.spriteData[340] + 2, 6 * scaleFactor / scaleDivisor + 2);
        g.fillRect(cx + 2 - HG.spriteData[340] / 2 - 1, cy + 2 - 1, fillW + 2, 6 * scaleFactor / scaleDivisor - 4 + 2);
        g.setColor(255, 255, 255);
        g.drawRect(cx - HG.spriteData[340] / 2, cy, HG.spriteData[340], 6 * scaleFactor / scaleDivisor);
        g.fillRect(cx + 2 - HG.spriteData[340] / 2, cy + 2, fillW, 6 * scaleFactor / scaleDivisor - 4);
    }

    public static void drawWeaponBar(Graphics g) {
        // With no cooldown, a single slot shows the current weapon: frame 0 of sprite 27 at the
        // bottom-left, footerRect over it (328 and 329 are sprite 27's size), the weapon icon and
        // itemCounts[screenId]. State 21 hides the bar entirely.
        if (GameState.cooldown == 0 && GameState.state != 21) {
            // Uses the same 5-wide grid frame encoding as drawItemStrip, here for screenId.
            short fr = (short) ((GameState.screenId - 1) % 5 + ((GameState.screenId - 1) / 5 << 4));
            HG.drawSprite(g, 0, GameState.screenHeight - HG.spriteData[329], 27, 0);
            GameState.footerRect[0] = 0;
            GameState.footerRect[1] = GameState.screenHeight - HG.spriteData[329];
            GameState.footerRect[2] = HG.spriteData[328];
            GameState.footerRect[3] = GameState.screenHeight;
            HG.drawSprite(g, 1 * scaleFactor / scaleDivisor, GameState.screenHeight - HG.spriteData[329] + 4 * scaleFactor / scaleDivisor, 52, fr);
            HG.drawText(g, HG.spriteData[328] - 2 * scaleFactor / scaleDivisor, GameState.screenHeight - 2 * scaleFactor / scaleDivisor, "" + GameState.itemCounts[GameState.screenId], 99, 34, 75, 0, 0);
        }
        if (GameState.cooldown > 0 && GameState.state != 21) {
            // While cooldown is within 10 of 30·tickScale, menuSlide stays at 2. Otherwise the
            // name moves 4 pixels left on each call.
            if (GameState.cooldown > 30 * GameState.tickScale - 10) {
                GameState.menuSlide = 2;
            } else {
                GameState.menuSlide -= 4;
            }
            short owned = 0;
            // owned counts the itemCounts entries 0 to 20 that are above 0. slotCount is the
            // number of slots of width slotWidth (sprite 27's width less 8) that fit in
            // screenWidth - 60, but no more than owned. Example: screenWidth 240 and slotWidth 40
            // give 4. Sprite 27 must be wider than 8 pixels so that slotWidth is positive.
            for (int i = 0; i < 21; i++) {
                if (GameState.itemCounts[i] > 0) {
                    owned++;
                }
            }
            GameState.slotWidth = (short) (HG.spriteData[328] - 4 * scaleFactor / scaleDivisor);
            GameState.slotCount = (short) ((GameState.screenWidth - 30 * scaleFactor / scaleDivisor) / GameState.slotWidth);
            if (GameState.slotCount > owned) {
                GameState.slotCount = owned;
            }
            if (GameState.cooldown <= 5) {
                // The width scales over the five steps at each end of the cooldown range, so the
                // slots open and close. Example: slotWidth 40 at cooldown 2 gives 16.
                GameState.slotWidth = (short) (GameState.slotWidth * GameState.cooldown / 5);
                // During these closing steps the marker is also held 20 pixels low.
                GameState.slideY = (byte) (10 * scaleFactor / scaleDivisor);
            }
            else if (GameState.cooldown >= 30 * GameState.tickScale - 5) {
                // While the bar opens, d = 30·tickScale - cooldown runs from 0 to 5. The slots
                // widen to d / 5 of their width, and slideY moves from 20 to 0 as ((5 - d)·2) <<
                // 1. Example: slotWidth 40 and d 2 give width 16 and slideY 12. A cooldown above
                // 30·tickScale would make d negative.
                GameState.slotWidth = (short) (GameState.slotWidth * (30 * GameState.tickScale - GameState.cooldown) / 5);
                GameState.slideY = (byte) ((5 - (30 * GameState.tickScale - GameState.cooldown)) * scaleFactor / scaleDivisor << 1);
            }
            else {
                GameState.slideY = 0;
            }
            GameState.footerRect[0] = 0;
            GameState.footerRect[1] = GameState.screenHeight - HG.spriteData[329];
            GameState.footerRect[2] = HG.spriteData[328];
            GameState.footerRect[3] = GameState.screenHeight;
            // Slots are drawn from last to first, so each sprite 27, which is 8 pixels wider than
            // its slot step, lies over the left edge of the slot to its right. The item in slot i
            // comes from GameLogic.advanceSlot(queuedItem, i). slotRects is the same array
            // drawItemStrip fills, here indexed by slot.
            for (int i = GameState.slotCount - 1; i >= 0; i--) {
                byte slotItem = GameLogic.advanceSlot((byte) GameState.queuedItem, i);
                short fr = (short) ((slotItem - 1) % 5 + ((slotItem - 1) / 5 << 4));
                HG.drawSprite(g, i * GameState.slotWidth, GameState.screenHeight - HG.spriteData[329], 27, i % 2);
                HG.drawSprite(g, 1 * scaleFactor / scaleDivisor + i * GameState.slotWidth, GameState.screenHeight - HG.spriteData[329] + 4 * scaleFactor / scaleDivisor, 52, fr);
                HG.drawText(g, HG.spriteData[328] - 2 * scaleFactor / scaleDivisor + i * GameState.slotWidth, GameState.screenHeight - 2 * scaleFactor / scaleDivisor, "" + GameState.itemCounts[slotItem], 99, 34, 75, 0, 0);
                GameState.slotRects[i][0] = i * GameState.slotWidth;
                GameState.slotRects[i][1] = GameState.screenHeight - HG.spriteData[329];
                GameState.slotRects[i][2] = i * GameState.slotWidth + GameState.slotWidth;
                GameState.slotRects[i][3] = GameState.screenHeight;
            }
            // selectedSlot is held within the slots shown. With slotCount 0 it becomes -1.
            if (GameState.selectedSlot > GameState.slotCount - 1) {
                GameState.selectedSlot = (byte) (GameState.slotCount - 1);
            }
            // When the selected slot does not hold screenId, the selection moves to a slot that
            // does, and the last match wins.
            if (GameLogic.advanceSlot((byte) GameState.queuedItem, GameState.selectedSlot) != GameState.screenId) {
                for (int i = 0; i < GameState.slotCount; i++) {
                    if (GameLogic.advanceSlot((byte) GameState.queuedItem, i) == GameState.screenId) {
                        GameState.selectedSlot = (byte) i;
                    }
                }
            }
            // The marker, sprite 53, is drawn 4 pixels into the selected slot and lowered by
            // slideY (641 is its height).
            HG.drawSprite(g, GameState.selectedSlot * GameState.slotWidth + 2 * scaleFactor / scaleDivisor, GameState.screenHeight - HG.spriteData[641] + GameState.slideY, 53, 0);
            // In modeD, a pending banner with a positive count replaces the weapon name with local
            // string 15, whose colour switches with tick % 2, and the method ends there.
            if (GameState.bannerTime > 0 && GameState.modeD && GameState.bannerCount > 0) {
                HG.drawText(g, 0, GameState.screenHeight - HG.spriteData[329], HG.getLocalString(15), 1, 32, 0, 16711680 + GameState.tick % 2 * 65535, 16777215);
                return;
            }
            // Otherwise the name, string 142 + screenId, is drawn starting at x menuSlide.
            HG.drawText(g, GameState.menuSlide, GameState.screenHeight - HG.spriteData[329], HG.getLocalString(142 + GameState.screenId), 1, 32, 0, 16777215, 16777215);
        }
    }

    /**
     * Returns {int[14] vars, Vector items, Vector infos}. The vars are: 0 flags, 1 arrow sprite id
     * (0 for none) taken from arrowSprite, 2 view width, 3 view height, 4 scroll mode, 5 and 6 x and y
     * scroll, 8 eased y target, 9 and 10 per-frame velocity, 11 and 12 content width and height.
     * Entry 13 is the delay before a side-by-side strip starts moving, set to stripDelay·tickScale
     * calls.
     */
    public static Object[] createTextLayout(int maxWidth, int viewHeight, int flags, int arrowSprite, int stripDelay) {
        Object[] layout = new Object[3];
        int[] layoutVars = new int[14];
        // addLayoutItem and paintLayout read flags as bits. Bit 1 keeps each String on one line.
        // Bits 1 and 4 together lay items side by side as a strip. Bit 2 wraps the scroll round
        // the content, and bit 8 makes it bounce. paintLayout tests 2, then 5, then 8, and clamps
        // the scroll when none applies.
        layoutVars[0] = flags;
        layoutVars[2] = maxWidth;
        layoutVars[13] = stripDelay * GameState.tickScale;
        if (arrowSprite != 0) {
            // A layout with an arrow sprite gives up 12 pixels of its width for the arrows. When
            // everything fits, paintLayout moves the content half of that to the right.
            layoutVars[2] -= 6 * scaleFactor / scaleDivisor;
        }
        layoutVars[3] = viewHeight;
        layoutVars[1] = arrowSprite;
        layoutVars[8] = 0;
        Vector items = new Vector();
        Vector itemInfos = new Vector();
        layout[0] = layoutVars;
        layout[1] = items;
        layout[2] = itemInfos;
        return layout;
    }

    public static void addLayoutItem(Object[] layout, Object newElement, int[] newElementInfo) {
        // Locks the layout array, as paintLayout, setLayoutOffset and isLayoutAtEnd do, so an item
        // is measured and added as one step against a concurrent paint. newElementInfo is written
        // in place, with [1] set to the width and [2] to the height. [0] holds the alignment bits,
        // [3] a font index into GameState.fonts, and [4] to [6] are passed on to HG.drawText.
        synchronized (layout) {
            int[] layoutVars = (int[]) layout[0];
            Vector items = (Vector) layout[1];
            Vector itemInfos = (Vector) layout[2];
            String[] lines;
            int width, height;
            if (newElement instanceof String) {
                height = HG.fontHeight(newElementInfo[3]);
                // With bit 1, a String stays one item measured with its font. In a strip (flags 5)
                // widths add up and the tallest item sets the height; otherwise the widest item
                // sets the width and heights add up. Example: two items 40 and 60 wide and 12 tall
                // give 100 by 12 in a strip and 60 by 24 otherwise.
                if ((layoutVars[0] & 1) == 1) {
                    items.addElement(newElement);
                    itemInfos.addElement(newElementInfo);
                    width = GameState.fonts[newElementInfo[3]].stringWidth((String) newElement);
                    newElementInfo[1] = width;
                    newElementInfo[2] = height;
                    if ((layoutVars[0] & 5) == 5) {
                        layoutVars[11] += width;
                        layoutVars[12] = Math.max(layoutVars[12], height);
                    }
                    else {
                        layoutVars[11] = Math.max(layoutVars[11], width);
                        layoutVars[12] += height;
                    }
                }
                else {
                    // Without bit 1, the String is wrapped to the view width and each line is
                    // added with the same info array. All lines therefore share one width and
                    // height, and a later change to that array shows on every line. The content
                    // width becomes at least the view width.
                    lines = HG.wrapText((String) newElement, GameState.fonts[newElementInfo[3]], layoutVars[2], 0);
                    width = layoutVars[2];
                    newElementInfo[1] = width;
                    newElementInfo[2] = height;
                    for (int i = 0; i < lines.length; i++) {
                        items.addElement(lines[i]);
                        itemInfos.addElement(newElementInfo);
                        layoutVars[12] += height;
                    }
                    layoutVars[11] = Math.max(layoutVars[11], width);
                }
            }
            // A Byte is a vertical gap of that many pixels: an item with height and no width. An
            // element of any type not handled here is dropped.
            if (newElement instanceof Byte) {
                height = ((Byte) newElement).byteValue();
                newElementInfo[1] = 0;
                newElementInfo[2] = height;
                layoutVars[12] += height;
                items.addElement(newElement);
                itemInfos.addElement(newElementInfo);
            }
            // An Integer is a sprite id, sized from spriteData. Byte, Integer and IconLabel items
            // add only height. A layout with no String items therefore keeps content width 0, and
            // paintLayout draws nothing for it.
            if (newElement instanceof Integer) {
                short spriteId = ((Integer) newElement).shortValue();
                height = HG.spriteData[spriteId * 12 + 5];
                newElementInfo[1] = HG.spriteData[spriteId * 12 + 4];
                newElementInfo[2] = height;
                layoutVars[12] += height;
                items.addElement(newElement);
                itemInfos.addElement(newElementInfo);
            }
            // An IconLabel's height is the taller of its sprite and its font line, and its width
            // is the sprite width plus the text width.
            if (newElement instanceof IconLabel) {
                IconLabel icon = (IconLabel) newElement;
                short spriteId = icon.id;
                String text = icon.text;
                height = HG.spriteData[spriteId * 12 + 5];
                int lh = HG.fontHeight(newElementInfo[3]);
                if (lh > height) {
                    height = lh;
                }
                newElementInfo[1] = HG.spriteData[spriteId * 12 + 4] + GameState.fonts[newElementInfo[3]].stringWidth(text);
                newElementInfo[2] = height;
                layoutVars[12] += height;
                items.addElement(newElement);
                itemInfos.addElement(newElementInfo);
            }
        }
    }

    public static void paintLayout(Graphics g, Object[] layout, int px, int py, int anc) {
        synchronized (layout) {
            int[] layoutVars = (int[]) layout[0];
            // While the content has zero width or height, nothing is drawn and the scroll does not
            // advance.
            if (layoutVars[11] == 0 || layoutVars[12] == 0) {
                return;
            }
            // When everything fits and arrows are set, the content moves right by half of the 12
            // reserved pixels: 6·scaleFactor / (scaleDivisor << 1) = 6.
            if (layoutVars[3] >= layoutVars[12] && layoutVars[1] != 0) {
                px += 6 * scaleFactor / (scaleDivisor << 1);
            }
            Vector items = (Vector) layout[1];
            Vector itemInfos = (Vector) layout[2];
            // Scrolling advances only while not paused. Mode 0 adds the velocities from
            // setLayoutOffset on every call. Mode 1, set by scrollLayoutBy, eases the y scroll
            // towards target [8].
            if (!GameState.paused) {
                if (layoutVars[4] == 0) {
                    layoutVars[5] += layoutVars[9];
                    layoutVars[6] += layoutVars[10];
                }
                if (layoutVars[4] == 1) {
                    // ease the vertical scroll towards the requested target
                    if (layoutVars[8] < layoutVars[6]) {
                        // Each call closes the distance by the fraction easeTable[2·tickScale] /
                        // easeTable[2·tickScale + 1], and by at least 1 pixel, so a small
                        // remaining distance still closes. Example: a fraction of 1/4 and a
                        // distance of 40 give a step of 10, then 7 for the remaining 30.
                        int step = (layoutVars[6] - layoutVars[8]) * GameState.easeTable[GameState.tickScale << 1] / GameState.easeTable[(GameState.tickScale << 1) + 1];
                        if (step == 0) {
                            step = 1;
                        }
                        layoutVars[6] -= step;
                    }
                    if (layoutVars[8] > layoutVars[6]) {
                        int step = (layoutVars[8] - layoutVars[6]) * GameState.easeTable[GameState.tickScale << 1] / GameState.easeTable[(GameState.tickScale << 1) + 1];
                        if (step == 0) {
                            step = 1;
                        }
                        layoutVars[6] += step;
                    }
                }
            }
            // Bit 2 wraps both scroll positions into the content size. A negative remainder is
            // raised by one size, so -10 in content 100 becomes 90. The early return above ensures
            // both sizes are nonzero here.
            if ((layoutVars[0] & 2) == 2) {
                layoutVars[5] %= layoutVars[11];
                layoutVars[6] %= layoutVars[12];
                if (layoutVars[5] < 0) {
                    layoutVars[5] += layoutVars[11];
                }
                if (layoutVars[6] < 0) {
                    layoutVars[6] += layoutVars[12];
                }
            } else if ((layoutVars[0] & 5) == 5) {
                // A strip wider than its view first waits [13] calls with x held at 0, then
                // scrolls with x wrapped by the content width and y held at 0. A strip that fits
                // stays still with its x velocity cleared, which also makes the drawing below use
                // the vertical list.
                if (layoutVars[11] > layoutVars[2]) {
                    if (layoutVars[13] > 0) {
                        layoutVars[13]--;
                        layoutVars[5] = 0;
                    }
                    else {
                        layoutVars[5] %= layoutVars[11];
                        layoutVars[6] = 0;
                    }
                } else {
                    layoutVars[5] = 0;
                    layoutVars[9] = 0;
                }
            } else if ((layoutVars[0] & 8) == 8) {
                // Bit 8 reverses a velocity once the position has passed either end, so the
                // position overshoots by up to one step before it turns back.
                if ((layoutVars[5] > layoutVars[11] - layoutVars[2]) || (layoutVars[5] < 0)) {
                    layoutVars[9] = -layoutVars[9];
                }
                if ((layoutVars[6] > layoutVars[12] - layoutVars[3]) || (layoutVars[6] < 0)) {
                    layoutVars[10] = -layoutVars[10];
                }
            } else {
                // Otherwise x is held to 0..content width less view width. y is held the same way
                // when the content is taller than the view; if not, y and its velocity are zeroed.
                // The target [8] is raised to 0 first and capped at content height less view
                // height last, so with content shorter than the view it ends at that negative
                // difference.
                layoutVars[5] = clamp(layoutVars[5], 0, layoutVars[11] - layoutVars[2]);
                if (layoutVars[12] > layoutVars[3]) {
                    layoutVars[6] = clamp(layoutVars[6], 0, layoutVars[12] - layoutVars[3]);
                } else {
                    layoutVars[6] = 0;
                    layoutVars[10] = 0;
                }
                if (layoutVars[8] < 0) {
                    layoutVars[8] = 0;
                }
                if (layoutVars[8] > layoutVars[12] - layoutVars[3]) {
                    layoutVars[8] = layoutVars[12] - layoutVars[3];
                }
            }
            // The drawing area is the layout box cut to the viewport HG held before this call, and
            // that viewport's bounds are saved for restoring at the end. If no part of the box
            // lies inside it, the method returns before the viewport is changed.
            HG.applyClip(g);
            int prevCy = HG.clipY;
            int prevCx = HG.clipX;
            int prevCh = HG.viewHeight;
            int prevCw = HG.viewWidth;
            int areaX = Math.max(prevCx, px);
            int areaY = Math.max(prevCy, py);
            int areaW = Math.min(prevCx - px + prevCw, layoutVars[2]);
            int areaH = Math.min(prevCy - py + prevCh, layoutVars[3]);
            if (areaW <= 0 || areaH <= 0) {
                return;
            }
            HG.viewport(g, areaX, areaY, areaW, areaH);
            HG.applyClip(g);
            // areaX and areaY come from Math.max with px and py, so they are never below them and
            // both tests pass. Items are therefore placed from px and py, while areaW and areaH
            // keep the cut size used for centring and right alignment.
            if (areaY >= py) {
                areaY = py;
            }
            if (areaX >= px) {
                areaX = px;
            }
            // A zero x velocity draws the items as a vertical list and a nonzero one as a
            // horizontal run, so setLayoutOffset, not the flags, decides the form.
            if (layoutVars[9] == 0) {
                int scroll = layoutVars[6];
                int bottom = scroll + layoutVars[3];
                int totalH = -scroll;
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.elementAt(i);
                    int[] itemInfo = (int[]) itemInfos.elementAt(i);
                    // Items wholly above the view are skipped by adding their height. The loop
                    // stops once the running position passes bottom.
                    if (totalH + itemInfo[2] < 0) {
                        totalH += itemInfo[2];
                    } else {
                        int cy = totalH + areaY;
                        if (item instanceof String) {
                            int fx;
                            int anchor;
                            // info[0] is tested against the values of Graphics.HCENTER (1) and
                            // RIGHT (8) for x, and VCENTER (2) for y. HG.drawText gets its own
                            // anchor numbers 0, 1 or 2, plus 16 for vertical centring. A
                            // vertically centred String goes to the middle of the area, whatever
                            // its place in the list.
                            switch (itemInfo[0] & 0xd) {
                                case 1:
                                    fx = areaX + areaW / 2;
                                    anchor = 1;
                                    break;
                                case 8:
                                    fx = areaX + areaW;
                                    anchor = 2;
                                    break;
                                default:
                                    fx = areaX;
                                    anchor = 0;
                                    break;
                            }
                            switch (itemInfo[0] & 0x32) {
                                case 2:
                                    cy = areaY + areaH / 2;
                                    anchor += 16;
                                    break;
                                default:
                                    break;
                            }
                            HG.applyClip(g);
                            HG.drawText(g, fx, cy, (String) item, itemInfo[3], anchor, itemInfo[4], itemInfo[5], itemInfo[6]);
                        }
                        // Sprites and icon labels use their measured width, info[1], to centre or
                        // right-align within the area.
                        if (item instanceof Integer) {
                            short spriteId = ((Integer) item).shortValue();
                            int fx;
                            switch (itemInfo[0] & 0xd) {
                                case 1:
                                    fx = areaX + (areaW - itemInfo[1]) / 2;
                                    break;
                                case 8:
                                    fx = areaX + areaW - itemInfo[1];
                                    break;
                                default:
                                    fx = areaX;
                                    break;
                            }
                            HG.drawSprite(g, fx, cy, spriteId, itemInfo[5]);
                        }
                        if (item instanceof IconLabel) {
                            IconLabel icon = (IconLabel) item;
                            short spriteId = icon.id;
                            String text = icon.text;
                            // The icon and the text are each centred in the item's height, with
                            // the text starting right of the icon.
                            short iconDy = (short) ((itemInfo[2] - HG.spriteData[spriteId * 12 + 5]) / 2);
                            short textDy = (short) ((itemInfo[2] - GameState.fonts[itemInfo[3]].getHeight()) / 2);
                            int fx;
                            switch (itemInfo[0] & 0xd) {
                                case 1:
                                    fx = areaX + (areaW - itemInfo[1]) / 2;
                                    break;
                                case 8:
                                    fx = areaX + areaW - itemInfo[1];
                                    break;
                                default:
                                    fx = areaX;
                                    break;
                            }
                            HG.drawSprite(g, fx, cy + iconDy, spriteId, 0);
                            int textX = fx + HG.spriteData[spriteId * 12 + 4];
                            HG.applyClip(g);
                            HG.drawText(g, textX, cy + textDy, text, itemInfo[3], 0, itemInfo[4], itemInfo[5], itemInfo[6]);
                        }
                        totalH += itemInfo[2];
                        if (totalH > bottom) {
                            break;
                        }
                    }
                }
            }
            else {
                int scroll = layoutVars[5];
                int right = scroll + layoutVars[2];
                int totalW = -scroll;
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.elementAt(i);
                    int[] itemInfo = (int[]) itemInfos.elementAt(i);
                    // In the horizontal run, items are skipped or placed by width. Only Strings
                    // are drawn; other items just take up their width.
                    if (totalW + itemInfo[1] < 0) {
                        totalW += itemInfo[1];
                    } else {
                        int cx = totalW + areaX;
                        if (item instanceof String) {
                            int fy;
                            int anchor;
                            // Vertical placement follows info[0]: VCENTER (2) centres the text,
                            // TOP (16) puts it at the area top, and anything else puts it at the
                            // bottom.
                            switch (itemInfo[0] & 0x32) {
                                case 2:
                                    fy = areaY + areaH / 2;
                                    anchor = 16;
                                    break;
                                case 16:
                                    fy = areaY;
                                    anchor = 0;
                                    break;
                                default:
                                    fy = areaY + areaH;
                                    anchor = 32;
                                    break;
                            }
                            String text = (String) item;
                            if (layoutVars[9] == 0) {
                                text += text;
                            }
                            HG.applyClip(g);
                            // the text is drawn twice in a row so the marquee wraps seamlessly
                            HG.drawText(g, cx, fy, text + text, itemInfo[3], anchor, itemInfo[4], itemInfo[5], itemInfo[6]);
                        }
                        totalW += itemInfo[1];
                        if (totalW > right) {
                            break;
                        }
                    }
                }
            }
            // The full screen is set before the arrows so they can be drawn at the area's right
            // edge. The saved viewport is restored after them for the caller.
            HG.viewport(g, 0, 0, GameState.screenWidth, GameState.screenHeight);
            HG.applyClip(g);
            if (layoutVars[1] != 0) {
                short arrowH = HG.spriteData[layoutVars[1] * 12 + 5];
                // The up arrow (frame 0) shows once the layout is scrolled down at all. The down
                // arrow (frame 1) shows while content remains below the view, the opposite of the
                // isLayoutAtEnd test.
                if (layoutVars[6] > 0) {
                    HG.drawSprite(g, areaX + areaW - 1, areaY, layoutVars[1], 0);
                }
                if (layoutVars[3] < layoutVars[12] - layoutVars[6]) {
                    HG.drawSprite(g, areaX + areaW - 1, areaY + areaH - arrowH, layoutVars[1], 1);
                }
            }
            HG.viewport(g, prevCx, prevCy, prevCw, prevCh);
            HG.applyClip(g);
        }
    }

    /**
     * Returns value limited to 0..max; min (0 at every call) is not read. Example: 120 with max
     * 100 gives 100, and -3 gives 0.
     */
    private static final int clamp(int value, int min, int max) {
        if (value < 0) {
            return 0;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static void setLayoutOffset(Object[] layout, int vx, int vy) {
        synchronized (layout) {
            int[] layoutVars = (int[]) layout[0];
            // Sets the per-call x and y velocities used by scroll mode 0. Any nonzero vx also
            // switches paintLayout to the horizontal run.
            layoutVars[9] = vx;
            layoutVars[10] = vy;
        }
    }

    public static void scrollLayoutBy(Object[] layout, int dx) {
        int[] layoutVars = (int[]) layout[0];
        // Switches the layout to eased scrolling and moves its y target by dx, despite the
        // parameter's name. paintLayout then moves the y scroll a fraction of the way on each
        // call. Nothing in this class sets mode 0 again, so velocities from setLayoutOffset stop
        // being added.
        layoutVars[4] = 1;
        layoutVars[8] += dx;
    }

    public static boolean isLayoutAtEnd(Object[] layout) {
        int[] layoutVars = null;
        boolean atEnd = false;
        synchronized (layout) {
            layoutVars = (int[]) layout[0];
            // True when the content below the scroll position fits in the view. Example: view 100,
            // content 300 and y scroll 200 give 100 ≥ 100, so true. A layout whose content is
            // shorter than its view is at its end from the start.
            if (layoutVars[3] >= layoutVars[12] - layoutVars[6]) {
                atEnd = true;
            }
        }
        return atEnd;
    }

    public static void drawSelectedButton(Graphics g) {
        // The frame's width and height reduce to infoBoxWidth + 8 and infoBoxHeight + 8. Template
        // 123 therefore frames the info box with 4 pixels on each side, filled with that
        // template's colour from drawNinePatch, and the layout is painted inside it.
        drawNinePatch(g, 123, GameState.infoBoxX - 2 * scaleFactor / scaleDivisor, GameState.infoBoxY - 2 * scaleFactor / scaleDivisor, GameState.infoBoxX + GameState.infoBoxWidth + 2 * scaleFactor / scaleDivisor - (GameState.infoBoxX - 2 * scaleFactor / scaleDivisor), GameState.infoBoxY + GameState.infoBoxHeight + 2 * scaleFactor / scaleDivisor - (GameState.infoBoxY - 2 * scaleFactor / scaleDivisor));
        paintLayout(g, GameState.infoBox, GameState.infoBoxX, GameState.infoBoxY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Outlines the touch rectangles whose highlight flags are set, as a 3x3 grid of cells with j as the
     * column and i as the row. Nothing is outlined in level type 21.
     */
    public static void drawControlHighlights(Graphics g, short id) {
        //pulsing touch areas
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // Each cell maps to one stored rectangle: row 0 holds statusRect, footerRect and tabRect,
        // and row 1 holds leftRect, hitRect and rightRect. The matching cell sets all four bounds
        // before its outline is drawn.
        for (short i = 0; i < 3; i++) {
            for (short j = 0; j < 3; j++) {
                if ((GameState.highlightStatus && j == 0 && i == 0
                    || GameState.highlightFooter && j == 1 && i == 0
                    || GameState.highlightTab && j == 2 && i == 0
                    || GameState.highlightLeft && j == 0 && i == 1
                    || GameState.highlightHit && j == 1 && i == 1
                    || GameState.highlightRight && j == 2 && i == 1
                    || GameState.ctrlG && j == 1 && i == 2) && (!GameState.ctrlG || j != 1 || i != 2) && GameState.state != 21) {
                    if (j == 0 && i == 0) {
                        left = GameState.statusRect[0];
                        top = GameState.statusRect[1];
                        right = GameState.statusRect[2];
                        bottom = GameState.statusRect[3];
                    }
                    if (j == 1 && i == 0) {
                        // While the weapon bar is open (cooldown above 0), the footer cell widens
                        // to span all slotCount slots, using the slot step drawWeaponBar stored.
                        if (GameState.cooldown == 0) {
                            left = GameState.footerRect[0];
                            top = GameState.footerRect[1];
                            right = GameState.footerRect[2];
                            bottom = GameState.footerRect[3];
                        }
                        else {
                            left = GameState.footerRect[0];
                            top = GameState.footerRect[1];
                            right = GameState.footerRect[2] + (GameState.slotCount - 1) * GameState.slotWidth;
                            bottom = GameState.footerRect[3];
                        }
                    }
                    if (j == 2 && i == 0) {
                        left = GameState.tabRect[0];
                        top = GameState.tabRect[1];
                        right = GameState.tabRect[2];
                        bottom = GameState.tabRect[3];
                    }
                    if (j == 0 && i == 1) {
                        left = GameState.leftRect[0];
                        top = GameState.leftRect[1];
                        right = GameState.leftRect[2];
                        bottom = GameState.leftRect[3];
                    }
                    if (j == 1 && i == 1) {
                        left = GameState.hitRect[0];
                        top = GameState.hitRect[1];
                        right = GameState.hitRect[2];
                        bottom = GameState.hitRect[3];
                    }
                    if (j == 2 && i == 1) {
                        left = GameState.rightRect[0];
                        top = GameState.rightRect[1];
                        right = GameState.rightRect[2];
                        bottom = GameState.rightRect[3];
                    }
                    // pulse runs from -5·tickScale up to 5·tickScale - 1 and is doubled at tickScale 1
                    // to give the same swing. A negative pulse grows the box and a positive one
                    // shrinks it. Example: tickScale 1 and cycleTick 2 give pulse -6, so each edge
                    // moves 6 pixels outwards.
                    int pulse = GameState.cycleTick % (10 * GameState.tickScale) - 5 * GameState.tickScale;
                    if (GameState.tickScale == 1) {
                        pulse <<= 1;
                    }
                    left += pulse * scaleFactor / (scaleDivisor << 1);
                    top += pulse * scaleFactor / (scaleDivisor << 1);
                    right -= pulse * scaleFactor / (scaleDivisor << 1);
                    bottom -= pulse * scaleFactor / (scaleDivisor << 1);
                    // Marker sprite 200 is centred on the pulsed box before the edges are held
                    // inside the screen. The pulse moves opposite edges by equal amounts, so the
                    // centre stays put.
                    HG.drawSprite(g, (right + left) / 2 - HG.spriteData[2404] / 2, (bottom + top) / 2 - HG.spriteData[2405] / 2, 200, 0);
                    // The edges are held 2 pixels inside the screen so the outlines are drawn
                    // within it.
                    if (left < 1 * scaleFactor / scaleDivisor) {
                        left = 1 * scaleFactor / scaleDivisor;
                    }
                    if (right > GameState.screenWidth - 1 * scaleFactor / scaleDivisor) {
                        right = GameState.screenWidth - 1 * scaleFactor / scaleDivisor;
                    }
                    if (top < 1 * scaleFactor / scaleDivisor) {
                        top = 1 * scaleFactor / scaleDivisor;
                    }
                    if (bottom > GameState.screenHeight - 1 * scaleFactor / scaleDivisor) {
                        bottom = GameState.screenHeight - 1 * scaleFactor / scaleDivisor;
                    }
                    int rectH = bottom - top;
                    int rectW = right - left;
                    // Three nested outlines: white outside, then grey, then black inside, each one
                    // pixel further in.
                    g.setColor(255, 255, 255);
                    g.drawRect(left, top, rectW, rectH);
                    g.setColor(127, 127, 127);
                    g.drawRect(left + 1, top + 1, rectW - 2, rectH - 2);
                    g.setColor(0, 0, 0);
                    g.drawRect(left + 2, top + 2, rectW - 4, rectH - 4);
                }
            }
        }
        // For ids 7, 11 and 12, a positive counterRight is shown as a number at the screen centre
        // while counterState is 0.
        if ((id == 7 || id == 11 || id == 12) && GameState.counterRight > 0 && GameState.counterState == 0) {
            HG.drawText(g, GameState.screenWidth / 2, GameState.baseY + 2 * scaleFactor / scaleDivisor, "" + GameState.counterRight, 99, 1, 76, 0, 0);
        }
        // The two markers (sprite 72) sit 80 pixels either side of the centre, with 868 as their
        // width. Each moves with its own counter: y is hudY + (counter - 47) at scale, so a
        // counter of 47 puts the marker at hudY.
        if (GameState.showLeftMarker) {
            HG.drawSprite(g, GameState.screenWidth / 2 - 40 * scaleFactor / scaleDivisor - HG.spriteData[868] / 2, GameState.hudY + (GameState.counterLeft - 47) * scaleFactor / scaleDivisor, 72, 0);
        }
        if (GameState.showRightMarker) {
            HG.drawSprite(g, GameState.screenWidth / 2 + 40 * scaleFactor / scaleDivisor - HG.spriteData[868] / 2, GameState.hudY + (GameState.counterRight - 47) * scaleFactor / scaleDivisor, 72, 0);
        }
    }

}
