import javax.microedition.lcdui.Canvas;

/**
 * Runs a set of scripted scenes, picked by direction and stepped by flags[direction]. Each scene
 * works by setting the same key flags a player would press. A direction of -1 marks that no scene
 * is running.
 */
public final class GameCanvas extends Canvas implements GameListener, Runnable {

    private GameApp app;
    public static BitmapFont dialogue;
    public static BitmapFont backImage;
    private static int shakeOffsetX;
    private static int counter;
    private static boolean shakeFlip;
    private boolean keyLeft;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean autoAim;
    private boolean keyUp;
    private boolean downPressed;
    private boolean backPressed;
    public static boolean soundEnabled;
    private int messageTimer;
    private int facingIndex;
    private int tick;
    private byte mode2;
    private int lastTurn;
    private int startTick;
    private byte direction;
    private byte[] flags;
    private int cutsceneEndTick;
    private static final int maxLines;
    private boolean animating;
    private String[] textLines;
    private int pageIndex;
    private String caption;
    private int mode;
    private int cursor;
    private int lineCount;
    private int itemCount;
    private int endY;
    private int choiceScroll;
    private int messageColumn;
    private int agility;
    private int charOffset;
    private boolean canAttack;
    private int bobPhase;
    int count;
    private static int cameraX;
    private static int cameraY;
    private int animFrame;
    private int padding;
    private boolean itemUsed;
    private boolean blocked;
    private static int[] counters;
    private static int gravityStep;
    private int inventoryCount;
    private int aimX;
    private int attempts;
    private byte levelIndex;
    private byte level;
    private int cameraX2;
    private static int ballX;
    private static int ballY;
    private byte[] roomFlags;
    private int hudCount;
    private int activeSlot;
    private int defendTimer;
    private int gravity;
    private int hitY;
    private int alertTimer;
    private boolean alerted;
    public static boolean endingUnlocked;

