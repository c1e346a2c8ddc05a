package com.misatia.bodytemperatureinterval;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Loops one raw sound: playNote starts it from the beginning, stopPlaying stops it.
 */
public class SoundI {

    private final MediaPlayer player;

    public SoundI(int rawRes, Context context) {
        player = MediaPlayer.create(context, rawRes);
        player.setLooping(true);
    }

    public void playNote() {
        // Rewinds, so every call starts the sound from the beginning.
        player.seekTo(0);
        player.start();
    }

    public void stopPlaying() {
        // pause rather than stop keeps the player prepared, so playNote can start it again.
        if (player.isPlaying()) player.pause();
    }
}
