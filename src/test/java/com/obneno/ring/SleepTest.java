/*
 * Checks how stored sleep records become the sleep page's totals, the history pages and the
 * filtered segment, and also checks the generator in GJSleepData and the SleepLog file. Each
 * record is a state that starts at its time and lasts until the next record, and times are given
 * as minutes from today's midnight through midnightPlus. Pages are checked either after a sync
 * from a RingStandIn or after rows are saved directly with data_address set. The filter tests call
 * SleepUtils without any screen.
 */
package com.obneno.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.SleepDetailFragment;
import com.obneno.ring.fragment.SleepFragment;
import com.obneno.ring.fragment.SportFragment;
import com.obneno.ring.gjkj.GJSleepData;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.model.StateModel;
import com.obneno.ring.service.SleepLog;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.utils.SleepUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Last night on the sleep page and in the sleep history. States: 3 deep, 5 light, 4 awake, 1 walk.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Today's midnight plus the given minutes (negative: last evening). */
    static long midnightPlus(int minutes) {
        // Clears the time fields of the current moment, so the result depends on the device time
        // zone and on the day the test runs.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Minutes are widened to long before multiplying; -90 gives midnight minus 5,400,000 ms,
        // which is 22:30 the evening before.
        return c.getTimeInMillis() + minutes * 60000L;
    }

    static void saveSleep(String address, long time, int state) {
        // isSync 1 marks the row as synced; the second page test relies on rows saved this way
        // alone, with no sync run.
        StateModel model = new StateModel();
        model.setIsSync(1);
        model.setState(state);
        model.setRecvTime(time);
        model.setAddress(address);
        model.save();
    }

    /** Synced records (minutes from midnight, state) through SleepUtils' filters as SleepFragment runs them. */
    static List<StateModel> filtered(int[][] records) {
        // These rows are never saved and carry no address.
        List<StateModel> rows = new ArrayList<>();
        for (int[] record : records) {
            StateModel model = new StateModel();
            model.setIsSync(1);
            model.setState(record[1]);
            model.setRecvTime(midnightPlus(record[0]));
            rows.add(model);
        }
        return SleepUtils.filterSteps(SleepUtils.filter(rows));
    }

    /**
     * Deep and light are shown as decimal hours and awake as a count, each followed by its unit
     * resource.
     */
    private void assertNight(Fragment page, String total, String deep, String light, String awake) {
        assertEquals(total, Screens.text(page, R.id.tv_count));
        assertEquals(deep + " " + app.getString(R.string.hours), Screens.text(page, R.id.tv_bottom_left_num));
        assertEquals(light + " " + app.getString(R.string.hours), Screens.text(page, R.id.tv_bottom_center_num));
        assertEquals(awake + " " + app.getString(R.string.count), Screens.text(page, R.id.tv_bottom_right_num));
    }

    @Test
    public void aNightSyncedFromTheRingShowsOnTheSleepPageAndInItsHistory() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:06").install();
        SPUtils.put(app, "target_address", ring.address);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        // 22:30 deep, 01:00 light, 02:00 awake, 02:10 deep, 05:00 light, 06:30 awake, 07:00 walk
        int[][] night = {{-90, 3}, {60, 5}, {120, 4}, {130, 3}, {300, 5}, {390, 4}, {420, 1}};
        // The records are added after the app has started, so they reach the app through the sync
        // button's click below.
        for (int[] record : night) {
            ring.addRecord(record[1], midnightPlus(record[0]), 0, 0, 0);
        }
        Screens.view(Screens.page(activity, SportFragment.class), R.id.iv_sync).performClick();
        AppHost.settle();

        SleepFragment sleep = Screens.page(activity, SleepFragment.class);
        // Deep runs 22:30 to 01:00 and 02:10 to 05:00, 150 + 170 = 320 minutes (5.33 h); light
        // runs 01:00 to 02:00 and 05:00 to 06:30, 60 + 90 = 150 minutes (2.5 h); together that is
        // 470 minutes, or 7 h 50. The 02:00 awake is the one wake counted, and the 06:30 awake
        // ends the night.
        String total = "7 " + app.getString(R.string.hours) + " 50 " + app.getString(R.string.minutes);
        assertNight(sleep, total, "5.33", "2.5", "1");
        assertEquals(320 * 60000L, sleep.getDeepSleepMillis());
        assertEquals(150 * 60000L, sleep.getRestlessMillis());

        // The frame opens the history; its day page sits under tag "day" and the month tab's page
        // under tag "year".
        Screens.view(sleep, R.id.frame).performClick();
        AppHost.settle();
        SleepDetailFragment detail = Screens.top(activity, SleepDetailFragment.class);
        Fragment day = detail.getChildFragmentManager().findFragmentByTag("day");
        assertNight(day, app.getString(R.string.total) + " " + total, "5.33", "2.5", "1");
        assertEquals("97%", Screens.text(day, R.id.tv_percent));
        // The week and the month hold this night too.
        Screens.view(detail, R.id.rb_month).performClick();
        AppHost.settle();
        Fragment month = detail.getChildFragmentManager().findFragmentByTag("year");
        assertEquals(app.getString(R.string.total) + " " + total, Screens.text(month, R.id.tv_count));
    }

    @Test
    public void aNightWhoseBestSegmentIsTheLastOneEnds() throws Exception {
        // data_address matches the address of the rows saved below, and no target_address is set.
        SPUtils.put(app, "data_address", "AA:BB:CC:DD:EE:06");
        // A doze at 06:00, awake at 06:08, then the main sleep from 06:20 to 08:40.
        int[][] night = {{360, 3}, {368, 4}, {380, 3}, {410, 5}, {450, 3}, {520, 4}};
        for (int[] record : night) {
            saveSleep("AA:BB:CC:DD:EE:06", midnightPlus(record[0]), record[1]);
        }
        MainActivity activity = AppHost.start();
        AppHost.settle();

        // The 06:00 doze is cut off by the awake record at 06:08. From 06:20 on, deep is 30 + 70 =
        // 100 minutes (1.67 h) and light 40 minutes (0.67 h), 140 minutes in all, with no wake
        // inside.
        SleepFragment sleep = Screens.page(activity, SleepFragment.class);
        assertNight(sleep, "2 " + app.getString(R.string.hours) + " 20 " + app.getString(R.string.minutes),
                "1.67", "0.67", "0");
    }

    @Test
    public void theSleepHistoryHoldsOneDayPageAfterTheScreenTurns() throws Exception {
        MainActivity activity = AppHost.start();
        Screens.view(Screens.page(activity, SleepFragment.class), R.id.frame).performClick();
        AppHost.settle();
        // Recreating the activity is the screen turn; the history must come back with its one day
        // page, not a second copy.
        AppHost.controller.recreate();
        AppHost.settle();
        SleepDetailFragment detail = Screens.top(AppHost.controller.get(), SleepDetailFragment.class);
        assertEquals(1, detail.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void filterSleepKeepsTheOverlapOfTheBestSleepAndTheFifteenMinuteRange() {
        // A doze at 21:30, awake at 21:40, then deep and light sleep from 23:00 to 06:30.
        List<StateModel> sleep = SleepUtils.filterSleep(filtered(new int[][]{
                {-150, 5}, {-140, 4}, {-60, 3}, {120, 5}, {240, 3}, {390, 4}}));
        // The 21:30 doze and its 21:40 awake are dropped, leaving the four records from 23:00
        // through the 06:30 awake.
        assertEquals(4, sleep.size());
        assertEquals(midnightPlus(-60), sleep.get(0).getRecvTime());
        assertEquals(midnightPlus(390), sleep.get(3).getRecvTime());
    }

    @Test
    public void filterSleepEndsWhenTheBestSegmentIsTheLastOne() {
        List<StateModel> sleep = SleepUtils.filterSleep(filtered(new int[][]{
                {360, 3}, {368, 4}, {380, 3}, {410, 5}, {450, 3}, {520, 4}}));
        // The kept part starts at 06:20, after the short doze, even though it runs to the last
        // record.
        assertEquals(midnightPlus(380), sleep.get(0).getRecvTime());
    }

    @Test
    public void filterSleepOfANightWithoutSleepIsEmpty() {
        // With only awake and walk states there is nothing to keep.
        assertEquals(0, SleepUtils.filterSleep(filtered(new int[][]{{-60, 4}, {420, 1}})).size());
    }

    @Test
    public void madeUpNightsHaveNoNegativeMinutes() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 10);
        // Ten days are generated, from yesterday backwards, each at 10:00 of its day; every row
        // then saved for that address is checked.
        for (int i = 0; i < 10; i++) {
            day.add(Calendar.DATE, -1);
            GJSleepData.setSleepData(day, "AA:BB:CC:DD:EE:07");
        }
        for (StateModel model : DataSupport.where("address=?", "AA:BB:CC:DD:EE:07").find(StateModel.class)) {
            assertTrue(model.getMins() + " min at " + model.getRecvTime(), model.getMins() >= 0);
        }
    }

    @Test
    public void aSleepLogIsSavedOnAFreshInstall() throws Exception {
        SleepLog log = new SleepLog(app);
        log.write("23:00 deep");
        log.flush();
        // The log lands in a log folder under the app's external Documents directory; the first
        // file there must hold the written line plus a newline.
        File[] files = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "log").listFiles();
        assertEquals("23:00 deep\n", new String(Files.readAllBytes(files[0].toPath())));
    }
}
