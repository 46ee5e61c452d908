/*
 * Checks the step history behind the sport page. Its day, week and month tabs each page back
 * through periods, and each page's title, date range, total, goal percentage and chart are
 * compared with records synced from a RingStandIn. A second test checks that the home page's step
 * count moves on to the new day's records. The goal is 8000 steps throughout.
 */
package com.obneno.ring;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.SportDetail2Fragment;
import com.obneno.ring.fragment.SportFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SportHistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Formats the dates the pages show in tv_time.
     */
    private final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Moves the current time by amount units of field, then sets the hour and minute 30; seconds
     * keep their current value.
     */
    private static Calendar day(int field, int amount, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        return c;
    }

    /** The page a tab (0 day, 1 week, 2 month) shows after swiping back that many pages. */
    private Fragment page(SportDetail2Fragment detail, int tab, int back) throws Exception {
        // Tab 0 is tagged "day", tab 1 "month" and tab 2 "year", so the week tab is found under
        // "month" and the month tab under "year".
        ViewPager pager = Screens.view(detail.getChildFragmentManager()
                .findFragmentByTag(new String[]{"day", "month", "year"}[tab]), R.id.viewPager);
        // Swiping back means lowering the pager's current item; a back of 0 keeps the current
        // period.
        pager.setCurrentItem(pager.getCurrentItem() - back);
        AppHost.settle();
        // Asks the adapter for the fragment at the new position.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** Title, dates, total, goal percentage, and a chart whose points add up to the total. */
    private void assertShows(Fragment page, String title, String time, int steps, int percent) {
        assertEquals(title, Screens.text(page, R.id.tv_child_title));
        assertEquals(time, Screens.text(page, R.id.tv_time));
        assertEquals(app.getString(R.string.total) + " " + steps + " " + app.getString(R.string.steps),
                Screens.text(page, R.id.tv_count));
        assertEquals(percent + "%", Screens.text(page, R.id.tv_percent));
        // The chart's y values are summed as floats and truncated, so the points must add up to
        // the exact total.
        float sum = 0;
        for (Entry e : ((LineChart) Screens.view(page, R.id.lineChart)).getData().getDataSetByIndex(0).getValues()) {
            sum += e.getY();
        }
        assertEquals(steps, (int) sum);
    }

    @Test
    public void dayWeekAndMonthPagesShowTheSyncedStepsOfTheirOwnPeriod() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:05").install();
        Calendar today = day(Calendar.DATE, 0, 9);
        Calendar lastWeek = day(Calendar.DATE, -7, 10);
        Calendar lastMonth = day(Calendar.MONTH, -1, 12);
        // Today holds 1200 at 08:30 and 5321 at 09:30, and the day page expects 5321, not their
        // sum; 5321 of 8000 is 66.5%, shown as 66.
        ring.addRecord(1, day(Calendar.DATE, 0, 8).getTimeInMillis(), 1200, 30, 0);
        ring.addRecord(1, today.getTimeInMillis(), 5321, 30, 0);
        ring.addRecord(2, lastWeek.getTimeInMillis(), 4000, 60, 0);
        // The goal (8000) is reached on the first seven days of last month.
        for (int d = 1; d <= 7; d++) {
            lastMonth.set(Calendar.DATE, d);
            ring.addRecord(1, lastMonth.getTimeInMillis(), 8000, 60, 0);
        }
        SPUtils.put(app, "target_address", ring.address);
        MainActivity activity = AppHost.start();
        AppHost.settle();

        Screens.view(Screens.page(activity, SportFragment.class), R.id.frame).performClick();
        AppHost.settle();
        SportDetail2Fragment detail = Screens.top(activity, SportDetail2Fragment.class);
        // Each tab opens on the current period. Today: 5321 of 8000 is 66%; seven pages back is
        // last week's day.
        assertShows(page(detail, 0, 0), app.getString(R.string.today), date.format(today.getTime()), 5321, 66);
        assertShows(page(detail, 0, 7), new SimpleDateFormat("yyyy.MM.dd").format(lastWeek.getTime()),
                date.format(lastWeek.getTime()), 4000, 50);

        Screens.view(detail, R.id.rb_week).performClick();
        AppHost.settle();
        Calendar monday = (Calendar) today.clone();
        // Steps back to Monday: Sunday (1) gives (1 + 5) % 7 = 6 days back, Monday (2) gives 0,
        // and Saturday (7) gives 5.
        monday.add(Calendar.DATE, -((today.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DATE, 6);
        // A week's percentage is the sum of its days' percentages divided by 7 in integer
        // division: 66 / 7 = 9 this week and 50 / 7 = 7 last week.
        assertShows(page(detail, 1, 0), app.getString(R.string.this_week),
                date.format(monday.getTime()) + "~" + date.format(sunday.getTime()), 5321, 66 / 7);
        monday.add(Calendar.DATE, -7);
        sunday.add(Calendar.DATE, -7);
        assertShows(page(detail, 1, 1), app.getString(R.string.last_week),
                date.format(monday.getTime()) + "~" + date.format(sunday.getTime()), 4000, 50 / 7);

        Screens.view(detail, R.id.rb_month).performClick();
        AppHost.settle();
        // Last week's day falls in this month or in last month. A month's percentage is the sum of
        // its days' (capped) percentages over its own number of days.
        boolean inThisMonth = lastWeek.get(Calendar.MONTH) == today.get(Calendar.MONTH);
        // From here on, today is moved to the first and then the last day of this month; its date
        // then gives the month's length, for example 116 / 30 = 3 in a 30-day month.
        today.set(Calendar.DATE, 1);
        String first = date.format(today.getTime());
        today.set(Calendar.DATE, today.getActualMaximum(Calendar.DATE));
        assertShows(page(detail, 2, 0), app.getString(R.string.this_month), first + "~" + date.format(today.getTime()),
                inThisMonth ? 9321 : 5321, (inThisMonth ? 116 : 66) / today.get(Calendar.DATE));
        lastMonth.set(Calendar.DATE, 1);
        first = date.format(lastMonth.getTime());
        lastMonth.set(Calendar.DATE, lastMonth.getActualMaximum(Calendar.DATE));
        // Last month holds seven full days, 7 × 8000 = 56000 steps and 7 × 100 = 700 percent, plus
        // last week's 4000 steps and 50 percent when that day fell in last month.
        assertShows(page(detail, 2, 1), app.getString(R.string.last_month), first + "~" + date.format(lastMonth.getTime()),
                inThisMonth ? 56000 : 60000, (inThisMonth ? 700 : 750) / lastMonth.get(Calendar.DATE));
    }

    @Test
    public void stepsPageStartsTheNewDayFromTheNewDaysRecords() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:06").install();
        // The new day's only record holds 300 steps at 00:30.
        ring.addRecord(1, day(Calendar.DATE, 0, 0).getTimeInMillis(), 300, 30, 0);
        SPUtils.put(app, "target_address", ring.address);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        SportFragment page = Screens.page(activity, SportFragment.class);
        // The live count the service broadcast late yesterday (its row lies in yesterday).
        app.sendBroadcast(new Intent("com.obneno.ring.ACTION_ACTION_CHANGED").putExtra("steps", 9000));
        AppHost.settle();
        assertEquals("9000 " + app.getString(R.string.steps), Screens.text(page, R.id.tv_count));

        // Just after midnight the home page moves its pages to the new day.
        page.nextDay();
        AppHost.settle();

        // nextDay is called directly rather than waiting for midnight; the page then shows the new
        // day's 300 in place of the broadcast's 9000.
        assertEquals("300 " + app.getString(R.string.steps), Screens.text(page, R.id.tv_count));
    }
}
