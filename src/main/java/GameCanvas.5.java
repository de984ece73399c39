import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements GameListener, Runnable {
	private Scene engine;

	private boolean upHeld;

	public static BitmapFont mainFont;

	public static BitmapFont smallFont;

	private static final int LINE_HEIGHT;

	private static int globalCounter;

	private boolean downHeld;

	private boolean rightHeld;

	private boolean leftHeld;

	private boolean autoAim;

	private boolean slotHighlighted;

	public static boolean soundEnabled;

	private int messageTimer;

	private int facingIndex;

	private int tick;

	private byte currentState;

	private int lastTurn;

	private int stepTick;

	private byte direction;

	private byte[] flags;

	private String[] helpLines;

	private String caption;

	private int itemCount;

	private int lineCount;

	private int dialogLineIndex;

	private int charOffset;

	private int choiceScroll;

	private int cursor;

	private int endY;

	private int messageColumn;

	private boolean canAttack;

	private int scrollOffset;

	private static int offsetX;

	private static int offsetY;

	private int delayTick;

	private int delayCount;

	private int introEndTick;

	private boolean cutsceneDone;

	private boolean selectHeld;

	private static int[] valueTable;

	private static int[] selectHitbox;

	private boolean approachFromLeft;

	private int aimX;

	private int agility;

	private int retreatX;

	private byte levelIndex;

	private int auraTimer;

	private static int ballX;

	private static boolean doorOpened;

	private byte[] roomFlags;

	private int hudCount;

	private int hudSlotIndex;

	private int hudScroll;

	private int gravity;

	private int hitY;

	private int flashStartTick;

	private boolean flashActive;

	private int hitRoom;

	private boolean hasNavKey1;

	private static String[] labels;

	private static long seed;

	private static int sceneCheck = 19526;

	private static long scrollCheck = -108681091;

	private void updateScene1() {
		// Runs only while the integrity value matches.
		if (sceneCheck != (alert(labels[2]) - seed)) {
			return;
		}
		// Clears held keys first, so only the keys this scene sets take effect as scripted input.
		resetKeys();
		// Each call handles one step of the script. A message step shows a line, switches to state
		// 12 and advances. The step after it clears canAttack and waits a few ticks before the
		// next line.
		switch (flags[direction]) {
			case 0:
				if (tick - lastTurn < 5) {
					leftHeld = true;
				} else {
					nextStep();
				}
				break;
			case 1:
				// Keeps the player 30 pixels from the left of the view and never scrolls before
				// the level start. aimX 20 gives 0.
				final int target = max(0, aimX - 30);
				if (abs(target - auraTimer) < 3) {
					nextStep();
				}
				// ballX moves against the camera gap, a third of it at a time. For example, target
				// 90 and auraTimer 60 give ballX -= 10. The step ends once the gap is under 3,
				// where that third would round to 0.
				ballX -= (target - auraTimer) / 3;
				smoothScroll(target);
				break;
			case 2:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("女孩, \"为什么你还活着?\"", 27, 1);
				nextStep();
				break;
			case 3:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 4:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("安娜, \"你是谁? \"\"", 16, 0);
				nextStep();
				break;
			case 5:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 6:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("女孩, \"他们都悲惨溺水身亡了, 他们的尸体带着巨大的悲痛缓缓下沉.", 27, 1);
				nextStep();
				break;
			case 7:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 8:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("女孩, \"为什么你还活着?\"", 27, 1);
				nextStep();
				break;
			case 9:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 10:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("女孩, \"这是不公平的! \"", 27, 1);
				nextStep();
				break;
			case 11:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 12:
				canAttack = false;
				ballX += 4;
				// The figure's animation only advances while the state is not 12, the state every
				// message sets.
				if (currentState != 12) {
					Constants.advanceFrame(38, false);
				}
				if (tick - stepTick > 20) {
					ballX = -1;
					nextStep();
					// ballX of -1 is what the scenes leave once their figure is gone.
					setPending(0xFFFFFF);
				}
				break;
			case 13:
				if (tick - stepTick > 1) {
					ballX = -1;
					stepTick = tick;
					cutsceneDone = true;
					setState((byte) 1);
				}
				break;
			default:
				setState((byte) 1);
				break;
		}
	}

	private void updateInventory() {
		resetKeys();
		selectHeld = false;
		switch (flags[direction]) {
			case 0:
				if (tick - lastTurn > 10) {
					messageTimer = 60;
					setState((byte) 12);
					showMessage("在物品栏中移动选择一个武器按 0号键使用来对付恶魔.", -1, -1);
					nextStep();
				}
				break;
			case 1:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("死亡陷阱, 陷阱将会在敌人走在上面后触", -1, -1);
				nextStep();
				break;
			case 2:
				canAttack = false;
				for (int i = 0; i < hudCount; i++) {
					// Selects the first HUD slot holding item 45 and scrolls 32 pixels per slot,
					// so slot 3 gives hudScroll 96. If no slot holds it, the selection stays as it
					// was.
					if (roomFlags[i] == 45) {
						hudSlotIndex = i;
						hudScroll = hudSlotIndex * 32;
						break;
					}
				}
				stepTick = tick;
				slotHighlighted = true;
				nextStep();
				break;
			case 3:
				if (tick - stepTick > 20) {
					nextStep();
				}
				break;
			case 4:
				if (tick - stepTick > 20) {
					nextStep();
					hitRoom = tick;
					hasNavKey1 = true;
				}
				break;
			case 5:
				// nextStep in the previous step stamped stepTick, so the player retreats for the
				// first 20 ticks of this step before the message.
				if (tick - stepTick < 20) {
					retreat();
				} else {
					messageTimer = 60;
					setState((byte) 12);
					showMessage("你一次只能使用一种武器.", -1, -1);
					setFlag(56);
					nextStep();
				}
				break;
			case 6:
				nextStep();
				break;
			case 7:
				canAttack = false;
				showDialog("你得到了一件武器, 死亡陷阱!");
				setState((byte) 1);
				break;
			default:
				setState((byte) 1);
				break;
		}
	}

	private void updateScene2() {
		resetKeys();
		switch (flags[direction]) {
			case 0:
				if (tick - lastTurn < 10) {
					leftHeld = true;
				} else {
					nextStep();
				}
				break;
			case 1:
				final int target = max(0, aimX - 30);
				if (abs(target - auraTimer) < 3) {
					messageTimer = 10;
					setState((byte) 12);
					nextStep();
				}
				ballX -= (target - auraTimer) / 3;
				smoothScroll(target);
				break;
			case 2:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("安娜, \" 15年前, 我是船上的一名乘客, 那艘船叫做希望号.", 16, 0);
				nextStep();
				break;
			case 3:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 4:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("船难所有人都死了...除了我. 我是唯一的幸存者.", 16, 0);
				nextStep();
				break;
			case 5:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 6:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("对此我是有罪的.", 16, 0);
				nextStep();
				break;
			case 7:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 8:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("它让我变得消沉, 有时候我甚至不相信我还活在这世上.\"", 16, 0);
				nextStep();
				break;
			case 9:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 10:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("女孩, \" 我感到惊吓, 孤独和歇斯底里.", 27, 1);
				nextStep();
				break;
			case 11:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 12:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("我在结冰的海水里寻找希望.\"", 27, 1);
				nextStep();
				break;
			case 13:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 14:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("安娜, \" 是...我恢复了在冷水里的记忆.... 突然, 一阵微弱的声音在我附近耳语...\"", 16, 0);
				nextStep();
				break;
			case 15:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 16:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("安娜,\"你活下来了! 我的女孩! 不要失去希望,你仍然活着!\"", 16, 0);
				nextStep();
				break;
			case 17:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 18:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("女孩, \" 你最后记住我妈妈的话了吗? ", 27, 1);
				nextStep();
				break;
			case 19:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 20:
				messageTimer = 60;
				setState((byte) 12);
				showMessage(" 乐观点, 珍惜你无价的生活. \"", 27, 1);
				nextStep();
				break;
			case 21:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 22:
				nextStep();
				break;
			case 23:
				Constants.advanceFrame(38, false);
				// Alternating 4 and 2 pixels on even and odd frames gives 3 pixels per tick on
				// average.
				if (Constants.frameCounters[38] % 2 == 0) {
					ballX += 4;
				} else {
					ballX += 2;
				}
				if (tick - stepTick > 25) {
					canAttack = false;
					nextStep();
				}
				break;
			case 24:
				if (tick - stepTick > 10) {
					collectItem((byte) 46);
					collectItem((byte) 51);
					showDialog("你得到了2瓶中药试剂.");
					nextStep();
				}
				break;
			case 25:
				if (tick - stepTick > 10) {
					setFlag(60);
					showDialog("房间303已打开.");
					ballX = -1;
					cutsceneDone = true;
					setState((byte) 1);
				}
				break;
			default:
				setState((byte) 1);
				break;
		}
	}

	private void updateChase() {
		resetKeys();
		switch (flags[direction]) {
			case 0:
				// The player's position picks the side. In the left quarter of the level the
				// player walks left and the figure comes from the right; in the right quarter it
				// is the reverse. In the middle, approachFromLeft keeps its old value. A width of
				// 512 splits at 128 and 384.
				if (aimX < GameData.levelWidths[levelIndex] / 4) {
					leftHeld = true;
					approachFromLeft = false;
				} else if (aimX > (GameData.levelWidths[levelIndex] / 4) * 3) {
					rightHeld = true;
					approachFromLeft = true;
				}
				if (tick - lastTurn > 2) {
					nextStep();
				}
				break;
			case 1:
				// Spawns the figure just outside the 128-pixel view on the side it comes from: at
				// minus its sprite width on the left, or at 128 plus that width on the right.
				ballX = approachFromLeft ? -Constants.spriteWidths[38] : (128 + Constants.spriteWidths[38]);
				nextStep();
				break;
			case 2:
				Constants.advanceFrame(38, false);
				ballX += (approachFromLeft ? 4 : -4);
				// ballX + auraTimer is the figure's world x. The walk stops once it is within 55
				// pixels of the player.
				if (abs(aimX - (ballX + auraTimer)) < 55) {
					nextStep();
				}
				break;
			case 3:
				// Frames the player 30 pixels in from the edge the figure came from, clamped to
				// the level. Coming from the left with aimX 200, the target is 102.
				final int target = approachFromLeft ? max(aimX - 128 + 30, 0) : min(aimX - 30, GameData.levelWidths[levelIndex] - 128);
				if (abs(target - auraTimer) < 3) {
					messageTimer = 30;
					setState((byte) 12);
					nextStep();
				}
				ballX -= (target - auraTimer) / 3;
				smoothScroll(target);
				break;
			case 4:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("女孩, \"这是你通往将来的钥匙. 好运!\"", 27, 1);
				nextStep();
				break;
			case 5:
				canAttack = false;
				if (tick - stepTick > 2) {
					flashActive = true;
					flashStartTick = tick;
					nextStep();
				}
				break;
			case 6:
				if (approachFromLeft) {
					rightHeld = true;
				} else {
					leftHeld = true;
				}
				// The player walks away from the figure for 4 ticks before the pending value is
				// set.
				if (tick - stepTick > 4) {
					setPending(0xFFFFFF);
					nextStep();
					flashStartTick = tick;
				}
				break;
			case 7:
				// Restarts the flash once, exactly 4 ticks into this step.
				if (tick - stepTick == 4) {
					flashStartTick = tick;
					flashActive = true;
				}
				// After 20 ticks the figure's world x is kept in gravity before ballX is cleared
				// to -1. stepTick is renewed, but the step index stays at 7.
				if (tick - stepTick > 20) {
					setPending(0xFFFFFF);
					gravity = ballX + auraTimer;
					hitY = 87;
					ballX = -1;
					collectItem((byte) 47);
					setState((byte) 1);
					stepTick = tick;
				}
				break;
		}
	}

	private void updateHidden() {
		switch (flags[direction]) {
			case 0:
				final int target = ballX - 64;
				if (abs(target - auraTimer) < 3) {
					nextStep();
				}
				smoothScroll(target);
				break;
			case 1:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("安娜, \" 恶魔复活了!\"", 27, 1);
				nextStep();
				break;
			case 2:
				canAttack = false;
				Constants.advanceFrame(39, false);
				if (tick - stepTick > 20) {
					nextStep();
				}
				break;
			case 3:
				byte enemyId = 0;
				// Revives every enemy of the current level, whose slots run from
				// enemyStart[levelIndex] up to enemyStart[levelIndex + 1]. So enemyStart needs one
				// more entry than there are levels. The counter is a byte, so a level can hold at
				// most 127 enemies.
				for (enemyId = 0; enemyId < GameData.enemyStart[levelIndex + 1] - GameData.enemyStart[levelIndex]; enemyId++) {
					GameData.enemyStates[GameData.enemyStart[levelIndex] + enemyId] = 1;
					GameData.enemyX[GameData.enemyStart[levelIndex] + enemyId] = GameData.enemyStartX[GameData.enemyStart[levelIndex] + enemyId];
				}
				for (int i = 0; i < selectHitbox.length; i++) {
					selectHitbox[i] = 0;
				}
				setState((byte) 1);
				break;
		}
	}

	private void updateGhost() {
		switch (flags[direction]) {
			case 0:
				showMessage("安娜, \"哦! 这里有鬼魂! 它不攻击我!\"", 16, 0);
				messageTimer = 60;
				setState((byte) 12);
				nextStep();
				break;
			case 1:
				canAttack = false;
				final int target = max(0, GameData.enemyX[GameData.enemyStart[levelIndex]] - 64);
				smoothScroll(target);
				if (abs(target - auraTimer) <= 3) {
					nextStep();
				}
				break;
			case 2:
				showMessage("鬼魂, \"嗨! 我的名字叫丹尼尔. 我在这里等着布朗小姐.\"", -1, -1);
				messageTimer = 60;
				setState((byte) 12);
				nextStep();
				break;
			case 3:
				cutsceneDone = true;
				setState((byte) 1);
				break;
		}
		resetKeys();
	}

	private void updateDoor() {
		switch (flags[direction]) {
			case 0:
				showMessage("安娜, \"似乎所有的门都关着了.\"", 16, 0);
				messageTimer = 60;
				setState((byte) 12);
				nextStep();
				break;
			case 1:
				canAttack = false;
				final int target = max(0, GameData.enemyX[GameData.enemyStart[levelIndex]] - 64);
				smoothScroll(target);
				if (abs(target - auraTimer) <= 3) {
					nextStep();
				}
				break;
			case 2:
				showMessage("打败所有的恶魔来打开门.", -1, -1);
				messageTimer = 60;
				setState((byte) 12);
				nextStep();
				break;
			case 3:
				setState((byte) 1);
				break;
		}
	}

	private void updateWoodenPuppet() {
		switch (flags[direction]) {
			case 0:
				if (tick - lastTurn > 5) {
					showMessage("所有的木偶向安娜这边移动! 躲避它们的攻击!", -1, -1);
					messageTimer = 60;
					setState((byte) 12);
					nextStep();
				}
				break;
			case 1:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 2:
				showMessage("一个木偶静静的坐在沙发上.", -1, -1);
				messageTimer = 60;
				setState((byte) 12);
				nextStep();
				break;
			case 3:
				canAttack = false;
				if (tick - stepTick > 5) {
					nextStep();
				}
				break;
			case 4:
				// Resets the script to step 0 so it can play again.
				flags[direction] = 0;
				setState((byte) 1);
				cutsceneDone = true;
				break;
		}
	}

	private void updateXiaoAnna() {
		switch (flags[direction]) {
			case 0:
				approachFromLeft = false;
				showMessage("安娜, \"你是谁? \"", 16, 0);
				messageTimer = 60;
				setState((byte) 12);
				nextStep();
				break;
			case 1:
				canAttack = false;
				// 64 is half the 128-pixel view, so these targets centre the girl (ballX) and the
				// player (aimX) in turn.
				final int target = max(0, ballX - 64);
				smoothScroll(target);
				if (abs(target - auraTimer) <= 3) {
					nextStep();
				}
				break;
			case 2:
				showMessage("女孩, \" 我是小安娜. 我是你童年的缩影.\"", 27, 1);
				messageTimer = 60;
				setState((byte) 12);
				nextStep();
				break;
			case 3:
				canAttack = false;
				final int target2 = max(0, aimX - 64);
				smoothScroll(target2);
				if (abs(target2 - auraTimer) <= 3) {
					nextStep();
				}
				break;
			case 4:
				showMessage("安娜, \"......\"", 16, 0);
				messageTimer = 60;
				setState((byte) 12);
				nextStep();
				break;
			case 5:
				final int target3 = max(0, ballX - 64);
				smoothScroll(target3);
				if (abs(target3 - auraTimer) <= 3) {
					nextStep();
				}
				break;
			case 6:
				showMessage("女孩, \" 我居住在你给我的悲伤中. \"", 27, 1);
				messageTimer = 60;
				setState((byte) 12);
				nextStep();
				break;
			case 7:
				canAttack = false;
				final int target4 = max(0, aimX - 64);
				smoothScroll(target4);
				if (abs(target4 - auraTimer) <= 3) {
					nextStep();
				}
				break;
			case 8:
				showMessage("打败小安娜和恶魔.", -1, -1);
				messageTimer = 60;
				setState((byte) 12);
				nextStep();
				break;
			case 9:
				setState((byte) 1);
				break;
		}
	}

	private void updateCalm() {
		switch (flags[direction]) {
			case 0:
				if (tick - lastTurn > 12) {
					nextStep();
					doorOpened = false;
				}
				break;
			case 1:
				messageTimer = 60;
				setState((byte) 12);
				showMessage("女孩, \" 乐观点, 珍惜你无价的生活. \"", 27, 1);
				nextStep();
				break;
			case 2:
				// The script ends on step 3, which no case handles, so later calls change nothing.
				nextStep();
				setState((byte) 1);
				break;
		}
	}

	/**
	 * Moves the script in flags[direction] on by one step and stamps stepTick, so every "tick -
	 * stepTick > n" wait counts from the start of that step. The step is a byte, so it wraps to
	 * -128 after 127.
	 */
	private void nextStep() {
		stepTick = tick;
		flags[direction] = (byte) (flags[direction] + 1);
	}

	// Wraps the text into the width left beside the sprite at endY; -1 uses the full width.
	private void showMessage(final String s, final int endY, final int messageColumn) {
		this.messageColumn = messageColumn;
		// Set for every message; the scripts' pause steps clear it.
		canAttack = true;
		this.endY = endY;
		if (endY == -1) {
			helpLines = GameCanvas.smallFont.wrapText(s.toCharArray(), 124);
		} else {
			switch (this.messageColumn) {
				case 0:
					// endY picks the speaker's portrait from the table chosen by messageColumn.
					// The text gets the view width minus that portrait and a 4-pixel gap, so a
					// portrait 40 wide leaves 84. Any other messageColumn keeps the previous
					// helpLines.
					helpLines = GameCanvas.smallFont.wrapText(s.toCharArray(), 128 - Constants.annaPortraitWidths[this.endY] - 4);
					break;
				case 1:
					helpLines = GameCanvas.smallFont.wrapText(s.toCharArray(), 128 - Constants.girlPortraitWidths[this.endY] - 4);
					break;
				case 2:
					helpLines = GameCanvas.smallFont.wrapText(s.toCharArray(), 128 - Constants.otherPortraitWidths[this.endY] - 4);
					break;
			}
		}
		itemCount = helpLines.length;
		// Text display restarts from the first character.
		charOffset = 0;
	}

	private void updateNavigation() {
		// Runs only while the integrity value matches.
		if (scrollCheck != (alert(labels[5]) - seed)) {
			return;
		}
		tick++;
		// Up scrolls back 4 pixels per tick while an earlier line exists. A full LINE_HEIGHT moves
		// choiceScroll back one line.
		if (upHeld) {
			if (choiceScroll > 0) {
				scrollOffset += 4;
			}
			if (scrollOffset >= GameCanvas.LINE_HEIGHT) {
				scrollOffset = 0;
				choiceScroll--;
			}
		} else if (downHeld) {
			if (choiceScroll < lineCount - 1) {
				scrollOffset -= 4;
			}
			if (scrollOffset <= 0) {
				scrollOffset = GameCanvas.LINE_HEIGHT;
				choiceScroll++;
			}
		} else if (choiceScroll < lineCount - 1) {
			scrollOffset--;
			if (scrollOffset <= 0) {
				scrollOffset = GameCanvas.LINE_HEIGHT;
				choiceScroll++;
			}
		}
		// The intro ends when autoAim is set or the last line is reached. State 1 is entered
		// first, then state 12 for the opening message, and introEndTick marks 25 ticks later.
		if (autoAim || choiceScroll == lineCount - 1) {
			introEndTick = tick + 25;
			setState((byte) 1);
			messageTimer = 50;
			setState((byte) 12);
			showMessage("安娜, \"我在哪里?\n 先寻找一些物品和线索吧.\"", 16, 0);
		}
	}
}