    /**
     * Journal screen: keyLeft and downHeld scroll the text, while leftHeld and rightHeld turn
     * between pages 1 to 4. A page is shown only while its GameData.emptyBytes entry is negative:
     * page 1 uses [20], 2 uses [43] and 3 uses [48]. Page 4 is shown unless all of [56] to [60]
     * are zero or more. Locked pages are skipped by moving pageIndex on again.
     */
    private void updateJournal() {
        if (keyLeft) {
            if (choiceScroll > 0) {
                choiceScroll--;
            }
        } else if (downHeld && choiceScroll < lineCount - maxLines) {
            choiceScroll++;
        }
        // Closing only works once count is above 33.
        if ((autoAim || backPressed) && count > 33) {
            cutsceneEndTick = -1;
            // Closing from page 4 while endingUnlocked is set shows the hint once, because the
            // flag is cleared straight after.
            if (roomFlags[activeSlot] == 20 && pageIndex == 4 && endingUnlocked) {
                messageTimer = 60;
                setState((byte) 1);
                setState((byte) 12);
                //搜集谜题的5部分来解开船的谜题. 查看日志来了解搜集的状态.
                showMessage("搜集谜题的5部分来解开船的谜题. 查看日志来了解搜集的状态.", -1, -1);
                endingUnlocked = false;
            } else {
                setState((byte) 1);
            }
        }
        if (roomFlags[activeSlot] == 20) {
            if (rightHeld && pageIndex < 4) {
                pageIndex++;
                // Moving right to page 2 can land on 3 or 4 if the pages before them are locked.
                // If nothing to the right is unlocked, pageIndex steps back to where it was.
                switch (pageIndex) {
                    case 2:
                        if (GameData.emptyBytes[43] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月23日\n天气: 微风\n这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.".toCharArray(), 98 - Constants.values[6]);
                            break;
                        }
                        if (GameData.emptyBytes[48] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月24日\n天气: 多云\n这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ".toCharArray(), 98 - Constants.values[6]);
                            pageIndex++;
                            break;
                        }
                        if (GameData.emptyBytes[56] >= 0 && GameData.emptyBytes[57] >= 0 && GameData.emptyBytes[58] >= 0 && GameData.emptyBytes[59] >= 0 && GameData.emptyBytes[60] >= 0) {
                            // Page 4 is locked, so pageIndex returns to the page it started from.
                            pageIndex--;
                            break;
                        }
                        // The page 4 branches set only the caption, so textLines and lineCount
                        // keep the previous page's text.
                        caption = "船只谜题";
                        // This jumps from 2 straight to 4 because pages 2 and 3 are both locked.
                        pageIndex = pageIndex + 2;
                        break;
                    case 3:
                        if (GameData.emptyBytes[48] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月24日\n天气: 多云\n这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ".toCharArray(), 98 - Constants.values[6]);
                            break;
                        }
                        if (GameData.emptyBytes[56] >= 0 && GameData.emptyBytes[57] >= 0 && GameData.emptyBytes[58] >= 0 && GameData.emptyBytes[59] >= 0 && GameData.emptyBytes[60] >= 0) {
                            pageIndex--;
                            break;
                        }
                        caption = "船只谜题";
                        pageIndex++;
                        break;
                    case 4:
                        if (GameData.emptyBytes[56] >= 0 && GameData.emptyBytes[57] >= 0 && GameData.emptyBytes[58] >= 0 && GameData.emptyBytes[59] >= 0 && GameData.emptyBytes[60] >= 0) {
                            pageIndex--;
                            break;
                        }
                        caption = "船只谜题";
                        break;
                }
                // Any page change resets the scroll to the top.
                lineCount = textLines.length;
                choiceScroll = 0;
                return;
            }
            if (leftHeld && pageIndex > 1) {
                pageIndex--;
                // Moving left skips locked pages the same way. If nothing to the left is unlocked,
                // pageIndex moves forward again to the page it started on.
                switch (pageIndex) {
                    case 1:
                        if (GameData.emptyBytes[20] < 0) {
                            caption = "家谱";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("这栋豪宅从1850年开始属于布朗一家.\n布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n布朗一家喜欢在圣诞节期间出去旅行.".toCharArray(), 98 - Constants.values[6]);
                            break;
                        }
                        pageIndex++;
                        break;
                    case 2:
                        if (GameData.emptyBytes[43] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月23日\n天气: 微风\n这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.".toCharArray(), 98 - Constants.values[6]);
                            break;
                        }
                        caption = "家谱";
                        cutsceneEndTick = -1;
                        textLines = backImage.wrapText("这栋豪宅从1850年开始属于布朗一家.\n布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n布朗一家喜欢在圣诞节期间出去旅行.".toCharArray(), 98 - Constants.values[6]);
                        pageIndex--;
                        break;
                    case 3:
                        if (GameData.emptyBytes[48] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月24日\n天气: 多云\n这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ".toCharArray(), 98 - Constants.values[6]);
                            break;
                        }
                        if (GameData.emptyBytes[43] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月23日\n天气: 微风\n这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.".toCharArray(), 98 - Constants.values[6]);
                            pageIndex--;
                            break;
                        }
                        if (GameData.emptyBytes[20] < 0) {
                            caption = "家谱";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("这栋豪宅从1850年开始属于布朗一家.\n布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n布朗一家喜欢在圣诞节期间出去旅行.".toCharArray(), 98 - Constants.values[6]);
                            // Pages 3 and 2 are both locked, so this goes back two pages to page
                            // 1.
                            pageIndex = pageIndex - 2;
                            break;
                        }
                        pageIndex++;
                        break;
                }
                lineCount = textLines.length;
                choiceScroll = 0;
            }
        }
    }

    /**
     * Pans the view 3 units per frame, staying inside 3 to 87 across and 3 to 34 down. The
     * horizontal bounds divide GameData.shortBufferH positions by 20. rightHeld lowers cameraX.
     */
    private void followCamera() {
        if (rightHeld) {
            if (cameraX + GameData.shortBufferH[GameData.shortSlots[level] + GameData.byteA] / 20 > 3) {
                cameraX -= 3;
            }
        } else if (leftHeld && cameraX + (GameData.shortBufferH[GameData.shortSlots[level] + GameData.byteB] + GameData.shortBufferG[GameData.byteB]) / 20 < 87) {
            cameraX += 3;
        }
        if (downHeld) {
            if (cameraY + GameData.shortBufferI[GameData.shortSlots[level] + GameData.byteC] > 3) {
                cameraY -= 3;
            }
        } else if (keyLeft && cameraY + GameData.shortBufferI[GameData.shortSlots[level] + GameData.byteD] + 5 < 34) {
            cameraY += 3;
        }
        if (autoAim) {
            centerCamera();
        }
        if (backPressed) {
            setState((byte) 1);
        }
    }

