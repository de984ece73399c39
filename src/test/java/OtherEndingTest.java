/*
 * Plays one game through Play's walkthrough helpers with sound off, taking every ship part but
 * one, and checks saving, loading, game over and the bad ending. The three tests share one MIDlet
 * and run in name order, so each starts where the last one left the game. Test a ends in R215
 * after a load. Test b dies twice on the third floor, then reloads that save. Test c walks on from
 * R215 to the ending.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A playthrough that leaves ship part 58 in its chest (sound off): the save and the main menu's
 * load, game over with both answers, the bad ending.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OtherEndingTest extends Play {
    @BeforeClass
    public static void start() throws Exception {
        // SOFT_R answers the sound prompt, so toMenu checks that sound is off and that GameEffect
        // record 1 holds 0.
        toMenu(SOFT_R);
    }

    @Test
    public void a_theSaveBookSavesAndTheMenuLoads() {
        choose(NEW);
        settle();
        search(0, 3);
        toR102();
        toR103();
        use(18);
        // The room still holds an enemy until fight(25), so the book must write nothing; the check
        // accepts any count up to zero.
        check(RecordStoreUtil.getRecordCount("DT2_") <= 0, "no saving in a room with a demon");
        fight(25);
        toR106();
        toR113();
        go(24);
        toR215(false);
        use(18);
        check(RecordStoreUtil.getRecordCount("DT2_") == 1, "the save book saves one record in DT2_");
        settle();
        // roomFlags is the slot list that slotOf reads, and emptyBytes is what has() reads. Both
        // are cloned right after the save, so the check after the load compares against their
        // values at save time and not against the same live arrays.
        byte[] slots = (byte[]) ((byte[]) get(gc, "roomFlags")).clone(), items = (byte[]) GameData.emptyBytes.clone();
        // aimX and agility are the x and y that walkTo steers by.
        int x = i("aimX"), y = i("agility");
        byte[] saved = RecordStoreUtil.readRecord("DT2_", 1);
        // Door 56 leads to R301, the room that test b's continue check names, so record 1 must
        // stay byte for byte as it was.
        go(56);
        use(18);
        check(java.util.Arrays.equals(saved, RecordStoreUtil.readRecord("DT2_", 1)), "no saving on the third floor");
        go(57);
        // SOFT_L in play opens the main menu; with a game running, RESUME heads the list.
        tap(SOFT_L);
        check(java.util.Arrays.equals(menuItems(), new String[] {RESUME, NEW, LOAD, SETTINGS, CONTROLS, ABOUT}), "with one save the menu offers to load it");
        choose(LOAD);
        check(scene.getState() == 11, "loading over a left game asks to confirm");
        // State 11 is the question; SOFT_L answers it with yes.
        tap(SOFT_L);
        check(scene.getState() == 10 && label().equals("R215") && i("aimX") == x && i("agility") == y, "loading restores the saved room and place");
        check(java.util.Arrays.equals(slots, (byte[]) get(gc, "roomFlags")) && java.util.Arrays.equals(items, GameData.emptyBytes), "loading restores the inventory");
        settle();
    }

    @Test
    public void b_gameOverOffersContinueOrRestart() {
        go(56);
        die();
        // FIRE picks the first game-over answer, continue.
        tap(FIRE);
        check(mode() == 1 && hp() == 100 && label().equals("R301"), "continue goes on in the same room with full health");
        die();
        // DOWN moves to the second answer, restart.
        tap(DOWN);
        tap(FIRE);
        check(scene.getState() == 3 && scene.getSubState() == 0 && java.util.Arrays.equals(menuItems(), new String[] {NEW, LOAD, SETTINGS, CONTROLS, ABOUT}),
                "restart goes back to the menu with no game to resume");
        check(label().equals("R101") && hp() == 100 && !has(0), "restart resets the game");
        choose(LOAD);
        // Unlike test a, there is no state-11 question, because choose lands straight in state 10.
        check(scene.getState() == 10 && label().equals("R215"), "after a restart the menu loads the save at once");
        settle();
    }

    /** Lets the floor-3 demon hold on without struggling until the game is over. */
    static void die() {
        // The arrows are released so the player stands still. In mode 12, FIRE is tapped only once
        // messageTimer drops below 50, as skip does; otherwise frames run until mode 9 or for at
        // most 3000 frames.
        releaseAll();
        for (int j = 0; j < 3000 && mode() != 9; j++) {
            if (mode() == 12 && i("messageTimer") < 50) {
                tap(FIRE);
            } else {
                frame();
            }
        }
        check(mode() == 9, "a player who does not struggle dies: game over");
    }

    @Test
    public void c_aMissingPartGivesTheBadEnding() {
        // toR215(false) in test a searched object 22 once, so the third of the five parts is
        // missing.
        check(shipParts().equals("11011"), "the ship puzzle lacks part 3");
        go(56);
        toEnding();
        check(mode() == 10, "the last fight ends in the ending");
        // The 30 frames let textLines fill before all of its lines are joined and searched.
        frames(30);
        String[] lines = (String[]) get(gc, "textLines");
        String text = "";
        for (int j = 0; j < lines.length; j++) {
            text += lines[j];
        }
        check(text.indexOf("\u5b89\u5a1c\u4e00\u76f4\u88ab\u56f0\u5728\u8c6a\u5b85\u91cc") >= 0, "a missing part gives the bad ending");
        // Runs up to 5000 frames until mode 11. FIRE then leads to the main menu, where NEW heads
        // the list, so no game is left to resume.
        for (int j = 0; j < 5000 && mode() != 11; j++) {
            frame();
        }
        tap(FIRE);
        check(scene.getState() == 3 && menuItems()[0].equals(NEW), "the bad ending ends in the main menu");
    }
}
