/*
 * Picks a night's main sleep out of a list of StateModel records, read in list order, using their
 * state codes and receive times. filter cleans the raw list by its sync flags, trims it around the
 * sleep records and collapses repeated awake records. filterSteps closes a list that ends asleep
 * by adding a 9:01 awake record. filterSleep and filterSleep2 group night sleep records into
 * scored SleepModule runs, grow the best run toward 8 hours, and intersect it with a window from
 * filterFifteen or filterFifteen2. All state tests read static codes that setNewFilter can swap at
 * run time.
 */
package com.obneno.ring.utils;

import android.util.Log;

import com.obneno.ring.model.StateModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SleepUtils {

    public static final String TAG = SleepUtils.class.getSimpleName();
    public static final boolean DEBUG = false;

    public static final boolean USE_NEW_LOGIC = true;

    public static final boolean USE_FILTER_START = false;
    public static final boolean USE_FILTER_END = false;
    public static final boolean USE_FILTER_IDLE = false;
    public static final boolean USE_FILTER_SETS = false;

    public static final boolean USE_FILTER_TOTAL = false;

    public static final boolean USE_FILTER_REALTIME = true;

    /**
     * Gates the step in filter that drops records before the first sleep record and after the
     * record that follows the last sleep record.
     */
    public static final boolean USE_FILTER_FAKE = true;

    public static final boolean USE_FILTER_FIRST_RESTLESS = false;

    public static final boolean USE_FILTER_AWAKE = true;

    public static final boolean USE_FILTER_DUPLICATE = false;

    /**
     * These codes are not final because setNewFilter overwrites all of them except SLEEP_WALK.
     * Every state test in this class reads the current values, so results depend on which set is
     * active.
     */
    public static int SLEEP_WALK = 1;
    public static int SLEEP_STATE = 3;
    public static int SLEEP_AWAKE = 4;
    public static int SLEEP_RESTLESS = 5;
    public static int SLEEP_IDLE = 0;


    /**
     * 判断睡眠状态的条件
     */
    public static final int IDLE_TIME = 3;
    public static final int POSITIVE_TIME = 9;
    public static final int NEGATIVE_TIME = 3;

    /**
     * Returns a new list, leaving the caller's list at its original size and order, though the
     * StateModel objects are shared. The steps run in this order: drop records whose isSync and
     * isCurrent are both 99, drop records whose isSync is not 1, trim around the sleep records
     * when USE_FILTER_FAKE is set, then collapse awake runs. Each removal step collects indices
     * first and deletes afterwards, so the indices refer to the list as it was before that step.
     */
    public static List<StateModel> filter(List<StateModel> list) {
        List<StateModel> data = new ArrayList<StateModel>(list);
        List<Integer> del = new ArrayList<Integer>();
        List<Integer> sum = new ArrayList<Integer>();

        for (int i = 0; i < data.size(); i++) {
            StateModel e = data.get(i);
            long time = e.getRecvTime();
            int state = e.getState();
        }

        // 去掉 noise，iscurrent
        for (int i = 0; i < data.size(); i++) {
            int noise = data.get(i).getIsSync();
            int isCurrent = data.get(i).getIsCurrent();
            if (noise == 99 && isCurrent == 99) {
                del.add(i);
            }
        }
        // Indices were gathered in ascending order. Deleting from the highest down keeps the lower
        // indices pointing at the same records: for del = [1, 4], removing 4 first leaves index 1
        // unchanged.
        Collections.sort(del);

        for (int i = del.size() - 1; i >= 0; i--) {
            // intValue() selects List.remove(int index); passing the Integer would call
            // remove(Object) and search for an equal element instead.
            data.remove(del.get(i).intValue());
        }

        del.clear();

        // 去掉非同步数据
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIsSync() != 1) {
                del.add(i);
            }
        }
        Collections.sort(del);

        for (int i = del.size() - 1; i >= 0; i--) {
            data.remove(del.get(i).intValue());
        }
        del.clear();
        // 去掉第一个睡眠状态之前的数据，以及最后一个睡眠状态两条之后的数据
        int start = 0;
        if (USE_FILTER_FAKE) {
            // Finds the first sleep or restless record. Both branches break with start at its
            // index, so start is 0 when that record comes first or when no such record exists. For
            // states [awake, walk, sleep, ...], start is 2 and indices 1 and 0 are removed.
            for (int i = 0; i < data.size(); i++) {
                int state = data.get(i).getState();
                if ((state == SLEEP_STATE || state == SLEEP_RESTLESS)) {
                    if (i != 0) {
                        start = i;
                        break;
                    } else {
                        start = 0;
                        break;
                    }
                }
            }

            if (start > 0) {
                for (int i = start - 1; i >= 0; i--) {
                    data.remove(i);
                }
            }

            int end = -1;
            // Scans back for the last sleep or restless record at index i. If it is the last or
            // second-to-last record, or none exists, end stays -1 and nothing is trimmed;
            // otherwise records from i + 2 on are removed. With 10 records and the last sleep at
            // 5, end is 7, so indices 9, 8 and 7 go, leaving the sleep record and one record after
            // it.
            for (int i = data.size() - 1; i >= 0; i--) {
                int state = data.get(i).getState();
                if (state == SLEEP_STATE || state == SLEEP_RESTLESS) {
                    if (i != data.size() - 1 && i != data.size() - 2) {
                        end = i + 2;
                        break;
                    } else {
                        end = -1;
                        break;
                    }
                }
            }

            if (end != -1) {
                for (int i = data.size() - 1; i >= end; i--) {
                    data.remove(i);
                }
            }
        }

        // Compares each record with the next one, so in a run of awake records at 2, 3 and 4 the
        // pairs (2,3) and (3,4) mark 3 and 4, leaving only 2. The marks are removed only after the
        // loop, so every pair is judged on the list as it was before this step.
        for (int i = 0; i < data.size() - 1; i++) {
            if (i != data.size() - 1) {
                // 连续的清醒只保留第一条
                if (data.get(i).getState() == SLEEP_AWAKE && data.get(i + 1).getState() == SLEEP_AWAKE) {
                    del.add(i + 1);
                }
            }
        }

        Collections.sort(del);

        for (int i = del.size() - 1; i >= 0; i--) {
            data.remove(del.get(i).intValue());
        }

        del.clear();

        return data;
    }

    /**
     * Holds one run of consecutive night sleep or restless records, together with the time the run
     * ended, its length in minutes, a score used to pick the main sleep, and the awake gaps to its
     * neighbouring runs.
     */
    static class SleepModule {
        private static final int DAY_MINUTE = 24 * 60;

        /**
         * The run's records in input order. Callers only build a module from a non-empty list,
         * which getStart and getEnd rely on.
         */
        ArrayList<StateModel> states;
        /**
         * Receive time of the non-sleep record that closed the run, or of the last input record
         * when the run reached the end of the list.
         */
        long end_time;
        int sleepMinute;
        float score;
        /**
         * Both gaps are in seconds and are filled in by the caller after construction. They stay 0
         * when the caller's loop stops before reaching this module.
         */
        int prev_awake;
        int next_awake;

        StateModel getStart() {
            return states.get(0);
        }

        StateModel getEnd() {
            return states.get(states.size() - 1);
        }

        SleepModule(ArrayList<StateModel> states, long end) {
            this.states = states;
            this.end_time = end;
            // The cast narrows the millisecond difference to int before dividing, so the span must
            // fit in an int. The division then truncates: 95,000 ms gives 1 minute.
            this.sleepMinute = (int) (end - states.get(0).getRecvTime()) / (60 * 1000);
            // Base score is 10 points per record in the run.
            this.score = states.size() * 10;
            // 按入睡时刻加分
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(states.get(0).getRecvTime());
            int hourOfDay = cl.get(Calendar.HOUR_OF_DAY);
            int minuteOfDay = cl.get(Calendar.MINUTE);
            boolean lateOnset = false;
            if (hourOfDay > 21) {
                lateOnset = true;
            }
            // Both branches add 8 points per hour since midnight at the onset time, so a later
            // clock time scores more: onset 23:30 adds 23.5 × 8 = 188, while onset 01:00 adds 8.
            if (lateOnset)
                score += (hourOfDay * 60 + minuteOfDay) / 60.0 * 8;
            else
                score += (hourOfDay * 60 + minuteOfDay) / 60.0 * 8;

            // 按醒来时刻加分
            cl.setTimeInMillis(end);
            hourOfDay = cl.get(Calendar.HOUR_OF_DAY);
            minuteOfDay = cl.get(Calendar.MINUTE);
            // A wake after 21:00 earns 6 points per hour left until midnight: 22:30 gives (1440 -
            // 1350) / 60 × 6 = 9.
            if (hourOfDay > 21) {
                score += (DAY_MINUTE - (hourOfDay * 60 + minuteOfDay)) / 60.0 * 6;
            } else if (hourOfDay < 6) {
                // For a wake before 06:00, this adds 6 points per hour left until 08:00. For example,
                // 05:30 gives (480 - 300 - 30) / 60 * 6 = 15.
                score += (8 * 60 - hourOfDay * 60 - minuteOfDay) / 60.0 * 6;
            } else {
                // From 06:00 to 21:59, the wake earns 6 points per hour of distance from 08:00 in
                // either direction, so 10:00 and 06:00 both give 12.
                score += Math.abs((hourOfDay * 60 + minuteOfDay) - 8 * 60) / 60.0 * 6;
            }

            // Adds two points per minute of sleep, so a 7-hour run adds 840. That is more than the
            // clock-time terms can add together, which is at most about 192 for onset plus 84 for
            // the wake.
            this.score += 2 * sleepMinute;
        }


        /**
         * Writes the module's span, minutes, score and both awake gaps at error level under the
         * tag sleep. The date pattern uses the device's default time zone.
         */
        public void log() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.e("sleep", String.format("开始时间: %s 结束时间: %s",
                    format.format(new Date(states.get(0).getRecvTime())),
                    format.format(new Date(end_time)))
                    + " 睡眠时间: " + sleepMinute + " 总分: " + score);
            Log.e("sleep", "上一个清醒时间: " + prev_awake + " 下一个清醒时间: " + next_awake);
        }

    }

    /**
     * Returns a sub-range of data holding the main night sleep. Night sleep records are grouped
     * into SleepModule runs, and each run learns its awake gaps. The highest scorer is then grown
     * toward 8 hours by adding neighbours, and the resulting span is intersected with the window
     * that filterFifteen finds. Apart from the empty list returned when no run exists, the result
     * is a view backed by data rather than a copy.
     */
    public static List<StateModel> filterSleep(List<StateModel> data) {
        ArrayList<StateModel> segment = new ArrayList<>();
        ArrayList<SleepModule> modules = new ArrayList<>();
        ArrayList<StateModel> fifteen = new ArrayList<StateModel>();
        // 把夜间连续的睡眠状态分成睡眠段
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < data.size(); i++) {
            StateModel e = data.get(i);
            c.setTimeInMillis(e.getRecvTime());
            int hourofday = c.get(Calendar.HOUR_OF_DAY);
            int state = e.getState();
            // Only records from 21:00 through 08:59 take part. A sleep or restless record extends
            // the open run, and any other state closes it, using that record's time as the end.
            // Records outside those hours are skipped, so they neither join nor close a run.
            if (hourofday >= 21 || hourofday < 9) {
                if (state == SLEEP_STATE || state == SLEEP_RESTLESS) {
                    segment.add(e);
                } else {
                    if (segment.size() > 0) {
                        modules.add(new SleepModule(segment, e.getRecvTime()));
                        // A fresh list is needed rather than clear(), because the module just
                        // built keeps a reference to the old list.
                        segment = new ArrayList<>();
                    }
                }
            }
        }

        if (segment.size() != 0) {
            // A run still open after the last record ends at the last record's time, whatever hour
            // that is.
            modules.add(new SleepModule(segment, data.get(data.size() - 1).getRecvTime()));
        }

        // 计算上一次和下一次的awake
        for (int i = 0; i < modules.size(); i++) {
            SleepModule m = modules.get(i);
            if (i == 0) {
                m.prev_awake = 0;
                // The awake gap runs, in seconds, from the record right after this module's last
                // one (the record that closed it) to the next module's first record. A closing
                // record at 23:12 and a next run starting at 23:40 give 1680. When there is no
                // following record or module, the gap is 0 and the loop breaks, so later modules
                // keep their defaults and are not logged.
                int next = data.indexOf(m.getEnd()) + 1;
                if (next < data.size() && i + 1 < modules.size()) {
                    m.next_awake = (int) ((modules.get(i + 1).getStart().getRecvTime() - data.get(next).getRecvTime()) / 1000);
                } else {
                    m.next_awake = 0;
                    break;
                }
            } else if (i == modules.size() - 1) {
                m.next_awake = 0;
                // A module's prev_awake is copied from the previous module's next_awake, so both
                // fields describe the same gap.
                m.prev_awake = modules.get(i - 1).next_awake;
            } else {
                m.prev_awake = modules.get(i - 1).next_awake;
                int next = data.indexOf(m.getEnd()) + 1;
                if (next < data.size() && i + 1 < modules.size()) {
                    m.next_awake = (int) ((modules.get(i + 1).getStart().getRecvTime() - data.get(next).getRecvTime()) / 1000);
                } else {
                    m.next_awake = 0;
                    break;
                }
            }
            m.log();
        }

        // This returns an empty list when there is no night sleep segment, as filterSleep2 does,
        // instead of failing on get(0) below.
        if (modules.isEmpty()) {
            return new ArrayList<StateModel>();
        }
        // Ties keep the earliest module, because only a strictly higher score replaces max.
        SleepModule max = modules.get(0);
        int index = 0;
        for (int i = 1; i < modules.size(); i++) {
            if (modules.get(i).score > max.score) {
                max = modules.get(i);
                index = i;
            }
        }

        // 从得分最高的睡眠段向前后合并，直到累计睡眠达到 8 小时
        int start = index, end = index, min = 8 * 60;
        int total = max.sleepMinute;
        // start and end are the first and last module indices merged so far, and total is their
        // summed minutes.
        while (total < min && !(start < 0 && end >= modules.size())) {
            int preSleep, nextSleep;
            float prev_score, next_score;
            int prev_awake, next_awake;
            int prev_out, next_out;
            // The next_* values describe the earlier neighbour (start - 1) and the prev_* values
            // describe the later neighbour (end + 1). next_out is the hour the earlier neighbour
            // ends, and prev_out is the hour the later one starts.
            if (start > 0) {
                nextSleep = modules.get(start - 1).sleepMinute;
                next_score = modules.get(start - 1).score;
                next_awake = modules.get(start - 1).next_awake;

                c.setTimeInMillis(modules.get(start - 1).getEnd().getRecvTime());
                next_out = c.get(Calendar.HOUR_OF_DAY);
            } else {
                // A missing neighbour gets -1 in every field, which keeps it from winning a score
                // comparison against a module with a positive score.
                next_out = -1;
                nextSleep = -1;
                next_score = -1;
                next_awake = -1;
            }
            if (end < modules.size() - 1) {
                prev_score = modules.get(end + 1).score;
                prev_awake = modules.get(end + 1).prev_awake;
                preSleep = modules.get(end + 1).sleepMinute;

                c.setTimeInMillis(modules.get(end + 1).getStart().getRecvTime());
                prev_out = c.get(Calendar.HOUR_OF_DAY);
            } else {
                prev_out = -1;
                prev_awake = -1;
                preSleep = -1;
                prev_score = -1;
            }
            // Growth stops when neither neighbour has 5 or more minutes of sleep, which includes
            // the case where both neighbours are missing.
            if (preSleep < 5 && nextSleep < 5)
                break;
            float score = Math.abs(next_score - prev_score);
            int awake = Math.abs(next_awake - prev_awake);
            int sleep = Math.abs(nextSleep - preSleep);
            // The rules are tried in order. First, a score gap above 100 picks the higher-scoring
            // side: an earlier score of 400 against a later 250 adds the earlier module. Next, a
            // higher-scoring side is taken if its gap is no longer than the other's, it sleeps
            // over 5 hours and its gap is under 900 seconds. Last, a side whose boundary hour is
            // before 06:00 is taken, but the earlier side only when it also scores higher.
            if (next_score > prev_score && score > 100) {
                start--;
                total += nextSleep;
            } else if (prev_score > next_score && score > 100) {
                end++;
                total += preSleep;
            } else if (next_score > prev_score &&
                    next_awake <= prev_awake &&
                    nextSleep > 5 * 60 &&
                    next_awake < 15 * 60) {
                total += nextSleep;
                start--;
            } else if (prev_score > next_score &&
                    prev_awake <= next_awake &&
                    preSleep > 5 * 60 &&
                    prev_awake < 15 * 60) {
                total += preSleep;
                end++;
            } else if (total < min && next_score > prev_score && next_out < 6) {
                total += nextSleep;
                start--;
            } else if (total < min && end < modules.size() - 1 && prev_out < 6) {
                end++;
                total += preSleep;
            } else {
                break;
            }
        }
        Log.e("sleep", "start: " + start + " end:" + end);

        // The end record moves one step past the module's last record, to the record that closed
        // it, unless the module already ends at data's last record.
        StateModel s = modules.get(start).getStart();
        StateModel e = modules.get(end).getEnd();
        if (e != data.get(data.size() - 1))
            e = data.get(data.indexOf(e) + 1);
        List<StateModel> filtered = filterFifteen(data);
        // Uses reference comparison: filterFifteen's window is returned as is only when it starts
        // and ends on these very records.
        if (s == filtered.get(0) && e == filtered.get(filtered.size() - 1)) {
            return filtered;
        }


        int i, j;


        // i takes the later of the two starts and j the earlier of the two ends, so the range is
        // the overlap of the merged span and filterFifteen's window.
        if (filtered.get(0).getRecvTime() > s.getRecvTime())
            i = data.indexOf(filtered.get(0));
        else
            i = data.indexOf(s);

        if (filtered.get(filtered.size() - 1).getRecvTime() < e.getRecvTime())
            j = data.indexOf(filtered.get(filtered.size() - 1));
        else
            j = data.indexOf(e);

        // j is the last record of the overlap. When the bounds cross (i > j), the range runs from
        // i up to, but not including, the last record, as in filterSleep2.
        return data.subList(i, i > j ? data.size() - 1 : j + 1);
    }

    /**
     * Walks back from module i and returns the data index of the first module start that lies more
     * than 15 minutes after the record following the previous module. For a closing record at
     * 02:00 and a start at 02:20, 20 > 15 returns that start's index. Division truncates, so 15
     * minutes 59 seconds counts as 15 and moves on to the earlier module. Reaching module 0
     * returns 0.
     */
    private static int findforward(List<SleepModule> modules, int i, List<StateModel> data) {
        while (i > 0) {

            int end = data.indexOf(modules.get(i - 1).getEnd()) + 1;
            // 与前一个睡眠段结束后的间隔超过 15 分钟
            if ((int) ((modules.get(i).getStart().getRecvTime() - data.get(end).getRecvTime()) / (60 * 1000)) > 15)
                return data.indexOf(modules.get(i).getStart());
            i--;
        }
        return 0;
    }

    /**
     * Returns the data index of module i's last record.
     */
    private static int findBack(List<SleepModule> modules, int i, List<StateModel> data) {
        int result = data.indexOf(modules.get(i).getEnd());
        while (i < modules.size()) {
            i++;
        }
        return result;
    }


    /**
     * Returns a window of walk that runs from a sleep start to a morning wake, as a view backed by
     * walk. i becomes the index of the first record stamped 00:00 through 09:59, or walk.size() if
     * there is none. The start is searched for only before i, and the end only after i.
     */
    public static List<StateModel> filterFifteen(List<StateModel> walk) {
        // 先找到第一条 0 点到 9 点之间的记录
        Calendar c = Calendar.getInstance();
        int j = 0;
        int i = 0, start = 0, end = walk.size() - 1;
        while (i < walk.size()) {
            c.setTimeInMillis(walk.get(i).getRecvTime());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour >= 0 && hour <= 9) {
                break;
            }
            i++;
        }
        // sleep holds the time the current run of non-sleep records began, and awake holds the
        // time of the chosen wake record; -1 means not set.
        long sleep = -1;
        long awake = -1;
        // 在此之前，清醒 15 分钟以上后再次进入睡眠的位置作为开始
        while (j < i) {
            int state = walk.get(j).getState();
            // A sleep record that follows at least 15 minutes of non-sleep moves start to it:
            // non-sleep from 22:00 and sleep at 22:20 gives 20 ≥ 15. A shorter gap, such as 23:00
            // to 23:05, ends the search with start unchanged. Sleep records with no non-sleep run
            // before them leave start alone.
            if (state == SLEEP_RESTLESS || state == SLEEP_STATE) {
                if (sleep != -1) {
                    if ((walk.get(j).getRecvTime() - sleep) / 1000 >= 15 * 60) {
                        start = j;
                        sleep = -1;
                    } else {
                        break;
                    }
                }
            } else {
                if (sleep == -1) {
                    sleep = walk.get(j).getRecvTime();
                }
            }
            j++;
        }

        // 找一个合理的清醒开始
        j = i + 1;
        while (j < walk.size()) {
            int state = walk.get(j).getState();
            c.setTimeInMillis(walk.get(j).getRecvTime());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // Any hour from 06:00 on counts here, evening included. Because awake is set once and
            // never reset, end is the first non-sleep record at or after 06:00 past index i. A
            // sleep record more than 15 minutes after that only stops the scan early. With no such
            // record, end stays at the last index.
            if (hour >= 6) {
                
                if (state == SLEEP_RESTLESS || state == SLEEP_STATE) {
                    if ((awake != -1) && ((walk.get(j).getRecvTime() - awake) / 1000 > 15 * 60)) {
                        break;
                    }
                } else {
                    if (awake == -1) {
                        end = j;
                        awake = walk.get(j).getRecvTime();
                    }
                }

            }
            j++;
        }

        // These two steps turn end into the exclusive bound for subList. For example, with size
        // 10, end 4 becomes 6, which keeps the wake record and one more that is not a sleep record
        // (5 if it is one). An end at the last index becomes walk.size().
        if (end < walk.size() - 1
                && (walk.get(end + 1).getState() != SLEEP_RESTLESS
                && walk.get(end + 1).getState() != SLEEP_STATE)) {
            end += 1;
        }

        if (end < walk.size())
            end++;


        return walk.subList(start, end);
    }

    /**
     * Adds to and returns the same list it is given, so data must be modifiable. The existing
     * records are not changed.
     */
    public static List<StateModel> filterSteps(List<StateModel> data) {
        Log.i(TAG, "filterSteps()size: " + data.size());
        // 最后一条仍是睡眠状态时，补一条当天 9:01 的清醒记录
        if (!data.isEmpty()) {
            StateModel last = data.get(data.size() - 1);
            if (last.getState() == SLEEP_RESTLESS || last.getState() == SLEEP_STATE) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(last.getRecvTime());
                int hourofday = 9;
                int minute = 1;
                c.set(Calendar.HOUR_OF_DAY, hourofday);
                // Only the hour and minute are set, so the seconds and milliseconds carry over
                // from the last record: 06:42:17.500 becomes 09:01:17.500 on the same day.
                c.set(Calendar.MINUTE, minute);
                // A last record after 9:01 (in the evening) gets the next morning's 9:01.
                if (c.getTimeInMillis() < last.getRecvTime()) {
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }

                StateModel e = new StateModel();
                e.setState(SLEEP_AWAKE);
                e.setRecvTime(c.getTimeInMillis());
                e.setMins(0);
                // isSync 1 lets the added record pass filter's step that drops records whose
                // isSync is not 1.
                e.setIsSync(1);
                data.add(e);
                Log.d(TAG, "add state model");
            }
        }

        for (int i = 0; i < data.size(); i++) {
            StateModel e = data.get(i);
            long time = e.getRecvTime();
            int state = e.getState();
        }
        return data;
    }

    /**
     * Follows filterSleep step for step, but intersects with filterFifteen2's window and treats
     * the range end as exclusive. In its growth loop, prev_out holds the hour the earlier
     * neighbour ends and next_out the hour the later one starts, the reverse of the names in
     * filterSleep.
     */
    public static List<StateModel> filterSleep2(List<StateModel> data) {
        ArrayList<StateModel> segment = new ArrayList<>();
        ArrayList<SleepModule> modules = new ArrayList<>();
        List<StateModel> fifteen = new ArrayList<StateModel>();
        // 把夜间连续的睡眠状态分成睡眠段
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < data.size(); i++) {
            StateModel e = data.get(i);
            c.setTimeInMillis(e.getRecvTime());
            int hourofday = c.get(Calendar.HOUR_OF_DAY);
            int state = e.getState();
            if (hourofday >= 21 || hourofday < 9) {
                if (state == SLEEP_STATE || state == SLEEP_RESTLESS) {
                    segment.add(e);
                } else {
                    if (segment.size() > 0) {
                        modules.add(new SleepModule(segment, e.getRecvTime()));
                        segment = new ArrayList<>();
                    }
                }
            }
        }

        if (segment.size() != 0) {
            modules.add(new SleepModule(segment, data.get(data.size() - 1).getRecvTime()));
        }
        // 计算上一次和下一次的awake
        for (int i = 0; i < modules.size(); i++) {
            SleepModule m = modules.get(i);
            if (i == 0) {
                m.prev_awake = 0;
                int next = data.indexOf(m.getEnd()) + 1;
                if (next < data.size() && i + 1 < modules.size()) {
                    m.next_awake = (int) ((modules.get(i + 1).getStart().getRecvTime() - data.get(next).getRecvTime()) / 1000);
                } else {
                    m.next_awake = 0;
                    break;
                }
            } else if (i == modules.size() - 1) {
                m.next_awake = 0;
                m.prev_awake = modules.get(i - 1).next_awake;
            } else {
                m.prev_awake = modules.get(i - 1).next_awake;
                int next = data.indexOf(m.getEnd()) + 1;
                if (next < data.size() && i + 1 < modules.size()) {
                    m.next_awake = (int) ((modules.get(i + 1).getStart().getRecvTime() - data.get(next).getRecvTime()) / 1000);
                } else {
                    m.next_awake = 0;
                    break;
                }
            }
            m.log();
        }
        if (modules.isEmpty()) {
            return new ArrayList<StateModel>();
        }
        int index = 0;
        SleepModule max = modules.get(0);
        for (int i = 1; i < modules.size(); i++) {
            if (modules.get(i).score > max.score) {
                max = modules.get(i);
                index = i;
            }
        }

        // 从得分最高的睡眠段向前后合并，直到累计睡眠达到 8 小时
        int start = index, end = index, min = 8 * 60;
        int total = max.sleepMinute;
        while (total < min && !(start < 0 && end >= modules.size())) {
            int next_out, prev_out;
            int nextSleep, preSleep;
            float next_score, prev_score;
            int next_awake, prev_awake;
            if (start > 0) {
                nextSleep = modules.get(start - 1).sleepMinute;
                next_score = modules.get(start - 1).score;
                next_awake = modules.get(start - 1).next_awake;

                c.setTimeInMillis(modules.get(start - 1).getEnd().getRecvTime());
                prev_out = c.get(Calendar.HOUR_OF_DAY);
            } else {
                prev_out = -1;
                nextSleep = -1;
                next_score = -1;
                next_awake = -1;
            }
            if (end < modules.size() - 1) {
                prev_score = modules.get(end + 1).score;
                prev_awake = modules.get(end + 1).prev_awake;
                preSleep = modules.get(end + 1).sleepMinute;

                c.setTimeInMillis(modules.get(end + 1).getStart().getRecvTime());
                next_out = c.get(Calendar.HOUR_OF_DAY);
            } else {
                next_out = -1;
                prev_awake = -1;
                preSleep = -1;
                prev_score = -1;
            }
            if (preSleep < 5 && nextSleep < 5)
                break;

            float score = Math.abs(next_score - prev_score);
            int awake = Math.abs(next_awake - prev_awake);
            int sleep = Math.abs(nextSleep - preSleep);

            if (next_score > prev_score && score > 100) {
                start--;
                total += nextSleep;
            } else if (prev_score > next_score && score > 100) {
                end++;
                total += preSleep;
            } else if (next_score > prev_score &&
                    next_awake <= prev_awake &&
                    nextSleep > 5 * 60 &&
                    next_awake < 15 * 60) {
                total += nextSleep;
                start--;
            } else if (prev_score > next_score &&
                    prev_awake <= next_awake &&
                    preSleep > 5 * 60 &&
                    prev_awake < 15 * 60) {
                total += preSleep;
                end++;
            } else if (total < min && next_score > prev_score && prev_out < 6) {
                total += nextSleep;
                start--;
            } else if (total < min && end < modules.size() - 1 && next_out < 6) {
                end++;
                total += preSleep;
            } else {
                break;
            }
        }

        StateModel s = modules.get(start).getStart();
        StateModel e = modules.get(end).getEnd();
        if (e != data.get(data.size() - 1))
            e = data.get(data.indexOf(e) + 1);
        fifteen = filterFifteen2(data);
        // Returned unchanged only when both of its ends are the same objects as the merged span's
        // ends.
        if (s == fifteen.get(0) && e == fifteen.get(fifteen.size() - 1)) {
            return fifteen;
        }

        int i, j;
        if (fifteen.get(0).getRecvTime() > s.getRecvTime())
            i = data.indexOf(fifteen.get(0));
        else
            i = data.indexOf(s);

        // Here j is exclusive, one past the earlier of the two end records, so i >= j means the
        // overlap is empty. The result then runs from i up to, but not including, data's last
        // record.
        if (fifteen.get(fifteen.size() - 1).getRecvTime() < e.getRecvTime())
            j = data.indexOf(fifteen.get(fifteen.size() - 1)) + 1;
        else
            j = data.indexOf(e) + 1;

        return data.subList(i, i >= j ? data.size() - 1 : j);
    }

    /**
     * Works like filterFifteen, but searches the whole list for the start and counts 21:00 through
     * 09:59 as night. i first points at the first record in that window and is reset to start + 1
     * whenever start moves. The wake search begins at i + 1.
     */
    public static List<StateModel> filterFifteen2(List<StateModel> walk) {
        Calendar c = Calendar.getInstance();
        int j = 0;
        int i = 0, start = 0, end = walk.size() - 1;
        while (i < walk.size()) {
            c.setTimeInMillis(walk.get(i).getRecvTime());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour >= 21 || hour <= 9) {
                break;
            }
            i++;
        }


        long sleep = -1;
        long awake = -1;
        while (j < walk.size()) {
            int state = walk.get(j).getState();
            if (state == SLEEP_RESTLESS || state == SLEEP_STATE) {
                if (sleep != -1) {
                    // On a sleep record that follows a non-sleep run, this looks back for an
                    // earlier sleep record. One stamped 21:00 to 23:59 and more than a minute
                    // before the current record moves start here and restarts the gap from the
                    // record just before. One stamped 09:59 or earlier ends the look-back without
                    // change. Sleep records at other hours, or less than a minute back, are passed
                    // over.
                    int tmp = j - 1;
                    while (tmp >= 0) {
                        int state2 = walk.get(tmp).getState();
                        if (state2 == SLEEP_RESTLESS || state2 == SLEEP_STATE) {
                            long last = walk.get(tmp).getRecvTime();
                            long cur = walk.get(j).getRecvTime();
                            c.setTimeInMillis(last);
                            int hour = c.get(Calendar.HOUR_OF_DAY);
                            if (hour >= 21 && hour <= 23) {
                                if (cur - last > 1 * 60 * 1000) {
                                    sleep = walk.get(j - 1).getRecvTime();
                                    i = j + 1;
                                    start = j;
                                    break;
                                }
                            } else if (hour <= 9) {
                                break;
                            }
                        }
                        tmp--;
                    }
                }

                if (sleep != -1) {
                    // A gap of at least 15 minutes accepts this record as a new start, unless it
                    // is stamped 09:59 or earlier, which stops the scan. A shorter gap also stops
                    // the scan and keeps any start the look-back just set. For example, non-sleep
                    // at 22:00 then sleep at 22:20 gives 20 minutes, so start moves to the 22:20
                    // record.
                    if ((walk.get(j).getRecvTime() - sleep) / 1000 >= 15 * 60) {
                        c.setTimeInMillis(walk.get(j).getRecvTime());
                        if (c.get(Calendar.HOUR_OF_DAY) <= 9) {
                            break;
                        }
                        i = j + 1;
                        sleep = -1;
                        start = j;
                    } else {
                        break;
                    }
                }
            } else {
                if (sleep == -1) {
                    sleep = walk.get(j).getRecvTime();
                }
            }
            j++;
        }

        // 找一个合理的清醒开始
        j = i + 1;
        while (j < walk.size()) {
            int state = walk.get(j).getState();
            c.setTimeInMillis(walk.get(j).getRecvTime());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // Unlike filterFifteen, only 06:00 through 20:59 counts, so an evening record cannot
            // become the wake. As there, end is the first non-sleep record in that window past
            // index i, and it stays at the last index if none is found.
            if (hour >= 6 && hour < 21) {
                if (state == SLEEP_RESTLESS || state == SLEEP_STATE) {
                    if ((awake != -1) && ((walk.get(j).getRecvTime() - awake) / 1000 > 15 * 60)) {
                        break;
                    }
                } else {
                    if (awake == -1) {
                        end = j;
                        awake = walk.get(j).getRecvTime();
                    }
                }
            }
            j++;
        }

        // The same exclusive-bound step as in filterFifteen: one more non-sleep record is kept
        // after the wake when there is one.
        if (end < walk.size() - 1
                && (walk.get(end + 1).getState() != SLEEP_RESTLESS
                && walk.get(end + 1).getState() != SLEEP_STATE)) {
            end += 1;
        }

        if (end < walk.size())
            end++;

        return walk.subList(start, end);
    }

    /**
     * True for the sleep and restless codes under whichever set setNewFilter last chose.
     */
    private static boolean isSleepState(StateModel sd) {
        int state = sd.getState();
        return state == SLEEP_STATE || state == SLEEP_RESTLESS;
    }

    /**
     * Rewrites the shared static codes, which every state test in this class reads, so it changes
     * the results of all later calls; SLEEP_WALK is left as it is. Passing null throws
     * NullPointerException when the Boolean is unboxed.
     */
    private static void setNewFilter(Boolean isNew) {
        Log.d(TAG, "setNewFilter(): " + isNew);
        if (isNew) {
            // 新的常量
            SLEEP_AWAKE = 14;
            SLEEP_RESTLESS = 15;
            SLEEP_STATE = 13;
            SLEEP_IDLE = 10;
        } else {
            SLEEP_AWAKE = 3;
            SLEEP_RESTLESS = 5;
            SLEEP_STATE = 4;
            SLEEP_IDLE = 0;
        }
    }

}
