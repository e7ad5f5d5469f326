/*
 * Checks start-up end to end: screen 1 moves to screen 2 with no input, the prompt colour appears
 * and then vanishes, and a key leads to screen 3 with menu 1.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleGoesToTheBlinkingSplashByItselfAndAnyKeyToTheMainMenu() throws Exception {
        start(1);
        assertEquals(0x2e7d32, pixel(88, 102)); // the logo
        waitFor(2);
        assertEquals(0xd6ecc6, pixel(5, 5)); // the splash background
        waitFor("the prompt", () -> shows(0x86bb71, 0, 0, 176, 220));
        waitFor("the prompt to blink off", () -> !shows(0x86bb71, 0, 0, 176, 220));
        press('5');
        waitFor(3);
        assertEquals(1, program.navigator.menu);
    }
}
