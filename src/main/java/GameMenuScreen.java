/**
 * Runs the screens shown outside gameplay for a 128-by-128 display, choosing what to do from the
 * integer state and sub-state that the Scene reports. updateNavigation builds menuItems and
 * hintText for the current state. handleKeyPress sends each key to a per-state handler, which
 * moves selectedIndex or asks the Scene to change or replace its state. updateFrame advances the
 * frame-driven counters: splash timeout, blink, delayed music restart, key auto-repeat and the
 * loading bar. renderScreen clears the area and draws the state. The paint and key paths index
 * menuItems with selectedIndex, so they expect updateNavigation to have filled menuItems for the
 * state first.
 */
public final class GameMenuScreen implements GameListener {
    private Scene midlet;
    private BitmapFont font;
    public static BitmapFont titleFont;
    /**
     * Shared by two states: in state 1 it counts frames up to the splash timeout, and in state 2
     * it cycles from 0 to 9 to blink the prompt.
     */
    private int idleTimer = 0;
    private String[] menuItems;
    private String hintText;
    public int selectedIndex;
    /**
     * Key that updateFrame re-sends while it is held in states 8 and 9; handleKeyRelease sets it
     * to -9999.
     */
    private int pendingKeyCode;
    /**
     * Frames left before the held key repeats; handleKeyPress sets it to 5, and updateFrame counts
     * it down.
     */
    private int repeatTimer;
    private int frameCount = 0;
    private int panelWidth = 0;
    private int panelHeight = 0;
    private int panelX = 0;
    private int panelY = 0;
    /**
     * Left at zero by updateNavigation in state 12, so tickLoading takes its frame-counting
     * branch.
     */
    private int loadProgressState;
    private int loadPercent = 0;
    /**
     * Value of frameCount at which updateFrame restarts track 0 in state 3; it is only checked
     * while timerArmed is true.
     */
    private int resumeFrame;
    private boolean timerArmed;
    /**
     * Records whether the confirmation in state 11 was reached from loading rather than from
     * starting new, so handleConfirmKey passes 3 or 0 to replaceState.
     */
    private boolean hasSavedGame;

    public GameMenuScreen(Scene scene) {
        this.midlet = scene;
        this.font = GameCanvas.backImage;
        titleFont = GameCanvas.dialogue;
        Constants.init();
        this.panelWidth = 128;
        // The panel leaves room for two text lines plus 8 pixels. For example, with a line height
        // of 12 the height is 128 - 24 - 8 = 96, so panelY = 16 and panelX = 0, because the panel
        // spans the full width.
        this.panelHeight = 128 - this.font.getLineHeight() * 2 - 8;
        this.panelX = (128 - this.panelWidth) / 2;
        this.panelY = (128 - this.panelHeight) / 2;
    }

