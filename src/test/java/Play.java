/*
 * Runs the game from JUnit. It launches the MIDlet in MicroEmulator, stops the Scene's own loop
 * and calls runFrame and the key handlers from the test thread, and reads game fields by
 * reflection. The helpers build on each other: frame and tap step the game; skip and settle bring
 * it back to free play (mode 1, inventoryCount not 3); walkTo, touch, use and go act in a room;
 * fight and boss trap enemies; and the to... pieces chain these into the walkthrough. All state is
 * static, so every test of a class sees the same game.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

/**
 * Base of the test classes: starts the suite in MicroEmulator (one MIDlet per test class, the
 * class's tests run in name order and share it), then steps the Scene's frames and sends its keys
 * from the test thread, and plays the walkthrough of the world (touch points and doors from
 * world.txt). Once a test of a class fails, the later ones of that class are skipped, since each
 * goes on from where the one before left the game.
 */
public abstract class Play {
    /**
     * These are Canvas's standard digit key codes (2, 8, 4, 6, 5), '*', '#' and '0'; the soft keys
     * send negative codes.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, PREV = 42, NEXT = 35, USE = 48;
    static final int SOFT_L = -6, SOFT_R = -7;
    static final int[] ARROWS = {UP, DOWN, LEFT, RIGHT};
    static MIDlet midlet;
    static Scene scene;
    static GameCanvas gc;
    /**
     * This is the first screen launch saw, before the Scene.
     */
    static Object firstShown;
    /**
     * Counts the frames run through frame(); check reports it.
     */
    static int frames;
    /**
     * Entries look like "s2:R113 ", one per scene number, naming the room where that scene was
     * first seen in mode 6.
     */
    static String sceneRooms = "";
    /**
     * Holds the arrow keys currently down, so release sends keyReleased only for a key that was
     * pressed and never sends it twice.
     */
    static List held = new ArrayList();
    static Map points, doors;
    static boolean broken;

    @Rule
    public TestWatcher watcher = new TestWatcher() {
        protected void failed(Throwable e, Description d) {
            // broken is static, so it outlives this test instance and the @Before of the next test
            // reads it.
            broken = true;
        }
    };

    @Before
    public void notBroken() {
        // A failed assumption marks the test as skipped, not failed.
        Assume.assumeFalse("an earlier test of this class failed", broken);
    }

    // ---- start

