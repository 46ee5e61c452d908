/*
 * Robolectric tests that drive the alarm screens and check each result in three places: the next
 * trigger in the shadow AlarmManager, the row text the list adapter returns, and the alarm arrays
 * the RingStandIn received. MainActivity is opened through the home menu and settings to
 * AlarmFragment. AddAlarmActivity is then built by hand from the intent the list started. Alarms
 * can also be seeded straight into the database with savedAlarm, and a due alarm is replayed with
 * ShadowAlarmManager.fireAlarm. Expected trigger times come from the wall clock, so each test
 * works them out at run time.
 */
package com.obneno.ring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.obneno.ring.activity.AddAlarmActivity;
import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.AlarmFragment;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.model.AlarmModel;
import com.obneno.ring.utils.AlarmUtils;
import com.obneno.ring.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager; the tests compare peekNextScheduledAlarm on it
     * with the time they expect.
     */
    private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The app reads the real clock, so expected times are worked out from it with java.time. */
    private static long millis(LocalDateTime time) {
        // Reads the local date-time in the JVM's default zone, so for example today at 07:30 local
        // becomes the epoch millis the app schedules from the same clock.
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** An alarm set earlier: stored and scheduled as AddAlarmActivity does. */
    private static AlarmModel savedAlarm(String name, int hour, int minute, String repeat) {
        AlarmModel alarm = new AlarmModel();
        alarm.setName(name);
        // Hour and minute are stored as text without padding, so 7 is saved as "7", yet the list
        // still shows "07:30", as the third test checks.
        alarm.setHour(hour + "");
        alarm.setMinutes(minute + "");
        // Repeat days are day numbers separated by semicolons, so "1;3" is shown as Mon Wed and
        // "0;1;2;3;4;5;6" means every day.
        alarm.setRepeat_time(repeat);
        alarm.setStatus("open");
        alarm.save();
        // Scheduling right after the save means the alarm is pending in the shadow AlarmManager
        // before any activity starts.
        AlarmUtils.startAlarmClock(RuntimeEnvironment.getApplication(), alarm);
        return alarm;
    }

    /** Starts the app with the ring bound and connected, and opens settings, then alarms. */
    private MainActivity openAlarms(RingStandIn ring) throws Exception {
        // Saving the ring's address as the bound target before start is what makes the app connect
        // to the installed RingStandIn on launch.
        SPUtils.put(app, "target_address", ring.address);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        Screens.view(Screens.top(activity, HomePageFragment.class), R.id.iv_left).performClick();
        AppHost.settle();
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_alarm).performClick();
        AppHost.settle();
        return activity;
    }

    /**
     * The AddAlarmActivity the list started covers it: the user names the alarm, sets the time,
     * taps the day boxes given (0 = Sunday) and saves; then the list is back.
     */
    private void saveAlarm(MainActivity activity, String name, int hour, int minute, int... tapDays) throws Exception {
        // The intent the list issued is taken from the shadow activity and used to build
        // AddAlarmActivity directly.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // MainActivity is paused while the new screen is set up and resumed afterwards, which
        // brings the list back to the front where the rows are read.
        AppHost.controller.pause();
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.edt_name)).setText(name);
        TimePicker picker = add.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        LinearLayout week = add.findViewById(R.id.ll_week);
        // A tap toggles a day box, so passing days that are already on switches them off; the
        // third test relies on this.
        for (int day : tapDays) {
            week.getChildAt(day).performClick();
        }
        add.findViewById(R.id.tv_right).performClick();
        AppHost.settle();
        // Saving must close the activity, so the test stops here if the save was refused.
        assertTrue(add.isFinishing());
        AppHost.controller.resume();
        AppHost.settle();
    }

    @Test
    public void aWeekdayAlarmAddedFromTheListIsScheduledListedAndSentToTheRing() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:09").install();
        MainActivity activity = openAlarms(ring);
        AlarmFragment list = Screens.top(activity, AlarmFragment.class);

        Screens.view(list, R.id.tv_right).performClick();
        saveAlarm(activity, "Work", 7, 30, 1, 2, 3, 4, 5);

        // The first 07:30 still to come that falls on Monday to Friday.
        LocalDateTime next = LocalDate.now().atTime(7, 30);
        // Moves forward a day at a time until the time is still ahead and on a weekday; on a
        // Saturday after 07:30 it passes Sunday and stops at Monday 07:30.
        while (!next.isAfter(LocalDateTime.now()) || next.getDayOfWeek() == DayOfWeek.SATURDAY
                || next.getDayOfWeek() == DayOfWeek.SUNDAY) {
            next = next.plusDays(1);
        }
        assertEquals(millis(next), alarmManager.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(1, ring.alarms.size());
        // Hour, minute, then a day mask with bit n for day n and Sunday as bit 0, so Monday to
        // Friday is 0b0111110; the fourth value is 1 while the alarm is on.
        assertArrayEquals(new int[]{7, 30, 0b0111110, 1}, ring.alarms.get(0));
        ListView rows = Screens.view(list, R.id.lv_alarms);
        assertEquals("07:30  Work\nMon Tue Wed Thu Fri  On", rows.getAdapter().getItem(0));
    }

    @Test
    public void aRepeatingAlarmFiringSchedulesItsNextDay() throws Exception {
        // A daily alarm set for this minute fires now.
        LocalTime now = LocalTime.now();
        // Using the current hour and minute makes today's time due now, so the alarm just
        // scheduled is the one fired.
        AlarmModel alarm = savedAlarm("Daily", now.getHour(), now.getMinute(), "0;1;2;3;4;5;6");
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        AppHost.settle();

        LocalDateTime tomorrow = LocalDate.now().plusDays(1).atTime(now.getHour(), now.getMinute());
        // The next trigger is the same minute tomorrow, and a repeating alarm keeps its "open"
        // status after firing.
        assertEquals(millis(tomorrow), alarmManager.peekNextScheduledAlarm().triggerAtTime);
        assertEquals("open", DataSupport.find(AlarmModel.class, alarm.getId()).getStatus());
    }

    @Test
    public void aOneShotAlarmFiringIsSwitchedOffAndTheListShowsIt() throws Exception {
        savedAlarm("Nap", 7, 30, "1;3");
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:0A").install();
        MainActivity activity = openAlarms(ring);
        ListView rows = Screens.view(Screens.top(activity, AlarmFragment.class), R.id.lv_alarms);
        assertEquals("07:30  Nap\nMon Wed  On", rows.getAdapter().getItem(0));

        // Edited into a one-shot alarm: Monday and Wednesday tapped off.
        rows.performItemClick(rows, 0, 0);
        saveAlarm(activity, "Nap", 0, 0, 1, 3);
        assertEquals("00:00  Nap\nOnce  On", rows.getAdapter().getItem(0));
        assertArrayEquals(new int[]{0, 0, 0, 1}, ring.alarms.get(0));
        ShadowAlarmManager.ScheduledAlarm once = alarmManager.peekNextScheduledAlarm();
        // Today's 00:00 has already passed, so the one-shot alarm is due at the start of tomorrow.
        assertEquals(millis(LocalDate.now().plusDays(1).atStartOfDay()), once.triggerAtTime);

        alarmManager.fireAlarm(once);
        AppHost.settle();

        assertEquals("00:00  Nap\nOnce  Off", rows.getAdapter().getItem(0));
        // Firing a one-shot alarm turns its row to Off and leaves nothing scheduled.
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }
}
