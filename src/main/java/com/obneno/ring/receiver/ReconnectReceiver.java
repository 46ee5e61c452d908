/*
 * Turns any broadcast it receives into an ACTION_REQUEST_RECONNECT broadcast, ignoring the
 * incoming intent's action and extras.
 */
package com.obneno.ring.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReconnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("com.obneno.ring.ACTION_REQUEST_RECONNECT"));
    }
}
