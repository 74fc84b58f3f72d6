/*
 * Stand-in for the Nokia UI API's Sound, the phone's sound device, which no package registry
 * serves. It has only what Sound2 calls. It keeps the data and whether it is playing, and plays
 * nothing: the machines that run this project have no audio line.
 */
package com.nokia.mid.sound;

public class Sound {
    private final byte[] data;
    private final int type;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * Only sets a flag; the Nokia Sound plays the data.
     */
    public void play(int loops) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
