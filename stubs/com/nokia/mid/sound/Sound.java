package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI sound device, which no registry serves. It takes the tune bytes and
 * keeps whether the tune is playing; no audio is produced.
 */
public class Sound {

    private final byte[] data;
    private final int type;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * A loop count of 0 repeats without end, any other count plays that many times.
     */
    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
