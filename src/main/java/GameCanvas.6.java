import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements GameListener, Runnable {
    private Scene engine;

    public static BitmapFont dialogue;
    public static BitmapFont backImage;

    private static int ROOM_COUNT;
    private static int shakeOffsetX;
    private static int shakeOffsetXBack;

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
    private int height;
    private int now;
    private byte mode;
    private byte nextState;
    private int lastAnimTime;
    private byte state;
    private byte directions[];
    private int startTime;
    private int attacked;

    private String title;
    private int bonus;
    private String[] textLines;
    private int pageIndex;
    private String caption;
    private int itemCount;
    private int attempts;
    private int endFrame;
    private static int fontSize;

    private static boolean[] flag;
    private static int[] counters;
    private static byte[] directions2;
    private static int exitIndex;
    private static int bestScore;
    private static int gravityStep;
    private int inventoryCount;
    private boolean mirror;
    private int cursorDelay;
    private int elapsed;
    private int aimX;
    private int agility;
    private int exitTargetX;
    private int exitTargetY;
    private int introX;
    private int introY;
    private byte levelIndex;
    private byte level;
    private int hintX;
    private int hintY;
    private int animFrame2;
    private int cameraX2;
    private int hitIndex;
    private static int[] hitBox;
    private static int ballY;
    private byte roomFlags[];
    private int hudCount;
    private int activeSlot;
    private int defendTimer;
    private byte keyCount;
    private int cameraX3;
    private int cameraY2;
    private byte lastChoice;
    private int fogDepth;
    private int gravity;
    private int hitY;
    private int actionReadyTick;
    private int actionY;
    private int drawOrder[];
    private boolean bonusUnlocked;

    private static String labels[];
    private static long keyOffset;

    // Expected values of the integrity checks below
    private static long hashN = 3170756;
    private static int hashG = -282501177;
    private static long hashV = -1938690742;
    private static long hashS = 466737406;

    private void update() {

        // Input is cleared on every frame while attempts is 1 and endFrame is still ahead. The
        // same window skips the entry and enemy updates below.
        if (this.attempts == 1) {
            if (endFrame > this.now) {
                resetKeys();
            }
        }

        updateEffects();

        // Saved before any movement so that blocked moves can revert to this frame's starting
        // position.
        this.exitTargetX = this.aimX;
        this.exitTargetY = this.agility;

        switch (this.inventoryCount) {
            case 0:
                if (hasMoveInput()) {
                    setPhase(1);
                }
                break;

            case 1:
                if (hasMoveInput()) {
                    moveCharacter();
                } else {
                    setPhase(0);
                }
                break;

            case 2:
                if (this.now > this.actionReadyTick) {
                    setPhase(0);
                } else {
                    if (hasMoveInput()) {
                        clearTrap();
                        this.bonus = 0;

                        setPhase(1);
                    }
                }
                break;

            case 3:
                tickCountdown();
                break;

            case 5:
                // Trigger 33 is cleared every frame whether or not it fired.
                if (SpriteData.spriteSlot[33] == 0) {
                    setPending(1);
                }

                if (SpriteData.triggered[33]) {
                    setPhase(6);
                    SpriteData.triggered[33] = false;
                }
                SpriteData.setTrigger(33, false);

                break;
        }


        // Checked every frame, so once cursorDelay reaches 0 the phase is forced back to 5 on each
        // update.
        if (cursorDelay <= 0) {
            setPhase(5);
            this.bonus = 0;
        }

        if (this.autoAim) {
            // autoAim is consumed here everywhere except level 2 room 5, where it stays set.
            if ((this.level != 2) || (this.levelIndex != 5)) {
                this.autoAim = false;

                interact();
            }
        }

        if (this.lastChoice != -1) {
            // Moves about a quarter of the way toward x 84, rounded up. For example, 20 becomes 20
            // + 66/4 = 36. y eases a quarter toward 104, and the animation ends within 4 pixels of
            // it or on blocked or downPressed input.
            int step = ((84 - this.cameraX3) + 2) / 4;
            this.cameraX3 = (this.cameraX3 + step);

            this.cameraY2 += ((104 - this.cameraY2) / 4);
            if (((104 - this.cameraY2) < 4) || blocked || this.downPressed) {
                this.lastChoice = -1;
            }
        }

        if (this.running) {

            // Sound is stopped before the scene or state changes so nothing keeps playing into it.
            SoundPlayer.stopAll();

            this.engine.changeScene((byte) 1);

            reset();
        }

        if ((this.fireHeld)) {

            SoundPlayer.stopAll();

            setState((byte) 7);

        }

        this.animFrame2++;

        updateTimers();

        handleSelection();
        int frameSpan = SpriteData.frameOffsets[36] - SpriteData.frameOffsets[35];

        if (this.attempts != 1 || endFrame <= this.now) {
            if (level == 1) {
                if (mode != 6 && mode != 12 || state != 0
                        || directions[0] != 0 && directions[0] != 9 && directions[0] != 8 || mode != 6
                        || state != 1 || mode != 6 && mode != 12 || state != 4 || mode != 6 && mode != 12 || state != 7
                        || mode != 6 && mode != 12 || state != 6 || mode != 6 && mode != 12 || state != 3
                        || mode != 6 && mode != 12 || state != 13 || mode != 6 && mode != 12 || state != 9
                        || mode != 6 && mode != 12 || state != 10 || mode != 6 && mode != 12 || state != 11
                        || mode != 6 && mode != 12 || state != 13) {
                    // This room's entries are LevelData slots byteBufferD[levelIndex] up to
                    // byteBufferD[levelIndex + 1]. flag, counters and directions2 are indexed by
                    // the entry's position within the room.
                    for (int i = 0; i < LevelData.byteBufferD[this.levelIndex + 1] - LevelData.byteBufferD[this.levelIndex]; ++i) {
                        if (LevelData.byteBufferE[LevelData.byteBufferD[this.levelIndex] + i] != 5) {
                            if (directions2[i] == 2) {
                                // Arms the entry when aimX is strictly inside (x - 60, x + 55) of
                                // the entry.
                                if (aimX < (LevelData.intBufferD[LevelData.byteBufferD[this.levelIndex] + i] + 55)) {
                                    if (aimX > LevelData.intBufferD[LevelData.byteBufferD[this.levelIndex] + i] - 60) {
                                        flag[i] = true;
                                    }
                                }
                            }
                            if (flag[i]) {
                                if (LevelData.byteBufferE[LevelData.byteBufferD[this.levelIndex] + i] != 5) {
                                    // Advances one frame per update until frameSpan - 1, marking
                                    // the entry's state as 1. After that, updateEnemies runs on
                                    // each frame.
                                    if (counters[i] < frameSpan - 1) {
                                        this.bonus = -1;

                                        counters[i]++;
                                        LevelData.byteBufferE[LevelData.byteBufferD[this.levelIndex] + i] = 1;
                                    }

                                    if (counters[i] == frameSpan - 1) {
                                        updateEnemies();
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                updateEnemies();
            }
        }

        sortSlots();

        if ((level == 0)) {
            if ((levelIndex == 2)) {
                if (LevelData.flags[5]) {
                    if (LevelData.byteBufferE[LevelData.byteBufferD[this.levelIndex]] != 5) {
                        clearRoomFlags(5);
                        return;
                    }
                }
            }
        }

        if ((level == 1)) {
            if ((levelIndex == 3)) {
                if (LevelData.flags[30]) {
                    if (LevelData.byteBufferE[LevelData.byteBufferD[this.levelIndex]] != 5) {
                        clearRoomFlags(30);
                        return;
                    }
                }
            }
        }

        if ((level == 1)) {
            if ((levelIndex == 8)) {
                if (LevelData.flags[42]) {
                    if (LevelData.byteBufferE[LevelData.byteBufferD[this.levelIndex]] != 5) {
                        if (LevelData.byteBufferE[LevelData.byteBufferD[this.levelIndex] + 1] != 5) {
                            clearRoomFlags(43);
                            this.bonusUnlocked = LevelData.flags[44];
                            // flags[44] is read before clearRoomFlags(44) runs, so the value kept
                            // is the one from before that call.
                            clearRoomFlags(44);
                            return;
                        }
                    }
                }
            }
        }

        if ((level == 2)) {
            if ((levelIndex == 3)) {
                if (LevelData.flags[62]) {
                    if (LevelData.byteBufferE[LevelData.byteBufferD[this.levelIndex]] != 5) {
                        if (LevelData.byteBufferE[LevelData.byteBufferD[this.levelIndex] + 1] != 5) {
                            return;
                        }
                    }
                }
            }
        }

        if ((level == 2)) {
            if ((levelIndex == 5)) {
                if (mode != 6)
                    if (mode != 12)
                        if (this.attempts != 1) {
                            updateBall();
                        } else {
                            if (this.now >= endFrame) {
                                updateBall();
                            }
                        }
            }
        }

    }

    private boolean hasMoveInput() {
        return this.rightHeld || this.leftHeld || this.keyLeft || this.downHeld;
    }

    private void updateCamera(boolean instant) {

        // Camera target is aimX - 64, clamped to 0..roomWidth - 128. For example, roomWidth 400
        // and aimX 300 give min(272, 236) = 236.
        int target = min(LevelData.shortBufferG[this.levelIndex] - 128, max(this.aimX - 64, 0));


        if (instant) {
            this.cameraX2 = target;
        } else {
            // Eases a third of the distance per call. Integer division can leave the camera up to
            // 2 pixels short: a gap of 2 gives a step of 0.
            this.cameraX2 += ((target - this.cameraX2) / 3);
        }

        // Java's % keeps the dividend's sign, so the offset falls in (-2*tile, -tile]. For
        // example, cameraX2 70 and tile 32 give -6 - 32 = -38. Tiling therefore starts left of the
        // screen edge.
        GameCanvas.shakeOffsetX = -this.cameraX2 % SpriteData.tileSizes[88] - SpriteData.tileSizes[88];

        GameCanvas.shakeOffsetXBack = -this.cameraX2 % SpriteData.tileSizes[14] - SpriteData.tileSizes[14];

        // Flips each time the camera crosses one back-layer tile width.
        GameCanvas.shakeFlip = (this.cameraX2 / SpriteData.tileSizes[14] % 2) == 0;
    }

    private void sortSlots() {
        // One bubble-sort pass per frame, not a full sort, so the draw order settles over a few
        // frames as depths change. The loop reads drawOrder[exitIndex + 2], so the array needs at
        // least exitIndex + 3 entries. A -1 entry is never swapped, so it splits the list into
        // parts that are sorted separately.
        for (int i = 0; i < exitIndex + 1 + 1; i++) {

            // 有内容？(没有空位) 顺序对吗？

            if ((drawOrder[i] != -1) && (drawOrder[i + 1] != -1) && (sortKey(drawOrder[i]) > sortKey(drawOrder[i + 1]))) {
                int temporary = drawOrder[i];


                drawOrder[i] = drawOrder[i + 1];
                drawOrder[i + 1] = temporary;
            }
        }
    }

    /**
     * Depth key for a draw slot. Slots below exitIndex are this room's entries, exitIndex is the
     * player (agility is its y), exitIndex + 1 uses actionY, and any higher slot uses ballY.
     */
    private int sortKey(int slot) {
        if (slot < exitIndex) {
            return LevelData.intBufferE[LevelData.byteBufferD[this.levelIndex] + slot];
        }
        if (slot == exitIndex) {
            return this.agility;
        }
        if (slot == exitIndex + 1) {
            return this.actionY;
        }
        return ballY;
    }

    private void tickCountdown() {
        // elapsed drops 2 per frame and cursorDelay drops 1 every other frame. Each autoAim press
        // nets +8 (+10 - 2), so about 13 presses from 0 pass 100 and end the phase. At 0 or below,
        // elapsed is held at 1 and bonus is set to 1.
        this.elapsed -= 2;
        if (this.now % 2 == 0) {
            this.cursorDelay--;
        }

        if (this.autoAim) {
            this.autoAim = false;
            this.elapsed += 10;
            SpriteData.setTrigger(32, false);
        }

        showProgress(this.elapsed, "", 255);
        if (this.elapsed <= 0) {
            this.elapsed = 1;
            this.bonus = 1;
            return;
        }
        if (this.elapsed > 100) {
            setPhase(0);
            this.bonus = 0;
        }
    }

    private void moveCharacter() {

        if (this.leftHeld) {
            this.aimX -= gravityStep;
            if (!this.mirror) {
                this.mirror = true;
            }
        } else if (this.rightHeld) {
            this.aimX += gravityStep;
            if (this.mirror) {
                this.mirror = false;
            }
        }
        updateHitbox();

        // Movement is checked one axis at a time. X is applied and tested first and, if blocked,
        // reset to exitTargetX (the position saved at the start of update). Then Y gets the same
        // treatment. A blocked diagonal move therefore still slides along the free axis.
        this.hitIndex = findHit(levelIndex, level * 2, hitBox, false);
        if (this.hitIndex != -1) {
            this.aimX = this.exitTargetX;
        }

        if (this.keyLeft) {
            this.agility -= gravityStep;
            updateHitbox();
        } else if (this.downHeld) {
            this.agility += gravityStep;
            updateHitbox();
        }

        this.hitIndex = findHit(levelIndex, level * 2, hitBox, false);
        if (this.hitIndex != -1) {
            this.agility = this.exitTargetY;
        }

        // This third probe tests the frame after the base one, and a hit here is used only to find
        // a door. A door action (type 1) whose flag is set is entered only when the held direction
        // matches the entity kind: 29 for up, 4 for down, 6 for right, 5 for left.
        this.hitIndex = findHit(levelIndex, level * 2, hitBox, true);
        if (this.hitIndex != -1) {

            short entity = SpriteData.layerEntities[level * 2][this.hitIndex];


            if (SpriteData.entityStart[entity] < SpriteData.entityStart[entity + 1]) {
                byte type2;
                switch (type2 = SpriteData.actionTypes[SpriteData.entityStart[entity]]) {
                    case 1:
                        if (LevelData.flags[SpriteData.actionArgs[SpriteData.entityStart[entity]]]) {

                            if (((keyLeft) && (SpriteData.entityKinds[entity] == 29)) || ((downHeld) && (SpriteData.entityKinds[entity] == 4)) || ((rightHeld) && (SpriteData.entityKinds[entity] == 6))
                                    || ((leftHeld) && (SpriteData.entityKinds[entity] == 5))) {

                                enterRoom(entity);

                            }
                        }
                        break;
                }

            }
        }

        // agility, the vertical position, is kept in 75..100. depth is (agility - 75) >> 1,
        // because subtraction binds tighter than the shift, so it runs 0..12. The allowed x range
        // widens by depth at both ends. For example, agility 95 gives depth 10, so aimX stays in
        // [10, roomWidth - 10].
        this.agility = max(75, min(this.agility, 100));

        int depth = this.agility - 75 >> 1;
        this.aimX = max(
                20 - depth,
                min(this.aimX, LevelData.shortBufferG[this.levelIndex] - 20 + depth));

        updateHitbox();

        SpriteData.setTrigger(31, false);

        updateAnchor();
    }

    private final int findHit(int room, int layer, int[] box, boolean nextFrame) {
        int tile;
        // Only two tile columns either side of the player are scanned, clamped to column 0 and to
        // the room width in tiles.
        int startColumn = max(this.aimX / SpriteData.tileWidth[level] - 2, 0);
        int endColumn = min(this.aimX / SpriteData.tileWidth[level] + 2, LevelData.shortBufferG[room] / SpriteData.tileWidth[level]);

        for (int row = 0; row < SpriteData.layerCount[level]; ++row) {
            for (int column = startColumn; column < endColumn; ++column) {
                if ((tile = SpriteData.tileIndices[layer][column + LevelData.shortBufferF[room] + (SpriteData.layerStride[level] * row)]) != -1) {
                    byte tileType = SpriteData.tileTypes[layer][tile];
                    short entity = SpriteData.layerEntities[layer][tile];
                    if (tileType == 9) {
                        if (SpriteData.entityClass[entity] == 3) {
                            byte kindIndex = SpriteData.entityKinds[entity];
                            int top = row * SpriteData.tileHeight[level] + SpriteData.offsetY[entity] - SpriteData.pivotY[kindIndex];
                            int left = column * SpriteData.tileWidth[level] + SpriteData.offsetX[entity] - SpriteData.pivotX[kindIndex];
                            int frame = SpriteData.frameIndex[SpriteData.frameOffsets[kindIndex]] + (nextFrame ? 1 : 0);

                            // With flag 18 set, kind 9 is tested with its third frame, whatever
                            // nextFrame is.
                            if ((kindIndex == 9) && (LevelData.flags[18])) {
                                frame = SpriteData.frameIndex[SpriteData.frameOffsets[kindIndex] + 2];
                            }

                            // frameOffsets is cumulative, so the frame must stay below the first
                            // frame of the next kind. The two tests are the x and y overlap
                            // between the entity's frame box and box.
                            if ((frame < SpriteData.frameIndex[SpriteData.frameOffsets[kindIndex + 1]]) && (left + SpriteData.boxLeft[frame] + SpriteData.boxWidth[frame] >= box[0])) {
                                if ((box[0] + box[2] >= left + SpriteData.boxLeft[frame]) && (top + SpriteData.boxTop[frame] + SpriteData.boxHeight[frame] >= box[1]) && (box[1] + box[3] >= top + SpriteData.boxTop[frame])) {
                                    // The anchor (gravity, hitY) is taken from the frame one
                                    // before the one tested for overlap.
                                    --frame;

                                    this.gravity = left + SpriteData.boxLeft[frame] + (SpriteData.boxWidth[frame] >> 1);
                                    this.hitY = top + SpriteData.boxTop[frame];

                                    return tile;
                                }
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    private void interact() {

        // Integrity check: interaction does nothing unless the hash of labels[7], minus keyOffset,
        // equals hashV.
        if ((GameCanvas.hashV != (hashString(GameCanvas.labels[7]) - GameCanvas.keyOffset))) {
            return;
        }

        boolean flag = false;
        if (this.hitIndex != -1) {
            short entity = SpriteData.layerEntities[this.level * 2][this.hitIndex];

            for (int action = SpriteData.entityStart[entity]; action < SpriteData.entityStart[entity + 1]; ++action) {
                byte type;
                switch (type = SpriteData.actionTypes[action]) {
                    case 1:
                        // Room number shown is (level + 1) * 100 + num + 1. For example, level 1
                        // and num 4 give 205.
                        byte num = LevelData.byteBufferC[SpriteData.actionArgs[SpriteData.entityStart[entity] + 1]];

                        if ((entity == 105) && (!LevelData.flags[20])) {
                            showDialog("房间的门" + (((this.level + 1) * 100) + (num + 1)) + "\n" + "密码丢失了.");
                        } else if (entity == 109) {
                            showDialog("202号房的门");
                        } else if (entity == 110) {
                            showDialog("113号房的门");
                        } else if (entity == 141) {
                            showDialog("301号房的门");
                        } else if (entity == 142) {
                            showDialog("215号房的门");
                        } else {
                            showDialog("房间的门" + (((this.level + 1) * 100) + (num + 1)));
                        }

                        flag = true;
                        break;
                    case 4:
                        // Pickup actions are handled only once, from the entity's first action.
                        // The loop then walks every argument from there and stops at the first
                        // item actually collected.
                        if (action == SpriteData.entityStart[entity]) {
                            int i = 0;
                            byte item;
                            do {
                                if ((item = SpriteData.actionArgs[SpriteData.entityStart[entity] + i]) != -1) {
                                    if (LevelData.itemTypes[(item)] == 9) {
                                        this.messageTimer = 60;
                                        setState((byte) 12);
                                        String s = "安娜, \" 408-562?\"";
                                        showMessage(s, 16, 0);
                                        flag = true;
                                    }
                                }
                                if (collectItem(item)) {
                                    flag = true;
                                    break;
                                }
                                i++;
                            }
                            while (SpriteData.entityStart[entity] + i < SpriteData.entityStart[entity + 1]);
                        }
                        break;
                    case 6:
                        showDialog(LevelData.hints[SpriteData.actionArgs[action]]);
                        if ((((entity == 8) && (LevelData.flagBuffer[1])) || ((entity == 16) && (LevelData.flagBuffer[2]))) || ((entity == 18) && (LevelData.flagBuffer[3]))) {
                            showDialog("安娜, \" 现在看起来整齐了. \"");
                        }
                        flag = true;
                        break;
                    case 8:
                        flag = true;
                        // A one-shot action that has already been done leaves flag false, so the
                        // generic message is shown instead.
                        if (LevelData.flagBuffer[SpriteData.actionArgs[action]]) {
                            flag = false;
                        } else {
                            switch (SpriteData.actionArgs[action]) {
                                case 4:
                                    this.startTime = this.now;
                                    if (!LevelData.flags[18]) {
                                        this.messageTimer = 60;
                                        setState((byte) 12);
                                        showMessage("安娜, \" 哎呀! 衣橱移动了!\"\n房间112打开了!", 16, 0);
                                    }

                                    LevelData.byteBuffer[SpriteData.actionArgs[action]]++;
                                    this.height = this.now + 40;

                                    setFlag(18);
                                    LevelData.flagBuffer[4] = true;
                                    break;
                                case 5:
                                    showDialog("安娜, \" 有什么东西缠在蜘蛛网上了...让我试着切断它.\"");

                                    break;
                                case 7:
                                    showDialog("\"永恒的时刻.\n 用时间来比拟.\"");
                                    break;
                                case 9:
                                    showDialog("勇士的信念之剑在没有盾之后开始生锈.");

                                    break;
                                // Each use bumps the counter. Uses 1-2 ask to retry, use 3 gives
                                // item 22, use 4 gives item 28 and sets flagBuffer[12], and later
                                // uses do nothing.
                                case 12:
                                    LevelData.byteBuffer[SpriteData.actionArgs[action]]++;

                                    if (LevelData.byteBuffer[SpriteData.actionArgs[action]] < 3) {
                                        showDialog("它是锁着的! 再试一遍!");
                                        break;
                                    }

                                    if (LevelData.byteBuffer[SpriteData.actionArgs[action]] == 3) {
                                        collectItem((byte) 22);
                                        break;
                                    }
                                    if (LevelData.byteBuffer[SpriteData.actionArgs[action]] == 4) {
                                        collectItem((byte) 28);
                                        LevelData.flagBuffer[12] = true;
                                        break;
                                    }

                                    break;
                                case 14:
                                    // Uses 1-2 ask to retry and use 3 gives item 15. Every use
                                    // after that sets flagBuffer[14].
                                    LevelData.byteBuffer[SpriteData.actionArgs[action]]++;


                                    if (LevelData.byteBuffer[SpriteData.actionArgs[action]] < 3) {
                                        showDialog("这里一定有什么东西! 再试一遍!");
                                        break;
                                    }
                                    if (LevelData.byteBuffer[SpriteData.actionArgs[action]] == 3) {
                                        collectItem((byte) 15);
                                        break;
                                    }
                                    LevelData.flagBuffer[14] = true;

                                    break;

                                case 15:
                                    // Use 1 gives item 34. Use 2 gives item 32 and sets
                                    // flagBuffer[15].
                                    LevelData.byteBuffer[SpriteData.actionArgs[action]]++;


                                    if (LevelData.byteBuffer[SpriteData.actionArgs[action]] == 1) {
                                        collectItem((byte) 34);
                                        break;
                                    }
                                    if (LevelData.byteBuffer[SpriteData.actionArgs[action]] == 2) {
                                        collectItem((byte) 32);
                                        LevelData.flagBuffer[15] = true;
                                    }

                                    break;
                                case 10:
                                    showDialog("安娜, \" 这个很难打开. 我需要找到其他的东西来撬开它. \"");

                                    break;
                                case 8:
                                    showDialog("安娜, \" 没有这条绳的木偶. \"");


                                    break;
                                case 11:
                                    collectItem((byte) 40);
                                    LevelData.byteBuffer[11]++;
                                    LevelData.flagBuffer[11] = true;
                                    break;
                                case 6:
                                    showDialog("安娜, \" 这个很难打开. 我需要找到其他的东西来撬开它. \"");


                                    break;

                                case 0:
                                    flag = false;
                                    break;
                            }

                        }

                        break;
                    default:
                        flag = false;
                        break;
                }
            }
        } else {
            flag = false;
        }

        if (!(flag)) {
            showDialog("没有什么特别的");
        }
    }

    private boolean collectItem(byte itemId) {

        // Same kind of check as in interact; a mismatch makes every pickup fail.
        if ((GameCanvas.hashN != (hashString(GameCanvas.labels[1]) - GameCanvas.keyOffset))) {
            return false;
        }


        // Only item types above 0 can be collected, and only while fewer than 30 HUD slots are
        // used. Collecting negates the type, so picking the same item up again returns false.
        if ((LevelData.itemTypes[itemId] > 0 && this.hudCount < 30)) {
            if (LevelData.itemTypes[itemId] == 13) {
                // Counted before the branch below, so the first type-13 item (keyCount 1) gets its
                // own slot. Later ones take the branch that reuses the slot of an item whose
                // collected type is 13.
                ++this.keyCount;
            }
            if (LevelData.itemTypes[itemId] == 4) {
                this.caption = "家谱";
                this.messageTimer = 60;
                setState((byte) 12);
                String message = "安娜, \"有几页缺失了. \"";
                showMessage(message, 16, 0);
            }
            // Types 24, 25 and 27 never add a HUD slot. activeSlot becomes the last slot whose
            // item has collected type 4.
            if ((LevelData.itemTypes[itemId] == 25) || (LevelData.itemTypes[itemId] == 24)) {
                this.pageIndex = (LevelData.itemTypes[itemId] == 25) ? 3 : 2;

                this.lastChoice = itemId;
                fogDepth = spriteForItem(26);
                this.cameraX3 = (this.gravity - this.cameraX2);
                this.cameraY2 = this.hitY;
                LevelData.itemTypes[itemId] = (byte) -LevelData.itemTypes[itemId];
                for (int slot = 0; slot < this.hudCount; ++slot) {
                    if (-LevelData.itemTypes[roomFlags[slot]] == 4) {
                        this.activeSlot = slot;
                    }
                }
                this.caption = "日志";
                this.backPressed = true;
                this.defendTimer = (this.activeSlot * 32);
            } else if (LevelData.itemTypes[itemId] == 27) {
                this.pageIndex = 4;

                this.lastChoice = itemId;
                fogDepth = spriteForItem(26);
                this.cameraX3 = (this.gravity - this.cameraX2);
                this.cameraY2 = this.hitY;
                LevelData.itemTypes[itemId] = (byte) -LevelData.itemTypes[itemId];

                for (int slot = 0; slot < this.hudCount; ++slot) {
                    if (-LevelData.itemTypes[roomFlags[slot]] == 4) {
                        this.activeSlot = slot;
                    }
                }

                this.caption = "船只谜题";
                this.backPressed = true;
                this.defendTimer = (this.activeSlot * 32);
            } else if ((LevelData.itemTypes[itemId] == 13) && (this.keyCount > 1)) {
                this.lastChoice = itemId;
                fogDepth = spriteForItem(LevelData.itemTypes[itemId]);
                this.cameraX3 = (this.gravity - this.cameraX2);
                this.cameraY2 = this.hitY;
                LevelData.itemTypes[itemId] = (byte) -LevelData.itemTypes[itemId];

                for (int slot = 0; slot < this.hudCount; ++slot) {
                    if (-LevelData.itemTypes[roomFlags[slot]] == 13) {
                        this.activeSlot = slot;
                    }
                }

                this.defendTimer = (this.activeSlot * 32);
            } else {
                // If an earlier pickup animation is still pending, its item id is written into the
                // last used slot before the new pickup replaces lastChoice.
                if (this.lastChoice != -1) {
                    this.roomFlags[(this.hudCount - 1)] = this.lastChoice;
                }
                this.lastChoice = itemId;
                fogDepth = spriteForItem(LevelData.itemTypes[itemId]);
                this.cameraX3 = (this.gravity - this.cameraX2);
                this.cameraY2 = this.hitY;

                this.roomFlags[this.hudCount] = itemId;
                this.activeSlot = this.hudCount;
                // 32 per slot; for example, slot 3 gives 96.
                this.defendTimer = (this.activeSlot * 32);

                this.hudCount++;

                LevelData.itemTypes[itemId] = (byte) -LevelData.itemTypes[itemId];
            }


            // Negated back, because the type was stored negative above to mark it collected.
            switch (-LevelData.itemTypes[itemId]) {
                case 1:

                case 2:

                case 3:

                    showDialog("你得到了" + LevelData.itemNames[itemId] + "!");
                    break;

                case 4:
                    showDialog("你得到了一本破碎的" + LevelData.itemNames[itemId] + "!");
                    break;

                case 5:
                    showDialog("你得到了一件武器, " + LevelData.descriptions[itemId] + "!");
                    break;

                case 6:
                    if (this.directions[2] == -1) {
                        setState2((byte) 2);
                    }

                    break;
                case 7:
                    if (this.directions[5] == -1) {
                        setState2((byte) 5);
                    }

                    break;
                case 14:
                    showDialog("你得到了一件武器, " + LevelData.descriptions[itemId] + "!");
                    break;
                case 20:
                    showDialog("你得到了金属线的一部分!");
                    break;
                case 21:
                    showDialog("你得到了报纸的一部分!");
                    break;
                case 24:
                case 25:
                    showDialog("你得到了日志的一页!");

                    break;
                case 27:

                    int index = itemId;
                    switch (index) {
                        case 56:
                            showDialog("你得到了船只谜题的第1部分!");
                            break;
                        case 57:
                            showDialog("你得到了船只谜题的第2部分!");
                            break;
                        case 58:
                            showDialog("你得到了船只谜题的第3部分!");
                            break;
                        case 59:
                            showDialog("你得到了船只谜题的第4部分!");
                            break;
                        case 60:
                            showDialog("你得到了船只谜题的第5部分!");
                            break;
                        default:
                            showDialog("你得到了" + LevelData.itemNames[itemId] + " 船只谜题!");

                            break;

                    }
                    break;
                default:
                    showDialog("你得到了" + LevelData.itemNames[itemId] + "!");
                    break;
            }
            if (SoundPlayer.isVibrationEnabled()) {
                SoundPlayer.vibrate();
            }

            return true;
        } else {
            return false;
        }

    }

    /**
     * A 20x8 box with aimX at its horizontal centre, spanning agility - 3 to agility + 5. Both
     * mirror cases use -10, so facing doesn't move it.
     */
    private void updateHitbox() {
        this.hitBox[0] = this.aimX + (this.mirror ? -10 : -10);
        this.hitBox[1] = this.agility - 3;
        this.hitBox[2] = 20;
        this.hitBox[3] = 8;
    }

    private void updateAnchor() {
        // On a hash mismatch the anchor keeps its old values.
        if ((GameCanvas.hashG != (hashString(GameCanvas.labels[6]) - GameCanvas.keyOffset))) {
            return;
        }

        short frame = SpriteData.frameIndex[SpriteData.frameOffsets[31] + SpriteData.spriteSlot[31]];
        // The horizontal pivot offset is reversed when mirrored so the anchor follows the flipped
        // sprite.
        this.hintX = this.aimX + (this.mirror ? (SpriteData.pivotX[31] - SpriteData.boxLeft[frame]) : (SpriteData.boxLeft[frame] - SpriteData.pivotX[31]));
        this.hintY = this.agility + SpriteData.boxTop[frame] - SpriteData.pivotY[31];
    }


    private static void setFlag(int flag) {
        // On a hash mismatch neither the flag nor its linked flag is set, and no sound plays.
        if ((GameCanvas.hashS != (hashString(GameCanvas.labels[11]) - GameCanvas.keyOffset))) {
            return;
        }

        SoundPlayer.playTrack(2, false);
        LevelData.flags[flag] = true;
        // Setting a flag also sets the flag linked to it.
        LevelData.flags[LevelData.linkedFlags[flag]] = true;
    }


}
