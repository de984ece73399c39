/*
 * Runs a J2ME side-scrolling adventure on a 128-pixel view. updateFrame advances one tick by
 * dispatching on the mode byte, renderScreen draws the matching screen, and handleKeyPress and
 * handleKeyRelease only set boolean flags that the update methods read and then clear. Rooms,
 * enemies, items and door flags live in shared static arrays of GameData and Constants, while this
 * class keeps the player, camera, inventory, trap, cutscene scripts and save/load logic. Cutscenes
 * are small state machines picked by direction and stepped by flags[direction], and they drive
 * play by setting the same input flags a player would. The MIDlet constructor instead runs a
 * splash: it decrypts a packed resource into label numbers and a logo, paint decodes one label per
 * frame, and run paces frames until keyOffset reaches delay; many gameplay methods return early
 * unless a label hash minus keyOffset matches a stored constant.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Two constructors give two roles. The Scene constructor builds the gameplay object used through
 * updateFrame and renderScreen, and the MIDlet constructor builds the splash and loader that uses
 * paint and run. Both share every static field, so what the splash leaves in labels and keyOffset
 * decides whether the gameplay integrity checks pass.
 */
public final class GameCanvas extends Canvas implements GameListener, Runnable {

    /**
     * Set only by the Scene constructor. The MIDlet-built instance leaves it null, so any path
     * that calls getSubState, replaceState or changeState needs the Scene-built instance.
     */
    private Scene engine;


    /**
     * Static fields are shared by every instance of this class and keep their values while the
     * class stays loaded, not just for one canvas.
     * Assigned in the static block before backImage, so it is built first. Since it is public and
     * non-final, any class can replace it at runtime.
     */
    public static BitmapFont dialogue;
    /**
     * Font used for nearly all wrapped and drawn text: messages, banners, journal pages, menus and
     * credits. Its line height becomes ROOM_COUNT, which sizes every text row and scroll step.
     */
    public static BitmapFont backImage;
    /**
     * ROOM_COUNT and maxLines are static final with no initializer, so Java requires each to be
     * assigned exactly once in a static initializer, and nothing can change them afterwards.
     * A blank static final, assigned exactly once in the static block from backImage's line
     * height. Because of that, backImage must be constructed before the assignment runs. Moving
     * the assignment earlier would read a null backImage and fail class initialization.
     */
    private static final int ROOM_COUNT;
    /**
     * Left x where paintBackground starts tiling image 88, recomputed from cameraX2 as -cameraX2 %
     * w - w with w = Constants.imageWidths[88]. For cameraX2 70 and w 32 this gives -6 - 32 = -38,
     * so the first copy starts off-screen and the row scrolls with the camera.
     */
    private static int shakeOffsetX;


    /**
     * Same kind of offset as shakeOffsetX, but for the floor strip of image 14 that
     * paintBackground tiles along y 75.
     */
    private static int counter;
    /**
     * Whether the first floor image is drawn one pixel low or high. paintBackground flips it for
     * each image and restores it afterwards, so the zigzag stays tied to camera position rather
     * than to how often it is drawn.
     */
    private static boolean shakeFlip;


    /**
     * One-shot flag for key -6, cleared at the end of each updateFrame. During play update() stops
     * sound, calls engine.replaceState(1) and stopSound; in the pause and game-over menus it
     * confirms like autoAim.
     */
    private boolean running;


    /**
     * One-shot flag for key -7. During play update() stops all sound and opens the pause screen;
     * in the game-over menu it calls stopSound.
     */
    private boolean fireHeld;
    /**
     * Held flag for key -1 or '2', cleared on release. Despite its name it means up: moveCharacter
     * subtracts gravityStep from agility, and menus and text screens use it to move the cursor or
     * scroll back.
     */
    private boolean keyLeft;
    /**
     * Held flag for key -2 or '8': moves the player down, advances menu cursors and scrolls text
     * forward.
     */
    private boolean downHeld;
    /**
     * Held flag for key -3 or '4': walks left so aimX falls, turns journal pages back and pans the
     * map.
     */
    private boolean leftHeld;
    /**
     * Held flag for key -4 or '6': walks right, turns journal pages forward and pans the map.
     */
    private boolean rightHeld;
    /**
     * One-shot flag for key -5 or '5'. It means interact during play, struggle while grabbed
     * (tickCountdown), confirm in menus, and skip or close text screens. Scripts set it to fake
     * presses.
     */
    private boolean autoAim;
    /**
     * One-shot flag for '*': handleSelection moves the inventory selection one slot left.
     */
    private boolean blocked;
    /**
     * One-shot flag for '#': handleSelection moves the inventory selection one slot right.
     */
    private boolean downPressed;
    /**
     * One-shot flag for '0': handleSelection uses the selected item. The journal also treats it as
     * close, and followCamera as leave the map.
     */
    private boolean backPressed;
    /**
     * When true, updateFrame clears the one-shot flags before dispatching, so only the held
     * direction keys reach the update code that frame.
     */
    public static boolean soundEnabled;


    /**
     * Frames left in STATE_MESSAGE; each frame there subtracts one. While above 0 it also keeps
     * canAttack on in STATE_RUNNING.
     */
    private int messageTimer;


    /**
     * Tick deadline for the message box in STATE_RUNNING: once tick reaches it, canAttack goes
     * off. interact and useItem set it 40 ticks ahead.
     */
    private int height;

    /**
     * Tick when the selected slot's name was shown, or -1. After more than 20 ticks
     * handleSelection replaces the name with the item's description and resets this.
     */
    private int facingIndex;
    /**
     * Game clock in ticks. It advances in the running, intro, scene, opening, ending and credits
     * modes, most timings compare against it, and it is saved with the game.
     */
    private int tick;
    /**
     * Current screen mode; updateFrame and renderScreen switch on it. Change it through setState
     * so the leave and enter steps run; resetGame is the one place that writes it directly.
     */
    private byte mode = STATE_RUNNING;
    /**
     * Mode that was current when setState last ran. Enter steps use it to tell where they came
     * from, and the pause menu and message mode use it as the mode to return to.
     */
    private byte nextState;
    /**
     * Tick at which the current cutscene began, set by setState2; the first-step waits of the
     * scripts measure from it. drawTiles also stamps it when a hanging object first appears.
     */
    private int lastTurn;
    /**
     * Tick when the current cutscene step began, stamped by nextStep. The stairs intro, title and
     * ending reuse it as their start tick, and in STATE_JOURNAL it counts frames to open the
     * panel.
     */
    private int startTick;
    /**
     * Active cutscene id, 0 to 14, or -1 for none. It also indexes flags, so it must be within
     * 0..14 whenever a script step runs.
     */
    private byte direction = -1;
    /**
     * Step number of each of the 15 cutscenes. -1 means never started and setState2 sets 0;
     * several triggers fire only while it is still -1, so a finished scene does not replay. It is
     * saved with the game.
     */
    private byte[] flags = new byte[15];
    /**
     * Tick when the wardrobe object moved; drawTiles plays its animation from here up to the last
     * frame. loadGame backdates it so a saved, already moved wardrobe shows its final frame at
     * once.
     */
    private int lastHitTick;
    /**
     * Tick when a lamp-style door (object anim 29) was opened; drawTiles shows its frame as min(2,
     * tick - lightsOnTick).
     */
    private int lightsOnTick;
    /**
     * Last tick the top banner from showDialog stays up; paintScene draws it while this is at
     * least tick. -42 and -1 keep it hidden.
     */
    private int cutsceneEndTick = -42;


    /**
     * Label drawn under the progress bar, set through showProgress.
     */
    private String title;
    /**
     * Fill colour of the progress bar, set through showProgress.
     */
    private int bubbleColor;
    /**
     * Progress bar value. Above 0, paintScene draws a bar whose fill is bonus >> 1 pixels of a
     * 50-pixel track, so 100 fills it; at 0 or below the top banner may show instead.
     */
    private int bonus = -1;
    /**
     * Rows of text that fit a 67-pixel panel, set to 67 / ROOM_COUNT in the static block; a line
     * height of 13 gives 5. Journal scrolling stops at lineCount - maxLines so the last view stays
     * full.
     */
    private static final int maxLines;


    /**
     * Set when the pause menu hands over to the settings screen; the next drawPauseMenu repaints
     * the scene once under the panel and clears it.
     */
    private boolean dialogOpen2;


    /**
     * Wrapped lines of the top banner, set by showDialog and drawn by paintTextLines.
     */
    private String[] dialogLines;


    /**
     * Wrapped lines of the message box, set by showMessage and drawn by drawMessageList.
     */
    private String[] helpLines;


    /**
     * Wrapped lines of the current scrolling text: opening story, journal or newspaper page, help,
     * ending or credits. Leaving the journal for anything but the pause screen sets it to null.
     */
    private String[] textLines;
    /**
     * Journal page, 1 to 4. Which pages can be reached depends on which page items have been
     * taken, read from the sign of GameData.emptyBytes.
     */
    private int pageIndex;


    /**
     * Title drawn above the journal panel.
     */
    private String caption;


    /**
     * Number of lines in dialogLines; paintTextLines sizes the banner from it.
     */
    private int cursorX;
    /**
     * Number of lines in helpLines; drawMessageList sizes its box from it.
     */
    private int itemCount;


    /**
     * Number of lines in textLines, set again each time textLines is replaced.
     */
    private int lineCount;
    /**
     * First banner line drawn; showDialog always resets it to 0.
     */
    private int dialogLineIndex;



    /**
     * First message-box line drawn; showMessage resets it to 0.
     */
    private int charOffset;
    /**
     * Index of the first visible line of textLines; the scrolling screens add one each time
     * animFrame runs out.
     */
    private int choiceScroll;
    /**
     * Selected entry of the pause menu (0 to 2) or the game-over menu (0 to 1); entering either
     * mode resets it to 0.
     */
    private int cursor;


    /**
     * Image or animation index of the portrait drawn beside the message box, or -1 for a
     * full-width box with no portrait.
     */
    private int endY = -1;


    /**
     * Which size table endY reads: 0 image sizes, 1 animation sizes, 2 frame sizes.
     * drawMessageList and Constants.drawImageFromSet take the same code.
     */
    private int messageColumn;


    /**
     * Whether the message box is drawn. renderScreen checks it in the running, scene and message
     * modes; showMessage turns it on and step code turns it off.
     */
    private boolean canAttack;
    /**
     * Sub-line pixel offset for smooth text scrolling. It starts at ROOM_COUNT and counts down; at
     * 0 it refills and choiceScroll advances one line.
     */
    private int animFrame;


    /**
     * Opening height of the journal panel, set by drawBoardStatus to startTick * 20. updateJournal
     * ignores close presses until it passes 33, that is until the panel has fully opened.
     */
    int count = 0;

    /**
     * Horizontal pan of the floor map in pixels, changed by followCamera and reset by
     * centerCamera.
     */
    private static int cameraX;
    /**
     * Vertical pan of the floor map, changed by followCamera and reset by centerCamera.
     */
    private static int cameraY;
    /**
     * True after resetGame so the first door taken shows the save hint; enterRoom then clears it,
     * and loadGame starts with it false.
     */
    private boolean hasFocus;



    /**
     * Colour code for the one-frame full-screen flash: 1 paints red and 16777215 white; other
     * values fill with the current colour.
     */
    private int bobPhase;
    /**
     * Asks the next paintScene to draw only the flash; that call clears it.
     */
    private boolean flashPending;
    /**
     * Room-title style for paintOverlay: 1 animates the title on a first visit and also blocks
     * input until endFrame, 2 shows it plainly on a revisit.
     */
    private int attempts;
    /**
     * Last tick the room title overlay is drawn. -1 or -42 hide it, and with attempts 1 update()
     * ignores input until tick passes it.
     */
    private int endFrame = -42;
    /**
     * Marks that a cutscene or message interrupted the room title; the next switch to
     * STATE_RUNNING restarts the title for 25 ticks and clears it.
     */
    private boolean animating = false;
    /**
     * Set when a banner was hidden by a message; leaving STATE_MESSAGE then shows the banner for
     * 40 more ticks and clears it.
     */
    private boolean itemUsed = false;


    /**
     * Room label: 'R' followed by (level + 1) * 100 + levelIndex + 1, so floor index 1 and room
     * index 3 give R204. paintOverlay draws it.
     */
    private static String introTitle;
    /**
     * Value returned by Constants.layoutText for introTitle, passed back to Constants.drawClipped.
     */
    private static int fontSize;
    /**
     * Scratch array filled by Constants.layoutText for introTitle; reallocated together with
     * buffer whenever the title length changes.
     */
    private static byte[] labelBytes;



    /**
     * Second scratch array for layoutText and drawClipped, always the same length as labelBytes.
     */
    private static int[] buffer;
    /**
     * Per enemy of the room, by room-local index: whether a sleeper on floor index 1 has been
     * woken. On that floor only woken enemies are updated.
     */
    private static boolean[] visited;
    /**
     * Per enemy: frames of the wake-up animation played so far; it stops at one less than the
     * frame span of animation 35.
     */
    private static int[] counters;
    /**
     * Per enemy on floor index 1: 2 wakes when the player comes near, 1 never wakes.
     * randomizeTiles sets these on room entry.
     */
    private static byte[] tileFlags;
    /**
     * True until the first grab in room 301 has shown its weapon hint.
     */
    private static boolean firstVisit;
    /**
     * Set once any wandering or chasing enemy comes within 80 pixels of the player; resets and
     * room changes clear it.
     */
    private static boolean buttonHeld;
    /**
     * Number of enemies in the current room, the gap between byteBufferD[levelIndex + 1] and
     * byteBufferD[levelIndex]. drawOrder ids below it are enemies, exitIndex is the player,
     * exitIndex + 1 the trap and exitIndex + 2 the roaming figure.
     */
    private static int exitIndex;
    /**
     * Per enemy, the x it is walking towards.
     */
    private static int[] enemyX;
    /**
     * Per enemy, the y it is walking towards.
     */
    private static int[] enemyY;


    /**
     * Per enemy facing: true after it last moved left. It picks the sprite flip, the knock-back
     * direction and the side that detection looks at.
     */
    private static boolean[] active;
    /**
     * Per enemy animation frame counter; it wraps at the frame count of the animation for the
     * enemy's state.
     */
    private static int[] attackTimer;
    /**
     * Tick until which a trapped enemy (state 4) stays before it becomes gone (state 5); each hit
     * sets it 10 ticks ahead.
     */
    private static int bestScore;
    /**
     * Pixels per tick for player walking and for the stairs intro. It starts at 5 and becomes 6
     * the first time any cutscene starts.
     */
    private static int gravityStep;


    /**
     * Player phase, despite the name: 0 idle, 1 walking, 2 setting a trap, 3 grabbed, 5 dying, 6
     * dead. Change it through setPhase so its entry steps run.
     */
    private int inventoryCount;
    /**
     * True while the player faces left; it mirrors the player sprite and picks the side where
     * traps go and where chasers aim.
     */
    private boolean facingLeft;


    /**
     * Player health, 0 to 100. Grabs drain it in tickCountdown, type-13 items restore 50, and at 0
     * or less update() starts the dying phase. paintScene picks the face icon at above 65 and
     * above 30.
     */
    private int cursorDelay;
    /**
     * Struggle meter while grabbed; setPhase(3) starts it at 50 and tickCountdown moves it.
     */
    private int bulletX;
    /**
     * Tick until which the player cannot be grabbed and blinks; set 30 ticks ahead after escaping
     * a grab or continuing from game over.
     */
    private int bulletY;


    /**
     * Player world x in pixels.
     */
    private int aimX;
    /**
     * Player y in pixels, despite the name. moveCharacter keeps it within 75..100, and sortKey
     * uses it as the player's depth.
     */
    private int agility;
    /**
     * Player x at the start of this update, put back when a horizontal move runs into a blocking
     * object.
     */
    private int exitTargetX;
    /**
     * Player y at the start of this update, put back on a vertical collision.
     */
    private int exitTargetY;
    /**
     * x of the walking sprite on the stairs intro; it starts at 0 going up and 128 going down.
     */
    private int introX;
    /**
     * y of the walking sprite on the stairs intro; it moves 3 pixels per tick once x passes 65.
     */
    private int introY;
    /**
     * Room within the current floor. With level it gives the room number (level + 1) * 100 +
     * levelIndex + 1 and the slice byteBufferD[levelIndex]..byteBufferD[levelIndex + 1] of the
     * room's enemies.
     */
    private byte levelIndex;
    /**
     * Current floor, 0 to 2.
     */
    private byte level;


    /**
     * Floor being left on a stair transition. brightness < level means going up, which sets the
     * stairs walk direction and start point.
     */
    private byte brightness;


    /**
     * World x for the player's head overlay, recomputed by updateAnchor from the current body
     * frame.
     */
    private int hintX;
    /**
     * y for the player's head overlay, recomputed by updateAnchor.
     */
    private int hintY;
    /**
     * Free-running counter; divided by 6 and taken mod 2 it alternates the idle head frame.
     */
    private int animFrame2;
    /**
     * Camera left edge in world pixels; every world x is drawn at x - cameraX2.
     */
    private int cameraX2;
    /**
     * Map cell index of the object the player touches, or -1. interact and useItem read it, and
     * moveCharacter refreshes it.
     */
    private int hitIndex;
    /**
     * Player box as x, y, width, height. updateHitbox fills it, findHit tests against it, and
     * shadows reuse its size.
     */
    private static int[] hitBox;
    /**
     * x of the second figure used by cutscenes and the roaming figure, -1 when not placed. Scripts
     * treat it as screen x and shift it against camera moves; updateBall and drawPlayer treat it
     * as world x.
     */
    private static int ballX;
    /**
     * y of the second figure, -1 when not placed; scenes place it at 81.
     */
    private static int ballY;
    /**
     * x the roaming figure in updateBall walks towards; a new target is picked once it gets within
     * 4 pixels.
     */
    private static int doorTarget;
    /**
     * y the roaming figure drifts towards one pixel per tick; on arrival a new one is drawn as 75
     * + Scene.random(25).
     */
    private static int doorOriginal;
    /**
     * Walking direction of the roaming figure, despite the name: true walks left 4 pixels per tick
     * and mirrors its sprite.
     */
    private static boolean gameOver;
    /**
     * Trap hits the roaming figure can still take. It starts at 3; at 0 or below updateBall marks
     * the room's enemies trapped and starts the last scene.
     */
    private static byte effectTimer;
    /**
     * True while the roaming figure flashes after a trap hit; it also blocks further hits until
     * frameCounter has passed.
     */
    private static boolean doorOpened;
    /**
     * Tick until which the roaming figure flashes, 10 ticks after a hit.
     */
    private static int frameCounter;


    /**
     * Inventory of up to 30 item ids in slot order, -1 for empty. Filled slots stay packed from
     * slot 0, since useItem shifts later items down when one is used up.
     */
    private byte[] roomFlags = new byte[30];
    /**
     * Number of filled inventory slots; a new item goes to roomFlags[hudCount].
     */
    private int hudCount;


    /**
     * Selected inventory slot.
     */
    private int activeSlot;
    /**
     * Target scroll of the inventory strip in pixels, activeSlot * 32, since each slot is 32
     * pixels wide.
     */
    private int defendTimer;
    /**
     * Current inventory scroll in pixels; handleSelection eases it towards defendTimer.
     */
    private int healTimer;
    /**
     * Number of stacked type-13 items. The first takes a slot, later ones only raise this count,
     * and using one lowers it, freeing the slot at 0.
     */
    private byte keyCount;


    /**
     * Screen x of the icon flying from a picked-up object to the inventory.
     */
    private int cameraX3;
    /**
     * y of the flying pickup icon; update eases it towards 104.
     */
    private int cameraY2;
    /**
     * Item id of the icon still flying to the inventory, or -1. While set, paintInventory leaves
     * out the last slot.
     */
    private byte lastChoice = -1;
    /**
     * Image id of the flying pickup icon, from spriteForItem.
     */
    private int fogDepth;


    /**
     * World x of a point on the last touched object, despite the name. findHit and scripts set it,
     * and collectItem starts the flying icon there.
     */
    private int gravity;
    /**
     * y of that same point.
     */
    private int hitY;
    /**
     * Tick when the candle flicker began, or -1 while candles idle.
     */
    private int blinkTimer;
    /**
     * Direction argument for the flicker animations, chosen from tick parity when the flicker
     * starts.
     */
    private boolean blinkOn;


    /**
     * Free-running counter; animTick / 6 % 2 alternates the idle candle frames 3 and 4.
     */
    private int animTick;
    /**
     * Tick of the latest lightning flash, or -1 when none.
     */
    private int alertTimer;
    /**
     * True while lightning lights the screen: paintScene fills it pale and draws only tiles and
     * objects visible in that light.
     */
    private boolean alerted;
    /**
     * Type of the placed trap, the item type 5, 6 or 7.
     */
    private int actionType;
    /**
     * Tick when the trap fires, or -1 for no trap; setupTrap sets it to actionReadyTick plus the
     * fire delay.
     */
    private int actionSlot = -1;
    /**
     * Whether the trap can hit. Types 5 and 6 start ready; type 7 waits until an enemy or the
     * roaming figure steps onto it.
     */
    private boolean actionReady = true;
    /**
     * Tick when trap setup finishes; until then the player stays in phase 2 and moving drops the
     * trap.
     */
    private int actionReadyTick;
    /**
     * Setup length in ticks, used to scale the setup progress bar.
     */
    private int reloadTime;
    /**
     * Trap centre and size in world pixels. actionX sits half a trap width beside the player's box
     * on the facing side, actionY is the player's y, and actionW and actionH come from setupTrap.
     */
    private int actionX;
    private int actionY;
    private int actionW;
    private int actionH;
    /**
     * Left edge of the trap's current reach in world x, taken from the current frame's part; -1
     * when nothing can be hit.
     */
    private int doorLeft;
    /**
     * Right edge of that reach, doorLeft plus the part width.
     */
    private int doorRight;
    /**
     * Draw order of up to six ids: enemies 0..exitIndex - 1, then the player, the trap and the
     * roaming figure, with -1 for unused entries. sortSlots keeps them ordered by y.
     */
    private int[] drawOrder = new int[6];
    /**
     * Round-robin index into the hanging-object arrays; drawTiles advances it for each one it
     * updates and wraps it at their length.
     */
    private int itemSlot;


    /**
     * Screen x of up to five hanging objects in room 305; -1 until first drawn.
     */
    public static int[] barrierX;
    /**
     * y of those objects; each frame they drop further until one nears the player's y.
     */
    public static int[] barrierY;
    /**
     * Random horizontal drift of each hanging object, fixed when it first appears.
     */
    public static int[] itemCounts;
    /**
     * Extra vertical step of each hanging object, set to 0 when it appears.
     */
    public static int[] bestScores;
    /**
     * Latched once a hanging object has reached the player; from then on every one tracks the
     * player and the puppet scene may start. Saved with the game.
     */
    public static boolean autoScroll;
    /**
     * Asks paintScene to run drawBarriers once; drawTiles sets it and paintScene clears it.
     */
    public static boolean dirty;
    /**
     * True until the first entry through door code 66 has shown its message.
     */
    public static boolean introShown;


    /**
     * When true the pause menu shows only the resume entry and ignores cursor moves; updateAudio
     * sets it.
     */
    private boolean dialogOpen;
    /**
     * Whether door 44 was open when room 209 closed it again; updateEnemies reopens it once the
     * room is cleared.
     */
    private boolean bonusUnlocked;
    /**
     * Whether the puzzle reminder may still show when the journal is closed on page 4; it shows at
     * most once.
     */
    public static boolean endingUnlocked;


    /**
     * Per-row x offsets, divided by 5, that shift the rows of the animated room title in
     * paintOverlay; rows past the end of the table are drawn centred.
     */
    private int[] keyMap = new int[] { 100, 77, 22, -26, -40, -18, 15, 30,
            17, -9, -25, -17, 5 };
    /**
     * Twenty strings. loadAssets fills them with decimal numbers from the decrypted data, then
     * paint rewrites one per splash frame through decodeString; the integrity checks hash them.
     */
    private static String[] labels;
    /**
     * Encrypted startup blob filled in the static block; loadAssets replaces it with the decrypted
     * bytes and then drops it.
     */
    private static byte[] packedData;
    /**
     * Next labels entry for paint to decode.
     */
    private int decodeIndex = 0;


    /**
     * Target length of one splash frame in milliseconds.
     */
    private int frameDelay;


    /**
     * Total splash time in milliseconds; run loops until keyOffset reaches it.
     */
    private long delay;
    /**
     * Milliseconds counted by the splash loop, one frameDelay per frame. Every integrity check
     * subtracts it from the label hash, so the stored constants assume its final value.
     */
    private static long keyOffset;
    /**
     * Owning MIDlet, used to show the canvas, to end the application when loading fails and to
     * start the game.
     */
    private static MIDlet midlet;
    /**
     * Splash image built from the decrypted data; paint draws it centred.
     */
    private Image logo;
    /**
     * Expected first byte of the packed data, checked by decryptPayload.
     */
    private byte difficulty = 2;
    /**
     * RC4 permutation built by initCipher and advanced by applyCipher.
     */
    private final byte[] keyBuffer = new byte[256];


    /**
     * RC4 index i kept between applyCipher calls.
     */
    private int lastInput;
    /**
     * RC4 index j kept between applyCipher calls.
     */
    private int scrollSpeed;
    /**
     * SHA-1 chaining words, digest0 to digest4, which processBlock adds to for each 64-byte block.
     */
    private int digest0;
    private int digest1;
    private int digest2;
    private int digest3;
    private int digest4;
    /**
     * Bits hashed so far in whole blocks; finishDigest adds the buffered bytes to form the length
     * field.
     */
    private long bitCount;
    /**
     * Bytes waiting in buffer2 for a full block.
     */
    private int bufferLength;
    /**
     * 64-byte buffer for the partial block; finishDigest drops it.
     */
    private byte[] buffer2;
    /**
     * The 80-word message schedule used by processBlock.
     */
    private int[] cellValues;


    /**
     * 0 until the splash loop ends, then 1. paint draws the splash only while it is below 1, and
     * getTimeMillis returns 0 until then.
     */
    private static int initCount;
    // Expected values of the integrity checks below
    private static int checksumValue = 1249314696;
    /**
     * Pairs in use, each compared with hashString(labels[k]) - keyOffset: checksumValue with
     * labels[0] in loadGame, hashB with 1 in collectItem, hashC with 2 in updateScene1, hashD with
     * 3 in drawBoardStatus, checkValue with 4 in checkFlags, hashF with 5 in updateOpening, hashG
     * with 6 in updateAnchor, hashH with 7 in interact, hashL with 11 in setFlag, hashO with 14 in
     * drawStatusIcons and paintBackground, and checkValue2 with 17 in checkSecond.
     */
    private static long hashB = 3170756;
    private static int hashC = 19526;
    private static long hashD = 1249314696;
    private static int checkValue = -779149751;
    private static long hashF = -108681091;
    private static int hashG = -282501177;
    private static long hashH = -1938690742;
    private static int hashI = -1256792633;
    private static long hashJ = 162494330;
    private static int hashK = 466737406;
    private static long hashL = 466737406;
    private static int hashM = -1671684058;
    private static long hashN = -2053446855;
    private static int hashO = -598366446;
    private static long hashP = -1249893607;
    private static int hashQ = -380046988;
    private static long checkValue2 = -108681091;
    private static int hashS = 19526;
    private static long hashT = -155481075;

