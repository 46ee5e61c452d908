/*
 * Forwards incoming SMS to the app as an ACTION_RECV_SMS broadcast limited to its own package,
 * only while the "message_notification" preference is true. The "has_content" extra says whether
 * the system intent carried extras. When it did, "push_content" holds the message body, with the
 * parts of a multi-part message concatenated.
 */
package com.obneno.ring.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.obneno.ring.utils.SPUtils;

public class SMSReceiver extends BroadcastReceiver {
    public static final boolean DEBUG = true;
    public static final String TAG = "SMSReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DEBUG) {
            Log.i(TAG, "onReceive()");
        }

        String action = intent.getAction();
        // Other actions are ignored and send nothing.
        if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            boolean message = (boolean) SPUtils.get(context, "message_notification", false);
            if (!message) return;

            Intent sendIntent = new Intent("com.obneno.ring.ACTION_RECV_SMS");
            sendIntent.setPackage(context.getPackageName());
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                // The broadcast is still sent without a body, so receivers must check has_content
                // before reading push_content.
                sendIntent.putExtra("has_content", false);
                if (DEBUG) {
                    Log.i(TAG, "bundle == null");
                }
            } else {
                sendIntent.putExtra("has_content", true);
                Object pdus[] = (Object[]) bundle.get("pdus");
                SmsMessage messages[] = new SmsMessage[pdus.length];
                StringBuilder pushMsg = new StringBuilder();
                if (DEBUG) {
                    Log.i(TAG, "pdus.length = " + pdus.length);
                }
                for (int i = 0; i < pdus.length; i++) {
                    // Each PDU is decoded on its own; push_content gets the parts joined in order.
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    if (DEBUG) {
                        Log.i(TAG, "smg[" + i + "] = " + messages[i].toString());
                    }
                    String tmpPushMsg = messages[i].getMessageBody();
                    // The builder keeps growing and the extra is overwritten on each pass. For
                    // parts "Hel" and "lo" it holds "Hel" after the first pass and "Hello" at the
                    // end.
                    sendIntent.putExtra("push_content", pushMsg.append(tmpPushMsg).toString());
                    if (DEBUG) {
                        Log.i(TAG, "pushMsg = " + tmpPushMsg);
                    }
                }
            }
            context.sendBroadcast(sendIntent);
        }
    }
}