    /**
     * Starts the suite as MicroEmulator does and waits for the Scene (the sound prompt); its loop
     * is then stopped. The splash hands over after about 2 s.
     */
    static void launch() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMidlet",
                "--propertiesjad", "target/horror-adventure.jad"});
        Object shown = null;
        // Polls every 10 ms, up to 1000 times. The MIDlet is read again on each pass because it
        // can be null before it starts.
        for (int j = 0; j < 1000 && !(shown instanceof Scene); j++) {
            midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
            shown = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
            if (firstShown == null) {
                firstShown = shown;
            }
            Thread.sleep(10);
        }
        if (!(shown instanceof Scene)) {
            throw new AssertionError("the splash did not hand over to the Scene within 10 s (shown: " + shown + ")");
        }
        scene = (Scene) shown;
        gc = (GameCanvas) get(scene, "gameCanvas");
        Thread loop = (Thread) get(scene, "thread");
        // stop clears the Scene's thread field, so the loop exits after its current frame. The
        // join (up to 2 s) keeps the loop from running runFrame alongside the test thread.
        scene.stop();
        loop.join(2000);
        // the enemy moves and room tiles come from this Random: one fixed seed plays the same game every run
        Field generator = Scene.class.getDeclaredField("generator");
        generator.setAccessible(true);
        // The field is private and static, hence setAccessible and a null target.
        generator.set(null, new Random(1));
    }

    /** launch, answers the sound prompt, then runs the logo, loading and title into the main menu. */
    static void toMenu(int soundKey) throws Exception {
        launch();
        tap(soundKey);
        check(SoundPlayer.isSoundEnabled() == (soundKey == SOFT_L)
                && RecordStoreUtil.readRecord("GameEffect", 1)[0] == (soundKey == SOFT_L ? 1 : 0),
                "the sound prompt's answer is stored in GameEffect record 1");
        // Up to 200 frames through the logo and loading, until state 2.
        for (int j = 0; j < 200 && scene.getState() != 2; j++) {
            frame();
        }
        tap(FIRE);
        check(scene.getState() == 3, "a key on the title opens the main menu");
    }

    // ---- reading the game

    /** A field of o, or a static field when o is a Class. */
    static Object get(Object o, String name) {
        try {
            // getDeclaredField finds only fields declared by that exact class, not inherited ones.
            // Any failure becomes a RuntimeException that names the field.
            Field fd = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
            fd.setAccessible(true);
            return fd.get(o);
        } catch (Exception e) {
            throw new RuntimeException(name + ": " + e);
        }
    }

    static int i(String name) {
        Object o = get(gc, name);
        // Booleans read as 1 or 0, so flags such as facingLeft work with i() too.
        return o instanceof Boolean ? (((Boolean) o).booleanValue() ? 1 : 0) : ((Number) o).intValue();
    }

    static int mode() { return i("mode"); }
    static int level() { return i("level"); }
    static int room() { return i("levelIndex"); }
    /**
     * Level 0, room 0 gives R101; level 2, room 5 gives R306.
     */
    static String label() { return "R" + ((level() + 1) * 100 + room() + 1); }
    static byte[] steps() { return (byte[]) get(gc, "flags"); }
    /**
     * An item counts as held when its emptyBytes entry is negative.
     */
    static boolean has(int item) { return GameData.emptyBytes[item] < 0; }
    static int hp() { return i("cursorDelay"); }
    static int menuIndex() { return ((GameMenuScreen) get(scene, "menuScreen")).selectedIndex; }
    static String[] menuItems() { return (String[]) get(get(scene, "menuScreen"), "menuItems"); }

    static int slotOf(int item) {
        byte[] rf = (byte[]) get(gc, "roomFlags");
        // Only the first hudCount entries of roomFlags are slots; the result is -1 when the item
        // is in none of them.
        for (int s = 0; s < i("hudCount"); s++) {
            if (rf[s] == item) {
                return s;
            }
        }
        return -1;
    }

    /** The Scene painted into an image of the screen's size: its 128x128 game area. */
    static int[] paint() {
        int w = scene.getWidth(), h = scene.getHeight();
        Image img = Image.createImage(w, h);
        // Scene.paint centres the 128x128 area at ((w-128)/2, (h-128)/2), so getRGB reads it back
        // at the same offset. A 176x208 screen, for example, gives (24, 40); the scan length 128
        // packs the rows.
        scene.paint(img.getGraphics());
        int[] rgb = new int[128 * 128];
        img.getRGB(rgb, 0, 128, (w - 128) / 2, (h - 128) / 2, 128, 128);
        return rgb;
    }

    /** How many pixels of (x, y, w, h) have colour c (0xRRGGBB), or differ from it when c < 0 (~c). */
    static int count(int[] rgb, int x, int y, int w, int h, int c) {
        int n = 0;
        for (int v = y; v < y + h; v++) {
            for (int u = x; u < x + w; u++) {
                // The mask drops alpha. With c = ~0x000000 = -1, the loop counts every pixel that
                // is not black.
                int p = rgb[v * 128 + u] & 0xFFFFFF;
                n += (c >= 0 ? p == c : p != ~c) ? 1 : 0;
            }
        }
        return n;
    }

    /** How many colours the painted area shows: 1 means a flat fill. */
    static int colours(int[] rgb) {
        java.util.HashSet set = new java.util.HashSet();
        for (int j = 0; j < rgb.length; j++) {
            set.add(Integer.valueOf(rgb[j] & 0xFFFFFF));
        }
        return set.size();
    }

    static void check(boolean c, String m) {
        if (!c) {
            // The message adds the frame count, the state and, in the game, the room and mode.
            throw new AssertionError(m + " [frame " + frames + ", state " + scene.getState() + ", "
                    + (scene.getState() == 10 ? label() + " mode " + mode() : "menu") + "]");
        }
    }

    // ---- frames and keys

    static void frame() {
        scene.runFrame();
        frames++;
        // Mode 6 with direction >= 0 is treated as scene number direction; only the first room
        // seen for each number is kept.
        if (scene.getState() == 10 && mode() == 6 && i("direction") >= 0) {
            String s = "s" + i("direction") + ":";
            if (sceneRooms.indexOf(s) < 0) {
                sceneRooms += s + label() + " ";
            }
        }
    }

    static void press(int k) {
        scene.keyPressed(k);
        // Only arrows are tracked; other keys pressed here are never released by releaseAll.
        if (k == UP || k == DOWN || k == LEFT || k == RIGHT) {
            held.add(Integer.valueOf(k));
        }
    }

    static void release(int k) {
        if (held.remove(Integer.valueOf(k))) {
            scene.keyReleased(k);
        }
    }

    static void releaseAll() {
        while (!held.isEmpty()) {
            release(((Integer) held.get(0)).intValue());
        }
    }

    /** A short press: pressed, one frame, released. */
    static void tap(int k) {
        // The release is queued after the frame, so the press is handled in this frame and the
        // release in the next.
        scene.keyPressed(k);
        frame();
        scene.keyReleased(k);
    }

    static void frames(int n) {
        for (int j = 0; j < n; j++) {
            frame();
        }
    }

    // ---- playing

    /** One frame that moves messages, boards and scenes on as a player would. */
    static void skip() {
        int m = mode();
        // && binds tighter than ||. FIRE goes out for mode 1 with inventoryCount 3, for modes 0
        // and 4, or for mode 12 once messageTimer is below 50. Mode 5 gets USE; anything else gets
        // a plain frame.
        if (m == 1 && i("inventoryCount") == 3 || m == 0 || m == 4 || m == 12 && i("messageTimer") < 50) {
            tap(FIRE);
        } else if (m == 5) {
            tap(USE);
        } else {
            frame();
        }
    }

    /** Runs frames until normal play resumes (messages, scenes, boards and the room label end). */
    static void settle() {
        releaseAll();
        for (int j = 0; j < 3000; j++) {
            // A game over while settling always fails the test.
            check(mode() != 9, "unexpected game over");
            // Play counts as free when mode is 1, inventoryCount is not 3, no message is timing,
            // and there is no pending case of attempts == 1 with endFrame still ahead of tick. One
            // more frame must still be mode 1 before settle returns.
            if (mode() == 1 && i("inventoryCount") != 3 && !(i("attempts") == 1 && i("endFrame") > i("tick"))
                    && i("messageTimer") <= 0) {
                frame();
                if (mode() == 1) {
                    return;
                }
            } else {
                skip();
            }
        }
        check(false, "play does not settle (direction " + i("direction") + ", phase " + i("inventoryCount") + ", message " + i("messageTimer") + ", attempts " + i("attempts") + ", endFrame " + i("endFrame") + ", tick " + i("tick") + ")");
    }

    static void hold(int k) {
        if (!held.contains(Integer.valueOf(k))) {
            press(k);
        }
    }

    static void walkTo(int x, int y) {
        String at = label();
        for (int j = 0; j < 200; j++) {
            check(label().equals(at), "left " + at + " while walking");
            // Where inventoryCount 3 comes up while walking, it is answered with FIRE, just as
            // skip does.
            if (mode() == 1 && i("inventoryCount") == 3) {
                releaseAll();
                tap(FIRE);
                continue;
            }
            int ax = i("aimX"), ag = i("agility");
            // There is a 3-pixel tolerance, and y is fixed before x. From (40, 92) to (94, 92),
            // for example, only hor is true, so RIGHT is held.
            boolean vert = Math.abs(ag - y) > 3, hor = Math.abs(ax - x) > 3;
            if (!vert && !hor) {
                releaseAll();
                frame();
                return;
            }
            int want = vert ? (ag < y ? DOWN : UP) : (ax < x ? RIGHT : LEFT);
            // Every other arrow is released, so the player moves along one axis.
            for (int k = 0; k < 4; k++) {
                if (ARROWS[k] != want) {
                    release(ARROWS[k]);
                }
            }
            hold(want);
            frame();
            // A message or scene stopped the walk; settle ends it and the walk goes on.
            if (mode() != 1) {
                settle();
            }
        }
        check(false, "walkTo " + x + "," + y + " stuck at " + i("aimX") + "," + i("agility"));
    }

    static int touched() {
        int h = i("hitIndex");
        // hitIndex indexes row level*2 of Constants.cellIds to give the object id; it is -1 when
        // nothing is touched.
        return h < 0 ? -1 : Constants.cellIds[level() * 2][h];
    }

    static void touch(int obj) {
        // The key is "level room obj", as built by the static block from the "P" lines.
        int[] p = (int[]) points.get(level() + " " + room() + " " + obj);
        check(p != null, "no touch point for object " + obj);
        walkTo(p[0], p[1]);
        if (touched() != obj) {
            // If the object is not touched, the player steps 6 pixels right and back, to reach it
            // from the other side.
            walkTo(p[0] + 6, p[1]);
            walkTo(p[0], p[1]);
        }
        check(touched() == obj, "cannot touch object " + obj + " (touching " + touched() + ")");
    }

    /** Selects the item with * / # and presses 0. */
    static void use(int item) {
        int s = slotOf(item);
        check(s >= 0, "item " + item + " is not in the inventory");
        // slotOf is read again each step because the item's slot can change. PREV or NEXT is
        // tapped toward it only in free play; otherwise skip moves the game on, for at most 400
        // steps.
        for (int j = 0; j < 400 && (i("activeSlot") != s || mode() != 1 || i("inventoryCount") >= 3); j++) {
            check(mode() != 9, "unexpected game over");
            if (mode() == 1 && i("inventoryCount") < 3) {
                tap(i("activeSlot") > s ? PREV : NEXT);
            } else {
                skip();
            }
            s = slotOf(item);
        }
        check(i("activeSlot") == s, "cannot select item " + item);
        tap(USE);
    }

    /** use + settle */
    static void useOn(int obj, int item) {
        touch(obj);
        use(item);
        settle();
    }

    static void search(int obj, int times) {
        touch(obj);
        for (int j = 0; j < times; j++) {
            // Waits up to 100 frames for lastChoice to return to -1 before the next FIRE.
            for (int k = 0; k < 100 && i("lastChoice") != -1; k++) {
                frame();
            }
            tap(FIRE);
            settle();
            // settle can leave the player off the object, so it is touched again.
            if (touched() != obj) {
                touch(obj);
            }
        }
    }

    static String[] door(int code) {
        return (String[]) doors.get(Integer.valueOf(code));
    }

    static int doorObj(int code) {
        // Token 6 of a door line is the object it opens; token 2 is its level, token 3 its room
        // and token 4 its side.
        return Integer.parseInt(door(code)[6]);
    }

    /** Walks through the door with this code. */
    static void go(int code) {
        String[] d = door(code);
        check(Integer.parseInt(d[2]) == level() && Integer.parseInt(d[3]) == room(), "door " + code + " is not here");
        check(GameData.flags[code], "door " + code + " is closed");
        String at = label();
        for (int tries = 0; tries < 5 && label().equals(at); tries++) {
            int key;
            // Left and right doors are reached at fixed spots. Other doors are reached under their
            // object's touch point, keeping the current y; door 18 uses its "*" point.
            if (d[4].equals("L")) {
                walkTo(34, 92);
                key = LEFT;
            } else if (d[4].equals("R")) {
                walkTo(94, 92);
                key = RIGHT;
            } else {
                int[] p = (int[]) points.get(level() + " " + room() + " " + doorObj(code) + (code == 18 ? "*" : ""));
                walkTo(p[0], i("agility"));
                key = d[4].startsWith("U") ? UP : DOWN;
            }
            // The key stays held for up to 40 frames while play is free, and settle releases it.
            // The walk is retried up to 5 times until the label changes.
            press(key);
            for (int j = 0; j < 40 && label().equals(at) && mode() == 1 && i("inventoryCount") != 3; j++) {
                frame();
            }
            settle();
        }
        check(!label().equals(at), "door " + code + " leads nowhere");
    }

    static void goAll(int[] codes) {
        for (int j = 0; j < codes.length; j++) {
            go(codes[j]);
        }
    }

    static void unlock(int key, int code) {
        useOn(doorObj(code), key);
        check(GameData.flags[code], "key " + key + " opens door " + code);
    }

    static boolean cleared() {
        // byteBufferD[room] and byteBufferD[room + 1] bound this room's entries in byteBufferE.
        // Every entry must be 5, and a room with no entries counts as cleared.
        for (int p = GameData.byteBufferD[room()]; p < GameData.byteBufferD[room() + 1]; p++) {
            if (GameData.byteBufferE[p] != 5) {
                return false;
            }
        }
        return true;
    }

    static void heal() {
        // Below 40 hp, uses the first held item from 17 to 53 whose emptyBytes entry is -13.
        for (int it = 17; it <= 53 && hp() < 40; it++) {
            if (GameData.emptyBytes[it] == -13 && slotOf(it) >= 0) {
                use(it);
                return;
            }
        }
    }

    static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** Turns toward x (a tap on the side key) and sets the trap. */
    static void trapToward(int trap, int x) {
        boolean left = x < i("aimX");
        // Facing is turned with a tap; releaseAll then drops any held arrow before the trap is
        // used.
        if (left != (i("facingLeft") == 1)) {
            tap(left ? LEFT : RIGHT);
        }
        releaseAll();
        use(trap);
    }

    /** Traps every enemy of the room, struggling free when grabbed. */
    static void fight(int trap) {
        releaseAll();
        for (int j = 0; j < 6000 && !cleared(); j++) {
            check(mode() != 9, "game over while fighting");
            if (mode() != 1 || i("inventoryCount") == 3) {
                skip();
                continue;
            }
            heal();
            // Acts only when actionSlot is -1 and inventoryCount is at most 1. It then goes for
            // the first untrapped enemy.
            if (i("actionSlot") == -1 && i("inventoryCount") <= 1) {
                for (int p = GameData.byteBufferD[room()]; p < GameData.byteBufferD[room() + 1]; p++) {
                    if (GameData.byteBufferE[p] != 5) {
                        int ex = GameData.intBufferD[p];
                        if (Math.abs(ex - i("aimX")) > 50) {
                            // If the enemy is more than 50 away, the player walks to a spot 40
                            // short of it, clamped to 30..98 at y 87. An enemy at 120 with the
                            // player at 40 gives a target of 80.
                            walkTo(clamp(ex + (ex > i("aimX") ? -40 : 40), 30, 98), 87);
                        }
                        trapToward(trap, ex);
                        break;
                    }
                }
            }
            frame();
        }
        check(cleared(), "the room's enemies are not all trapped");
        settle();
    }

    /** R306: the demon, then the girl trapped three times; ends in the ending text (mode 10). */
    static void boss() {
        fight(45);
        // Up to 3000 frames until steps()[8] is no longer negative.
        for (int j = 0; j < 3000 && steps()[8] < 0; j++) {
            frame();
        }
        settle();
        for (int j = 0; j < 20000 && mode() != 10; j++) {
            check(mode() != 9, "game over in the last fight");
            if (mode() != 1 || i("inventoryCount") == 3) {
                skip();
                continue;
            }
            heal();
            if (i("actionSlot") == -1 && i("inventoryCount") <= 1) {
                int bx = ((Number) get(gc, "ballX")).intValue(), by = ((Number) get(gc, "ballY")).intValue();
                // Stands 40 from the ball on the side toward the centre: bx 100 gives 60 and bx 30
                // gives 70, with y clamped to 75..100.
                walkTo(clamp(bx > 64 ? bx - 40 : bx + 40, 30, 98), clamp(by, 75, 100));
                trapToward(45, bx);
            }
            frame();
        }
    }

    // ---- menus

    /** Moves the menu cursor (states 3 and 6) to this entry and selects it. */
    static void choose(String entry) {
        int want = java.util.Arrays.asList(menuItems()).indexOf(entry);
        check(want >= 0, "the menu offers no " + entry);
        // At most 8 taps toward the entry's index.
        for (int j = 0; j < 8 && menuIndex() != want; j++) {
            tap(menuIndex() < want ? DOWN : UP);
        }
        tap(FIRE);
    }

    /**
     * These are the menu labels exactly as menuItems holds them, so they can be compared with
     * equals.
     */
    static final String RESUME = "\u56de\u5230\u6e38\u620f", NEW = "\u65b0\u6e38\u620f", LOAD = "\u8f7d\u5165\u6e38\u620f",
            SETTINGS = "\u8bbe\u7f6e", CONTROLS = "\u64cd\u4f5c", ABOUT = "\u5173\u4e8e", MENU = "\u56de\u5230\u83dc\u5355";

    /** Turns the journal one page right (4) or left (6 ... 4). */
    static void turn(int k) {
        press(k);
        frame();
        release(k);
        // The second frame delivers the release.
        frame();
    }

    /** Opens the journal on its last page, the ship puzzle: "1" for each of its five parts drawn. */
    static String shipParts() {
        use(20);
        for (int j = 0; j < 3; j++) {
            // Three turns from the journal's first page reach page 4, which the check below
            // demands.
            turn(RIGHT);
        }
        int[] img = paint();
        String parts = "";
        for (int k = 0; k < 5; k++) {
            // Samples five pixels on row 42, at x 32, 48, 64, 80 and 96, and treats colour
            // 0xB4A05A as a drawn part.
            parts += (img[42 * 128 + 32 + 16 * k] & 0xFFFFFF) == 0xB4A05A ? "1" : "0";
        }
        check(mode() == 4 && i("pageIndex") == 4, "the journal shows the ship puzzle");
        // settle closes the journal with FIRE (mode 4).
        settle();
        return parts;
    }

    // ---- the walkthrough (world.txt), in pieces

    /** R101 -> R102, the cabinet searched. */
    static void toR102() {
        unlock(0, 1);
        go(1);
        search(1, 2);
    }

    /** R102 -> R104 -> R105 (scene 0) -> R104 -> R102 -> R103. */
    static void toR103() {
        unlock(1, 6);
        go(6);
        search(3, 2);
        search(4, 3);
        unlock(3, 8);
        go(8);
        search(5, 2);
        use(38);
        settle();
        goAll(new int[] {9, 7});
        unlock(10, 4);
        go(4);
    }

    /** R103 (cleared) -> R106, both cups on the fireplace. */
    static void toR106() {
        search(2, 2);
        unlock(4, 10);
        go(10);
        search(7, 4);
        search(9, 1);
        useOn(6, 21);
        useOn(6, 22);
    }

    /** R106 -> ... -> R113 with the axe (scene 2), the stairs open. */
    static void toR113() {
        goAll(new int[] {11, 5});
        unlock(5, 14);
        go(14);
        unlock(2, 22);
        go(22);
        search(11, 5);
        go(23);
        useOn(8, 27);
        useOn(16, 28);
        useOn(18, 29);
        goAll(new int[] {15, 6, 8});
        unlock(6, 12);
        go(12);
        // Up to 20 times: the player stands 20 from the first enemy of room 7, on the side toward
        // the centre, and uses item 54 until item 8 is held.
        for (int j = 0; j < 20 && !has(8); j++) {
            int p = GameData.byteBufferD[7];
            walkTo(clamp(GameData.intBufferD[p] + (GameData.intBufferD[p] > 64 ? -20 : 20), 30, 98), clamp(GameData.intBufferE[p], 75, 100));
            use(54);
            settle();
        }
        search(10, 1);
        go(13);
        useOn(105, 31);
        go(20);
        search(13, 1);
        go(18);
        search(14, 2);
        goAll(new int[] {19, 21, 9, 7, 14, 22});
        unlock(8, 16);
        go(16);
        search(12, 1);
        unlock(7, 3);
        go(3);
        search(15, 2);
    }

    /** Floor 2, R202 -> R215 with scene 5, the stairs open; part 58 only if allParts. */
    static void toR215(boolean allParts) {
        useOn(37, 32);
        go(27);
        useOn(29, 30);
        goAll(new int[] {26, 39});
        search(17, 2);
        goAll(new int[] {46, 48});
        search(23, 2);
        unlock(13, 28);
        go(28);
        // Searching object 22 twice also takes part 58; searching once leaves it.
        search(22, allParts ? 2 : 1);
        goAll(new int[] {29, 49, 42});
        fight(25);
        useOn(40, 40);
        go(44);
        useOn(20, 37);
        go(41);
        unlock(11, 32);
        go(32);
        useOn(doorObj(31), 12);
        fight(33);
        search(19, 1);
        go(31);
        useOn(44, 37);
        search(21, 2);
        goAll(new int[] {36, 30, 44});
        unlock(12, 34);
        goAll(new int[] {34, 35, 41, 43, 48, 28});
        useOn(32, 16);
        go(29);
        unlock(15, 50);
        go(50);
        search(25, 1);
        unlock(9, 52);
        go(52);
        search(24, 2);
        go(53);
        unlock(49, 33);
        go(33);
        search(26, 2);
        goAll(new int[] {45, 51, 49, 42});
        unlock(14, 37);
        go(37);
        fight(25);
        go(54);
        search(27, 1);
    }

    /** Floor 3, R301 -> R306: ends in the ending text (mode 10). */
    static void toEnding() {
        fight(45);
        search(28, 1);
        go(58);
        go(60);
        fight(45);
        settle();
        unlock(47, 62);
        go(62);
        fight(45);
        go(63);
        // skip runs until steps()[12] is no longer negative, for at most 600 frames.
        for (int j = 0; j < 600 && steps()[12] < 0; j++) {
            skip();
        }
        settle();
        useOn(53, 41);
        unlock(55, 64);
        go(64);
        boss();
    }

    static {
        points = new HashMap();
        doors = new HashMap();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(Play.class.getResourceAsStream("/world.txt")));
            for (String l; (l = r.readLine()) != null;) {
                // A "P level room obj x y" line becomes a touch point under "level room obj". Any
                // other line is a door, stored whole under its second token.
                String[] t = l.split(" ");
                if (t[0].equals("P")) {
                    points.put(t[1] + " " + t[2] + " " + t[3], new int[] {Integer.parseInt(t[4]), Integer.parseInt(t[5])});
                } else {
                    doors.put(Integer.valueOf(t[1]), t);
                }
            }
        } catch (Exception e) {
            // A missing or malformed world.txt fails class loading, and with it every test.
            throw new RuntimeException(e.toString());
        }
    }
}
