/*
 * Follows a first launch through the splash, the sound prompt, the logo, loading and the title,
 * then the menus, a game, a pause from the platform and the MIDlet's exit. The tests run in name
 * order and share one launched MIDlet, so each depends on the screen the previous one left, and
 * the last one ends the MIDlet. Settings are checked twice: in the GameEffect record store, and
 * through a second copy of SoundPlayer and RecordStoreUtil loaded by their own class loader.
 */
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the menus, an interruption and the engine, in the order a player meets them (sound on). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Play {
    @BeforeClass
    public static void start() throws Exception {
        // The MIDlet is launched once for the whole class, so the splash has already handed over
        // when the first test runs.
        launch();
    }

    @Test
    public void a_theSplashHandsOverToTheSoundPrompt() {
        check(firstShown instanceof GameCanvas, "the splash (GameCanvas) shows first, not " + firstShown);
        // Both methods return false when the integrity checks pass.
        check(!GameCanvas.checkFlags() && !GameCanvas.checkSecond(), "the integrity checks pass after the splash");
        check(Display.getDisplay(midlet).getCurrent() == scene && scene.getState() == 0, "the Scene shows the sound prompt (state 0)");
    }

    @Test
    public void b_theFontDrawsTextAndMusicPlays() throws Exception {
        int[] img = paint();
        // The shift binds looser than the minus, so y is (128 - h) / 2, the top of a line centred
        // on the 128-pixel screen; for example, h 12 gives 58.
        int h = GameCanvas.backImage.getLineHeight(), y = 128 - h >> 1;
        check(h > 0 && count(img, 30, y, 68, h, 0xFFFFFF) > 20, "the font draws the prompt's glyphs in white");
        check(count(img, 0, 0, 128, y, ~0x071511) == 0, "nothing but the background above the prompt's text");
        SoundPlayer.playTrack(2, false);
        Player p = null;
        // Polls every 10 ms, at most 300 times (about 3 seconds), in case track 2's player is
        // realized only after playTrack returns.
        for (int j = 0; j < 300 && (p == null || p.getState() < Player.REALIZED); j++) {
            Thread.sleep(10);
            p = ((Player[]) get(SoundPlayer.class, "players"))[2];
        }
        check(p != null && p.getState() >= Player.REALIZED, "playTrack leaves a realized player for track 2");
    }

    @Test
    public void c_soundPromptLogoLoadingTitle() {
        // FIRE must be ignored on the prompt; SOFT_L answers it with yes.
        tap(FIRE);
        check(scene.getState() == 0, "only the soft keys answer the sound prompt");
        tap(SOFT_L);
        // Records 1 and 2 of GameEffect hold sound and vibration as 1 for on and 0 for off.
        check(scene.getState() == 1 && SoundPlayer.isSoundEnabled() && RecordStoreUtil.readRecord("GameEffect", 1)[0] == 1
                && RecordStoreUtil.readRecord("GameEffect", 2)[0] == 1, "yes turns sound on in GameEffect (record 1; vibration, record 2, stays on)");
        int logo = 1, loading = 0;
        tap(FIRE);
        // logo starts at 2 once the loop begins, so it is 2 plus the number of frames spent in
        // state 1; 21 means 19 frames. loading counts the frames in state 12. The bounds of 100
        // and 300 make a stuck screen fail the exact counts instead of hanging.
        for (logo++; scene.getState() == 1 && logo < 100; logo++) {
            frame();
        }
        for (; scene.getState() == 12 && loading < 300; loading++) {
            frame();
        }
        check(logo == 21 && loading == 111 && scene.getState() == 2, "the logo shows 21 frames (" + logo + "), loading 111 (" + loading + "), then the title");
        frame();
        check(count(paint(), 0, 90, 128, 20, 0xFFFFFF) > 20, "the title paints its prompt");
        // LEFT shows that a key other than FIRE also leaves the title.
        tap(LEFT);
        check(scene.getState() == 3, "any key on the title opens the main menu");
    }

    @Test
    public void d_menuSettingsControlsAbout() throws Exception {
        check(java.util.Arrays.equals(menuItems(), new String[] {NEW, SETTINGS, CONTROLS, ABOUT}), "the main menu without a game or a save");
        // UP on entry 0, then four DOWNs over four entries, show that neither end wraps.
        tap(UP);
        check(menuIndex() == 0, "up stops at the first entry");
        for (int j = 0; j < 4; j++) {
            tap(DOWN);
        }
        check(menuIndex() == 3, "down stops at the last entry");
        choose(SETTINGS);
        check(scene.getState() == 4 && java.util.Arrays.equals(menuItems(), new String[] {" \u5f00", " \u5f00"}), "settings show sound and vibration on");
        // FIRE toggles sound, DOWN moves to vibration and FIRE toggles it, but the stored values
        // must change only when SOFT_R leaves the screen.
        tap(FIRE);
        tap(DOWN);
        tap(FIRE);
        check(SoundPlayer.isSoundEnabled(), "a setting changes only when the screen is left");
        tap(SOFT_R);
        check(scene.getState() == 3 && !SoundPlayer.isSoundEnabled() && !SoundPlayer.isVibrationEnabled()
                && RecordStoreUtil.readRecord("GameEffect", 1)[0] == 0 && RecordStoreUtil.readRecord("GameEffect", 2)[0] == 0,
                "leaving the settings stores sound and vibration off");
        // A restart: SoundPlayer and its store helper loaded anew, as a new start of the suite would.
        ClassLoader fresh = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, getClass().getClassLoader()) {
            // Only SoundPlayer and RecordStoreUtil are loaded by this loader, so their static
            // fields start fresh. Every other class comes from the parent, so Display is the same
            // class the constructor's parameter expects.
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("SoundPlayer") && !name.equals("RecordStoreUtil")) {
                    return super.loadClass(name, resolve);
                }
                // findLoadedClass returns a class this loader has already defined; defining it a
                // second time would throw a LinkageError.
                Class c = findLoadedClass(name);
                return c != null ? c : findClass(name);
            }
        };
        Class sp = fresh.loadClass("SoundPlayer");
        java.lang.reflect.Constructor k = sp.getDeclaredConstructor(new Class[] {short.class, Display.class});
        k.setAccessible(true);
        // The private constructor takes a short and the Display; its static fields are then read
        // by reflection from the fresh class.
        k.newInstance(new Object[] {Short.valueOf((short) 5), Display.getDisplay(midlet)});
        check(get(sp, "soundEnabled").equals(Boolean.FALSE) && get(sp, "vibrationEnabled").equals(Boolean.FALSE),
                "the settings are read back by a new SoundPlayer after a restart");
        // Controls opens as state 8 and about as state 9.
        checkScrolls(CONTROLS, 8);
        checkScrolls(ABOUT, 9);
        // About is still open here, because checkScrolls leaves only the controls screen.
        check(java.util.Arrays.asList(menuItems()).toString().indexOf(", V.1.0.0 ,") > 0, "about shows V. and the MIDlet-Version");
        tap(SOFT_R);
        check(scene.getState() == 3, "the right soft key leaves about");
    }

    /** Opens the text screen, holds down (it repeats every 5 frames) and releases (it stops). */
    static void checkScrolls(String entry, int state) {
        choose(entry);
        check(scene.getState() == state && menuIndex() == 0, "" + entry + " opens at its top");
        // DOWN goes straight to the scene so it stays held across frames; the check expects index
        // 3 after 11 held frames, and no further movement in the 11 frames after release.
        scene.keyPressed(DOWN);
        frames(11);
        int at = menuIndex();
        scene.keyReleased(DOWN);
        frames(11);
        check(at == 3 && menuIndex() == 3, "" + entry + " scrolls while a key is held and stops on release (" + at + ", " + menuIndex() + ")");
        // Only controls is left here; about stays open so the caller can read its lines.
        if (state == 8) {
            tap(SOFT_R);
        }
    }

    @Test
    public void e_newGameLeaveResumeConfirm() {
        choose(NEW);
        check(scene.getState() == 10 && label().equals("R101") && mode() == 0, "a new game opens in R101 with its text");
        settle();
        press(RIGHT);
        frames(3);
        releaseAll();
        int x = i("aimX");
        // During play, SOFT_L leaves for the menu and keeps the game.
        tap(SOFT_L);
        check(scene.getState() == 3 && java.util.Arrays.equals(menuItems(), new String[] {RESUME, NEW, SETTINGS, CONTROLS, ABOUT}),
                "the left soft key leaves the game for the menu, which offers the game back first");
        choose(RESUME);
        check(scene.getState() == 10 && mode() == 1 && i("aimX") == x, "the game resumes where it was left");
        tap(SOFT_L);
        choose(NEW);
        check(scene.getState() == 11, "a new game over a left one asks to confirm");
        tap(SOFT_R);
        check(scene.getState() == 3 && menuItems()[0].equals(RESUME), "no goes back to the menu, the game kept");
        choose(NEW);
        tap(SOFT_L);
        // aimX back at 30 shows that the new game replaced the old one.
        check(scene.getState() == 10 && mode() == 0 && i("aimX") == 30, "yes starts the new game");
        settle();
    }

    @Test
    public void f_anInterruptionPausesTheGame() {
        int x = i("aimX"), y = i("agility");
        ((GameMidlet) midlet).pauseApp();
        check(mode() == 7, "pauseApp during play opens the pause menu");
        tap(FIRE);
        check(mode() == 1 && i("aimX") == x && i("agility") == y, "fire on the pause menu's first entry goes back to play where the player stood");
    }

    @Test
    public void g_everyScreenPaints() {
        check(colours(paint()) > 3, "a game room paints");
        // Each screen is reached from the one before: the map, the journal after a search, the
        // pause menu, the settings from it, the menu outside the game, then the main menu.
        use(19);
        int[] img = paint();
        check(mode() == 5 && count(img, 19, 55, 90, 37, 0xFFFFFF) > 0, "the map paints its rooms");
        settle();
        search(0, 1);
        use(20);
        check(mode() == 4 && count(paint(), 0, 0, 128, 128, 0xFFFFFF) > 50, "the journal board paints its text");
        settle();
        tap(SOFT_R);
        check(mode() == 7 && count(paint(), 0, 0, 128, 128, 0xFFFFFF) > 50, "the pause menu paints");
        // DOWN then FIRE picks the pause menu's second entry, which opens the settings.
        tap(DOWN);
        tap(FIRE);
        check(scene.getState() == 5 && count(paint(), 0, 0, 128, 128, 0xFFFFFF) > 50, "the settings from the pause menu paint");
        tap(SOFT_R);
        check(scene.getState() == 6 && count(paint(), 0, 0, 128, 128, 0xFFFFFF) > 50, "the menu outside the game paints");
        choose(MENU);
        check(scene.getState() == 3 && count(paint(), 0, 90, 128, 38, 0xFFFFFF) > 20, "the main menu paints its entry and soft keys");
    }

    @Test
    public void h_theRightSoftKeyOnTheMainMenuEndsTheMidlet() {
        tap(SOFT_R);
        // exited is read from the Scene by reflection, and the current MIDlet must no longer be
        // this one.
        check(get(scene, "exited").equals(Boolean.TRUE) && org.microemu.MIDletBridge.getCurrentMIDlet() != midlet, "the right soft key ends the MIDlet");
    }
}
