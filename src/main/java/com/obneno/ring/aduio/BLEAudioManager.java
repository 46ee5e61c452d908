package com.obneno.ring.aduio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.obneno.ring.speech.SpeechRecognitionStandIn;

import java.io.ByteArrayOutputStream;

/**
 * Decodes the audio the ring streams and hands it to speech recognition.
 *
 * Decode mode 3 is the ring's microphone coding, IMA ADPCM: 8 kHz mono, 4 bits a sample, the high
 * nibble first, one predictor running through the whole stream from reset(). In other modes the
 * frames are taken as 16-bit little-endian PCM. Between start() and stop() the PCM is kept (and
 * played while doLiveAudio is set); stop() hands it to recognition, whose result (a JSON string)
 * goes to the activity's handler.
 */
public class BLEAudioManager {
    public static final int MODE_IMA_ADPCM = 3;
    public static final int SAMPLE_RATE = 8000;

    /**
     * Indexed by the three magnitude bits: small codes step down, large ones step up.
     */
    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEP_TABLE = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31,
            34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230,
            253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282,
            1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
            5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350,
            22385, 24623, 27086, 29794, 32767};

    boolean doLiveAudio;
    private final AudioActivity activity;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private int mode;
    private int predictor;
    private int index;
    private boolean recording;
    private AudioTrack track;

    public BLEAudioManager(AudioActivity activity) {
        this.activity = activity;
    }

    public void setDecodeMode(int mode) {
        this.mode = mode;
    }

    /**
     * Drops the kept audio; the decoder starts again from silence.
     */
    public void reset() {
        pcm.reset();
        predictor = 0;
        index = 0;
    }

    public void start() {
        recording = true;
        // doLiveAudio is read only here; changing it mid-recording has no effect until the next
        // start().
        if (doLiveAudio && track == null) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
            track.play();
        }
    }

    public void stop() {
        recording = false;
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
        // The kept PCM is not cleared here, so a start() without reset() appends to it.
        String result = SpeechRecognitionStandIn.recognize(pcm.toByteArray(), SAMPLE_RATE);
        activity.handler.obtainMessage(0, result).sendToTarget();
    }

    public void process(byte[] data) {
        if (!recording) {
            return;
        }
        byte[] out = data;
        if (mode == MODE_IMA_ADPCM) {
            // Each byte gives two samples of two bytes each: 20 bytes in, 80 bytes out.
            out = new byte[data.length * 4];
            for (int i = 0; i < data.length; i++) {
                // The shift sign-extends negative bytes, but decode reads only the low four bits.
                decode(data[i] >> 4, out, i * 4);
                decode(data[i], out, i * 4 + 2);
            }
        }
        pcm.write(out, 0, out.length);
        if (track != null) {
            track.write(out, 0, out.length);
        }
    }

    /**
     * One 4-bit code (sign bit 8, magnitude bits 4, 2, 1) to a 16-bit little-endian sample at out[at].
     */
    private void decode(int code, byte[] out, int at) {
        int step = STEP_TABLE[index];
        // An eighth of the step is always added, so code 0 still moves by step >> 3 (0 at the
        // smallest step, 7).
        int diff = step >> 3;
        diff += (code & 4) != 0 ? step : 0;
        diff += (code & 2) != 0 ? step >> 1 : 0;
        diff += (code & 1) != 0 ? step >> 2 : 0;
        // Clamped to the 16-bit sample range.
        predictor = Math.max(-32768, Math.min(32767, (code & 8) != 0 ? predictor - diff : predictor + diff));
        // Kept within 0..88, the bounds of STEP_TABLE.
        index = Math.max(0, Math.min(STEP_TABLE.length - 1, index + INDEX_TABLE[code & 7]));
        out[at] = (byte) predictor;
        out[at + 1] = (byte) (predictor >> 8);
    }
}