    /**
     * Centres on the levelIndex entry. For example, a position of 400 with aimX 0 gives cameraX =
     * 45 - 20 = 25.
     */
    private void centerCamera() {
        cameraX = 45 - (GameData.shortBufferH[GameData.shortSlots[level] + levelIndex] + aimX) / 20;
        cameraY = 18 - GameData.shortBufferI[GameData.shortSlots[level] + levelIndex];
    }

    /**
     * Directions 10 and 11 share one handler. Any other value, including -1, ends the scene here,
     * so flags is never indexed with it.
     */
    private void dispatchState() {
        switch (direction) {
            case 0:
                updateStart();
                return;
            case 1:
                updateApproach();
                return;
            case 2:
                updateSearch();
                return;
            case 3:
                updateEscape();
                return;
            case 4:
                updateScene1();
                return;
            case 5:
                updateInventory();
                return;
            case 6:
                updateScene2();
                return;
            case 7:
                updateChase();
                return;
            case 8:
                updateHidden();
                return;
            case 9:
                updateGhost();
                return;
            case 10:
            case 11:
                updateDoor();
                return;
            case 12:
                updateWoodenPuppet();
                return;
            case 13:
                updateXiaoAnna();
                return;
            case 14:
                updateCalm();
                return;
            default:
                canAttack = messageTimer > 0;
                setState((byte) 1);
                return;
        }
    }

    /**
     * Moves cameraX2 a third of the remaining distance on each call. Integer division stalls it
     * once the gap is 2 or less: from 0 to 30 it goes 10, 16, 20, 23, ... and stops at 28. Callers
     * must therefore end on a gap of about 3, not on equality.
     */
    private void smoothScroll(int targetX) {
        cameraX2 += (targetX - cameraX2) / 3;
        // Java's % keeps the sign of the dividend. For cameraX2 of 0 or more, these offsets fall
        // between -2n+1 and -n, where n is the divisor.
        shakeOffsetX = -cameraX2 % Constants.values[88] - Constants.values[88];
        counter = -cameraX2 % Constants.values[14] - Constants.values[14];
        // Flips each time cameraX2 crosses another multiple of Constants.values[14].
        shakeFlip = cameraX2 / Constants.values[14] % 2 == 0;
    }

