/*
 * Drives the app under Robolectric to check which phone events reach a simulated ring as
 * notifications. Each test starts on the notification settings page with the ring connected and
 * turns on at most one switch there. It then feeds in events the way Android delivers them:
 * call-state changes, raw SMS PDUs, or notifications handed to the listener service. Finally it
 * compares what the ring showed, or the raw frames it received, with what the switches allow.
 */
package com.obneno.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.NotificationSettingsFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.host.ContactsStandIn;
import com.obneno.ring.receiver.PhoneBroadTime;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.service.NotificationListener;
import com.obneno.ring.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationForwardingTest {
    private static final String CALLER = "13800138000";
    private final Application app = RuntimeEnvironment.getApplication();
    private RingStandIn ring;

    @Before
    public void startBound() throws Exception {
        // These fields are static, so they are zeroed before each test to keep values left by an
        // earlier test from carrying into this one.
        PhoneBroadTime.BROAD_INCOMING_TIME = 0;
        PhoneBroadTime.BROAD_OFFHOOK_TIME = 0;
        PhoneBroadTime.BROAD_IDLE_TIME = 0;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.RECEIVE_SMS);
        ring = new RingStandIn("C0:FF:EE:00:00:13").install();
        SPUtils.put(app, "target_address", ring.address);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        // The left icon of the home page opens settings, and its notify row opens the notification
        // settings page that turnOn looks its switches up on.
        Screens.view(Screens.top(activity, HomePageFragment.class), R.id.iv_left).performClick();
        AppHost.settle();
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_notify).performClick();
        AppHost.settle();
        assertTrue(ring.isConnected());
    }

    /** The user turns a switch of the notification settings on. */
    private void turnOn(int id) throws Exception {
        MainActivity activity = AppHost.controller.get();
        Screens.view(Screens.top(activity, NotificationSettingsFragment.class), id).performClick();
        AppHost.settle();
    }

    /** The call state changes as Android reports it: to the registered listener, then as PHONE_STATE. */
    private void phone(int state, String extraState) throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // getListener gives the listener last registered with the telephony shadow; if the app
        // registered none, this line fails with a NullPointerException.
        shadowOf(telephony).getListener().onCallStateChanged(state, CALLER);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, extraState);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, CALLER);
        app.sendBroadcast(intent);
        AppHost.settle();
    }

    /** One part of a long SMS as the network delivers it: SMS-DELIVER, UCS-2, concatenation header. */
    private static byte[] smsPart(String text, int part, int parts) {
        // UTF-16BE writes no byte order mark, so the body is two bytes for each character of these
        // texts.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The sixteenth header byte is six plus the body length, and the last two are the part
        // count and this part's number. The first part used below has 33 characters, so 66 bytes
        // and a value of 72. The sum must stay under 256 to survive the byte cast.
        pdu.write(new byte[]{0x00, 0x44, 0x04, (byte) 0x81, 0x55, 0x55, 0x00, 0x08, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00,
                (byte) (6 + body.length), 0x05, 0x00, 0x03, 0x2a, (byte) parts, (byte) part}, 0, 22);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private void sms(String... parts) throws Exception {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Parts are numbered from 1 in the order given and all carry the same total, so
            // joining them in that order rebuilds the text.
            pdus[i] = smsPart(parts[i], i + 1, parts.length);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        AppHost.settle();
    }

    private static StatusBarNotification posted(String pkg, String title, String text) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "messages")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, 0, notification, Process.myUserHandle(),
                System.currentTimeMillis());
    }

    @Test
    public void callFromASavedContactShowsTheNameThenAnsweredAndEnded() throws Exception {
        // The contacts hold the numbers with spaces while CALLER has none, so showing the first
        // contact's name needs a lookup that matches across that formatting; the second entry
        // checks that the right one is picked.
        ContactsStandIn.install().add("Alice", "138 0013 8000").add("Bob", "139 0000 0000");
        turnOn(R.id.sb_call);

        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(Collections.singletonList("Alice"), ring.shown);

        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        // Answering and hanging up each add one entry after the name, in that order.
        assertEquals(Arrays.asList("Alice", "answered", "ended"), ring.shown);
    }

    @Test
    public void twoPartSmsReachesTheRingWhole() throws Exception {
        turnOn(R.id.sb_sms);

        sms("Running late, the train is stuck ", "near the bridge. See you at 8.");

        // The parts come back as one string in part order with no separator added, which is why
        // the first part ends in a space.
        assertEquals(Collections.singletonList("Running late, the train is stuck near the bridge. See you at 8."), ring.shown);
    }

    @Test
    public void notificationOfAnEnabledAppIsForwardedAndOfADisabledOneNot() throws Exception {
        // Listing the listener component in this secure setting marks it as an enabled
        // notification listener before the service is set up.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        turnOn(R.id.sb_wechat);
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);

        // This package's switch stays off, so its post must leave nothing on the ring; only the
        // next package's switch was turned on above.
        listener.onNotificationPosted(posted("com.tencent.mobileqq", "Carol", "Lunch?"));
        listener.onNotificationPosted(posted("com.tencent.mm", "Bob", "Dinner at 8, table for two"));
        AppHost.settle();

        // The forwarded text is the app's label, then the title, then the text, each joined by a
        // colon and a space.
        assertEquals(Collections.singletonList("WeChat: Bob: Dinner at 8, table for two"), ring.shown);
    }

    @Test
    public void nothingReachesTheRingWithTheTogglesOff() throws Exception {
        ContactsStandIn.install().add("Alice", "138 0013 8000");

        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        sms("Running late, the train is stuck ", "near the bridge. See you at 8.");

        // Other frames, such as those of the connection, may still arrive; only a frame starting
        // with the notify command would mean something was forwarded.
        for (byte[] frame : ring.received) {
            assertNotEquals(BluetoothLeService.CMD_NOTIFY, frame[0]);
        }
    }
}
