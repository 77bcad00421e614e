package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia Sound API, which no registry serves. It makes no audio: a sound
 * that is played reports itself playing for a time that grows with its tone data, then stopped,
 * so callers that wait on the state behave as on the phone.
 */
public class Sound {
    public static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;
    private static final long MILLIS_PER_BYTE = 20L;
    private byte[] data;
    private long endTime;

    public Sound(byte[] data, int type) {
        this.init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.endTime = 0;
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
        this.endTime = System.currentTimeMillis() + this.data.length * MILLIS_PER_BYTE * loop;
    }

    public void stop() {
        this.endTime = 0;
    }

    public int getState() {
        return System.currentTimeMillis() < this.endTime ? SOUND_PLAYING : SOUND_STOPPED;
    }
}