    /**
     * Rebuilds the item list (and for some states the heading) for the state the Scene is in now.
     * Case 3 keeps selectedIndex, so the cursor stays where it was when the list is rebuilt.
     */
    public final void updateNavigation() {
        switch (this.midlet.getState()) {
            case 2: {
                return;
            }
            case 3: {
                // Sub-state 1 puts the label that handleMainMenuKey treats as resuming play at the
                // top of the list; the load entry is added only when the "DT2_" store reports
                // exactly one record.
                if (this.midlet.getSubState() == 1) {
                    if (RecordStoreUtil.getRecordCount("DT2_") == 1) {
                        this.menuItems = new String[]{"\u56de\u5230\u6e38\u620f", "\u65b0\u6e38\u620f", "\u8f7d\u5165\u6e38\u620f", "\u8bbe\u7f6e", "\u64cd\u4f5c", "\u5173\u4e8e"};
                    } else {
                        this.menuItems = new String[]{"\u56de\u5230\u6e38\u620f", "\u65b0\u6e38\u620f", "\u8bbe\u7f6e", "\u64cd\u4f5c", "\u5173\u4e8e"};
                    }
                    break;
                }
                if (RecordStoreUtil.getRecordCount("DT2_") == 1) {
                    this.menuItems = new String[]{"\u65b0\u6e38\u620f", "\u8f7d\u5165\u6e38\u620f", "\u8bbe\u7f6e", "\u64cd\u4f5c", "\u5173\u4e8e"};
                    break;
                }
                this.menuItems = new String[]{"\u65b0\u6e38\u620f", "\u8bbe\u7f6e", "\u64cd\u4f5c", "\u5173\u4e8e"};
                break;
            }
            case 4:
            case 5: {
                // Each settings row starts empty and gets a space plus an on or off word from the
                // current SoundPlayer flags. handleSettingsKey later toggles and applies the rows
                // by their endings.
                this.selectedIndex = 0;
                this.menuItems = new String[2];
                this.menuItems[0] = "";

                if (SoundPlayer.isSoundEnabled()) {
                    StringBuffer buffer = new StringBuffer();
                    String[] items = this.menuItems;
                    items[0] = buffer.append(items[0]).append(" \u5f00").toString();
                } else {
                    StringBuffer buffer = new StringBuffer();
                    String[] items = this.menuItems;
                    items[0] = buffer.append(items[0]).append(" \u5173").toString();
                }

                this.menuItems[1] = "";
                if (SoundPlayer.isVibrationEnabled()) {
                    StringBuffer buffer = new StringBuffer();
                    String[] items = this.menuItems;
                    items[1] = buffer.append(items[1]).append(" \u5f00").toString();
                } else {
                    StringBuffer buffer = new StringBuffer();
                    String[] items = this.menuItems;
                    items[1] = buffer.append(items[1]).append(" \u5173").toString();
                }

                this.hintText = "\u8bbe\u7f6e";
                return;
            }
            case 6: {
                this.menuItems = new String[]{"\u56de\u5230\u6e38\u620f", "\u8bbe\u7f6e", "\u56de\u5230\u83dc\u5355"};
                this.hintText = "\u6682\u505c";
                return;
            }
            case 8: {
                // The long text is wrapped into lines that fit between the left margin and the
                // scroll arrow image. Wrapping uses 100 minus the arrow width minus 2 pixels.
                this.menuItems = this.font.wrapText("\u9003\u51fa\u516c\u5bd3,\u6253\u5012\u6076\u9b54. \u641c\u96c6\u7ebf\u7d22\u548c\u7269\u54c1\u6765\u5c55\u5f00\u5267\u60c5\u548c\u5524\u9192\u5b89\u5a1c\u9057\u5931\u7684\u8bb0\u5fc6.\n\n2/ \u65b9\u5411\u952e\u4e0a : \u5411\u4e0a\u79fb\u52a8\n8/ \u65b9\u5411\u952e\u4e0b: \u5411\u4e0b\u79fb\u52a8n\n4/ \u65b9\u5411\u952e\u5de6: \u5411\u5de6\u79fb\u52a8\n6/ \u65b9\u5411\u952e\u53f3: \u5411\u53f3\u79fb\u52a8\n5/ \u786e\u8ba4\u952e : \u594b\u529b\u6323\u8131\u653b\u51fb/ \u641c\u7d22\n\n*\u53f7\u952e: \u524d\u4e00\u7269\u54c1\n#\u53f7\u952e: \u540e\u4e00\u7269\u54c1\n0\u53f7\u952e: \u4f7f\u7528\u7269\u54c1/ \u8fd0\u7528\u9677\u9631\n\n\u5de6\u8f6f\u952e: \u56de\u5230\u83dc\u5355\n\u53f3\u8f6f\u952e: \u6682\u505c".toCharArray(), (100 - Constants.imageWidths[6] - 2));
                this.hintText = "\u64cd\u4f5c";
                this.selectedIndex = 0;
                return;
            }
            case 9: {
                this.selectedIndex = 0;
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("examplegroup\u6c49\u5316\u7ec4\nsampleuser\u6c49\u5316\n\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\u5c3d\u5728\nforum.examplegroup.example\n\u6b7b\u4ea1\u9677\u9631 2:\n\u89e3\u9501\u5bc6\u7801\n");
                buffer.append(new StringBuffer().append("\n").append(this.getVersionText()).append("\n").toString());
                buffer.append("examplestudio\u51fa\u54c1\u53d1\u884c.\n(c) examplestudio 2007.\n\u62e5\u6709\u6e38\u620f\u6240\u6709\u6743.\nhttp://corp.examplestudio.example");
                this.menuItems = this.font.wrapText(buffer.toString().toCharArray(), (100 - Constants.imageWidths[6] - 2));
                this.hintText = "\u5173\u4e8e";
                return;
            }
            case 11: {
                // Wrapped at 96 pixels so the lines fit inside the 100-pixel box that paintConfirm
                // draws.
                this.menuItems = this.font.wrapText("The current game data will be lost!\nAre you sure?".toCharArray(), 96);
                break;
            }
            case 12: {
                // Zero selects the branch of tickLoading that only counts frames, so the bar
                // starts over each time this state is set up.
                this.loadProgressState = 0;
            }
        }
    }

