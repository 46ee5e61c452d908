package com.obneno.ring.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obneno.ring.UpdateImage.UpdateCallback;
import com.obneno.ring.UpdateImage.UpdateImage;
import com.obneno.ring.activity.FindPhoneActivity;
import com.obneno.ring.constant.Constant;
import com.obneno.ring.model.AlarmModel;
import com.obneno.ring.model.StateModel;
import com.obneno.ring.receiver.ReconnectReceiver;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.weather.Weather;
import com.obneno.ring.weather.WeatherConstant;
import com.obneno.ring.weather.WeatherModel;

import org.litepal.crud.DataSupport;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The app's side of the ring. Screens talk to it through broadcasts; it connects with
 * BluetoothGatt, writes command frames to the ring and turns the ring's frames into stored rows,
 * preferences and broadcasts.
 *
 * A frame is [cmd][key][payload...], at most 20 bytes, written to CMD_UUID; the ring answers and
 * reports on the same characteristic with the same cmd/key. File transfers (UpdateImage, 0xF0-0xF7)
 * use CMD_UUID for their handshake and DATA_UUID for the file bytes.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = BluetoothLeService.class.getSimpleName();

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CMD_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor. Writing it switches the ring's
     * notifications on.
     */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * STATE_CONNECTING lasts from connect() until onReady, not just until the GATT link comes up.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    // Command table: cmd byte, then key byte.
    public static final byte CMD_DEVICE = 0x01;
    public static final byte KEY_SET_TIME = 0x01;        // year-2000, month, day, hour, minute, second
    public static final byte KEY_VERSION = 0x02;         // reply: 11 ASCII characters
    public static final byte KEY_FEATURES = 0x03;        // reply: feature bits, 2 bytes big-endian
    public static final byte KEY_BATTERY = 0x04;         // reply: percentage, status (1 = charging)
    public static final byte KEY_DEVICE_INFO = 0x05;     // clear_flash; reply: width(2) height(2) flash(4) color platform contact checksum(2)
    public static final byte KEY_RESTORE = 0x06;         // factory reset
    public static final byte KEY_FIND = 0x07;            // make the ring buzz; reply when done
    public static final byte CMD_SYNC = 0x02;
    public static final byte KEY_SYNC_REQUEST = 0x01;
    public static final byte KEY_SYNC_RECORD = 0x02;     // state, time(4, epoch seconds), steps(2), mins(2), hr
    public static final byte KEY_SYNC_END = 0x03;        // record count(2)
    public static final byte KEY_LIVE_STEPS = 0x04;      // today's steps(4)
    public static final byte CMD_MEASURE = 0x03;
    public static final byte KEY_HEART_RATE = 0x01;      // 1 = start, 0 = stop; reply: beats per minute
    public static final byte KEY_BLOOD_PRESSURE = 0x02;  // 1 = start, 0 = stop; reply: systolic, diastolic (mmHg)
    public static final byte KEY_TEMPERATURE = 0x03;     // 1 = start, 0 = stop; reply: tenths of a degree Celsius(2)
    public static final byte CMD_SETTING = 0x04;
    public static final byte KEY_PROFILE = 0x01;         // sex (0 male), age, height cm, weight kg, step goal(4), unit (0 km, 1 miles)
    public static final byte KEY_LONGSIT = 0x02;         // on, interval in minutes
    public static final byte KEY_DISPLAY = 0x03;         // time format (0 time only, 1 time and date), lift-to-view
    public static final byte KEY_VIBRATE = 0x04;         // on
    public static final byte KEY_ALARM = 0x05;           // one frame per alarm: count, index, hour, minute, repeat days (bit n = day n, 0 = Sunday; none = once), on (1/0)
    public static final byte KEY_SELFIE = 0x06;          // camera mode: 1 on, 0 off
    public static final byte CMD_NOTIFY = 0x05;          // text frames, see writeText
    public static final byte KEY_CALL_RINGING = 0x01;    // text: the caller's name, else the number
    public static final byte KEY_CALL_OFFHOOK = 0x02;    // no payload: the call was answered
    public static final byte KEY_CALL_IDLE = 0x03;       // no payload: the call ended
    public static final byte KEY_SMS = 0x04;             // text: the message
    public static final byte KEY_APP_MESSAGE = 0x05;     // app (1 + index in APP_NOTIFICATIONS), then text
    public static final byte CMD_KEY = 0x06;             // keys pressed on the ring
    public static final byte KEY_CAMERA = 0x01;          // take a photo on the camera page
    public static final byte KEY_MUSIC = 0x02;           // 0x01 play/pause, 0x02 previous, 0x03 next
    public static final byte KEY_FIND_PHONE = 0x03;
    public static final byte CMD_AUDIO = 0x07;
    public static final byte KEY_AUDIO_TEST = 0x01;      // voice test: the ring streams its microphone (KEY_AUDIO_CMD 1, data, KEY_AUDIO_CMD 0)
    public static final byte KEY_AUDIO_CMD = 0x02;       // from the ring: 1 = stream starts, 0 = stream ends
    public static final byte KEY_AUDIO_DATA = 0x03;      // from the ring: IMA ADPCM, 8 kHz mono, 4 bits a sample, high nibble first (BLEAudioManager)
    public static final byte CMD_OTA = 0x08;
    /**
     * Firmware goes to the ring as an UpdateImage file transfer with this file type in its 0xf6
     * header; once the ring reports success it is asked for its version again.
     */
    public static final byte FILE_FIRMWARE = CMD_OTA;
    // Weather: WeatherModel's own 20-byte frames (WeatherModel.CMD 0xF1, WeatherModel.KEY 0x04, one
    // per day, written as they are); the ring acknowledges each with [0xF1][0x04][day index].

    /**
     * The app notifications forwarded to the ring; the app byte of KEY_APP_MESSAGE is 1 + the index:
     * 1 Facebook, 2 WeChat, 3 Twitter, 4 Instagram, 5 WhatsApp, 6 Line, 7 QQ, 8 Facebook Messenger.
     */
    public static final List<String> APP_NOTIFICATIONS = Arrays.asList(Constant.ACTION_FACEBOOK_NOTIFICATION,
            Constant.ACTION_WECHAT_NOTIFICATION, Constant.ACTION_TWITTER_NOTIFICATION,
            Constant.ACTION_INSTAGRAM_NOTIFICATION, Constant.ACTION_WHATSAPP_NOTIFICATION,
            Constant.ACTION_LINE_NOTIFICATION, Constant.ACTION_QQ_NOTIFICATION,
            Constant.ACTION_FACEBOOK_MESSAGE_NOTIFICATION);

    /**
     * Bit masks over the 16-bit KEY_FEATURES reply. For example, 0x0213 means heart rate, blood
     * pressure, weather and new formula.
     */
    public static final int FEATURE_HEART_RATE = 1;
    public static final int FEATURE_BLOOD_PRESSURE = 1 << 1;
    public static final int FEATURE_TEMPERATURE = 1 << 2;
    public static final int FEATURE_CONTACTS = 1 << 3;
    public static final int FEATURE_WEATHER = 1 << 4;
    public static final int FEATURE_UPGRADE = 1 << 5;
    public static final int FEATURE_BT = 1 << 6;
    public static final int FEATURE_RESTORE = 1 << 7;
    public static final int FEATURE_KMD = 1 << 8;
    public static final int FEATURE_NEW_FORMULA = 1 << 9;

    /**
     * A dropped link is retried after this delay through ReconnectReceiver.
     */
    public static final long RECONNECT_DELAY = 10 * 1000;

    /**
     * Static so pages can read it without binding. It is reset in onCreate.
     */
    public static int sConnectionState = STATE_DISCONNECTED;
    /**
     * Raised to the stored total when a sync ends, and replaced by each live step reading.
     */
    private static long sTodayLastSteps = 0;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Accessed only on the main thread: from the receiver, from callbacks posted to mHandler, and
     * from callers on the UI thread.
     */
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<>();
    /**
     * True while a queued frame's write on CMD_UUID has not yet completed.
     */
    private boolean mWriting = false;
    private BluetoothGatt mBluetoothGatt;
    private String mAddress;
    private int mSyncCount = 0;
    // File transfer (UpdateImage): while it runs, queued frames wait, so its writes go out alone.
    private boolean mTransfer = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    public static boolean getConnectionState() {
        return sConnectionState == STATE_CONNECTED;
    }

    public static long getTodayLastSteps() {
        return sTodayLastSteps;
    }

    /**
     * Takes String.getBytes("unicode") (a byte-order mark, then UTF-16) and returns the same length
     * with the mark kept and the text in the ring's byte order, little-endian.
     */
    public static byte[] chkTextByteOrder(byte[] bytes) {
        // The caller's array is left unchanged. Pairs are swapped only when a big-endian mark (FE
        // FF) leads, so FE FF 00 41 becomes FE FF 41 00. An odd last byte stays where it is.
        byte[] ret = bytes.clone();
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff) {
            for (int i = 2; i + 1 < ret.length; i += 2) {
                ret[i] = bytes[i + 1];
                ret[i + 1] = bytes[i];
            }
        }
        return ret;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a killed service. The intent is not read, so a null one on restart
        // is harmless.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static fields can outlive a previous instance in the same process.
        sConnectionState = STATE_DISCONNECTED;
        sTodayLastSteps = 0;
        // Not exported, so other apps cannot send these actions to the service.
        ContextCompat.registerReceiver(this, receiver, setIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Drops queued frames and releases the GATT.
        close();
    }

    private static IntentFilter setIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obneno.ring.ACTION_START_MANUAL_SYNC");
        filter.addAction("com.obneno.ring.ACTION_REQUEST_RECONNECT");
        filter.addAction("com.obneno.ring.ACTION_GET_DEVICE_INFO");
        // Calls, SMS and app notifications to show on the ring.
        filter.addAction("com.obneno.ring.ACTION_INCOMING_RINGING");
        filter.addAction("com.obneno.ring.ACTION_INCOMING_OFFHOOK");
        filter.addAction("com.obneno.ring.ACTION_INCOMING_IDLE");
        filter.addAction("com.obneno.ring.ACTION_RECV_SMS");
        for (String action : APP_NOTIFICATIONS) {
            filter.addAction(action);
        }
        filter.addAction("com.obneno.ring.ACTION_SET_SMART_ALARM");
        // On-demand measurements (heart rate, blood pressure and temperature pages).
        filter.addAction("com.obneno.ring.ACTION_SET_HEART_RATE_TEST");
        filter.addAction("com.obneno.ring.ACTION_SET_BLOOD_PRESSURE_TEST");
        filter.addAction("com.obneno.ring.ACTION_SET_TEMPERATURE_TEST");
        filter.addAction("com.obneno.ring.ACTION_MAX_UPDATE_IMAGE");
        // Settings
        filter.addAction("com.obneno.ring.ACTION_SET_DISPLAY");
        filter.addAction("com.obneno.ring.ACTION_SET_LONGSIT");
        filter.addAction("com.obneno.ring.ACTION_SET_VIBRATE");
        filter.addAction("com.obneno.ring.ACTION_SET_PROFILE");
        filter.addAction("com.obneno.ring.ACTION_FIND_WRISTBAND");
        filter.addAction("com.obneno.ring.ACTION_SET_SELFIE");
        // Voice test (AudioActivity)
        filter.addAction("com.obneno.ring.ACTION_TEST_AUDIO");
        // Firmware update
        filter.addAction("com.obneno.ring.ACTION_OTA_CONFIRMED");
        filter.addAction(WeatherConstant.ACTION_WEATHER_DATA);
        return filter;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action = " + action);
            switch (action) {
                case "com.obneno.ring.ACTION_START_MANUAL_SYNC":
                    startSync();
                    break;
                case "com.obneno.ring.ACTION_REQUEST_RECONNECT":
                    boolean manualDisconnect = (boolean) SPUtils.get(context, "manual_disconnect", false);
                    String address = (String) SPUtils.get(context, "target_address", "");
                    // Reconnects only if the user did not disconnect, a ring is known and no
                    // attempt is under way; a CONNECTING attempt is not restarted.
                    if (!manualDisconnect && !address.isEmpty() && sConnectionState == STATE_DISCONNECTED) {
                        connect(address);
                    }
                    break;
                case "com.obneno.ring.ACTION_GET_DEVICE_INFO":
                    write(CMD_DEVICE, KEY_DEVICE_INFO, (byte) intent.getIntExtra("clear_flash", 0));
                    break;
                case "com.obneno.ring.ACTION_INCOMING_RINGING":
                    writeText(KEY_CALL_RINGING, intent.getStringExtra("incoming_number"));
                    break;
                case "com.obneno.ring.ACTION_INCOMING_OFFHOOK":
                    write(CMD_NOTIFY, KEY_CALL_OFFHOOK);
                    break;
                case "com.obneno.ring.ACTION_INCOMING_IDLE":
                    write(CMD_NOTIFY, KEY_CALL_IDLE);
                    break;
                case "com.obneno.ring.ACTION_RECV_SMS":
                    // An SMS without content still produces one text frame.
                    writeText(KEY_SMS, intent.getBooleanExtra("has_content", false) ? intent.getStringExtra("push_content") : "");
                    break;
                case Constant.ACTION_FACEBOOK_NOTIFICATION:
                case Constant.ACTION_WECHAT_NOTIFICATION:
                case Constant.ACTION_TWITTER_NOTIFICATION:
                case Constant.ACTION_INSTAGRAM_NOTIFICATION:
                case Constant.ACTION_WHATSAPP_NOTIFICATION:
                case Constant.ACTION_LINE_NOTIFICATION:
                case Constant.ACTION_QQ_NOTIFICATION:
                case Constant.ACTION_FACEBOOK_MESSAGE_NOTIFICATION:
                    // The app byte is the action's position in APP_NOTIFICATIONS + 1, so
                    // reordering that list changes which app the ring shows.
                    writeText(KEY_APP_MESSAGE, intent.getStringExtra("push_content"), (byte) (APP_NOTIFICATIONS.indexOf(action) + 1));
                    break;
                case "com.obneno.ring.ACTION_SET_SMART_ALARM":
                    writeAlarms();
                    break;
                case "com.obneno.ring.ACTION_SET_HEART_RATE_TEST":
                    write(CMD_MEASURE, KEY_HEART_RATE, (byte) (intent.getBooleanExtra("heart_rate_test", false) ? 1 : 0));
                    break;
                case "com.obneno.ring.ACTION_SET_BLOOD_PRESSURE_TEST":
                    write(CMD_MEASURE, KEY_BLOOD_PRESSURE, (byte) (intent.getBooleanExtra("blood_pressure_test", false) ? 1 : 0));
                    break;
                case "com.obneno.ring.ACTION_SET_TEMPERATURE_TEST":
                    write(CMD_MEASURE, KEY_TEMPERATURE, (byte) (intent.getBooleanExtra("temperature_test", false) ? 1 : 0));
                    break;
                case "com.obneno.ring.ACTION_MAX_UPDATE_IMAGE":
                    if (getConnectionState()) {
                        // Set before anything is sent, so writeNextFrame holds further frames
                        // back. If a frame is in flight, onCharacteristicWrite starts the transfer
                        // once it completes.
                        mTransfer = true;
                        if (!mWriting) {
                            startTransfer();
                        }
                    }
                    break;
                // Settings: the values are the stored ones, or the broadcast's extra where it has one.
                case "com.obneno.ring.ACTION_SET_DISPLAY":
                    // SPUtils returns an Object, so the value is unboxed as int and then narrowed
                    // to a byte.
                    write(CMD_SETTING, KEY_DISPLAY, (byte) (int) SPUtils.get(context, "display_time_format", 0),
                            (byte) (int) SPUtils.get(context, "display_lift_to_view", 0));
                    break;
                case "com.obneno.ring.ACTION_SET_LONGSIT":
                    write(CMD_SETTING, KEY_LONGSIT, (byte) (intent.getBooleanExtra("long_sit", false) ? 1 : 0),
                            (byte) (int) SPUtils.get(context, "long_sit_time", Constant.DEFAULT_LONG_SIT));
                    break;
                case "com.obneno.ring.ACTION_SET_VIBRATE":
                    write(CMD_SETTING, KEY_VIBRATE, (byte) (intent.getBooleanExtra("message_shock", false) ? 1 : 0));
                    break;
                case "com.obneno.ring.ACTION_SET_PROFILE":
                    int steps = (int) SPUtils.get(context, "target_steps", Constant.DEFAULT_STEPS);
                    // The step goal goes big-endian, so 10000 (0x2710) is sent as 00 00 27 10.
                    write(CMD_SETTING, KEY_PROFILE, (byte) (int) SPUtils.get(context, "user_sex", 0),
                            (byte) (int) SPUtils.get(context, "user_age", Constant.DEFAULT_AGE),
                            (byte) (int) SPUtils.get(context, "user_height", Constant.DEFAULT_HEIGHT),
                            (byte) (int) SPUtils.get(context, "user_weight", Constant.DEFAULT_WEIGHT),
                            (byte) (steps >> 24), (byte) (steps >> 16), (byte) (steps >> 8), (byte) steps,
                            (byte) ("miles".equals(SPUtils.get(context, "unit", "kilometers")) ? 1 : 0));
                    break;
                case "com.obneno.ring.ACTION_FIND_WRISTBAND":
                    write(CMD_DEVICE, KEY_FIND);
                    break;
                case "com.obneno.ring.ACTION_SET_SELFIE":
                    write(CMD_SETTING, KEY_SELFIE, (byte) (intent.getBooleanExtra("selfie", false) ? 1 : 0));
                    break;
                case "com.obneno.ring.ACTION_TEST_AUDIO":
                    write(CMD_AUDIO, KEY_AUDIO_TEST);
                    break;
                case "com.obneno.ring.ACTION_OTA_CONFIRMED":
                    sendFirmware();
                    break;
                case WeatherConstant.ACTION_WEATHER_DATA:
                    // A weather frame is already complete and is queued as it is.
                    writeFrame(intent.getByteArrayExtra("bytes"));
                    break;
            }
        }
    };

    public boolean connect(String address) {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || address == null || address.isEmpty()) {
            return false;
        }
        // Drops any earlier GATT first. Late callbacks from it fail the gatt != mBluetoothGatt
        // checks.
        close();
        mAddress = address;
        sConnectionState = STATE_CONNECTING;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // autoConnect false makes a single direct attempt. Retries come from scheduleReconnect.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return true;
    }

    /**
     * Drops the link on the user's request: no reconnect follows (manual_disconnect is set by the
     * caller).
     */
    public void disconnect() {
        // mBluetoothGatt is nulled here, so the link's DISCONNECTED callback is dropped and no
        // reconnect is scheduled.
        close();
        sConnectionState = STATE_DISCONNECTED;
    }

    public void restoreWristband() {
        write(CMD_DEVICE, KEY_RESTORE);
    }

    private void close() {
        // Frames for the dropped link are discarded.
        mWriteQueue.clear();
        mWriting = false;
        mTransfer = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    private void startSync() {
        if (!getConnectionState()) {
            return;
        }
        // The count is only logged when the sync ends.
        mSyncCount = 0;
        write(CMD_SYNC, KEY_SYNC_REQUEST);
    }

    /**
     * Sends the whole alarm list, a KEY_ALARM frame per alarm; the ring replaces its list with it.
     */
    private void writeAlarms() {
        List<AlarmModel> alarms = DataSupport.findAll(AlarmModel.class);
        // Each frame carries the list size and its own index, so the ring can tell when the list
        // is complete. With no alarms, nothing is sent.
        for (int i = 0; i < alarms.size(); i++) {
            AlarmModel alarm = alarms.get(i);
            int days = 0;
            if (!alarm.getRepeat_time().isEmpty()) {
                for (String day : alarm.getRepeat_time().split(";")) {
                    // Day indexes become bits, so "1;3;5" gives 42. A one-shot alarm has an empty
                    // string and sends 0.
                    days |= 1 << Integer.parseInt(day);
                }
            }
            write(CMD_SETTING, KEY_ALARM, (byte) alarms.size(), (byte) i, (byte) Integer.parseInt(alarm.getHour()),
                    (byte) Integer.parseInt(alarm.getMinutes()), (byte) days, (byte) ("open".equals(alarm.getStatus()) ? 1 : 0));
        }
    }

    /**
     * Queues one frame; frames go out one at a time, each after the previous write completed.
     */
    public void write(byte cmd, byte key, byte... payload) {
        byte[] frame = new byte[2 + payload.length];
        frame[0] = cmd;
        frame[1] = key;
        // Callers keep payloads to at most 18 bytes so the frame fits the 20-byte limit.
        System.arraycopy(payload, 0, frame, 2, payload.length);
        writeFrame(frame);
    }

    public void writeFrame(byte[] frame) {
        mWriteQueue.add(frame);
        writeNextFrame();
    }

    private void writeNextFrame() {
        // Only one write is outstanding at a time, and nothing leaves the queue during a file
        // transfer or without a GATT.
        if (mWriting || mTransfer || mWriteQueue.isEmpty() || mBluetoothGatt == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = getCharacteristic(CMD_UUID);
        // Before services are discovered the frame stays queued; the next writeFrame or completed
        // write retries.
        if (characteristic == null) {
            return;
        }
        mWriting = true;
        // The frame is removed before the write. If the write cannot be started, it is not put
        // back, and mWriting is cleared so later frames can still go.
        characteristic.setValue(mWriteQueue.poll());
        if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
            mWriting = false;
        }
    }

    /**
     * Sends text as CMD_NOTIFY frames [cmd][key][head...][total][index][text...], index from 0: the
     * text is chkTextByteOrder'd UTF-16 (byte-order mark first), split over as many frames as it
     * needs, at least one.
     */
    private void writeText(byte key, String text, byte... head) {
        byte[] bytes = chkTextByteOrder(text.getBytes(StandardCharsets.UTF_16));
        // 20 bytes minus cmd, key, total and index leaves 16 text bytes per frame, or 15 when an
        // app byte is included.
        int size = 20 - 4 - head.length;
        // Ceiling division with at least one frame. For example, 40 text bytes split into 16, 16
        // and 8.
        int total = Math.max(1, (bytes.length + size - 1) / size);
        for (int i = 0; i < total; i++) {
            int length = Math.min(size, bytes.length - i * size);
            // copyOf keeps head at the front; the zero padding is then filled with total, index
            // and text.
            byte[] payload = Arrays.copyOf(head, head.length + 2 + length);
            payload[head.length] = (byte) total;
            payload[head.length + 1] = (byte) i;
            System.arraycopy(bytes, i * size, payload, head.length + 2, length);
            write(CMD_NOTIFY, key, payload);
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void broadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Callbacks arrive on a binder thread; each is handled on the main thread, in order.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Posting to mHandler puts every GATT event on the main thread, alongside the
            // receiver, so queue and transfer state are never touched by two threads at once.
            mHandler.post(() -> {
                if (gatt != mBluetoothGatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The state stays CONNECTING; only onReady marks the link connected.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    onDisconnected();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(() -> {
                BluetoothGattCharacteristic characteristic = getCharacteristic(CMD_UUID);
                if (gatt != mBluetoothGatt || characteristic == null) {
                    return;
                }
                // The local flag alone is not enough; the CCC descriptor write below tells the
                // ring. Without that descriptor, onReady never runs.
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(() -> {
                if (gatt == mBluetoothGatt) {
                    // The descriptor write's status is not checked.
                    onReady();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Read on the binder thread before posting, since a later setValue can replace the
            // characteristic's value.
            UUID uuid = characteristic.getUuid();
            byte[] value = characteristic.getValue();
            mHandler.post(() -> {
                if (gatt != mBluetoothGatt) {
                    return;
                }
                // Each completed data write lets UpdateImage send its next chunk.
                if (DATA_UUID.equals(uuid)) {
                    UpdateImage.getInstance().writeNext();
                } else if (mWriting) {
                    mWriting = false;
                    if (mTransfer) {
                        startTransfer();
                    } else {
                        writeNextFrame();
                    }
                } else if (mTransfer && value != null && value.length > 0 && value[0] == (byte) 0xf7) {
                    // UpdateImage's own finish went out: the transfer is over.
                    endTransfer();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Cloned because the characteristic's value is reused for later notifications before
            // the posted task runs.
            byte[] value = characteristic.getValue().clone();
            mHandler.post(() -> {
                if (gatt == mBluetoothGatt) {
                    parseFrame(value);
                }
            });
        }
    };

    /**
     * Notifications are on: the ring gets the phone's clock, then is asked for its version,
     * features, battery and device info.
     */
    private void onReady() {
        // The link counts as connected only once notifications are on. The frames below are queued
        // and go out in this order.
        sConnectionState = STATE_CONNECTED;
        // Pages filter stored rows by this address.
        SPUtils.put(this, "data_address", mAddress);
        Calendar c = Calendar.getInstance();
        // The year goes as year - 2000 in one byte. Calendar months start at 0, hence + 1 (March
        // is sent as 3).
        write(CMD_DEVICE, KEY_SET_TIME, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
        write(CMD_DEVICE, KEY_VERSION);
        write(CMD_DEVICE, KEY_FEATURES);
        write(CMD_DEVICE, KEY_BATTERY);
        // The dial size the watch-face page checks (UpdateImage.setFWInfo) comes with the device info.
        write(CMD_DEVICE, KEY_DEVICE_INFO, (byte) 0);
    }

    /**
     * UpdateImage writes the handshake, header and chunks to the GATT itself; the service's queue
     * holds from here until a 0xf7 (either side's) or a dropped link ends the transfer.
     */
    private void startTransfer() {
        // UpdateImage writes through the same GATT and characteristics as the queue.
        UpdateImage.getInstance().setUUID(mBluetoothGatt, SERVICE_UUID, CMD_UUID, DATA_UUID);
        UpdateImage.getInstance().writeRequestImageUpdate();
    }

    /**
     * Sends the firmware file Aliyun downloaded (ota_filename in the files directory). Once the
     * ring has taken it, no update is pending any more and the ring's new version is read.
     */
    private void sendFirmware() {
        if (!getConnectionState()) {
            return;
        }
        // A missing file raises an IOException below, which ends the attempt.
        File file = new File(getFilesDir(), (String) SPUtils.get(this, Constant.OTA_FILENAME, ""));
        // The whole image is held in memory; its size must fit an int.
        byte[] firmware = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(firmware);
        } catch (IOException e) {
            Log.e(TAG, "no firmware file", e);
            return;
        }
        UpdateImage.getInstance().setBinData(firmware, FILE_FIRMWARE);
        UpdateImage.getInstance().setCallback(new UpdateCallback() {
            @Override
            public void percent(float p) {
            }

            @Override
            public void updateEnd(boolean success) {
                // On failure, OTA_AVAILABLE and OTA_FORCE stay as they were, so the update is
                // still offered.
                if (success) {
                    SPUtils.put(BluetoothLeService.this, Constant.OTA_AVAILABLE, false);
                    SPUtils.put(BluetoothLeService.this, Constant.OTA_FORCE, false);
                    broadcast("com.obneno.ring.ACTION_CHK_UPGRADE");
                    write(CMD_DEVICE, KEY_VERSION);
                    write(CMD_DEVICE, KEY_FEATURES);
                }
            }
        });
        // As with ACTION_MAX_UPDATE_IMAGE, an in-flight frame completes before the transfer
        // starts.
        mTransfer = true;
        if (!mWriting) {
            startTransfer();
        }
    }

    private void endTransfer() {
        mTransfer = false;
        // Sends the frames held back during the transfer.
        writeNextFrame();
    }

    private void onDisconnected() {
        // CONNECTING counts too, so a failed attempt also schedules a retry.
        boolean wasConnected = sConnectionState != STATE_DISCONNECTED;
        sConnectionState = STATE_DISCONNECTED;
        close();
        // Lets UpdateImage and Weather drop their state for the lost link.
        UpdateImage.getInstance().disconnected();
        Weather.disconnect();
        boolean manualDisconnect = (boolean) SPUtils.get(this, "manual_disconnect", false);
        if (wasConnected && !manualDisconnect) {
            scheduleReconnect();
        }
    }

    /**
     * ReconnectReceiver turns the alarm into ACTION_REQUEST_RECONNECT.
     */
    private void scheduleReconnect() {
        Intent intent = new Intent(this, ReconnectReceiver.class);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // The same request code and intent always give the same PendingIntent, so a new schedule
        // replaces any pending one. FLAG_IMMUTABLE is applied only from API 23, where it exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An inexact RTC_WAKEUP alarm: it wakes the device but may be delayed.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RECONNECT_DELAY, pendingIntent);
    }

    private void parseFrame(byte[] value) {
        // Every frame needs at least cmd and key.
        if (value == null || value.length < 2) {
            return;
        }
        // A weather day's acknowledgement; during a file transfer 0xf1 is UpdateImage's speed reply.
        if (value[0] == WeatherModel.CMD && value[1] == WeatherModel.KEY && !mTransfer) {
            parseWeather();
            return;
        }
        // & 0xff because bytes are signed, which makes 0xf0 to 0xff look negative.
        if ((value[0] & 0xff) >= 0xf0) {
            UpdateImage.getInstance().parseData(value);
            // The ring's 0xf7 ends the transfer; the app's own 0xf7 is caught in
            // onCharacteristicWrite.
            if (value[0] == (byte) 0xf7 && mTransfer) {
                endTransfer();
            }
            return;
        }
        switch (value[0]) {
            case CMD_DEVICE:
                parseDevice(value);
                break;
            case CMD_SYNC:
                parseSync(value);
                break;
            case CMD_MEASURE:
                parseMeasure(value);
                break;
            case CMD_KEY:
                parseKey(value);
                break;
            case CMD_AUDIO:
                parseAudio(value);
                break;
        }
    }

    private void parseDevice(byte[] value) {
        switch (value[1]) {
            case KEY_SET_TIME:
                broadcast("com.obneno.ring.ACTION_SET_TIME_SUCCESSFUL");
                break;
            case KEY_VERSION:
                // trim drops padding such as spaces or zero bytes around the ASCII version. The
                // default charset decodes it.
                SPUtils.put(this, "firmware_version", new String(value, 2, value.length - 2).trim());
                break;
            case KEY_FEATURES:
                int features = ((value[2] & 0xff) << 8) | (value[3] & 0xff);
                // Marks that the feature bits have been received at least once.
                SPUtils.put(this, "has_valid_flag", true);
                SPUtils.put(this, "has_heartrate", (features & FEATURE_HEART_RATE) != 0);
                SPUtils.put(this, "has_bloodpressure", (features & FEATURE_BLOOD_PRESSURE) != 0);
                SPUtils.put(this, "has_temperature", (features & FEATURE_TEMPERATURE) != 0);
                SPUtils.put(this, "has_contacts", (features & FEATURE_CONTACTS) != 0);
                SPUtils.put(this, "has_weather", (features & FEATURE_WEATHER) != 0);
                SPUtils.put(this, "has_upgrade", (features & FEATURE_UPGRADE) != 0);
                SPUtils.put(this, "has_bt", (features & FEATURE_BT) != 0);
                SPUtils.put(this, "has_restore", (features & FEATURE_RESTORE) != 0);
                SPUtils.put(this, "is_kmd", (features & FEATURE_KMD) != 0);
                SPUtils.put(this, "new_formula", (features & FEATURE_NEW_FORMULA) != 0);
                Intent intent = new Intent("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION");
                // Reads the version stored by the last KEY_VERSION reply.
                intent.putExtra("firmware_version", (String) SPUtils.get(this, "firmware_version", ""));
                sendBroadcast(intent);
                // Weather.disconnect() cleared its load time so that this connection loads it at once.
                Weather.updateWeather();
                broadcast("com.obneno.ring.ACTION_CHK_DISPLAY");
                break;
            case KEY_BATTERY:
                // & 0xff reads the percentage and status as unsigned values.
                SPUtils.put(this, "batt_percentage", value[2] & 0xff);
                SPUtils.put(this, "batt_status", value[3] & 0xff);
                broadcast("com.obneno.ring.ACTION_CHK_UPGRADE");
                break;
            case KEY_DEVICE_INFO:
                int width = ((value[2] & 0xff) << 8) | (value[3] & 0xff);
                int height = ((value[4] & 0xff) << 8) | (value[5] & 0xff);
                int flash = ((value[6] & 0xff) << 24) | ((value[7] & 0xff) << 16) | ((value[8] & 0xff) << 8) | (value[9] & 0xff);
                // Needs the full 14-byte reply; a shorter frame throws here.
                SPUtils.put(this, "contact_fw_checksum", ((value[12] & 0xff) << 8) | (value[13] & 0xff));
                UpdateImage.getInstance().setFWInfo(width, height, flash, value[10] & 0xff, value[11] & 0xff);
                Intent info = new Intent("com.obneno.ring.ACTION_DEVICE_INFO");
                info.putExtra("device_width", width);
                info.putExtra("device_height", height);
                info.putExtra("device_flash", flash);
                sendBroadcast(info);
                break;
            case KEY_FIND:
                broadcast("com.obneno.ring.ACTION_FIND_WRISTBAND_SUCCESSFUL");
                break;
        }
    }

    private void parseSync(byte[] value) {
        switch (value[1]) {
            case KEY_SYNC_RECORD:
                // 0xffL on the top byte keeps it from sign-extending; the lower bytes fit in a
                // positive int. Seconds become milliseconds below.
                long time = ((value[3] & 0xffL) << 24) | ((value[4] & 0xff) << 16) | ((value[5] & 0xff) << 8) | (value[6] & 0xff);
                StateModel model = new StateModel();
                // isSync 1 marks a record from the ring's history; isCurrent 1 marks a live
                // reading.
                model.setIsSync(1);
                model.setIsCurrent(0);
                model.setState(value[2] & 0xff);
                model.setRecvTime(time * 1000);
                model.setBaseTime(time * 1000);
                model.setSteps(((value[7] & 0xff) << 8) | (value[8] & 0xff));
                model.setMins(((value[9] & 0xff) << 8) | (value[10] & 0xff));
                model.setHr(value[11] & 0xff);
                model.setAddress(mAddress);
                model.save();
                mSyncCount++;
                break;
            case KEY_SYNC_END:
                Log.d(TAG, "synced records: " + mSyncCount);
                // A live reading may already be higher than the last stored row.
                sTodayLastSteps = Math.max(sTodayLastSteps, todayStoredSteps());
                Intent intent = new Intent("com.obneno.ring.ACTION_SYNC_END");
                intent.putExtra("steps", (int) sTodayLastSteps);
                sendBroadcast(intent);
                break;
            case KEY_LIVE_STEPS:
                int steps = ((value[2] & 0xff) << 24) | ((value[3] & 0xff) << 16) | ((value[4] & 0xff) << 8) | (value[5] & 0xff);
                sTodayLastSteps = steps;
                // Kept as today's latest reading, so the pages that read stored rows show it too.
                StateModel current = new StateModel();
                current.setIsCurrent(1);
                // State 1 keeps live readings inside todayStoredSteps' State 1 or 2 query.
                current.setState(1);
                current.setRecvTime(System.currentTimeMillis());
                current.setBaseTime(current.getRecvTime());
                current.setSteps(steps);
                current.setAddress(mAddress);
                current.save();
                Intent changed = new Intent("com.obneno.ring.ACTION_ACTION_CHANGED");
                changed.putExtra("steps", steps);
                sendBroadcast(changed);
                break;
        }
    }

    /**
     * A reading the ring took on request, handed to the page that asked for it.
     */
    private void parseMeasure(byte[] value) {
        switch (value[1]) {
            case KEY_HEART_RATE:
                Intent heartRate = new Intent("com.obneno.ring.ACTION_HEART_RATE_CHANGED");
                heartRate.putExtra("heartrate", value[2] & 0xff);
                sendBroadcast(heartRate);
                break;
            case KEY_BLOOD_PRESSURE:
                Intent bloodPressure = new Intent("com.obneno.ring.ACTION_BLOOD_PRESSURE_CHANGED");
                bloodPressure.putExtra("systolic", value[2] & 0xff);
                bloodPressure.putExtra("diastolic", value[3] & 0xff);
                sendBroadcast(bloodPressure);
                break;
            case KEY_TEMPERATURE:
                Intent temperature = new Intent("com.obneno.ring.ACTION_TEMPERATURE_CHANGE");
                // Tenths of a degree, so 365 becomes 36.5.
                temperature.putExtra("temperature", (((value[2] & 0xff) << 8) | (value[3] & 0xff)) / 10f);
                temperature.putExtra("mills_sencond", System.currentTimeMillis());
                sendBroadcast(temperature);
                break;
        }
    }

    /**
     * Keys pressed on the ring: the camera key takes a photo on the camera page, the music keys
     * control the phone's player, the find-phone key shows the pop-up and puts the phone on its
     * loudspeaker.
     */
    private void parseKey(byte[] value) {
        switch (value[1]) {
            case KEY_CAMERA:
                broadcast("com.obneno.ring.ACTION_SELFIE_DETECTED");
                break;
            case KEY_MUSIC:
                // Passes the raw key byte through: 1 for play/pause, 2 for previous, 3 for next.
                MusicManager.controlMusic(value[2]);
                break;
            case KEY_FIND_PHONE:
                // Avoids stacking a second pop-up. NEW_TASK is required to start an activity from
                // a service.
                if (!FindPhoneActivity.isForeground) {
                    Intent intent = new Intent(this, FindPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // The loudspeaker is switched on even when the pop-up is already showing.
                MusicManager.openSpeeker(this);
                break;
        }
    }

    /**
     * The ring's microphone stream for the voice test, relayed to AudioActivity with the payload as
     * "bytes": its start/stop ([0] 1 = start) and the coded audio frames.
     */
    private void parseAudio(byte[] value) {
        Intent intent;
        switch (value[1]) {
            case KEY_AUDIO_CMD:
                intent = new Intent("com.obneno.ring.ACTION_AUDIO_CMD");
                break;
            case KEY_AUDIO_DATA:
                intent = new Intent("com.obneno.ring.ACTION_AUDIO_DATA");
                break;
            default:
                return;
        }
        // Cmd and key are removed; only the payload is relayed.
        intent.putExtra("bytes", Arrays.copyOfRange(value, 2, value.length));
        sendBroadcast(intent);
    }

    /**
     * The ring took a weather day: the next one follows.
     */
    private void parseWeather() {
        // Does nothing while there is no Weather instance.
        if (Weather.getInstance() != null) {
            Weather.getInstance().nextDayWeather();
        }
    }

    /**
     * The last step reading stored for today, the day's running total.
     */
    private long todayStoredSteps() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        // Only step states 1 and 2, from local midnight through the next 24 hours. Ordered by
        // time, so the last row is the latest total.
        List<StateModel> list = DataSupport.where("recvTime >= ? AND recvTime < ? AND address=? AND (State=1 OR State=2)",
                String.valueOf(start), String.valueOf(start + 24 * 3600 * 1000L), mAddress)
                .order("recvTime ASC").find(StateModel.class);
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getSteps();
    }
}