    private void updateStart() {
        resetKeys();
        // Each case below is one step of the opening scene.
        switch (flags[direction]) {
            case 0:
                // Holds both keyLeft and leftHeld for the first 3 ticks, then only leftHeld until
                // tick 10.
                if (tick - lastTurn < 3) {
                    keyLeft = true;
                    leftHeld = true;
                    return;
                }
                if (tick - lastTurn < 10) {
                    leftHeld = true;
                    return;
                }
                GameData.byteBufferE[GameData.byteBufferD[levelIndex]] = 1;
                nextStep();
                return;
            case 1:
                // Clamped at 0 so the scroll target is never negative.
                int scrollTarget = max(GameData.intBufferD[GameData.byteBufferD[levelIndex]] - 50, 0);
                smoothScroll(scrollTarget);
                if (GameData.byteBufferE[GameData.byteBufferD[levelIndex]] == 2) {
                    nextStep();
                    return;
                }
                return;
            case 2:
                messageTimer = 60;
                setState((byte) 12);
                showMessage("安娜, \" 哎哟!\"", 16, 0);
                nextStep();
                return;
            case 3:
                canAttack = false;
                if (tick - startTick > 10) {
                    nextStep();
                    return;
                }
                return;
            case 4:
                messageTimer = 60;
                setState((byte) 12);
                showMessage("从恶魔手中逃离, 现在使用武器, 否则你会死去!", 16, 0); //从恶魔手中逃离, 现在使用武器, 否则你会死去!
                nextStep();
                return;
            case 5:
                messageTimer = 60;
                setState((byte) 12);
                showMessage("按5号键从恶魔手里逃脱.", 16, 0); // 按5号键从恶魔手里逃脱.
                nextStep();
                return;
            case 6:
                canAttack = false;
                if (tick - startTick > 10) {
                    nextStep();
                    return;
                }
                return;
            case 7:
                // Waits while inventoryCount is 3, pressing autoAim on every other tick. The step
                // moves on once the count changes.
                if (inventoryCount == 3) {
                    if (tick % 2 == 0) {
                        autoAim = true;
                        return;
                    }
                    return;
                }
                nextStep();
                return;
            case 8:
                messageTimer = 60;
                setState((byte) 12);
                showMessage("按 *号键 和 #号键在物品栏中移动.", -1, -1);
                nextStep();
                return;
            case 9:
                messageTimer = 60;
                setState((byte) 12);
                showMessage("按0号键选择一种武器来对付恶魔", -1, -1); // 按0号键选择一种武器来对付恶魔
                tick++;
                nextStep();
                return;
            case 10:
                canAttack = false;
                if (tick - startTick > 10) {
                    nextStep();
                    return;
                }
                return;
            case 11:
                int slot = 0;
                // Finds the first slot marked 23, negates emptyBytes[25] and re-marks the slot as
                // 25. If no slot matches, activeSlot stays as it was and the step still advances.
                while (slot < hudCount) {
                    if (roomFlags[slot] != 23) {
                        slot++;
                    } else {
                        GameData.emptyBytes[25] = (byte) (-GameData.emptyBytes[25]);
                        roomFlags[slot] = 25;
                        activeSlot = slot;
                        // For example, slot 2 gives a defendTimer of 64.
                        defendTimer = activeSlot * 32;
                        break;
                    }
                }
                nextStep();
                return;
            case 12:
                if (tick - startTick > 9) {
                    messageTimer = 60;
                    setState((byte) 12);
                    showMessage("武器, 吊环, 将会在一定的时间后从天花板上掉下.", -1, -1);
                    nextStep();
                    return;
                }
                return;
            case 13:
                canAttack = false;
                if (tick - startTick < 4) {
                    // Presses right for 4 ticks, then presses left and back together in the same
                    // frame.
                    rightHeld = true;
                    return;
                }
                leftHeld = true;
                backPressed = true;
                nextStep();
                return;
            case 14:
                if (tick - startTick < 2) {
                    rightHeld = true;
                }
                if (GameData.byteBufferE[GameData.byteBufferD[levelIndex]] == 5) {
                    nextStep();
                    return;
                }
                return;
            case 15:
                updateCamera(false);
                if (tick - startTick > 4) {
                    messageTimer = 60;
                    setState((byte) 12);
                    showMessage("在一个地点只能使用一种武器.", -1, -1); //在一个地点只能使用一种武器.
                    nextStep();
                    return;
                }
                return;
            case 16:
                canAttack = false;
                setState((byte) 1);
                return;
        }
    }

    private void updateApproach() {
        resetKeys();
        switch (flags[direction]) {
            case 0:
                if (tick - lastTurn < 2) {
                    rightHeld = true;
                    ballX = ballX - gravityStep;
                    return;
                }
                nextStep();
                return;
            case 1:
                // The ball is moved by the same amount the camera will move in smoothScroll. This
                // must come first, because smoothScroll changes cameraX2. nextStep runs without
                // returning, so this frame still scrolls.
                int target = aimX - 30;
                if (abs(target - cameraX2) < 3) {
                    nextStep();
                }
                ballX = ballX - ((target - cameraX2) / 3);
                smoothScroll(target);
                return;
            case 2:
                messageTimer = 60;
                setState((byte) 12);
                showMessage("安娜, \"嘿, 女孩! 你能告诉我怎么离开这里吗?\"", 16, 0); //安娜, \"嘿, 女孩! 你能告诉我怎么离开这里吗?\"
                nextStep();
                return;
            case 3:
                canAttack = false;
                if (tick - startTick > 10) {
                    nextStep();
                    return;
                }
                return;
            case 4:
                Constants.prepare(38, false);
                // Walks the ball right 4 or 2 units per tick, depending on whether
                // Constants.sizes[38] is even.
                ballX = ballX + (Constants.sizes[38] % 2 == 0 ? 4 : 2);
                if (ballX - Constants.limits[38] > 128) {
                    nextStep();
                    return;
                }
                return;
            case 5:
                canAttack = false;
                if (tick - startTick > 20) {
                    // Hides the ball and clears direction, so no scene runs after this.
                    ballX = -1;
                    setState((byte) 1);
                    direction = -1;
                    return;
                }
                return;
            default:
                setState((byte) 1);
                return;
        }
    }

