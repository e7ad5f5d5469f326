/*
 * Queues screen switches from any thread and makes them in nextFrame, which the controller's loop
 * calls before it updates the current screen. A forward switch pushes the screen being left onto
 * the history, or empties the history when asked. goBack pops the history and queues a switch that
 * does not push, so the screen is not recorded twice. Key presses become bits. While a menu is
 * shown it takes the keys it uses first, and the rest collect in keys until the screen reads them
 * with readKeys.
 */
package com.meantime.j2me;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Resources;
import unnamed.Screen;
import unnamed.Sprite;

/**
 * Switches screens at the start of a frame, keeps the back history and the keys pressed, and
 * shows a menu over the current screen. Key bits: 1 << the game action (UP 0x2, LEFT 0x4,
 * RIGHT 0x20, DOWN 0x40, FIRE 0x100), right soft key 0x1000, left soft key 0x4000, digit d
 * 1 << (15 + d).
 */
public final class Navigator {
    /**
     * For each menu: the screen its right soft key goes to, then for each item its strings
     * index, the screen it opens (0 quits the program) and the code it passes.
     */
    private static final int[][] MENUS = {
            {3, 12, 0, -1, 13, 3, -1},
            {7, 0, 5, -1, 1, 4, -1, 2, 6, -1, 3, 7, -1},
            {3, 6, 8, 17, 7, 15, -1},
            null, null, null, null,
            {3, 8, 18, -1, 9, 19, -1, 10, 20, -1, 11, 21, -1},
            {3},
            null, null,
            {4}, {4}, {4}, {4}
    };
    private final MIDletController controller;
    private final Screen[] screens;
    private final Sprite softKeys = new Sprite("softkey.bvg");
    /** The screen object shown, its layer, screen id and code. */
    Screen current;
    private int layer;
    int screenId;
    int code;
    /** Switches asked for, each {layer, screen, code, clear history, push}; one is made a frame. */
    private final Vector pending = new Vector();
    /** The screens left, each {layer, screen, code}. */
    private final Vector history = new Vector();
    private int keys;
    /** The menu shown, -1 for none, and its selected item. */
    int menu = -1;
    int selected;

    Navigator(MIDletController controller, Screen[] screens) {
        this.controller = controller;
        this.screens = screens;
    }

    /** Asks for screen on screen object layer; clear empties the back history. */
    public synchronized void send(int layer, int screen, int code, boolean clear, boolean unused) {
        // The last element is always 1, so every send pushes the screen left onto the history.
        pending.addElement(new int[] {layer, screen, code, clear ? 1 : 0, 1});
    }

    public void send(int layer, int screen, int code) {
        send(layer, screen, code, false, false);
    }

    /** Asks for the screen last left, as it was shown. */
    public synchronized void goBack() {
        if (!history.isEmpty()) {
            int[] to = (int[]) history.lastElement();
            history.removeElementAt(history.size() - 1);
            pending.addElement(new int[] {to[0], to[1], to[2], 0, 0});
        }
    }

    synchronized void nextFrame() {
        if (pending.isEmpty()) return;
        int[] to = (int[]) pending.elementAt(0);
        pending.removeElementAt(0);
        // The entry pushed is the screen being left, read before the fields below are overwritten.
        if (to[3] == 1) history.removeAllElements();
        else if (to[4] == 1) history.addElement(new int[] {layer, screenId, code});
        if (current != null) current.hide(to[1]);
        Resources.loadStrings();
        // Every switch closes the menu; the new screen's show can call showScreen to open another.
        menu = -1;
        current = screens[to[0]];
        layer = to[0];
        screenId = to[1];
        code = to[2];
        current.show(screenId, code);
    }

    /** The keys pressed since the last read; they are cleared unless keep. */
    public synchronized int readKeys(boolean keep) {
        int k = keys;
        if (!keep) keys = 0;
        return k;
    }

    public synchronized void showScreen(int menu) {
        this.menu = menu;
        selected = 0;
    }

    synchronized void keyPressed(int keyCode, int gameAction) {
        int bit;
        // Example: key '3' gives 1 << 18 = 0x40000, and -6 and -7 are taken as the left and right
        // soft keys.
        if (keyCode >= '0' && keyCode <= '9') bit = 1 << (15 + keyCode - '0');
        else if (keyCode == -6) bit = 0x4000;
        else if (keyCode == -7) bit = 0x1000;
        else bit = 1 << gameAction;
        if (menu < 0 || !menuKey(bit)) keys |= bit;
    }

    /** The shown menu acts on the key bit; false when it leaves the key to the screen. */
    private boolean menuKey(int bit) {
        int[] m = MENUS[menu];
        // Each item takes three ints after the right soft key's target: menu 1 has 13 ints, so (13
        // - 1) / 3 = 4 items.
        int count = (m.length - 1) / 3;
        // The right soft key works even on a menu with no items, such as {3}, which goes to screen
        // 3.
        if (bit == 0x1000) {
            send(0, m[0], -1);
        } else if (count == 0) {
            return false;
        } else if (bit == 0x2) {
            // Adding count - 1 before the modulo keeps the result non-negative: from 0 with 4
            // items, (0 + 3) % 4 = 3, the last item.
            selected = (selected + count - 1) % count;
        } else if (bit == 0x40) {
            selected = (selected + 1) % count;
        } else if (bit == 0x100 || bit == 0x4000) {
            // Fire and the left soft key both open the selected item: item 2 of menu 1 has m[8] =
            // 6, so it opens screen 6 with code m[9] = -1.
            if (m[3 * selected + 2] == 0) controller.quit();
            else send(0, m[3 * selected + 2], m[3 * selected + 3]);
        } else {
            return false;
        }
        return true;
    }

    /** Draws the shown menu: its items centred, the selected one marked, and the soft keys. */
    void paintMenu(Graphics g) {
        if (menu < 0) return;
        int[] m = MENUS[menu];
        int count = (m.length - 1) / 3;
        // Each row is the header font's height plus 6, and the rows are centred on y = 110: with a
        // 14-pixel font, four rows of 20 start at 110 - 40 = 70.
        int h = Screen.fontHeight(0) + 6;
        int y = 110 - count * h / 2;
        for (int i = 0; i < count; i++, y += h) {
            if (i == selected) {
                g.setColor(0x45d10d);
                g.fillRect(26, y, 124, h - 2);
            }
            Screen.drawText(0, Resources.strings[m[3 * i + 1]], 88, y + 2, Graphics.TOP | Graphics.HCENTER, g);
        }
        // With no items there is nothing to choose, so the left soft key and its label are drawn
        // only when count > 0.
        if (count > 0) {
            softKeys.setFrame(0);
            softKeys.draw(g);
            Screen.drawText(1, Resources.strings[16], 3, 202, Graphics.BOTTOM | Graphics.LEFT, g);
        }
        softKeys.setFrame(1);
        softKeys.draw(g);
        Screen.drawText(1, Resources.strings[17], 173, 202, Graphics.BOTTOM | Graphics.RIGHT, g);
    }
}
