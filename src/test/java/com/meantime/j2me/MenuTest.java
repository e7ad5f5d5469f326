/*
 * Checks menu navigation and the scrolling help and about pages on the emulated phone, reading the
 * navigator's fields directly and the screen through pixel helpers. thumb, bullets and
 * assertArrows sample fixed pixels of a 176-pixel-wide screen. They depend on where the pages draw
 * the scroll thumb, the arrows and the bullets.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    private static final int DARK = 0x404040; // the scroll thumb and arrows

    @Test
    public void mainMenuSelectionMovesAndWrapsAndOpensItsItems() throws Exception {
        start(3);
        assertEquals(1, program.navigator.menu);
        press(DOWN, DOWN);
        assertEquals(2, program.navigator.selected);
        press(UP, UP, UP);
        // From 0, two downs give 2, and three ups go 1, 0 and then wrap to 3, the last of four
        // items.
        assertEquals(3, program.navigator.selected);
        press(FIRE);
        waitFor(7);
        int[] opens = {5, 4, 6};
        for (int i = 0; i < opens.length; i++) {
            start(3);
            for (int j = 0; j < i; j++) press(DOWN);
            press(LEFT_SOFT);
            waitFor(opens[i]);
        }
        start(3);
        press(RIGHT_SOFT);
        // The main menu's right soft key goes to screen 7, the first int of MENUS[1].
        waitFor(7);
    }

    @Test
    public void quitGoesBackOnNoAndEndsTheProgramOnYes() throws Exception {
        start(7);
        assertEquals(0, program.navigator.menu);
        // Down selects item 1 of MENUS[0], whose target is screen 3.
        press(DOWN, FIRE);
        waitFor(3);
        start(7);
        // Item 0 of MENUS[0] has target 0, so this fire calls controller.quit at once.
        MIDletBridge.getMIDletAccess(program).getDisplayAccess().keyPressed(FIRE); // no frame reads it
        waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != program);
    }

    @Test
    public void highScoreMenuOpensTheEntryIntroAndTheTable() throws Exception {
        start(5);
        assertEquals(2, program.navigator.menu);
        press(FIRE);
        waitFor(8);
        assertEquals(17, program.navigator.code);
        start(5);
        press(DOWN, FIRE);
        waitFor(15);
        start(5);
        press(RIGHT_SOFT);
        waitFor(3);
    }

    @Test
    public void helpMenuOpensEachPageWhoseBackKeyReturns() throws Exception {
        for (int i = 0; i < 4; i++) {
            start(4);
            assertEquals(7, program.navigator.menu);
            for (int j = 0; j < i; j++) press(DOWN);
            press(FIRE);
            waitFor(18 + i);
            assertEquals(11 + i, program.navigator.menu);
            // The help pages show menus 11 to 14, each {4}, which have no items.
            assertNotEquals(0xb4d8a0, pixel(5, 195)); // no left soft key on a menu without items
            press(RIGHT_SOFT);
            waitFor(4);
        }
    }

    @Test
    public void textPagesScrollALineAtATimeBetweenTheirEnds() throws Exception {
        for (int page : new int[] {18, 19, 21}) {
            start(page);
            press(UP);
            assertEquals(65, thumb());
            assertArrows(true, false);
            int steps = 0;
            // Down is pressed while the down arrow shows; each press must move the thumb down or
            // leave it at its lowest, 169.
            for (int y = thumb(); pixel(80, 192) == DARK; y = thumb(), steps++) {
                press(DOWN);
                assertTrue(thumb() > y || thumb() == 169);
                assertArrows(pixel(80, 192) == DARK, true);
            }
            assertTrue(steps > 0);
            press(DOWN);
            assertArrows(false, true);
            // Going back up the same number of steps must bring the thumb back to its top, 65.
            for (int i = 0; i < steps; i++) press(UP);
            assertEquals(65, thumb());
            assertArrows(true, false);
        }
    }

    @Test
    public void itemPageStepsTwoItemsAtATime() throws Exception {
        start(20);
        // Each step moves the thumb 52 pixels, and a press at the end leaves it at 169.
        int[] thumbs = {65, 117, 169, 169};
        for (int i = 0; i < thumbs.length; i++) {
            if (i > 0) press(DOWN);
            assertEquals(thumbs[i], thumb());
            assertEquals(2, bullets());
        }
        assertArrows(false, true);
        press(UP, UP);
        assertEquals(65, thumb());
    }

    @Test
    public void aboutShowsItsLinesAndGoesBack() throws Exception {
        start(3);
        press(DOWN, DOWN, FIRE);
        waitFor(6);
        assertEquals(8, program.navigator.menu);
        assertTrue(shows(0x000000, 60, 83, 56, 14));
        press(RIGHT_SOFT);
        waitFor(3);
    }

    private static int thumb() {
        int[] rgb = screen();
        for (int y = 60; y < 188; y++) {
            // The first dark pixel in column 156 from y = 60 down is the thumb's top; -1 when none
            // shows.
            if (rgb[y * 176 + 156] == DARK) return y;
        }
        return -1;
    }

    /** How many bullets show: the runs of their colour down the bullet column. */
    private static int bullets() {
        int[] rgb = screen();
        int n = 0;
        for (int y = 77; y < 185; y++) {
            // A bullet is counted where its colour begins, just below a pixel of another colour.
            if (rgb[y * 176 + 27] == 0x2e7d32 && rgb[(y - 1) * 176 + 27] != 0x2e7d32) n++;
        }
        return n;
    }

    private static void assertArrows(boolean down, boolean up) {
        assertEquals("down arrow", down, pixel(80, 192) == DARK);
        assertEquals("up arrow", up, pixel(95, 192) == DARK);
    }
}
