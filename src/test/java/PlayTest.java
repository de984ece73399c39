/*
 * Drives one game from the main menu to the credits through the inherited helpers, which press
 * keys, step frames and read game fields by name. JUnit runs the tests in name order, and each one
 * starts with the room, inventory, health and open doors the previous one left, so no test can run
 * alone or be reordered. The menu is reached once for the whole class. The last test compares the
 * scene order held in sceneRooms after the whole run, so it must stay last.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One playthrough from a new game to the good ending (sound on).
 * Each test goes on from where the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends Play {
    @BeforeClass
    public static void start() throws Exception {
        // The left soft key answers the sound prompt with yes, so the run plays with sound on.
        toMenu(SOFT_L);
    }

    @Test
    public void a_newGameWalksAndPaints() {
        choose(NEW);
        // State 10 is the Scene state a new game enters, and mode 0 is its opening text; settle()
        // is called before the player can move.
        check(scene.getState() == 10 && label().equals("R101") && mode() == 0, "a new game opens with its text in R101");
        settle();
        check(has(18) && has(19) && i("aimX") == 30 && i("agility") == 87, "the player starts at (30,87) with the save book and the map");
        check(colours(paint()) > 3, "the room paints");
        press(RIGHT);
        frames(4);
        release(RIGHT);
        check(i("aimX") > 30, "right moves the player");
        press(DOWN);
        frames(10);
        release(DOWN);
        int y = i("agility");
        // Ten frames of holding down must stop at 100 or above it; 100 is the floor's lower edge.
        check(y > 87 && y <= 100, "down moves the player, down to the floor's edge (y " + y + ")");
        press(LEFT);
        frames(30);
        release(LEFT);
        // The left edge is slanted, so the stop x depends on y through integer division: y 100
        // gives 20 - 25 / 2 = 8, and y 88 gives 14. Thirty frames of left reach it from either.
        check(i("aimX") == 20 - (y - 75) / 2, "left stops at the room's edge (x " + i("aimX") + ")");
    }

    @Test
    public void b_searchPicksUpItems() {
        search(0, 3);
        // The count of 5 is the two starting items plus the three from the chest.
        check(slotOf(20) >= 0 && slotOf(0) >= 0 && slotOf(17) >= 0 && i("hudCount") == 5,
                "the chest gives journal 20, key 0 and potion 17, one a search");
        search(0, 1);
        // A second search of the same chest must leave the count at 5.
        check(i("hudCount") == 5, "an emptied chest gives nothing");
    }

    @Test
    public void c_starAndHashCycleTheInventory() {
        toR102();
        byte[] slots = (byte[]) get(gc, "roomFlags");
        int n = i("hudCount");
        // n + 1 PREV taps reach slot 0 from any slot below n, and the extra tap shows that PREV
        // stops there.
        for (int j = 0; j <= n; j++) {
            tap(PREV);
        }
        // roomFlags holds the item id of each slot, which indexes GameData.labels and
        // GameData.descriptions.
        check(i("activeSlot") == 0 && shown().equals(GameData.labels[slots[0]]), "* stops at the first item and shows its name");
        // After 25 frames the item's name gives way to its description.
        frames(25);
        check(shown().equals(GameData.descriptions[slots[0]]), "the item's description follows its name (shown: " + shown() + ")");
        for (int s = 1; s < n; s++) {
            tap(NEXT);
            check(i("activeSlot") == s && shown().equals(GameData.labels[slots[s]]), "# selects slot " + s + " and shows its name (shown: " + shown() + ")");
        }
        // A NEXT tap on slot n - 1 must leave the selection there.
        tap(NEXT);
        check(i("activeSlot") == n - 1, "# stops at the last item");
        tap(PREV);
        check(i("activeSlot") == n - 2 && shown().equals(GameData.labels[slots[n - 2]]), "* goes back one item");
    }

    @Test
    public void d_wrongKeyKeepsTheDoorShut() {
        // Item 1 is used on door 4; the door must stay shut and the key must stay in the
        // inventory.
        useOn(doorObj(4), 1);
        check(!GameData.flags[4] && slotOf(1) >= 0, "key 1 does not open door 4 and is kept");
        // Holding up for 30 frames at (63,83) would change the room if the door were open.
        walkTo(63, 83);
        press(UP);
        frames(30);
        releaseAll();
        check(label().equals("R102"), "a shut door lets nobody through");
    }

    @Test
    public void e_enemiesGrabAndThePlayerStrugglesFree() {
        toR103();
        check(!GameData.flags[5], "the door closes behind the player in R103");
        // Waits at most 600 frames; an inventoryCount of 3 is the grabbed state this test reads.
        for (int j = 0; j < 600 && i("inventoryCount") != 3; j++) {
            frame();
        }
        check(i("inventoryCount") == 3, "the demon grabs the player");
        int hp = hp();
        frames(20);
        check(i("inventoryCount") == 3 && hp() < hp, "a grab holds and drains health while the player does not struggle");
        int presses = 0;
        // At most 60 FIRE taps; more than 3 are needed, so a single tap must not break the grab.
        for (; presses < 60 && i("inventoryCount") == 3; presses++) {
            tap(FIRE);
        }
        check(i("inventoryCount") != 3 && presses > 3, "fire presses free the player (" + presses + " presses)");
    }

    @Test
    public void f_potionsHeal() {
        // keyCount is read as the number of potions.
        int potions = i("keyCount");
        check(hp() < 100 && potions == 2, "hurt, with two potions (health " + hp() + ", potions " + potions + ")");
        // Uses potions until health is full or none are left. Each use must add 50, capped at 100,
        // so 70 becomes 100 and not 120. Item 17 is used while it is held, otherwise 24.
        while (hp() < 100 && i("keyCount") > 0) {
            int hp = hp();
            use(slotOf(17) >= 0 ? 17 : 24);
            check(hp() == Math.min(100, hp + 50), "a potion heals 50 (" + hp + " -> " + hp() + ")");
        }
        settle();
        check(i("keyCount") > 0, "a potion is left");
        int left = i("keyCount");
        // At full health the use is refused, so keyCount stays the same.
        use(slotOf(17) >= 0 ? 17 : 24);
        check(hp() == 100 && i("keyCount") == left, "at full health a potion is not used up");
        settle();
    }

    @Test
    public void g_trapsStopEnemies() {
        fight(25);
        // The demon's entry in byteBufferE, indexed through byteBufferD[2], must hold 5.
        check(GameData.byteBufferE[GameData.byteBufferD[2]] == 5, "the trapped demon stays caught");
        check(has(4) && has(5) && GameData.flags[5], "the cleared room gives keys 4, 5 and opens its door");
        check(slotOf(25) >= 0, "the ring trap stays in the inventory");
    }

    @Test
    public void h_keysOpenDoorsToolsGiveItems() {
        toR106();
        // A negative slot means the item is gone, so key 4 must be used up by opening doors 10 and
        // 11.
        check(GameData.flags[10] && GameData.flags[11] && slotOf(4) < 0, "key 4 opens door 10 and 11 and is used up");
        check(has(2) && slotOf(21) < 0 && slotOf(22) < 0, "the two cups on the fireplace give key 2");
    }

    @Test
    public void i_theMapShowsVisitedRooms() {
        toR113();
        check(GameData.flags[24], "scene 2 opens the stairs in R113");
        use(19);
        check(mode() == 5, "the floor map opens");
        int[] img = paint();
        // The camera offsets are added to each room's position so it matches where the map is
        // drawn.
        int cx = ((Number) get(GameCanvas.class, "cameraX")).intValue(), cy = ((Number) get(GameCanvas.class, "cameraY")).intValue();
        int shown = 0;
        for (int z = 0; z < GameData.slotA[0]; z++) {
            // Room z lands at (cx + 19 + H / 20, cy + 55 + I); only rooms inside the 90 by 37
            // frame starting at (19,55) are checked. The image is 128 pixels wide, so pixel (x,y)
            // is img[y * 128 + x], with the alpha byte masked off.
            int x = cx + 19 + GameData.shortBufferH[z] / 20, y = cy + 55 + GameData.shortBufferI[z];
            if (x >= 19 && x < 109 && y >= 55 && y < 92) {
                // The label pads to two digits: z 0 names R101 and z 12 names R113.
                check(GameData.intBuffer[z] != 0 && (img[y * 128 + x] & 0xFFFFFF) == 0xFFFFFF, "visited room R1" + (z < 9 ? "0" : "") + (z + 1) + " is drawn on the map");
                shown++;
            }
        }
        check(shown >= 9, "the map shows the floor around the player's room (" + shown + " rooms)");
        settle();
    }

    @Test
    public void j_theJournalTurnsItsUnlockedPages() {
        use(20);
        check(mode() == 4, "the journal opens");
        String pages = "";
        // Three LEFT turns, then three RIGHT, with pageIndex appended after each turn: left stays
        // on page 1, and right skips the locked pages 2 and 3 to reach 4.
        for (int j = 0; j < 6; j++) {
            turn(j < 3 ? LEFT : RIGHT);
            pages += i("pageIndex");
        }
        check(pages.equals("111444"), "pages 1 and 4 turn, the locked 2 and 3 are skipped (" + pages + ")");
        settle();
    }

    @Test
    public void k_stairsLeadThroughAllFloors() {
        // Going up, down and up again tests both directions and leaves the player upstairs for
        // toR215.
        go(24);
        check(level() == 1 && room() == 1, "the stairs (24) lead from R113 to R202");
        go(25);
        check(label().equals("R113"), "the stairs (25) lead back down");
        go(24);
        toR215(true);
        check(GameData.flags[56], "scene 5 opens the stairs in R215");
        go(56);
        check(label().equals("R301"), "the stairs (56) lead from R215 to R301");
        go(57);
        check(label().equals("R215"), "the stairs (57) lead back down");
    }

    @Test
    public void l_allFivePartsGiveTheGoodEnding() {
        // shipParts gives one character per part, and all five must be 1.
        check(shipParts().equals("11111"), "the ship puzzle shows all five parts");
        go(56);
        toEnding();
        check(mode() == 10, "the last fight ends in the ending");
        for (int j = 0; j < 30; j++) {
            frame();
        }
        String text = "";
        // After 30 frames the ending text is joined from textLines and searched for a fixed
        // phrase; track 1 must also be current.
        String[] lines = (String[]) get(gc, "textLines");
        for (int j = 0; j < lines.length; j++) {
            text += lines[j];
        }
        check(text.indexOf("\u5b89\u5a1c\u5b89\u5168\u7684\u79bb\u5f00\u4e86") >= 0 && ((Number) get(SoundPlayer.class, "currentTrack")).intValue() == 1,
                "all five ship parts give the good ending (text and track 1)");
        // Waits at most 5000 frames for the ending to give way to the credits, mode 11.
        for (int j = 0; j < 5000 && mode() != 11; j++) {
            frame();
        }
        check(mode() == 11, "the credits follow the ending");
        tap(FIRE);
        // With the game finished, NEW heads the main menu instead of RESUME.
        check(scene.getState() == 3 && scene.getSubState() == 0 && menuItems()[0].equals(NEW), "the credits end in the main menu");
    }

    @Test
    public void m_eachScenePlaysWhereItsScriptStartsIt() {
        // Each entry pairs a scene number with its room, in play order, and ends in a space, so
        // the comparison is exact down to the trailing space; scenes 13, 8 and 14 all play in
        // R306.
        String want = "s0:R105 s9:R108 s1:R112 s2:R113 s3:R201 s10:R209 s4:R214 s5:R215 s6:R302 s7:R303 s11:R304 s12:R305 s13:R306 s8:R306 s14:R306 ";
        check(sceneRooms.equals(want), "the 15 scenes, in order: " + sceneRooms);
    }

    /** The text shown under the inventory. */
    static String shown() {
        String[] lines = (String[]) get(gc, "dialogLines");
        String s = "";
        // dialogLines may be null, which gives an empty string.
        for (int j = 0; lines != null && j < lines.length; j++) {
            s += lines[j];
        }
        return s;
    }
}
