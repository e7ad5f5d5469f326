/*
 * Drives the program in a headless emulator inside this JVM: start launches it once and moves to a
 * screen, press sends keys and waits until they are consumed, and screen, pixel and shows read
 * back the painted 176 by 220 frame. All methods share the static program field, so start must run
 * before the others. Every wait polls every 20 ms and fails the test after five seconds.
 */
package com.meantime.j2me;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the program headless in this JVM, presses its keys and reads its screen. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static MIDletController program;

    static void start(int id) throws Exception {
        start(id, -1);
    }

    /** Starts the program unless it runs, and shows screen id with code. */
    static void start(int id, int code) throws Exception {
        // Relaunches only when nothing has started yet or the emulator now runs another MIDlet, so
        // tests in one JVM reuse a single running instance.
        if (program == null || MIDletBridge.getCurrentMIDlet() != program) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", MIDletController.class.getName()});
            // Also waits for navigator, because send below needs it.
            waitFor("start", () -> MIDletBridge.getCurrentMIDlet() instanceof MIDletController
                    && ((MIDletController) MIDletBridge.getCurrentMIDlet()).navigator != null);
            program = (MIDletController) MIDletBridge.getCurrentMIDlet();
        }
        program.navigator.send(0, id, code, true, false);
        waitFor(id);
    }

    /** Presses and releases each key, and waits until a frame of the program has read it. */
    static void press(int... keys) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(program).getDisplayAccess();
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
            // callSerially runs after the queued key events, so the latch counting down shows the
            // emulator has dispatched both; await returning false fails the test.
            CountDownLatch delivered = new CountDownLatch(1);
            Display.getDisplay(program).callSerially(delivered::countDown);
            assertTrue(delivered.await(5, TimeUnit.SECONDS));
            waitFor("key " + key + " read", () -> program.navigator.readKeys(true) == 0);
        }
    }

    static void waitFor(int id) throws Exception {
        // The message is built once, so it records screenId at the time of the call, not at the
        // timeout.
        waitFor("screen " + id + ", not " + program.navigator.screenId, () -> program.navigator.screenId == id
                && !program.navigator.current.loading);
    }

    static void waitFor(String what, BooleanSupplier done) throws Exception {
        // Tests the condition before each sleep, so a condition that is already true returns at
        // once.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        }
    }

    /** The colours of what the program paints now, a row after the other. */
    static int[] screen() {
        Image image = Image.createImage(176, 220);
        MIDletBridge.getMIDletAccess(program).getDisplayAccess().paint(image.getGraphics());
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        // Drops the alpha byte so results compare with plain 0xRRGGBB constants, e.g. 0xff2e7d32
        // becomes 0x2e7d32.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xffffff;
        return rgb;
    }

    static int pixel(int x, int y) {
        // Paints a whole fresh frame on each call; for example (88, 102) reads index 102 * 176 +
        // 88 = 18040.
        return screen()[y * 176 + x];
    }

    /** Whether colour is painted anywhere in the rectangle x, y, w, h. */
    static boolean shows(int colour, int x, int y, int w, int h) {
        int[] rgb = screen();
        // The rectangle must lie inside the 176 by 220 screen, or pixels are read from the wrong
        // rows or the index overflows the array.
        for (int i = y; i < y + h; i++) {
            for (int j = x; j < x + w; j++) {
                if (rgb[i * 176 + j] == colour) return true;
            }
        }
        return false;
    }
}