    /**
     * Mode numbers stored in mode. setState, renderScreen and the scripts also use the raw values:
     * 0 opening, 1 running, 3 stairs intro, 4 text panel, 5 map, 6 scene, 7 pause, 9 game over, 10
     * ending, 11 credits, 12 message.
     */
    private final static byte STATE_INTRO = 3;
    private final static byte STATE_RUNNING = 1;
    private final static byte STATE_JOURNAL = 4;
    private final static byte STATE_MAP = 5;
    private final static byte STATE_SCENE = 6;
    private final static byte STATE_PAUSE = 7;
    private final static byte STATE_CREDITS = 11;
    private final static byte STATE_GAME_OVER = 9;
    private final static byte STATE_ENDING = 10;
    private final static byte STATE_MESSAGE = 12;
    
    private final static byte STATE_DIALOG = 0;

    static {
        // Builds the static tables once when the class is loaded, before either constructor runs.
        labels = new String[20];
        packedData = new byte[519];
        initCount = 0;
        // Order matters here: backImage must exist before ROOM_COUNT reads its line height, and
        // maxLines divides by ROOM_COUNT, so a zero line height would fail class loading.
        dialogue = new BitmapFont((short) 5, Constants.dialogueFontData, (byte) 20, Constants.dialogueFontParams);
        backImage = new BitmapFont((short) 2, Constants.backFontData, (byte) 13, Constants.backFontParams);
        ROOM_COUNT = GameCanvas.backImage.getLineHeight();
        GameCanvas.soundEnabled = false;
        maxLines = 67 / GameCanvas.ROOM_COUNT;
        GameCanvas.labelBytes = null;
        GameCanvas.buffer = null;
        // Three entries per enemy table, so a room can hold at most three enemies; the loops index
        // these by the room-local enemy number.
        GameCanvas.visited = new boolean[3];
        GameCanvas.counters = new int[3];
        GameCanvas.tileFlags = new byte[3];
        GameCanvas.enemyX = new int[3];
        GameCanvas.enemyY = new int[3];
        GameCanvas.active = new boolean[3];
        GameCanvas.attackTimer = new int[3];
        GameCanvas.gravityStep = 5;
        GameCanvas.hitBox = new int[4];
        GameCanvas.ballX = -1;
        GameCanvas.ballY = -1;
        GameCanvas.gameOver = false;
        // Five hanging objects at most; drawTiles wraps itemSlot at this length.
        GameCanvas.barrierX = new int[5];
        GameCanvas.barrierY = new int[5];
        GameCanvas.itemCounts = new int[5];
        GameCanvas.bestScores = new int[5];
        GameCanvas.introShown = true;
        GameCanvas.endingUnlocked = true;
        // The bytes set below are the encrypted blob that loadAssets decrypts. The first byte must
        // equal difficulty for decryptPayload to accept it, and every index from 0 to 518 must be
        // set to fill the array.
        GameCanvas.packedData[0] = 2;
        GameCanvas.packedData[1] = 30;
        GameCanvas.packedData[2] = -113;
        GameCanvas.packedData[3] = 39;
        GameCanvas.packedData[4] = 53;
        GameCanvas.packedData[5] = 123;
        GameCanvas.packedData[6] = -34;
        GameCanvas.packedData[7] = 126;
        GameCanvas.packedData[8] = 68;
        GameCanvas.packedData[9] = -35;
        GameCanvas.packedData[10] = 16;
        GameCanvas.packedData[11] = 3;
        GameCanvas.packedData[12] = -21;
        GameCanvas.packedData[13] = 32;
        GameCanvas.packedData[14] = -87;
        GameCanvas.packedData[15] = 6;
        GameCanvas.packedData[16] = 110;
        GameCanvas.packedData[17] = 84;
        GameCanvas.packedData[18] = 101;
        GameCanvas.packedData[19] = -20;
        GameCanvas.packedData[20] = 95;
        GameCanvas.packedData[21] = -104;
        GameCanvas.packedData[22] = -108;
        GameCanvas.packedData[23] = 92;
        GameCanvas.packedData[24] = -49;
        GameCanvas.packedData[25] = 59;
        GameCanvas.packedData[26] = 31;
        GameCanvas.packedData[27] = -127;
        GameCanvas.packedData[28] = 109;
        GameCanvas.packedData[29] = 74;
        GameCanvas.packedData[30] = 13;
        GameCanvas.packedData[31] = -82;
        GameCanvas.packedData[32] = -86;
        GameCanvas.packedData[33] = -5;
        GameCanvas.packedData[34] = 16;
        GameCanvas.packedData[35] = 55;
        GameCanvas.packedData[36] = -121;
        GameCanvas.packedData[37] = 82;
        GameCanvas.packedData[38] = -50;
        GameCanvas.packedData[39] = -43;
        GameCanvas.packedData[40] = -66;
        GameCanvas.packedData[41] = -28;
        GameCanvas.packedData[42] = -123;
        GameCanvas.packedData[43] = -13;
        GameCanvas.packedData[44] = 76;
        GameCanvas.packedData[45] = -39;
        GameCanvas.packedData[46] = -113;
        GameCanvas.packedData[47] = -110;
        GameCanvas.packedData[48] = -47;
        GameCanvas.packedData[49] = -12;
        GameCanvas.packedData[50] = 106;
        GameCanvas.packedData[51] = 114;
        GameCanvas.packedData[52] = -96;
        GameCanvas.packedData[53] = -64;
        GameCanvas.packedData[54] = -57;
        GameCanvas.packedData[55] = 14;
        GameCanvas.packedData[56] = -8;
        GameCanvas.packedData[57] = 12;
        GameCanvas.packedData[58] = -81;
        GameCanvas.packedData[59] = 13;
        GameCanvas.packedData[60] = -54;
        GameCanvas.packedData[61] = 98;
        GameCanvas.packedData[62] = -74;
        GameCanvas.packedData[63] = 105;
        GameCanvas.packedData[64] = -103;
        GameCanvas.packedData[65] = -76;
        GameCanvas.packedData[66] = 38;
        GameCanvas.packedData[67] = -77;
        GameCanvas.packedData[68] = 44;
        GameCanvas.packedData[69] = -68;
        GameCanvas.packedData[70] = -90;
        GameCanvas.packedData[71] = 74;
        GameCanvas.packedData[72] = 10;
        GameCanvas.packedData[73] = -14;
        GameCanvas.packedData[74] = -125;
        GameCanvas.packedData[75] = 121;
        GameCanvas.packedData[76] = 76;
        GameCanvas.packedData[77] = 55;
        GameCanvas.packedData[78] = 15;
        GameCanvas.packedData[79] = 63;
        GameCanvas.packedData[80] = -123;
        GameCanvas.packedData[81] = 36;
        GameCanvas.packedData[82] = 11;
        GameCanvas.packedData[83] = 38;
        GameCanvas.packedData[84] = 29;
        GameCanvas.packedData[85] = 119;
        GameCanvas.packedData[86] = 99;
        GameCanvas.packedData[87] = 3;
        GameCanvas.packedData[88] = -103;
        GameCanvas.packedData[89] = 57;
        GameCanvas.packedData[90] = -79;
        GameCanvas.packedData[91] = 36;
        GameCanvas.packedData[92] = 89;
        GameCanvas.packedData[93] = 125;
        GameCanvas.packedData[94] = -32;
        GameCanvas.packedData[95] = 80;
        GameCanvas.packedData[96] = 80;
        GameCanvas.packedData[97] = 119;
        GameCanvas.packedData[98] = 67;
        GameCanvas.packedData[99] = 111;
        GameCanvas.packedData[100] = -22;
        GameCanvas.packedData[101] = 55;
        GameCanvas.packedData[102] = -21;
        GameCanvas.packedData[103] = 31;
        GameCanvas.packedData[104] = 43;
        GameCanvas.packedData[105] = -108;
        GameCanvas.packedData[106] = 21;
        GameCanvas.packedData[107] = -92;
        GameCanvas.packedData[108] = 123;
        GameCanvas.packedData[109] = 53;
        GameCanvas.packedData[110] = -68;
        GameCanvas.packedData[111] = -91;
        GameCanvas.packedData[112] = -87;
        GameCanvas.packedData[113] = 34;
        GameCanvas.packedData[114] = 0;
        GameCanvas.packedData[115] = 112;
        GameCanvas.packedData[116] = -41;
        GameCanvas.packedData[117] = 25;
        GameCanvas.packedData[118] = -70;
        GameCanvas.packedData[119] = 63;
        GameCanvas.packedData[120] = 36;
        GameCanvas.packedData[121] = 40;
        GameCanvas.packedData[122] = 109;
        GameCanvas.packedData[123] = 15;
        GameCanvas.packedData[124] = -121;
        GameCanvas.packedData[125] = -49;
        GameCanvas.packedData[126] = 39;
        GameCanvas.packedData[127] = 1;
        GameCanvas.packedData[128] = -21;
        GameCanvas.packedData[129] = -49;
        GameCanvas.packedData[130] = -30;
        GameCanvas.packedData[131] = 31;
        GameCanvas.packedData[132] = -85;
        GameCanvas.packedData[133] = -26;
        GameCanvas.packedData[134] = -126;
        GameCanvas.packedData[135] = -98;
        GameCanvas.packedData[136] = 119;
        GameCanvas.packedData[137] = 121;
        GameCanvas.packedData[138] = 100;
        GameCanvas.packedData[139] = -71;
        GameCanvas.packedData[140] = -78;
        GameCanvas.packedData[141] = 109;
        GameCanvas.packedData[142] = -46;
        GameCanvas.packedData[143] = -37;
        GameCanvas.packedData[144] = 116;
        GameCanvas.packedData[145] = -46;
        GameCanvas.packedData[146] = -73;
        GameCanvas.packedData[147] = 13;
        GameCanvas.packedData[148] = -13;
        GameCanvas.packedData[149] = 9;
        GameCanvas.packedData[150] = -71;
        GameCanvas.packedData[151] = -79;
        GameCanvas.packedData[152] = 100;
        GameCanvas.packedData[153] = -46;
        GameCanvas.packedData[154] = -97;
        GameCanvas.packedData[155] = 63;
        GameCanvas.packedData[156] = -15;
        GameCanvas.packedData[157] = -104;
        GameCanvas.packedData[158] = 59;
        GameCanvas.packedData[159] = 93;
        GameCanvas.packedData[160] = 46;
        GameCanvas.packedData[161] = -22;
        GameCanvas.packedData[162] = -53;
        GameCanvas.packedData[163] = 2;
        GameCanvas.packedData[164] = -88;
        GameCanvas.packedData[165] = 54;
        GameCanvas.packedData[166] = 77;
        GameCanvas.packedData[167] = 110;
        GameCanvas.packedData[168] = 16;
        GameCanvas.packedData[169] = -75;
        GameCanvas.packedData[170] = -116;
        GameCanvas.packedData[171] = -11;
        GameCanvas.packedData[172] = -44;
        GameCanvas.packedData[173] = -37;
        GameCanvas.packedData[174] = -94;
        GameCanvas.packedData[175] = -18;
        GameCanvas.packedData[176] = 50;
        GameCanvas.packedData[177] = 117;
        GameCanvas.packedData[178] = 20;
        GameCanvas.packedData[179] = 1;
        GameCanvas.packedData[180] = 6;
        GameCanvas.packedData[181] = -65;
        GameCanvas.packedData[182] = -88;
        GameCanvas.packedData[183] = -42;
        GameCanvas.packedData[184] = -117;
        GameCanvas.packedData[185] = 97;
        GameCanvas.packedData[186] = -63;
        GameCanvas.packedData[187] = -59;
        GameCanvas.packedData[188] = 68;
        GameCanvas.packedData[189] = -40;
        GameCanvas.packedData[190] = -12;
        GameCanvas.packedData[191] = 114;
        GameCanvas.packedData[192] = -48;
        GameCanvas.packedData[193] = -44;
        GameCanvas.packedData[194] = -2;
        GameCanvas.packedData[195] = 13;
        GameCanvas.packedData[196] = 36;
        GameCanvas.packedData[197] = -43;
        GameCanvas.packedData[198] = -102;
        GameCanvas.packedData[199] = 123;
        GameCanvas.packedData[200] = 56;
        GameCanvas.packedData[201] = -103;
        GameCanvas.packedData[202] = 42;
        GameCanvas.packedData[203] = 0;
        GameCanvas.packedData[204] = -34;
        GameCanvas.packedData[205] = -100;
        GameCanvas.packedData[206] = 37;
        GameCanvas.packedData[207] = -55;
        GameCanvas.packedData[208] = -22;
        GameCanvas.packedData[209] = 69;
        GameCanvas.packedData[210] = 86;
        GameCanvas.packedData[211] = -2;
        GameCanvas.packedData[212] = -49;
        GameCanvas.packedData[213] = -47;
        GameCanvas.packedData[214] = -33;
        GameCanvas.packedData[215] = -32;
        GameCanvas.packedData[216] = -52;
        GameCanvas.packedData[217] = 76;
        GameCanvas.packedData[218] = -14;
        GameCanvas.packedData[219] = 40;
        GameCanvas.packedData[220] = -41;
        GameCanvas.packedData[221] = 83;
        GameCanvas.packedData[222] = -43;
        GameCanvas.packedData[223] = -46;
        GameCanvas.packedData[224] = -121;
        GameCanvas.packedData[225] = 66;
        GameCanvas.packedData[226] = 69;
        GameCanvas.packedData[227] = -70;
        GameCanvas.packedData[228] = 28;
        GameCanvas.packedData[229] = 75;
        GameCanvas.packedData[230] = -45;
        GameCanvas.packedData[231] = -105;
        GameCanvas.packedData[232] = 47;
        GameCanvas.packedData[233] = -30;
        GameCanvas.packedData[234] = 44;
        GameCanvas.packedData[235] = -53;
        GameCanvas.packedData[236] = 2;
        GameCanvas.packedData[237] = -77;
        GameCanvas.packedData[238] = -8;
        GameCanvas.packedData[239] = 6;
        GameCanvas.packedData[240] = 18;
        GameCanvas.packedData[241] = 122;
        GameCanvas.packedData[242] = -98;
        GameCanvas.packedData[243] = 66;
        GameCanvas.packedData[244] = 4;
        GameCanvas.packedData[245] = -68;
        GameCanvas.packedData[246] = -44;
        GameCanvas.packedData[247] = 88;
        GameCanvas.packedData[248] = -66;
        GameCanvas.packedData[249] = 6;
        GameCanvas.packedData[250] = -27;
        GameCanvas.packedData[251] = 84;
        GameCanvas.packedData[252] = 114;
        GameCanvas.packedData[253] = -47;
        GameCanvas.packedData[254] = -59;
        GameCanvas.packedData[255] = -45;
        GameCanvas.packedData[256] = 101;
        GameCanvas.packedData[257] = -47;
        GameCanvas.packedData[258] = -19;
        GameCanvas.packedData[259] = 41;
        GameCanvas.packedData[260] = 95;
        GameCanvas.packedData[261] = 23;
        GameCanvas.packedData[262] = 80;
        GameCanvas.packedData[263] = 104;
        GameCanvas.packedData[264] = -5;
        GameCanvas.packedData[265] = -10;
        GameCanvas.packedData[266] = -102;
        GameCanvas.packedData[267] = 119;
        GameCanvas.packedData[268] = 34;
        GameCanvas.packedData[269] = 54;
        GameCanvas.packedData[270] = 51;
        GameCanvas.packedData[271] = 124;
        GameCanvas.packedData[272] = 106;
        GameCanvas.packedData[273] = -28;
        GameCanvas.packedData[274] = -84;
        GameCanvas.packedData[275] = 49;
        GameCanvas.packedData[276] = -86;
        GameCanvas.packedData[277] = 112;
        GameCanvas.packedData[278] = 87;
        GameCanvas.packedData[279] = -108;
        GameCanvas.packedData[280] = -20;
        GameCanvas.packedData[281] = -110;
        GameCanvas.packedData[282] = -78;
        GameCanvas.packedData[283] = -112;
        GameCanvas.packedData[284] = 14;
        GameCanvas.packedData[285] = -112;
        GameCanvas.packedData[286] = 13;
        GameCanvas.packedData[287] = -39;
        GameCanvas.packedData[288] = 25;
        GameCanvas.packedData[289] = 92;
        GameCanvas.packedData[290] = 60;
        GameCanvas.packedData[291] = 2;
        GameCanvas.packedData[292] = -34;
        GameCanvas.packedData[293] = 120;
        GameCanvas.packedData[294] = 124;
        GameCanvas.packedData[295] = 99;
        GameCanvas.packedData[296] = -39;
        GameCanvas.packedData[297] = -75;
        GameCanvas.packedData[298] = 64;
        GameCanvas.packedData[299] = -23;
        GameCanvas.packedData[300] = 12;
        GameCanvas.packedData[301] = 107;
        GameCanvas.packedData[302] = 103;
        GameCanvas.packedData[303] = 18;
        GameCanvas.packedData[304] = 63;
        GameCanvas.packedData[305] = -8;
        GameCanvas.packedData[306] = -29;
        GameCanvas.packedData[307] = -112;
        GameCanvas.packedData[308] = -43;
        GameCanvas.packedData[309] = -73;
        GameCanvas.packedData[310] = 37;
        GameCanvas.packedData[311] = 55;
        GameCanvas.packedData[312] = 15;
        GameCanvas.packedData[313] = -19;
        GameCanvas.packedData[314] = -1;
        GameCanvas.packedData[315] = 79;
        GameCanvas.packedData[316] = 6;
        GameCanvas.packedData[317] = 113;
        GameCanvas.packedData[318] = -122;
        GameCanvas.packedData[319] = 75;
        GameCanvas.packedData[320] = -16;
        GameCanvas.packedData[321] = -52;
        GameCanvas.packedData[322] = 100;
        GameCanvas.packedData[323] = 94;
        GameCanvas.packedData[324] = -114;
        GameCanvas.packedData[325] = 65;
        GameCanvas.packedData[326] = -114;
        GameCanvas.packedData[327] = 62;
        GameCanvas.packedData[328] = -121;
        GameCanvas.packedData[329] = 53;
        GameCanvas.packedData[330] = -112;
        GameCanvas.packedData[331] = -9;
        GameCanvas.packedData[332] = -23;
        GameCanvas.packedData[333] = -61;
        GameCanvas.packedData[334] = -126;
        GameCanvas.packedData[335] = -123;
        GameCanvas.packedData[336] = -69;
        GameCanvas.packedData[337] = 1;
        GameCanvas.packedData[338] = -67;
        GameCanvas.packedData[339] = -86;
        GameCanvas.packedData[340] = -15;
        GameCanvas.packedData[341] = 4;
        GameCanvas.packedData[342] = -125;
        GameCanvas.packedData[343] = 116;
        GameCanvas.packedData[344] = 90;
        GameCanvas.packedData[345] = 99;
        GameCanvas.packedData[346] = -61;
        GameCanvas.packedData[347] = -101;
        GameCanvas.packedData[348] = -23;
        GameCanvas.packedData[349] = -82;
        GameCanvas.packedData[350] = -51;
        GameCanvas.packedData[351] = 34;
        GameCanvas.packedData[352] = 0;
        GameCanvas.packedData[353] = -99;
        GameCanvas.packedData[354] = -121;
        GameCanvas.packedData[355] = -111;
        GameCanvas.packedData[356] = 67;
        GameCanvas.packedData[357] = -3;
        GameCanvas.packedData[358] = 31;
        GameCanvas.packedData[359] = -113;
        GameCanvas.packedData[360] = -33;
        GameCanvas.packedData[361] = 13;
        GameCanvas.packedData[362] = -14;
        GameCanvas.packedData[363] = -25;
        GameCanvas.packedData[364] = 87;
        GameCanvas.packedData[365] = -63;
        GameCanvas.packedData[366] = 119;
        GameCanvas.packedData[367] = 65;
        GameCanvas.packedData[368] = -42;
        GameCanvas.packedData[369] = 114;
        GameCanvas.packedData[370] = 124;
        GameCanvas.packedData[371] = -84;
        GameCanvas.packedData[372] = -107;
        GameCanvas.packedData[373] = -92;
        GameCanvas.packedData[374] = -115;
        GameCanvas.packedData[375] = 4;
        GameCanvas.packedData[376] = 127;
        GameCanvas.packedData[377] = -80;
        GameCanvas.packedData[378] = -89;
        GameCanvas.packedData[379] = 62;
        GameCanvas.packedData[380] = 102;
        GameCanvas.packedData[381] = 76;
        GameCanvas.packedData[382] = 63;
        GameCanvas.packedData[383] = 124;
        GameCanvas.packedData[384] = 49;
        GameCanvas.packedData[385] = -34;
        GameCanvas.packedData[386] = -83;
        GameCanvas.packedData[387] = 47;
        GameCanvas.packedData[388] = 52;
        GameCanvas.packedData[389] = 97;
        GameCanvas.packedData[390] = -89;
        GameCanvas.packedData[391] = -12;
        GameCanvas.packedData[392] = 43;
        GameCanvas.packedData[393] = 83;
        GameCanvas.packedData[394] = -19;
        GameCanvas.packedData[395] = -86;
        GameCanvas.packedData[396] = -19;
        GameCanvas.packedData[397] = -114;
        GameCanvas.packedData[398] = -48;
        GameCanvas.packedData[399] = 127;
        GameCanvas.packedData[400] = -117;
        GameCanvas.packedData[401] = 72;
        GameCanvas.packedData[402] = -64;
        GameCanvas.packedData[403] = 77;
        GameCanvas.packedData[404] = -27;
        GameCanvas.packedData[405] = 10;
        GameCanvas.packedData[406] = -70;
        GameCanvas.packedData[407] = 11;
        GameCanvas.packedData[408] = 64;
        GameCanvas.packedData[409] = 74;
        GameCanvas.packedData[410] = -65;
        GameCanvas.packedData[411] = -78;
        GameCanvas.packedData[412] = -17;
        GameCanvas.packedData[413] = -119;
        GameCanvas.packedData[414] = -121;
        GameCanvas.packedData[415] = -128;
        GameCanvas.packedData[416] = -69;
        GameCanvas.packedData[417] = -57;
        GameCanvas.packedData[418] = -79;
        GameCanvas.packedData[419] = 111;
        GameCanvas.packedData[420] = -23;
        GameCanvas.packedData[421] = -54;
        GameCanvas.packedData[422] = -74;
        GameCanvas.packedData[423] = -116;
        GameCanvas.packedData[424] = 95;
        GameCanvas.packedData[425] = 95;
        GameCanvas.packedData[426] = 62;
        GameCanvas.packedData[427] = -96;
        GameCanvas.packedData[428] = -109;
        GameCanvas.packedData[429] = -6;
        GameCanvas.packedData[430] = -112;
        GameCanvas.packedData[431] = -23;
        GameCanvas.packedData[432] = -33;
        GameCanvas.packedData[433] = 103;
        GameCanvas.packedData[434] = -112;
        GameCanvas.packedData[435] = -105;
        GameCanvas.packedData[436] = 10;
        GameCanvas.packedData[437] = 74;
        GameCanvas.packedData[438] = 82;
        GameCanvas.packedData[439] = 7;
        GameCanvas.packedData[440] = 31;
        GameCanvas.packedData[441] = 48;
        GameCanvas.packedData[442] = 55;
        GameCanvas.packedData[443] = -75;
        GameCanvas.packedData[444] = 93;
        GameCanvas.packedData[445] = 104;
        GameCanvas.packedData[446] = 13;
        GameCanvas.packedData[447] = -31;
        GameCanvas.packedData[448] = -127;
        GameCanvas.packedData[449] = -70;
        GameCanvas.packedData[450] = -80;
        GameCanvas.packedData[451] = -47;
        GameCanvas.packedData[452] = 10;
        GameCanvas.packedData[453] = -85;
        GameCanvas.packedData[454] = 20;
        GameCanvas.packedData[455] = 56;
        GameCanvas.packedData[456] = 35;
        GameCanvas.packedData[457] = -87;
        GameCanvas.packedData[458] = 18;
        GameCanvas.packedData[459] = -17;
        GameCanvas.packedData[460] = -101;
        GameCanvas.packedData[461] = 106;
        GameCanvas.packedData[462] = -118;
        GameCanvas.packedData[463] = -14;
        GameCanvas.packedData[464] = -76;
        GameCanvas.packedData[465] = 87;
        GameCanvas.packedData[466] = -95;
        GameCanvas.packedData[467] = -45;
        GameCanvas.packedData[468] = -30;
        GameCanvas.packedData[469] = -89;
        GameCanvas.packedData[470] = 48;
        GameCanvas.packedData[471] = 81;
        GameCanvas.packedData[472] = 66;
        GameCanvas.packedData[473] = 12;
        GameCanvas.packedData[474] = -7;
        GameCanvas.packedData[475] = 96;
        GameCanvas.packedData[476] = 15;
        GameCanvas.packedData[477] = -23;
        GameCanvas.packedData[478] = -39;
        GameCanvas.packedData[479] = -83;
        GameCanvas.packedData[480] = 8;
        GameCanvas.packedData[481] = 117;
        GameCanvas.packedData[482] = 116;
        GameCanvas.packedData[483] = 2;
        GameCanvas.packedData[484] = -76;
        GameCanvas.packedData[485] = 78;
        GameCanvas.packedData[486] = -7;
        GameCanvas.packedData[487] = 23;
        GameCanvas.packedData[488] = 7;
        GameCanvas.packedData[489] = -72;
        GameCanvas.packedData[490] = 12;
        GameCanvas.packedData[491] = 122;
        GameCanvas.packedData[492] = 13;
        GameCanvas.packedData[493] = 13;
        GameCanvas.packedData[494] = -61;
        GameCanvas.packedData[495] = 20;
        GameCanvas.packedData[496] = 96;
        GameCanvas.packedData[497] = 37;
        GameCanvas.packedData[498] = -95;
        GameCanvas.packedData[499] = -6;
        GameCanvas.packedData[500] = -108;
        GameCanvas.packedData[501] = 57;
        GameCanvas.packedData[502] = 85;
        GameCanvas.packedData[503] = -29;
        GameCanvas.packedData[504] = 115;
        GameCanvas.packedData[505] = -27;
        GameCanvas.packedData[506] = 124;
        GameCanvas.packedData[507] = -99;
        GameCanvas.packedData[508] = 85;
        GameCanvas.packedData[509] = -121;
        GameCanvas.packedData[510] = -40;
        GameCanvas.packedData[511] = -12;
        GameCanvas.packedData[512] = -120;
        GameCanvas.packedData[513] = 54;
        GameCanvas.packedData[514] = -57;
        GameCanvas.packedData[515] = 8;
        GameCanvas.packedData[516] = 36;
        GameCanvas.packedData[517] = -82;
        GameCanvas.packedData[518] = 46;
    }

