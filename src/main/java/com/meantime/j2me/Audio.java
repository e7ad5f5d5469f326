/*
 * Keeps at most one MIDI player: each play closes the one before, then creates and starts a player
 * for the new sound, and any failure on the way leaves no player.
 */
package com.meantime.j2me;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays sound id from the MIDI resource /sound<id>.mid; a phone that can't play it stays silent. */
public final class Audio {
    private Player player;

    public void play(int id) {
        try {
            if (player != null) player.close();
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + id + ".mid"), "audio/midi");
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }
}
