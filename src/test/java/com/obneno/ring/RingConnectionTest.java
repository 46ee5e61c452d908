/*
 * Runs the app under Robolectric against a simulated ring to check pairing, the first sync after
 * connecting, manual step sync, text byte order and automatic reconnection. Tests either start
 * unbound and pick the ring on the search page, or store its address first so startup connects by
 * itself. They then check BluetoothLeService's connection flag, values saved through SPUtils and
 * what the screens show.
 */
package com.obneno.ring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.SearchFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.fragment.SportFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RingConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static long todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        // Only hour and minute are set, so seconds and milliseconds keep the current time;
        // todayAt(8) and todayAt(9) fall on today's date, an hour apart.
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /** Starts the app with the ring bound, as after an earlier pairing; it connects and syncs. */
    private MainActivity startBound(RingStandIn ring) throws Exception {
        SPUtils.put(app, "target_address", ring.address);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        return activity;
    }

    @Test
    public void bindsTheRingPickedInSearchAndConnects() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:02").install();
        MainActivity activity = AppHost.start();
        Screens.view(Screens.top(activity, HomePageFragment.class), R.id.iv_left).performClick();
        AppHost.settle();
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_mine).performClick();
        AppHost.settle();
        SearchFragment search = Screens.top(activity, SearchFragment.class);
        // The ring advertises once the search page is open, and the list is then expected to hold
        // exactly this one ring.
        ring.advertise();
        ListView list = Screens.view(search, R.id.lv_devices);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list, 0, 0);
        AppHost.settle();

        // Picking the entry both connects and binds: the address is saved under both keys, and the
        // version, heart-rate flag and battery level read from the ring are stored.
        assertTrue(ring.isConnected());
        assertTrue(BluetoothLeService.getConnectionState());
        assertEquals(ring.address, SPUtils.get(app, "target_address", ""));
        assertEquals(ring.address, SPUtils.get(app, "data_address", ""));
        assertEquals(ring.firmwareVersion, SPUtils.get(app, "firmware_version", ""));
        assertTrue((Boolean) SPUtils.get(app, "has_heartrate", false));
        assertEquals(80, SPUtils.get(app, "batt_percentage", 0));
        // The ring's clock was set to the phone's.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), ring.clock.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void manualSyncFromTheSportPageShowsTheRingsSteps() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:03").install();
        ring.addRecord(1, todayAt(8), 2100, 60, 0);
        MainActivity activity = startBound(ring);
        // The first record was synced during startup, so the sport page shows its 2100 steps
        // before any tap.
        SportFragment sport = Screens.page(activity, SportFragment.class);
        assertEquals("2100 " + app.getString(R.string.steps), Screens.text(sport, R.id.tv_count));

        ring.addRecord(1, todayAt(9), 5321, 60, 0);
        Screens.view(sport, R.id.iv_sync).performClick();
        AppHost.settle();

        // After the second record the count is 5321, the latest record's value, not 7421, the sum
        // of both records.
        assertEquals("5321 " + app.getString(R.string.steps), Screens.text(sport, R.id.tv_count));
        assertEquals(5321, BluetoothLeService.getTodayLastSteps());
    }

    @Test
    public void textGoesToTheRingLittleEndianAfterTheByteOrderMark() throws Exception {
        // Java's "unicode" charset is UTF-16 with a big-endian byte order mark, so the input is FE
        // FF 00 4F 00 6C 00 61.
        byte[] bytes = "Ola".getBytes("unicode");
        // The mark stays as it was and each following pair of bytes is swapped, giving FE FF 4F 00
        // 6C 00 61 00.
        assertArrayEquals(new byte[]{(byte) 0xfe, (byte) 0xff, 'O', 0, 'l', 0, 'a', 0},
                BluetoothLeService.chkTextByteOrder(bytes));
    }

    @Test
    public void reconnectsAfterTheRingDropsButNotAfterAManualDisconnect() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:04").install();
        MainActivity activity = startBound(ring);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        ring.drop();
        AppHost.settle();
        assertFalse(BluetoothLeService.getConnectionState());
        // The drop must have scheduled an alarm; firing it is what reconnects, and without one
        // fireAlarm would be handed null.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        AppHost.settle();
        assertTrue(ring.isConnected());
        assertTrue(BluetoothLeService.getConnectionState());

        // The user unbinds the ring: it is disconnected and stays so.
        Screens.view(Screens.top(activity, HomePageFragment.class), R.id.iv_left).performClick();
        AppHost.settle();
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_mine).performClick();
        AppHost.settle();
        Screens.view(Screens.top(activity, SearchFragment.class), R.id.tv_unbind).performClick();
        AppHost.settle();
        assertFalse(BluetoothLeService.getConnectionState());
        // Unbinding also leaves no reconnect alarm pending, and even the explicit reconnect
        // broadcast below does not bring the connection back.
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent("com.obneno.ring.ACTION_REQUEST_RECONNECT"));
        AppHost.settle();
        assertFalse(BluetoothLeService.getConnectionState());
    }
}
