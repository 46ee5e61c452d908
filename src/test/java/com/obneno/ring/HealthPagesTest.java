/*
 * Robolectric tests of the heart rate, blood pressure and temperature pages, at home pager
 * positions 2, 3 and 4, and of the blood pressure share card. Some tests start bound to an
 * installed RingStandIn and set the value it will report. They then tap the page's test box and
 * let 3 s pass, so the reading is shown and saved under the ring's address. Other tests start with
 * no ring in range, from preferences a past connection left, and work from rows saved up front.
 * One test sends raw measure notifications and destroys the activity before the save delay ends.
 */
package com.obneno.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.BloodPressureFragment;
import com.obneno.ring.fragment.HeartRateFragment;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.SearchFragment;
import com.obneno.ring.fragment.ShareFragment;
import com.obneno.ring.fragment.TemperatureFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.model.BloodPressureModel;
import com.obneno.ring.model.HeartRateModel;
import com.obneno.ring.model.TemperatureModel;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The heart rate, blood pressure and temperature pages of the home pager, and the share card.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthPagesTest {
    /**
     * All tests share one ring address, so saved rows are looked up with where("address=?", RING).
     */
    private static final String RING = "C0:FF:EE:00:00:21";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetThrottle() throws Exception {
        // A blood pressure result within 3 s of an earlier one (another test, same JVM) is dropped.
        Field last = BloodPressureFragment.class.getDeclaredField("lastBpNotifyTime");
        // The field is private and static, so it is cleared by reflection; 0 makes the last result
        // old enough that the next one is kept.
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    private MainActivity startBound(RingStandIn ring) throws Exception {
        SPUtils.put(app, "target_address", ring.address);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        return activity;
    }

    /** A ring was bound before and reported these pages; it is not in range now. */
    private MainActivity startWithPagesOffline() throws Exception {
        // data_address selects whose stored rows are shown, and the has_ flags record that the
        // ring offered these three pages, so they are in the pager with no connection.
        SPUtils.put(app, "data_address", RING);
        SPUtils.put(app, "firmware_version", "40.01.02.03");
        SPUtils.put(app, "has_valid_flag", true);
        SPUtils.put(app, "has_heartrate", true);
        SPUtils.put(app, "has_bloodpressure", true);
        SPUtils.put(app, "has_temperature", true);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        return activity;
    }

    private static ViewPager pager(MainActivity activity) {
        return Screens.view(Screens.top(activity, HomePageFragment.class), R.id.viewPager);
    }

    /** Swipes to the page and taps its test box; the reading is kept after 3 s. */
    private static <T extends Fragment> T measure(MainActivity activity, Class<T> type, int index) throws Exception {
        // Index 2 is heart rate, 3 blood pressure and 4 temperature, matching the callers.
        pager(activity).setCurrentItem(index);
        T page = Screens.page(activity, type);
        Screens.view(page, R.id.cbTest).performClick();
        AppHost.settle();
        // The 3 s idle covers the delay before the page keeps a reading; the saved-row checks
        // depend on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.settle();
        return page;
    }

    @Test
    public void heartRateFromTheRingIsShownAndSaved() throws Exception {
        RingStandIn ring = new RingStandIn(RING).install();
        ring.heartRate = 68;
        MainActivity activity = startBound(ring);

        HeartRateFragment page = measure(activity, HeartRateFragment.class, 2);

        assertEquals("68", Screens.text(page, R.id.tv_count));
        List<HeartRateModel> saved = DataSupport.where("address=?", RING).find(HeartRateModel.class);
        assertEquals(1, saved.size());
        assertEquals(68, saved.get(0).getHeartRate());
        // One saved reading gives one history row, and the box is unchecked once the measurement
        // ends.
        assertEquals(1, ((RecyclerView) Screens.view(page, R.id.recyclerView)).getAdapter().getItemCount());
        assertFalse(((CheckBox) Screens.view(page, R.id.cbTest)).isChecked());
    }

    @Test
    public void bloodPressureFromTheRingIsShownAndSaved() throws Exception {
        RingStandIn ring = new RingStandIn(RING).install();
        ring.systolic = 118;
        ring.diastolic = 76;
        MainActivity activity = startBound(ring);

        BloodPressureFragment page = measure(activity, BloodPressureFragment.class, 3);

        assertEquals("118/76", Screens.text(page, R.id.tv_count));
        List<BloodPressureModel> saved = DataSupport.where("address=?", RING).find(BloodPressureModel.class);
        assertEquals(1, saved.size());
        // toString of the model gives systolic/diastolic, the same text the page shows.
        assertEquals("118/76", saved.get(0).toString());
    }

    @Test
    public void temperatureFromTheRingIsShownAndSaved() throws Exception {
        RingStandIn ring = new RingStandIn(RING).install();
        ring.temperature = 37.2f;
        MainActivity activity = startBound(ring);

        TemperatureFragment page = measure(activity, TemperatureFragment.class, 4);

        assertEquals("37.2°C", Screens.text(page, R.id.tv_count));
        TemperatureModel saved = DataSupport.where("address=?", RING).findLast(TemperatureModel.class);
        // Compared with a 0.001 tolerance because 37.2f is not exact in binary.
        assertEquals(37.2f, saved.getTemperature(), 0.001f);
    }

    @Test
    public void readingsAreSavedWhenTheUserLeavesBeforeTheirSave() throws Exception {
        RingStandIn ring = new RingStandIn(RING).install();
        MainActivity activity = startBound(ring);
        // The ring reports a heart rate of 71 and a temperature of 36.9 (369 tenths).
        ring.notifyApp(BluetoothLeService.CMD_MEASURE, BluetoothLeService.KEY_HEART_RATE, (byte) 71);
        // The temperature arrives as two bytes, high byte first: 1 * 256 + 113 = 369 tenths, which
        // is 36.9 degrees.
        ring.notifyApp(BluetoothLeService.CMD_MEASURE, BluetoothLeService.KEY_TEMPERATURE, (byte) 1, (byte) 113);
        // Only idle here, so the readings reach the page while their 3 s save is still pending.
        AppHost.idle();
        assertEquals("71", Screens.text(Screens.page(activity, HeartRateFragment.class), R.id.tv_count));

        // The user backs out of the app before the readings' 3 s save.
        AppHost.controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.settle();

        assertEquals(71, DataSupport.where("address=?", RING).findLast(HeartRateModel.class).getHeartRate());
        assertEquals(36.9f, DataSupport.where("address=?", RING).findLast(TemperatureModel.class).getTemperature(), 0.001f);
    }

    @Test
    public void fahrenheitShowsACelsiusReadingConverted() throws Exception {
        TemperatureModel reading = new TemperatureModel();
        reading.setTemperature(36.6f);
        reading.setRecvTime(System.currentTimeMillis());
        reading.setAddress(RING);
        reading.save();
        MainActivity activity = startWithPagesOffline();
        TemperatureFragment page = Screens.page(activity, TemperatureFragment.class);
        assertEquals("36.6°C", Screens.text(page, R.id.tv_count));

        Screens.view(page, R.id.tv_temp_f).performClick();
        AppHost.settle();

        // 36.6 × 9 / 5 + 32 = 97.88, shown with one decimal as 97.9°F; the choice is saved as
        // weather_unit 1.
        assertEquals("97.9°F", Screens.text(page, R.id.tv_count));
        assertEquals(1, SPUtils.get(app, "weather_unit", 0));
    }

    @Test
    public void testBoxOpensSearchWhenTheRingIsNotConnected() throws Exception {
        MainActivity activity = startWithPagesOffline();
        HeartRateFragment page = Screens.page(activity, HeartRateFragment.class);
        CheckBox box = Screens.view(page, R.id.cbTest);

        // With no ring connected, the test box opens the search page and stays unchecked instead
        // of measuring.
        box.performClick();
        AppHost.settle();

        assertEquals(SearchFragment.class.getName(), activity.getCurrentFragment());
        assertFalse(box.isChecked());
    }

    @Test
    public void bloodPressureShareCardShowsTheLatestReading() throws Exception {
        // The second row, 125/82, is the latest and is the one the card must show.
        for (int[] values : new int[][]{{110, 70}, {125, 82}}) {
            BloodPressureModel model = new BloodPressureModel();
            model.setSystolicPressure(values[0]);
            model.setDiastolicPressure(values[1]);
            model.setAddress(RING);
            model.save();
        }
        MainActivity activity = startWithPagesOffline();
        HomePageFragment home = Screens.top(activity, HomePageFragment.class);
        // Page 3 is blood pressure, so the share card shows that measure.
        pager(activity).setCurrentItem(3);

        // The share icon is hidden; its click is what a tap on it would run.
        Screens.view(home, R.id.iv_righ).performClick();
        AppHost.settle();

        ShareFragment card = Screens.top(activity, ShareFragment.class);
        assertEquals("125/82", Screens.text(card, R.id.tv_count));
        assertEquals(app.getString(R.string.current_blood_pressure), Screens.text(card, R.id.tv_target));
    }
}
