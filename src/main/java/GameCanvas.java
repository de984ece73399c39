import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * As a Canvas, this receives the device's key and paint callbacks, and as a Runnable it can also
 * be run on its own thread. Fields with no initializer start at 0, false or null until assigned.
 */
public final class GameCanvas extends Canvas implements GameListener, Runnable {

    private Scene engine;


    /**
     * Static fields are shared by every instance of this class and keep their values while the
     * class stays loaded, not just for one canvas.
     */
    public static BitmapFont dialogue;
    public static BitmapFont backImage;
    /**
     * ROOM_COUNT and maxLines are static final with no initializer, so Java requires each to be
     * assigned exactly once in a static initializer, and nothing can change them afterwards.
     */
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


    private int height;

    private int facingIndex;
    private int tick;
    /**
     * This and the other byte fields, such as nextState, direction, level, brightness, keyCount
     * and effectTimer, hold only -128 to 127. Adding past 127 wraps to -128.
     */
    private byte mode;
    private byte nextState;
    private int lastTurn;
    private int startTick;
    private byte direction;
    private byte[] flags;
    private int lastHitTick;
    private int lightsOnTick;
    private int cutsceneEndTick;


    private String title;
    private int bubbleColor;
    private int bonus;
    private static final int maxLines;


    private boolean dialogOpen2;


    private String[] dialogLines;


    private String[] helpLines;


    private String[] textLines;
    private int pageIndex;


    private String caption;


    private int cursorX;
    private int itemCount;


    private int lineCount;
    private int dialogLineIndex;



    private int charOffset;
    private int choiceScroll;
    private int cursor;


    private int endY;


    private int messageColumn;


    private boolean canAttack;
    private int animFrame;


    int count;

    private static int cameraX;
    private static int cameraY;
    private boolean hasFocus;



    private int bobPhase;
    private boolean flashPending;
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
    private static boolean firstVisit;
    private static boolean buttonHeld;
    private static int exitIndex;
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


    private int hintX;
    private int hintY;
    private int animFrame2;
    private int cameraX2;
    private int hitIndex;
    private static int[] hitBox;
    private static int ballX;
    private static int ballY;
    private static int doorTarget;
    private static int doorOriginal;
    private static boolean gameOver;
    private static byte effectTimer;
    private static boolean doorOpened;
    private static int frameCounter;


    private byte[] roomFlags;
    private int hudCount;


    private int activeSlot;
    private int defendTimer;
    private int healTimer;
    private byte keyCount;


    private int cameraX3;
    private int cameraY2;
    private byte lastChoice;
    private int fogDepth;


    private int gravity;
    private int hitY;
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
    private int[] drawOrder;
    private int itemSlot;


    public static int[] barrierX;
    public static int[] barrierY;
    public static int[] itemCounts;
    public static int[] bestScores;
    public static boolean autoScroll;
    public static boolean dirty;
    public static boolean introShown;


    private boolean dialogOpen;
    private boolean bonusUnlocked;
    public static boolean endingUnlocked;


    private int[] keyMap;
    private static String[] labels;
    private static byte[] packedData;
    private int decodeIndex = 0;


    private int frameDelay;


    private long delay;
    private static long keyOffset;
    private static MIDlet midlet;
    private Image logo;
    /**
     * Unlike the other fields, difficulty starts at 2 rather than 0 on every new instance.
     */
    private byte difficulty = 2;
    /**
     * The final keyword fixes only the array reference, not its contents. Valid indexes run from 0
     * to 255.
     */
    private final byte[] keyBuffer = new byte[256];


    private int lastInput;
    private int scrollSpeed;
    private int digest0;
    private int digest1;
    private int digest2;
    private int digest3;
    private int digest4;
    private long bitCount;
    private int bufferLength;
    private byte[] buffer2;
    private int[] cellValues;


    private static int initCount;
    /**
     * Some of these start with equal values: checksumValue and hashD, hashC and hashS, hashK and
     * hashL, hashF and checkValue2. They are separate fields, so changing one leaves its twin as
     * it was.
     */
    private static int checksumValue = 1249314696;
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
}
