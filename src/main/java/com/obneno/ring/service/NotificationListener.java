package com.obneno.ring.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.obneno.ring.constant.Constant;
import com.obneno.ring.utils.SPUtils;

/**
 * Runs once the user has given this app notification access (NotificationSettingsFragment sends
 * them there). A notification posted by one of the apps below, with that app's toggle on, goes out
 * as the app's action with its title and text in push_content; BluetoothLeService forwards it to
 * the ring.
 */
public class NotificationListener extends NotificationListenerService {

    /** Package, the preference of its toggle, the action that forwards it. */
    private static final String[][] APPS = {
            {"com.tencent.mm", Constant.WECHAT_NOTIFICATION, Constant.ACTION_WECHAT_NOTIFICATION},
            {"com.tencent.mobileqq", Constant.QQ_NOTIFICATION, Constant.ACTION_QQ_NOTIFICATION},
            {"com.facebook.katana", Constant.FACEBOOK_NOTIFICATION, Constant.ACTION_FACEBOOK_NOTIFICATION},
            {"com.facebook.orca", Constant.FACEBOOK_NOTIFICATION, Constant.ACTION_FACEBOOK_MESSAGE_NOTIFICATION},
            {"com.twitter.android", Constant.TWITTER_NOTIFICATION, Constant.ACTION_TWITTER_NOTIFICATION},
            {"com.whatsapp", Constant.WHATSAPP_NOTIFICATION, Constant.ACTION_WHATSAPP_NOTIFICATION},
            {"com.instagram.android", Constant.INSTAGRAM_NOTIFICATION, Constant.ACTION_INSTAGRAM_NOTIFICATION},
            {"jp.naver.line.android", Constant.LINE_NOTIFICATION, Constant.ACTION_LINE_NOTIFICATION},
    };

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Every matching row fires. Facebook's two packages share one toggle but send different
        // actions.
        for (String[] app : APPS) {
            // The toggle defaults to off, so an app the user never switched on is ignored.
            if (app[0].equals(sbn.getPackageName()) && (boolean) SPUtils.get(this, app[1], false)) {
                Bundle extras = sbn.getNotification().extras;
                CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                Intent intent = new Intent(app[2]);
                // Tying the broadcast to this package keeps other apps' receivers from getting the
                // notification text.
                intent.setPackage(getPackageName());
                // A missing part is left out. Title "Title" and text "Hello" give "Title: Hello",
                // no title gives "Hello", and neither gives "".
                intent.putExtra(Constant.PUSH_CONTENT, (title == null ? "" : title + ": ") + (text == null ? "" : text));
                sendBroadcast(intent);
            }
        }
    }
}