    /**
     * Stops all sound unless GameCanvas.checkSecond() returns true.
     */
    public final void updateAudio() {
        if (GameCanvas.checkSecond()) {
            return;
        }

        SoundPlayer.stopAll();
    }

    /**
     * Called once per frame. frameCount only ever grows, and it drives the animation in paintFrame
     * and the delayed restart in state 3.
     */
    public final void updateFrame() {
        this.frameCount++;

        switch (this.midlet.getState()) {
            case 1: {
                // After more than 20 frames on the splash, the Scene moves to state 12 (loading)
                // with no key press needed.
                this.idleTimer++;
                if (this.idleTimer > 20) {
                    this.midlet.changeState((byte) 12);
                    return;
                }
                break;
            }
            case 2: {
                // The modulo keeps the counter between 0 and 9; paintPressAnyKey shows the text
                // while it is 6 or less, which is 7 frames out of every 10.
                this.idleTimer++;
                this.idleTimer %= 10;
                return;
            }
            case 3: {
                // This fires only on the exact frame set by handleSettingsKey (15 frames after
                // leaving settings). Disarming first makes the track start once.
                if (this.timerArmed && this.frameCount == this.resumeFrame) {
                    this.timerArmed = false;
                    SoundPlayer.playTrack(0, false);
                    return;
                }
                break;
            }
            case 8:
            case 9: {
                // Auto-repeat for the scrolling pages: after 5 frames of holding, handleKeyPress
                // runs again and resets repeatTimer to 5, so scrolling repeats every 5 frames
                // until release.
                if (this.pendingKeyCode != -9999 && this.repeatTimer > 0) {
                    this.repeatTimer--;
                    if (this.repeatTimer == 0) {
                        this.handleKeyPress(this.pendingKeyCode);
                    }
                }
                break;
            }
            case 12: {
                this.tickLoading();
                return;
            }
        }
    }

    /**
     * Clears the whole area to the background colour first, so each paint method only draws over
     * it.
     */
    public final void renderScreen(Painter painter) {
        painter.setColor(464145);
        painter.fillRect(0, 0, 128, 128);

        switch (this.midlet.getState()) {
            case 0:
                this.paintSoundPrompt(painter);
                return;
            case 1:
                paintSplash(painter);
                return;
            case 2:
                this.paintPressAnyKey(painter);
                return;
            case 3:
                this.paintList(painter);
                return;
            case 4:
            case 5:
                this.paintSettings(painter);
                return;
            case 6:
                this.paintMainMenu(painter);
                return;
            case 8:
                this.paintHelp(painter);
                return;
            case 9:
                this.paintScrollingHelp(painter);
                return;
            case 11:
                this.paintConfirm(painter);

                break;
            case 12:
                this.paintLoading(painter);
                break;
        }
    }

    private void paintSoundPrompt(Painter painter) {
        painter.setColor(464145);
        painter.fillRect(0, 0, 128, 128);
        // Subtraction binds tighter than the shift, so the y value is (128 - line height) / 2. For
        // example, a line height of 12 gives 58, which centres one line vertically.
        this.font.drawAlignedText(painter, 64, 128 - this.font.getLineHeight() >> 1, "\u5f00\u542f\u58f0\u97f3?", (byte) 1);
        paintSoftKeys(painter, "\u662f", "\u5426");
    }

    /**
     * Draws a 50-pixel bar in which the filled width is loadPercent / 2. For example, 60 percent
     * fills 30 pixels; from 100 up to 110 the bar is drawn full with the finished text.
     */
    private void paintLoading(Painter painter) {
        paintFrame(painter, false);
        painter.setColor(6969913);
        painter.drawRect(39, 54, 50, 5);

        if (this.loadPercent < 100) {
            // Fills the five pixel rows one at a time, adding a fixed step to the colour value on
            // each row.
            for (int y = 54, color = 6969913; y < 59; y++, color += 394758) {
                painter.setColor(color);
                painter.fillRect(39, y, this.loadPercent / 2, 1);
            }
            this.font.drawAlignedText(painter, 64, 54 - this.font.getLineHeight(), "\u88c5\u8f7d\u6e38\u620f...", (byte) 1);
        } else {
            for (int y = 54, color = 6969913; y < 59; y++, color += 394758) {
                painter.setColor(color);
                painter.fillRect(39, y, 50, 1);
            }
            this.font.drawAlignedText(painter, 64, 54 - this.font.getLineHeight(), "\u88c5\u8f7d\u5b8c\u6210", (byte) 1);
        }
    }

