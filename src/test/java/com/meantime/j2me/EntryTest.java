/*
 * Drives the high-score entry form through the emulated phone. It checks the name and number
 * typed, the moves between the form's screens, and what saving leaves in the score store. Before
 * each test an empty in-memory record store is installed and the ScoreStore singleton is cleared,
 * as on a first start. Store can hold back an opening, so the saving screen can be seen, or report
 * no space, so that adding fails.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Phone.*;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import unnamed.HighScoreScreen;
import unnamed.ScoreStore;

public class EntryTest {
    /** The emulator's record store in memory, which can hold back an opening or refuse to add. */
    private static final class Store extends MemoryRecordStoreManager {
        /**
         * A latch of zero lets openings through at once; a test swaps in a latch of one to hold
         * them until it counts down.
         */
        volatile CountDownLatch hold = new CountDownLatch(0);
        volatile boolean full;

        public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.openRecordStore(name, create);
        }

        public int getSizeAvailable(RecordStoreImpl rs) {
            // Reporting no space makes the store refuse to add a record, which the refused-save
            // test depends on.
            return full ? 0 : super.getSizeAvailable(rs);
        }
    }

    private Store store;

    /** An empty record store, and the score store read again, as on the program's first start. */
    @Before
    public void firstStart() throws Exception {
        start(3);
        store = new Store();
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(store);
        readAgain();
    }

    /** The score store is read again from the record store, as when the program starts again. */
    private static void readAgain() throws Exception {
        // Setting the private static instance to null makes the next getInstance read the record
        // store again.
        Field instance = ScoreStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void form() throws Exception {
        start(10, 17);
    }

    /** Types the entry on the form and saves it, and waits for the thanks. */
    private static void save(int... keys) throws Exception {
        press(keys);
        // The left soft key saves and screen 13 follows once the save is done; the second press
        // leaves it for screen 17.
        press(LEFT_SOFT);
        waitFor(13);
        press(LEFT_SOFT);
        waitFor(17);
    }

    @Test
    public void introOpensTheFormWithItsCode() throws Exception {
        start(8, 17);
        press(LEFT_SOFT);
        waitFor(10);
        assertEquals(17, program.navigator.code);
    }

    @Test
    public void lettersCycleOnTheirKeyAndAreTakenByAnotherKeyOrASecond() throws Exception {
        form();
        assertEquals("", HighScoreScreen.getName());
        String[] cycle = {"A", "B", "C", "2", "A"};
        for (String letter : cycle) {
            // Each press of 2 before the letter is taken steps through A, B, C and 2 and back to
            // A, in the same place.
            press('2');
            assertEquals(letter, HighScoreScreen.getName());
        }
        press('3');
        assertEquals("AD", HighScoreScreen.getName());
        // Waiting past the key's timeout takes the letter, so the next 3 starts a new D.
        Thread.sleep(1200);
        press('3');
        assertEquals("ADD", HighScoreScreen.getName());
        press(LEFT);
        assertEquals("AD", HighScoreScreen.getName());
        press(LEFT, '4');
        assertEquals("AG", HighScoreScreen.getName());
    }

    @Test
    public void numberTakesSixDigitsReplacingTheLastAndLeftDeletes() throws Exception {
        form();
        press(DOWN, '1', '2', '3', '4', '5', '6', '7');
        assertEquals("123457", HighScoreScreen.getNumber());
        assertEquals("", HighScoreScreen.getName());
        press(LEFT, LEFT);
        assertEquals("1234", HighScoreScreen.getNumber());
    }

    @Test
    public void downAndUpGoThroughNameNumberAndTheOptions() throws Exception {
        // Each pair gives the presses of down from the name and the screen that the left soft key
        // then opens.
        int[][] options = {{2, 9}, {3, 16}, {4, 11}};
        for (int[] option : options) {
            form();
            for (int i = 0; i < option[0]; i++) press(DOWN);
            press(LEFT_SOFT);
            waitFor(option[1]);
        }
        press(DOWN, DOWN, '2'); // screen 11 has only the name and the number
        assertEquals("A", HighScoreScreen.getName());
        press(RIGHT_SOFT);
        waitFor(10);
        press(UP, LEFT_SOFT); // up from the name is option C
        waitFor(11);
        start(9, 17);
        press(LEFT_SOFT);
        waitFor(10);
        press(RIGHT_SOFT);
        waitFor(3);
    }

    @Test
    public void savingShowsSavingThenSavedAndTheFormRemembersTheName() throws Exception {
        form();
        press('2', DOWN, '4', '2');
        // Holding the store's opening keeps the save running, so screen 12 shows until the latch
        // counts down.
        store.hold = new CountDownLatch(1);
        press(LEFT_SOFT);
        waitFor(12);
        store.hold.countDown();
        waitFor(13);
        press(LEFT_SOFT);
        waitFor(17);
        press(LEFT_SOFT);
        waitFor(3);
        form();
        press('7'); // number mode
        // A form opened after a save that kept the name starts with the name A filled in.
        assertEquals("A", HighScoreScreen.getName());
        assertEquals("7", HighScoreScreen.getNumber());
    }

    @Test
    public void missingNumberShowsTheMessageAndGoesBackToTheForm() throws Exception {
        form();
        press('2', LEFT_SOFT);
        waitFor(14);
        press(RIGHT_SOFT);
        waitFor(10);
        assertEquals(17, program.navigator.code);
    }

    @Test
    public void anotherPlayerLeavesTheRememberedName() throws Exception {
        form();
        save('2', DOWN, '1');
        form();
        // The option reached by three downs leads to screen 11, where the second save leaves the
        // remembered name A in place.
        press(DOWN, DOWN, DOWN, LEFT_SOFT);
        waitFor(11);
        save('5', DOWN, '9');
        form();
        assertEquals("A", HighScoreScreen.getName());
        assertEquals(Arrays.asList(1, (byte) 0, "J", "9", 2, (byte) 0, "A", "1"), ScoreStore.getInstance().records);
    }

    @Test
    public void tableRanksTheFiveLargestThenTheLatestAndIsKept() throws Exception {
        form();
        save('2', DOWN, '5');
        int[] numbers = {'9', '2', '7', '3', '8', '1'};
        for (int number : numbers) {
            form(); // in number mode, with the remembered name
            save(number);
        }
        readAgain();
        start(15);
        // The entries are 5, 9, 2, 7, 3, 8 and 1. The five largest take ranks 1 to 5, and the
        // latest, 1, follows with rank 7, so 2 at rank 6 is left out.
        assertEquals(Arrays.asList(1, (byte) 0, "A", "9", 2, (byte) 0, "A", "8", 3, (byte) 0, "A", "7",
                4, (byte) 0, "A", "5", 5, (byte) 0, "A", "3", 7, (byte) 0, "A", "1"), ScoreStore.getInstance().records);
        press(RIGHT_SOFT);
        waitFor(3);
    }

    @Test
    public void refusedSaveGoesOnToTheThanks() throws Exception {
        store.full = true;
        form();
        press('2', DOWN, '1', LEFT_SOFT);
        waitFor(17);
        // A refused add leaves the table empty, yet the thanks screen still follows.
        assertEquals(0, ScoreStore.getInstance().records.size());
    }
}
