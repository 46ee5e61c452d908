/*
 * Controls the active media player through system media key events, and switches audio output
 * between speakerphone and Bluetooth SCO. controlMusic maps a command byte to play/pause, previous
 * or next. Each of these becomes a down-then-up key pair dispatched through AudioManager.
 * openSpeeker forces speaker output and schedules closeSpeeker on the main thread after 4 s,
 * passing the context through sContext. isNotificationEnabled checks by reflection whether the app
 * may post notifications.
 */
package com.obneno.ring.service;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.KeyEvent;

import com.obneno.ring.app.MyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Provides control of music player.
 */
public class MusicManager {
	private static final String TAG = "MusicManager";
	public static byte PLAY_OR_PAUSE = 0x01;
	public static byte PLAY_PREV = 0x02;
	public static byte PLAY_NEXT = 0x03;
	private static String music_pkg; /*music package, null means default music player.*/
	private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
	private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

	/**
	 * Takes the byte values of PLAY_OR_PAUSE, PLAY_PREV and PLAY_NEXT, written as literals because
	 * switch cases need constants and those fields are not final. Any other byte does nothing.
	 */
	public static void controlMusic(byte key) {
		Log.d(TAG, "controlMusic");
		switch (key) {
			case 0x01:
				playOrPause(music_pkg);
				break;
			case 0x02:
				playPrev(music_pkg);
				break;
			case 0x03:
				playNext(music_pkg);
				break;
			default:
				break;
		}
	}

	private static void playOrPause(String pkg) {
		Log.d(TAG, "playOrPause()");
		AudioManager audioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
		// Sends an explicit PAUSE or PLAY, chosen by whether any music is playing right now,
		// rather than a single play-pause key.
		if (audioManager.isMusicActive()) {
			onKeyCode(KeyEvent.KEYCODE_MEDIA_PAUSE, pkg);
		} else {
			onKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY, pkg);
		}
	}

	private static void playPrev(String pkg) {
		Log.d(TAG, "playPrev()");
		onKeyCode(KeyEvent.KEYCODE_MEDIA_PREVIOUS, pkg);
	}

	private static void playNext(String pkg) {
		Log.d(TAG, "playNext()");

		onKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT, pkg);
	}

	private static void onKeyCode(int keyCode, String pkg) {
		long eventTime = SystemClock.uptimeMillis();
		if (pkg != null) {
			Log.d(TAG, "music send to: " + pkg);
		} else {
			Log.d(TAG, "music send to default system");
		}

		// A down event followed by an up event with the same timestamps makes one complete key
		// press.
		sendKey(KeyEvent.ACTION_DOWN, keyCode, MyApplication.getContext(), eventTime, pkg);
		sendKey(KeyEvent.ACTION_UP, keyCode, MyApplication.getContext(), eventTime, pkg);
	}

	private static void sendKey(int action, int keyCode, Context context, long eventTime, String pkg) {
		// The same time serves as both down time and event time, with repeat count 0.
		final KeyEvent keyEvent = new KeyEvent(eventTime, eventTime, action, keyCode, 0);
		AudioManager audioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			try {
				audioManager.dispatchMediaKeyEvent(keyEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onNotification(StatusBarNotification[] sbns) {
	}

	private static boolean isMusicPkg(String pkg) {
		if (pkg.equals("fm.xiami.main")) {//虾米音乐
			return true;
		} else if (pkg.equals("com.netease.cloudmusic")) {//网易云音乐
			return true;
		} else if (pkg.equals("com.kugou.android")) {//酷狗音乐
			return true;
		} else if (pkg.equals("com.tencent.qqmusic")) {//qq音乐
			return true;
		} else if (pkg.equals("cn.kuwo.player")) {//酷我音乐
			return true;
		} else if (pkg.equals("com.tencent.ibg.joox")) {//Joox音乐
			return true;
		} else if (pkg.equals("com.aspiro.tidal")) {//TIDAL音乐流媒体
			return true;
		} else if (pkg.equals("com.djit.apps.stream")) {//Stream Music Player for SoundCloud
			return true;
		} else if (pkg.contains("music")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the hidden OP_POST_NOTIFICATION op code by reflection and calls checkOpNoThrow with
	 * it, this app's uid and its package name. It returns true only when the result is
	 * MODE_ALLOWED. Any reflection or invocation failure is caught and reported as false.
	 */
	public static boolean isNotificationEnabled(Context context) {
		AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;

		Class appOpsClass;
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

			// The field is static, so the object passed to get is ignored.
			int value = (Integer) opPostNotificationValue.get(Integer.class);
			return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	static Context sContext;

	/**
	 * Forces output to the speakerphone in communication mode with Bluetooth SCO off, and arranges
	 * for closeSpeeker to undo this. The context is kept in sContext for the delayed call. The
	 * AudioManager is returned even if a step throws.
	 */
	public static AudioManager openSpeeker(Context context) {
		Log.d(TAG, "openSpeeker()");
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		try {
			sContext = context;

			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.stopBluetoothSco();
			audioManager.setBluetoothScoOn(false);
			audioManager.setSpeakerphoneOn(true);//把声音设定成强制外放

			// Restore the normal audio route after 4 seconds
			audioHandler.removeCallbacks(audioRunnable);
			// Removing any pending callback first makes repeated calls restart the countdown, so
			// the speaker stays on until 4 s after the latest call.
			audioHandler.postDelayed(audioRunnable, 4000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return audioManager;
	}

	/**
	 * Bound to the main looper, so the delayed restore runs on the main thread whichever thread
	 * called openSpeeker.
	 */
	static Handler audioHandler = new Handler(Looper.getMainLooper());
	static Runnable audioRunnable = new Runnable() {
		@Override
		public void run() {
			closeSpeeker(sContext);
		}
	};

	/**
	 * Reverses openSpeeker: normal mode, Bluetooth SCO started and turned on, speakerphone off.
	 * Failures are only printed.
	 */
	public static void closeSpeeker(Context context) {
		Log.d(TAG, "closeSpeeker()");
		try {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.startBluetoothSco();
			audioManager.setBluetoothScoOn(true);//使用蓝牙传达电话
			audioManager.setSpeakerphoneOn(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
