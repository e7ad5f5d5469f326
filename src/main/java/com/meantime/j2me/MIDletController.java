/*
 * Sets the program up once, on the first startApp: the navigator with its screen objects, the
 * canvas and a frame loop on its own thread. The canvas's paint and showNotify and the loop's
 * frame step all lock the navigator, and its keyPressed is synchronized, so a screen switch, an
 * update and a paint never overlap. Every startApp call makes the canvas current again, but only
 * the first one builds anything.
 */
package com.meantime.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.HighScoreScreen;
import unnamed.Screen;

/**
 * The MIDlet: one full-screen canvas that paints the current screen and the navigator's menu
 * over it, and a loop that about every 100 ms makes a pending screen switch, updates the screen
 * and repaints. Key presses go to the navigator.
 */
public final class MIDletController extends MIDlet implements Runnable {
    private static MIDletController instance;
    private static Audio audio;
    public Navigator navigator;
    private Canvas canvas;
    private volatile boolean running;

    public MIDletController() {
        instance = this;
    }

    public static MIDletController getInstance() {
        return instance;
    }

    public static Audio getAudio() {
        return audio;
    }

    protected void startApp() {
        // navigator also serves as the set-up flag, so a resume after pauseApp only shows the
        // canvas again.
        if (navigator == null) {
            audio = new Audio();
            navigator = new Navigator(this, new Screen[] {new HighScoreScreen()});
            canvas = new Canvas() {
                protected void paint(Graphics g) {
                    synchronized (navigator) {
                        navigator.current.paint(g);
                        navigator.paintMenu(g);
                    }
                }

                protected void keyPressed(int keyCode) {
                    navigator.keyPressed(keyCode, getGameAction(keyCode));
                }

                protected void showNotify() {
                    synchronized (navigator) {
                        navigator.current.back();
                    }
                }
            };
            canvas.setFullScreenMode(true);
            // the title screen is shown before the canvas is
            navigator.send(0, 1, -1, true, false);
            // The first switch is made at once rather than by the loop, so current is set before
            // paint or showNotify can read it.
            navigator.nextFrame();
            running = true;
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing running ends run's loop at its next check; the thread is not interrupted.
        running = false;
    }

    void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void run() {
        while (running) {
            synchronized (navigator) {
                navigator.nextFrame();
                navigator.current.update();
            }
            canvas.repaint();
            // The sleep is outside the lock, so key presses and paints can take the navigator
            // between frames.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
