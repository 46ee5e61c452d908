/*
 * Robolectric tests of app launch and the menu. The first test seeds step and sleep records under
 * the address saved as data_address, starts MainActivity, and reads the sport and sleep pages of
 * the home pager. The second checks the round trip from home to settings and back.
 */
package com.obneno.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.fragment.SleepFragment;
import com.obneno.ring.fragment.SportFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.model.StateModel;
import com.obneno.ring.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Saves one synced step reading at the given time for a ring address; the home page picks
     * today's readings by address and time.
     */
    static void saveSteps(String address, long time, int steps) {
        StateModel model = new StateModel();
        model.setIsSync(1);
        model.setState(1);
        model.setRecvTime(time);
        model.setSteps(steps);
        model.setAddress(address);
        model.save();
    }

    @Test
    public void startsToTheHomeScreenWithTodaysStoredSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "data_address", "AA:BB:CC:DD:EE:01");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        // Only the hour is set to 0, so this is a time early today from which the seeded readings
        // are offset in minutes.
        long midnight = today.getTimeInMillis();
        saveSteps("AA:BB:CC:DD:EE:01", midnight + 60_000, 1500);
        saveSteps("AA:BB:CC:DD:EE:01", midnight + 120_000, 3456);
        // The higher count under another address must not show; of the two readings for the data
        // address, the later one, 3456, is shown.
        saveSteps("AA:BB:CC:DD:EE:02", midnight + 180_000, 9999);
        // Last night from 00:30: deep, light at 03:00, awake at 04:00, deep at 04:10, awake at 06:30.
        int[][] night = {{30, 3}, {180, 5}, {240, 4}, {250, 3}, {390, 4}};
        for (int[] record : night) {
            SleepTest.saveSleep("AA:BB:CC:DD:EE:01", midnight + record[0] * 60_000L, record[1]);
        }

        MainActivity activity = AppHost.start();
        AppHost.settle();

        assertEquals(HomePageFragment.class.getName(), activity.getCurrentFragment());
        SportFragment sport = Screens.page(activity, SportFragment.class);
        assertEquals("3456 " + app.getString(R.string.steps), Screens.text(sport, R.id.tv_count));
        assertEquals(app.getString(R.string.pedometer),
                Screens.text(Screens.top(activity, HomePageFragment.class), R.id.tv_title));
        // Asleep from 00:30 to 06:30 is 360 minutes; taking away the 10 awake minutes from 04:00
        // to 04:10 leaves 350, shown as 5 hours 50 minutes.
        assertEquals("5 " + app.getString(R.string.hours) + " 50 " + app.getString(R.string.minutes),
                Screens.text(Screens.page(activity, SleepFragment.class), R.id.tv_count));
    }

    @Test
    public void menuOpensSettingsAndBackReturnsHome() throws Exception {
        MainActivity activity = AppHost.start();
        HomePageFragment home = Screens.top(activity, HomePageFragment.class);

        Screens.view(home, R.id.iv_left).performClick();
        AppHost.settle();
        assertEquals(SettingFragment.class.getName(), activity.getCurrentFragment());
        assertNotNull(Screens.top(activity, SettingFragment.class).getView());

        // Back from settings returns to the home fragment without closing the activity.
        activity.onBackPressed();
        AppHost.settle();
        assertEquals(HomePageFragment.class.getName(), activity.getCurrentFragment());
    }
}
