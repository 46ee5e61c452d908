/*
 * Saves StateModel and TemperatureModel rows for two ring addresses and reads them back through
 * DataSupport, checking address, time and state filters, ordering, findLast and the count
 * deleteAll returns.
 */
package com.obneno.ring.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The models stored in mcbue.db through LitePal, queried the way the fragments query them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredModelsTest {
    private static final String RING = "C4:7C:8D:6A:11:01";
    private static final String OTHER = "C4:7C:8D:6A:11:02";
    /**
     * A fixed epoch time in milliseconds; offsets below are in milliseconds too, so 600000 is ten
     * minutes.
     */
    private static final long DAY = 1508313600000L;

    private static void saveState(String address, long recvTime, int state, int steps) {
        StateModel model = new StateModel();
        model.setAddress(address);
        model.setRecvTime(recvTime);
        model.setState(state);
        model.setSteps(steps);
        assertTrue(model.save());
    }

    @Test
    public void stepRowsOfOneRingAndHourComeBackOldestFirst() {
        saveState(RING, DAY + 1800000, 2, 900);
        saveState(RING, DAY + 600000, 1, 300);
        saveState(RING, DAY + 1200000, 3, 0);     // sleep state: not a step row
        saveState(OTHER, DAY + 900000, 1, 5000);  // another ring
        // One millisecond past the hour: BETWEEN includes both bounds, so DAY + 3600000 would
        // still match, but this row does not.
        saveState(RING, DAY + 3600000 + 1, 1, 1200); // the next hour
        long starttime = DAY;
        long endtime = starttime + (60 * 60 * 1000);

        // As SportDayFragment queries one hour of steps.
        List<StateModel> step = DataSupport.where("recvTime BETWEEN " + starttime + " AND " + endtime + " AND address=? AND (State=1 OR State=2)", RING).order("recvTime ASC").find(StateModel.class);

        // Of the five rows only the two of RING inside the hour with state 1 or 2 remain, and ASC
        // order puts the 600000 row first though it was saved second.
        assertEquals(2, step.size());
        assertEquals(DAY + 600000, step.get(0).getRecvTime());
        assertEquals(300, step.get(0).getSteps());
        assertEquals(1, step.get(0).getState());
        assertEquals(RING, step.get(0).getAddress());
        assertEquals(900, step.get(1).getSteps());
        assertEquals(2, step.get(1).getState());
    }

    @Test
    public void temperatureSavedBySqlIsTheLastOfItsRing() {
        float[] values = {36.5f, 37.2f, 35.9f};
        String[] addresses = {RING, RING, OTHER};
        for (int i = 0; i < values.length; i++) {
            TemperatureModel model = new TemperatureModel();
            model.setRecvTime(DAY + i * 60000L);
            model.setTemperature(values[i]);
            model.setAddress(addresses[i]);
            model.setUnit(1);
            model.save();
        }

        TemperatureModel last = DataSupport.where("address=?", RING).findLast(TemperatureModel.class);

        // Rows 0 and 1 belong to RING, so the last is row 1 with 37.2; its id is expected to equal
        // its recvTime in seconds, (DAY + 60000) / 1000.
        assertEquals((DAY + 60000L) / 1000, last.getId());
        assertEquals(DAY + 60000L, last.getRecvTime());
        assertEquals(37.2f, last.getTemperature(), 0f);
        assertEquals(RING, last.getAddress());
        assertEquals(1, last.getUnit());
    }

    @Test
    public void deleteAllByTableNameCountsTheRows() {
        saveState(RING, DAY, 1, 10);
        saveState(RING, DAY + 60000, 1, 20);
        saveState(OTHER, DAY, 2, 30);

        // deleteAll returns how many rows it removed: all three, whatever their address, then 0
        // once the table is empty.
        assertEquals(3, DataSupport.deleteAll("StateModel"));
        assertEquals(0, DataSupport.deleteAll("StateModel"));
    }
}
