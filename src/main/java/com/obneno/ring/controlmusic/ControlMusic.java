/*
 * Simulates media-button presses by broadcasting a key-down event at once and the matching key-up
 * event 100 ms later. Each public method picks a key code, and onKeyCode wraps the event in an
 * ACTION_MEDIA_BUTTON intent and sends it from the application context.
 */
package com.obneno.ring.controlmusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.obneno.ring.app.MyApplication;

public class ControlMusic {

    public static void playOrPause(){
        onKeyCode(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HEADSETHOOK);
        // new Handler() binds to the calling thread's Looper, so these methods must run on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onKeyCode(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK);
            }
        },100);
    }

    public static void next(){
        onKeyCode(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_NEXT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onKeyCode(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_NEXT);
            }
        },100);

    }
    public static void prev(){
        onKeyCode(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        new Handler().postDelayed(()-> onKeyCode(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_PREVIOUS),100);

    }
    private static void onKeyCode(int action, int keyCode){
        KeyEvent event = new KeyEvent(action,keyCode);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Intent.EXTRA_KEY_EVENT,event);
        intent.putExtras(bundle);
        // The intent names no package, so any receiver registered for ACTION_MEDIA_BUTTON may get
        // it.
        MyApplication.getInstance().sendBroadcast(intent);
    }
}