    /**
     * Builds the gameplay instance: stores the engine, clears the shared GameData buffers and
     * loads the Constants tables. Game state is set up later by resetGame or loadGame.
     */
    public GameCanvas(Scene scene) {
        dialogOpen = false;
        bonusUnlocked = false;
        engine = scene;

        
        GameData.clearBuffers();

        Constants.updateAnimation(-1, true);
        Constants.load();
    }

    /**
     * Builds the splash instance with 64 ms frames for 2048 ms in all and keyOffset back at 0.
     * loadAssets decrypts the blob before the canvas is shown, so logo is ready for the first
     * paint.
     */
    public GameCanvas(MIDlet midlet, int mode) {
        difficulty = 2;
        frameDelay = 64;
        delay = 2048L;
        keyOffset = 0L;
        GameCanvas.midlet = midlet;
        // If decryption fails here, the MIDlet is told to end before the canvas is shown.
        this.loadAssets();
        this.setFullScreenMode(true);
        Display.getDisplay(GameCanvas.midlet).setCurrent(this);
    }

    /**
     * Smaller of the two values; on a tie it returns val.
     */
    public static int min(int i, int val) {
        return i > val ? val : i;
    }

    /**
     * Larger of the two values.
     */
    private static int max(int i, int val) {
        return i < val ? val : i;
    }

    /**
     * Absolute value by negation; Integer.MIN_VALUE comes back unchanged because its negation
     * overflows.
     */
    private static int abs(int i) {
        return i < 0 ? -i : i;
    }

    /**
     * Starts a new game: the player at x 30, y 87 in room 101 with full health and the two
     * starting items, with door flags, enemy tables and hanging objects reset, then puts the
     * screen in the opening mode with the story text.
     */
    public final void resetGame() {
        tick = 0;
        aimX = 30;
        agility = 87;
        ballY = 81;
        facingLeft = false;
        inventoryCount = 0;
        level = 0;
        levelIndex = 0;
        // -1 keeps bulletY below tick, so the player starts without grab immunity.
        bulletY = -1;
        cursorDelay = 100;
        hudCount = 0;
        pageIndex = 1;
        caption = "家谱";
        // Loads floor 0 before exitIndex reads its byteBufferD entries.
        Constants.loadLevel(level);
        exitIndex = GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex];
        for (int i = 0; i < 6; i++) {
            // Ids 0..exitIndex + 2 are in use and the rest are -1; with two enemies this gives {0,
            // 1, 2, 3, 4, -1}.
            drawOrder[i] = i < exitIndex + 2 + 1 ? i : -1;
        }
        // Snaps the camera, then builds the hitbox and head anchor from the start position.
        updateCamera(true);
        updateHitbox();
        updateAnchor();
        animFrame2 = 2;
        bonus = -1;
        actionSlot = -1;
        // Hides the banner and the room title.
        cutsceneEndTick = -42;
        endFrame = -42;
        activeSlot = 0;
        healTimer = 0;
        defendTimer = 0;
        // No candle flicker or lightning in progress.
        blinkTimer = -1;
        alertTimer = -1;
        alerted = false;
        GameCanvas.buttonHeld = false;

        GameCanvas.firstVisit = true;

        keyCount = 0;

        // The roaming figure can take three hits again.
        effectTimer = 3;

        // Shows the save hint on the first door taken.
        hasFocus = true;

        introShown = true;
        
        facingIndex = -1;

        // Marks every cutscene as never started.
        for (int i = 0; i < flags.length; ++i) {
            flags[i] = -1;
        }

        // flagBuffer and byteBuffer are both cleared over flagBuffer's length, so byteBuffer must
        // be at least as long.
        for (int i = 0; i < GameData.flagBuffer.length; i++) {
            GameData.flagBuffer[i] = false;
            GameData.byteBuffer[i] = 0;
        }

        // initiate all room flags to -1
        for (int i = 0; i < 30; i++) {
            roomFlags[i] = -1;
        }

        // emptyBytes holds item types signed by state: positive means not yet taken, negative
        // means held or used. Taking the absolute value resets every item to not taken.
        for (int i = 0, arrLen = GameData.emptyBytes.length; i < arrLen; ++i) {
            GameData.emptyBytes[i] = (byte) abs(GameData.emptyBytes[i]);
        }
        // Seeds the inventory with items 18 and 19 and marks both taken by negating their type.
        for (byte index = 0; index < 2; ++index) {
            int item = index == 0 ? 18 : 19;
            roomFlags[hudCount] = (byte) item;
            hudCount++;
            GameData.emptyBytes[item] = (byte) -GameData.emptyBytes[item];
        }

        // Doors 39 to 43 and 46 to 49 start open; every other door flag starts closed.
        for (int i = 0, arrLen = GameData.flags.length; i < arrLen; i++) {
            if ((i >= 39 && i <= 43) || (i >= 46 && i <= 49))
                GameData.flags[i] = true;
            else
                GameData.flags[i] = false;
        }

        for (int i = 0, arrLen = GameData.intBuffer.length; i < arrLen; i++) {
            GameData.intBuffer[i] = 0;
        }

        // Revives the first slotC[level] enemies of the floor: state 0 at their spawn x and y from
        // intBufferB and intBufferC.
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

        // Written directly, so no setState leave or enter step runs for this switch.
        mode = STATE_DIALOG;

        // First-visit title animation for room 101, lasting 25 ticks.
        attempts = 1;
        introTitle = new StringBuffer().append("R")
                .append((level + 1) * 100 + levelIndex + 1).toString();

        endFrame = tick + 25;

        // Lays out the title once, reallocating the scratch arrays only when its length changes.
        int length = introTitle.length();
        if (labelBytes == null || labelBytes.length != length) {
            labelBytes = new byte[length];
            buffer = new int[length];
        }

        fontSize = Constants.layoutText(Constants.fontWidths, Constants.charIndex, introTitle,
                labelBytes, buffer);

        SoundPlayer.playTrack(1, false);
        autoAim = false;

        // Story text for the opening screen, wrapped to 100 pixels less the arrow image width and
        // one pixel.
        textLines = backImage
                .wrapText(
                        "\n人的想象是无边无际的. 但是唤醒遗失的记忆总是困难的, 因为过去那一刻的记忆总是悲惨的, 它总是会阻碍着你. 所有从过去的记忆全部是今天你要做什么, 但是你却很少注意到它. 这是1910年, 英格兰.....恶梦在此时此刻发生. 沮丧的安娜一天晚上醒来, 却突然发现自己被困在一个豪宅里, 周围都是饥渴的令人恐惧的鬼魂和恶魔. "
                                .toCharArray(),
                        100 - Constants.imageWidths[6] - 1);
        lineCount = textLines.length;

        choiceScroll = 0;

        // The first line starts a full row low and scrolls up into place.
        animFrame = ROOM_COUNT;

        hitIndex = -1;

        Constants.animFrames[39] = 0;

