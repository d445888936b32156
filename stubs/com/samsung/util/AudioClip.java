package com.samsung.util;

import java.io.InputStream;

/**
 * Stand-in for the phone's own audio API, which no package registry serves. It opens the named
 * resource, so that a missing file fails as on the phone, and keeps whether it is playing; it
 * plays no sound.
 */
public class AudioClip {
    private boolean playing;

    public AudioClip(int type, String filename) {
        InputStream in = getClass().getResourceAsStream(filename);
        if (in == null) {
            throw new IllegalArgumentException("no audio resource " + filename);
        }
        try {
            in.close();
        } catch (Exception e) {}
    }

    public void play(int loop, int volume) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
