import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas the player sees. It holds the screen state (0-12) and the sub-state,
 * runs one updateFrame per frame and paints the 128x128 game area, centred on larger screens.
 * State 10 is the game (GameCanvas); every other state is GameMenuScreen.
 */
public final class Scene extends Canvas implements Runnable {
    // The same period as the splash loop; the screens count frames, not time.
    private static final int FRAME_TIME = 64;

    private static Random generator = new Random();

    private GameMidlet midlet;
    private Painter painter;
    private GameListener menuScreen;
    private GameCanvas gameCanvas;
    private GameListener current;
    private byte state;
    private byte subState;
    // The loop runs while this is its own thread.
    private volatile Thread thread;
    private boolean exited;
    // Key events as {keyCode, 1 press / 0 release}, delivered on the loop thread.
    private Vector keys = new Vector();
    private Object lock = new Object();

    public Scene(GameMidlet midlet) {
        this.midlet = midlet;
        this.painter = new Painter();
        this.setFullScreenMode(true);
    }

    public void setListeners(GameListener menuScreen, GameCanvas gameCanvas) {
        this.menuScreen = menuScreen;
        this.gameCanvas = gameCanvas;
    }

    public byte getState() {
        return this.state;
    }

    public byte getSubState() {
        return this.subState;
    }

    /**
     * Enters state s. A new game (sub-state 0) or a load (3) is set up before the entry hook,
     * which turns a resume (2) into 0.
     */
    public void changeState(byte s) {
        this.state = s;
        if (s == 10) {
            if (this.subState == 0) {
                this.gameCanvas.resetGame();
            } else if (this.subState == 3) {
                this.gameCanvas.loadGame();
            }
            this.current = this.gameCanvas;
        } else {
            this.current = this.menuScreen;
        }
        this.current.updateNavigation();
    }

    // Sets the sub-state only.
    public void replaceState(byte v) {
        this.subState = v;
    }

    public Painter getPainter() {
        return this.painter;
    }

    public String getAppProperty(String key) {
        return this.midlet.getAppProperty(key);
    }

    public void exitApp() {
        this.stop();
        this.exited = true;
        this.midlet.notifyDestroyed();
    }

    // 0..n-1
    public static int random(int n) {
        return generator.nextInt(n);
    }

    public void start() {
        Thread loop = new Thread(this);
        this.thread = loop;
        loop.start();
    }

    // Ends the loop after its current frame.
    public void stop() {
        this.thread = null;
    }

    public void run() {
        while (this.thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            if (this.isShown()) {
                this.runFrame();
            }
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed < FRAME_TIME) {
                try {
                    Thread.sleep(FRAME_TIME - elapsed);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * One frame: the queued keys, one updateFrame, then a paint. A release that follows a press
     * delivered in this frame waits for the next frame, so every press is seen by an update.
     */
    public void runFrame() {
        synchronized (this.lock) {
            boolean pressed = false;
            while (true) {
                int[] key;
                synchronized (this.keys) {
                    if (this.keys.isEmpty()) {
                        break;
                    }
                    key = (int[]) this.keys.elementAt(0);
                    if (key[1] == 0 && pressed) {
                        break;
                    }
                    this.keys.removeElementAt(0);
                }
                if (key[1] != 0) {
                    pressed = true;
                    this.current.handleKeyPress(key[0]);
                } else {
                    this.current.handleKeyRelease(key[0]);
                }
            }
            this.current.updateFrame();
        }
        // After exitApp the display is gone and serviceRepaints would wait for a paint forever.
        if (!this.exited) {
            this.repaint();
            this.serviceRepaints();
        }
    }

    protected void paint(Graphics g) {
        synchronized (this.lock) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.translate((this.getWidth() - 128) / 2, (this.getHeight() - 128) / 2);
            g.setClip(0, 0, 128, 128);
            this.painter.graphics = g;
            this.current.renderScreen(this.painter);
        }
    }

    protected void keyPressed(int keyCode) {
        this.queueKey(keyCode, 1);
    }

    protected void keyReleased(int keyCode) {
        this.queueKey(keyCode, 0);
    }

    private void queueKey(int keyCode, int press) {
        synchronized (this.keys) {
            this.keys.addElement(new int[] {keyCode, press});
        }
    }

    // The interruption: sound stops and the game shows its pause menu.
    protected void hideNotify() {
        synchronized (this.lock) {
            this.current.updateAudio();
        }
    }
}
