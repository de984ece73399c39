import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
    private boolean started;
    private Scene scene;

    /**
     * The first call shows the splash, whose thread calls prepare() and launch() when it ends. The
     * thread starts once the splash is shown: its loop spins on isShown() without waiting.
     */
    protected void startApp() {
        if (!this.started) {
            this.started = true;
            final GameCanvas splash = new GameCanvas(this, 0);
            Display.getDisplay(this).callSerially(new Runnable() {
                public void run() {
                    splash.startThread();
                }
            });
        }
    }

    protected void pauseApp() {
        if (this.scene != null) {
            this.scene.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (this.scene != null) {
            this.scene.stop();
            SoundPlayer.stopAll();
        }
    }

    /**
     * Builds the engine while the splash is shown. The sound players come first: the first key
     * on the sound prompt stops them. The splash ignores exceptions, so they are printed here.
     */
    public void prepare() {
        try {
            new SoundPlayer((short) 5, Display.getDisplay(this));
            this.scene = new Scene(this);
            GameMenuScreen menuScreen = new GameMenuScreen(this.scene);
            GameCanvas gameCanvas = new GameCanvas(this.scene);
            this.scene.setListeners(menuScreen, gameCanvas);
        } catch (Throwable t) {
            t.printStackTrace();
            throw new RuntimeException(t.toString());
        }
    }

    // Shows the Scene at state 0, the sound prompt, and starts its loop.
    public void launch() {
        try {
            this.scene.changeState((byte) 0);
            Display.getDisplay(this).setCurrent(this.scene);
            this.scene.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
