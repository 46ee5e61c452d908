/*
 * Decides from a firmware version string whether a device belongs to a fixed list, and writes a
 * night of randomly generated sleep-state records for a device address. sleepData parses each
 * version into hex numbers through versionToParts and compares them field by field. setSleepData
 * picks a bedtime and wake time around the given date, scatters light, deep and active events
 * between them, sorts them by time and saves them as StateModel rows. It alternates event records
 * with state-5 records and closes with an active record at wake time.
 */
package com.obneno.ring.gjkj;

import com.obneno.ring.model.StateModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GJSleepData {
    /**
     * Whether the given firmware version matches one of the listed versions.
     */
    public static boolean sleepData(String firmware) {
        // Null and empty versions are rejected before parsing.
        if (firmware == null)
            return false;
        if (firmware.isEmpty())
            return false;
        String allFW[] = new String[]{"90.61.00.28", "80.6C.01.30", "81.6b.01.7A", "80.6b.05.7A", "82.72.04.3D",
                "83.62.01.45", "82.78.01.3D", "82.69.02.3D", "80.67.00.7A", "82.6A.00.41", "82.6B.01.41", "82.69.02.7A", "82.6B.00.3D",
                "82.6D.00.3D", "8A.62.09.7A", "8A.62.0A.7A", "82.60.01.7A", "70.60.0A.7A", "42.60.01.7A", "42.6A.01.7A", "85.71.02.7A",
                "80.C0.60.40", "80.67.00.7A", "76.62.01.7A"
        };
        // Matching compares the first, second and fourth dot-separated fields as hex and ignores
        // the third, so "82.6B.07.41" matches the entry "82.6B.01.41"; hex parsing also makes
        // letter case irrelevant. An entry whose fourth field parses to 0x99 would match any
        // version.
        int[] parts = versionToParts(firmware);
        for (int i = 0; i < allFW.length; i++) {
            int[] fw = versionToParts(allFW[i]);
            if ((parts[0] == fw[0] && parts[1] == fw[1] && parts[2] == fw[2]) || fw[2] == 0x99) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fields beyond the fourth are ignored, and fewer than four fields give all zeros; a non-hex
     * field makes Integer.parseInt throw NumberFormatException.
     */
    static int[] versionToParts(String version) {
        String versions[] = version.split("\\.");
        if (versions.length < 4) {
            return new int[]{0, 0, 0, 0};
        }
        return new int[]{Integer.parseInt(versions[0], 16), Integer.parseInt(versions[1], 16), Integer.parseInt(versions[3], 16)};
    }

    /**
     * Only the date and hour of time are used; the night is from the previous evening to the
     * morning of that date.
     */
    public static void setSleepData(Calendar time, String address) {
        Calendar startTime;//开始睡觉时间。
        // Before 09:00 nothing is written, so callers must wait until the morning is over.
        if (time.get(Calendar.HOUR_OF_DAY) < 9) {
            return;
        }
        startTime = (Calendar) time.clone();
        startTime.set(Calendar.HOUR_OF_DAY, 7);
        startTime.set(Calendar.MINUTE, 00);
        // startDelay is 0 to 119 minutes and wakeDelay 0 to 59. After truncation toward zero, the
        // counts give 0 to 9 light, 0 to 9 deep and 0 to 4 active events, because negative results
        // skip their loops.
        int startDelay = (int) (Math.random() * 120);
        int wakeDelay = (int) (Math.random() * 60);
        int lightTimes = (int) (Math.random() * 10 - Math.random() * 2);//times for light sleep
        int deepTimes = (int) (Math.random() * 10 - Math.random() * 3);//times for Deep sleep
        int activeTimes = (int) (Math.random() * 5 - Math.random() * 2);//times for active sleep

        startTime.add(Calendar.DATE, -1);
        startTime.set(Calendar.HOUR_OF_DAY, 22);
        startTime.set(Calendar.MINUTE, 0);

        // startDelay is below 120, so the start stays before midnight, between 22:00 and 23:59 of the
        // previous day.
        startTime.add(Calendar.MINUTE, startDelay);//add random time
        long sleepStart = startTime.getTimeInMillis();

        // Adding one day returns to the date of time; the minute is set to 0 and then to 30, so
        // waking falls between 06:30 and 07:29.
        startTime.add(Calendar.DATE, 1);
        startTime.set(Calendar.HOUR_OF_DAY, 6);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.MINUTE, 30);

        startTime.add(Calendar.MINUTE, wakeDelay);//add random time
        long wakeTime = startTime.getTimeInMillis();

        // For a 22:30 start and 06:45 wake, realTime is 8 h 15 min, or 29,700,000 ms.
        long realTime = wakeTime - sleepStart;
        List<Map<String, Long>> data = new ArrayList<>();
        while (lightTimes > 0) {
            // Each event gets a length of 0 to 14 minutes (deep 0 to 59, active 0 to 4). Its start
            // is a random fraction of realTime past sleepStart, and that offset stays far below
            // the int limit.
            long light = (int) (Math.random() * 15);
            double fraction = Math.random();
            Map<String, Long> lightObj = new HashMap<>();
            lightObj.put("state", 3L);
            lightObj.put("time", (int) (realTime * fraction) + sleepStart);
            lightObj.put("minute", light);
            data.add(lightObj);
            lightTimes--;
        }

        while (deepTimes > 0) {
            long deep = (int) (Math.random() * 60);
            int deepOffset = (int) (realTime * Math.random());
            Map<String, Long> deepObj = new HashMap<>();
            deepObj.put("state", 5L);
            deepObj.put("time", deepOffset + sleepStart);
            deepObj.put("minute", deep);
            data.add(deepObj);
            deepTimes--;
        }

        while (activeTimes > 0) {
            long active = (int) (Math.random() * 5);
            int activeOffset = (int) (realTime * Math.random());
            Map<String, Long> activeObj = new HashMap<>();
            activeObj.put("state", 4L);
            activeObj.put("time", activeOffset + sleepStart);
            activeObj.put("minute", active);
            data.add(activeObj);
            activeTimes--;
        }
        // Sorting by start time is what lets the loop below use the following event as a bound.
        Collections.sort(data, (map1, map2) -> map1.get("time") > map2.get("time") ? 1 : -1);//排序时间.
        // The night opens with a zero-length state-5 record at sleepStart, and every saved row has
        // isSync set to 1.
        StateModel begin = new StateModel();
        begin.setRecvTime(sleepStart);
        begin.setAddress(address);
        begin.setState(5);//状态数据  （深度睡眠input）
        begin.setMins(0);//持续时间
        begin.setIsSync(1);
        begin.save();
        // Each event is stored with the minutes since the previous record began. A state-5 record
        // is then stored duration minutes after that event, but no later than the next event or the
        // wake time, so no record gets negative minutes.
        for (int i3 = 0; i3 < data.size(); i3++) {
            StateModel record = new StateModel();
            Map<String, Long> event = data.get(i3);
            long next = i3 + 1 < data.size() ? data.get(i3 + 1).get("time") : wakeTime;
            // Example: previous state-5 record at 22:30, event at 23:10 lasting 12 minutes, next
            // event at 23:40. The event row gets 40 minutes, the duration is min(12, 30) = 12, and
            // the next state-5 record starts at 23:22; with the next event at 23:15 the duration
            // would drop to 5.
            int duration = (int) Math.min(event.get("minute"), (next - event.get("time")) / (1000 * 60));
            long eventTime = event.get("time");
            record.setRecvTime(eventTime);//开始时间
            record.setState(event.get("state").intValue());
            record.setMins((int) ((eventTime - begin.getRecvTime()) / (1000 * 60)));//持续时间
            record.setAddress(address);
            record.setIsSync(1);
            record.save();

            begin = new StateModel();
            begin.setState(5);//状态数据  （深度睡眠input）
            begin.setMins(duration);//持续时间
            begin.setRecvTime(record.getRecvTime() + 1000 * 60 * duration);
            begin.setAddress(address);
            begin.setIsSync(1);
            begin.save();
        }
        //初始化活动状态 补齐。
        StateModel activeState = new StateModel();
        // The closing active record starts at wakeTime and spans the time from the last state-5
        // record.
        activeState.setRecvTime(wakeTime);//开始起床时间。
        activeState.setAddress(address);
        activeState.setState(4);
        // With no events at all, this covers the whole night, for example 495 minutes from 22:30
        // to 06:45.
        activeState.setMins((int) ((wakeTime - begin.getRecvTime()) / (1000 * 60)));//持续时间
        activeState.setIsSync(1);
        activeState.save();
    }
}