    /**
     * Centres image 1 on a white fill, using the same (128 - size) >> 1 centring as the text.
     */
    private static void paintSplash(Painter painter) {
        painter.setColorRgb(255, 255, 255);
        painter.fillRect(0, 0, 128, 128);
        painter.drawImage(1, 128 - painter.imageWidth(1) >> 1, 128 - painter.imageHeight(1) >> 1);
    }

    private void paintPressAnyKey(Painter painter) {
        painter.drawImage(0, 0, 0);
        if (this.idleTimer <= 6) {
            this.font.drawAlignedText(painter, 64, 96, "\u6309\u4efb\u610f\u952e", (byte) 1);
        }
    }

    /**
     * Shows only the selected item. The upward arrow appears when an item lies before it, and the
     * transformed (mode 2) arrow appears below when an item lies after it.
     */
    private void paintList(Painter painter) {
        painter.drawImage(0, 0, 0);

        this.font.drawAlignedText(painter, 64, 96, this.menuItems[this.selectedIndex], (byte) 1);

        if (this.selectedIndex != 0) {
            painter.drawImage(6, 64 - Constants.imageWidths[6] / 2, 96 - Constants.imageHeights[6] + 2);
        }
        if (this.selectedIndex != this.menuItems.length - 1) {
            painter.drawImageTransformed(6, 64 - Constants.imageWidths[6] / 2, 96 + Constants.imageHeights[6] + 2, 2);
        }
        paintSoftKeys(painter, "\u9009\u62e9", "\u79bb\u5f00");
    }

    /**
     * Draws the fixed row names on the left and the current on/off values from menuItems on the
     * right, 15 pixels apart. Image 19 is drawn on both sides of the selected row.
     */
    private void paintSettings(Painter painter) {
        paintFrame(painter, true);
        titleFont.drawAlignedText(painter, 64, 14, "\u8bbe\u7f6e", (byte) 1);

        this.font.drawText(painter, 33, 40, "\u58f0\u97f3");
        this.font.drawText(painter, 33, 55, "\u9707\u52a8");

        for (int i = 0; i < this.menuItems.length; i++) {
            this.font.drawText(painter, 82, 40 + i * 15, this.menuItems[i]);
        }

        // The left marker is placed so that its right edge ends at x = 30.
        painter.drawImageTransformed(19, 30 - Constants.imageWidths[19], 43 + this.selectedIndex * 15, 1);
        painter.drawImage(19, 100, 43 + this.selectedIndex * 15);
        paintSoftKeys(painter, "\u9009\u62e9", "\u786e\u5b9a");
    }

    /**
     * Used for state 6. It draws exactly three rows, which matches the three-item list that
     * updateNavigation builds for that state.
     */
    private void paintMainMenu(Painter painter) {
        paintBox(painter, this.panelX, this.panelY, this.panelWidth, this.panelHeight);

        for (int i = 0; i < 3; i++) {
            this.font.drawText(painter, this.panelX + 16, this.panelY + 8 + i * (this.font.getLineHeight() + 2), this.menuItems[i]);
        }

        // The "*" cursor sits 12 pixels left of the item text, on the same row pitch of line
        // height plus 2.
        this.font.drawText(painter, this.panelX + 4, this.panelY + 8 + this.selectedIndex * (this.font.getLineHeight() + 2), "*");
        paintSoftKeys(painter, "\u9009\u62e9", null);
        this.font.drawText(painter, 2, 2, this.hintText);
    }


