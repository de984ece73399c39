import javax.microedition.lcdui.Canvas;

public final class GameCanvas
        extends Canvas
        implements GameListener, Runnable {

    private Scene engine;

    public static BitmapFont dialogue;
    public static BitmapFont backImage;

    private static final int ROOM_COUNT;

    private static int counter;

    private boolean running;
    private boolean fireHeld;
    private boolean keyLeft;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean blocked;
    private boolean autoAim;
    private boolean downPressed;
    private boolean backPressed;
    public static boolean soundEnabled;

    private int messageTimer;
    private int height;
    private int facingIndex;
    private int tick;

    private byte mode;
    private byte nextState;

    private int modeTimer;
    private int startTick;
    private byte direction;
    private byte[] flags;
    private int cutsceneEndTick;

    private String title;
    private int bubbleColor;
    private int bonus;

    private String[] dialogLines;
    private String[] textLines;
    private int cursorX;
    private int itemCount;
    private int lineCount;
    private int dialogLineIndex;
    private int choiceScroll;
    private int cursor;
    private int animFrame;
    int count;
    private int bobPhase;
    private boolean flashPending;
    private int endFrame;
    private boolean animating;
    private boolean itemUsed;

    private static int[] buffer;
    private static boolean[] visited;
    private static int[] counters;
    private static byte[] tileFlags;
    private static boolean firstVisit;
    private static boolean buttonHeld;
    private static int[] enemyX;
    private static int[] enemyY;
    private static boolean[] active;
    private static int[] attackTimer;
    private static int bestScore;
    private static int gravityStep;

    private int inventoryCount;
    private boolean facingLeft;
    private int cursorDelay;
    private int bulletX;
    private int bulletY;
    private int aimX;
    private int agility;
    private int exitTargetX;
    private int exitTargetY;
    private int introX;
    private int introY;
    private byte levelIndex;
    private byte level;
    private byte brightness;
    private static int[] hitBox;
    private byte[] roomFlags;
    private int defendTimer;
    private int healTimer;
    private int blinkTimer;
    private boolean blinkOn;
    private int animTick;
    private int alertTimer;
    private boolean alerted;
    private int actionType;
    private int actionSlot;
    private boolean actionReady;
    private int actionReadyTick;
    private int reloadTime;
    private int actionX;
    private int actionY;
    private int actionW;
    private int actionH;
    private int doorLeft;
    private int doorRight;
    private boolean bonusUnlocked;

    /**
     * Arms a trap from item n. It clears any earlier trap first, so only one trap exists at a
     * time. It leaves the phase at 2.
     */
    private void setupTrap(int n) {
        clearTrap();
        // itemState holds the trap kind negated. Only kinds 5, 6 and 7 get a size here, and
        // updateTrap indexes its sprite arrays by kind, so the active trap must be one of these
        // three.
        this.actionType = -1 * LevelData.itemState[n];
        // itemTiming packs two values. The last three decimal digits are the setup time, and the
        // thousands are the extra delay before the trap fires. For example, 2015 gives reloadTime
        // 15 and a delay of 2.
        this.reloadTime = LevelData.itemTiming[n] % 1000;
        // With 2015, actionReadyTick is tick + 15 and actionSlot is tick + 17. reloadTime is also
        // the divisor for the setup progress shown in updateTrap.
        this.actionSlot = (this.actionReadyTick = this.tick + this.reloadTime) + LevelData.itemTiming[n] / 1000;
        this.actionReady = true;
        switch (this.actionType) {
            case 5: {
                this.actionW = Sprites.trapWidth[0];
                this.actionH = 10;
                break;
            }
            case 6: {
                this.actionW = Sprites.trapWidth[1];
                this.actionH = 14;
                break;
            }
            case 7: {
                this.actionW = Sprites.trapWidth[2];
                this.actionH = 10;
                // Kind 7 does not fire on its timer. It stays unarmed until an enemy walks into
                // its box (see updateEnemies), which then arms it for the next tick.
                this.actionReady = false;
            }
        }
        // The trap is centred half its width from hitBox[0], on the side the player faces.
        // hitBox[2] is added only when facing right.
        this.actionX = hitBox[0] + (this.facingLeft ? -this.actionW / 2 : hitBox[2] + this.actionW / 2);
        this.actionY = this.agility;
        setPhase(2);
    }

    private void showText(String string) {
        // The wrap width leaves room for image 6 beside the text.
        this.textLines = backImage.wrapText(string.toCharArray(), 98 - Sprites.imageWidth[6]);
        this.lineCount = this.textLines.length;
        this.choiceScroll = 0;
        setState((byte) 4);
    }

    private void showDialog(String string) {
        this.dialogLines = backImage.wrapText(
                string.toCharArray(), 128);
        this.cursorX = this.dialogLines.length;
        this.dialogLineIndex = 0;
        // The dialog stays for 40 ticks.
        this.cutsceneEndTick = this.tick + 40;
        this.endFrame = -1;
        this.facingIndex = -1;
    }

    private void showProgress(int bonus, String title, int bubbleColor) {
        this.bonus = bonus;
        this.title = title;
        this.bubbleColor = bubbleColor;
    }

    private void resetKeys() {
        this.fireHeld = false;
        this.running = false;
        this.downHeld = false;
        this.keyLeft = false;
        this.blocked = false;
        this.rightHeld = false;
        this.leftHeld = false;
        this.backPressed = false;
        this.downPressed = false;
        this.autoAim = false;
    }

    private void setPending(int n) {
        this.bobPhase = n;
        this.flashPending = true;
    }

    public final void setState(byte newMode) {
        // The old mode is kept in nextState before either switch runs. Exit actions and entry
        // actions can then test where the change came from.
        this.nextState = this.mode;
        // leave the current mode
        switch (this.nextState) {
            case 0: {
                LevelData.progress[LevelData.levelProgressOffset[this.level] + 0] = 1;
                Sound.stopAll();
                break;
            }
            case 4: {
                // Text going to mode 7 keeps its lines, so coming back from 7 can show them again.
                if (newMode == 7) break;
                this.textLines = null;
                break;
            }
            case 12: {
                // Leaving mode 12 after an interrupted dialog (see entry case 12) restarts a fresh
                // 40-tick dialog timer.
                if (!this.itemUsed) break;
                this.cutsceneEndTick = this.tick + 40;
                this.itemUsed = false;
            }
        }
        // enter the new mode
        switch (newMode) {
            case 1: {
                if (this.animating) {
                    this.endFrame = this.tick + 25;
                    this.animating = false;
                }
                resetKeys();
                break;
            }
            case 3: {
                // Returning from mode 7 starts 10 ticks earlier, which skips the start of the
                // intro.
                this.startTick = this.nextState == 7 ? this.tick - 10 : this.tick;
                this.introX = this.brightness < this.level ? 0 : 128;
                this.introY = this.brightness < this.level ? 87 : 48;
                this.alerted = false;
                break;
            }
            case 4: {
                // When coming from mode 7, startTick is 20. Otherwise it is 0, and count is also
                // reset to 0 as a side effect.
                this.startTick = this.nextState == 7 ? 20 : (count = 0);
                this.alerted = false;
                this.flashPending = false;
                break;
            }
            case 5: {
                this.alerted = false;
                this.flashPending = false;
                enterPauseMode();
                break;
            }
            case 6: {
                if (this.direction != 0 && this.direction != 3 &&
                        this.direction != 6 && this.direction != 7) {
                    this.healTimer = this.defendTimer;
                }
                gravityStep = 6;
                this.facingIndex = -1;
                this.cutsceneEndTick = -1;
                break;
            }
            case 7: {
                this.cursor = 0;
                break;
            }
            case 8: {
                this.textLines = backImage.wrapText(
                        "逃出公寓,打倒恶魔. 搜集线索和物品来展开剧情和唤醒安娜遗失的记忆.\n\n2/ 方向键上 : 向上移动\n8/ 方向键下: 向下移动n\n4/ 方向键左: 向左移动\n6/ 方向键右: 向右移动\n5/ 确认键 : 奋力挣脱攻击/ 搜索\n\n*号键: 前一物品\n#号键: 后一物品\n0号键: 使用物品/ 运用陷阱\n\n左软键: 回到菜单\n右软键: 暂停".toCharArray(),
                        98);
                this.lineCount = this.textLines.length;
                this.choiceScroll = 0;
                break;
            }
            case 9: {
                this.cursor = 0;
                break;
            }
            case 10: {
                this.startTick = this.nextState == 7 ? this.tick - 30 : this.tick;
                if (this.nextState != 7) {
                    this.choiceScroll = 0;
                }
                // the good ending needs all five of these items used up
                String string = LevelData.itemState[56] >= 0 || LevelData.itemState[57] >= 0 ||
                        LevelData.itemState[58] >= 0 || LevelData.itemState[59] >= 0 ||
                        LevelData.itemState[60] >= 0 ?
                        "\n安娜一直被过去,现在和将来的想法所纠缠.\n她早上失去记忆, 晚上又得到记忆.\n她的悲惨命运一天天的持续着.\n安娜一直被困在豪宅里永远不能离开.....\n\n   感谢赏玩!" :
                        "\n安娜安全的离开了豪宅.\n她过去的有关船难的记忆被唤醒.\n她不能相信她是多么的幸运能活到今天. 她变得开朗享受着自己无价的生命.\n她仍然不能相信她在豪宅里不可思议的经历...豪宅消失了, 再也找不到了a!\n\n   感谢赏玩!";
                // ROOM_COUNT is a compile-time constant, used here as the first animation frame
                // for the ending and credits screens.
                this.animFrame = ROOM_COUNT;
                this.textLines = backImage.wrapText(string.toCharArray(), 118);
                this.lineCount = this.textLines.length;
                break;
            }
            case 11: {
                this.blocked = false;
                this.animFrame = ROOM_COUNT;
                this.textLines = backImage.wrapText("游戏信息\nexampleteam汉化组\ntranslator汉化\n更多精彩游戏尽在\nforum.exampleteam.example\n\n出品发行:\nExampleSoft\n\n游戏设计:\nAlex Brown\n\n游戏发展:\nSam Taylor\nJo Miller\nPat Reed\n\n图像设计:\nAlex Brown\nKim Green\n\n声音:\nMax Hill\n\n剧本:\nEve Stone\n\n\n感谢赏玩.\nExampleSoft ( c ) 2007.".toCharArray(),
                        98);
                this.lineCount = this.textLines.length;
                // The scroll position restarts only when entering from modes 1, 6 or 10. From any
                // other mode the credits keep their previous scroll.
                if (this.nextState != 1 && this.nextState != 6 && this.nextState != 10) break;
                this.choiceScroll = 0;
                break;
            }
            case 12: {
                this.alerted = false;
                this.facingIndex = -1;
                // If a dialog timer is still running, entering mode 12 cancels it. Unless the
                // change comes from mode 6, itemUsed is then set, so leaving 12 shows the dialog
                // for 40 ticks again.
                if (this.cutsceneEndTick - this.tick <= 0) break;
                this.cutsceneEndTick = -1;
                if (this.nextState == 6) break;
                this.itemUsed = true;
                break;
            }
        }
        // The mode is stored last, so both switches above still see the previous value in
        // this.mode.
        this.mode = newMode;
    }

    /**
     * Enters phase n. inventoryCount holds the current phase and is written only after the switch,
     * so each case still sees the phase being left.
     */
    private void setPhase(int n) {
        switch (n) {
            case 0: {
                // Leaving phase 3 for phase 0 starts a 30-tick grace period in bulletY. Until it
                // ends, updateEnemies keeps enemies 15 px behind the player and stops them from
                // grabbing.
                if (this.inventoryCount == 3) {
                    this.bonus = 0;
                    this.bulletY = this.tick + 30;
                }
                Sprites.frame[31] = 3;
                updateAnchor();
                break;
            }
            case 1: {
                Sprites.frame[31] = 3;
                moveCharacter();
                break;
            }
            case 3: {
                this.bulletX = 50;
                // A trap that is still being set up is dropped when phase 3 starts.
                if (this.tick < this.actionReadyTick) {
                    clearTrap();
                }
                break;
            }
            case 5: {
                clearTrap();
                break;
            }
            case 6: {
                Sprites.frame[33] = 0;
                // setState(9) runs while inventoryCount still holds the old phase.
                setState((byte) 9);
            }
        }
        this.inventoryCount = n;
    }

    private void updateEffects() {
        Sprites.animate(4, false);
        ++this.animTick;
        // A blinkTimer of -1 means idle. Frames 21 and 22 then alternate between 3 and 4 every 6
        // ticks, and each tick has a 1-in-100 chance to start a blink. Tick parity picks the value
        // passed to animate.
        if (this.blinkTimer == -1) {
            Sprites.frame[21] = 3 + this.animTick / 6 % 2;
            Sprites.frame[22] = 3 + this.animTick / 6 % 2;
            if (Scene.random(100) < 1) {
                this.blinkTimer = this.tick;
                this.blinkOn = this.tick % 2 == 0;
            }
        } else {
            if (Sprites.finished[21]) {
                this.blinkTimer = -1;
                Sprites.restart(21);
                Sprites.frame[21] = 3 + this.animTick / 6 % 2;
            }
            if (Sprites.finished[22]) {
                this.blinkTimer = -1;
                Sprites.restart(22);
                Sprites.frame[22] = 3 + this.animTick / 6 % 2;
            }
            Sprites.animate(21, this.blinkOn);
            Sprites.animate(22, this.blinkOn);
        }
        // The alert starts with a 1-in-200 chance per tick and ends once more than 2 ticks have
        // passed. While it runs, each tick has a 30% chance to restart the timer with alerted
        // already cleared.
        if (this.alertTimer == -1) {
            if (Scene.random(200) < 1) {
                this.alertTimer = this.tick;
                this.alerted = true;
            }
        } else if (this.tick - this.alertTimer > 2) {
            this.alertTimer = -1;
            this.alerted = false;
        } else if (Scene.random(100) < 30) {
            this.alertTimer = this.tick;
            this.alerted = false;
        }
    }

    private void updateTrap() {
        // An actionSlot of -1 means no trap is set.
        if (this.actionSlot == -1) {
            return;
        }
        if (tick <= this.actionReadyTick) {
            // Progress counts down from 100 to 0. For example, with reloadTime 20 and 5 ticks left
            // it shows 25.
            showProgress((this.actionReadyTick - tick) * 100 / this.reloadTime, "设置陷阱", 16776960);
            return;
        }
        if (tick >= this.actionSlot && this.actionReady) {
            int n = -1;
            switch (this.actionType) {
                case 5: {
                    n = 0;
                    break;
                }
                case 6: {
                    n = 1;
                    break;
                }
                case 7: {
                    n = 2;
                }
            }
            // The fire animation restarts on the exact firing tick. Once it finishes, the trap is
            // cleared.
            if (tick == this.actionSlot) {
                Sprites.restart(n);
            } else if (Sprites.finished[n]) {
                clearTrap();
                Sprites.frame[n] = 0;
                this.actionReady = false;
            } else {
                Sprites.animate(n, false);
            }
            // the trap's reach follows the width of its current frame
            short s = Sprites.framePartStart[Sprites.animStart[n] + Sprites.frame[n]];
            // The reach is updated only when the current frame has at least one part, that is,
            // when its start lies before the next frame's start. Otherwise the previous doorLeft
            // and doorRight stay.
            if (s < Sprites.framePartStart[Sprites.animStart[n] + Sprites.frame[n] + 1]) {
                this.doorLeft = this.actionX - Sprites.anchorX[n] + Sprites.partX[s];
                this.doorRight = this.doorLeft + Sprites.partWidth[s];
            }
            // Frame 8 of trap 0 has no reach.
            if (n == 0 && Sprites.frame[n] == 8) {
                this.doorRight = -1;
                this.doorLeft = -1;
            }
        }
    }

    private void clearTrap() {
        this.actionY = -1;
        this.actionX = -1;
        this.actionSlot = -1;
        this.doorRight = -1;
        this.doorLeft = -1;
    }

    // enemy states: 0 wander, 1 chase, 2 grab, 3 knocked back, 4 trapped, 5 gone
    private void updateEnemies() {
        if ((this.mode == 6 || this.mode == 12) && this.direction == 0 &&
                (this.flags[0] == 0 || this.flags[0] == 9 || this.flags[0] == 8)) {
            return;
        }
        if ((this.mode == 6 || this.mode == 12) && (this.direction == 9 || this.direction == 1 ||
                this.direction == 3 || this.direction == 10 || this.direction == 4 ||
                this.direction == 6 || this.direction == 7 || this.direction == 11 ||
                this.direction == 12 || this.direction == 13)) {
            return;
        }
        // n indexes the global enemy tables, and type indexes the per-room arrays (enemyX, enemyY,
        // active, attackTimer, visited). The two advance together.
        int type = 0;
        int n = LevelData.roomEnemyStart[this.levelIndex];
        while (n < LevelData.roomEnemyStart[this.levelIndex + 1]) {
            // In level 1, only enemies marked in visited take part.
            if (this.level != 1 || visited[type]) {
                // In level 0, room 7, enemies are held in wander. The checks below also stop them
                // from chasing, grabbing or being trapped there.
                if (this.level == 0 && this.levelIndex == 7 &&
                        LevelData.enemyState[n] != 4 && LevelData.enemyState[n] != 5) {
                    LevelData.enemyState[n] = 0;
                }
                int step = 0;
                switch (LevelData.enemyState[n]) {
                    case 0: {
                        // Chasing starts only while the phase is 2 or lower, and when the player
                        // is within 64 px in the direction the enemy faces. active[type] true
                        // means the enemy faces left.
                        if (this.inventoryCount <= 2 && (this.level != 0 || this.levelIndex != 7) &&
                                (LevelData.enemyX[n] > this.aimX && active[type] &&
                                        LevelData.enemyX[n] < this.aimX + 64
                                        || LevelData.enemyX[n] < this.aimX && !active[type] &&
                                        LevelData.enemyX[n] > this.aimX - 64)) {
                            LevelData.enemyState[n] = 1;
                            enemyX[type] = this.facingLeft ? max(0, this.aimX)
                                    : min(LevelData.roomWidth[this.levelIndex], this.aimX);
                            enemyY[type] = this.agility;
                            step = 2;
                            break;
                        }
                        // On reaching its wander target, the enemy picks a new one. x is random
                        // within a 42 px window around itself, clamped inside the room, and y is
                        // between 75 and 99.
                        if (LevelData.enemyX[n] == enemyX[type] && LevelData.enemyY[n] == enemyY[type]) {
                            enemyX[type] = Scene.random(42) +
                                    min(max(LevelData.enemyX[n] - 21, 0),
                                            LevelData.roomWidth[this.levelIndex] - 42);
                            enemyY[type] = 75 + Scene.random(25);
                        }
                        step = 1;
                        break;
                    }
                    case 1: {
                        // A chase drops back to wander from phase 3 on, but this tick still moves
                        // at chase speed.
                        if (this.inventoryCount >= 3) {
                            LevelData.enemyState[n] = 0;
                        }
                        if (LevelData.enemyX[n] == enemyX[type] && LevelData.enemyY[n] == enemyY[type]) {
                            enemyX[type] = this.facingLeft ? max(0, this.aimX)
                                    : min(LevelData.roomWidth[this.levelIndex] - 16, this.aimX);
                            enemyY[type] = this.agility;
                        }
                        step = 2;
                        break;
                    }
                    case 2: {
                        enemyX[type] = LevelData.enemyX[n];
                        enemyY[type] = LevelData.enemyY[n];
                        // A grab ends, and the enemy is knocked back, when the phase returns to 2
                        // or lower, or reaches 5.
                        if (this.inventoryCount <= 2) {
                            LevelData.enemyState[n] = 3;
                            attackTimer[type] = 0;
                        }
                        if (this.inventoryCount != 5) break;
                        LevelData.enemyState[n] = 3;
                        attackTimer[type] = 0;
                        break;
                    }
                    case 3: {
                        // The enemy moves 4 px per tick away from the way it faces, clamped to the
                        // room.
                        LevelData.enemyX[n] = active[type] ? (short) max(0, LevelData.enemyX[n] + 4)
                                : (short) min(LevelData.roomWidth[this.levelIndex],
                                LevelData.enemyX[n] - 4);
                        break;
                    }
                    case 4: {
                        // bestScore holds the tick set when the enemy was trapped. Ten ticks later
                        // the enemy is gone and hidden for good.
                        if (tick <= bestScore) break;
                        LevelData.enemyState[n] = 5;
                        LevelData.enemyVisible[LevelData.levelEnemyOffset[this.level] + n] = false;
                        break;
                    }
                }
                // Enemies in level 2, room 2 move at double speed.
                if (this.level == 2 && this.levelIndex == 2) {
                    step *= 2;
                }
                // aimBias shifts the enemy's position toward the way it faces. Kinds 5 and 7 also
                // allow 10 px either side of the reach, and kind 6 allows none.
                if (this.actionSlot != -1 && LevelData.enemyState[n] <= 3 &&
                        (this.level != 0 || this.levelIndex != 7)) {
                    int aimBias = 0;
                    switch (this.actionType) {
                        case 5: {
                            aimBias = active[type] ? 2 : -2;
                            break;
                        }
                        case 6: {
                            aimBias = active[type] ? -5 : 5;
                            break;
                        }
                        case 7: {
                            aimBias = active[type] ? 12 : -12;
                        }
                    }
                    // An unarmed kind-7 trap past its firing tick takes the else branch and arms
                    // on contact. In level 2, only kind 7 can catch enemies.
                    if (this.actionType != 7 || tick <= this.actionSlot || this.actionReady) {
                        if (tick >= this.actionSlot && this.actionReady &&
                                LevelData.enemyX[n] + aimBias + (this.actionType == 6 ? 0 : 10) >= this.doorLeft &&
                                LevelData.enemyX[n] + aimBias - (this.actionType == 6 ? 0 : 10) <= this.doorRight &&
                                abs(LevelData.enemyY[n] - this.actionY) < this.actionH / 2 &&
                                (this.level != 2 || this.actionType == 7)) {
                            Sound.playTrack(3, false);
                            // Trapping the enemy that holds the player frees the player through
                            // phase 0.
                            if (LevelData.enemyState[n] == 2) {
                                setPhase(0);
                            }
                            LevelData.enemyState[n] = 4;
                            bestScore = tick + 10;
                        }
                    } else if (abs(LevelData.enemyX[n] + aimBias -
                            this.actionX) < this.actionW / 2 &&
                            abs(LevelData.enemyY[n] - this.actionY) < this.actionH / 2) {
                        this.actionReady = true;
                        this.actionSlot = tick + 1;
                    }
                }
                switch (LevelData.enemyState[n]) {
                    case 0:
                    case 1: {
                        boolean near = abs(LevelData.enemyX[n] - this.aimX) < 80;
                        if (near & !buttonHeld) {
                            buttonHeld = true;
                        }
                        if (tick <= this.bulletY) {
                            enemyX[type] = this.facingLeft
                                    ? max(0, this.aimX - 15)
                                    : min(LevelData.roomWidth[this.levelIndex] - 16,
                                    this.aimX + 15);
                            enemyY[type] = this.agility;
                        }
                        // Each axis moves at most step px per tick toward the target. The y
                        // position is then kept between 75 and 100, with a small random jitter
                        // added.
                        int stepX = enemyX[type] > LevelData.enemyX[n] ?
                                min(enemyX[type] - LevelData.enemyX[n], step)
                                : max(enemyX[type] - LevelData.enemyX[n], -step);
                        int stepY = enemyY[type] > LevelData.enemyY[n] ?
                                min(enemyY[type] - LevelData.enemyY[n], step)
                                : max(enemyY[type] - LevelData.enemyY[n], -step);
                        LevelData.enemyX[n] += stepX;
                        LevelData.enemyY[n] = max(75, min(LevelData.enemyY[n] + stepY, 100)) +
                                Scene.random(2) - 1;
                        if (stepX != 0) {
                            active[type] = stepX < 0;
                        }
                        // A grab needs the player within 16 px in x and 5 px in y. The enemy snaps
                        // 25 px to one side, and the player is turned to face it.
                        if (this.inventoryCount <= 2 && tick > this.bulletY &&
                                (this.level != 0 || this.levelIndex != 7) &&
                                this.aimX < LevelData.enemyX[n] + 16 &&
                                this.aimX > LevelData.enemyX[n] - 16 &&
                                this.agility < LevelData.enemyY[n] + 5 &&
                                this.agility > LevelData.enemyY[n] - 5) {
                            LevelData.enemyState[n] = 2;
                            attackTimer[type] = 0;
                            // The enemy goes to the player's left only if the player is at least
                            // 10 px from the left edge, or is too close to the right edge.
                            if (LevelData.enemyX[n] < this.aimX && this.aimX - 10 >= 0 ||
                                    LevelData.enemyX[n] >= this.aimX &&
                                            this.aimX + 10 > LevelData.roomWidth[this.levelIndex]) {
                                LevelData.enemyX[n] = this.aimX - 25;
                                LevelData.enemyY[n] = this.agility - 2;
                                active[type] = false;
                            } else {
                                LevelData.enemyX[n] = this.aimX + 25;
                                LevelData.enemyY[n] = this.agility - 2;
                                active[type] = true;
                            }
                            this.facingLeft = !active[type];
                            updateHitbox();
                            updateAnchor();
                            setPhase(3);
                        }
                        if (stepX == 0 && stepY == 0) break;
                        attackTimer[type]++;
                        // attackTimer loops over the frame count of animation 36 while the enemy
                        // moves.
                        if (attackTimer[type] != Sprites.animStart[37] - Sprites.animStart[36]) break;
                        attackTimer[type] = 0;
                        break;
                    }
                    case 2: {
                        attackTimer[type]++;
                        if (attackTimer[type] != Sprites.animStart[35] - Sprites.animStart[34]) break;
                        attackTimer[type] = 0;
                        break;
                    }
                    case 3: {
                        attackTimer[type]++;
                        // The knockback lasts as many ticks as animation 37 has frames, then the
                        // enemy wanders again.
                        if (attackTimer[type] != Sprites.animStart[38] - Sprites.animStart[37]) break;
                        attackTimer[type] = 0;
                        LevelData.enemyState[n] = 0;
                        break;
                    }
                }
                // These room events are checked once per enemy inside the loop. Each sets a flag
                // or uses up a state that its own test checks, so none repeats.
                if (this.level == 0 && this.levelIndex == 2 && this.isRoomCleared() && LevelData.itemState[4] > 0) {
                    addItem((byte) 4);
                    addItem((byte) 5);
                    setFlag(5);
                    showDialog("你得到了钥匙106, 钥匙107!");
                } else if (this.level == 1 && this.levelIndex == 3 &&
                        this.isRoomCleared() && !LevelData.flags[30]) {
                    setFlag(32);
                    setFlag(36);
                } else if (this.level == 1 && this.levelIndex == 13 &&
                        this.isRoomCleared() && !LevelData.flags[54]) {
                    setFlag(54);
                    showDialog("房间215已打开.");
                } else if (this.level == 1 && this.levelIndex == 8 &&
                        this.isRoomCleared() && !LevelData.flags[42]) {
                    setFlag(42);
                    if (this.bonusUnlocked) {
                        setFlag(44);
                    }
                } else if (this.level == 2 && this.levelIndex == 3 &&
                        this.isRoomCleared() && !LevelData.flags[62]) {
                    setFlag(62);
                    setFlag(63);
                } else if (this.level == 2 && this.levelIndex == 0) {
                    if (LevelData.enemyState[n] == 2 && firstVisit) {
                        this.messageTimer = 60;
                        setState((byte) 12);
                        showMessage("使用武器来对付恶魔!", 39, 0);
                        firstVisit = false;
                    } else if (!LevelData.flags[58] && this.isRoomCleared()) {
                        setFlag(58);
                        showDialog("房间302已打开.");
                    }
                } else if (this.level == 2 && this.levelIndex == 2 &&
                        this.isRoomCleared() && this.flags[7] == -1) {
                    obtainItem((byte) 7);
                }
            }
            ++n;
            ++type;
        }
    }

    /**
     * Only a nonzero n puts this room's enemies back at their start positions. Zero leaves them as
     * they are.
     */
    private void resetEnemyPositions(int n) {
        if (n != 0) {
            for (int i = LevelData.roomEnemyStart[this.levelIndex]; i < LevelData.roomEnemyStart[this.levelIndex + 1]; ++i) {
                LevelData.enemyX[i] = LevelData.enemyStartX[i];
                LevelData.enemyY[i] = LevelData.enemyStartY[i];
            }
        }
    }
}
