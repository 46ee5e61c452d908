/*
 * Starts screens directly with Robolectric and checks what each one does with the ring or the
 * system. A motion session turns step readings into duration and distance; the audio screen has
 * the ring stream microphone samples and shows a decoded level; the media-key screen broadcasts a
 * key press. startBound binds and connects a RingStandIn first for the tests that need live data.
 */
package com.obneno.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obneno.ring.activity.MotionRecordsActivity;
import com.obneno.ring.activity.MotionTrackingActivity;
import com.obneno.ring.aduio.AudioActivity;
import com.obneno.ring.controlmusic.TestControlActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** Screens no menu opens, started directly: motion tracking, voice test, media keys. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app runs with the ring bound and connected. */
    private RingStandIn startBound() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:16").install();
        SPUtils.put(app, "target_address", ring.address);
        AppHost.start();
        AppHost.settle();
        // Fails early if the app did not connect, since the later checks depend on live ring data.
        assertTrue(ring.isConnected());
        return ring;
    }

    @Test
    public void stepsWalkedDuringASessionShowAsItsDistance() throws Exception {
        RingStandIn ring = startBound();
        // Steps walked before the session starts must not count; the session reads 1500 - 500 =
        // 1000 steps from its start.
        ring.walk(500);
        AppHost.settle();
        MotionTrackingActivity activity = Robolectric.buildActivity(MotionTrackingActivity.class).setup().get();
        Button start = activity.findViewById(R.id.button_motion_tracking_start);
        TextView duration = activity.findViewById(R.id.textView_motion_tracking_duration);
        TextView distance = activity.findViewById(R.id.textView_motion_tracking_dist);

        start.performClick();
        ring.walk(1500);
        AppHost.settle();
        // The session's timer ticks each second on its own thread.
        for (int i = 0; i < 40 && duration.getText().toString().equals("00:00"); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        assertEquals(app.getString(R.string.motion_tracking_stop), start.getText().toString());
        // 1000 steps of a 168 cm stride (0.41 of the height): 0.69 km.
        assertEquals("0.69", distance.getText().toString());

        // A second click ends the session and restores the start label; the records button then
        // starts MotionRecordsActivity.
        start.performClick();
        assertEquals(app.getString(R.string.motion_tracking_start), start.getText().toString());
        activity.findViewById(R.id.button_motion_tracking_records).performClick();
        assertEquals(MotionRecordsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSessionLeftWithoutStopEndsWithTheScreen() throws Exception {
        ActivityController<MotionTrackingActivity> screen = Robolectric.buildActivity(MotionTrackingActivity.class).setup();
        TextView duration = screen.get().findViewById(R.id.textView_motion_tracking_duration);

        screen.get().findViewById(R.id.button_motion_tracking_start).performClick();
        // Ends the activity's lifecycle without pressing stop; the duration text must stay at
        // 00:00, so the timer stopped with the screen.
        screen.pause().stop().destroy();
        // Past the timer's first tick.
        Thread.sleep(1500);
        AppHost.idle();
        assertEquals("00:00", duration.getText().toString());
    }

    @Test
    public void theRingsMicrophoneStreamIsDecodedAndItsResultShown() throws Exception {
        RingStandIn ring = startBound();
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class).setup().get();
        AppHost.settle();

        // Opening the screen sends exactly one audio-test command to the ring.
        assertEquals(1, ring.received(BluetoothLeService.CMD_AUDIO, BluetoothLeService.KEY_AUDIO_TEST).size());
        String shown = ((TextView) activity.findViewById(R.id.tv_arc)).getText().toString();
        // Half a second at 8 kHz; the tone's RMS level comes back through the decoder within 3 %.
        assertTrue(shown, shown.startsWith("识别结果: 0.50 s, 4000 samples, rms "));
        // RMS of the ring's own samples: square each, average over the count, take the root; the
        // shown value is the text's last word, parsed as a whole number.
        double rms = 0;
        for (short sample : ring.microphone) {
            rms += (double) sample * sample;
        }
        rms = Math.sqrt(rms / ring.microphone.length);
        assertEquals(rms, Long.parseLong(shown.substring(shown.lastIndexOf(' ') + 1)), rms * 0.03);
    }

    @Test
    public void theMediaKeyScreensButtonSendsItsKey() {
        TestControlActivity activity = Robolectric.buildActivity(TestControlActivity.class).setup().get();
        // The buttons sit in the layout root, and the second child is the one under test.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        buttons.getChildAt(1).performClick();
        // Idles the main looper 100 ms so any delayed second broadcast is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        // The press arrives as two media-button broadcasts, headset hook down and then up.
        for (int i = 0; i < 2; i++) {
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(i).getAction());
            assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
            assertEquals(i == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
        }
    }
}