    private void updateSearch() {
        resetKeys();
        // blocked is cleared both before and after the step.
        blocked = false;
        switch (flags[direction]) {
            case 0:
                if (tick - lastTurn > 10) {
                    messageTimer = 60;
                    setState((byte) 12);
                    showMessage("按 *号键 和 #号键在物品栏中移动.", -1, -1);
                    nextStep();
                }
                break;
            case 1:
                if (tick - startTick > 10) {
                    messageTimer = 60;
                    setState((byte) 12);
                    showMessage("按0号键选择一种武器来对付恶魔", -1, -1); //按0号键选择一种武器来对付恶魔
                    nextStep();
                }
                break;
            case 2:
                if (tick - startTick > 10) {
                    messageTimer = 60;
                    setState((byte) 12);
                    showMessage("武器, 摇摆之斧, 将会在一定的时间后摆动.", -1, -1); //武器, 摇摆之斧, 将会在一定的时间后摆动.
                    nextStep();
                }
                break;
            case 3:
                canAttack = false;
                int slot = 0;
                // Finds the first slot marked 33. If none is found, activeSlot stays as it was.
                while (slot < hudCount) {
                    if (roomFlags[slot] != 33) {
                        slot++;
                    } else {
                        activeSlot = slot;
                        defendTimer = activeSlot * 32;
                        break;
                    }
                }
                backPressed = true;
                nextStep();
                break;
            case 4:
                if (tick - startTick > 10) {
                    messageTimer = 60;
                    setState((byte) 12);
                    showMessage("在一个地点只能使用一种武器.", -1, -1); //在一个地点只能使用一种武器.
                    nextStep();
                }
                break;
            case 5:
                setFlag(24);
                canAttack = false;
                ballX = -1;
                showDialog("你得到了一件武器, 摇摆之斧!"); //你得到了一件武器, 摇摆之斧!
                setState((byte) 1);
                break;
            default:
                setState((byte) 1);
                break;
        }
        blocked = false;
    }

    private void updateEscape() {
        resetKeys();
        switch (flags[direction]) {
            case 0:
                showMessage("安娜, \"哦, 上帝! 这里悬挂着这么多木偶! \"", 16, 0); //安娜, "哦, 上帝! 这里悬挂着这么多木偶! "
                messageTimer = 60;
                setState((byte) 12);
                nextStep();
                return;
            case 1:
                canAttack = false;
                // Clamped so the scroll target is never past GameData.shortBufferG[levelIndex]
                // minus 128.
                int target = min(aimX - 128 + 30, GameData.shortBufferG[levelIndex] - 128);
                ballX = ballX - ((target - cameraX2) / 3);
                smoothScroll(target);
                // This ends on a gap of 3 or less because smoothScroll cannot close a smaller gap.
                if (abs(target - cameraX2) <= 3) {
                    nextStep();
                    return;
                }
                return;
            case 2:
                // The same offset update as smoothScroll, but the camera slides left by
                // gravityStep per tick and stops at 0. Meanwhile the ball moves right by
                // gravityStep minus 1.
                cameraX2 = cameraX2 - gravityStep;
                cameraX2 = max(cameraX2, 0);
                shakeOffsetX = -cameraX2 % Constants.values[88] - Constants.values[88];
                counter = -cameraX2 % Constants.values[14] - Constants.values[14];
                shakeFlip = cameraX2 / Constants.values[14] % 2 == 0;
                Constants.prepare(38, false);
                ballX = (ballX - 1) + gravityStep;
                leftHeld = true;
                if (tick - startTick > 10) {
                    nextStep();
                    alerted = true;
                    return;
                }
                return;
            case 3:
                if (tick - startTick > 2) {
                    nextStep();
                    alertTimer = tick;
                    return;
                }
                return;
            case 4:
                if (tick - startTick == 4) {
                    alertTimer = tick;
                    alerted = true;
                }
                if (tick - startTick > 10) {
                    nextStep();
                    return;
                }
                return;
            case 5:
                leftHeld = true;
                if (tick - startTick > 5) {
                    // Saves the ball's position, with x relative to the scroll, before ballX = -1
                    // hides it.
                    gravity = ballX + cameraX2;
                    hitY = ballY;
                    ballX = -1;
                    collectItem((byte) 14);
                    nextStep();
                    return;
                }
                return;
            case 6:
                if (tick - startTick > 5) {
                    itemUsed = true;
                    // Ends the scene and sets itemUsed.
                    direction = -1;
                    setState((byte) 1);
                    return;
                }
                return;
            default:
                setState((byte) 1);
                return;
        }
    }
}
