/*
 * Listens for call-state changes and rebroadcasts them as the same ringing, off-hook and idle
 * actions IncomingReceiver sends, gated by the "call_notification" preference. Both paths share
 * the timestamps in PhoneBroadTime, so a state reported by both within 1000 ms is broadcast once.
 * For ringing, the number is first resolved through the contacts provider to a display name when
 * one matches. MyApplication.instance serves as the context throughout.
 */
package com.obneno.ring.receiver;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obneno.ring.app.MyApplication;
import com.obneno.ring.utils.SPUtils;

public class YohoPhoneListener extends PhoneStateListener {
    private static final String TAG = "YohoPhoneListener";
    private static final Boolean DEBUG = true;


    public YohoPhoneListener() {
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        boolean callNoti = (boolean) SPUtils.get(MyApplication.instance, "call_notification", false);
        if (!callNoti) return;

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING://电话振铃
                if (DEBUG) {
                    Log.d(TAG, "CALL_STATE_RINGING");
                }

                // The ringing stamp moves only when a broadcast is sent. A null number skips the
                // event without touching the stamp.
                if (((System.currentTimeMillis() - PhoneBroadTime.BROAD_INCOMING_TIME) > 1000) && incomingNumber != null) {//时间上和其他控件进行区分，防止重复发送命令
                    Intent intent = new Intent("com.obneno.ring.ACTION_INCOMING_RINGING");
                    intent.setPackage(MyApplication.instance.getPackageName());
                    // The extra holds the contact name when the lookup matches, otherwise the
                    // digits without spaces.
                    intent.putExtra("incoming_number", getPeople(incomingNumber));
                    MyApplication.instance.sendBroadcast(intent);
                    PhoneBroadTime.BROAD_INCOMING_TIME = System.currentTimeMillis();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://接听
                if (DEBUG) {
                    Log.d(TAG, "CALL_STATE_OFFHOOK");
                }

                if ((System.currentTimeMillis() - PhoneBroadTime.BROAD_OFFHOOK_TIME) > 1000) {
                    Intent intent = new Intent("com.obneno.ring.ACTION_INCOMING_OFFHOOK");
                    MyApplication.instance.sendBroadcast(intent);
                }
                // Stamped on every off-hook event, so repeated events less than 1000 ms apart keep
                // suppressing the broadcast.
                PhoneBroadTime.BROAD_OFFHOOK_TIME = System.currentTimeMillis();
                break;
            case TelephonyManager.CALL_STATE_IDLE://挂起
                if (DEBUG) {
                    Log.d(TAG, "CALL_STATE_IDLE");
                }

                // Unlike IncomingReceiver's idle path, this one also needs a number longer than
                // two characters, and it passes that number along.
                if (((System.currentTimeMillis() - PhoneBroadTime.BROAD_IDLE_TIME) > 1000) && incomingNumber != null && incomingNumber.length() > 2) {
                    Intent intent = new Intent("com.obneno.ring.ACTION_INCOMING_IDLE");
                    intent.setPackage(MyApplication.instance.getPackageName());
                    intent.putExtra("incoming_number", incomingNumber);
                    MyApplication.instance.sendBroadcast(intent);
                }
                // Stamping BROAD_IDLE_TIME here suppresses an idle broadcast from either path for
                // the next 1000 ms.
                PhoneBroadTime.BROAD_IDLE_TIME = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    /**
     * Looks up a display name with an exact-match query on Phone.NUMBER, so it finds only contacts
     * whose stored number is spelled exactly as queried. The number must be non-null. Each branch
     * closes the cursor before returning.
     */
    public String getPeople(String number) {
        if(number.length() == 11 && !number.contains(" ")) {
            // An 11-character number with no spaces is split 3-4-4, so "13812345678" is queried as
            // "138 1234 5678". Other lengths are queried unchanged.
            number = String.format("%s %s %s", number.substring(0,3), number.substring(3,7), number.substring(7,11));
        }

        String[] STAR_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };

        Cursor cursor = MyApplication.instance.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                STAR_PROJECTION, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{number}, null);
        if (cursor != null) {
            if (DEBUG) {
                Log.d(TAG, "getPeople cursor.getCount() = " + cursor.getCount());
            }

            if (cursor.getCount() > 0) {
                // Only the first matching row is used when several contacts share the number.
                cursor.moveToPosition(0);
                int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String name = cursor.getString(nameColumn);
                cursor.close();
                return name;
            } else {
                cursor.close();
                // Removing spaces undoes the 3-4-4 split, so the caller gets "13812345678" back
                // rather than the spaced form.
                return number.replace(" ", "");
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "getPeople null");
            }
            return number.replace(" ", "");
        }
    }
}