        GameCanvas.endingUnlocked = true;
        this.animating = false;
        this.itemUsed = false;
        // tick - 2 makes min(2, tick - lightsOnTick) already 2, so lamp doors that are open draw
        // fully lit.
        this.lightsOnTick = this.tick - 2;
        this.dialogOpen = false;
        this.bonusUnlocked = false;

    }

    /**
     * Writes the whole game to record 1 of the 'DT2_' store. The field order here is the save
     * format: loadGame reads the same fields in the same order, so a field added or moved in only
     * one of the two breaks every save.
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

            // Array lengths are not written, so loading relies on each table having the same
            // length as when it was saved.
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

            // The first save adds a record; later saves overwrite record 1.
            if (RecordStoreUtil.getRecordCount("DT2_") == 0) {
                RecordStoreUtil.addRecord2("DT2_", bytes.toByteArray());
            } else {
                RecordStoreUtil.setRecord2("DT2_", 1, bytes.toByteArray());
            }
        } catch (IOException ex) {

            // The record is written only after every field succeeded, so a write error leaves the
            // previous save as it was.
            ex.printStackTrace();
        }
    }

    /**
     * Restores a saved game from record 1 and rebuilds derived state: room enemies, camera,
     * hitbox, title and timers. It does nothing unless the labels[0] integrity check passes.
     */
    public final void loadGame() {
        if (checksumValue != hashString(GameCanvas.labels[0])
                - GameCanvas.keyOffset) {
            return;
        }

        // Recounted below from the non-empty inventory slots.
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

            // The roaming figure always starts with three hits again; effectTimer is not saved.
            effectTimer = 3;

            for (int i = 0, arrLen = GameData.emptyBytes.length; i < arrLen; i++)
                GameData.emptyBytes[i] = data.readByte();
            // Counts filled slots while reading, so hudCount matches the saved inventory.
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
            // Switches to play while still inside the try; after an IOException the rest of this
            // method still runs with whatever was read.
            setState(STATE_RUNNING);
        } catch (IOException ex) {
            System.err.println("Load Game Exception");
            ex.printStackTrace();
        }

        // Marks each enemy of the floor alive (state 0) or gone (state 5) from the saved flagsB;
        // offset is the floor-local index into byteBufferE.
        Constants.loadLevel(level);
        int pos = GameData.intSlots[level];
        int offset = 0;
        {
            while (pos < GameData.intSlots[level + 1]) {
                if (GameData.flagsB[GameData.intSlots[level] + offset])
                    GameData.byteBufferE[offset] = 0;
                else
                    GameData.byteBufferE[offset] = 5;
                pos++;
                offset++;
            }
        }

        // Wake state is not saved; it is cleared here and randomised again on floor index 1.
        for (int i = 0; i < 3; ++i) {
            GameCanvas.visited[i] = false;
        }

        for (int i = 0; i < 3; ++i) {
            GameCanvas.tileFlags[i] = 0;
        }

        if (level == 1) {
            this.randomizeTiles();
        }

        // Wardrobe already moved: backdate lastHitTick so its animation shows the last frame.
        if (GameData.byteBuffer[4] == 1) {
            lastHitTick = -(Constants.animFrameCounts[9] - 1);
        }

        // exitIndex is the gap between consecutive byteBufferD entries. With exitIndex 1, drawOrder
        // becomes {0, 1, 2, 3, -1, -1}, as in resetGame.
        exitIndex = GameData.byteBufferD[levelIndex + 1]
                - GameData.byteBufferD[levelIndex];
        for (int i = 0; i < 6; i++) {
            drawOrder[i] = i < exitIndex + 2 + 1 ? i : -1;
        }
        updateCamera(true);
        updateHitbox();
        updateAnchor();
        introTitle = new StringBuffer().append("R")
                .append((level + 1) * 100 + levelIndex + 1).toString();
        // Revisit-style title: the plain room name for 25 ticks.
        attempts = 2;
        endFrame = tick + 25;
        // Hides any banner.
        cutsceneEndTick = tick - 1;
        // Trap, struggle and flight state are not saved, so they are cleared.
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
        // The save hint is not shown again after loading.
        hasFocus = false;

        facingIndex = -1;

        for (int i = 0, arrLen = GameCanvas.attackTimer.length; i < arrLen; i++) {
            attackTimer[i] = 0;
        }

        pageIndex = 1;
        caption = "家谱";

        Constants.animFrames[39] = 0;

        // The puzzle reminder stays possible only while all five pieces 56 to 60 are still
        // untaken.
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

    /**
     * Leaves sub-state 2 by replacing the engine state with 0; other sub-states are left alone.
     */
    public final void updateNavigation() {
        switch (engine.getSubState()) {
        case 2:
            engine.replaceState((byte) 0);
            break;
        }

    }

    /**
     * Stops audio and opens the pause screen in its one-entry form.
     */
    public final void updateAudio() {
        SoundPlayer.stopAll();
        dialogOpen = true;
        this.setState(STATE_PAUSE);
    }

    /**
     * Advances one frame for the current mode. Flags set by handleKeyPress since the last frame
     * are read by the mode's update and cleared at the end, so each one-shot key acts once.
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
        // Play: advance time, ease the camera, update the player and the world, then decide
        // whether the message box stays up.
        case STATE_RUNNING:
            ++tick;
            updateCamera(false);
            update();
            // Past height the box is hidden, unless a message timer is still running.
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
        // Journal: startTick counts frames here to animate the panel opening.
        case STATE_JOURNAL:
            ++startTick;
            this.updateCamera(false);
            updateJournal();
            break;

        // Map: time stands still; only panning and leaving are handled.
        case STATE_MAP:
            this.updateCamera(false);
            followCamera();
            break;

        // Scene: the script runs first so the keys it sets are seen by update in the same frame.
        case STATE_SCENE:
            ++tick;
            dispatchState();
            update();
            break;
        case STATE_PAUSE:
            this.updatePauseMenu();
            break;
        case STATE_GAME_OVER:
            this.updateOptions();
            break;
        case STATE_ENDING:
            this.updateTimeline();
            break;
        case STATE_CREDITS:
            this.updateWait();
            break;
        case STATE_MESSAGE:
            --messageTimer;

            // Counts down the message. It ends once the timer drops below 0, or below 50 if
            // skipped with autoAim. A pending STATE_PAUSE is swapped for STATE_SCENE.
            if (messageTimer < 0
                    || (messageTimer < 50 && this.autoAim)) {
                messageTimer = 0;
                canAttack = false;
                if (nextState == STATE_PAUSE)
                    nextState = STATE_SCENE;
                this.setState(nextState);
            }
            break;
        }

        // One-shot flags end here; the four direction flags stay set until their keys are
        // released.
        this.downPressed = false;
        this.blocked = false;
        this.backPressed = false;
        this.autoAim = false;
        this.fireHeld = false;
        this.running = false;
    }

    /**
     * Game-over menu: up and down move between continue (0) and back to menu (1), and autoAim or
     * the left soft key confirms.
     */
    private void updateOptions() {
        if (this.keyLeft && cursor > 0) {
            cursor--;
        } else if (this.downHeld && cursor < 1) {
            cursor++;
        }
        if (this.running || this.autoAim) {
            switch (cursor) {
            // Continue: full health, idle phase and 30 ticks of grab immunity, then back to play.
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

    /**
     * Ending text: starts music 15 ticks in and scrolls one pixel every other tick until the last
     * line comes up, then switches to the credits.
     */
    private void updateTimeline() {
        if (tick - startTick == 15) {
            // Track 1 when all five puzzle pieces were taken, otherwise track 4; the same test
            // picks the ending text in setState.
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
            // Parses as (tick % 2) * 2 == 0, which holds on even ticks, so the text moves every
            // other tick.
            if (tick % 2 * 2 == 0) {
                --animFrame;
            }
            if (animFrame <= 0) {
                animFrame = ROOM_COUNT;
                ++choiceScroll;
            }
        }
        if (choiceScroll == lineCount - 1) {
            this.setState(STATE_CREDITS);
        }
    }

    /**
     * Credits: scrolls one pixel per tick and stops two lines before the end; autoAim returns to
     * the main menu.
     */
    private void updateWait() {
        ++tick;
        if (choiceScroll < lineCount - 2) {
            --animFrame;
            if (animFrame <= 0) {
                animFrame = ROOM_COUNT;
                ++choiceScroll;
            }
        }
        if (this.autoAim) {
            SoundPlayer.stopAll();
            engine.replaceState((byte) 0);
            engine.changeState((byte) 3);
        }
    }

    

    /**
     * Pause menu: resume (0), settings (1) or main menu (2). Navigation flags are cleared as soon
     * as they are read, so holding a key moves the cursor once.
     */
    private void updatePauseMenu() {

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

        // Confirm clears the confirm flags first, so the mode switched to does not see the same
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
                // Choosing to resume from the pause menu goes to STATE_RUNNING instead of
                // re-entering STATE_PAUSE.
                if (nextState == STATE_PAUSE)
                    nextState = STATE_RUNNING;

                // Returning to the ending restarts its music if the music had already begun.
                if (nextState == STATE_ENDING) {
                    if (tick - startTick > 15) {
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
            // Settings: asks the next pause paint to redraw the scene and hands control to engine
            // states 1 and 5.
            case 1:
                this.dialogOpen2 = true;
                SoundPlayer.stopAll();
                engine.replaceState((byte) 1);
                engine.changeState((byte) 5);
                break;
            // Main menu: restarts track 0 when sound is on and returns the engine to state 3
            // through stopSound.
            case 2:
                this.setState(STATE_RUNNING);
                SoundPlayer.stopAll();
                if (SoundPlayer.isSoundEnabled()) {
                    SoundPlayer.playTrack(0, false);
                }
                engine.replaceState((byte) 1);
                this.stopSound();
                break;
            }

        }

    }

    /**
     * Text panel: up and down scroll by whole lines within lineCount - maxLines, autoAim or '0'
     * closes it once the panel is open, and when the selected item is the journal (id 20), right
     * and left move between pages whose items are held.
     */
    private void updateJournal() {
        if (keyLeft) {
            if (choiceScroll > 0) {
                choiceScroll--;
            }
        } else if (downHeld && choiceScroll < lineCount - maxLines) {
            choiceScroll++;
        }
        if ((autoAim || backPressed) && count > 33) {
            cutsceneEndTick = -1;
            // Closing on the puzzle page shows the reminder once. Entering play first makes
            // nextState 1, so the message returns to play when it ends.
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
            // Forward: page 2 needs item 43 taken, page 3 item 48, and page 4 any of pieces 56 to
            // 60. Missing pages are skipped, and if nothing lies ahead the index is put back.
            if (rightHeld && pageIndex < 4) {
                pageIndex++;
                switch (pageIndex) {
                    case 2:
                        if (GameData.emptyBytes[43] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月23日\n天气: 微风\n这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.".toCharArray(), 98 - Constants.imageWidths[6]);
                            break;
                        }
                        if (GameData.emptyBytes[48] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月24日\n天气: 多云\n这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ".toCharArray(), 98 - Constants.imageWidths[6]);
                            pageIndex++;
                            break;
                        }
                        // No page 3 item and no piece either: back to page 1.
                        if (GameData.emptyBytes[56] >= 0 && GameData.emptyBytes[57] >= 0 && GameData.emptyBytes[58] >= 0 && GameData.emptyBytes[59] >= 0 && GameData.emptyBytes[60] >= 0) {
                            pageIndex--;
                            break;
                        }
                        caption = "船只谜题";
                        // No page 3 item but a piece is held: jump straight to the puzzle page.
                        pageIndex = pageIndex + 2;
                        break;
                    case 3:
                        if (GameData.emptyBytes[48] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月24日\n天气: 多云\n这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ".toCharArray(), 98 - Constants.imageWidths[6]);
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
                // A new page starts at its first line. The puzzle page keeps the old textLines,
                // because drawBoardStatus draws pieces there instead of text.
                lineCount = textLines.length;
                choiceScroll = 0;
                return;
            }
            // Backward works the same way: page 1 needs item 20, page 2 item 43 and page 3 item
            // 48, falling back to an earlier page or staying put.
            if (leftHeld && pageIndex > 1) {
                pageIndex--;
                switch (pageIndex) {
                    case 1:
                        if (GameData.emptyBytes[20] < 0) {
                            caption = "家谱";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("这栋豪宅从1850年开始属于布朗一家.\n布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n布朗一家喜欢在圣诞节期间出去旅行.".toCharArray(), 98 - Constants.imageWidths[6]);
                            break;
                        }
                        pageIndex++;
                        break;
                    case 2:
                        if (GameData.emptyBytes[43] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月23日\n天气: 微风\n这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.".toCharArray(), 98 - Constants.imageWidths[6]);
                            break;
                        }
                        if (GameData.emptyBytes[20] < 0) {
                            caption = "家谱";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("这栋豪宅从1850年开始属于布朗一家.\n布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n布朗一家喜欢在圣诞节期间出去旅行.".toCharArray(), 98 - Constants.imageWidths[6]);
                            pageIndex--;
                            break;
                        }
                        pageIndex++;
                        break;
                    case 3:
                        if (GameData.emptyBytes[48] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月24日\n天气: 多云\n这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ".toCharArray(), 98 - Constants.imageWidths[6]);
                            break;
                        }
                        if (GameData.emptyBytes[43] < 0) {
                            caption = "日志";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("1895年12月23日\n天气: 微风\n这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.".toCharArray(), 98 - Constants.imageWidths[6]);
                            pageIndex--;
                            break;
                        }
                        if (GameData.emptyBytes[20] < 0) {
                            caption = "家谱";
                            cutsceneEndTick = -1;
                            textLines = backImage.wrapText("这栋豪宅从1850年开始属于布朗一家.\n布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n布朗一家喜欢在圣诞节期间出去旅行.".toCharArray(), 98 - Constants.imageWidths[6]);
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
     * Map panning in 3-pixel steps, stopped by limits taken from the leftmost, rightmost, top and
     * bottom rooms with x scaled by 1/20. Right and left move the map the other way. autoAim
     * recentres on the player's room and '0' returns to play.
     */
    private void followCamera() {
        if (rightHeld) {
            if (cameraX + GameData.shortBufferH[GameData.shortSlots[level] + GameData.leftmostRoom] / 20 > 3) {
                cameraX -= 3;
            }
        } else if (leftHeld && cameraX + (GameData.shortBufferH[GameData.shortSlots[level] + GameData.rightmostRoom] + GameData.roomWidths[GameData.rightmostRoom]) / 20 < 87) {
            cameraX += 3;
        }
        if (downHeld) {
            if (cameraY + GameData.shortBufferI[GameData.shortSlots[level] + GameData.topRoom] > 3) {
                cameraY -= 3;
            }
        } else if (keyLeft && cameraY + GameData.shortBufferI[GameData.shortSlots[level] + GameData.bottomRoom] + 5 < 34) {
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
     * Centres the map on the player: the room's x plus the player's x, scaled by 1/20, lands at
     * 45, and the room's y lands at 18. For room x 400 and aimX 200, cameraX becomes 45 - 30 = 15.
     */
    private void centerCamera() {
        cameraX = 45 - (GameData.shortBufferH[GameData.shortSlots[level] + levelIndex] + aimX) / 20;
        cameraY = 18 - GameData.shortBufferI[GameData.shortSlots[level] + levelIndex];
    }

    /**
     * Runs a set of scripted scenes, picked by direction and stepped by flags[direction]. Each scene
     * works by setting the same key flags a player would press. A direction of -1 marks that no scene
     * is running.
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
     * Eases cameraX2 a third of the way to targetX and refreshes the background offsets as
     * updateCamera does. Integer division stops it short: from 60 towards 90 it goes 70, 76, 80,
     * 83, 85, 86, 87, 88 and then stays.
     */
    private void smoothScroll(int targetX) {
        cameraX2 += (targetX - cameraX2) / 3;
        shakeOffsetX = -cameraX2 % Constants.imageWidths[88] - Constants.imageWidths[88];
        counter = -cameraX2 % Constants.imageWidths[14] - Constants.imageWidths[14];
        // Flips each time cameraX2 crosses another multiple of Constants.imageWidths[14].
        shakeFlip = cameraX2 / Constants.imageWidths[14] % 2 == 0;
    }

    /**
     * Tutorial scene 0 in room 105: the player walks left into the first enemy, the script waits
     * for the grab and fakes struggle presses, swaps item 23 for 25, places it as a trap and waits
     * for the enemy to go, with messages between steps.
     */
    private void updateStart() {
        resetKeys();
        switch (flags[direction]) {
            // Walks left for 10 ticks from the scene start, also pressing up for the first 3.
            case 0:
                if (tick - lastTurn < 3) {
                    keyLeft = true;
                    leftHeld = true;
                    return;
                }
                if (tick - lastTurn < 10) {
                    leftHeld = true;
                    return;
                }
                // Puts the room's first enemy into chase state 1.
                GameData.byteBufferE[GameData.byteBufferD[levelIndex]] = 1;
                nextStep();
                return;
            case 1:
                // Follows the enemy with the camera, 50 pixels to its left, until it reaches grab
                // state 2.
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
                // While grabbed (phase 3), presses autoAim on even ticks to fill the struggle
                // meter; any other phase moves on.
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
                // Finds the slot holding item 23, puts item 25 there, negates item 25's type to
                // mark it taken and selects that slot. If no slot holds 23 nothing changes.
                int slot = 0;
                while (slot < hudCount) {
                    if (roomFlags[slot] != 23) {
                        slot++;
                    } else {
                        GameData.emptyBytes[25] = (byte) (-GameData.emptyBytes[25]);
                        roomFlags[slot] = 25;
                        activeSlot = slot;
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
                // Walks right for four ticks, then sets left and '0' together; update walks,
                // turning left, before handleSelection uses the item, so the trap goes on the
                // left.
                canAttack = false;
                if (tick - startTick < 4) {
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
                // Waits until the first enemy is gone (state 5).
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
            // Ends the scene; flags[0] stays at 16.
            case 16:
                canAttack = false;
                setState((byte) 1);
                return;
        }
    }

    /**
     * Scene 1 in room 112: the camera slides towards the player, the player speaks to the second
     * figure, and the figure walks off to the right.
     */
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
                int target = aimX - 30;
                if (abs(target - cameraX2) < 3) {
                    nextStep();
                }
                // ballX is screen x, so it moves by the same amount smoothScroll adds to cameraX2
                // and the figure keeps its world position.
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
                Constants.updateAnimation(38, false);
                // Walks the ball right 4 or 2 units per tick, depending on whether
                // Constants.animFrames[38] is even.
                ballX = ballX + (Constants.animFrames[38] % 2 == 0 ? 4 : 2);
                // Ends once the figure's anchor has left the 128-pixel view.
                if (ballX - Constants.anchorX[38] > 128) {
                    nextStep();
                    return;
                }
                return;
            case 5:
                canAttack = false;
                if (tick - startTick > 20) {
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

    /**
     * Scene 2, started when a type-6 item is collected: inventory hints, then it selects the slot
     * holding item 33, uses it with '0', opens door 24 and shows the reward banner.
     */
    private void updateSearch() {
        resetKeys();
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
                // If no slot holds item 33, whatever is selected gets used.
                int slot = 0;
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
                // Goes through setFlag, which also opens the paired door.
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

    /**
     * Scene 3 in room 201: the camera slides, then backs off while the figure drifts, lightning
     * flashes twice and the figure vanishes, leaving item 14.
     */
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
                // Clamped so the scroll target is never past GameData.roomWidths[levelIndex]
                // minus 128.
                int target = min(aimX - 128 + 30, GameData.roomWidths[levelIndex] - 128);
                ballX = ballX - ((target - cameraX2) / 3);
                smoothScroll(target);
                if (abs(target - cameraX2) <= 3) {
                    nextStep();
                    return;
                }
                return;
            case 2:
                // The camera backs off gravityStep pixels while the figure's screen x rises by
                // gravityStep - 1, so in the world it drifts 1 pixel left per tick.
                cameraX2 = cameraX2 - gravityStep;
                cameraX2 = max(cameraX2, 0);
                shakeOffsetX = -cameraX2 % Constants.imageWidths[88] - Constants.imageWidths[88];
                counter = -cameraX2 % Constants.imageWidths[14] - Constants.imageWidths[14];
                shakeFlip = cameraX2 / Constants.imageWidths[14] % 2 == 0;
                Constants.updateAnimation(38, false);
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
                    // Saves the figure's world x and y so the pickup icon flies from where it
                    // stood.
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

    /**
     * Scene 4 in room 214: the player walks left, the camera slides to the player, a dialogue
     * runs, the figure walks off and the screen flashes white.
     */
    private void updateScene1() {
        // Runs only while the integrity value matches.
        if (hashC != (hashString(labels[2]) - keyOffset)) {
            return;
        }
        resetKeys();
        switch (flags[direction]) {
            case 0:
                if (tick - lastTurn < 5) {
                    leftHeld = true;
                } else {
                    nextStep();
                }
                break;
            case 1:
                final int target = max(0, aimX - 30);
                if (abs(target - cameraX2) < 3) {
                    nextStep();
                }
                // ballX moves against the camera gap, a third of it at a time. For example, target
                // 90 and cameraX2 60 give ballX -= 10. The step ends once the gap is under 3,
                // where that third would round to 0.
                ballX -= (target - cameraX2) / 3;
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
                    nextStep();
                }
                break;
            case 12:
                canAttack = false;
                ballX += 4;
                // Its walk animation advances only outside the message mode.
                if (mode != 12) {
                    Constants.updateAnimation(38, false);
                }
                if (tick - startTick > 20) {
                    ballX = -1;
                    nextStep();
                    setPending(0xFFFFFF);
                }
                break;
            case 13:
                // The step stays at 13, so the drawTiles trigger, which needs flags[4] at -1, does
                // not start the scene again.
                if (tick - startTick > 1) {
                    ballX = -1;
                    startTick = tick;
                    itemUsed = true;
                    setState((byte) 1);
                }
                break;
            default:
                setState((byte) 1);
                break;
        }
    }

    /**
     * Scene 5, started when a type-7 item is collected: teaches the trap. It selects the slot
     * holding item 45, uses it, waits, starts a candle flicker, backs the player away, then opens
     * door 56 and shows the reward banner.
     */
    private void updateInventory() {
        resetKeys();
        blocked = false;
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
                    // so slot 3 gives defendTimer 96. If no slot holds it, the selection stays as it
                    // was.
                    if (roomFlags[i] == 45) {
                        activeSlot = i;
                        defendTimer = activeSlot * 32;
                        break;
                    }
                }
                startTick = tick;
                backPressed = true;
                nextStep();
                break;
            case 3:
                if (tick - startTick > 20) {
                    nextStep();
                }
                break;
            case 4:
                if (tick - startTick > 20) {
                    nextStep();
                    blinkTimer = tick;
                    blinkOn = true;
                }
                break;
            case 5:
                // nextStep in the previous step stamped startTick, so the player retreats for the
                // first 20 ticks of this step before the message.
                if (tick - startTick < 20) {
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

    // Steps away from the trap set in step 2, which lies on the side the player faced. The trap's
    // x is used, not the facing, because walking turns the player round.
    private void retreat() {
        if (actionX < aimX) {
            rightHeld = true;
        } else {
            leftHeld = true;
        }
    }

    /**
     * Scene 6 in room 302: the camera slides to the player, a long dialogue alternates portraits
     * 16 and 27, the figure walks off, the player gets items 46 and 51, and door 60 opens.
     */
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
                if (abs(target - cameraX2) < 3) {
                    // A 10-tick pause in message mode before the dialogue starts.
                    messageTimer = 10;
                    setState((byte) 12);
                    nextStep();
                }
                ballX -= (target - cameraX2) / 3;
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
                    nextStep();
                }
                break;
            case 22:
                nextStep();
                break;
            case 23:
                Constants.updateAnimation(38, false);
                if (Constants.animFrames[38] % 2 == 0) {
                    ballX += 4;
                } else {
                    ballX += 2;
                }
                if (tick - startTick > 25) {
                    canAttack = false;
                    nextStep();
                }
                break;
            case 24:
                if (tick - startTick > 10) {
                    collectItem((byte) 46);
                    collectItem((byte) 51);
                    showDialog("你得到了2瓶中药试剂.");
                    nextStep();
                }
                break;
            case 25:
                if (tick - startTick > 10) {
                    setFlag(60);
                    showDialog("房间303已打开.");
                    ballX = -1;
                    itemUsed = true;
                    setState((byte) 1);
                }
                break;
            default:
                setState((byte) 1);
                break;
        }
    }

    /**
     * Scene 7, started when room 303 is cleared: the player steps aside, a figure walks in from
     * the far side, speaks, lightning strikes and it leaves item 47.
     */
    private void updateChase() {
        resetKeys();
        switch (flags[direction]) {
            case 0:
                // The player's position picks the side. In the left quarter of the level the
                // player walks left and the figure comes from the right; in the right quarter it
                // is the reverse. In the middle, facingLeft keeps its old value. A width of
                // 512 splits at 128 and 384.
                if (aimX < GameData.roomWidths[levelIndex] / 4) {
                    leftHeld = true;
                    facingLeft = false;
                } else if (aimX > (GameData.roomWidths[levelIndex] / 4) * 3) {
                    rightHeld = true;
                    facingLeft = true;
                }
                if (tick - lastTurn > 2) {
                    nextStep();
                }
                break;
            case 1:
                // Places the figure just outside the view: past the left edge when facingLeft,
                // past the right edge otherwise.
                ballX = facingLeft ? -Constants.animWidths[38] : (128 + Constants.animWidths[38]);
                nextStep();
                break;
            case 2:
                Constants.updateAnimation(38, false);
                ballX += (facingLeft ? 4 : -4);
                // ballX + cameraX2 is the figure's world x. The walk stops once it is within 55
                // pixels of the player.
                if (abs(aimX - (ballX + cameraX2)) < 55) {
                    nextStep();
                }
                break;
            case 3:
                final int target = facingLeft ? max(aimX - 128 + 30, 0) : min(aimX - 30, GameData.roomWidths[levelIndex] - 128);
                if (abs(target - cameraX2) < 3) {
                    messageTimer = 30;
                    setState((byte) 12);
                    nextStep();
                }
                ballX -= (target - cameraX2) / 3;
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
                if (tick - startTick > 2) {
                    alerted = true;
                    alertTimer = tick;
                    nextStep();
                }
                break;
            case 6:
                if (facingLeft) {
                    rightHeld = true;
                } else {
                    leftHeld = true;
                }
                if (tick - startTick > 4) {
                    setPending(0xFFFFFF);
                    nextStep();
                    alertTimer = tick;
                }
                break;
            case 7:
                if (tick - startTick == 4) {
                    alertTimer = tick;
                    alerted = true;
                }
                // After 20 ticks the figure's world x is kept in gravity before ballX is cleared
                // to -1. startTick is renewed, but the step index stays at 7.
                if (tick - startTick > 20) {
                    setPending(0xFFFFFF);
                    gravity = ballX + cameraX2;
                    hitY = 87;
                    ballX = -1;
                    collectItem((byte) 47);
                    setState((byte) 1);
                    startTick = tick;
                }
                break;
        }
    }

    /**
     * Scene 8, started by updateBall in room 306 once the room is clear and the figure reaches the
     * centre: the camera centres on the figure and the room's enemies come back.
     */
    private void updateHidden() {
        switch (flags[direction]) {
            case 0:
                final int target = ballX - 64;
                if (abs(target - cameraX2) < 3) {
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
                Constants.updateAnimation(39, false);
                if (tick - startTick > 20) {
                    nextStep();
                }
                break;
            case 3:
                byte enemyId = 0;
                // Every enemy of the room returns to chase state 1 at its spawn x; its y is kept.
                for (enemyId = 0; enemyId < GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex]; enemyId++) {
                    GameData.byteBufferE[GameData.byteBufferD[levelIndex] + enemyId] = 1;
                    GameData.intBufferD[GameData.byteBufferD[levelIndex] + enemyId] = GameData.intBufferB[GameData.byteBufferD[levelIndex] + enemyId];
                }
                for (int i = 0; i < attackTimer.length; i++) {
                    attackTimer[i] = 0;
                }
                setState((byte) 1);
                break;
        }
    }

    /**
     * Scene 9, entered through door code 13 while the first enemy of room 108 is not gone: the
     * camera pans to it, it speaks, and play resumes.
     */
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
                // Pans to 64 pixels left of the room's first enemy, never below 0.
                final int target = max(0, GameData.intBufferD[GameData.byteBufferD[levelIndex]] - 64);
                smoothScroll(target);
                if (abs(target - cameraX2) <= 3) {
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
                itemUsed = true;
                setState((byte) 1);
                break;
        }
        // Runs after the step, so keys set this frame are cleared before update sees them.
        resetKeys();
    }

    /**
     * Scenes 10 and 11, entered through door codes 43 and 65: notes the shut doors, pans to the
     * first enemy and tells the player to defeat them all.
     */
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
                final int target = max(0, GameData.intBufferD[GameData.byteBufferD[levelIndex]] - 64);
                smoothScroll(target);
                if (abs(target - cameraX2) <= 3) {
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

    /**
     * Scene 12, started by drawBarriers once the hanging objects reach the player.
     */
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
                if (tick - startTick > 5) {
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
                if (tick - startTick > 5) {
                    nextStep();
                }
                break;
            case 4:
                // Sets the step to 0 rather than -1, so drawBarriers, which starts this scene only
                // while flags[12] is -1, does not start it again.
                flags[direction] = 0;
                setState((byte) 1);
                itemUsed = true;
                break;
        }
    }

    /**
     * Scene 13, entered through door code 67: the camera alternates between the figure and the
     * player during the dialogue, then play resumes for the fight.
     */
    private void updateXiaoAnna() {
        switch (flags[direction]) {
            case 0:
                facingLeft = false;
                showMessage("安娜, \"你是谁? \"", 16, 0);
                messageTimer = 60;
                setState((byte) 12);
                nextStep();
                break;
            case 1:
                canAttack = false;
                final int target = max(0, ballX - 64);
                smoothScroll(target);
                if (abs(target - cameraX2) <= 3) {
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
                if (abs(target2 - cameraX2) <= 3) {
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
                if (abs(target3 - cameraX2) <= 3) {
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
                if (abs(target4 - cameraX2) <= 3) {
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

    /**
     * Scene 14, started by updateBall when the roaming figure's hits run out.
     */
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
                // Step 3 lets updateBall see flags[14] > 2 on a later frame and start the ending.
                nextStep();
                setState((byte) 1);
                break;
        }
    }

    /**
     * Moves the script in flags[direction] on by one step and stamps startTick, so every "tick -
     * startTick > n" wait counts from the start of that step. The step is a byte, so it wraps to
     * -128 after 127.
     */
    private void nextStep() {
        startTick = tick;
        flags[direction] = (byte) (flags[direction] + 1);
    }

    // Wraps the text into the width left beside the sprite at endY; -1 uses the full width.
    private void showMessage(final String s, final int endY, final int messageColumn) {
        this.messageColumn = messageColumn;
        // Turns the box on; the caller sets messageTimer and mode 12 to time it. With a 24-pixel
        // portrait the text wraps at 128 - 24 - 4 = 100 pixels.
        canAttack = true;
        this.endY = endY;
        if (endY == -1) {
            helpLines = GameCanvas.backImage.wrapText(s.toCharArray(), 124);
        } else {
            switch (this.messageColumn) {
                case 0:
                    helpLines = GameCanvas.backImage.wrapText(s.toCharArray(), 128 - Constants.imageWidths[this.endY] - 4);
                    break;
                case 1:
                    helpLines = GameCanvas.backImage.wrapText(s.toCharArray(), 128 - Constants.animWidths[this.endY] - 4);
                    break;
                case 2:
                    helpLines = GameCanvas.backImage.wrapText(s.toCharArray(), 128 - Constants.frameWidths[this.endY] - 4);
                    break;
            }
        }
        itemCount = helpLines.length;
        charOffset = 0;
    }

    private void updateOpening() {
        // Runs only while the integrity value matches.
        if (hashF != (hashString(labels[5]) - keyOffset)) {
            return;
        }
        // Counts ticks here so endFrame below is timed from this screen.
        tick++;
        // Up scrolls back 4 pixels per tick while an earlier line exists. A full ROOM_COUNT moves
        // choiceScroll back one line.
        if (keyLeft) {
            if (choiceScroll > 0) {
                animFrame += 4;
            }
            if (animFrame >= GameCanvas.ROOM_COUNT) {
                animFrame = 0;
                choiceScroll--;
            }
        } else if (downHeld) {
            if (choiceScroll < lineCount - 1) {
                animFrame -= 4;
            }
            if (animFrame <= 0) {
                animFrame = GameCanvas.ROOM_COUNT;
                choiceScroll++;
            }
        } else if (choiceScroll < lineCount - 1) {
            animFrame--;
            if (animFrame <= 0) {
                animFrame = GameCanvas.ROOM_COUNT;
                choiceScroll++;
            }
        }
        // The intro ends when autoAim is set or the last line is reached. State 1 is entered
        // first, then state 12 for the opening message, and endFrame marks 25 ticks later.
        if (autoAim || choiceScroll == lineCount - 1) {
            endFrame = tick + 25;
            setState((byte) 1);
            // 50 ticks; updateFrame decrements first and ends a message below 50 on autoAim, so
            // one press closes it.
            messageTimer = 50;
            setState((byte) 12);
            showMessage("安娜, \"我在哪里?\n 先寻找一些物品和线索吧.\"", 16, 0);
        }
    }

    /**
     * One gameplay frame: ambient effects, the player's phase, interaction and menu keys, the
     * flying pickup icon, the trap, inventory keys, enemies and depth order, then per-room door
     * rules. Called from both STATE_RUNNING and STATE_SCENE.
     */
    private void update() {

        // During a first-visit title, input is ignored until endFrame.
        if (this.attempts == 1) {
            if (endFrame > this.tick) {
                resetKeys();
            }
        }

        updateEffects();

        // Remembers the position so moveCharacter can undo a blocked move.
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

            // Trap setup: finishing returns to idle, and moving before then drops the trap.
            case 2:
                if (this.tick > this.actionReadyTick) {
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
                // Dying: flashes red on the first frame, and once animation 33 finishes the player
                // is dead (phase 6, game over).
                if (Constants.animFrames[33] == 0) {
                    setPending(1);
                }

                if (Constants.finished[33]) {
                    setPhase(6);
                    Constants.finished[33] = false;
                }
                Constants.updateAnimation(33, false);

                break;
        }


        // Health gone: start dying and clear the progress bar.
        if (cursorDelay <= 0) {
            setPhase(5);
            this.bonus = 0;
        }

        if (this.autoAim) {
            // Interaction is skipped in room 306.
            if ((this.level != 2) || (this.levelIndex != 5)) {
                this.autoAim = false;

                interact();
            }
        }

        if (this.lastChoice != -1) {
            // The flying icon closes about a quarter of the gap to x 84 and y 104 each frame,
            // rounded up for x: from x 20 the step is (84 - 20 + 2) / 4 = 16. It stops once within
            // 4 of y 104 or when the selection moves.
            int step = ((84 - this.cameraX3) + 2) / 4;
            this.cameraX3 = (this.cameraX3 + step);

            this.cameraY2 += ((104 - this.cameraY2) / 4);
            if (((104 - this.cameraY2) < 4) || blocked || this.downPressed) {
                this.lastChoice = -1;
            }
        }

        if (this.running) {

            SoundPlayer.stopAll();

            this.engine.replaceState((byte) 1);

            stopSound();
        }

        if ((this.fireHeld)) {

            SoundPlayer.stopAll();

            setState((byte) 7);

        }

        this.animFrame2++;

        updateTrap();

        handleSelection();
        // Frame span of the wake-up animation 35.
        int frameSpan = Constants.animStart[36] - Constants.animStart[35];

        // Enemies act only after a first-visit title has finished.
        if (this.attempts != 1 || endFrame <= this.tick) {
            if (level == 1) {
                if (mode != 6 && mode != 12 || direction != 0
                        || flags[0] != 0 && flags[0] != 9 && flags[0] != 8 || mode != 6
                        || direction != 1 || mode != 6 && mode != 12 || direction != 4 || mode != 6 && mode != 12 || direction != 7
                        || mode != 6 && mode != 12 || direction != 6 || mode != 6 && mode != 12 || direction != 3
                        || mode != 6 && mode != 12 || direction != 13 || mode != 6 && mode != 12 || direction != 9
                        || mode != 6 && mode != 12 || direction != 10 || mode != 6 && mode != 12 || direction != 11
                        || mode != 6 && mode != 12 || direction != 13) {
                    // This room's entries are GameData slots byteBufferD[levelIndex] up to
                    // byteBufferD[levelIndex + 1]. visited, counters and tileFlags are indexed by
                    // the entry's position within the room.
                    for (int i = 0; i < GameData.byteBufferD[this.levelIndex + 1] - GameData.byteBufferD[this.levelIndex]; ++i) {
                        if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex] + i] != 5) {
                            // A wakeable sleeper wakes once the player is between 60 pixels left
                            // and 55 pixels right of it.
                            if (tileFlags[i] == 2) {
                                if (aimX < (GameData.intBufferD[GameData.byteBufferD[this.levelIndex] + i] + 55)) {
                                    if (aimX > GameData.intBufferD[GameData.byteBufferD[this.levelIndex] + i] - 60) {
                                        visited[i] = true;
                                    }
                                }
                            }
                            if (visited[i]) {
                                if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex] + i] != 5) {
                                    // While waking, the enemy counts frames in state 1 and the
                                    // progress bar is hidden.
                                    if (counters[i] < frameSpan - 1) {
                                        this.bonus = -1;

                                        counters[i]++;
                                        GameData.byteBufferE[GameData.byteBufferD[this.levelIndex] + i] = 1;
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

        // One sorting pass per frame.
        sortSlots();

        // Rooms 103, 204 and 209 shut their doors again while the first enemy remains, and room
        // 304 returns here; the early return also skips the roaming figure update.
        if ((level == 0)) {
            if ((levelIndex == 2)) {
                if (GameData.flags[5]) {
                    if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex]] != 5) {
                        clearRoomFlags(5);
                        return;
                    }
                }
            }
        }

        if ((level == 1)) {
            if ((levelIndex == 3)) {
                if (GameData.flags[30]) {
                    if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex]] != 5) {
                        clearRoomFlags(30);
                        return;
                    }
                }
            }
        }

        if ((level == 1)) {
            if ((levelIndex == 8)) {
                if (GameData.flags[42]) {
                    if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex]] != 5) {
                        if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex] + 1] != 5) {
                            clearRoomFlags(43);
                            // Remembers whether door 44 was open so updateEnemies can reopen it
                            // once the room is cleared.
                            this.bonusUnlocked = GameData.flags[44];
                            clearRoomFlags(44);
                            return;
                        }
                    }
                }
            }
        }

        if ((level == 2)) {
            if ((levelIndex == 3)) {
                if (GameData.flags[62]) {
                    if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex]] != 5) {
                        if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex] + 1] != 5) {
                            return;
                        }
                    }
                }
            }
        }

        // Room 306 updates the roaming figure outside scenes and messages, and on a first visit
        // only after the title.
        if ((level == 2)) {
            if ((levelIndex == 5)) {
                if (mode != 6)
                    if (mode != 12)
                        if (this.attempts != 1) {
                            updateBall();
                        } else {
                            if (this.tick >= endFrame) {
                                updateBall();
                            }
                        }
            }
        }

    }

    /**
     * True while any of the four direction keys is held.
     */
    private boolean hasMoveInput() {
        return this.rightHeld || this.leftHeld || this.keyLeft || this.downHeld;
    }

    /**
     * Keeps the player 64 pixels from the left of the 128-pixel view, clamped to the room: aimX
     * 300 in a 512-wide room gives min(384, 236) = 236. instant snaps on room entry; otherwise it
     * closes a third of the gap. Then it refreshes the background offsets.
     */
    private void updateCamera(boolean instant) {

        int target = min(GameData.roomWidths[this.levelIndex] - 128, max(this.aimX - 64, 0));


        if (instant) {
            this.cameraX2 = target;
        } else {
            this.cameraX2 += ((target - this.cameraX2) / 3);
        }

        GameCanvas.shakeOffsetX = -this.cameraX2 % Constants.imageWidths[88] - Constants.imageWidths[88];

        GameCanvas.counter = -this.cameraX2 % Constants.imageWidths[14] - Constants.imageWidths[14];

        GameCanvas.shakeFlip = (this.cameraX2 / Constants.imageWidths[14] % 2) == 0;
    }

    /**
     * One bubble-sort pass over drawOrder, swapping neighbours whose sortKey is out of order, so
     * the order settles over a few frames. i + 1 reaches exitIndex + 2, so exitIndex may be at
     * most 3 for the six-entry array.
     */
    private void sortSlots() {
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
     * Depth key for a drawOrder id: an enemy's y, the player's y, the trap's y (-1 with no trap,
     * so it sorts first) or the figure's y.
     */
    private int sortKey(int slot) {
        if (slot < exitIndex) {
            return GameData.intBufferE[GameData.byteBufferD[this.levelIndex] + slot];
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
        // bulletX drops 2 per frame and cursorDelay drops 1 every other frame. Each autoAim press
        // nets +8 (+10 - 2), so about 13 presses from 0 pass 100 and end the phase. At 0 or below,
        // bulletX is held at 1 and bonus is set to 1.
        this.bulletX -= 2;
        if (this.tick % 2 == 0) {
            this.cursorDelay--;
        }

        if (this.autoAim) {
            this.autoAim = false;
            this.bulletX += 10;
            Constants.updateAnimation(32, false);
        }

        // Shows the meter in the progress bar, in colour 255 with an empty title.
        showProgress(this.bulletX, "", 255);
        if (this.bulletX <= 0) {
            this.bulletX = 1;
            this.bonus = 1;
            return;
        }
        if (this.bulletX > 100) {
            setPhase(0);
            this.bonus = 0;
        }
    }

    /**
     * Moves the player one step and resolves collision one axis at a time, horizontal then
     * vertical, undoing each if findHit reports a blocking object. It then checks the door trigger
     * area, clamps the position and advances the walk animation.
     */
    private void moveCharacter() {

        if (this.leftHeld) {
            this.aimX -= gravityStep;
            if (!this.facingLeft) {
                this.facingLeft = true;
            }
        } else if (this.rightHeld) {
            this.aimX += gravityStep;
            if (this.facingLeft) {
                this.facingLeft = false;
            }
        }
        updateHitbox();

        // First-frame parts of kind-3 objects block; a hit restores the x from before this frame.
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

        // The object's next frame part is its trigger area. On a door record whose flag is open,
        // walking toward the door's side enters it: up for anim 29, down for 4, right for 6 and
        // left for 5.
        this.hitIndex = findHit(levelIndex, level * 2, hitBox, true);
        if (this.hitIndex != -1) {

            short entity = Constants.cellIds[level * 2][this.hitIndex];


            if (Constants.recordStart[entity] < Constants.recordStart[entity + 1]) {
                switch (Constants.recordKind[Constants.recordStart[entity]]) {
                    case 1:
                        if (GameData.flags[Constants.recordArg[Constants.recordStart[entity]]]) {

                            if (((keyLeft) && (Constants.objectAnims[entity] == 29)) || ((downHeld) && (Constants.objectAnims[entity] == 4)) || ((rightHeld) && (Constants.objectAnims[entity] == 6))
                                    || ((leftHeld) && (Constants.objectAnims[entity] == 5))) {

                                enterRoom(entity);

                            }
                        }
                        break;
                }

            }
        }

        // y stays within 75..100.
        this.agility = max(75, min(this.agility, 100));

        // Lower rows allow more horizontal room: depth = (agility - 75) >> 1 runs 0..12, so x
        // spans 20..width - 20 at the top and 8..width - 8 at the bottom.
        int depth = this.agility - 75 >> 1;
        this.aimX = max(
                20 - depth,
                min(this.aimX, GameData.roomWidths[this.levelIndex] - 20 + depth));

        updateHitbox();

        Constants.updateAnimation(31, false);

        updateAnchor();
    }

    /**
     * Scans the five columns around the player in every row for type-9 cells whose object is kind
     * 3, and returns the first cell whose chosen frame part overlaps box, or -1. The frame is the
     * object's first one, or the next with nextFrame; anim 9 uses frame 2 once door flag 18 is
     * set. On a hit it stores a point of the object in gravity and hitY.
     */
    private final int findHit(int room, int layer, int[] box, boolean nextFrame) {
        int tile;
        int startColumn = max(this.aimX / Constants.tileWidths[level] - 2, 0);
        int endColumn = min(this.aimX / Constants.tileWidths[level] + 2, GameData.roomWidths[room] / Constants.tileWidths[level]);

        for (int row = 0; row < Constants.rowCounts[level]; ++row) {
            for (int column = startColumn; column < endColumn; ++column) {
                if ((tile = Constants.mapCells[layer][column + GameData.roomColumns[room] + (Constants.mapWidths[level] * row)]) != -1) {
                    byte tileType = Constants.cellKinds[layer][tile];
                    short entity = Constants.cellIds[layer][tile];
                    if (tileType == 9) {
                        if (Constants.objectKinds[entity] == 3) {
                            byte kindIndex = Constants.objectAnims[entity];
                            int top = row * Constants.tileHeights[level] + Constants.objectOffsetsY[entity] - Constants.anchorY[kindIndex];
                            int left = column * Constants.tileWidths[level] + Constants.objectOffsetsX[entity] - Constants.anchorX[kindIndex];
                            int frame = Constants.frameStarts[Constants.animStart[kindIndex]] + (nextFrame ? 1 : 0);

                            if ((kindIndex == 9) && (GameData.flags[18])) {
                                frame = Constants.frameStarts[Constants.animStart[kindIndex] + 2];
                            }

                            if ((frame < Constants.frameStarts[Constants.animStart[kindIndex + 1]]) && (left + Constants.partX[frame] + Constants.partWidth[frame] >= box[0])) {
                                if ((box[0] + box[2] >= left + Constants.partX[frame]) && (top + Constants.partY[frame] + Constants.partHeight[frame] >= box[1]) && (box[1] + box[3] >= top + Constants.partY[frame])) {
                                    --frame;

                                    this.gravity = left + Constants.partX[frame] + (Constants.partWidth[frame] >> 1);
                                    this.hitY = top + Constants.partY[frame];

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

    /**
     * Handles the interact key on the touched object by walking its records: doors show their room
     * number, item lists hand out the first untaken item, hints show text, and puzzle objects
     * count tries or react to flags. With no object, or nothing handled, a default banner shows.
     */
    private void interact() {

        // Integrity check: interaction does nothing unless the hash of labels[7], minus keyOffset,
        // equals hashH.
        if ((GameCanvas.hashH != (hashString(GameCanvas.labels[7]) - GameCanvas.keyOffset))) {
            return;
        }

        boolean flag = false;
        if (this.hitIndex != -1) {
            short entity = Constants.cellIds[this.level * 2][this.hitIndex];

            for (int action = Constants.recordStart[entity]; action < Constants.recordStart[entity + 1]; ++action) {
                byte type;
                switch (type = Constants.recordKind[action]) {
                    case 1:
                        // The target room comes from the second record's argument: room (level +
                        // 1) * 100 + num + 1.
                        byte num = GameData.doorRooms[Constants.recordArg[Constants.recordStart[entity] + 1]];

                        // Five door objects have fixed texts; object 105 reports a missing code
                        // until door flag 20 is set.
                        if ((entity == 105) && (!GameData.flags[20])) {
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
                        // Item lists run only from the first record. Each id is tried in turn and
                        // the first one collected ends the loop; a type-9 item also shows a code
                        // hint.
                        if (action == Constants.recordStart[entity]) {
                            int i = 0;
                            byte item;
                            do {
                                if ((item = Constants.recordArg[Constants.recordStart[entity] + i]) != -1) {
                                    if (GameData.emptyBytes[(item)] == 9) {
                                        this.messageTimer = 60;
                                        setState((byte) 12);
                                        String s = "安娜, \" 408-562?\"";
                                        showMessage(s, 16, 0);
                                        flag = true;
                                    }
                                }
                                if (item != -1 && collectItem(item)) {
                                    flag = true;
                                    break;
                                }
                                i++;
                            }
                            while (Constants.recordStart[entity] + i < Constants.recordStart[entity + 1]);
                        }
                        break;
                    case 6:
                        showDialog(GameData.hints[Constants.recordArg[action]]);
                        if ((((entity == 8) && (GameData.flagBuffer[1])) || ((entity == 16) && (GameData.flagBuffer[2]))) || ((entity == 18) && (GameData.flagBuffer[3]))) {
                            showDialog("安娜, \" 现在看起来整齐了. \"");
                        }
                        flag = true;
                        break;
                    case 8:
                        flag = true;
                        // Puzzle objects already solved (flagBuffer set) fall through to the
                        // default banner.
                        if (GameData.flagBuffer[Constants.recordArg[action]]) {
                            flag = false;
                        } else {
                            switch (Constants.recordArg[action]) {
                                case 4:
                                    this.lastHitTick = this.tick;
                                    if (!GameData.flags[18]) {
                                        this.messageTimer = 60;
                                        setState((byte) 12);
                                        showMessage("安娜, \" 哎呀! 衣橱移动了!\"\n房间112打开了!", 16, 0);
                                    }

                                    GameData.byteBuffer[Constants.recordArg[action]]++;
                                    this.height = this.tick + 40;

                                    setFlag(18);
                                    GameData.flagBuffer[4] = true;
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
                                case 12:
                                    // Counted tries: two failures, then item 22 on the third and
                                    // item 28 on the fourth, which also marks it solved.
                                    GameData.byteBuffer[Constants.recordArg[action]]++;

                                    if (GameData.byteBuffer[Constants.recordArg[action]] < 3) {
                                        showDialog("它是锁着的! 再试一遍!");
                                        break;
                                    }

                                    if (GameData.byteBuffer[Constants.recordArg[action]] == 3) {
                                        collectItem((byte) 22);
                                        break;
                                    }
                                    if (GameData.byteBuffer[Constants.recordArg[action]] == 4) {
                                        collectItem((byte) 28);
                                        GameData.flagBuffer[12] = true;
                                        break;
                                    }

                                    break;
                                case 14:
                                    // The third try gives item 15, and any later try marks it
                                    // solved.
                                    GameData.byteBuffer[Constants.recordArg[action]]++;


                                    if (GameData.byteBuffer[Constants.recordArg[action]] < 3) {
                                        showDialog("这里一定有什么东西! 再试一遍!");
                                        break;
                                    }
                                    if (GameData.byteBuffer[Constants.recordArg[action]] == 3) {
                                        collectItem((byte) 15);
                                        break;
                                    }
                                    GameData.flagBuffer[14] = true;

                                    break;

                                case 15:
                                    // The first use gives item 34, the second item 32, which marks
                                    // it solved.
                                    GameData.byteBuffer[Constants.recordArg[action]]++;


                                    if (GameData.byteBuffer[Constants.recordArg[action]] == 1) {
                                        collectItem((byte) 34);
                                        break;
                                    }
                                    if (GameData.byteBuffer[Constants.recordArg[action]] == 2) {
                                        collectItem((byte) 32);
                                        GameData.flagBuffer[15] = true;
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
                                    GameData.byteBuffer[11]++;
                                    GameData.flagBuffer[11] = true;
                                    break;
                                case 6:
                                    showDialog("安娜, \" 这个很难打开. 我需要找到其他的东西来撬开它. \"");


                                    break;

                                // Case 0 is solved through useItem instead, so here it shows the
                                // default banner.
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

    /**
     * Takes item itemId when its type is still positive (untaken) and fewer than 30 slots are
     * full, negating its type, starting its flying icon and announcing it. Returns true only when
     * taken. Page items (types 24, 25, 27) take no slot: they select the journal, set its page and
     * queue '0' so it opens. A later type-13 item only raises keyCount.
     */
    private boolean collectItem(byte itemId) {

        // Collects nothing unless the labels[1] check passes.
        if ((GameCanvas.hashB != (hashString(GameCanvas.labels[1]) - GameCanvas.keyOffset))) {
            return false;
        }


        if ((GameData.emptyBytes[itemId] > 0 && this.hudCount < 30)) {
            if (GameData.emptyBytes[itemId] == 13) {
                ++this.keyCount;
            }
            if (GameData.emptyBytes[itemId] == 4) {
                this.caption = "家谱";
                this.messageTimer = 60;
                setState((byte) 12);
                String message = "安娜, \"有几页缺失了. \"";
                showMessage(message, 16, 0);
            }
            // Type 25 opens journal page 3 and type 24 page 2.
            if ((GameData.emptyBytes[itemId] == 25) || (GameData.emptyBytes[itemId] == 24)) {
                this.pageIndex = (GameData.emptyBytes[itemId] == 25) ? 3 : 2;

                this.lastChoice = itemId;
                fogDepth = spriteForItem(26);
                this.cameraX3 = (this.gravity - this.cameraX2);
                this.cameraY2 = this.hitY;
                GameData.emptyBytes[itemId] = (byte) -GameData.emptyBytes[itemId];
                // Selects the slot whose item type is 4, the journal; if several match, the last
                // wins.
                for (int slot = 0; slot < this.hudCount; ++slot) {
                    if (-GameData.emptyBytes[roomFlags[slot]] == 4) {
                        this.activeSlot = slot;
                    }
                }
                this.caption = "日志";
                this.backPressed = true;
                this.defendTimer = (this.activeSlot * 32);
            } else if (GameData.emptyBytes[itemId] == 27) {
                this.pageIndex = 4;

                this.lastChoice = itemId;
                fogDepth = spriteForItem(26);
                this.cameraX3 = (this.gravity - this.cameraX2);
                this.cameraY2 = this.hitY;
                GameData.emptyBytes[itemId] = (byte) -GameData.emptyBytes[itemId];

                for (int slot = 0; slot < this.hudCount; ++slot) {
                    if (-GameData.emptyBytes[roomFlags[slot]] == 4) {
                        this.activeSlot = slot;
                    }
                }

                this.caption = "船只谜题";
                this.backPressed = true;
                this.defendTimer = (this.activeSlot * 32);
            } else if ((GameData.emptyBytes[itemId] == 13) && (this.keyCount > 1)) {
                this.lastChoice = itemId;
                fogDepth = spriteForItem(GameData.emptyBytes[itemId]);
                this.cameraX3 = (this.gravity - this.cameraX2);
                this.cameraY2 = this.hitY;
                GameData.emptyBytes[itemId] = (byte) -GameData.emptyBytes[itemId];

                for (int slot = 0; slot < this.hudCount; ++slot) {
                    if (-GameData.emptyBytes[roomFlags[slot]] == 13) {
                        this.activeSlot = slot;
                    }
                }

                this.defendTimer = (this.activeSlot * 32);
            } else {
                if (this.lastChoice != -1) {
                    this.roomFlags[(this.hudCount - 1)] = this.lastChoice;
                }
                this.lastChoice = itemId;
                fogDepth = spriteForItem(GameData.emptyBytes[itemId]);
                this.cameraX3 = (this.gravity - this.cameraX2);
                this.cameraY2 = this.hitY;

                this.roomFlags[this.hudCount] = itemId;
                this.activeSlot = this.hudCount;
                this.defendTimer = (this.activeSlot * 32);

                this.hudCount++;

                GameData.emptyBytes[itemId] = (byte) -GameData.emptyBytes[itemId];
            }


            // Announces by the new type, read back by negating. Types 6 and 7 start scenes 2 and 5
            // instead, only while those scenes have never run.
            switch (-GameData.emptyBytes[itemId]) {
                case 1:

                case 2:

                case 3:

                    showDialog("你得到了" + GameData.labels[itemId] + "!");
                    break;

                case 4:
                    showDialog("你得到了一本破碎的" + GameData.labels[itemId] + "!");
                    break;

                case 5:
                    showDialog("你得到了一件武器, " + GameData.descriptions[itemId] + "!");
                    break;

                case 6:
                    if (this.flags[2] == -1) {
                        setState2((byte) 2);
                    }

                    break;
                case 7:
                    if (this.flags[5] == -1) {
                        setState2((byte) 5);
                    }

                    break;
                case 14:
                    showDialog("你得到了一件武器, " + GameData.descriptions[itemId] + "!");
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
                            showDialog("你得到了" + GameData.labels[itemId] + " 船只谜题!");

                            break;

                    }
                    break;
                default:
                    showDialog("你得到了" + GameData.labels[itemId] + "!");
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
     * facingLeft cases use -10, so facing doesn't move it.
     */
    private void updateHitbox() {
        this.hitBox[0] = this.aimX + (this.facingLeft ? -10 : -10);
        this.hitBox[1] = this.agility - 3;
        this.hitBox[2] = 20;
        this.hitBox[3] = 8;
    }

    /**
     * Places the head overlay from the current frame of player animation 31: the part's x relative
     * to the anchor, mirrored when facing left. Nothing changes unless the labels[6] check passes.
     */
    private void updateAnchor() {
        if ((GameCanvas.hashG != (hashString(GameCanvas.labels[6]) - GameCanvas.keyOffset))) {
            return;
        }

        short frame = Constants.frameStarts[Constants.animStart[31] + Constants.animFrames[31]];
        this.hintX = this.aimX + (this.facingLeft ? (Constants.anchorX[31] - Constants.partX[frame]) : (Constants.partX[frame] - Constants.anchorX[31]));
        this.hintY = this.agility + Constants.partY[frame] - Constants.anchorY[31];
    }


    /**
     * Opens door flag and its pair and plays track 2; nothing happens, not even the sound, unless
     * the labels[11] check passes.
     */
    private static void setFlag(int flag) {
        if ((GameCanvas.hashL != (hashString(GameCanvas.labels[11]) - GameCanvas.keyOffset))) {
            return;
        }

        SoundPlayer.playTrack(2, false);
        GameData.flags[flag] = true;
        GameData.flags[GameData.pairedDoors[flag]] = true;
    }

    private static void clearRoomFlags(int index) {
        GameData.flags[index] = false;
        // Clears the flag and its paired flag, whose index is taken from pairedDoors.
        GameData.flags[GameData.pairedDoors[index]] = false;
    }

    /**
     * Starts cutscene newDirection at step 0 from this tick, clearing input, and enters scene
     * mode.
     */
    private void setState2(byte newDirection) {
        resetKeys();
        this.direction = newDirection;
        flags[this.direction] = 0;
        lastTurn = tick;
        setState((byte) 6);
    }

    /**
     * Walks through the door whose object index is given: records when the old room was left,
     * changes floor for the four stair codes, starts door-triggered scenes, then moves to the
     * target room, resets its enemies and places the player at the door's arrival point.
     */
    private void enterRoom(int index) {
        itemUsed = false;
        hitIndex = -1;
        buttonHeld = false;
        SoundPlayer.stopAll();
        canAttack = false;
        short start = Constants.recordStart[index];
        byte code = Constants.recordArg[start + 1];
        // intBuffer holds the last tick each room was entered or left; 0 means never visited.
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
        // On floor 3 every enemy of the floor revives on each door taken.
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
        // Door-triggered scenes; each sets animating so the title restarts when the scene hands
        // back to play.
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
            // Places the figure in the middle of the room at y 81 if it is not placed yet.
            if (ballX == -1 || ballY == -1) {
                ballX = GameData.roomWidths[levelIndex] / 2;
                doorTarget = ballX;
                ballY = 81;
                doorOriginal = ballY;
            }
            setState2((byte) 13);
            animating = true;
            clearRoomFlags(67);
        }
        levelIndex = GameData.doorRooms[code];
        exitIndex = GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex];
        for (int i = 0; i < 6; i++) {
            drawOrder[i] = i < exitIndex + 2 + 1 ? i : -1;
        }
        // A revisit respawns enemies at their spawn points; on a first visit they stay where they
        // are.
        resetEnemyPositions(GameData.intBuffer[levelIndex + GameData.shortSlots[level]] == 0 ? 0
                : tick - GameData.intBuffer[levelIndex + GameData.shortSlots[level]]);
        int pos = GameData.byteBufferD[levelIndex];
        int offset = 0;
        // Enemies not trapped or gone return to wander state 0 and take their current spot as
        // target.
        while (pos < GameData.byteBufferD[levelIndex + 1]) {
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
        aimX = GameData.arrivalX[code];
        agility = GameData.arrivalY[code];
        introTitle = new StringBuffer().append("R").append((level + 1) * 100 + levelIndex + 1).toString();
        // first visit of this room
        if (GameData.intBuffer[levelIndex + GameData.shortSlots[level]] == 0) {
            attempts = 1;
            endFrame = tick + 25;
            int length = introTitle.length();
            if (labelBytes == null || labelBytes.length != length) {
                labelBytes = new byte[length];
                buffer = new int[length];
            }
            fontSize = Constants.layoutText(Constants.fontWidths, Constants.charIndex, introTitle, labelBytes, buffer);
            // Room 105 runs the tutorial instead of the title.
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
        // The save hint shows on the first door of a new game.
        if (hasFocus) {
            hasFocus = false;
            messageTimer = 60;
            setState((byte) 12);
            showMessage("\u8981\u4fdd\u5b58\u6e38\u620f\u72b6\u6001, \u9009\u62e9\u4fdd\u5b58\u4e4b\u4e66, \u7136\u540e\u63090\u53f7\u952e.",
                    40, 0);
            endFrame = height + 25;
            animating = true;
        }
        facingIndex = -1;
        // A started scene hides the title; it restarts when play resumes.
        if (animating) {
            endFrame = -1;
        }
    }

    /**
     * For each enemy of a room on floor index 1, picks whether it wakes near the player (2) or
     * stays asleep (1) and resets its wake state. Rooms 204, 209 and 214 always use 2.
     */
    private void randomizeTiles() {
        for (int i = 0; i < GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex]; i++) {
            if (levelIndex != 3 && levelIndex != 8 && levelIndex != 13) {
                if (Scene.random(2) == 0) {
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

    /**
     * Inventory keys: '0' uses the selected item, snapping the scroll first; '*' and '#' move the
     * selection and show the item's name, and its description follows after 20 ticks. Then the
     * scroll eases towards the selection.
     */
    private void handleSelection() {
        if (backPressed) {
            backPressed = false;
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
        if (facingIndex != -1 && tick - facingIndex > 20) {
            showDialog(GameData.descriptions[roomFlags[activeSlot]]);
            if (tick - facingIndex > 20) {
                facingIndex = -1;
            }
        }
        // ease the scroll position towards the selected slot
        if (defendTimer > healTimer) {
            // Moves a third of the gap but at least one pixel, so it always lands: from 0 towards
            // 96 it goes 32, 53, 67, 76 and on.
            healTimer += max((defendTimer - healTimer) / 3, 1);
            return;
        }
        if (defendTimer < healTimer) {
            healTimer += min((defendTimer - healTimer) / 3, -1);
        }
    }

    /**
     * Uses the item in slot index by its type. Keys open matching doors, the journal and paper
     * items open the text panel, types 5 to 7 set a trap, and other types act on the touched
     * object. When used is set the item is removed. Nothing is usable in phase 3 or above.
     */
    private void useItem(int index) {
        if (inventoryCount >= 3) {
            return;
        }
        int used = 0;
        switch (-GameData.emptyBytes[roomFlags[index]]) {
            case 1:
            case 2:
            case 3:
                if (hitIndex != -1) {
                    short slot = Constants.cellIds[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (Constants.recordStart[slot + 1] == Constants.recordStart[slot]) {
                        return;
                    }
                    if (Constants.recordKind[start] == 1) {
                        // A key opens the door whose flag equals the key's itemParams value.
                        if (GameData.itemParams[roomFlags[index]] == Constants.recordArg[start]) {
                            if (Constants.objectAnims[slot] == 29) {
                                lightsOnTick = tick;
                            }
                            setFlag(Constants.recordArg[start]);
                            byte room = GameData.doorRooms[Constants.recordArg[Constants.recordStart[slot] + 1]];
                            showDialog(new StringBuffer().append("\u623f\u95f4").append((level + 1) * 100 + room + 1)
                                    .append(" \u5df2\u6253\u5f00.").toString());
                            used = 1;
                            break;
                        }
                        if (GameData.itemParams[roomFlags[index]] == 34 && Constants.recordArg[start] == 31) {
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
                    short slot = Constants.cellIds[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (Constants.recordKind[start] == 8 && Constants.recordArg[start] == 0) {
                        GameData.byteBuffer[Constants.recordArg[start]]++;
                        used = 1;
                        if (GameData.byteBuffer[Constants.recordArg[start]] == 2) {
                            collectItem((byte) 2);
                        }
                    }
                }
                break;
            case 9:
                showDialog(GameData.descriptions[31]);
                if (hitIndex != -1) {
                    short slot = Constants.cellIds[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (slot == 105) {
                        used = 1;
                        setFlag(Constants.recordArg[start]);
                        byte room = GameData.doorRooms[Constants.recordArg[Constants.recordStart[slot] + 1]];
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
                    short slot = Constants.cellIds[level * 2][hitIndex];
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
                    // The save book refuses on floor 3 and in rooms where any enemy is below state
                    // 4.
                    if (level == 2) {
                        showMessage("\u5728\u7b2c3\u5c42\u4e0d\u80fd\u4fdd\u5b58\u6e38\u620f. \u5982\u679c\u4f60\u60f3\u4fdd\u5b58\u6e38\u620f\u8bf7\u53bb\u7b2c2\u5c42.",
                                40, 0);
                        height = tick + 40;
                        canAttack = true;
                        return;
                    }
                    showDialog("\u6e38\u620f\u5df2\u4fdd\u5b58");
                    int pos = GameData.byteBufferD[levelIndex];
                    for (; pos < GameData.byteBufferD[levelIndex + 1]; pos++) {
                        if (GameData.byteBufferE[pos] < 4) {
                            showDialog("\u5728\u6709\u6076\u9b54\u7684\u623f\u95f4\u91cc\u662f\u4e0d\u80fd\u4fdd\u5b58\u6e38\u620f\u7684.");
                            return;
                        }
                    }
                    saveGame();
                    break;
                }
            case 13:
                // Heals 50 up to 100 only when hurt; the slot is removed once the stack reaches 0.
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
                    short slot = Constants.cellIds[level * 2][hitIndex];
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
                    short slot = Constants.cellIds[level * 2][hitIndex];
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
                    short slot = Constants.cellIds[level * 2][hitIndex];
                    short start = Constants.recordStart[slot];
                    if (slot == 8 || slot == 16 || slot == 18) {
                        // Books of type 17, 18 and 19 belong on the shelf whose argument is type -
                        // 16.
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
                    // With all three shelves solved it gives items 6, 7 and 30 and keeps the
                    // banner up for 120 ticks.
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
                    short slot = Constants.cellIds[level * 2][hitIndex];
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
                    short slot = Constants.cellIds[level * 2][hitIndex];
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
                    short slot = Constants.cellIds[level * 2][hitIndex];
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
                    // Frees an enemy within 36 pixels across and 5 vertically: trapped state 4
                    // now, gone 10 ticks later.
                    if (aimX - 20 < GameData.intBufferD[pos] + 16 && aimX + 20 > GameData.intBufferD[pos] - 16 && agility < GameData.intBufferE[pos] + 5 && agility > GameData.intBufferE[pos] - 5) {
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
            // The selection moves back one slot.
            if (activeSlot > 0) {
                activeSlot--;
                defendTimer = activeSlot * 32;
            }
        }
    }

    /**
     * Places a trap of item n's type. itemParams[n] packs two times: % 1000 is the setup length
     * and / 1000 the extra ticks before firing, so 2015 gives 15 ticks of setup and fires 2 ticks
     * later. The player enters phase 2.
     */
    private void setupTrap(int n) {
        clearTrap();
        this.actionType = -1 * GameData.emptyBytes[n];
        this.reloadTime = GameData.itemParams[n] % 1000;
        this.actionSlot = (this.actionReadyTick = this.tick + this.reloadTime) + GameData.itemParams[n] / 1000;
        this.actionReady = true;
        switch (this.actionType) {
            case 5: {
                this.actionW = Constants.animWidths[0];
                this.actionH = 10;
                break;
            }
            case 6: {
                this.actionW = Constants.animWidths[1];
                this.actionH = 14;
                break;
            }
            case 7: {
                this.actionW = Constants.animWidths[2];
                this.actionH = 10;
                this.actionReady = false;
            }
        }
        // Half a trap width past the player's box on the facing side: left of box x when facing
        // left, right of box x + width otherwise.
        this.actionX = hitBox[0] + (this.facingLeft ? -this.actionW / 2 : hitBox[2] + this.actionW / 2);
        this.actionY = this.agility;
        setPhase(2);
    }

    /**
     * Opens the text panel (mode 4) on the wrapped string from its first line.
     */
    private void showText(String string) {
        this.textLines = backImage.wrapText(string.toCharArray(), 98 - Constants.imageWidths[6]);
        this.lineCount = this.textLines.length;
        this.choiceScroll = 0;
        setState((byte) 4);
    }

    /**
     * Shows the string in the top banner for 40 ticks, hiding the room title and any pending
     * description.
     */
    private void showDialog(String string) {
        this.dialogLines = backImage.wrapText(
                string.toCharArray(), 128);
        this.cursorX = this.dialogLines.length;
        this.dialogLineIndex = 0;
        this.cutsceneEndTick = this.tick + 40;
        this.endFrame = -1;
        this.facingIndex = -1;
    }

    private void showProgress(int bonus, String title, int bubbleColor) {
        this.bonus = bonus;
        this.title = title;
        this.bubbleColor = bubbleColor;
    }

    /**
     * Clears every input flag, held and one-shot alike.
     */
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

    /**
     * Flashes colour n on the next paintScene.
     */
    private void setPending(int n) {
        this.bobPhase = n;
        this.flashPending = true;
    }

    /**
     * Switches mode in two steps, first what leaving the old mode needs, then what entering the
     * new one needs; the old mode stays in nextState for both.
     */
    public final void setState(byte newMode) {
        this.nextState = this.mode;
        // leave the current mode
        switch (this.nextState) {
            // Leaving the opening marks the floor's first room as visited.
            case 0: {
                GameData.intBuffer[GameData.shortSlots[this.level] + 0] = 1;
                SoundPlayer.stopAll();
                break;
            }
            case 4: {
                // The panel keeps its text when paused, so resuming shows it again.
                if (newMode == 7) break;
                this.textLines = null;
                break;
            }
            case 12: {
                // A banner hidden by the message comes back for 40 ticks.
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
                // Coming back from pause skips the 10-tick blinds.
                this.startTick = this.nextState == 7 ? this.tick - 10 : this.tick;
                this.introX = this.brightness < this.level ? 0 : 128;
                this.introY = this.brightness < this.level ? 87 : 48;
                this.alerted = false;
                break;
            }
            case 4: {
                // From pause the panel opens fully at once (startTick 20 gives count 400, past
                // 33); otherwise it animates from 0.
                this.startTick = this.nextState == 7 ? 20 : (count = 0);
                this.alerted = false;
                this.flashPending = false;
                break;
            }
            case 5: {
                this.alerted = false;
                this.flashPending = false;
                centerCamera();
                break;
            }
            case 6: {
                // Scenes 0, 3, 6 and 7 keep the inventory scroll easing; others snap it.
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
                // From pause, starting 30 ticks back keeps tick - startTick off 15, so the music
                // does not restart; otherwise scrolling starts at the top.
                this.startTick = this.nextState == 7 ? this.tick - 30 : this.tick;
                if (this.nextState != 7) {
                    this.choiceScroll = 0;
                }
                // the good ending needs all five of these items used up
                String string = GameData.emptyBytes[56] >= 0 || GameData.emptyBytes[57] >= 0 ||
                        GameData.emptyBytes[58] >= 0 || GameData.emptyBytes[59] >= 0 ||
                        GameData.emptyBytes[60] >= 0 ?
                        "\n安娜一直被过去,现在和将来的想法所纠缠.\n她早上失去记忆, 晚上又得到记忆.\n她的悲惨命运一天天的持续着.\n安娜一直被困在豪宅里永远不能离开.....\n\n   感谢赏玩!" :
                        "\n安娜安全的离开了豪宅.\n她过去的有关船难的记忆被唤醒.\n她不能相信她是多么的幸运能活到今天. 她变得开朗享受着自己无价的生命.\n她仍然不能相信她在豪宅里不可思议的经历...豪宅消失了, 再也找不到了a!\n\n   感谢赏玩!";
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
                // Credits start at the top only when reached from play, a scene or the ending.
                if (this.nextState != 1 && this.nextState != 6 && this.nextState != 10) break;
                this.choiceScroll = 0;
                break;
            }
            case 12: {
                this.alerted = false;
                this.facingIndex = -1;
                // A banner still up is hidden and marked to return later, unless coming from a
                // scene.
                if (this.cutsceneEndTick - this.tick <= 0) break;
                this.cutsceneEndTick = -1;
                if (this.nextState == 6) break;
                this.itemUsed = true;
                break;
            }
        }
        this.mode = newMode;
    }

    /**
     * Sets player phase n with its entry step. Idle ends a grab with 30 ticks of immunity, walking
     * takes a step at once, grabbed starts the meter at 50 and drops a trap still in setup, dying
     * drops the trap, and dead opens game over.
     */
    private void setPhase(int n) {
        switch (n) {
            case 0: {
                if (this.inventoryCount == 3) {
                    this.bonus = 0;
                    this.bulletY = this.tick + 30;
                }
                Constants.animFrames[31] = 3;
                updateAnchor();
                break;
            }
            case 1: {
                Constants.animFrames[31] = 3;
                moveCharacter();
                break;
            }
            case 3: {
                this.bulletX = 50;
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
                Constants.animFrames[33] = 0;
                setState((byte) 9);
            }
        }
        this.inventoryCount = n;
    }

    /**
     * Ambient effects: candles idle between frames 3 and 4 and flicker through their animation on
     * a rare random start; lightning starts rarely, flickers, and ends 2 ticks after its last
     * renewal.
     */
    private void updateEffects() {
        Constants.updateAnimation(4, false);
        ++this.animTick;
        if (this.blinkTimer == -1) {
            Constants.animFrames[21] = 3 + this.animTick / 6 % 2;
            Constants.animFrames[22] = 3 + this.animTick / 6 % 2;
            if (Scene.random(100) < 1) {
                this.blinkTimer = this.tick;
                this.blinkOn = this.tick % 2 == 0;
            }
        } else {
            if (Constants.finished[21]) {
                this.blinkTimer = -1;
                Constants.restart(21);
                Constants.animFrames[21] = 3 + this.animTick / 6 % 2;
            }
            if (Constants.finished[22]) {
                this.blinkTimer = -1;
                Constants.restart(22);
                Constants.animFrames[22] = 3 + this.animTick / 6 % 2;
            }
            Constants.updateAnimation(21, this.blinkOn);
            Constants.updateAnimation(22, this.blinkOn);
        }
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

    /**
     * While setting up, shows a bar that falls from 100 to 0. After firing it plays the trap
     * animation once and removes the trap when it finishes. The reach follows the current frame,
     * and trap 5 stops hitting on frame 8.
     */
    private void updateTrap() {
        if (this.actionSlot == -1) {
            return;
        }
        if (tick <= this.actionReadyTick) {
            // With reloadTime 20 and 5 ticks left, the bar shows 5 * 100 / 20 = 25.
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
            if (tick == this.actionSlot) {
                Constants.restart(n);
            } else if (Constants.finished[n]) {
                clearTrap();
                Constants.animFrames[n] = 0;
                this.actionReady = false;
            } else {
                Constants.updateAnimation(n, false);
            }
            // the trap's reach follows the width of its current frame
            short s = Constants.frameStarts[Constants.animStart[n] + Constants.animFrames[n]];
            if (s < Constants.frameStarts[Constants.animStart[n] + Constants.animFrames[n] + 1]) {
                this.doorLeft = this.actionX - Constants.anchorX[n] + Constants.partX[s];
                this.doorRight = this.doorLeft + Constants.partWidth[s];
            }
            if (n == 0 && Constants.animFrames[n] == 8) {
                this.doorRight = -1;
                this.doorLeft = -1;
            }
        }
    }

    /**
     * Removes the trap and its reach; other code tests -1 for no trap.
     */
    private void clearTrap() {
        this.actionY = -1;
        this.actionX = -1;
        this.actionSlot = -1;
        this.doorRight = -1;
        this.doorLeft = -1;
    }

    // enemy states: 0 wander, 1 chase, 2 grab, 3 knocked back, 4 trapped, 5 gone
    private void updateEnemies() {
        // No enemy updates during the early tutorial steps or during most scenes and their
        // messages.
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
        int type = 0;
        int n = GameData.byteBufferD[this.levelIndex];
        while (n < GameData.byteBufferD[this.levelIndex + 1]) {
            // On floor index 1 only woken enemies act.
            if (this.level != 1 || visited[type]) {
                // Room 108's enemy stays in wander state and never notices the player.
                if (this.level == 0 && this.levelIndex == 7 &&
                        GameData.byteBufferE[n] != 4 && GameData.byteBufferE[n] != 5) {
                    GameData.byteBufferE[n] = 0;
                }
                int step = 0;
                switch (GameData.byteBufferE[n]) {
                    case 0: {
                        // Wandering: notices a player less than 64 pixels away on the side it
                        // faces, unless the player is grabbed or worse, and chases at 2 pixels per
                        // tick. Otherwise, on reaching its target, it picks a new random spot near
                        // where it is, moving 1 pixel per tick.
                        if (this.inventoryCount <= 2 && (this.level != 0 || this.levelIndex != 7) &&
                                (GameData.intBufferD[n] > this.aimX && active[type] &&
                                        GameData.intBufferD[n] < this.aimX + 64
                                        || GameData.intBufferD[n] < this.aimX && !active[type] &&
                                        GameData.intBufferD[n] > this.aimX - 64)) {
                            GameData.byteBufferE[n] = 1;
                            enemyX[type] = this.facingLeft ? max(0, this.aimX)
                                    : min(GameData.roomWidths[this.levelIndex], this.aimX);
                            enemyY[type] = this.agility;
                            step = 2;
                            break;
                        }
                        if (GameData.intBufferD[n] == enemyX[type] && GameData.intBufferE[n] == enemyY[type]) {
                            enemyX[type] = Scene.random(42) +
                                    min(max(GameData.intBufferD[n] - 21, 0),
                                            GameData.roomWidths[this.levelIndex] - 42);
                            enemyY[type] = 75 + Scene.random(25);
                        }
                        step = 1;
                        break;
                    }
                    // Chasing: gives up when the player is grabbed or worse, and retargets to the
                    // player on reaching its target.
                    case 1: {
                        if (this.inventoryCount >= 3) {
                            GameData.byteBufferE[n] = 0;
                        }
                        if (GameData.intBufferD[n] == enemyX[type] && GameData.intBufferE[n] == enemyY[type]) {
                            enemyX[type] = this.facingLeft ? max(0, this.aimX)
                                    : min(GameData.roomWidths[this.levelIndex] - 16, this.aimX);
                            enemyY[type] = this.agility;
                        }
                        step = 2;
                        break;
                    }
                    // Grabbing: holds still and turns to knock-back state 3 when the player is
                    // free again (phase 2 or less) or dying.
                    case 2: {
                        enemyX[type] = GameData.intBufferD[n];
                        enemyY[type] = GameData.intBufferE[n];
                        if (this.inventoryCount <= 2) {
                            GameData.byteBufferE[n] = 3;
                            attackTimer[type] = 0;
                        }
                        if (this.inventoryCount != 5) break;
                        GameData.byteBufferE[n] = 3;
                        attackTimer[type] = 0;
                        break;
                    }
                    // Knocked back 4 pixels per tick away from where it faced, kept within the
                    // room.
                    case 3: {
                        GameData.intBufferD[n] = active[type] ? (short) min(GameData.roomWidths[this.levelIndex],
                                GameData.intBufferD[n] + 4) : (short) max(0, GameData.intBufferD[n] - 4);
                        break;
                    }
                    // Trapped: becomes gone once bestScore has passed.
                    case 4: {
                        if (tick <= bestScore) break;
                        GameData.byteBufferE[n] = 5;
                        GameData.flagsB[GameData.intSlots[this.level] + n] = false;
                        break;
                    }
                }
                // Enemies in room 303 move twice as fast.
                if (this.level == 2 && this.levelIndex == 2) {
                    step *= 2;
                }
                if (this.actionSlot != -1 && GameData.byteBufferE[n] <= 3 &&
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
                    // Trap hit test: a fired, ready trap catches enemies whose x plus a facing
                    // bias lies within the reach, widened by 10 except for trap 6, and whose y is
                    // within half the trap's height. On floor 3 only trap 7 catches. An unarmed
                    // trap 7 arms when an enemy steps onto it and fires next tick.
                    if (this.actionType != 7 || tick <= this.actionSlot || this.actionReady) {
                        if (tick >= this.actionSlot && this.actionReady &&
                                GameData.intBufferD[n] + aimBias + (this.actionType == 6 ? 0 : 10) >= this.doorLeft &&
                                GameData.intBufferD[n] + aimBias - (this.actionType == 6 ? 0 : 10) <= this.doorRight &&
                                abs(GameData.intBufferE[n] - this.actionY) < this.actionH / 2 &&
                                (this.level != 2 || this.actionType == 7)) {
                            SoundPlayer.playTrack(3, false);
                            if (GameData.byteBufferE[n] == 2) {
                                setPhase(0);
                            }
                            GameData.byteBufferE[n] = 4;
                            bestScore = tick + 10;
                        }
                    } else if (abs(GameData.intBufferD[n] + aimBias -
                            this.actionX) < this.actionW / 2 &&
                            abs(GameData.intBufferE[n] - this.actionY) < this.actionH / 2) {
                        this.actionReady = true;
                        this.actionSlot = tick + 1;
                    }
                }
                switch (GameData.byteBufferE[n]) {
                    case 0:
                    case 1: {
                        boolean near = abs(GameData.intBufferD[n] - this.aimX) < 80;
                        if (near & !buttonHeld) {
                            buttonHeld = true;
                        }
                        // While the player is immune, enemies aim 15 pixels in front of the
                        // player.
                        if (tick <= this.bulletY) {
                            enemyX[type] = this.facingLeft
                                    ? max(0, this.aimX - 15)
                                    : min(GameData.roomWidths[this.levelIndex] - 16,
                                    this.aimX + 15);
                            enemyY[type] = this.agility;
                        }
                        // Steps at most step pixels towards the target on each axis; y is then
                        // clamped to 75..100 and jittered by Scene.random(2) - 1.
                        int stepX = enemyX[type] > GameData.intBufferD[n] ?
                                min(enemyX[type] - GameData.intBufferD[n], step)
                                : max(enemyX[type] - GameData.intBufferD[n], -step);
                        int stepY = enemyY[type] > GameData.intBufferE[n] ?
                                min(enemyY[type] - GameData.intBufferE[n], step)
                                : max(enemyY[type] - GameData.intBufferE[n], -step);
                        GameData.intBufferD[n] += stepX;
                        GameData.intBufferE[n] = max(75, min(GameData.intBufferE[n] + stepY, 100)) +
                                Scene.random(2) - 1;
                        if (stepX != 0) {
                            active[type] = stepX < 0;
                        }
                        // A grab happens when an enemy overlaps a free, non-immune player (under
                        // 16 pixels across, under 5 vertically). The enemy snaps 25 pixels to one
                        // side with room to spare, the player turns to face it and enters phase 3.
                        if (this.inventoryCount <= 2 && tick > this.bulletY &&
                                (this.level != 0 || this.levelIndex != 7) &&
                                this.aimX < GameData.intBufferD[n] + 16 &&
                                this.aimX > GameData.intBufferD[n] - 16 &&
                                this.agility < GameData.intBufferE[n] + 5 &&
                                this.agility > GameData.intBufferE[n] - 5) {
                            GameData.byteBufferE[n] = 2;
                            attackTimer[type] = 0;
                            if (GameData.intBufferD[n] < this.aimX && this.aimX - 10 >= 0 ||
                                    GameData.intBufferD[n] >= this.aimX &&
                                            this.aimX + 10 > GameData.roomWidths[this.levelIndex]) {
                                GameData.intBufferD[n] = this.aimX - 25;
                                GameData.intBufferE[n] = this.agility - 2;
                                active[type] = false;
                            } else {
                                GameData.intBufferD[n] = this.aimX + 25;
                                GameData.intBufferE[n] = this.agility - 2;
                                active[type] = true;
                            }
                            this.facingLeft = !active[type];
                            updateHitbox();
                            updateAnchor();
                            setPhase(3);
                        }
                        // Walk frames advance only while moving and wrap at the animation length.
                        if (stepX == 0 && stepY == 0) break;
                        attackTimer[type]++;
                        if (attackTimer[type] != Constants.animStart[37] - Constants.animStart[36]) break;
                        attackTimer[type] = 0;
                        break;
                    }
                    case 2: {
                        attackTimer[type]++;
                        if (attackTimer[type] != Constants.animStart[35] - Constants.animStart[34]) break;
                        attackTimer[type] = 0;
                        break;
                    }
                    case 3: {
                        attackTimer[type]++;
                        if (attackTimer[type] != Constants.animStart[38] - Constants.animStart[37]) break;
                        attackTimer[type] = 0;
                        GameData.byteBufferE[n] = 0;
                        break;
                    }
                }
                // Room-clear rewards: 103 gives two keys and opens door 5, 204 opens 32 and 36,
                // 214 opens 54, 209 opens 42 and reopens 44 if it was open, 304 opens 62 and 63,
                // and 303 starts scene 7. In 301 the first grab shows a hint and clearing opens
                // 58.
                if (this.level == 0 && this.levelIndex == 2 && this.isRoomCleared() && GameData.emptyBytes[4] > 0) {
                    collectItem((byte) 4);
                    collectItem((byte) 5);
                    setFlag(5);
                    showDialog("你得到了钥匙106, 钥匙107!");
                } else if (this.level == 1 && this.levelIndex == 3 &&
                        this.isRoomCleared() && !GameData.flags[30]) {
                    setFlag(32);
                    setFlag(36);
                } else if (this.level == 1 && this.levelIndex == 13 &&
                        this.isRoomCleared() && !GameData.flags[54]) {
                    setFlag(54);
                    showDialog("房间215已打开.");
                } else if (this.level == 1 && this.levelIndex == 8 &&
                        this.isRoomCleared() && !GameData.flags[42]) {
                    setFlag(42);
                    if (this.bonusUnlocked) {
                        setFlag(44);
                    }
                } else if (this.level == 2 && this.levelIndex == 3 &&
                        this.isRoomCleared() && !GameData.flags[62]) {
                    setFlag(62);
                    setFlag(63);
                } else if (this.level == 2 && this.levelIndex == 0) {
                    if (GameData.byteBufferE[n] == 2 && firstVisit) {
                        this.messageTimer = 60;
                        setState((byte) 12);
                        showMessage("使用武器来对付恶魔!", 39, 0);
                        firstVisit = false;
                    } else if (!GameData.flags[58] && this.isRoomCleared()) {
                        setFlag(58);
                        showDialog("房间302已打开.");
                    }
                } else if (this.level == 2 && this.levelIndex == 2 &&
                        this.isRoomCleared() && this.flags[7] == -1) {
                    setState2((byte) 7);
                }
            }
            ++n;
            ++type;
        }
    }

    /**
     * Respawns the room's enemies at intBufferB and intBufferC when n, the ticks since the last
     * visit, is not zero.
     */
    private void resetEnemyPositions(int n) {
        if (n != 0) {
            for (int i = GameData.byteBufferD[this.levelIndex]; i < GameData.byteBufferD[this.levelIndex + 1]; ++i) {
                GameData.intBufferD[i] = GameData.intBufferB[i];
                GameData.intBufferE[i] = GameData.intBufferC[i];
            }
        }
    }
    

    /**
     * The roaming figure in room 306: placed at the centre, it walks 4 pixels per tick towards
     * doorTarget, drifts in y and turns on arrival; once the room is clear it heads back to the
     * centre. Trap hits use up effectTimer, and at 0 the enemies are trapped and the last scene or
     * the ending starts.
     */
    private void updateBall()
    {
        // declare variables
        byte tempF;
        
        // ball movement
        
        if (ballX == -1 || ballY == -1)
        {
            ballX = GameData.roomWidths[levelIndex] / 2;
            doorTarget = ballX;
            ballY = 81;
            doorOriginal = ballY;
            
        }
        ballX += gameOver ? -4 : 4;
        ballY += doorOriginal > ballY ? 1 : -1;
        if (abs(doorOriginal - ballY) <= 1)
        {
            doorOriginal = 75 + Scene.random(25);
        }
        //// random switching ball direction
        if (abs(doorTarget - ballX) <= 4)
        {
            gameOver = !gameOver;
            
            // The new target lies up to Scene.random(200) pixels ahead in the new direction,
            // clamped to the room.
            doorTarget = max (0, min(ballX + (gameOver ? -1 : 1) * Scene.random(200), GameData.roomWidths[levelIndex]));
        }
        if (!isRoomCleared())
        {
            Constants.updateAnimation(38, false);
        }
        else
        {
            doorTarget = GameData.roomWidths[levelIndex] / 2;
            gameOver = doorTarget < ballX;
            Constants.updateAnimation(38, false);
            if (abs(doorTarget - ballX) <= 4)
            {
                setState2((byte) 8);
            }
        }
        
        if (actionSlot != -1)
        {
            if ( actionType == 7 && tick > actionSlot  && ! actionReady)
            {
                if (abs(ballX - actionX) < actionW / 2 && abs(ballY - actionY) < actionH / 2)
                {
                    actionReady = true;
                    actionSlot = tick + 1;
                    
                }
            }
            else if (actionReady && ballX >= doorLeft && ballX <= doorRight && abs(ballY - actionY) < actionH / 2 && (level != 2 || actionType == 7) && !doorOpened)
            {
                SoundPlayer.playTrack(3, false);
                effectTimer--;
                doorOpened = true;
                frameCounter = tick + 10;
                bestScore = tick + 10;
            }
        }
        if (effectTimer <= 0)
        {
            tempF = (byte) (GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex]);
            for (byte z = 0; z < tempF; z++)
            {
                if (GameData.byteBufferE[GameData.byteBufferD[levelIndex] + z] != 5)
                {
                    GameData.byteBufferE[GameData.byteBufferD[levelIndex] + z] = 4;
                }
            }
            inventoryCount = 0;
            if (flags[14] == -1)
            {
                setState2((byte) 14);
                cutsceneEndTick = -1;
                return;
            }
            if (flags[14] > 2)
            {
                setState((byte) 10);
            }
        }
    }

    /**
     * True when every enemy of the room is gone (state 5), including when the room has none.
     */
    private boolean isRoomCleared()
    {
        
        boolean clear = true;
        byte tempF = (byte) (GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex]);
        for (byte z = 0; z < tempF; z++)
        {
            if (GameData.byteBufferE[GameData.byteBufferD[levelIndex] + z] != 5)
            {
                clear = false;
            }
        }
        return clear;
    }
    

    /**
     * Draws the hanging objects of room 305 on their lines until one comes within 5 pixels above
     * the player's y; then autoScroll latches, a white flash fires once, the puppet scene may
     * start, and each object is drawn shaking and turned towards the player.
     */
    private void drawBarriers(Painter painter)
    {
        for (int z = 0; z < barrierX.length; z++)
        {
            if (agility - barrierY[z] < 5 || autoScroll)
            {
                if (!autoScroll)
                {
                    setPending(0xffffff);
                }
                autoScroll = true;
            }
            else
            {
                painter.setColor(0x6a5a39);
                painter.drawLine(barrierX[z], 0, barrierX[z], barrierY[z]);
                
                Constants.drawSprite(painter, 18, barrierX[z], barrierY[ z ], 0, false);
            }
            if (autoScroll)
            {
                if (flags[12] == -1 && tick > endFrame)
                {
                    setState2((byte) 12);
                }
                if (barrierX[z] < aimX - cameraX2)
                {
                    Constants.drawSprite(painter, 19, barrierX[z], barrierY[z] + Scene.random(4) - 2, 0, false);
                }
                else
                {
                    Constants.drawSprite(painter, 19, barrierX[z], barrierY[ z] + Scene.random(4) - 2, 1, false);
                }
            }
        }
    }
    
    /**
     * Draws the roaming figure: a still sprite when it stands at the centre of a cleared room, on
     * even ticks while it flashes after a hit, and its walk sprite otherwise while hits remain.
     */
    private void drawPlayer(Painter painter)
    {
        if (isRoomCleared() && abs(doorTarget - ballX) <= 4) 
        {
            Constants.drawSprite(painter, 39, ballX - cameraX2, ballY, 0, false);
            return;
        }
        if ( doorOpened)
        {
            // The blink ends on the first call after frameCounter. The sprite still shows on even
            // ticks in that call.
            if (tick > frameCounter)
            {
                doorOpened = false;
            }
            if (tick % 2 == 0)
            {
                Constants.drawSprite(painter, 38, ballX - cameraX2, ballY, gameOver ? 1 : 0, false);
                return;
            }
        }
        else if (effectTimer > 0)
        {
            Constants.drawSprite(painter, 38, ballX - cameraX2, ballY, gameOver ? 1 : 0, false);
        }
    }
    
    /**
     * Restarts from game over: resets the engine state, starts a new game and leaves through
     * stopSound.
     */
    private void restartGame()
    {
        engine.replaceState((byte) 0);
        resetGame();
        stopSound();
        
    }
    
    /**
     * Restarts track 0 when sound is on and returns the engine to state 3.
     */
    private void stopSound()
    {
        if ((SoundPlayer.isSoundEnabled()))
        {
            SoundPlayer.playTrack(0, false);
        }
        engine.changeState((byte) 3);
    }
    
    
    ////// graphics
    public final void renderScreen(Painter painter)
    {
        switch (mode)
        {
            case 0:
                paintTitle(painter);
                return;
            case 1:
                paintScene(painter);
                if (canAttack)
                {
                    drawMessageList(painter);
                    return;
                }
                break;
            case 3:
                paintIntro(painter);
                break;
            case 4:
                paintScene(painter);
                drawBoardStatus(painter);
                return;
            case 5:
                paintScene(painter);
                drawRoomMap(painter);
                return;
            case 6:
            case 12:
                paintScene(painter);
                drawStatusIcons(painter);
                if (canAttack)
                {
                    drawMessageList(painter);
                    return;
                }
                break;
            case 7:
                paintScene(painter);
                drawPauseMenu(painter);
                return;
            case 9:
                paintGameOver(painter);
                return;
            case 10:
                paintScene(painter);
                paintEnding(painter);
                return;
            case 11:
                paintListScreen(painter);
                return;
            default:
                break;
        }
    }
    
    /**
     * Message box 18 pixels from the top, as tall as all lines plus 4 or the portrait plus 5,
     * whichever is more, with the portrait at the right edge. Three lines at ROOM_COUNT 13 give 43
     * pixels.
     */
    private void drawMessageList(Painter painter)
    {
        short tempA = -1;
        int tempB = ROOM_COUNT * itemCount + 4;
        if (endY != -1)
        {
            if (messageColumn == 0)
            {
                tempA = Constants.imageWidths[endY];
                tempB = max (ROOM_COUNT * itemCount + 4, Constants.imageHeights[endY] + 5);
            }
            else if (messageColumn == 1)
            {
                tempA = Constants.animWidths[endY];
                tempB = max (ROOM_COUNT * itemCount + 4, Constants.animHeights[endY] + 5);
            }
            else if (messageColumn ==  2)
            {
                tempA = Constants.frameWidths[endY];
                tempB = max (ROOM_COUNT * itemCount + 4, Constants.frameHeights[endY] + 5);
            }
        }
        painter.setColor(0x090909);
        painter.fillRect(0, 18, 127, tempB);

        painter.setColor(0xffffff);
        painter.drawRect(0, 18, 127, tempB);
        if (endY != -1)
        {
            Constants.drawImageFromSet(painter,  messageColumn, endY, 128 - tempA - 2, 20);
        }
        painter.resetClip();
        
        int z = charOffset;
        int tempD = 0;
        while (z < itemCount && tempD < 127)
        {
            backImage.drawAlignedText(painter, 4, 20 + tempD * ROOM_COUNT, helpLines[z], (byte) 0);
            z++;
            tempD++;
        }
        
    }
    
    /**
     * Dark panel at 14, 30, 100 by 67, with a title strip above it when tempA is true.
     */
    private static void drawPanel(Painter painter, boolean tempA)
    {
        painter.setColor(0x071511);
        painter.fillRect(14, 30, 100, 67);
        painter.setColor(0x6a5a39);
        if (tempA)
        {
            painter.fillRect(14, 30 - ROOM_COUNT - 2, 100, ROOM_COUNT + 2);
            painter.drawRect(14, 30 - ROOM_COUNT - 2, 100, ROOM_COUNT + 2);
        }
        painter.drawRect(14, 30, 100, 67);
    }
    
    
    
    /**
     * Soft-key labels on the bottom row, left and right aligned.
     */
    private static void drawTitleOptions(Painter painter, String tempA, String tempB)
    {
        if (tempA != null)
        {
            backImage.drawText(painter, 2, 128 - backImage.getLineHeight() - 1, tempA);
        }
        if (tempB != null)
        {
            backImage.drawAlignedText(painter, 126, 128 - backImage.getLineHeight() - 1, tempB, (byte) 2);
        }
    }
    
    /**
     * Backdrop for the ending and credits: two side images, the floor strip at alternating 1-pixel
     * offsets, and sprite 3 at the bottom.
     */
    private void drawSlider(Painter painter)
    {
        painter.setColor(0x071511);
        painter.fillRect(0, 0, 128, 128);
        
        painter.drawImage(12, - Constants.imageWidths[12] + 30, 128 - Constants.imageHeights[12] - 4);
        painter.drawImage(13, 98, 128 - Constants.imageHeights[12] - 4);
        
        boolean toggle = true;
        
        for (int z = Constants.floorMargins[level]; z < 128 - Constants.floorMargins[ level] ; z += Constants.imageWidths[14])
        {
                painter.drawImage(14, z, 128 - Constants.imageHeights[12] + (toggle ? 1 : -1));
                toggle = !toggle;
        }
        
        Constants.drawSprite(painter, 3, 64, 120, 0, false);
        
        painter.resetClip(); // remove clip
    }
    
    
    /**
     * Pause panel with three entries, only the first filled in its reduced form. The selected row
     * gets a bar that brightens by 0x060606 per pixel row.
     */
    private void drawPauseMenu(Painter painter)
    {
        String [] tempB = new String[] {"", "", ""};  // the list of menu items
        if (!dialogOpen)
        {
            tempB[0] = "回到游戏";
            tempB[1] = "设置";
            tempB[2] =  "回到菜单";
        }
        else
        {
            tempB[0] = "回到游戏";
        }
        int tableSize = tempB.length;
        // Highlight y is 37 plus one row pitch (ROOM_COUNT - 1) per cursor step.
        int temporizedSelectedIndex = 30 + 5 + (ROOM_COUNT - 1) * cursor + 2;
        if (dialogOpen2)
        {
            dialogOpen2 = false;
            paintScene(painter);
        }
        painter.setColor(0x071511);
        painter.fillRect(14, 30, 100, 57);
        painter.setColor(0x6a5a39);
        painter.drawRect(14, 30, 100, 57);
        
        // gradient bar behind the selected item
        int g = temporizedSelectedIndex - 1;
        int col = 0x6a5a39;
        while (g < temporizedSelectedIndex - 1 + ROOM_COUNT - 1)
        {
            painter.setColor(col);
            painter.fillRect(15, g, 99, 1);
            g++;
            col += 0x060606;
        }
        for (int q = 0; q < tableSize; q++)
        {
            backImage.drawAlignedText(painter, 128 / 2,  35 + (ROOM_COUNT - 1) * q, tempB[q], (byte) 1);
        }
        

        String menu = "选择";
        backImage.drawAlignedText(painter, 16, 87 - ROOM_COUNT, menu , (byte) 0);
        painter.drawImage(19, 18 + backImage.measureText(menu.toCharArray()), 87 - Constants.imageHeights[19] - 2);
    }

    /**
     * Scene overlay: corner marks framing the view, then the current scene's figure according to
     * its step, mostly sprite 39 before the figure acts and 38 after, with special frames for some
     * scenes.
     */
    private void drawStatusIcons(Painter painter)
    {

        // Nothing is drawn, not even the corner marks, when hashO differs from the hash of
        // labels[14] minus keyOffset.
        if (hashO != hashString(labels[14]) - keyOffset)
        {
            return;
        }
        painter.setColorRgb(255, 255, 255);
        painter.drawLine(10, 12, 10, 17);
        painter.drawLine(10, 12, 15, 12);
        
        painter.drawLine(118, 12, 113, 12);
        painter.drawLine(118, 12, 118, 17);
        
        painter.drawLine(10, 88, 15, 88);
        painter.drawLine(10, 88, 10, 83);
        
        painter.drawLine(118, 88, 118, 83);
        painter.drawLine(118, 88, 113, 88);
        
        switch (direction)
        {
            case 1:
                if (flags[direction] < 4)
                {
                    drawIcon(painter, 39, 0);
                }
                else
                {
                    drawIcon(painter, 38, 0);
                }
                break;
            case 3:
                if (flags[3] < 2)
                {
                    drawIcon(painter, 39, 1);
                }
                else if (flags[3] < 4)
                {
                    drawIcon(painter, 38, 1);
                }
                else
                {
                    painter.drawImage(35, ballX, ballY - 10);
                }
                break;
            case 4:
                if (flags[4] <= 11)
                {
                    drawIcon(painter, 39, 0);
                }
                else if (flags[4] <= 12)
                {
                    drawIcon(painter, 38, 0);
                }
                break;
            case 5:
                if (flags[5] == 4 || (flags[5] == 5 && tick % 2 == 0))
                {
                    Constants.drawSprite(painter, 36, (facingLeft ? 20 : 128 - 20), agility, facingLeft ? 1 : 0, false);
                }
                break;
            case 6:
                
                if (flags[direction] <= 22)
                {
                    drawIcon(painter, 39, 0);
                }
                else
                {
                    drawIcon(painter, 38, 0);
                }
                // Step 17 of scene 6 draws a second dialogue box at y 73 with portrait 27.
                if (flags[direction] == 17)
                {
                    painter.resetClip();
                    painter.setColor(0);
                    
                    String s = "女孩,\"你活下来了! 我的女孩! 不要失去希望,你仍然活着!\"";
                    String[] lines = backImage.wrapText(s.toCharArray(), 128 - Constants.animWidths[27] - 4);
                    int itemCount = lines.length;
                    
                    charOffset = 0;
                    int tempA = max (ROOM_COUNT * itemCount, Constants.imageHeights[endY] + 5);
                    painter.setColor(0x090909);
                    painter.fillRect(0, 73, 128, tempA + 15);

                    painter.setColor(0xffffff);
                    painter.drawRect(0, 73, 127, tempA + 14);

                    Constants.drawFrame(painter, 27, 128 - Constants.animWidths[27] - 5, 73 + 4, 0);
                    
                    int z2 = charOffset;
                    int z3 = 0;
                    while (z2 < itemCount && z3 < this.maxLines)
                    {
                        backImage.drawAlignedText(painter, 4, 73 + 4 + z3 * ROOM_COUNT, lines[z2], (byte) 0);
                        
                        z2++;
                        z3++;
                    }
                }
                break;
            case 7:

                if (flags[direction] >= 3 && flags[direction] <= 7)
                {
                    drawIcon(painter, 39, facingLeft ? 0 : 1);
                }
                else if (flags[direction] > 7)
                {
                    drawIcon(painter, 38, facingLeft ? 0 : 1);
                }
                if (flags[direction] == 5 || flags[direction] == 6)
                {
                    painter.drawImage(36, (facingLeft ? ballX + 10 : ballX - 10), ballY - Constants.animHeights[39] / 2);
                    return;
                }
                break;
            case 8:
                drawPlayer(painter);
                break;
            case 13:
                painter.setColor(0);
                painter.fillArc(ballX - cameraX2 - 15, ballY - 5, hitBox[2] - 5, hitBox[3], 0, 360);
                Constants.drawSprite(painter, 39, ballX - cameraX2, ballY, 0, false);
                break;
            default:
                break;
        }
    }
    /**
     * Draws sprite tempA at the figure's screen position over a black shadow the size of the
     * player's box.
     */
    private static void drawIcon(Painter painter, int tempA, int tempB)
    {
        painter.setColor(0);
        painter.fillArc(ballX + (tempB == 0 ? -10 : -10) , ballY - 4, hitBox[2], hitBox[3], 0, 360);
        Constants.drawSprite(painter, tempA, ballX, ballY, tempB, false);
        painter.resetClip();
    }
    
    /**
     * Journal panel: opens over two frames, then draws the caption, page arrows, and either the
     * puzzle pieces (page 4) or the text lines in a clipped window with scroll arrows.
     */
    private void drawBoardStatus(Painter painter)
    {
        
        // Nothing is drawn when hashD does not match the hash of labels[3] minus
        // keyOffset.
        if (hashD != hashString(labels[3]) - keyOffset)
        {
            return;
        }
        count = startTick * 20;
        
        // Only startTick 0 and 1 animate. Step 1 gives a box 40 px tall centred on y 63. Step 2
        // gives 40, which is over 33, so the full panel is drawn.
        if (count <= 33) // panel still opening
        {
            painter.setColor(0x071511);
            painter.fillRect(14, 63 - count, 100, count * 2);
            painter.setColor(0x6a5a39);
            painter.drawRect(14, 63 - count, 100, count * 2);
            return;
        }
        drawPanel(painter, true);
        backImage.drawAlignedText(painter, 128 / 2, 30 - ROOM_COUNT - 1, caption, (byte) 1);
        
        // Left arrow when an earlier page's item is held, right arrow when a later one is.
        if (-GameData.emptyBytes[roomFlags[activeSlot]] == 4)
        {
            if ((pageIndex == 2 && GameData.emptyBytes[20] < 0)
                    || (pageIndex == 3 && (GameData.emptyBytes[48] < 0 || GameData.emptyBytes[20] < 0))
                    || (pageIndex == 4 && (GameData.emptyBytes[43] < 0 || GameData.emptyBytes[48] < 0 || GameData.emptyBytes[20] < 0)))
            {
                painter.drawImage(19, 16, 30 - ROOM_COUNT + 2);
            }
            if ( (pageIndex == 1 && (GameData.emptyBytes[43] < 0 || GameData.emptyBytes[48] < 0 || GameData.emptyBytes[56] < 0 || GameData.emptyBytes[57] < 0 || GameData.emptyBytes[58] < 0 || GameData.emptyBytes[59] < 0 ||
                    GameData.emptyBytes[60] < 0))
                    || (pageIndex == 2 && (GameData.emptyBytes[48] < 0 || GameData.emptyBytes[56] < 0 || GameData.emptyBytes[57] < 0 || GameData.emptyBytes[58] < 0 || GameData.emptyBytes[59] < 0 ||
                    GameData.emptyBytes[60] < 0))
                    || (pageIndex == 3 && (GameData.emptyBytes[56] < 0 || GameData.emptyBytes[57] < 0 || GameData.emptyBytes[58] < 0 || GameData.emptyBytes[59] < 0 || GameData.emptyBytes[60] < 0)))
            {
                painter.drawImageTransformed(19, 128 - 16 - Constants.imageWidths[19], 30 - ROOM_COUNT + 2, 1);
            }
                
        }

        if (-GameData.emptyBytes[roomFlags[activeSlot]] == 4 && pageIndex == 4)
        {
            int baseX = 128 / 2 - (Constants.frameWidths[0] >> 1);
            int part = Constants.frameStarts[0];
            int slot = 0;
            // One part of frame set 0 per puzzle piece, drawn only for pieces taken.
            while (part < Constants.frameStarts[1])
            {
                if (GameData.emptyBytes[56 + slot] < 0)
                {
                    painter.drawImage(Constants.partImages[0 + part], baseX + Constants.partX[0 + part], 30 + 4 + Constants.partY[0 + part]);
                }
                part++;
                slot++;
            }
                
        }
        else
        {
            painter.setClip(14, 30, 100, 67);
            int z = choiceScroll;
            int h = 0;
            while (z < lineCount && h < maxLines)
            {
                backImage.drawText(painter, 14 + 2, 31 + h * ROOM_COUNT, textLines[z]);
                    
                z++;
                h++;
            }
                
                
        }


        if (pageIndex != 4 || -GameData.emptyBytes[roomFlags[activeSlot]] == 21)
        {
            if (choiceScroll != 0)
            {
                painter.drawImage(6, 128 - 16 - Constants.imageWidths[6], 30 + 2);
            }
            if (choiceScroll < lineCount - maxLines)
            {
                painter.drawImageTransformed(6, 128 - 16 - Constants.imageWidths[6], 95 - Constants.imageHeights[6], 2);
            }
        }

    }
    /**
     * Floor map: floor and room labels, then each visited room as a box 1/20 of its width and 5
     * tall, door marks in blue when open and red when shut, and a yellow dot for the player.
     */
    private void drawRoomMap(Painter painter)
    {
        
            drawPanel(painter, false);
            String options = "";
            switch (level)
            {
                case 0:
                    options = "1楼";
                    break;
                case 1:
                    options = "2楼";
                    break;
                case 2:
                    options = "3楼";
                    break;
                default:
                    break;
            }
            String number = "房间" + ((level + 1) * 100 + levelIndex + 1);
            dialogue.drawText(painter, 19, 33, "M");
            backImage.drawText(painter, 128 - 19 - backImage.measureString(options), 30, options);
            backImage.drawText(painter, 128 - 19 - backImage.measureString(number), 40, number);
            
            painter.setColor(0xffffff);
            painter.setClip(19, 55, 90, 37);
            

            for (int z = 0; z < GameData.slotA[level]; z++)
            {
                if (GameData.intBuffer[GameData.shortSlots[level] + z] != 0)
                {
                    int offs = cameraX + 19 + GameData.shortBufferH[GameData.shortSlots[level] + z] / 20;
                    int ooffs = cameraY + 55 + GameData.shortBufferI[GameData.shortSlots[level] + z];
                    
                    painter.setColor(0xffffff);

                    painter.drawRect(offs, ooffs, GameData.roomWidths[z] / 20, 5);
                    for (int h = GameData.roomDoorStarts[z]; h < GameData.roomDoorStarts[z + 1]; h++)
                    {
                        byte group = Constants.recordArg[Constants.recordStart[GameData.roomDoors[h]]];
                        short tempa1 = GameData.arrivalX[group];
                        painter.setColor(GameData.flags[group] ? 0x0000ff : 0xff0000);
                        switch (Constants.objectAnims[GameData.roomDoors[h]])
                        {
                        case 5: // vertical, left edge
                            painter.drawLine(offs, ooffs + 1, offs, ooffs + 1 + 3);
                            break;
                        case 4: // horizontal, bottom edge
                            painter.drawLine(offs + tempa1 / 20 - 1, ooffs + 5, offs + tempa1 / 20 + 1, ooffs + 5);
                            break;
                        case 6: // vertical, right edge
                            painter.drawLine(offs + GameData.roomWidths[z] / 20, ooffs + 1, offs + GameData.roomWidths[z] / 20, ooffs + 1 + 3);
                            break;
                        case 29: // horizontal, top edge
                            painter.drawLine(offs + tempa1 / 20 - 1, ooffs, offs + tempa1 / 20 + 1, ooffs);
                            break;
                        }
                        
                    }
                    
                    
                }
                    
                
            }
            painter.resetClip(); // remove clip
            
            painter.setColor(0xffffff);

            painter.drawRect(19, 55, 90, 37);
            
            painter.setColor(0xffff00);
            
            painter.fillArc( 19 + (GameData.shortBufferH[GameData.shortSlots[level] + levelIndex] + aimX) / 20 + cameraX - 2, (55 + GameData.shortBufferI[GameData.shortSlots[level] + levelIndex] + cameraY), 3, 3, 0, 360);
        
    }

    /**
     * Draws a play frame: a full flash if one is pending, else background or lightning, tiles,
     * shadows, sprites in depth order, the banner, the room title, the progress bar, the hanging
     * objects, health and inventory.
     */
    private void paintScene(Painter g) {
        if (this.flashPending) {
            this.flashPending = false;

            switch (this.bobPhase) {
                case 1:
                    g.setColorRgb(255, 0, 0);
                    break;
                case 16777215:
                    g.setColorRgb(255, 255, 255);
                    break;
                default:
                    break;
            }

            g.fillRect(0, 0, 128, 128);
            return;
        }

        if (this.alerted) {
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

            g.setColorRgb(0, 0, 0);

            // Dying and dead phases cast a double-width shadow.
            if (this.inventoryCount == 6 || this.inventoryCount == 5) {

                g.fillArc(this.hitBox[0] - this.cameraX2 + (this.facingLeft ? -this.hitBox[2] : 0), this.hitBox[1], this.hitBox[2] * 2, this.hitBox[3], 0, 360);
            }

            else {

                g.fillArc(this.hitBox[0] - this.cameraX2, this.hitBox[1], this.hitBox[2], this.hitBox[3], 0, 360);
            }

            // Entities of level levelIndex sit at GameData indices byteBufferD[levelIndex] up to
            // byteBufferD[levelIndex + 1] - 1. i is the local index into visited, counters and
            // active. For example, starts 10 and 14 give locals 0..3 and globals 10..13.
            // byteBufferD needs an entry at levelIndex + 1.
            for (int i = 0; i < GameData.byteBufferD[this.levelIndex + 1] - GameData.byteBufferD[this.levelIndex]; i++) {

                // Gone enemies cast no shadow.
                if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex] + i] == 5)

                {
                    continue;
                }

                if (this.level == 1 && (
                        !visited[i] || (visited[i] && GameCanvas.counters[i] == 0))) {

                    g.fillArc(GameData.intBufferD[GameData.byteBufferD[this.levelIndex] + i] - Constants.animWidths[36] / 2 - this.cameraX2 + (GameCanvas.active[i] ? -18 : 5), GameData.intBufferE[GameData.byteBufferD[this.levelIndex] + i] - 4, 55, this.hitBox[3], 0, 360);
                }

                else {

                    g.fillArc(GameData.intBufferD[GameData.byteBufferD[this.levelIndex] + i] - Constants.animWidths[36] / 2 - this.cameraX2 + (GameCanvas.active[i] ? 5 : 5), GameData.intBufferE[GameData.byteBufferD[this.levelIndex] + i] - 2, 35, this.hitBox[3], 0, 360);
                }
            }

            if (this.level == 2 && this.levelIndex == 5 && GameCanvas.effectTimer > 0) {

                g.fillArc(GameCanvas.ballX - 10 - this.cameraX2, GameCanvas.ballY - 4, this.hitBox[2], this.hitBox[3], 0, 360);
            }

            if (this.actionSlot != -1 && this.tick > this.actionReadyTick) {

                g.resetClip();

                g.setColor(16777215);

                g.fillArc(this.actionX - this.actionW / 2 - this.cameraX2, this.actionY - this.actionH / 2, this.actionW, this.actionH, 0, 360);
            }
        }

        // Draw entities, the player and the action effect in depth order
        for (int i = 0; i < exitIndex + 2 + 1; i++) {

            if (this.drawOrder[i] < exitIndex) {

                if (this.drawOrder[i] == -1) {
                    break;
                }

                int idx = this.drawOrder[i];

                int frames = Constants.animStart[36] - Constants.animStart[35];

                if (this.level == 1) {
                    if (visited[idx]) {
                        if (GameCanvas.counters[idx] == frames - 1) {
                            paintSprite(g, this.drawOrder[i]);
                        } else {
                            if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex] + idx] == 5 || GameData.byteBufferE[GameData.byteBufferD[this.levelIndex] + idx] == 4) {
                                continue;
                            }

                            Constants.drawAnimation(g, 35, GameCanvas.counters[idx], GameData.intBufferD[GameData.byteBufferD[this.levelIndex] + idx] - this.cameraX2, GameData.intBufferE[GameData.byteBufferD[this.levelIndex] + idx], GameCanvas.active[idx] ? 0 : 1, false);
                        }
                    } else {
                        if (GameData.byteBufferE[GameData.byteBufferD[this.levelIndex] + idx] == 5 || GameData.byteBufferE[GameData.byteBufferD[this.levelIndex] + idx] == 4) {
                            continue;
                        }

                        Constants.drawAnimation(g, 35, GameCanvas.counters[idx], GameData.intBufferD[GameData.byteBufferD[this.levelIndex] + idx] - this.cameraX2, GameData.intBufferE[GameData.byteBufferD[this.levelIndex] + idx], GameCanvas.active[idx] ? 0 : 1, false);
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

                    g.drawImage(this.fogDepth, this.cameraX3 - Constants.imageWidths[this.fogDepth] / 2, this.cameraY2);
                }

                continue;
            }
            if (this.drawOrder[i] == exitIndex + 1) {

                if (this.actionSlot != -1) {

                    g.resetClip();

                    if (this.tick >= this.actionSlot && this.actionReady) {

                        switch (this.actionType) {

                            case 5:

                                Constants.drawSprite(g, 0, this.actionX - this.cameraX2, this.actionY, 0, false);
                                break;

                            case 6:

                                Constants.drawSprite(g, 1, this.actionX - this.cameraX2, this.actionY, 0, false);
                                break;

                            case 7:

                                // Type 7 is drawn through Constants.hitRect. The window starts
                                // 20 px above the frame's anchor and is a quarter of the frame
                                // height plus 20 px tall. The clip is reset right after so later
                                // draws are not cut.
                                Constants.hitRect[0] = this.actionX - this.cameraX2 - Constants.anchorX[2];

                                Constants.hitRect[1] = this.actionY - Constants.anchorY[2] - 20;

                                Constants.hitRect[2] = Constants.animWidths[2];

                                Constants.hitRect[3] = Constants.animHeights[2] / 4 + 20;

                                Constants.drawSprite(g, 2, this.actionX - this.cameraX2, this.actionY, 0, true);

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
        // The banner shows only with no progress bar up and outside message mode.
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

            g.fillRect(39, 5, this.bonus >> 1, 5);

            backImage.drawAlignedText(g, 64, 10, this.title, (byte) 1);
        }

        if (dirty) {

            drawBarriers(g);

            dirty = false;
        }

        // During lightning the lower strip is covered.
        if (this.alerted) {

            g.resetClip();

            g.setColor(464145);

            g.fillRect(0, 100, 128, 128);
        }

        g.resetClip();

        if (this.cursorDelay > 65) {

            g.drawImage(16, 2, 128 - Constants.imageHeights[16]);
        }

        else if (this.cursorDelay > 30) {

            g.drawImage(17, 2, 128 - Constants.imageHeights[16]);
        }

        else {

            g.drawImage(18, 2, 128 - Constants.imageHeights[16]);
        }

        // Health bar: shows cursorDelay percent of image 25, filled from the bottom up.
        g.drawImageRegion(25, 22, 128 - Constants.imageHeights[25] * this.cursorDelay / 100, Constants.imageWidths[20], Constants.imageHeights[25], 0, -(Constants.imageHeights[25] - Constants.imageHeights[25] * this.cursorDelay / 100), 0);

        paintInventory(g);
    }

    /**
     * Draws enemy i by state: animation 36 walking, 34 grabbing, 37 knocked back, 36 on odd ticks
     * when trapped, and nothing when gone.
     */
    private void paintSprite(Painter g, int i) {
        int spriteIndex = i;
        int globalIndex = GameData.byteBufferD[this.levelIndex] + spriteIndex;
        switch (GameData.byteBufferE[globalIndex]) {
            case 0:
            case 1:
                Constants.drawAnimation(g, 36, GameCanvas.attackTimer[spriteIndex], GameData.intBufferD[globalIndex] - this.cameraX2, GameData.intBufferE[globalIndex], GameCanvas.active[spriteIndex] ? 0 : 1, false);
                break;
            case 2:
                Constants.drawAnimation(g, 34, GameCanvas.attackTimer[spriteIndex], GameData.intBufferD[globalIndex] - this.cameraX2, GameData.intBufferE[globalIndex], GameCanvas.active[spriteIndex] ? 0 : 1, false);
                break;
            case 3:
                Constants.drawAnimation(g, 37, GameCanvas.attackTimer[spriteIndex], GameData.intBufferD[globalIndex] - this.cameraX2, GameData.intBufferE[globalIndex], GameCanvas.active[spriteIndex] ? 0 : 1, false);
                break;
            case 4:
                if (this.tick % 2 == 1) {
                    Constants.drawAnimation(g, 36, GameCanvas.attackTimer[spriteIndex], GameData.intBufferD[globalIndex] - this.cameraX2, GameData.intBufferE[globalIndex], GameCanvas.active[spriteIndex] ? 0 : 1, false);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Draws the player by phase. flag draws a copy 3 pixels right and up, used for the window
     * objects in drawTiles. Phases 0 to 2 blink while immune.
     */
    private void paintStatus(Painter g, boolean flag) {
        int x = this.aimX - this.cameraX2 + (flag ? 3 : 0);
        int y = this.agility - (flag ? 3 : 0);

        switch (this.inventoryCount) {

            case 0:
            case 1:
            case 2:
                if (this.bulletY < this.tick || (this.bulletY >= this.tick && this.tick % 2 == 0)) {
                    Constants.drawSprite(g, 31, x, y, this.facingLeft ? 1 : 0, flag);

                    if (this.blinkTimer == -1) {

                        Constants.drawAnimation(g, 20, abs((this.exitTargetX == this.aimX ? 2 : 0) + this.animFrame2 / 6 % 2), this.hintX - this.cameraX2 + (flag ? 3 : 0), this.hintY + (flag ? -3 : 0), this.facingLeft ? 1 : 0, flag);
                    }

                    else if (flag) {

                        Constants.drawAnimation(g, 21, abs((this.facingLeft ? -7 : 0) + Constants.animFrames[21]), this.hintX - this.cameraX2 + (flag ? 3 : 0), this.hintY - 5, this.facingLeft ? 1 : 0, flag);
                    }

                    else {

                        Constants.drawAnimation(g, 21, abs((this.facingLeft ? -7 : 0) + Constants.animFrames[21]), this.hintX - this.cameraX2 + (flag ? 3 : 0), this.hintY, this.facingLeft ? 1 : 0, flag);
                    }

                    break;
                }

                break;

            case 3:
            case 4:
                Constants.drawSprite(g, 32, x, y, this.facingLeft ? 1 : 0, flag);

                break;

            case 5:
                Constants.drawSprite(g, 33, x, y, this.facingLeft ? 1 : 0, flag);
                break;
        }
    }

    /**
     * Stairs intro: waits 10 ticks, walks for 128 / gravityStep ticks, and 10 ticks later returns
     * to play, with a message on floor 3. With gravityStep 6 the walk lasts 21 ticks and play
     * resumes after 41.
     */
    private void updateIntro() {
        int elapsed = this.tick - this.startTick;
        this.endFrame = -1;
        if (elapsed <= 10) {
            return;
        }
        if (elapsed <= 10 + 128 / gravityStep) {

            Constants.updateAnimation(31, false);

            this.introX += (this.brightness < this.level) ? gravityStep : -gravityStep;
            if (this.introX > 65) {
                this.introY += (this.brightness < this.level) ? -3 : 3;
            }
        } else if (elapsed > 10 + 128 / gravityStep + 10) {
            this.endFrame = this.tick + 25;

            setState((byte) 1);

            if (this.level == 2) {
                this.messageTimer = 40;

                setState((byte) 12);

                showMessage("安娜, \" 这是最后一层. 我不能再浪费时间了!\"", 16, 0);

                this.animating = true;
            }

        }
    }

    /**
     * Blinds closing over 10 ticks, the stairway while walking, then the room with blinds opening.
     */
    private void paintIntro(Painter g) {
        g.setColor(-16380657);
        int elapsed;
        if ((elapsed = this.tick - this.startTick) <= 10) {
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
            g.drawImage(74, 98 - Constants.imageWidths[74], 25);

            Constants.drawAnimation(g, 22, (this.tick % 5 == 0) ? 3 : 4, 10, 10, 0, false);
            Constants.drawAnimation(g, 22, (this.tick % 5 == 0) ? 3 : 4, 64, 10, 0, false);
            Constants.drawAnimation(g, 22, (this.tick % 5 == 0) ? 3 : 4, 118, 10, 0, false);

            g.drawImage(75, 5, 40);

            Constants.drawSprite(g, 31, this.introX, this.introY, (this.brightness < this.level) ? 0 : 1, false);
            Constants.drawSprite(g, 20, this.introX + (
                    (this.brightness < this.level) ? 12 : -12), this.introY - 28, (this.brightness < this.level) ? 0 : 1, false);

            int x = 60 + Constants.animWidths[30];
            int y = 90;

            while (x < 128 + Constants.animWidths[30]) {
                g.fillRect(x - Constants.animWidths[30], y, Constants.animWidths[30], 128 - y);
                Constants.drawSprite(g, 30, x, y, 1, false);
                x += Constants.animWidths[30] - 2;
                y -= 16;
            }

        } else {
            paintScene(g);

            g.setColor(464145);
            for (int i = 0; i < 13; ) {
                g.fillRect(0, i * 10, 128, 20 + 128 / gravityStep - elapsed);
                i++;
            }
        }
    }

    /**
     * Ending text over the backdrop, maxLines - 1 rows shifted by animFrame.
     */
    private void paintEnding(Painter g) {
        drawSlider(g);

        g.setColor(464145);

        g.fillRect(14, 10, 100, 67);

        g.setColor(6969913);

        g.drawRect(14, 10, 100, 67);

        g.setClip(14, 10, 100, 67);

        int line = this.choiceScroll;
        for (int row = 0; line < this.lineCount && row < maxLines - 1; line++, row++) {

            backImage.drawText(g, 16, 11 + row * ROOM_COUNT + this.animFrame, this.textLines[line]);
        }

        g.drawImage(6, 114 - Constants.imageWidths[6] - 1, 12);

        g.drawImageTransformed(6, 114 - Constants.imageWidths[6] - 1, 69 - Constants.imageHeights[6] - 2, 2);
    }

    /**
     * Game over: title, two options and arrows beside the selected one.
     */
    private void paintGameOver(Painter g) {
        g.setColor(464145);

        g.fillRect(0, 0, 128, 128);

        dialogue.drawAlignedText(g, 64, 64 - Constants.imageHeights[5] - 5, "G", (byte) 1);

        g.drawImage(20, 14, 64 - Constants.imageHeights[20]);

        g.drawImageTransformed(20, 114 - Constants.imageWidths[20], 64 - Constants.imageHeights[20], 1);

        g.drawImage(75, 27, 47);

        g.drawImage(75, 89, 27);

        String[] options = {"继续", "回到菜单"};
        for (int i = 0, count = options.length; i < count; i++) {

            backImage.drawAlignedText(g, 64, 70 + (ROOM_COUNT - 1) * i, options[i], (byte) 1);
        }

        g.drawImage(19, 64 + backImage.measureString(options[this.cursor]) / 2 + 5, 73 + this.cursor * (ROOM_COUNT - 1));

        g.drawImageTransformed(19, 64 - backImage.measureString(options[this.cursor]) / 2 - 5 - Constants.imageWidths[19], 73 + this.cursor * (ROOM_COUNT - 1), 1);

        drawTitleOptions(g, "确定", "返回");
    }

    /**
     * Opening screen: black for 20 ticks, blinds for 10, then the title art and two rows of
     * scrolling story.
     */
    private void paintTitle(Painter g) {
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

            if (GameData.emptyBytes[56] < 0 && GameData.emptyBytes[57] < 0 && GameData.emptyBytes[58] < 0 && GameData.emptyBytes[59] < 0 && GameData.emptyBytes[60] < 0) {

                g.drawImage(7, (128 - Constants.imageWidths[7]) / 2, 5);
            }

            else {

                g.drawImage(8, (128 - Constants.imageWidths[8]) / 2, 5);
            }

            Constants.drawSprite(g, 7, 64, 5 + Constants.animHeights[7], 0, false);

            g.drawImage(22, (128 - Constants.imageWidths[21]) / 2, 10);

            g.setClip(16, 31, 100, 67);

            int line = this.choiceScroll;
            for (int row = 0; line < this.lineCount && row < 2; line++, row++) {

                backImage.drawAlignedText(g, 64, 108 - ROOM_COUNT * 2 + 1 + row * ROOM_COUNT + this.animFrame, this.textLines[line], (byte) 1);
            }
        }
    }

    /**
     * Credits in a 40-pixel window.
     */
    private void paintListScreen(Painter g) {
        drawSlider(g);

        g.setColor(464145);

        g.fillRect(14, 30, 100, 40);

        Constants.drawSprite(g, 7, 64, 5 + Constants.animHeights[7], 0, false);

        g.drawImage(21, (128 - Constants.imageWidths[21]) / 2, 10);

        g.setColor(6969913);

        g.drawRect(14, 30, 100, 40);

        g.setClip(14, 30, 100, 40);

        int line = this.choiceScroll;
        for (int row = 0; line < this.lineCount && row < 40 / backImage.getLineHeight() - 1; line++, row++) {

            backImage.drawText(g, 16, 31 + row * ROOM_COUNT + this.animFrame, this.textLines[line]);
        }
    }

    /**
     * Room title: attempt 1 reveals it row by row with the keyMap wobble, attempt 2 draws it
     * plainly.
     */
    private void paintOverlay(Painter g) {
        switch (this.attempts) {

            case 1:

                Constants.hitRect[0] = 0;

                Constants.hitRect[2] = 128;

                Constants.hitRect[3] = 1;

                // Rows revealed so far, 25 - (endFrame - tick): 0 at the start and 25 at the end.
                int remaining = 25 - this.endFrame + this.tick;

                for (int i = 0; i < remaining; i++) {

                    Constants.hitRect[1] = i + 44;

                    if (i + remaining < this.keyMap.length) {

                        Constants.drawClipped(g, 5, 64 + this.keyMap[i + remaining] / 5, 44, (byte) 1, Constants.hitRect, fontSize, buffer, labelBytes);
                    }

                    else {

                        Constants.drawClipped(g, 5, 64, 44, (byte) 1, Constants.hitRect, fontSize, buffer, labelBytes);
                    }
                }

                if (this.endFrame - this.tick < 25) {

                    Constants.drawSprite(g, 7, 64, 64, 0, false);
                }

                break;

            case 2:

                dialogue.drawAlignedText(g, 64, 12, GameCanvas.introTitle, (byte) 1);

                Constants.drawSprite(g, 7, 64, 30, 0, false);

                break;
        }
    }

    /**
     * Top banner with every line of dialogLines centred.
     */
    private void paintTextLines(Painter g) {
        g.resetClip();

        g.setColor(5791833);

        g.fillRect(0, 0, 128, 2 + ROOM_COUNT * this.cursorX);

        for (int line = this.dialogLineIndex; line < this.cursorX; line++) {

            backImage.drawAlignedText(g, 64, 1 + line * ROOM_COUNT, this.dialogLines[line], (byte) 1);
        }
    }

    /**
     * Up to four inventory icons at 32 pixels per slot, shifted by healTimer, with arrows on both
     * sides.
     */
    private void paintInventory(Painter g) {
        int iconY = 128 - (Constants.imageHeights[25] + Constants.imageHeights[19]) / 2;

        g.setClip(36, 100, 96, 30);

        int slot;

        if ((slot = this.healTimer / 32) != 0) {

            slot--;
        }

        int shown = 0;
        for (; slot < ((this.lastChoice != -1) ? (this.hudCount - 1) : this.hudCount) && shown <= 3; slot++, shown++) {

            if (this.roomFlags[slot] >= 0) {
                int spriteId = spriteForItem(-GameData.emptyBytes[this.roomFlags[slot]]);

                g.drawImage(spriteId, 84 - Constants.imageWidths[spriteId] / 2 + slot * 32 - this.healTimer, 104);
            }
        }

        g.resetClip();

        g.drawImage(19, 65, iconY);

        g.drawImageTransformed(19, 95, iconY, 1);
    }

    /**
     * Image id for an item type; unknown types give -1.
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

    /**
     * Sets input flags. In scene mode only the soft keys -6 and -7 pass, so scripts own movement.
     */
    public final void handleKeyPress(int key)
    {
        if (this.mode == 6 && key != -6 && key != -7)

        {
            return;
        }

        switch (key) {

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

    /**
     * Clears held direction flags; one-shot flags are cleared by updateFrame instead.
     */
    public final void handleKeyRelease(int key)
    {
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

    /**
     * Draws the wall row (image 89 for type 2, 88 otherwise) and the floor strip; nothing unless
     * the labels[14] check passes.
     */
    private void paintBackground(Painter g, byte type) {
        // Draws nothing unless the integrity check on the label table passes
        if (GameCanvas.hashO != this.hashString(GameCanvas.labels[14]) - GameCanvas.keyOffset) {
            return;
        }
        for (int x = GameCanvas.shakeOffsetX; x < 128; x += ((this.level == 2) ? Constants.imageWidths[88] : Constants.imageWidths[88])) {
            g.drawImage((type == 2) ? 89 : 88, x, 75 - Constants.imageHeights[88]);
        }
        boolean savedFlip = GameCanvas.shakeFlip;
        for (int y = GameCanvas.counter; y < 128; y += Constants.imageWidths[14]) {
            g.drawImage(14, y, 75 + (GameCanvas.shakeFlip ? 1 : -1));
            GameCanvas.shakeFlip = !GameCanvas.shakeFlip;
        }
        GameCanvas.shakeFlip = savedFlip;
    }

    // Draws the visible map cells and the objects placed on them.
    private void drawTiles(Painter g) {
        // Visible columns span the 128-pixel view plus two spare columns each side, clamped to the
        // room width. With tile width 16 and cameraX2 100, the range is columns 4 to 16.
        int firstCol = Math.max(cameraX2 / Constants.tileWidths[level] - 2, 0);
        int lastCol = Math.min((cameraX2 + 128) / Constants.tileWidths[level] + 2, GameData.roomWidths[levelIndex] / Constants.tileWidths[level]);
        for (int row = 0; row < Constants.rowCounts[level]; ++row) {
            for (int col = firstCol; col < lastCol; ++col) {
                byte cell;
                if ((cell = Constants.mapCells[level * 2][col + GameData.roomColumns[levelIndex] + row * Constants.mapWidths[level]]) != -1) {
                    byte cellKind = Constants.cellKinds[level * 2][cell];
                    short spriteIdx = Constants.cellIds[level * 2][cell];
                    g.resetClip();
                    // Type-9 cells are objects with behaviour records; other cells are plain
                    // tiles.
                    if (cellKind == 9) {
                        // Equivalent to !alerted || visibleWhenUnlocked: once unlocked, only flagged
                        // objects are drawn.
                        if (!alerted || alerted && Constants.visibleWhenUnlocked[spriteIdx]) {
                            byte behaviour = -1;
                            if (Constants.recordStart[spriteIdx] < Constants.recordStart[spriteIdx + 1]) {
                                behaviour = Constants.recordKind[Constants.recordStart[spriteIdx]];
                            }

                            switch(behaviour) {
                                case -1:
                                case 0:
                                case 4:
                                    if (spriteIdx != 56 && spriteIdx != 57) {
                                        // Object 84 marks where a scene figure stands; in four
                                        // rooms, while that scene has not run, it places the
                                        // figure and starts scenes 1, 3, 6 or 4.
                                        if (spriteIdx != 84) {
                                            if (Constants.objectAnims[spriteIdx] == 28) {
                                                Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], Constants.animFrames[28], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx], 0, false);
                                                Constants.updateAnimation(28, false);
                                            } else {
                                                Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                            }
                                        } else if (level == 0 && levelIndex == 11 && flags[1] == -1) {
                                            ballX = col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2;
                                            ballY = 81;
                                            setState2((byte)1);
                                        } else if (level == 1 && levelIndex == 0 && flags[3] == -1) {
                                            ballX = col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2;
                                            ballY = 81;
                                            if (col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2 + Constants.animWidths[Constants.objectAnims[spriteIdx]] / 2 > 0) {
                                                setState2((byte)3);
                                                endFrame = -1;
                                                animating = true;
                                            }
                                        } else if (level == 2 && levelIndex == 1 && flags[6] == -1) {
                                            ballX = col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2;
                                            ballY = 81;
                                            setState2((byte)6);
                                            endFrame = -1;
                                            animating = true;
                                        } else if (level == 1 && levelIndex == 13 && flags[4] == -1) {
                                            ballX = col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2;
                                            ballY = 81;
                                            Constants.animFrames[38] = 0;
                                            setState2((byte)4);
                                            endFrame = -1;
                                            animating = true;
                                        }
                                    } else {
                                        g.setColor(6969913);
                                        // In room 305 objects 56 and 57 hang and drop towards the
                                        // player once the title has passed.
                                        if (level == 2 && levelIndex == 4 && (attempts != 1 || tick > endFrame)) {
                                            if (GameData.flagBuffer[13]) {
                                                g.drawLine(col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, 0, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                                Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                            } else {
                                                // While they track the player in play, health drops
                                                // by one every 10 ticks.
                                                if (mode == 1 && autoScroll && (attempts != 1 || tick > endFrame) && tick % 10 == 0) {
                                                    --cursorDelay;
                                                }

                                                if (barrierX[itemSlot] == -1) {
                                                    barrierX[itemSlot] = col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2;
                                                    itemCounts[itemSlot] = Scene.random(8) - 4;
                                                } else if (agility - barrierY[itemSlot] < 5) {
                                                    barrierX[itemSlot] += (aimX - cameraX2 - barrierX[itemSlot]) / 5 + itemCounts[itemSlot];
                                                    barrierX[itemSlot] = max(0, barrierX[itemSlot]);
                                                }

                                                if (barrierY[itemSlot] == -1) {
                                                    barrierY[itemSlot] = row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx];
                                                    bestScores[itemSlot] = 0;
                                                    lastTurn = tick;
                                                }

                                                if (agility - barrierY[itemSlot] < 5 || autoScroll) {
                                                    if (!autoScroll) {
                                                        setPending(0);
                                                    }

                                                    barrierY[itemSlot] += (agility + 2 - barrierY[itemSlot]) / 2 + bestScores[itemSlot];
                                                } else {
                                                    // Otherwise it falls, speeding up with the ticks since lastTurn. For
                                                    // example, 3 ticks later it drops 3 px this frame.
                                                    barrierY[itemSlot] += tick - lastTurn;
                                                    dirty = true;
                                                }

                                                if (autoScroll) {
                                                    dirty = true;
                                                }

                                                Constants.updateAnimation(19, false);
                                                ++itemSlot;
                                                if (itemSlot > barrierX.length - 1) {
                                                    itemSlot = 0;
                                                }
                                            }
                                        } else {
                                            g.setColor(6969913);
                                            g.drawLine(col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, 0, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2 + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20) - 5, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                            Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2 + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20) - 5, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                        }
                                    }
                                    break;
                                case 1:
                                    byte flagIndex = Constants.recordArg[Constants.recordStart[spriteIdx]];
                                    if (Constants.objectAnims[spriteIdx] == 29) {
                                        // Once the flag is set, the frame counts up from lightsOnTick and holds at
                                        // 2.
                                        Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.flags[flagIndex] ? min(2, tick - lightsOnTick) : 0, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx], 0, false);
                                    } else if (Constants.objectAnims[spriteIdx] == 4) {
                                        Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.flags[flagIndex] ? Constants.animFrames[4] : 0, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx], 0, false);
                                    } else {
                                        Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.flags[flagIndex] ? 1 : 0, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx], 0, false);
                                    }
                                    break;
                                case 7:
                                    Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                    Constants.hitRect[0] = col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] + 4 - cameraX2;
                                    Constants.hitRect[1] = row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx] + 3;
                                    Constants.hitRect[2] = Constants.imageWidths[59] - 8;
                                    Constants.hitRect[3] = Constants.imageHeights[59] - 3;
                                    // The player is drawn again, shifted, while standing in front
                                    // of the window object.
                                    if (aimX - cameraX2 + 5 > Constants.hitRect[0] && aimX - cameraX2 + 5 < Constants.hitRect[0] + Constants.hitRect[2]) {
                                        paintStatus(g, true);
                                    }

                                    g.resetClip();
                                    break;
                                case 8:
                                    switch (Constants.recordArg[Constants.recordStart[spriteIdx]]) {
                                        case 0:
                                            Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], Constants.animFrames[28], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx], 0, false);
                                            Constants.updateAnimation(28, false);
                                            g.resetClip();
                                            switch (GameData.byteBuffer[Constants.recordArg[Constants.recordStart[spriteIdx]]]) {
                                                case 1:
                                                    g.drawImage(67, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx] - Constants.imageHeights[67] + 1);
                                                    break;
                                                case 2:
                                                    g.drawImage(67, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2 + Constants.animWidths[28] - Constants.imageWidths[67], row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx] - Constants.imageHeights[67] + 1);
                                                    g.drawImage(67, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx] - Constants.imageHeights[67] + 1);
                                            }
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 9:
                                        case 11:
                                            Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.flagBuffer[Constants.recordArg[Constants.recordStart[spriteIdx]]] ? 1 : 0, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx], 0, false);
                                            break;
                                        case 4:
                                            // Frames advance with ticks since lastHitTick and hold at the last frame
                                            // of animation 9.
                                            Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.byteBuffer[Constants.recordArg[Constants.recordStart[spriteIdx]]] == 0 ? 0 : min((Constants.animFrameCounts[9] - 1), tick - lastHitTick), col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx], 0, false);
                                            break;
                                        case 5:
                                            if (!GameData.flagBuffer[5]) {
                                                Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                            }
                                            break;
                                        case 7:
                                            Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], Constants.animFrames[28], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx], 0, false);
                                            Constants.updateAnimation(28, false);
                                            if (GameData.byteBuffer[Constants.recordArg[Constants.recordStart[spriteIdx]]] == 1) {
                                                g.drawImage(47, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2 + Constants.animWidths[28] / 2 - Constants.imageWidths[47] / 2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx] - Constants.imageHeights[47]);
                                            }
                                            break;
                                        case 8:
                                            g.setColor(6969913);
                                            g.drawLine(col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, 0, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2 + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20), row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                            Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.byteBuffer[Constants.recordArg[Constants.recordStart[spriteIdx]]], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2 + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20), row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx], 0, false);
                                            break;
                                        case 13:
                                            g.setColorRgb(65, 65, 53);
                                            if (GameData.byteBuffer[13] == 1) {
                                                g.drawLine(col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, 0, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                            }

                                            Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.byteBuffer[Constants.recordArg[Constants.recordStart[spriteIdx]]], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx], 0, false);
                                            break;
                                        case 15:
                                            Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                            if (!GameData.flagBuffer[15]) {
                                                g.drawImage(47, col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2 + Constants.animWidths[28] / 2 - Constants.imageWidths[47] / 2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx] - Constants.imageHeights[47]);
                                            }
                                            break;
                                        default:
                                            Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                                    }
                                    break;
                                default:
                                    Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[level] + Constants.objectOffsetsX[spriteIdx] - cameraX2, row * Constants.tileHeights[level] + Constants.objectOffsetsY[spriteIdx]);
                            }
                        }
                    } else {
                        Constants.drawTile(g, cellKind, spriteIdx, col * Constants.tileWidths[level] - cameraX2, row * Constants.tileHeights[level]);
                    }
                }
            }
        }

    }

    /**
     * Loads the floor, marks each enemy alive or gone from flagsB, clears input and starts the
     * stairs intro.
     */
    private void loadStage(int stage) {
        Constants.loadLevel(stage);
        int slot = GameData.intSlots[level];

        for (int offset = 0; slot < GameData.intSlots[level + 1]; ++offset) {
            if (GameData.flagsB[GameData.intSlots[level] + offset]) {
                GameData.byteBufferE[offset] = 0;
            } else {
                GameData.byteBufferE[offset] = 5;
            }

            ++slot;
        }

        resetKeys();
        setState((byte)3);
    }

    // RC4 key schedule
    private void initCipher(byte[] key) {
        // The key repeats to fill all 256 rounds; the stream indices restart at 0.
        for(int i = 0; i < 256; ++i) {
            keyBuffer[i] = (byte)i;
        }

        int j = 0;

        for(int i = 0; i < 256; ++i) {
            j = j + keyBuffer[i] + key[i % key.length] & 255;
            byte temp = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = temp;
        }

        lastInput = 0;
        scrollSpeed = 0;
    }

    /**
     * Folds the bytes from last to first as hash = hash * 147 ^ byte, starting at 147. Bytes are
     * signed, so values above 127 enter as negatives. A null key throws before the try.
     */
    private static final int hashString(String key) {
        byte[] keyBytes = key.getBytes();
        int hash = 147;
        try {
            int i = keyBytes.length;
            while (i > 0) {
                --i;
                hash = hash * 147 ^ keyBytes[i];
            }
        } catch (Exception e) {}

        return hash;
    }

    /**
     * Returns 0 until the splash has finished.
     */
    public static long getTimeMillis() {
        return initCount < 1 ? 0L : System.currentTimeMillis();
    }

    /**
     * Reverses a simple character encoding: each char c becomes (c - 1) XOR its position.
     */
    private String decodeString(String encoded) {
        char[] result = new char[encoded.length()];
        encoded.getChars(0, encoded.length(), result, 0);
        int base = 0;
        for (int i = 0; i < result.length; i++) {
            result[i] = (char) ((result[i] - 1) ^ base++);
        }
        return new String(result);
    }

    // RC4 keystream applied to len bytes
    private void applyCipher(byte[] srcBuf, int srcOff, byte[] dstBuf, int dstOff, int len) {
        // Keeps i and j between calls, so one stream can span several calls.
        int i = lastInput;
        int j = scrollSpeed;
        for (int k = 0; k < len; k++) {
            i = i + 1 & 0xff;
            j = j + keyBuffer[i] & 0xff;
            byte temp = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = temp;
            dstBuf[dstOff + k] = (byte) (srcBuf[srcOff + k] ^ keyBuffer[(keyBuffer[i] + keyBuffer[j]) & 0xff]);
        }
        lastInput = i;
        scrollSpeed = j;
    }

    /**
     * SHA-1 initial state, plus a fresh block buffer and schedule, since finishDigest drops them.
     */
    private final void resetDigest() {
        digest0 = 1732584193;
        digest1 = -271733879;
        digest2 = -1732584194;
        digest3 = 271733878;
        digest4 = 0;
        bitCount = 0L;
        bufferLength = 0;
        digest4 = -1009589776;
        buffer2 = new byte[64];
        cellValues = new int[80];
    }

    /**
     * Big-endian.
     */
    private static void writeInt(byte[] dest, int offset, int value) {
        dest[offset] = (byte) (value >>> 24);
        dest[offset + 1] = (byte) (value >>> 16);
        dest[offset + 2] = (byte) (value >>> 8);
        dest[offset + 3] = (byte) value;
    }

    //SHA1
    private void processBlock(byte[] bytes, int off) {
        // Compresses one 64-byte block into the five digest words.
        int[] cells = cellValues;
        for (int i = 0; i < 16; ++i) {
            cells[i] = bytes[off] << 24 | (bytes[off + 1] & 0xff) << 16 | (bytes[off + 2] & 0xff) << 8 | bytes[off + 3] & 0xff;
            off += 4;
        }
        for (int i = 16; i < 80; ++i) {
            int n = cells[i - 3] ^ cells[i - 8] ^ cells[i - 14] ^ cells[i - 16];
            cells[i] = n << 1 | n >>> 31;
        }
        int i = digest0;
        int j = digest1;
        int k = digest2;
        int l = digest3;
        int i1 = digest4;
        int j2;
        for (j2 = 0; j2 < 20; ++j2) {
            int k1 = (i << 5 | i >>> 27) + (j & k | ~j & l) + i1 + cells[j2] + 1518500249;
            i1 = l;
            l = k;
            k = j << 30 | j >>> 2;
            j = i;
            i = k1;
        }
        while (j2 < 40) {
            int l1 = (i << 5 | i >>> 27) + (j ^ k ^ l) + i1 + cells[j2] + 1859775393;
            i1 = l;
            l = k;
            k = j << 30 | j >>> 2;
            j = i;
            i = l1;
            ++j2;
        }
        while (j2 < 60) {
            int i2 = (i << 5 | i >>> 27) + (j & k | j & l | k & l) + i1 + cells[j2] - 1894007588;
            i1 = l;
            l = k;
            k = j << 30 | j >>> 2;
            j = i;
            i = i2;
            ++j2;
        }
        while (j2 < 80) {
            int j1 = (i << 5 | i >>> 27) + (j ^ k ^ l) + i1 + cells[j2] - 899497514;
            i1 = l;
            l = k;
            k = j << 30 | j >>> 2;
            j = i;
            i = j1;
            ++j2;
        }
        digest0 += i;
        digest1 += j;
        digest2 += k;
        digest3 += l;
        digest4 += i1;
        bitCount = bitCount + 512L;
    }

    /**
     * Pads with 0x80, zeros and the 64-bit bit length, then writes the 20-byte digest; each reset
     * allows one call.
     */
    private final void finishDigest(byte[] out, int off) {
        byte[] block = buffer2;
        if (block != null) {
            int blockLen = bufferLength;
            long bitLen = bitCount + (blockLen << 3);
            block[blockLen++] = -128;
            if (blockLen > 56) {
                while (blockLen < 64) {
                    block[blockLen++] = 0;
                }
                processBlock(block, 0);
                blockLen = 0;
            }
            while (blockLen < 56) {
                block[blockLen++] = 0;
            }
            writeInt(block, 56, (int) (bitLen >> 32));
            writeInt(block, 60, (int) bitLen);
            processBlock(block, 0);
            buffer2 = null;
            cellValues = null;
        }
        writeInt(out, off, digest0);
        writeInt(out, off + 4, digest1);
        writeInt(out, off + 8, digest2);
        writeInt(out, off + 12, digest3);
        writeInt(out, off + 16, digest4);
    }

    private final byte[] getDigest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    /**
     * Feeds len bytes: tops up a partial block, hashes whole blocks straight from input, and keeps
     * the rest.
     */
    private final void updateDigest(byte[] input, int off, int len) {
        int bufLen = bufferLength;
        if (bufLen > 0) {
            int spare = 64 - bufLen;
            if (len >= spare) {
                System.arraycopy(input, off, buffer2, bufLen, spare);
                processBlock(buffer2, 0);
                bufferLength = 0;
                off += spare;
                len -= spare;
            }
        }
        while (len >= 64) {
            processBlock(input, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(input, off, buffer2, bufferLength, len);
        bufferLength += len;
    }

    private void incrementCount() {
        ++initCount;
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
    }

    // Checks the SHA-1 tag of the payload and returns its RC4-decrypted body.
    private byte[] decryptPayload(byte[] password, byte[] payload) {
        int length;
        if ((length = payload.length) < 36 || payload[0] != difficulty) {
            throw new IllegalArgumentException();
        } else {
            resetDigest();
            updateDigest(payload, 1, 7);
            updateDigest(password, 0, password.length);
            initCipher(this.getDigest());
            byte[] decrypted = new byte[length - 8];
            applyCipher(payload, 8, decrypted, 0, length - 8);
            resetDigest();
            updateDigest(payload, 0, 8);
            updateDigest(decrypted, 0, length - 28);
            byte[] digest = this.getDigest();

            for (int i = 0; i < 20; ++i) {
                if (digest[i] != decrypted[length - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }

            int size = readInt(decrypted, 0);
            int marker = readInt(decrypted, 4);
            byte[] result = new byte[size];
            if (marker == -1) {
                System.arraycopy(decrypted, 8, result, 0, length - 36);
                return result;
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Builds the 16-byte password from two decoded 8-character strings and decrypts the blob; any
     * failure returns null.
     */
    private byte[] decodeKey() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("88<a>164").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("g3;<=g2@").getBytes(), 0, key, 8, 8);
            return decryptPayload(key, packedData);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first 80 bytes are 20 ints, stored as decimal strings in labels; the rest is the logo
     * image. Any failure ends the application.
     */
    private void loadAssets() {
        try {
            int offset = 0;
            packedData = decodeKey();

            for (int i = 0; i < labels.length; ++i) {
                StringBuffer text = new StringBuffer();
                int value = (packedData[offset] & 255) << 24 | (packedData[offset + 1] & 255) << 16 | (packedData[offset + 2] & 255) << 8 | packedData[offset + 3] & 255;
                labels[i] = text.append("" + value).toString();
                offset += 4;
            }

            logo = Image.createImage(packedData, 80, packedData.length - 80);
            packedData = null;
            if (logo == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            packedData = null;
            midlet.notifyDestroyed();
        }
    }

    public void startGame() {
        ((GameMidlet)midlet).prepare();
        ((GameMidlet)midlet).launch();
    }

    private void init() {
    }

    // Fixed-step loop: advances the counter by one frame while the canvas is shown.
    public void run() {
        long savedTime;
        while (keyOffset < delay) {
            if (!isShown()) continue;
            savedTime = System.currentTimeMillis();
            init();
            repaint();
            serviceRepaints();
            int elapsed = (int) (System.currentTimeMillis() - savedTime);
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (Exception exception) {}
                // Time advances by frameDelay per frame whether or not it slept, so 2048 / 64 = 32
                // frames end the loop.
                keyOffset += (long) frameDelay;
            } else {
                keyOffset += (long)frameDelay;
            }
        }
        // Marks the splash done before handing over.
        incrementCount();
        try {
            startGame();
        } catch (Exception exception) {}
    }

    public void startThread() {
        new Thread(this).start();
    }

    public void paint(Graphics g) {
        // The splash is drawn only until the loop has finished.
        if (initCount < 1) {
            // Decode one label per frame while the splash screen is drawn.
            if (decodeIndex < 20) {
                labels[decodeIndex] = decodeString(labels[decodeIndex]);
                decodeIndex++;
            }

            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            if (logo != null) {
                g.drawImage(logo, getWidth() / 2, getHeight() / 2, 3);
            }
        }
    }

    /**
     * True when the labels[4] check fails.
     */
    public static boolean checkFlags() {
        return checkValue != hashString(labels[4]) - keyOffset;
    }

    /**
     * True when the labels[17] check fails.
     */
    public static boolean checkSecond() {
        return checkValue2 != hashString(labels[17]) - keyOffset;
    }
}
