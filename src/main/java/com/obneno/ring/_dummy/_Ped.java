/*
 * Builds StateModel records with fixed field patterns and saves each one through save(). One
 * overload makes a synced record timed by a minute offset from a fixed base; the other makes an
 * unsynced record at a time the caller gives.
 */
package com.obneno.ring._dummy;

import com.obneno.ring.model.StateModel;

public class _Ped {
    private void insertFakeDate(int state, int steps, int mins) {
        StateModel stateModel = new StateModel();
        stateModel.setIsSync(1);
        stateModel.setIsCurrent(0);
        // Receive time is the base plus mins minutes, so mins 445 adds 26,700,000 ms. Only the
        // last factor is long, so mins * 60 is worked out as int first.
        stateModel.setRecvTime(1508313636000L + mins * 60 * 1000L);
        stateModel.setBaseTime(1508313636000L);
        stateModel.setMins(mins);
        stateModel.setState(state);
        stateModel.setSteps(steps);
        stateModel.setAddress("");
        stateModel.save();
    }

    private void insertFakeDate(long baseTime, String address, int type, int steps) {
        StateModel stateModel = new StateModel();
        // Unsynced, with no minute offset: receive time and base time are both the given baseTime.
        stateModel.setIsSync(0);
        stateModel.setIsCurrent(0);
        stateModel.setRecvTime(baseTime);
        stateModel.setBaseTime(baseTime);
        stateModel.setMins(0);
        stateModel.setState(type);
        stateModel.setSteps(steps);
        stateModel.setAddress(address);
        stateModel.save();
    }
}