    /**
     * Shows a window of lines starting at selectedIndex, which acts as the scroll offset here. The
     * window holds 60 / line height - 1 rows; for example, a line height of 12 gives 4 rows.
     */
    private void paintHelp(Painter painter) {
        paintFrame(painter, true);
        titleFont.drawAlignedText(painter, 64, 14, "I", (byte) 1);
        painter.setColor(464145);

        int first = this.selectedIndex;
        int row = 0;
        for (; first < this.menuItems.length && row < 60 / this.font.getLineHeight() - 1; first++, row++) {
            this.font.drawText(painter, 16, 40 + row * this.font.getLineHeight(), this.menuItems[first]);
        }

        if (this.selectedIndex != 0) {
            painter.drawImage(6, 114, 40);
        }
        // The lower arrow disappears at length - 3, the same limit handleHelpKey puts on scrolling
        // down.
        if (this.selectedIndex != this.menuItems.length - 3) {
            painter.drawImageTransformed(6, 114, 100 - this.font.getLineHeight() - Constants.imageHeights[6] - 5, 2);
        }

        paintSoftKeys(painter, null, "\u8fd4\u56de");
    }

    /**
     * Same scrolling window as paintHelp, with image 23 as the heading and the arrows moved left
     * by their own width. Nothing is drawn while GameCanvas.checkFlags() returns true.
     */
    private void paintScrollingHelp(Painter painter) {
        if (GameCanvas.checkFlags()) {
            return;
        }

        paintFrame(painter, true);
        painter.drawImage(23, (128 - Constants.imageWidths[23]) / 2, 15);
        painter.setColor(464145);

        int first = this.selectedIndex;
        int row = 0;
        for (; first < this.menuItems.length && row < 60 / this.font.getLineHeight() - 1; first++, row++) {
            this.font.drawText(painter, 16, 40 + row * this.font.getLineHeight(), this.menuItems[first]);
        }

        if (this.selectedIndex != 0) {
            painter.drawImage(6, 114 - Constants.imageWidths[6], 40);
        }
        if (this.selectedIndex != this.menuItems.length - 3) {
            painter.drawImageTransformed(6, 114 - Constants.imageWidths[6], 100 - this.font.getLineHeight() - Constants.imageHeights[6] - 5, 2);
        }
        paintSoftKeys(painter, null, "\u8fd4\u56de");
    }

    /**
     * Draws the shared backdrop: corner images 12 and 13, a row of image 14 tiles, sprite 3, an
     * optional sprite 7 near the top, and four swinging line-and-image pairs timed by frameCount.
     */
    private void paintFrame(Painter painter, boolean showTop) {
        painter.setColor(464145);
        painter.fillRect(0, 0, 128, 128);
        painter.drawImage(12, -Constants.imageWidths[12] + 30, 128 - Constants.imageHeights[12] - 4);
        painter.drawImage(13, 98, 128 - Constants.imageHeights[12] - 4);

        boolean flip = true;
        // The tiles alternate one pixel up and one pixel down, giving the row a wavy edge.
        for (int x = 30; x < 98; x += Constants.imageWidths[14]) {
            painter.drawImage(14, x, 128 - Constants.imageHeights[12] + (flip ? 1 : -1));
            flip = !flip;
        }

        Constants.drawSprite(painter, 3, 64, 120, 0, false);
        painter.resetClip();

        if (showTop) {
            Constants.drawSprite(painter, 7, 64, 30, 0, false);
            painter.resetClip();
        }

        painter.setColor(6969913);
        // Each pair uses a triangle wave on frameCount. For a period of 30, the offset climbs 0 to
        // 14 and then falls from 15; for example, frame 20 gives 30 - 20 = 10.
        painter.drawLine(10, 0, 12 + (this.frameCount % 30 < 15 ? (this.frameCount % 30) : (30 - this.frameCount % 30)), 75);
        painter.drawImageTransformed(79, 5 + (this.frameCount % 30 < 15 ? (this.frameCount % 30) : (30 - this.frameCount % 30)), 65, 1);
        // Unary minus binds before %, so for a non-negative frameCount this is -(frameCount % 50).
        // These pairs therefore swing left, with offsets from 0 to -25.
        painter.drawLine(103, 0, 110 + (this.frameCount % 50 < 25 ? (-this.frameCount % 50) : (-(50 - this.frameCount % 50))), 88);
        painter.drawImageTransformed(79, 103 + (this.frameCount % 50 < 25 ? (-this.frameCount % 50) : (-(50 - this.frameCount % 50))), 78, 1);
        painter.drawLine(20, 0, 15 + (this.frameCount % 20 < 10 ? (this.frameCount % 20) : (20 - this.frameCount % 20)), 20);
        painter.drawImage(79, 10 + (this.frameCount % 20 < 10 ? (this.frameCount % 20) : (20 - this.frameCount % 20)), 10);
        painter.drawLine(113, 0, 113 + (this.frameCount % 10 < 5 ? (-this.frameCount % 10) : (-(10 - this.frameCount % 10))), 40);
        painter.drawImage(79, 108 + (this.frameCount % 10 < 5 ? (-this.frameCount % 10) : (-(10 - this.frameCount % 10))), 30);
    }

