/*
 * Turns the system PHONE_STATE broadcast into the app's own ringing, off-hook and idle broadcasts,
 * but only while the "call_notification" preference is true. Each state is rate-limited through
 * the static timestamps in PhoneBroadTime, which YohoPhoneListener also reads and writes. When
 * both paths report the same call state within 1000 ms, only the first one rebroadcasts. Other
 * actions are only logged.
 */
package com.obneno.ring.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obneno.ring.utils.SPUtils;

public class IncomingReceiver extends BroadcastReceiver {
    public static final boolean DEBUG = true;
    public static final String TAG = "IncomingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DEBUG) {
            Log.i(TAG, "onReceive() : " + intent.getAction());
        }

        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            // The preference is read on every broadcast, so a change takes effect at the next call
            // state.
            boolean callNoti = (boolean) SPUtils.get(context, "call_notification", false);
            if (!callNoti) return;
            Bundle bundle = intent.getExtras();
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);
            if (state == null) {
                return;
            }

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (DEBUG) {
                    Log.i(TAG, "EXTRA_STATE_RINGING: " + incomingNumber);
                }

                // The ringing stamp is updated only when a broadcast goes out, so a skipped ring
                // does not extend the window. A null number also blocks the broadcast. The number
                // is forwarded as given, with no contact lookup.
                if (((System.currentTimeMillis() - PhoneBroadTime.BROAD_INCOMING_TIME) > 1000) && incomingNumber != null) {//时间上和其他控件进行区分，防止重复发送命令
                    Intent intentRinging = new Intent("com.obneno.ring.ACTION_INCOMING_RINGING");
                    intentRinging.setPackage(context.getPackageName());
                    intentRinging.putExtra("incoming_number", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
                    context.sendBroadcast(intentRinging);
                    PhoneBroadTime.BROAD_INCOMING_TIME = System.currentTimeMillis();
                } else {
                    if (DEBUG) {
                        Log.i(TAG, "BROAD_INCOMING_TIME is to short");
                    }
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                if (DEBUG) {
                    Log.i(TAG, "EXTRA_STATE_OFFHOOK");
                }
                // Unlike ringing, the off-hook stamp is set on every event, sent or not. With
                // events at 0, 800 and 1500 ms only the first is sent, since each later one is
                // within 1000 ms of the previous stamp.
                if ((System.currentTimeMillis() - PhoneBroadTime.BROAD_OFFHOOK_TIME) > 1000) {
                    Intent intentOffhook = new Intent("com.obneno.ring.ACTION_INCOMING_OFFHOOK");
                    context.sendBroadcast(intentOffhook);
                }
                PhoneBroadTime.BROAD_OFFHOOK_TIME = System.currentTimeMillis();
            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (DEBUG) {
                    Log.i(TAG, "EXTRA_STATE_IDLE");
                }
                //必须要上次的挂断命令发送超过1000ms，才能发送下一个挂断命令
                if ((System.currentTimeMillis() - PhoneBroadTime.BROAD_IDLE_TIME) > 1000) {
                    Intent intentIdle = new Intent("com.obneno.ring.ACTION_INCOMING_IDLE");
                    context.sendBroadcast(intentIdle);
                }
                // Stamped whether or not the broadcast went out, so a burst of idle events keeps
                // suppressing until 1000 ms pass with none.
                PhoneBroadTime.BROAD_IDLE_TIME = System.currentTimeMillis();
            }

        } else {
            if (DEBUG) {
                Log.d(TAG, intent.getAction());
            }
        }

    }
}
