import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements GameListener,
		Runnable {

	private Scene engine;
	
	public static BitmapFont dialogue;
	public static BitmapFont backImage;

	private static int ROOM_COUNT;
	private static int counter;
	private boolean running;

	private boolean fireHeld, keyLeft, downHeld;
	private boolean leftHeld, rightHeld;
	
	private boolean autoAim, blocked;
	private boolean downPressed;
	private boolean backPressed;

	public static boolean soundEnabled;
	
	private int messageTimer;
	

	private int height;

	private int facingIndex;
	private int tick; // global timer of the game run

	private final static byte STATE_INTRO = 3;
	private final static byte STATE_RUNNING = 1;
	private final static byte STATE_WAITING_ATTACK = 4;
	private final static byte STATE_PROCESSING_ATTACK = 5;
	private final static byte STATE_MENU = 6;
	private final static byte STATE_KEYPAD = 7;
	private final static byte STATE_COLLISION = 11;
	private final static byte STATE_EFFECTS = 9;
	private final static byte MODE_TIMELINE = 10;
	private final static byte STATE_GAME_OVER = 12;
	
	private final static byte STATE_DIALOG = 0;


	

	private byte mode = STATE_RUNNING;

	private byte nextState; // the state to switch to

	private int startTick;

	private byte direction = -1;

	private byte[] flags = new byte[15];

	private int lastHitTick;

	

	private int lightsOnTick;

	private int cutsceneEndTick = -42;

	private int bonus = -1;

	private boolean dialogOpen2;

	private String[] textLines; // wrapped lines of the intro text
	
	private int pageIndex;
	private String caption;

	private int lineCount; // the length of the text array
	
	private int choiceScroll;
	

	
	private int cursor;

	
	private int endY = -1;

	
	private boolean canAttack;

	
	private int animFrame;


	
	int count = 0;

	private boolean hasFocus;

	private int attempts;



	private int endFrame = -42;

	private boolean animating = false;

	private boolean itemUsed = false;




	private static String introTitle;


	private static int fontSize;

	
	
	private static byte[] labelBytes;
	private static int[] buffer;
	private static boolean[] visited;
	private static byte[] tileFlags;

	private static boolean firstVisit;
	private static boolean buttonHeld;
	private static int exitIndex;

	private static int[] attackTimer;

	private int inventoryCount;

	private boolean facingLeft;

	private int cursorDelay;

	private int bulletX;

	private int bulletY;

	private int aimX;

	private int agility;

	private byte levelIndex;

	private byte level;

	private int hintY;

	private int animFrame2;

	private int cameraX2;

	private int hitIndex;

	private static int ballY;

	private static byte effectTimer;

	private byte[] roomFlags = new byte[30];

	private int hudCount; // next free position in roomFlags

	private int activeSlot;

	private int defendTimer;

	private int healTimer;

	private byte keyCount;

	private byte lastChoice = -1;

	private int blinkTimer;

	private int alertTimer;

	private boolean alerted;

	private int actionSlot = -1;

	private boolean actionReady = true;

	private int actionReadyTick;

	private int[] drawOrder = new int[6];

	
	public static int[] barrierX, barrierY;

	public static int[] itemCounts;

	public static int[] bestScores;

	public static boolean autoScroll;

	public static boolean dirty;

	public static boolean introShown;

	private boolean dialogOpen;

	private boolean bonusUnlocked;

	public static boolean endingUnlocked;

	private int[] keyMap = new int[] { 100, 77, 22, -26, -40, -18, 15, 30,
			17, -9, -25, -17, 5 };

	public GameCanvas(Scene scene) {
		dialogOpen = false;
		bonusUnlocked = false;
		engine = scene;

		
		GameData.clearBuffers();

		Constants.prepare(-1, true);
		Constants.load();
	}

	public static int min(int i, int val) {
		return i > val ? val : i;
	}

	private static int max(int i, int val) {
		return i < val ? val : i;
	}

	/**
	 * Integer.MIN_VALUE has no positive counterpart and is returned unchanged.
	 */
	private static int abs(int i) {
		return i < 0 ? -i : i;
	}

	public final void resetGame() {
		tick = 0;
		aimX = 30;
		agility = 87;
		ballY = 81;
		facingLeft = false;
		inventoryCount = 0;
		level = 0;
		levelIndex = 0;
		bulletY = -1;
		cursorDelay = 100;
		hudCount = 0;
		pageIndex = 1;
		caption = "家谱";
		Constants.loadLevel(level);
		// With exitIndex 1, drawOrder becomes {0, 1, 2, 3, -1, -1}.
		exitIndex = GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex];
		for (int i = 0; i < 6; i++) {
			drawOrder[i] = i < exitIndex + 2 + 1 ? i : -1;
		}
		updateCamera(true);
		updateHitbox();
		updateAnchor();
		animFrame2 = 2;
		bonus = -1;
		actionSlot = -1;
		cutsceneEndTick = -42;
		endFrame = -42;
		activeSlot = 0;
		healTimer = 0;
		defendTimer = 0;
		blinkTimer = -1;
		alertTimer = -1;
		alerted = false;
		GameCanvas.buttonHeld = false;

		GameCanvas.firstVisit = true;

		keyCount = 0;

		effectTimer = 3;

		hasFocus = true;

		introShown = true;
		
		facingIndex = -1;

		for (int i = 0; i < flags.length; ++i) {
			flags[i] = -1;
		}

		// Clears byteBuffer over the length of flagBuffer, so byteBuffer must be at least that
		// long.
		for (int i = 0; i < GameData.flagBuffer.length; i++) {
			GameData.flagBuffer[i] = false;
			GameData.byteBuffer[i] = 0;
		}

		// initiate all room flags to -1
		for (int i = 0; i < 30; i++) {
			roomFlags[i] = -1;
		}

		// Every emptyBytes entry is made non-negative first. Below, only 18 and 19 are then
		// negated, so the sign alone marks which entries are set.
		for (int i = 0, arrLen = GameData.emptyBytes.length; i < arrLen; ++i) {
			GameData.emptyBytes[i] = (byte) abs(GameData.emptyBytes[i]);
		}
		// Puts 18 and 19 into roomFlags slots 0 and 1, leaving hudCount at 2.
		for (byte index = 0; index < 2; ++index) {
			int item = index == 0 ? 18 : 19;
			roomFlags[hudCount] = (byte) item;
			hudCount++;
			GameData.emptyBytes[item] = (byte) -GameData.emptyBytes[item];
		}

		// Only GameData.flags 39..43 and 46..49 start out true.
		for (int i = 0, arrLen = GameData.flags.length; i < arrLen; i++) {
			if ((i >= 39 && i <= 43) || (i >= 46 && i <= 49))
				GameData.flags[i] = true;
			else
				GameData.flags[i] = false;
		}

		for (int i = 0, arrLen = GameData.intBuffer.length; i < arrLen; i++) {
			GameData.intBuffer[i] = 0;
		}

		// Restores the level's slots to their starting values from intBufferB and intBufferC.
		for (int i = 0; i < GameData.slotC[level]; i++) {
			GameData.byteBufferE[i] = 0;
			GameData.intBufferD[i] = GameData.intBufferB[i];
			GameData.intBufferE[i] = GameData.intBufferC[i];
		}

		for (int i = 0; i < GameCanvas.visited.length; ++i) {
			GameCanvas.visited[i] = false;
		}

		for (int i = 0; i < GameCanvas.tileFlags.length; ++i) {
			GameCanvas.tileFlags[i] = 0;
		}

		for (int i = 0; i < GameData.flagsB.length; ++i) {
			GameData.flagsB[i] = true;
		}

		for (int i = 0; i < GameCanvas.barrierX.length; ++i) {
			GameCanvas.barrierX[i] = -1;
		}

		for (int i = 0; i < GameCanvas.barrierY.length; ++i) {
			GameCanvas.barrierY[i] = -1;
		}

		for (int i = 0; i < GameCanvas.itemCounts.length; ++i) {
			GameCanvas.itemCounts[i] = -1;
		}

		for (int i = 0; i < GameCanvas.bestScores.length; ++i) {
			GameCanvas.bestScores[i] = -1;
		}

		GameCanvas.autoScroll = false;
		GameCanvas.dirty = false;

		mode = STATE_DIALOG;

		attempts = 1;
		// Room label "R" plus (level + 1) * 100 + levelIndex + 1. For example, level 1 and
		// levelIndex 2 give "R203".
		introTitle = new StringBuffer().append("R")
				.append((level + 1) * 100 + levelIndex + 1).toString();

		endFrame = tick + 25;

		int length = introTitle.length();
		// The measuring buffers are reallocated only when the label length changes.
		if (labelBytes == null || labelBytes.length != length) {
			labelBytes = new byte[length];
			buffer = new int[length];
		}

		fontSize = Constants.measureText(Constants.charTable, Constants.charIndex, introTitle,
				labelBytes, buffer);

		SoundPlayer.playTrack(1, false);
		autoAim = false;

		textLines = backImage
				.wrapText(
						"\n人的想象是无边无际的. 但是唤醒遗失的记忆总是困难的, 因为过去那一刻的记忆总是悲惨的, 它总是会阻碍着你. 所有从过去的记忆全部是今天你要做什么, 但是你却很少注意到它. 这是1910年, 英格兰.....恶梦在此时此刻发生. 沮丧的安娜一天晚上醒来, 却突然发现自己被困在一个豪宅里, 周围都是饥渴的令人恐惧的鬼魂和恶魔. "
								.toCharArray(),
						100 - Constants.widths[6] - 1);
		lineCount = textLines.length;

		choiceScroll = 0;

		animFrame = ROOM_COUNT;

		hitIndex = -1;

		Constants.counters[39] = 0;

		GameCanvas.endingUnlocked = true;
		this.animating = false;
		this.itemUsed = false;
		this.lightsOnTick = this.tick - 2;
		this.dialogOpen = false;
		this.bonusUnlocked = false;

	}

	/**
	 * Writes the whole game state as one record. The field and array order here is the file
	 * format: loadGame reads in exactly this order, and every array must have the same length on
	 * save and load, or every value after the first difference lands in the wrong field.
	 */
	private void saveGame() {
		if (!RecordStoreUtil.storeExists("DT2_")) {
			RecordStoreUtil.createStore("DT2_");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			
			out.writeInt(aimX);
			out.writeInt(agility);
			out.writeInt(cursorDelay);
			out.writeByte(levelIndex);
			out.writeByte(level);
			out.writeBoolean(facingLeft);
			out.writeInt(tick);
			out.writeInt(hitIndex);
			out.writeBoolean(firstVisit);
			out.writeByte(keyCount);
			out.writeBoolean(bonusUnlocked);

			for (int i = 0; i < GameData.emptyBytes.length; i++)
				out.writeByte(GameData.emptyBytes[i]);
			for (int i = 0; i < roomFlags.length; i++)
				out.writeByte(roomFlags[i]);
			for (int i = 0; i < GameData.flags.length; i++)
				out.writeBoolean(GameData.flags[i]);
			for (byte index = 0; index < flags.length; ++index)
				out.writeByte(flags[index]);
			for (int i = 0; i < GameData.intBuffer.length; i++)
				out.writeInt(GameData.intBuffer[i]);
			for (int i = 0; i < GameData.flagBuffer.length; i++)
				out.writeBoolean(GameData.flagBuffer[i]);
			for (int i = 0; i < GameData.byteBuffer.length; i++)
				out.writeByte(GameData.byteBuffer[i]);
			for (int i = 0; i < GameData.flagsB.length; ++i)
				out.writeBoolean(GameData.flagsB[i]);

			for (int i = 0; i < GameCanvas.barrierX.length; ++i)
				out.writeInt(GameCanvas.barrierX[i]);

			for (int i = 0; i < GameCanvas.barrierY.length; ++i)
				out.writeInt(GameCanvas.barrierY[i]);

			for (int i = 0; i < GameCanvas.itemCounts.length; ++i)
				out.writeInt(GameCanvas.itemCounts[i]);

			for (int i = 0; i < GameCanvas.bestScores.length; ++i)
				out.writeInt(GameCanvas.bestScores[i]);

			out.writeBoolean(GameCanvas.autoScroll);
			out.writeBoolean(GameCanvas.dirty);

			// The first save adds the record. Later saves overwrite record 1, which loadGame reads
			// back.
			if (RecordStoreUtil.getRecordCount("DT2_") == 0) {
				RecordStoreUtil.addRecord2("DT2_", bytes.toByteArray());
			} else {
				RecordStoreUtil.setRecord2("DT2_", 1, bytes.toByteArray());
			}
		} catch (IOException ex) {

			ex.printStackTrace();
		}
	}

	private static String[] labels;
	private static long keyOffset;
	private static int checksumValue = 1249314696;

	/**
	 * Returns without touching any state unless checksumValue equals hashString(labels[0]) minus
	 * keyOffset.
	 */
	public final void loadGame() {
		if (checksumValue != hashString(GameCanvas.labels[0])
				- GameCanvas.keyOffset) {
			return;
		}

		// hudCount is rebuilt by counting the roomFlags entries that are not -1. This matches
		// "next free position" only while the used entries sit packed at the front.
		hudCount = 0;
		ByteArrayInputStream input = new ByteArrayInputStream(
				RecordStoreUtil.readRecord("DT2_", 1));
		DataInputStream data = new DataInputStream(input);
		try {
			
			aimX = data.readInt();
			agility = data.readInt();
			cursorDelay = data.readInt();
			levelIndex = data.readByte();
			level = data.readByte();
			facingLeft = data.readBoolean();
			tick = data.readInt();
			hitIndex = data.readInt();
			firstVisit = data.readBoolean();
			keyCount = data.readByte();
			bonusUnlocked = data.readBoolean();

			effectTimer = 3;

			// Must mirror the write order in saveGame field for field.
			for (int i = 0, arrLen = GameData.emptyBytes.length; i < arrLen; i++)
				GameData.emptyBytes[i] = data.readByte();
			for (int i = 0, arrLen = roomFlags.length; i < arrLen; i++)
				if ((roomFlags[i] = data.readByte()) != -1)
					hudCount++;

			for (int i = 0, arrLen = GameData.flags.length; i < arrLen; i++)
				GameData.flags[i] = data.readBoolean();

			for (byte index = 0; index < flags.length; ++index)
				flags[index] = data.readByte();

			for (int i = 0, arrLen = GameData.intBuffer.length; i < arrLen; i++)
				GameData.intBuffer[i] = data.readInt();

			for (int i = 0, arrLen = GameData.flagBuffer.length; i < arrLen; i++)
				GameData.flagBuffer[i] = data.readBoolean();

			for (int i = 0, arrLen = GameData.byteBuffer.length; i < arrLen; i++)
				GameData.byteBuffer[i] = data.readByte();

			for (int i = 0, arrLen = GameData.flagsB.length; i < arrLen; ++i)
				GameData.flagsB[i] = data.readBoolean();

			for (int i = 0, arrLen = GameCanvas.barrierX.length; i < arrLen; ++i)
				GameCanvas.barrierX[i] = data.readInt();

			for (int i = 0, arrLen = GameCanvas.barrierY.length; i < arrLen; ++i)
				GameCanvas.barrierY[i] = data.readInt();

			for (int i = 0, arrLen = GameCanvas.itemCounts.length; i < arrLen; ++i)
				GameCanvas.itemCounts[i] = data.readInt();

			for (int i = 0, arrLen = GameCanvas.bestScores.length; i < arrLen; ++i)
				GameCanvas.bestScores[i] = data.readInt();

			GameCanvas.autoScroll = data.readBoolean();
			GameCanvas.dirty = data.readBoolean();

			GameCanvas.introShown = true;
			setState(STATE_RUNNING);
		} catch (IOException ex) {
			System.err.println("Load Game Exception");
			ex.printStackTrace();
		}

		Constants.loadLevel(level);
		int pos = GameData.intSlots[level];
		int offset = 0;
		{
			// pos and offset advance together, so offset is always pos - intSlots[level]. Each
			// slot of the level gets state 0 if its flagsB entry is set, otherwise 5.
			while (pos < GameData.intSlots[level + 1]) {
				if (GameData.flagsB[GameData.intSlots[level] + offset])
					GameData.byteBufferE[offset] = 0;
				else
					GameData.byteBufferE[offset] = 5;
				pos++;
				offset++;
			}
		}

		for (int i = 0; i < 3; ++i) {
			GameCanvas.visited[i] = false;
		}

		for (int i = 0; i < 3; ++i) {
			GameCanvas.tileFlags[i] = 0;
		}

		if (level == 1) {
			this.randomizeTiles();
		}

		if (GameData.byteBuffer[4] == 1) {
			lastHitTick = -(Constants.durations[9] - 1);
		}

		// exitIndex is the gap between consecutive byteBufferD entries. With exitIndex 1, the
		// first five drawOrder entries become {0, 1, 2, -1, -1}.
		exitIndex = GameData.byteBufferD[levelIndex + 1]
				- GameData.byteBufferD[levelIndex];
		for (int i = 0; i < 5; i++) {
			drawOrder[i] = i < exitIndex + 2 ? i : -1;
		}
		updateCamera(true);
		updateHitbox();
		updateAnchor();
		// Same label rule as in resetGame, e.g. level 0 and levelIndex 0 give "R101".
		introTitle = new StringBuffer().append("R")
				.append((level + 1) * 100 + levelIndex + 1).toString();
		attempts = 2;
		endFrame = tick + 25;
		cutsceneEndTick = tick - 1;
		canAttack = false;
		inventoryCount = 0;
		bulletY = -1;
		bulletX = 100;
		bonus = -1;
		activeSlot = 0;
		healTimer = 0;
		defendTimer = 0;
		actionReadyTick = -1;
		actionSlot = -1;
		GameCanvas.buttonHeld = false;
		ballY = 81;
		hasFocus = false;

		facingIndex = -1;

		for (int i = 0, arrLen = GameCanvas.attackTimer.length; i < arrLen; i++) {
			attackTimer[i] = 0;
		}

		pageIndex = 1;
		caption = "家谱";

		Constants.counters[39] = 0;

		// The ending is unlocked only when all five entries 56..60 are positive.
		if (GameData.emptyBytes[56] > 0 && GameData.emptyBytes[57] > 0
				&& GameData.emptyBytes[58] > 0 && GameData.emptyBytes[59] > 0
				&& GameData.emptyBytes[60] > 0) {
			GameCanvas.endingUnlocked = true;
		} else {
			GameCanvas.endingUnlocked = false;
		}

		this.direction = -1;
		this.animating = false;
		this.itemUsed = false;
		this.lightsOnTick = this.tick - 2;
		this.dialogOpen = false;
	}

	public final void updateNavigation() {
		// Only mode 2 is changed, to 0; every other mode is left as it is.
		switch (engine.getMode()) {
		case 2:
			engine.setMode((byte) 0);
			break;
		}

	}

	public final void startTitle() {
		SoundPlayer.stopAll();
		dialogOpen = true;
		this.setState(STATE_KEYPAD);
	}

	/**
	 * One-shot inputs are cleared at the end of every frame, so each press acts once. While
	 * soundEnabled is true, they are also cleared before dispatch, so no handler sees them.
	 */
	public final void updateFrame() {
		if (GameCanvas.soundEnabled) {
			this.downPressed = false;
			this.blocked = false;
			this.backPressed = false;
			this.autoAim = false;
			this.fireHeld = false;
			this.running = false;

		}
		switch (mode) {
		case STATE_DIALOG:
			this.updateOpening();
			break;
		case STATE_RUNNING:
			++tick;
			updateCamera(false);
			update();
			// Order matters: a positive messageTimer overrides the timeout and keeps canAttack
			// true.
			if (this.tick >= this.height) {
				this.canAttack = false;
			}
			if (this.messageTimer > 0) {
				this.canAttack = true;
			}
			break;
		case STATE_INTRO:
			++tick;
			this.updateIntro();
			break;
		case STATE_WAITING_ATTACK:
			++startTick;
			this.updateCamera(false);
			updateAttack();
			break;

		case STATE_PROCESSING_ATTACK:
			this.updateCamera(false);
			updateBlock();
			break;

		case STATE_MENU:
			++tick;
			updateEffects();
			update();
			break;
		case STATE_KEYPAD:
			this.handleSelection2();
			break;
		case STATE_EFFECTS:
			this.updateOptions();
			break;
		case MODE_TIMELINE:
			this.updateTimeline();
			break;
		case STATE_COLLISION:
			this.updateWait();
			break;
		case STATE_GAME_OVER:
			--messageTimer;

			// Counts down the message. It ends once the timer drops below 0, or below 50 if
			// skipped with autoAim. A pending STATE_KEYPAD is swapped for 6, which equals
			// STATE_MENU.
			if (messageTimer < 0
					|| (messageTimer < 50 && this.autoAim)) {
				messageTimer = 0;
				canAttack = false;
				if (nextState == STATE_KEYPAD)
					nextState = 6;
				this.setState(nextState);
			}
			break;
		}

		this.downPressed = false;
		this.blocked = false;
		this.backPressed = false;
		this.autoAim = false;
		this.fireHeld = false;
		this.running = false;
	}

	private void updateOptions() {
		// The cursor stays in 0..1. Confirming with running or autoAim either resumes (0) or
		// restarts (1).
		if (this.keyLeft && cursor > 0) {
			cursor--;
		} else if (this.downHeld && cursor < 1) {
			cursor++;
		}
		if (this.running || this.autoAim) {
			switch (cursor) {
			case 0:
				inventoryCount = 0;
				bulletY = tick + 30;
				cursorDelay = 100;
				this.setState(STATE_RUNNING);
				break;
			case 1:
				this.restartGame();
				break;
			}
		}
		if (this.fireHeld) {
			this.stopSound();
		}
	}

	private void updateTimeline() {
		// Checked before tick is incremented, so the track starts exactly 15 ticks after
		// startTick. All of 56..60 negative selects track 1; otherwise track 4.
		if (tick - startTick == 15) {
			if (GameData.emptyBytes[56] < 0 && GameData.emptyBytes[57] < 0
					&& GameData.emptyBytes[58] < 0
					&& GameData.emptyBytes[59] < 0
					&& GameData.emptyBytes[60] < 0) {
				SoundPlayer.playTrack(1, true);
			} else {
				SoundPlayer.playTrack(4, true);
			}
		}
		++tick;
		if (choiceScroll < lineCount - 1) {
			if (tick % 2 * 2 == 0) {
				--animFrame;
			}
			// A new line scrolls in each time animFrame runs out. It is then reloaded from
			// ROOM_COUNT.
			if (animFrame <= 0) {
				animFrame = ROOM_COUNT;
				++choiceScroll;
			}
		}
		// Hands over once the second-to-last line is reached. With a single line, this happens on
		// the first frame.
		if (choiceScroll == lineCount - 1) {
			this.setState(STATE_COLLISION);
		}
	}

	private void updateWait() {
		++tick;
		// Scrolls with animFrame dropping every tick. It stops one line earlier than the timeline
		// bound, at lineCount - 2.
		if (choiceScroll < lineCount - 2) {
			--animFrame;
			if (animFrame <= 0) {
				animFrame = ROOM_COUNT;
				++choiceScroll;
			}
		}
		if (this.autoAim) {
			SoundPlayer.stopAll();
			engine.setMode((byte) 0);
			engine.switchScreen((byte) 3);
		}
	}

	

	/**
	 * Menu with cursor 0..2. Navigation is ignored while dialogOpen is set. Each key flag is
	 * cleared after use, so a held key moves the cursor once.
	 */
	private void handleSelection2() {

		if (!dialogOpen) {
			if (this.keyLeft) {
				this.keyLeft = false;
				if (cursor > 0)
					--cursor;
			} else if (this.downHeld) {
				this.downHeld = false;
				if (cursor < 2)
					++cursor;
			}
		}

		// The confirm keys are consumed here, so the state entered below does not see the same
		// press.
		if (autoAim || running) {
			if (this.dialogOpen) {
				this.dialogOpen = false;
			}
			
			this.running = false;
			this.autoAim = false;
			this.fireHeld = false;

			switch (cursor) {
			case 0:
				// Choosing to resume from the keypad menu goes to STATE_RUNNING instead of
				// re-entering STATE_KEYPAD.
				if (nextState == STATE_KEYPAD)
					nextState = STATE_RUNNING;

				if (nextState == MODE_TIMELINE) {
					// Music is started here only past 15 ticks. Before that, updateTimeline starts
					// it at its 15-tick mark.
					if (startTick > 15) {
						if (GameData.emptyBytes[56] < 0
								&& GameData.emptyBytes[57] < 0
								&& GameData.emptyBytes[58] < 0
								&& GameData.emptyBytes[59] < 0
								&& GameData.emptyBytes[60] < 0) {
							SoundPlayer.playTrack(1, true);
						} else {
							SoundPlayer.playTrack(4, true);
						}
					}
				}
				this.setState(this.nextState);
				break;
			case 1:
				this.dialogOpen2 = true;
				SoundPlayer.stopAll();
				engine.setMode((byte) 1);
				engine.switchScreen((byte) 5);
				break;
			case 2:
				this.setState(STATE_RUNNING);
				SoundPlayer.stopAll();
				if (SoundPlayer.isSoundEnabled()) {
					SoundPlayer.playTrack(0, false);
				}
				engine.setMode((byte) 1);
				this.stopSound();
				break;
			}

		}

	}

}
