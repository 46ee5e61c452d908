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
    public static boolean sleepData(String ingFW) {
        if (ingFW == null)
            return false;
        if (ingFW.isEmpty())
            return false;
        String allFW[] = new String[]{"90.61.00.28", "80.6C.01.30", "81.6b.01.7A", "80.6b.05.7A", "82.72.04.3D",
                "83.62.01.45", "82.78.01.3D", "82.69.02.3D", "80.67.00.7A", "82.6A.00.41", "82.6B.01.41", "82.69.02.7A", "82.6B.00.3D",
                "82.6D.00.3D", "8A.62.09.7A", "8A.62.0A.7A", "82.60.01.7A", "70.60.0A.7A", "42.60.01.7A", "42.6A.01.7A", "85.71.02.7A",
                "80.C0.60.40", "80.67.00.7A", "76.62.01.7A"
        };
        // Only parts 0, 1 and 3 are compared, as hex, and part 2 is ignored. For example,
        // "81.6B.05.7A" matches "81.6b.01.7A" because both give {0x81, 0x6B, 0x7A}.
        int[] abcd = versionToABCDGH(ingFW);
        for (int i = 0; i < allFW.length; i++) {
            int[] fw = versionToABCDGH(allFW[i]);
            if ((abcd[0] == fw[0] && abcd[1] == fw[1] && abcd[2] == fw[2]) || fw[2] == 0x99) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns parts 0, 1 and 3 parsed as hex, or four zeros when there are fewer than four
     * dot-separated parts. A part that is not hex throws NumberFormatException.
     */
    static int[] versionToABCDGH(String v) {
        String versions[] = v.split("\\.");
        if (versions.length < 4) {
            return new int[]{0, 0, 0, 0};
        }
        return new int[]{Integer.parseInt(versions[0], 16), Integer.parseInt(versions[1], 16), Integer.parseInt(versions[3], 16)};
    }

    /**
     * Writes one night of StateModel records built from random values, all marked as synced.
     * Nothing is written before 09:00 of the given day.
     */
    public static void setSleepData(Calendar time, String address) {
        Calendar startTime;//开始睡觉时间。
        if (time.get(Calendar.HOUR_OF_DAY) < 9) {
            return;
        }
        // The clone leaves the caller's calendar unchanged. Seconds and milliseconds from time
        // carry over into both ends of the night.
        startTime = (Calendar) time.clone();
        startTime.set(Calendar.HOUR_OF_DAY, 7);
        startTime.set(Calendar.MINUTE, 00);
        int v1 = (int) (Math.random() * 120);
        int v2 = (int) (Math.random() * 60);
        // Truncation toward zero gives counts of -1..9, -2..9 and -1..4. A count of zero or below
        // adds no event of that kind.
        int i = (int) (Math.random() * 10 - Math.random() * 2);//times for light sleep
        int i1 = (int) (Math.random() * 10 - Math.random() * 3);//times for Deep sleep
        int i2 = (int) (Math.random() * 5 - Math.random() * 2);//times for active sleep

        startTime.add(Calendar.DATE, -1);
        startTime.set(Calendar.HOUR_OF_DAY, 22);
        startTime.set(Calendar.MINUTE, 0);

        // v1 is below 120, so the start stays before midnight, between 22:00 and 23:59 of the
        // previous day.
        startTime.add(Calendar.MINUTE, v1);//add random time
        long statObj = startTime.getTimeInMillis();

        startTime.add(Calendar.DATE, 1);
        startTime.set(Calendar.HOUR_OF_DAY, 6);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.MINUTE, 30);

        // The end falls between 06:30 and 07:29, so realTime spans about 6h31m to 9h29m. That is
        // small enough for the int casts below.
        startTime.add(Calendar.MINUTE, v2);//add random time
        long lastObj = startTime.getTimeInMillis();

        long realTime = lastObj - statObj;
        List<Map<String, Long>> data = new ArrayList<>();
        while (i > 0) {
            long uta = (int) (Math.random() * 15);
            double uta1 = Math.random();
            Map<String, Long> utobj = new HashMap<>();
            utobj.put("state", 3L);
            utobj.put("time", (int) (realTime * uta1) + statObj);
            utobj.put("minute", uta);
            data.add(utobj);
            i--;
        }

        while (i1 > 0) {
            long deep = (int) (Math.random() * 60);
            int deep1 = (int) (realTime * Math.random());
            Map<String, Long> deepObj = new HashMap<>();
            deepObj.put("state", 5L);
            deepObj.put("time", (long) deep1 + statObj);
            deepObj.put("minute", deep);
            data.add(deepObj);
            i1--;
        }

        while (i2 > 0) {
            long active = (int) (Math.random() * 5);
            int active1 = (int) (realTime * Math.random());
            Map<String, Long> utobj = new HashMap<>();
            utobj.put("state", 4L);
            utobj.put("time", (long) active1 + statObj);
            utobj.put("minute", active);
            data.add(utobj);
            i2--;
        }
        // Sorts events by start time so each record's minutes can be measured from the previous
        // record.
        Collections.sort(data, (map1, map2) -> map1.get("time") > map2.get("time") ? 1 : -1);//排序时间.
        StateModel begin = new StateModel();
        begin.setRecvTime(statObj);
        begin.setAddress(address);
        begin.setState(5);//状态数据  （深度睡眠input）
        begin.setMins(0);//持续时间
        begin.setIsSync(1);
        begin.save();
        // Each event is stored with the minutes since the previous record began. A state-5 record
        // is then stored del1 minutes after that event, but no later than the next event or the
        // wake time, so no record gets negative minutes.
        for (int i3 = 0; i3 < data.size(); i3++) {
            StateModel statusSleep2 = new StateModel();
            Map<String, Long> uTObj = data.get(i3);
            long next = i3 + 1 < data.size() ? data.get(i3 + 1).get("time") : lastObj;
            int del1 = (int) Math.min(uTObj.get("minute"), (next - uTObj.get("time")) / (1000 * 60));
            long time1 = uTObj.get("time");
            statusSleep2.setRecvTime(time1);//开始时间
            statusSleep2.setState(uTObj.get("state").intValue());
            statusSleep2.setMins((int) ((time1 - begin.getRecvTime()) / (1000 * 60)));//持续时间
            statusSleep2.setAddress(address);
            statusSleep2.setIsSync(1);
            statusSleep2.save();

            begin = new StateModel();
            begin.setState(5);//状态数据  （深度睡眠input）
            begin.setMins(del1);//持续时间
            begin.setRecvTime(statusSleep2.getRecvTime() + 1000 * 60 * del1);
            begin.setAddress(address);
            begin.setIsSync(1);
            begin.save();
        }
        //初始化活动状态 补齐。
        StateModel activeState = new StateModel();
        // The closing active record starts at lastObj and spans the time from the last state-5
        // record.
        activeState.setRecvTime(lastObj);//开始起床时间。
        activeState.setAddress(address);
        activeState.setState(4);
        activeState.setMins((int) ((lastObj - begin.getRecvTime()) / (1000 * 60)));//持续时间
        activeState.setIsSync(1);
        activeState.save();
    }
}
