import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements GameListener, Runnable {

    private Scene engine;
    public static BitmapFont dialogue;
    public static BitmapFont backImage;
    private static final int ROOM_COUNT;
    private static int globalState;
    private boolean running;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean blocked;
    private boolean downPressed;
    private boolean backPressed;
    public static boolean soundEnabled;
    private int messageTimer;
    private int height;
    private int facingIndex;
    private int tick;
    private byte mode;
    private byte nextState;
    private int lastTurn;
    private byte direction;
    private byte[] flags;
    private int lightsOnTick;
    private int cutsceneEndTick;
    private String title;
    private String[] textLines;
    private int pageIndex;
    private String caption;
    private int itemCount;
    private boolean canAttack;
    private int animFrame;
    private boolean hasFocus;
    private int attempts;
    private int endFrame;
    private boolean animating;
    private boolean itemUsed;
    private static String introTitle;
    private static int fontSize;
    private static byte[] labelBytes;
    private static int[] buffer;
    private static boolean[] visited;
    private static int[] counters;
    private static byte[] tileFlags;
    private static boolean buttonHeld;
    private static int exitIndex;
    private static int[] enemyX;
    private static int[] enemyY;
    private static int[] attackTimer;
    private static int bestScore;
    private int inventoryCount;
    private int cursorDelay;
    private int bulletY;
    private int aimX;
    private int agility;
    private int introX;
    private byte levelIndex;
    private byte level;
    private byte brightness;
    private int hitIndex;
    private static int ballX;
    private static int ballY;
    private static int doorTarget;
    private static int doorOriginal;
    private byte[] roomFlags;
    private int hudCount;
    private int activeSlot;
    private int defendTimer;
    private int healTimer;
    private byte keyCount;
    private boolean alerted;
    private int[] drawOrder;
    public static boolean introShown;

    private static void clearRoomFlags(int index) {
        GameData.flags[index] = false;
        // Clears the flag and its paired flag, whose index is taken from byteBufferB.
        GameData.flags[GameData.byteBufferB[index]] = false;
    }

    private void setState2(byte newDirection) {
        prepareScene();
        this.direction = newDirection;
        // Marks the cutscene as played so the entry checks in enterRoom, which test for −1, skip
        // it next time.
        flags[this.direction] = 0;
        lastTurn = tick;
        setState((byte) 6);
    }

    private void enterRoom(int index) {
        itemUsed = false;
        hitIndex = -1;
        buttonHeld = false;
        SoundPlayer.stopAll();
        canAttack = false;
        short start = Constants.recordStart[index];
        byte code = Constants.recordArg[start + 1];
        // Stamps the room being left with the current tick, before level or levelIndex change. The
        // slot is levelIndex + shortSlots[level], a per-floor base plus a room offset.
        GameData.intBuffer[levelIndex + GameData.shortSlots[level]] = tick;
        // doors that lead to another floor
        if (level == 0 && code == 25) {
            brightness = 0;
            level = 1;
            levelIndex = 1;
            loadStage(level);
        } else if (level == 1 && code == 24) {
            brightness = 1;
            level = 0;
            levelIndex = 12;
            loadStage(level);
        } else if (level == 1 && code == 57) {
            brightness = 1;
            level = 2;
            levelIndex = 0;
            loadStage(level);
        } else if (level == 2 && code == 56) {
            levelIndex = 14;
            brightness = 2;
            level = 1;
            loadStage(level);
        }
        // This runs on every room entry while on floor 2, not only on arrival. It sets every
        // flagsB entry in floor 2's slot range and zeroes byteBufferE from index 0.
        if (level == 2) {
            int pos = GameData.intSlots[level];
            int offset = 0;
            while (pos < GameData.intSlots[level + 1]) {
                GameData.flagsB[GameData.intSlots[level] + offset] = true;
                GameData.byteBufferE[offset] = 0;
                pos++;
                offset++;
            }
        }
        if (level == 0 && code == 13 && GameData.byteBufferE[GameData.byteBufferD[7]] != 5) {
            setState2((byte) 9);
            animating = true;
        } else if (level == 1 && code == 43 && flags[10] == -1) {
            setState2((byte) 10);
            animating = true;
        } else if (level == 2 && code == 65 && flags[11] == -1) {
            clearRoomFlags(65);
            setState2((byte) 11);
            animating = true;
        } else if (level == 2 && code == 66 && introShown) {
            showMessage("\u5b89\u5a1c, \"\u54e6, \u4e0a\u5e1d! \u8fd9\u91cc\u60ac\u6302\u7740\u8fd9\u4e48\u591a\u6728\u5076! \"",
                    16, 0);
            messageTimer = 60;
            setState((byte) 12);
            canAttack = true;
            introShown = false;
        } else if (level == 2 && code == 67 && flags[13] == -1) {
            // −1 in either coordinate means the position was never set. It is seeded once, and its
            // starting values are kept in doorTarget and doorOriginal.
            if (ballX == -1 || ballY == -1) {
                // levelIndex is still the previous room's value here; it is replaced a few lines
                // below.
                ballX = GameData.counters[levelIndex] / 2;
                doorTarget = ballX;
                ballY = 81;
                doorOriginal = ballY;
            }
            setState2((byte) 13);
            animating = true;
            clearRoomFlags(67);
        }
        levelIndex = GameData.byteBufferC[code];
        // byteBufferD holds start offsets. The difference between consecutive entries is the
        // number of entries belonging to this room.
        exitIndex = GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex];
        for (int i = 0; i < 6; i++) {
            // drawOrder must have at least six elements. The first exitIndex + 3 get their own
            // index and the rest get −1. With exitIndex 2 it becomes 0,1,2,3,4,−1, and with 3 or
            // more all six are used.
            drawOrder[i] = i < exitIndex + 2 + 1 ? i : -1;
        }
        // Passes the ticks elapsed since this room was last left, or 0 when its stamp is still 0,
        // meaning never entered.
        resetEnemyPositions(GameData.intBuffer[levelIndex + GameData.shortSlots[level]] == 0 ? 0
                : tick - GameData.intBuffer[levelIndex + GameData.shortSlots[level]]);
        int pos = GameData.byteBufferD[levelIndex];
        // offset is the position within the room, so the enemy arrays need one slot per entry of
        // the largest room.
        int offset = 0;
        while (pos < GameData.byteBufferD[levelIndex + 1]) {
            // Only entries in states 0..3 are put back to state 0 at their home position. Higher
            // states, such as the 4 written by case 26, persist across visits.
            if (GameData.byteBufferE[pos] <= 3) {
                GameData.byteBufferE[pos] = 0;
                attackTimer[offset] = 0;
                enemyX[offset] = GameData.intBufferD[pos];
                enemyY[offset] = GameData.intBufferE[pos];
            }
            pos++;
            offset++;
        }
        if (level == 1) {
            randomizeTiles();
        }
        aimX = GameData.shortBufferB[code];
        agility = GameData.shortBufferC[code];
        // The label is built as "R" + floor*100 + room. For example, level 1 with levelIndex 4
        // gives "R205".
        introTitle = new StringBuffer().append("R").append((level + 1) * 100 + levelIndex + 1).toString();
        // first visit of this room
        if (GameData.intBuffer[levelIndex + GameData.shortSlots[level]] == 0) {
            attempts = 1;
            endFrame = tick + 25;
            int length = introTitle.length();
            // The buffers are reallocated only when the label length changes, and both are sized
            // to that length.
            if (labelBytes == null || labelBytes.length != length) {
                labelBytes = new byte[length];
                buffer = new int[length];
            }
            fontSize = Constants.layoutText(Constants.fontWidths, Constants.fontOffsets, introTitle, labelBytes, buffer);
            // 105 is level 0 with levelIndex 4. Its first visit opens a cutscene instead of the
            // plain label.
            if ((level + 1) * 100 + levelIndex + 1 == 105) {
                setState2((byte) 0);
                animating = true;
                endFrame = -1;
            }
        } else {
            attempts = 2;
            endFrame = tick + 25;
        }
        GameData.intBuffer[levelIndex + GameData.shortSlots[level]] = tick;
        clearTrap();
        cutsceneEndTick = tick - 1;
        bulletY = tick - 1;
        updateCamera(true);
        // hasFocus is consumed here, so this message is shown on one room entry only.
        if (hasFocus) {
            hasFocus = false;
            messageTimer = 60;
            setState((byte) 12);
            showMessage("\u8981\u4fdd\u5b58\u6e38\u620f\u72b6\u6001, \u9009\u62e9\u4fdd\u5b58\u4e4b\u4e66, \u7136\u540e\u63090\u53f7\u952e.",
                    40, 0);
            endFrame = height + 25;
            animating = true;
        }
        // Cancels any pending delayed item description from handleSelection.
        facingIndex = -1;
        // Any cutscene or message started above leaves endFrame at −1.
        if (animating) {
            endFrame = -1;
        }
    }

    private void randomizeTiles() {
        for (int i = 0; i < GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex]; i++) {
            // Rooms 3, 8 and 13 always get tile state 2. Other rooms get state 1 or 2 at random
            // per entry, with visited and counters cleared each time.
            if (levelIndex != 3 && levelIndex != 8 && levelIndex != 13) {
                if (Scene.nextInt(2) == 0) {
                    tileFlags[i] = 1;
                    visited[i] = false;
                } else {
                    tileFlags[i] = 2;
                    visited[i] = false;
                }
            } else {
                tileFlags[i] = 2;
                visited[i] = false;
            }
            counters[i] = 0;
        }
    }

    private void handleSelection() {
        if (backPressed) {
            backPressed = false;
            // −1 marks an empty slot. The scroll position is snapped to the target before the item
            // is used.
            if (roomFlags[activeSlot] != -1) {
                healTimer = defendTimer;
                useItem(activeSlot);
            }
            alerted = false;
        }
        if (blocked) {
            blocked = false;
            if (activeSlot > 0) {
                activeSlot--;
                // Each slot is 32 units wide. For example, slot 3 scrolls to 96.
                defendTimer = activeSlot * 32;
            }
            if (roomFlags[activeSlot] != -1) {
                // Kind 13 is the stackable item. When more than one is held, the count is appended
                // to its label.
                if (-GameData.emptyBytes[roomFlags[activeSlot]] == 13 && keyCount > 1) {
                    showDialog(new StringBuffer().append(GameData.labels[roomFlags[activeSlot]]).append(" x ").append(keyCount).toString());
                } else {
                    showDialog(GameData.labels[roomFlags[activeSlot]]);
                }
                facingIndex = tick;
            }
        } else if (downPressed) {
            downPressed = false;
            if (activeSlot < hudCount - 1) {
                activeSlot++;
                defendTimer = activeSlot * 32;
            }
            if (roomFlags[activeSlot] != -1) {
                if (-GameData.emptyBytes[roomFlags[activeSlot]] == 13 && keyCount > 1) {
                    showDialog(new StringBuffer().append(GameData.labels[roomFlags[activeSlot]]).append(" x ").append(keyCount).toString());
                } else {
                    showDialog(GameData.labels[roomFlags[activeSlot]]);
                }
                facingIndex = tick;
            }
        }
        // After 20 ticks on the same slot, the long description replaces the short label once.
        if (facingIndex != -1 && tick - facingIndex > 20) {
            showDialog(GameData.descriptions[roomFlags[activeSlot]]);
            if (tick - facingIndex > 20) {
                facingIndex = -1;
            }
        }
        // ease the scroll position towards the selected slot
        if (defendTimer > healTimer) {
            // Moves a third of the remaining distance. The step is at least 1, because integer
            // division reaches 0 once the gap is under 3 and would otherwise stall. For example, a
            // gap of 64 closes by 21, then 14, then 9.
            healTimer += max((defendTimer - healTimer) / 3, 1);
            return;
        }
        if (defendTimer < healTimer) {
            // Mirror of the case above, with the step at least −1 when scrolling back.
            healTimer += min((defendTimer - healTimer) / 3, -1);
        }
    }

    private void useItem(int index) {
        // Nothing can be used while inventoryCount is 3 or more.
        if (inventoryCount >= 3) {
            return;
        }
        int used = 0;
        // Item kinds are stored negated in emptyBytes, so the switch negates them back.
        switch (-GameData.emptyBytes[roomFlags[index]]) {
            case 1:
            case 2:
            case 3:
                // hitIndex −1 means nothing is targeted. Targeted actions need a hit object,
                // looked up through the floor's row level*2 of slotTable.
                if (hitIndex != -1) {
                    short slot = Constants.slotTable[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    // An object with an empty record range has nothing to act on.
                    if (Constants.recordStart[slot + 1] == Constants.recordStart[slot]) {
                        return;
                    }
                    // Kind 1 records carry the required key id in recordArg. A key matching that
                    // id opens the lock.
                    if (Constants.recordKind[start] == 1) {
                        if (GameData.emptyShorts[roomFlags[index]] == Constants.recordArg[start]) {
                            if (Constants.recordType[slot] == 29) {
                                lightsOnTick = tick;
                            }
                            setFlag(Constants.recordArg[start]);
                            byte room = GameData.byteBufferC[Constants.recordArg[Constants.recordStart[slot] + 1]];
                            // The shown room number uses the floor*100 + room + 1 scheme, as the
                            // room label does.
                            showDialog(new StringBuffer().append("\u623f\u95f4").append((level + 1) * 100 + room + 1)
                                    .append(" \u5df2\u6253\u5f00.").toString());
                            used = 1;
                            break;
                        }
                        if (GameData.emptyShorts[roomFlags[index]] == 34 && Constants.recordArg[start] == 31) {
                            showMessage("\u5b89\u5a1c, \"\u94a5\u5319\u4e0d\u5bf9! \u96be\u9053205\u53f7\u623f\u95f4\u6709\u53e6\u4e00\u6247\u95e8?\"",
                                    16, 0);
                            messageTimer = 60;
                            setState((byte) 12);
                            break;
                        }
                        if (!GameData.flags[Constants.recordArg[start]]) {
                            showDialog("\u9501\u4f4f\u7684.");
                        }
                    }
                }
                break;
            case 4:
                cutsceneEndTick = -1;
                endFrame = -1;
                switch (pageIndex) {
                    case 1:
                        caption = "\u5bb6\u8c31";
                        showText("\u8fd9\u680b\u8c6a\u5b85\u4ece1850\u5e74\u5f00\u59cb\u5c5e\u4e8e\u5e03\u6717\u4e00\u5bb6.\n\u5e03\u6717\u62e5\u6709\u4e00\u95f4\u5de5\u5382. \u5e03\u6717\u5bb6\u7684\u5973\u4eba\u90fd\u5728\u8fd9\u4e2a\u5de5\u5382\u91cc\u5de5\u4f5c.\n\u5e03\u6717\u4e00\u5bb6\u559c\u6b22\u5728\u5723\u8bde\u8282\u671f\u95f4\u51fa\u53bb\u65c5\u884c.");
                        break;
                    case 2:
                        caption = "\u65e5\u5fd7";
                        showText("1895\u5e7412\u670823\u65e5\n\u5929\u6c14: \u5fae\u98ce\n\u8fd9\u7247\u533a\u57df\u591c\u665a\u906d\u53d7\u7740\u897f\u5357\u65b9\u7684\u66b4\u98ce. \u6709\u5fc5\u8981\u8003\u8651\u4e00\u4e2a\u505c\u9a7b\u7684\u5730\u70b9\u4e86.");
                        break;
                    case 3:
                        caption = "\u65e5\u5fd7";
                        showText("1895\u5e7412\u670824\u65e5\n\u5929\u6c14: \u591a\u4e91\n\u8fd9\u662f\u4e2a\u82cd\u767d\u591a\u4e91\u7684\u5723\u8bde\u8282\u524d\u5915. \u8239\u5f00\u59cb\u51cf\u901f. \u5927\u6d77\u4ecd\u7136\u5728\u6012\u53f7\u7740. \u53a8\u5e08\u5df2\u7ecf\u4e3a\u6211\u4eec\u4e58\u5ba2\u51c6\u5907\u4e86\u4e00\u9053\u4e30\u76db\u7684\u5723\u8bde\u8282\u665a\u9910. ");
                        break;
                    case 4:
                        caption = "\u8239\u53ea\u8c1c\u9898";
                        showText("\u8c1c\u9898\u641c\u96c6");
                        break;
                    default:
                        break;
                }
                break;
            case 5:
            case 6:
            case 7:
                setupTrap(roomFlags[index]);
                break;
            case 8:
                if (hitIndex != -1) {
                    short slot = Constants.slotTable[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (Constants.recordKind[start] == 8 && Constants.recordArg[start] == 0) {
                        GameData.byteBuffer[Constants.recordArg[start]]++;
                        used = 1;
                        // The item is granted when this object's counter reaches exactly 2.
                        if (GameData.byteBuffer[Constants.recordArg[start]] == 2) {
                            collectItem((byte) 2);
                        }
                    }
                }
                break;
            case 9:
                showDialog(GameData.descriptions[31]);
                if (hitIndex != -1) {
                    short slot = Constants.slotTable[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (slot == 105) {
                        used = 1;
                        setFlag(Constants.recordArg[start]);
                        byte room = GameData.byteBufferC[Constants.recordArg[Constants.recordStart[slot] + 1]];
                        showDialog(new StringBuffer().append("\u623f\u95f4").append((level + 1) * 100 + room + 1)
                                .append(" \u5df2\u6253\u5f00.").toString());
                    }
                }
                break;
            case 10:
                setState((byte) 5);
                break;
            case 11:
                if (hitIndex != -1) {
                    short slot = Constants.slotTable[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (slot == 32) {
                        used = 1;
                        GameData.flagBuffer[Constants.recordArg[start]] = true;
                        collectItem((byte) 9);
                    }
                }
                break;
            case 12:
                {
                    // Saving is refused on floor 2 (the third floor).
                    if (level == 2) {
                        showMessage("\u5728\u7b2c3\u5c42\u4e0d\u80fd\u4fdd\u5b58\u6e38\u620f. \u5982\u679c\u4f60\u60f3\u4fdd\u5b58\u6e38\u620f\u8bf7\u53bb\u7b2c2\u5c42.",
                                40, 0);
                        height = tick + 40;
                        canAttack = true;
                        return;
                    }
                    showDialog("\u6e38\u620f\u5df2\u4fdd\u5b58");
                    int pos = GameData.byteBufferD[levelIndex];
                    int offset = 0;
                    for (; pos < GameData.byteBufferD[levelIndex + 1]; pos++) {
                        // Any entry in the room still in state 0..3 blocks saving.
                        if (GameData.byteBufferE[pos] < 4) {
                            showDialog("\u5728\u6709\u6076\u9b54\u7684\u623f\u95f4\u91cc\u662f\u4e0d\u80fd\u4fdd\u5b58\u6e38\u620f\u7684.");
                            return;
                        }
                    }
                    saveGame();
                    break;
                }
            case 13:
                // Healing applies only below 100 and adds 50, capped at 100. For example, 70
                // becomes 100. The item stays in the inventory until keyCount reaches 0.
                if (cursorDelay < 100) {
                    keyCount--;
                    showDialog("\u751f\u547d\u503c\u5df2\u6062\u590d.");
                    cursorDelay = min(100, cursorDelay + 50);
                    if (keyCount == 0) {
                        used = 1;
                    }
                }
                break;
            case 15:
                if (hitIndex != -1) {
                    short slot = Constants.slotTable[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (slot == 37) {
                        GameData.flagBuffer[Constants.recordArg[start]] = true;
                        GameData.byteBuffer[Constants.recordArg[start]]++;
                        used = 1;
                        if (!GameData.flags[27]) {
                            showMessage("\u5b89\u5a1c, \" \u4f3c\u4e4e\u9644\u8fd1\u6709\u4e00\u6247\u95e8\u6253\u5f00\u4e86\u7684.\"",
                                    16, 0);
                            messageTimer = 60;
                            setState((byte) 12);
                        }
                        setFlag(27);
                        showDialog("\u623f\u95f4201\u5df2\u6253\u5f00.");
                    }
                }
                break;
            case 16:
                if (hitIndex != -1) {
                    short slot = Constants.slotTable[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (slot == 29) {
                        GameData.flagBuffer[Constants.recordArg[start]] = true;
                        GameData.byteBuffer[Constants.recordArg[start]]++;
                        used = 1;
                        collectItem((byte) 41);
                        messageTimer = 60;
                        setState((byte) 12);
                        showMessage("\u6076\u9b54\u6728\u5076, \" \u6b7b\u4ea1! \u7f6a\u5b7d\u7684\u611a\u8822\u7684\u89e3\u8131. \u4eca\u5929\u53bb\u6b7b\u5427! \"",
                                28, 0);
                    }
                }
                break;
            case 17:
            case 18:
            case 19:
                if (hitIndex != -1) {
                    short slot = Constants.slotTable[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (slot == 8 || slot == 16 || slot == 18) {
                        // Kinds 17, 18 and 19 match record args 1, 2 and 3 respectively.
                        if (Constants.recordArg[start] == -GameData.emptyBytes[roomFlags[index]] - 17 + 1) {
                            GameData.byteBuffer[Constants.recordArg[start]]++;
                            used = 1;
                            GameData.flagBuffer[Constants.recordArg[start]] = true;
                            showDialog("\u5b89\u5a1c, \" \u73b0\u5728\u770b\u8d77\u6765\u6574\u9f50\u4e86. \"");
                        } else if (GameData.flagBuffer[Constants.recordArg[start]]) {
                            showDialog("\u5b89\u5a1c, \" \u73b0\u5728\u770b\u8d77\u6765\u6574\u9f50\u4e86. \"");
                        } else {
                            showDialog("\u5b89\u5a1c,  \" \u8fd9\u672c\u4e66\u4e0d\u5e94\u8be5\u5728\u8fd9\u91cc. \"");
                        }
                    }
                    // This is checked on every use of these kinds once any object is hit. The
                    // reward is given whenever all three are set.
                    if (GameData.flagBuffer[1] && GameData.flagBuffer[2] && GameData.flagBuffer[3]) {
                        collectItem((byte) 6);
                        collectItem((byte) 7);
                        collectItem((byte) 30);
                        showDialog("\u6240\u6709\u7684\u4e66\u67b6\u90fd\u5df2\u7ecf\u6574\u9f50\u4e86.\n\u4f60\u5f97\u5230\u4e86\u94a5\u5319108, \u94a5\u5319113!\n+\u4f60\u5f97\u5230\u4e86\u4e00\u628a\u5200!");
                        cutsceneEndTick = tick + 120;
                    }
                }
                break;
            case 20:
                if (hitIndex != -1) {
                    short slot = Constants.slotTable[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (slot == 20) {
                        GameData.flagBuffer[Constants.recordArg[start]] = true;
                        collectItem((byte) 11);
                        collectItem((byte) 12);
                        showDialog("\u4f60\u5f97\u5230\u4e86\u94a5\u5319204, \u94a5\u5319205!");
                        break;
                    }
                    if (slot == 44) {
                        GameData.flagBuffer[Constants.recordArg[start]] = true;
                        collectItem((byte) 16);
                    }
                }
                break;
            case 21:
                showText("1895\u5e7412\u670826\u65e5\n500\u4eba\u5728\u5723\u8bde\u8282\u8239\u96be\u4e2d\u6b7b\u4ea1.\n\n\u8fd9\u8258\u8239, \u53eb\u505a\u5e0c\u671b\u53f7, \u9047\u96be\u540e\u5feb\u901f\u7684\u88ab\u6c34\u6df9\u6ca1, \u8d27\u7269\u88ab\u8f6c\u79fb, \u4e00\u4e9b\u6f02\u6d6e\u5728\u6d77\u9762\u4e0a. ...\u8239\u957f\u548c\u4e58\u5ba2\u5728\u4e00\u8258\u5c0f\u7684\u5212\u8247\u4e0a\u907f\u96be... \u4f46\u662f\u5b83\u540c\u6837\u4e5f\u6c89\u6ca1\u4e86... 500\u4e2a\u4eba\u5168\u90e8\u6b7b\u4e86. \u53ea\u6709\u4e00\u4e2a8\u5c81\u5927\u7684\u5973\u5b69\u5e78\u5b58\u4e0b\u6765. ");
                caption = "\u62a5\u7eb8";
                break;
            case 22:
                if (hitIndex != -1) {
                    short slot = Constants.slotTable[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (slot == 40) {
                        GameData.flagBuffer[Constants.recordArg[start]] = true;
                        GameData.byteBuffer[Constants.recordArg[start]]++;
                        used = 1;
                        setFlag(44);
                        showDialog("\u623f\u95f4210\u5df2\u6253\u5f00.!");
                        messageTimer = 60;
                        setState((byte) 12);
                        showMessage("\u5b89\u5a1c, \" \u4f3c\u4e4e\u9644\u8fd1\u6709\u4e00\u6247\u95e8\u662f\u5f00\u7740\u7684.\"",
                                16, 0);
                        setFlag(44);
                    }
                }
                break;
            case 23:
                if (hitIndex != -1) {
                    short slot = Constants.slotTable[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (slot == 53) {
                        setPending(16777215);
                        showMessage("\u6728\u5076\u7684\u6700\u9ad8\u5904\u88ab\u675f\u7f1a\u4f4f\u4e86. \u6728\u5076\u5371\u673a\u6210\u529f\u89e3\u9664.",
                                -1, -1);
                        messageTimer = 60;
                        setState((byte) 12);
                        GameData.flagBuffer[Constants.recordArg[start]] = true;
                        GameData.byteBuffer[Constants.recordArg[start]]++;
                        used = 1;
                        collectItem((byte) 55);
                        System.out.println(new StringBuffer().append("reloadtitle ").append(animating).toString());
                        animating = false;
                    }
                }
                break;
            case 24:
                showText("1895\u5e7412\u670824\u65e5\n\u5929\u6c14: \u591a\u4e91\n\u8fd9\u662f\u4e2a\u82cd\u767d\u591a\u4e91\u7684\u5723\u8bde\u8282\u524d\u5915. \u8239\u5f00\u59cb\u51cf\u901f. \u5927\u6d77\u4ecd\u7136\u5728\u6012\u53f7\u7740. \u53a8\u5e08\u5df2\u7ecf\u4e3a\u6211\u4eec\u4e58\u5ba2\u51c6\u5907\u4e86\u4e00\u9053\u4e30\u76db\u7684\u5723\u8bde\u8282\u665a\u9910. ");
                break;
            case 25:
                showText("1895\u5e7412\u670823\u65e5\n\u5929\u6c14: \u5fae\u98ce\n\u8fd9\u7247\u533a\u57df\u591c\u665a\u906d\u53d7\u7740\u897f\u5357\u65b9\u7684\u66b4\u98ce. \u6709\u5fc5\u8981\u8003\u8651\u4e00\u4e2a\u505c\u9a7b\u7684\u5730\u70b9\u4e86.");
                break;
            case 26:
                for (int pos = GameData.byteBufferD[levelIndex]; pos < GameData.byteBufferD[levelIndex + 1]; pos++) {
                    // Hit test against each ghost in the room, a box of ±20 around aimX against
                    // ±16 around the ghost's x, and ±5 on the other axis. It matches when |aimX −
                    // x| < 36 and |agility − y| < 5. For example, aimX 100 matches x from 65 to
                    // 135.
                    if (aimX - 20 < GameData.intBufferD[pos] + 16 && aimX + 20 > GameData.intBufferD[pos] - 16 && agility < GameData.intBufferE[pos] + 5 && agility > GameData.intBufferE[pos] - 5) {
                        // State 4 is past the ≤3 range. enterRoom then no longer resets this
                        // ghost, and the save check in case 12 no longer counts it as hostile.
                        GameData.byteBufferE[pos] = 4;
                        bestScore = tick + 10;
                        used = 1;
                        collectItem((byte) 8);
                        showMessage("\u9b3c\u9b42, \"\u8c22\u8c22! \u6211\u5e0c\u671b\u6211\u80fd\u5728\u53e6\u4e00\u4e2a\u4e16\u754c\u9047\u5230\u5e03\u6717\u5c0f\u59d0.\"",
                                -1, -1);
                        messageTimer = 60;
                        setState((byte) 12);
                        canAttack = true;
                    }
                }
                break;
            default:
                break;
        }
        // remove the consumed item and close the gap in the inventory
        if (used != 0) {
            int pos;
            for (pos = index; pos < hudCount - 1; pos++) {
                roomFlags[pos] = roomFlags[pos + 1];
            }
            roomFlags[pos] = -1;
            hudCount--;
            if (activeSlot > 0) {
                activeSlot--;
                defendTimer = activeSlot * 32;
            }
        }
    }
}
