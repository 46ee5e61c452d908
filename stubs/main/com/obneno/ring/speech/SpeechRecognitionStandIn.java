// Stands in for the online speech-recognition service that the voice test (aduio.BLEAudioManager)
// hands the ring's audio to: an outside service that can't be had here. It is not a recogniser and
// returns no words: its final result reports what it can measure of the audio (duration, sample
// count, RMS level of the 16-bit little-endian PCM), in the JSON shape of the service's results
// that AudioActivity.handleMsg reads: {"best_result": ..., "result_type": "final_result"}.
package com.obneno.ring.speech;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class SpeechRecognitionStandIn {

    public static String recognize(byte[] pcm, int sampleRate) {
        int samples = pcm.length / 2;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        long rms = samples == 0 ? 0 : Math.round(Math.sqrt(sum / samples));
        try {
            return new JSONObject()
                    .put("best_result", String.format(Locale.US, "%.2f s, %d samples, rms %d",
                            samples / (double) sampleRate, samples, rms))
                    .put("result_type", "final_result")
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
