package com.obneno.ring.aduio;

/**
 * Decodes the audio the ring streams and hands it to speech recognition.
 */
public class BLEAudioManager {
    boolean doLiveAudio;
    private final AudioActivity activity;

    public BLEAudioManager(AudioActivity activity) {
        this.activity = activity;
    }

    public void setDecodeMode(int mode) {
    }

    public void reset() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void process(byte[] data) {
    }
}