    /**
     * Clears the whole area and then outlines the panel. The w - 1 and h - 1 keep the outline
     * inside a w-by-h area.
     */
    private static void paintBox(Painter painter, int x, int y, int w, int h) {
        painter.setColor(464145);
        painter.fillRect(0, 0, 128, 128);
        painter.setColor(6969913);
        painter.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * A null label skips that side. The left label starts at x = 2 with image 19 after it; the
     * right label is right-aligned to x = 126 with a transformed image 19 just left of it.
     */
    private void paintSoftKeys(Painter painter, String left, String right) {
        if (left != null) {
            this.font.drawText(painter, 2, 128 - this.font.getLineHeight() - 1, left);
            painter.drawImage(19, 2 + this.font.measureString(left) + 2, 128 - this.font.getLineHeight() + 2);
        }
        if (right != null) {
            this.font.drawAlignedText(painter, 126, 128 - this.font.getLineHeight() - 1, right, (byte) 2);
            painter.drawImageTransformed(19, 126 - this.font.measureString(right) - Constants.imageWidths[19] - 2, 128 - this.font.getLineHeight() + 2, 1);
        }
    }

    /**
     * Draws a box over image 0 with the wrapped warning lines inside it, then the two answer words
     * at its lower left and right corners. handleConfirmKey reads only keys -6 and -7 in this
     * state.
     */
    private void paintConfirm(Painter painter) {
        painter.drawImage(0, 0, 0);
        painter.setColor(464145);
        painter.fillRect(14, 30, 100, 60);
        painter.setColor(6969913);
        painter.drawRect(14, 30, 100, 60);

        for (int i = 0; i < this.menuItems.length; i++) {
            this.font.drawAlignedText(painter, 64, 32 + (this.font.getLineHeight() - 1) * i, this.menuItems[i], (byte) 1);
        }

        this.font.drawAlignedText(painter, 16, 90 - this.font.getLineHeight(), "\u662f", (byte) 0);
        this.font.drawAlignedText(painter, 112, 90 - this.font.getLineHeight(), "\u5426", (byte) 2);
    }

    // -9999 marks that no key is currently held
    public final void handleKeyRelease(int keyCode) {
        // The released key code is ignored; any release stops the repeat in updateFrame.
        this.pendingKeyCode = -9999;
    }

    /**
     * Every press is stored for auto-repeat before dispatch. Auto-repeat only acts in states 8 and
     * 9, but repeatTimer is reset to 5 in all states.
     */
    public final void handleKeyPress(int keyCode) {
        this.pendingKeyCode = keyCode;
        this.repeatTimer = 5;

        switch (this.midlet.getState()) {
            case 0:
                this.handleDialogKey(keyCode);
                return;
            case 1:
                return;
            case 2:
                this.midlet.changeState((byte) 3);
                return;
            case 3: {
                this.handleMainMenuKey(keyCode);
                return;
            }
            case 4:
            case 5: {
                this.handleSettingsKey(keyCode);
                return;
            }
            case 6: {
                this.handlePauseKey(keyCode);
                return;
            }
            case 8:
            case 9: {
                this.handleHelpKey(keyCode);

                return;
            }
            case 11: {
                this.handleConfirmKey(keyCode);
                break;
            }
        }
    }

    /**
     * Both answers stop all sound, set the sound flag (on for -6, off for -7), and then go to the
     * splash state 1. Other keys are ignored.
     */
    private void handleDialogKey(int keyCode) {
        switch (keyCode) {
            case -6: {
                SoundPlayer.stopAll();
                SoundPlayer.setSoundEnabled(true);
                this.midlet.changeState((byte) 1);
                return;
            }
            case -7: {
                SoundPlayer.stopAll();
                SoundPlayer.setSoundEnabled(false);
                this.midlet.changeState((byte) 1);
            }
        }
    }

    /**
     * With loadProgressState at zero, each frame adds one to loadPercent. Once it passes 110, the
     * Scene moves to state 2 and track 0 starts.
     */
    private void tickLoading() {
        if (this.loadProgressState != 0) {
            long startTime = GameCanvas.getTimeMillis();

            Painter painter = this.midlet.getPainter();
            while (true) {
                if (GameCanvas.getTimeMillis() - startTime >= 100L || this.loadProgressState >= 0) {
                    break;
                }

                int row;
                for (row = this.loadProgressState; row < this.loadProgressState + 5 && row < 0; row++) {
                    painter.loadImage(row);
                }
                this.loadProgressState = row;
            }

            this.loadPercent = this.loadProgressState * 100 / 0;
            return;
        }
        if (++this.loadPercent > 110) {
            this.midlet.changeState((byte) 2);
            SoundPlayer.playTrack(0, false);
        }
    }

    /**
     * Actions are chosen by comparing the selected label's text, not its position, because the
     * list changes length with the sub-state and the save record count. Up and down stop at the
     * ends without wrapping.
     */
    private void handleMainMenuKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                SoundPlayer.stopAll();
                this.midlet.exitApp();
                return;
            }
            case -6:
            case -5:
            case 53: {
                final String selected;
                if ((selected = this.menuItems[this.selectedIndex]).equals("\u56de\u5230\u6e38\u620f")) {
                    this.midlet.replaceState((byte) 2);
                    SoundPlayer.stopAll();
                    this.midlet.changeState((byte) 10);
                    return;
                }
                if (selected.equals("\u65b0\u6e38\u620f")) {
                    this.selectedIndex = 0;
                    this.hasSavedGame = false;

                    // A resume label at the top means play is in progress. Starting anew then goes
                    // through confirmation state 11, with hasSavedGame set to false to record the
                    // choice.
                    if (this.menuItems[0].equals("\u56de\u5230\u6e38\u620f")) {
                        this.midlet.changeState((byte) 11);
                        return;
                    }
                    SoundPlayer.stopAll();
                    this.midlet.replaceState((byte) 0);
                    this.midlet.changeState((byte) 10);
                    return;
                }
                if (selected.equals("\u8f7d\u5165\u6e38\u620f")) {
                    this.hasSavedGame = true;

                    if (this.menuItems[0].equals("\u56de\u5230\u6e38\u620f")) {
                        this.midlet.changeState((byte) 11);
                        return;
                    }
                    SoundPlayer.stopAll();
                    this.midlet.replaceState((byte) 3);
                    this.midlet.changeState((byte) 10);
                    this.selectedIndex = 0;
                    return;
                }
                if (selected.equals("\u8bbe\u7f6e")) {
                    this.midlet.changeState((byte) 4);
                    return;
                }
                if (selected.equals("\u64cd\u4f5c")) {
                    this.midlet.changeState((byte) 8);
                    return;
                }
                if (selected.equals("\u5173\u4e8e")) {
                    this.midlet.changeState((byte) 9);
                    return;
                }
                break;
            }
            // Down keys, -2 or the digit 8 (code 56). The up keys below are -1 or the digit 2
            // (code 50), and 53 is the digit 5.
            case -2:
            case 56: {
                if (this.selectedIndex < this.menuItems.length - 1) {
                    this.selectedIndex++;
                }
                break;
            }
            case -1:
            case 50: {
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    return;
                }
                break;
            }
        }
    }

    /**
     * Toggles change only the labels in menuItems. Nothing reaches SoundPlayer until key -7, so
     * leaving any other way would keep the old settings.
     */
    private void handleSettingsKey(int keyCode) {
        switch (keyCode) {
            // Each flag is changed only where the label ending differs from the current
            // SoundPlayer value.
            case -7: {
                final boolean soundOn;
                if (!(soundOn = SoundPlayer.isSoundEnabled()) && this.menuItems[0].endsWith(" \u5f00")) {
                    SoundPlayer.setSoundEnabled(true);
                } else if (soundOn && this.menuItems[0].endsWith(" \u5173")) {
                    SoundPlayer.setSoundEnabled(false);
                }

                final boolean vibeOn;
                if (!(vibeOn = SoundPlayer.isVibrationEnabled()) && this.menuItems[1].endsWith(" \u5f00")) {
                    SoundPlayer.setVibrationEnabled(true);
                } else if (vibeOn && this.menuItems[1].endsWith(" \u5173")) {
                    SoundPlayer.setVibrationEnabled(false);
                }

                // State 4 returns to state 3 and state 5 returns to state 6. Both go through this
                // same apply step first.
                switch (this.midlet.getState()) {
                    case 4: {
                        if (this.menuItems[0].endsWith(" \u5f00")) {
                            // When sound ends up on, sound is stopped now and updateFrame restarts
                            // track 0 exactly 15 frames later in state 3.
                            this.timerArmed = true;
                            this.resumeFrame = this.frameCount + 15;
                            SoundPlayer.stopAll();
                        }
                        this.midlet.changeState((byte) 3);
                        break;
                    }
                    case 5: {
                        this.midlet.changeState((byte) 6);
                        break;
                    }
                }
                return;
            }
            case -6:
            case -5:
            case 53:
                // Replaces the label with a bare space and word, which matches how
                // updateNavigation built it from an empty string. Switching vibration on also
                // calls vibrate once.
                if (this.selectedIndex == 0) {
                    if (this.menuItems[0].endsWith(" \u5173")) {
                        this.menuItems[0] = " \u5f00";
                        return;
                    }
                    this.menuItems[0] = " \u5173";
                    return;
                } else if (this.selectedIndex == 1) {
                    if (this.menuItems[1].endsWith(" \u5173")) {
                        this.menuItems[1] = " \u5f00";
                        SoundPlayer.vibrate();
                        return;
                    }
                    this.menuItems[1] = " \u5173";
                    return;
                }
                break;
            case -1:
            case 50:
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    return;
                }
                break;
            case -2:
            case 56:
                if (this.selectedIndex < this.menuItems.length - 1) {
                    this.selectedIndex++;
                }
        }
    }

    /**
     * Select acts on the label text: resume replaces the state with 2 and moves to 10, settings
     * opens state 5, and the last entry replaces the state with 1 and returns to menu state 3,
     * starting track 0 if sound is on.
     */
    private void handlePauseKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
            case 53: {
                final String selected;
                if ((selected = this.menuItems[this.selectedIndex]).equals("\u56de\u5230\u6e38\u620f")) {
                    this.midlet.replaceState((byte) 2);
                    SoundPlayer.stopAll();
                    this.midlet.changeState((byte) 10);
                    return;
                }
                if (selected.equals("\u8bbe\u7f6e")) {
                    this.midlet.changeState((byte) 5);
                    return;
                }
                if (selected.equals("\u56de\u5230\u83dc\u5355")) {
                    this.midlet.replaceState((byte) 1);
                    if (SoundPlayer.isSoundEnabled()) {
                        SoundPlayer.playTrack(0, false);
                    }
                    this.midlet.changeState((byte) 3);
                    return;
                }
                break;
            }
            case -2:
            case 56: {
                if (this.selectedIndex < this.menuItems.length - 1) {
                    this.selectedIndex++;
                }
                break;
            }
            case -1:
            case 50: {
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    return;
                }
                break;
            }
        }
    }

    /**
     * Key -7 resets the scroll offset and returns to state 3. Up and down change selectedIndex,
     * which the paint methods use as the first visible line.
     */
    private void handleHelpKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                this.selectedIndex = 0;
                this.midlet.changeState((byte) 3);
                return;
            }
            case -1:
            case 50: {
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    return;
                }
                break;
            }
            case -2:
            case 56: {
                // Capping at length - 3 keeps at least three lines in the window at the bottom.
                // For example, 10 wrapped lines allow offsets from 0 to 7.
                if (this.selectedIndex < this.menuItems.length - 3) {
                    this.selectedIndex++;
                }
                break;
            }
        }
    }

    /**
     * Key -7 cancels back to state 3. Key -6 stops sound, passes 3 or 0 to replaceState according
     * to hasSavedGame, then moves to state 10.
     */
    private void handleConfirmKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                this.midlet.changeState((byte) 3);
                return;
            }
            case -6: {
                SoundPlayer.stopAll();
                if (this.hasSavedGame) {
                    this.midlet.replaceState((byte) 3);
                } else {
                    this.midlet.replaceState((byte) 0);
                }
                this.midlet.changeState((byte) 10);
                return;
            }
        }
    }

    private String getVersionText() {
        String version = this.midlet.getAppProperty("MIDlet-Version");
        // Uses the MIDlet-Version property only if it is at least two characters long and has a
        // dot as its second character. For example, "1.0.3" gives "V.1.0.3", while "10.1", a blank
        // value or a missing property gives "".
        return version == null || version.trim().equals("") || version.length() < 2 || version.charAt(1) != '.' ? "" : new StringBuffer().append("V.").append(version).toString();
    }
}
