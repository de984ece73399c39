import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements GameListener, Runnable {

    public static BitmapFont font;
    private boolean running;

    private int messageTimer;
    private byte mode;
    private String title;
    private String[] helpLines;

    private static boolean[] visited;
    private static int ballX;
    private static int doorTarget;
    private static String[] labels;

    private int decodeIndex = 0;
    private int frameDelay;
    private long delay;
    private static long keyOffset;

    private Image logo;
    private static int initCount;

    private static int checkValue = -779149751;
    private static long checkValue2 = -108681091;

    // Fixed-step loop: advances the counter by one frame while the canvas is shown.
    public void run() {
        long savedTime;
        // Ends once keyOffset reaches delay. Each shown frame adds exactly frameDelay, so with
        // frameDelay 50 and delay 2000 this takes 40 frames.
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
                // The same step is added whether or not the frame overran, so keyOffset counts
                // frames, not elapsed time.
                keyOffset += (long) frameDelay;
            } else {
                keyOffset += (long)frameDelay;
            }
        }
        incrementCount();
        try {
            startGame();
        } catch (Exception exception) {}
    }

    public void startThread() {
        new Thread(this).start();
    }

    public void paint(Graphics g) {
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

    public static boolean checkFlags() {
        // Returns true on a mismatch. The result shifts with keyOffset, which the run loop
        // advances.
        return checkValue != hashString(labels[4]) - keyOffset;
    }

    public static boolean checkSecond() {
        return checkValue2 != hashString(labels[17]) - keyOffset;
    }
}
