import javax.microedition.lcdui.Canvas;

public final class GameCanvas
        extends Canvas
        implements GameListener, Runnable {
    private Scene engine;
    public static BitmapFont dialogue;
    public static BitmapFont backImage;
    private static final int ROOM_COUNT;
    private static int shakeOffsetX;
    private static int counter;
    private static boolean shakeFlip;
    private boolean running;
    private boolean fireHeld;
    private boolean keyLeft;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean autoAim;
    private boolean blocked;
    private boolean downPressed;
    private boolean backPressed;
    public static boolean soundEnabled;
    private int messageTimer;
    private int tick;
    private byte mode;
    private byte nextState;
    private int startTick;
    private byte direction;
    private int cutsceneEndTick;
    private String title;
    private int bubbleColor;
    private int bonus;
    private static final int maxLines;
    private boolean dialogOpen2;
    private String[] dialogLines;
    private String[] textLines;
    private int cursorX;
    private int itemCount;
    private int lineCount;
    private int dialogLineIndex;
    private int choiceScroll;
    private int cursor;
    private int animFrame;
    private int bobPhase;
    private boolean flashPending;
    private int attempts;
    private int endFrame;
    private boolean animating;
    private static String introTitle;
    private static int fontSize;
    private static byte[] labelBytes;
    private static int[] buffer;
    private static boolean[] visited;
    private static int[] counters;
    private static int exitIndex;
    private static boolean[] active;
    private static int[] attackTimer;
    private static int gravityStep;
    private int inventoryCount;
    private boolean facingLeft;
    private int cursorDelay;
    private int bulletY;
    private int aimX;
    private int agility;
    private int exitTargetX;
    private int introX;
    private int introY;
    private byte levelIndex;
    private byte level;
    private byte brightness;
    private int hintX;
    private int hintY;
    private int animFrame2;
    private int cameraX2;
    private static int[] hitBox;
    private static int ballX;
    private static int ballY;
    private static byte effectTimer;
    private byte[] roomFlags;
    private int hudCount;
    private int healTimer;
    private int cameraX3;
    private int cameraY2;
    private byte lastChoice;
    private int fogDepth;
    private int blinkTimer;
    private int alertTimer;
    private boolean alerted;
    private int actionType;
    private int actionSlot;
    private boolean actionReady;
    private int actionReadyTick;
    private int actionX;
    private int actionY;
    private int actionW;
    private int actionH;
    private int[] drawOrder;
    public static boolean dirty;
    private int[] keyMap;
    private static String[] labels;
    private static long keyOffset;
    private static int hashO = -598366446;

    private void paintScene(Painter g) {
        // A pending flash takes the whole paint. It fills the 128x128 screen with one colour and
        // returns. The flag clears itself, so the flash lasts exactly one frame. A bobPhase value
        // not listed keeps whatever colour was set before.
        if (this.flashPending) {
            this.flashPending = false;

            switch (this.bobPhase) {
                case 1:
                    g.setRgbColor(255, 0, 0);
                    break;
                case 16777215:
                    g.setRgbColor(255, 255, 255);
                    break;
                default:
                    break;
            }

            g.fillRect(0, 0, 128, 128);
            return;
        }

        if (this.alerted) {
            // While alerted, the backdrop is the bright colour only on the tick that equals
            // alertTimer, and the paler colour on every other tick.
            g.setColor(this.alertTimer == this.tick ? 16777215 : 15066623);
        }

        else {
            g.setColor(464145);
        }

        g.fillRect(0, 0, 128, 128);

        if (this.alerted) {

            drawTiles(g);
        }

        else {

            if (this.level == 2) {

                paintBackground(g, (byte) 2);
            }

            else {

                paintBackground(g, (byte) 1);
            }

            drawTiles(g);

            g.resetClip();

            g.setRgbColor(0, 0, 0);

            if (this.inventoryCount == 6 || this.inventoryCount == 5) {

                g.fillArc(this.hitBox[0] - this.cameraX2 + (this.facingLeft ? -this.hitBox[2] : 0), this.hitBox[1], this.hitBox[2] * 2, this.hitBox[3], 0, 360);
            }

            else {

                g.fillArc(this.hitBox[0] - this.cameraX2, this.hitBox[1], this.hitBox[2], this.hitBox[3], 0, 360);
            }

            // Entities of level levelIndex sit at LevelData indices levelStarts[levelIndex] up to
            // levelStarts[levelIndex + 1] - 1. i is the local index into visited, counters and
            // active. For example, starts 10 and 14 give locals 0..3 and globals 10..13.
            // levelStarts needs an entry at levelIndex + 1.
            for (int i = 0; i < LevelData.levelStarts[this.levelIndex + 1] - LevelData.levelStarts[this.levelIndex]; i++) {

                // Type 5 entities never get a shadow.
                if (LevelData.entityTypes[LevelData.levelStarts[this.levelIndex] + i] == 5)

                {
                    continue;
                }

                if (this.level == 1 && (
                        !visited[i] || (visited[i] && GameCanvas.counters[i] == 0))) {

                    g.fillArc(LevelData.entityX[LevelData.levelStarts[this.levelIndex] + i] - SpriteBank.frameWidths[36] / 2 - this.cameraX2 + (GameCanvas.active[i] ? -18 : 5), LevelData.entityY[LevelData.levelStarts[this.levelIndex] + i] - 4, 55, this.hitBox[3], 0, 360);
                }

                else {

                    g.fillArc(LevelData.entityX[LevelData.levelStarts[this.levelIndex] + i] - SpriteBank.frameWidths[36] / 2 - this.cameraX2 + (GameCanvas.active[i] ? 5 : 5), LevelData.entityY[LevelData.levelStarts[this.levelIndex] + i] - 2, 35, this.hitBox[3], 0, 360);
                }
            }

            if (this.level == 2 && this.levelIndex == 5 && GameCanvas.effectTimer > 0) {

                g.fillArc(GameCanvas.ballX - 10 - this.cameraX2, GameCanvas.ballY - 4, this.hitBox[2], this.hitBox[3], 0, 360);
            }

            // actionSlot of -1 means no action. The highlight under the effect appears only after
            // actionReadyTick.
            if (this.actionSlot != -1 && this.tick > this.actionReadyTick) {

                g.resetClip();

                g.setColor(16777215);

                g.fillArc(this.actionX - this.actionW / 2 - this.cameraX2, this.actionY - this.actionH / 2, this.actionW, this.actionH, 0, 360);
            }
        }

        // Draw entities, the player and the action effect in depth order
        for (int i = 0; i < exitIndex + 2 + 1; i++) {

            // drawOrder codes: a value below exitIndex is a local entity index, exitIndex is the
            // player status, exitIndex + 1 is the action effect, and any other value reaches the
            // final branch. -1 ends the list early. The loop reads at most exitIndex + 3 slots.
            if (this.drawOrder[i] < exitIndex) {

                if (this.drawOrder[i] == -1) {
                    break;
                }

                int idx = this.drawOrder[i];

                // This is the frame count of sprite set 35. A counter on its last frame means the
                // animation has finished, and the entity is drawn with its normal sprite.
                int frames = SpriteBank.frameStarts[36] - SpriteBank.frameStarts[35];

                if (this.level == 1) {
                    if (visited[idx]) {
                        if (GameCanvas.counters[idx] == frames - 1) {
                            paintSprite(g, this.drawOrder[i]);
                        } else {
                            // While animating, types 4 and 5 are not drawn at all.
                            if (LevelData.entityTypes[LevelData.levelStarts[this.levelIndex] + idx] == 5 || LevelData.entityTypes[LevelData.levelStarts[this.levelIndex] + idx] == 4) {
                                continue;
                            }

                            SpriteBank.drawFrame(g, 35, GameCanvas.counters[idx], LevelData.entityX[LevelData.levelStarts[this.levelIndex] + idx] - this.cameraX2, LevelData.entityY[LevelData.levelStarts[this.levelIndex] + idx], GameCanvas.active[idx] ? 0 : 1, false);
                        }
                    } else {
                        if (LevelData.entityTypes[LevelData.levelStarts[this.levelIndex] + idx] == 5 || LevelData.entityTypes[LevelData.levelStarts[this.levelIndex] + idx] == 4) {
                            continue;
                        }

                        SpriteBank.drawFrame(g, 35, GameCanvas.counters[idx], LevelData.entityX[LevelData.levelStarts[this.levelIndex] + idx] - this.cameraX2, LevelData.entityY[LevelData.levelStarts[this.levelIndex] + idx], GameCanvas.active[idx] ? 0 : 1, false);
                    }
                    continue;
                }

                paintSprite(g, this.drawOrder[i]);

                continue;
            }

            if (this.drawOrder[i] == exitIndex) {
                paintStatus(g, false);

                if (this.lastChoice != -1) {

                    g.resetClip();

                    g.drawImage(this.fogDepth, this.cameraX3 - SpriteBank.imageWidths[this.fogDepth] / 2, this.cameraY2);
                }

                continue;
            }
            if (this.drawOrder[i] == exitIndex + 1) {

                if (this.actionSlot != -1) {

                    g.resetClip();

                    // The effect itself appears once tick reaches actionSlot and actionReady is
                    // set.
                    if (this.tick >= this.actionSlot && this.actionReady) {

                        switch (this.actionType) {

                            case 5:

                                SpriteBank.drawAnimation(g, 0, this.actionX - this.cameraX2, this.actionY, 0, false);
                                break;

                            case 6:

                                SpriteBank.drawAnimation(g, 1, this.actionX - this.cameraX2, this.actionY, 0, false);
                                break;

                            case 7:

                                // Type 7 is drawn through SpriteBank.clipRect. The window starts
                                // 20 px above the frame's anchor and is a quarter of the frame
                                // height plus 20 px tall. The clip is reset right after so later
                                // draws are not cut.
                                SpriteBank.clipRect[0] = this.actionX - this.cameraX2 - SpriteBank.anchorX[2];

                                SpriteBank.clipRect[1] = this.actionY - SpriteBank.anchorY[2] - 20;

                                SpriteBank.clipRect[2] = SpriteBank.frameWidths[2];

                                SpriteBank.clipRect[3] = SpriteBank.frameHeights[2] / 4 + 20;

                                SpriteBank.drawAnimation(g, 2, this.actionX - this.cameraX2, this.actionY, 0, true);

                                g.resetClip();
                                break;
                        }
                    }
                }
                continue;
            }
            if (this.level == 2 && this.levelIndex == 5 && (this.mode != 6 || this.direction != 13) && this.mode != 12 && this.mode != 10) {
                drawPlayer(g);
            }
        }
        // Dialogue lines show only while no bonus bar is up and tick has not passed
        // cutsceneEndTick.
        if (this.bonus <= 0 && this.cutsceneEndTick >= this.tick && this.mode != 12) {
            paintTextLines(g);
        }

        if (this.endFrame >= this.tick) {
            paintOverlay(g);
        }

        if (this.bonus > 0) {
            g.resetClip();

            g.setColor(6969913);

            g.fillRect(39, 5, 50, 5);

            g.setColor(this.bubbleColor);

            // The frame is 50 px wide and the fill is bonus / 2. So a bonus of 100 fills it, and
            // 40 fills 20 px. Values above 100 run past the frame.
            g.fillRect(39, 5, this.bonus >> 1, 5);

            backImage.drawAlignedText(g, 64, 10, this.title, (byte) 1);
        }

        // One-shot flag: barriers are drawn on the next paint only, and then the flag is cleared.
        if (dirty) {

            drawBarriers(g);

            dirty = false;
        }

        // Repaints the strip from y = 100 down so the alert view leaves the HUD area plain.
        if (this.alerted) {

            g.resetClip();

            g.setColor(464145);

            g.fillRect(0, 100, 128, 128);
        }

        g.resetClip();

        // Above 65 picks image 16, 31 to 65 picks image 17, and 30 or less picks image 18. All
        // three are placed using image 16's height.
        if (this.cursorDelay > 65) {

            g.drawImage(16, 2, 128 - SpriteBank.imageHeights[16]);
        }

        else if (this.cursorDelay > 30) {

            g.drawImage(17, 2, 128 - SpriteBank.imageHeights[16]);
        }

        else {

            g.drawImage(18, 2, 128 - SpriteBank.imageHeights[16]);
        }

        // Shows the bottom cursorDelay percent of image 25. For a 40 px image at 50, the top sits
        // at 128 - 20 and the source is shifted up 20 px.
        g.drawImageRegion(25, 22, 128 - SpriteBank.imageHeights[25] * this.cursorDelay / 100, SpriteBank.imageWidths[20], SpriteBank.imageHeights[25], 0, -(SpriteBank.imageHeights[25] - SpriteBank.imageHeights[25] * this.cursorDelay / 100), 0);

        paintInventory(g);
    }

    private void paintSprite(Painter g, int i) {
        int spriteIndex = i;
        int globalIndex = LevelData.levelStarts[this.levelIndex] + spriteIndex;
        switch (LevelData.entityTypes[globalIndex]) {
            case 0:
            case 1:
                // active selects transform 0 or 1 for the facing direction.
                SpriteBank.drawFrame(g, 36, GameCanvas.attackTimer[spriteIndex], LevelData.entityX[globalIndex] - this.cameraX2, LevelData.entityY[globalIndex], GameCanvas.active[spriteIndex] ? 0 : 1, false);
                break;
            case 2:
                SpriteBank.drawFrame(g, 34, GameCanvas.attackTimer[spriteIndex], LevelData.entityX[globalIndex] - this.cameraX2, LevelData.entityY[globalIndex], GameCanvas.active[spriteIndex] ? 0 : 1, false);
                break;
            case 3:
                SpriteBank.drawFrame(g, 37, GameCanvas.attackTimer[spriteIndex], LevelData.entityX[globalIndex] - this.cameraX2, LevelData.entityY[globalIndex], GameCanvas.active[spriteIndex] ? 0 : 1, false);
                break;
            case 4:
                // Type 4 blinks: it is drawn on odd ticks only.
                if (this.tick % 2 == 1) {
                    SpriteBank.drawFrame(g, 36, GameCanvas.attackTimer[spriteIndex], LevelData.entityX[globalIndex] - this.cameraX2, LevelData.entityY[globalIndex], GameCanvas.active[spriteIndex] ? 0 : 1, false);
                }

                break;
            default:
                break;
        }
    }

    private void paintStatus(Painter g, boolean flag) {
        // With flag set, everything is drawn 3 px right and 3 px up.
        int x = this.aimX - this.cameraX2 + (flag ? 3 : 0);
        int y = this.agility - (flag ? 3 : 0);

        switch (this.inventoryCount) {

            case 0:
            case 1:
            case 2:
                // While bulletY is at or after the current tick, the player is drawn on even ticks
                // only, which makes it blink.
                if (this.bulletY < this.tick || (this.bulletY >= this.tick && this.tick % 2 == 0)) {
                    SpriteBank.drawAnimation(g, 31, x, y, this.facingLeft ? 1 : 0, flag);

                    if (this.blinkTimer == -1) {

                        // The frame alternates every 6 ticks of animFrame2. It adds 2 when
                        // exitTargetX equals aimX.
                        SpriteBank.drawFrame(g, 20, frameIndex((this.exitTargetX == this.aimX ? 2 : 0) + this.animFrame2 / 6 % 2), this.hintX - this.cameraX2 + (flag ? 3 : 0), this.hintY + (flag ? -3 : 0), this.facingLeft ? 1 : 0, flag);
                    }

                    else if (flag) {

                        // Facing left uses the frame 7 below set 21's current frame.
                        SpriteBank.drawFrame(g, 21, frameIndex((this.facingLeft ? -7 : 0) + SpriteBank.currentFrames[21]), this.hintX - this.cameraX2 + (flag ? 3 : 0), this.hintY - 5, this.facingLeft ? 1 : 0, flag);
                    }

                    else {

                        SpriteBank.drawFrame(g, 21, frameIndex((this.facingLeft ? -7 : 0) + SpriteBank.currentFrames[21]), this.hintX - this.cameraX2 + (flag ? 3 : 0), this.hintY, this.facingLeft ? 1 : 0, flag);
                    }

                    break;
                }

                break;

            case 3:
            case 4:
                SpriteBank.drawAnimation(g, 32, x, y, this.facingLeft ? 1 : 0, flag);

                break;

            case 5:
                SpriteBank.drawAnimation(g, 33, x, y, this.facingLeft ? 1 : 0, flag);
                break;
        }
    }

    private void updateIntro() {
        // Timeline: 10 idle ticks, then 128 / gravityStep ticks of walking, then 10 more ticks
        // before the state changes. gravityStep must not be zero. With gravityStep 4, the walk
        // covers elapsed 11 to 42 and the switch happens from 53.
        int elapsed = this.tick - this.startTick;
        // Reset on every call, so the overlay stays off until the end step sets it to tick + 25.
        this.endFrame = -1;
        if (elapsed <= 10) {
            return;
        }
        if (elapsed <= 10 + 128 / gravityStep) {

            SpriteBank.updateAnimation(31, false);

            // The walk goes right when brightness is below level, and left otherwise.
            this.introX += (this.brightness < this.level) ? gravityStep : -gravityStep;
            // Past x = 65 the walker also moves 3 px per tick, up when heading right and down when
            // heading left.
            if (this.introX > 65) {
                this.introY += (this.brightness < this.level) ? -3 : 3;
            }
        } else if (elapsed > 10 + 128 / gravityStep + 10) {
            this.endFrame = this.tick + 25;

            // State 1 is set first. On level 2 it is immediately replaced by state 12, together
            // with a message and a 40-tick timer.
            setState((byte) 1);

            if (this.level == 2) {
                this.messageTimer = 40;

                setState((byte) 12);

                showMessage("安娜, \" 这是最后一层. 我不能再浪费时间了!\"", 16, 0);

                this.animating = true;
            }

        }
    }

    private void paintIntro(Painter g) {
        g.setColor(-16380657);
        int elapsed;
        if ((elapsed = this.tick - this.startTick) <= 10) {
            // Wipe in: 13 bands spaced 10 px apart each grow by one row per tick, covering the 128
            // px screen after 10 ticks.
            for (int i = 0; i < 13; ) {
                g.fillRect(0, i * 10, 128, elapsed);
                i++;
            }
        } else if (elapsed <= 10 + 128 / gravityStep) {
            g.fillRect(0, 0, 128, 128);
            if ((this.brightness == 0 && this.level == 1) || (this.brightness == 1 && this.level == 0)) {
                paintBackground(g, (byte) 1);
            } else {
                paintBackground(g, (byte) 2);
            }

            g.drawImage(74, 30, 25);
            g.drawImage(74, 98 - SpriteBank.imageWidths[74], 25);

            SpriteBank.drawFrame(g, 22, (this.tick % 5 == 0) ? 3 : 4, 10, 10, 0, false);
            SpriteBank.drawFrame(g, 22, (this.tick % 5 == 0) ? 3 : 4, 64, 10, 0, false);
            SpriteBank.drawFrame(g, 22, (this.tick % 5 == 0) ? 3 : 4, 118, 10, 0, false);

            g.drawImage(75, 5, 40);

            int offset = 0;
            SpriteBank.drawAnimation(g, 31, this.introX, this.introY, (this.brightness < this.level) ? 0 : 1, false);
            SpriteBank.drawAnimation(g, 20, this.introX + (
                    (this.brightness < this.level) ? 12 : -12), this.introY - 28, (this.brightness < this.level) ? 0 : 1, false);

            // Stair steps start at 60 plus one step width. Each next step is 16 px higher and
            // overlaps the last by 2 px. The rect beneath each step fills down to the bottom edge.
            int x = 60 + SpriteBank.frameWidths[30];
            int y = 90;

            while (x < 128 + SpriteBank.frameWidths[30]) {
                g.fillRect(x - SpriteBank.frameWidths[30], y, SpriteBank.frameWidths[30], 128 - y);
                SpriteBank.drawAnimation(g, 30, x, y, 1, false);
                x += SpriteBank.frameWidths[30] - 2;
                y -= 16;
            }

        } else {
            paintScene(g);

            g.setColor(464145);
            for (int i = 0; i < 13; ) {
                // Wipe out: band height is 20 + 128 / gravityStep - elapsed. That is 10 px when
                // the walk ends and 0 ten ticks later, when updateIntro changes state.
                g.fillRect(0, i * 10, 128, 20 + 128 / gravityStep - elapsed);
                i++;
            }
        }
    }

    private void paintMenuList(Painter g) {
        drawSlider(g);

        g.setColor(464145);

        g.fillRect(14, 10, 100, 67);

        g.setColor(6969913);

        g.drawRect(14, 10, 100, 67);

        g.setClip(14, 10, 100, 67);

        int line = this.choiceScroll;
        // Shows up to maxLines - 1 rows, ROOM_COUNT px apart, from choiceScroll onward. animFrame
        // shifts them for smooth scrolling.
        for (int row = 0; line < this.lineCount && row < maxLines - 1; line++, row++) {

            backImage.drawText(g, 16, 11 + row * ROOM_COUNT + this.animFrame, this.textLines[line]);
        }

        g.drawImage(6, 114 - SpriteBank.imageWidths[6] - 1, 12);

        g.drawImageTransformed(6, 114 - SpriteBank.imageWidths[6] - 1, 69 - SpriteBank.imageHeights[6] - 2, 2);
    }

    private void paintPauseOptions(Painter g) {
        g.setColor(464145);

        g.fillRect(0, 0, 128, 128);

        dialogue.drawAlignedText(g, 64, 64 - SpriteBank.imageHeights[5] - 5, "G", (byte) 1);

        g.drawImage(20, 14, 64 - SpriteBank.imageHeights[20]);

        g.drawImageTransformed(20, 114 - SpriteBank.imageWidths[20], 64 - SpriteBank.imageHeights[20], 1);

        g.drawImage(75, 27, 47);

        g.drawImage(75, 89, 27);

        String[] options = {"继续", "回到菜单"};
        for (int i = 0, count = options.length; i < count; i++) {

            backImage.drawAlignedText(g, 64, 70 + (ROOM_COUNT - 1) * i, options[i], (byte) 1);
        }

        // The arrows sit 5 px outside each side of the selected option's text. The left arrow is
        // the mirrored image.
        g.drawImage(19, 64 + backImage.measureString(options[this.cursor]) / 2 + 5, 73 + this.cursor * (ROOM_COUNT - 1));

        g.drawImageTransformed(19, 64 - backImage.measureString(options[this.cursor]) / 2 - 5 - SpriteBank.imageWidths[19], 73 + this.cursor * (ROOM_COUNT - 1), 1);

        drawTitleOptions(g, "确定", "返回");
    }

    private void paintTitle(Painter g) {
        // Nothing is drawn for the first 20 ticks. The next 10 ticks wipe in black bands, then the
        // full title shows.
        if (this.tick - this.startTick <= 20) {
            return;
        }

        if (this.tick - this.startTick > 20 && this.tick - this.startTick <= 30) {

            g.setColor(0);

            for (int i = 0; i < 13; i++) {

                g.fillRect(0, i * 10, 128, this.tick - this.startTick - 20);
            }

        }

        else {

            g.setColor(464145);

            g.fillRect(0, 0, 128, 128);

            // Image 7 is used only when item states 56 to 60 are all negative. Otherwise image 8
            // is used.
            if (LevelData.itemStates[56] < 0 && LevelData.itemStates[57] < 0 && LevelData.itemStates[58] < 0 && LevelData.itemStates[59] < 0 && LevelData.itemStates[60] < 0) {

                g.drawImage(7, (128 - SpriteBank.imageWidths[7]) / 2, 5);
            }

            else {

                g.drawImage(8, (128 - SpriteBank.imageWidths[8]) / 2, 5);
            }

            SpriteBank.drawAnimation(g, 7, 64, 5 + SpriteBank.frameHeights[7], 0, false);

            g.drawImage(22, (128 - SpriteBank.imageWidths[21]) / 2, 10);

            g.setClip(16, 31, 100, 67);

            int line = this.choiceScroll;
            for (int row = 0; line < this.lineCount && row < 2; line++, row++) {

                backImage.drawAlignedText(g, 64, 108 - ROOM_COUNT * 2 + 1 + row * ROOM_COUNT + this.animFrame, this.textLines[line], (byte) 1);
            }
        }
    }

    private void paintListScreen(Painter g) {
        drawSlider(g);

        g.setColor(464145);

        g.fillRect(14, 30, 100, 40);

        SpriteBank.drawAnimation(g, 7, 64, 5 + SpriteBank.frameHeights[7], 0, false);

        g.drawImage(21, (128 - SpriteBank.imageWidths[21]) / 2, 10);

        g.setColor(6969913);

        g.drawRect(14, 30, 100, 40);

        g.setClip(14, 30, 100, 40);

        int line = this.choiceScroll;
        // Row count fits the 40 px box: 40 / lineHeight - 1.
        for (int row = 0; line < this.lineCount && row < 40 / backImage.getLineHeight() - 1; line++, row++) {

            backImage.drawText(g, 16, 31 + row * ROOM_COUNT + this.animFrame, this.textLines[line]);
        }
    }

    private void paintOverlay(Painter g) {
        switch (this.attempts) {

            case 1:

                SpriteBank.clipRect[0] = 0;

                SpriteBank.clipRect[2] = 128;

                SpriteBank.clipRect[3] = 1;

                // Grows from 0 toward 25 as tick approaches endFrame, which was set to tick + 25.
                // One more scanline is revealed per tick.
                int remaining = 25 - this.endFrame + this.tick;

                for (int i = 0; i < remaining; i++) {

                    // Each line of image 5 is drawn through a 1 px high clip at y = 44 + i.
                    SpriteBank.clipRect[1] = i + 44;

                    // keyMap / 5 shifts each line sideways. Lines beyond keyMap are drawn
                    // unshifted.
                    if (i + remaining < this.keyMap.length) {

                        SpriteBank.drawClipped(g, 5, 64 + this.keyMap[i + remaining] / 5, 44, (byte) 1, SpriteBank.clipRect, fontSize, buffer, labelBytes);
                    }

                    else {

                        SpriteBank.drawClipped(g, 5, 64, 44, (byte) 1, SpriteBank.clipRect, fontSize, buffer, labelBytes);
                    }
                }

                if (this.endFrame - this.tick < 25) {

                    SpriteBank.drawAnimation(g, 7, 64, 64, 0, false);
                }

                break;

            case 2:

                dialogue.drawAlignedText(g, 64, 12, GameCanvas.introTitle, (byte) 1);

                SpriteBank.drawAnimation(g, 7, 64, 30, 0, false);

                break;
        }
    }

    private void paintTextLines(Painter g) {
        g.resetClip();

        g.setColor(5791833);

        // The box is tall enough for every line up to cursorX, including lines scrolled past by
        // dialogLineIndex.
        g.fillRect(0, 0, 128, 2 + ROOM_COUNT * this.cursorX);

        for (int line = this.dialogLineIndex; line < this.cursorX; line++) {

            backImage.drawAlignedText(g, 64, 1 + line * ROOM_COUNT, this.dialogLines[line], (byte) 1);
        }
    }

    private void paintInventory(Painter g) {
        int iconY = 128 - (SpriteBank.imageHeights[25] + SpriteBank.imageHeights[19]) / 2;

        g.setClip(36, 100, 96, 30);

        int slot;

        // Slots are 32 px apart and healTimer is the scroll in pixels. Drawing starts one slot
        // before the scrolled-to slot so a partly visible slot on the left still shows. For
        // example, 70 starts at slot 1, drawn at x = 84 - w/2 + 32 - 70.
        if ((slot = this.healTimer / 32) != 0) {

            slot--;
        }

        int shown = 0;
        // At most four slots are drawn. When lastChoice is set, the last slot is left out.
        for (; slot < ((this.lastChoice != -1) ? (this.hudCount - 1) : this.hudCount) && shown <= 3; slot++, shown++) {

            // A negative roomFlags entry is an empty slot.
            if (this.roomFlags[slot] >= 0) {
                // Item states hold the negated item type, so the sign is flipped back here.
                int spriteId = spriteForItem(-LevelData.itemStates[this.roomFlags[slot]]);

                g.drawImage(spriteId, 84 - SpriteBank.imageWidths[spriteId] / 2 + slot * 32 - this.healTimer, 104);
            }
        }

        g.resetClip();

        g.drawImage(19, 65, iconY);

        g.drawImageTransformed(19, 95, iconY, 1);
    }

    /**
     * Types with no case return -1. Several types share one sprite.
     */
    private static int spriteForItem(int itemType) {
        int spriteId = -1;
        switch (itemType) {
            case 1:
                spriteId = 34;
                break;
            case 3:
                spriteId = 36;
                break;
            case 2:
                spriteId = 35;
                break;
            case 5:
            case 14:
                spriteId = 37;
                break;
            case 4:
                spriteId = 33;
                break;
            case 6:
                spriteId = 38;
                break;
            case 7:
                spriteId = 39;
                break;
            case 8:
                spriteId = 49;
                break;
            case 9:
            case 21:
            case 26:
                spriteId = 41;
                break;
            case 10:
                spriteId = 42;
                break;
            case 11:
                spriteId = 45;
                break;
            case 12:
                spriteId = 40;
                break;
            case 13:
                spriteId = 46;
                break;
            case 15:
                spriteId = 47;
                break;
            case 16:
                spriteId = 28;
                break;
            case 17:
                spriteId = 26;
                break;
            case 18:
                spriteId = 31;
                break;
            case 19:
                spriteId = 29;
                break;
            case 20:
                spriteId = 44;
                break;
            case 22:
                spriteId = 48;
                break;
            case 23:
                spriteId = 43;
                break;
            case 24:
            case 25:
                spriteId = 40;
                break;
        }
        return spriteId;
    }

    public final void handleKeyPress(int key)
    {
        // In mode 6 only the two soft keys (-6, -7) get through.
        if (this.mode == 6 && key != -6 && key != -7)

        {
            return;
        }

        switch (key) {

            // Each action accepts a negative key code or a digit key. For example, 50, 56, 52, 54
            // and 53 are the number keys 2, 8, 4, 6 and 5 in the Canvas key codes.
            case -1:
            case 50:
                this.keyLeft = true;
                return;
            case 42:
                this.blocked = true;
                return;
            case 35:
                this.downPressed = true;
                return;
            case -2:
            case 56:
                this.downHeld = true;
                return;
            case -3:
            case 52:
                this.leftHeld = true;
                return;
            case -4:
            case 54:
                this.rightHeld = true;
                return;
            case -6:
                this.running = true;
                return;
            case -5:
            case 53:
                this.autoAim = true;
                return;
            case -7:
                this.fireHeld = true;
                return;
            case 48:
                this.backPressed = true;
                return;
        }
    }

    public final void handleKeyRelease(int key)
    {
        // Only the four direction flags are cleared on release. The other flags stay set until the
        // game code clears them.
        switch (key) {

            case 50:
            case -1:
                this.keyLeft = false;
                return;
            case -2:
            case 56:
                this.downHeld = false;
                return;
            case -3:
            case 52:
                this.leftHeld = false;
                return;
            case 54:
            case -4:
                this.rightHeld = false;
                return;
        }
    }

    private void paintBackground(Painter g, byte type) {
        // Draws nothing unless the integrity check on the label table passes
        if (GameCanvas.hashO != this.hashString(GameCanvas.labels[14]) - GameCanvas.keyOffset) {
            return;
        }
        // The ground row tiles image 88's width from shakeOffsetX. Type 2 swaps in image 89.
        for (int x = GameCanvas.shakeOffsetX; x < 128; x += ((this.level == 2) ? SpriteBank.imageWidths[88] : SpriteBank.imageWidths[88])) {
            g.drawImage((type == 2) ? 89 : 88, x, 75 - SpriteBank.imageHeights[88]);
        }
        // Each tile in the second row alternates 1 px up or down. The flip is saved and restored
        // so every paint starts the pattern the same way.
        boolean savedFlip = GameCanvas.shakeFlip;
        for (int y = GameCanvas.counter; y < 128; y += SpriteBank.imageWidths[14]) {
            g.drawImage(14, y, 75 + (GameCanvas.shakeFlip ? 1 : -1));
            GameCanvas.shakeFlip = !GameCanvas.shakeFlip;
        }
        GameCanvas.shakeFlip = savedFlip;
    }
}
