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

import com.obneno.ring.UpdateImage.UpdateImage;
import com.obneno.ring.activity.FindPhoneActivity;
import com.obneno.ring.model.StateModel;
import com.obneno.ring.receiver.ReconnectReceiver;
import com.obneno.ring.utils.SPUtils;

import org.litepal.crud.DataSupport;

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
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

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
    public static final byte KEY_HEART_RATE = 0x01;
    public static final byte KEY_BLOOD_PRESSURE = 0x02;
    public static final byte KEY_TEMPERATURE = 0x03;
    public static final byte CMD_SETTING = 0x04;
    public static final byte KEY_PROFILE = 0x01;
    public static final byte KEY_LONGSIT = 0x02;
    public static final byte KEY_DISPLAY = 0x03;
    public static final byte KEY_VIBRATE = 0x04;
    public static final byte KEY_ALARM = 0x05;
    public static final byte KEY_SELFIE = 0x06;          // camera mode: 1 on, 0 off
    public static final byte CMD_NOTIFY = 0x05;
    public static final byte KEY_CALL_RINGING = 0x01;
    public static final byte KEY_CALL_OFFHOOK = 0x02;
    public static final byte KEY_CALL_IDLE = 0x03;
    public static final byte KEY_SMS = 0x04;
    public static final byte KEY_APP_MESSAGE = 0x05;
    public static final byte CMD_KEY = 0x06;             // keys pressed on the ring
    public static final byte KEY_CAMERA = 0x01;          // take a photo on the camera page
    public static final byte KEY_MUSIC = 0x02;           // 0x01 play/pause, 0x02 previous, 0x03 next
    public static final byte KEY_FIND_PHONE = 0x03;
    public static final byte CMD_AUDIO = 0x07;
    public static final byte CMD_OTA = 0x08;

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

    public static int sConnectionState = STATE_DISCONNECTED;
    private static long sTodayLastSteps = 0;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<>();
    private boolean mWriting = false;
    private BluetoothGatt mBluetoothGatt;
    private String mAddress;
    private int mSyncCount = 0;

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
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sConnectionState = STATE_DISCONNECTED;
        sTodayLastSteps = 0;
        ContextCompat.registerReceiver(this, receiver, setIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        close();
    }

    private static IntentFilter setIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obneno.ring.ACTION_START_MANUAL_SYNC");
        filter.addAction("com.obneno.ring.ACTION_REQUEST_RECONNECT");
        filter.addAction("com.obneno.ring.ACTION_GET_DEVICE_INFO");
        filter.addAction("com.obneno.ring.ACTION_SET_SELFIE");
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
                    if (!manualDisconnect && !address.isEmpty() && sConnectionState == STATE_DISCONNECTED) {
                        connect(address);
                    }
                    break;
                case "com.obneno.ring.ACTION_GET_DEVICE_INFO":
                    write(CMD_DEVICE, KEY_DEVICE_INFO, (byte) intent.getIntExtra("clear_flash", 0));
                    break;
                case "com.obneno.ring.ACTION_SET_SELFIE":
                    write(CMD_SETTING, KEY_SELFIE, (byte) (intent.getBooleanExtra("selfie", false) ? 1 : 0));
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
        close();
        mAddress = address;
        sConnectionState = STATE_CONNECTING;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return true;
    }

    /**
     * Drops the link on the user's request: no reconnect follows (manual_disconnect is set by the
     * caller).
     */
    public void disconnect() {
        close();
        sConnectionState = STATE_DISCONNECTED;
    }

    public void restoreWristband() {
        write(CMD_DEVICE, KEY_RESTORE);
    }

    private void close() {
        mWriteQueue.clear();
        mWriting = false;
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
        mSyncCount = 0;
        write(CMD_SYNC, KEY_SYNC_REQUEST);
    }

    /**
     * Queues one frame; frames go out one at a time, each after the previous write completed.
     */
    public void write(byte cmd, byte key, byte... payload) {
        byte[] frame = new byte[2 + payload.length];
        frame[0] = cmd;
        frame[1] = key;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        writeFrame(frame);
    }

    public void writeFrame(byte[] frame) {
        mWriteQueue.add(frame);
        writeNextFrame();
    }

    private void writeNextFrame() {
        if (mWriting || mWriteQueue.isEmpty() || mBluetoothGatt == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = getCharacteristic(CMD_UUID);
        if (characteristic == null) {
            return;
        }
        mWriting = true;
        characteristic.setValue(mWriteQueue.poll());
        if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
            mWriting = false;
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
            mHandler.post(() -> {
                if (gatt != mBluetoothGatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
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
                    onReady();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            mHandler.post(() -> {
                if (gatt != mBluetoothGatt) {
                    return;
                }
                if (DATA_UUID.equals(uuid)) {
                    UpdateImage.getInstance().writeNext();
                } else {
                    mWriting = false;
                    writeNextFrame();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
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
     * features and battery.
     */
    private void onReady() {
        sConnectionState = STATE_CONNECTED;
        SPUtils.put(this, "data_address", mAddress);
        Calendar c = Calendar.getInstance();
        write(CMD_DEVICE, KEY_SET_TIME, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
        write(CMD_DEVICE, KEY_VERSION);
        write(CMD_DEVICE, KEY_FEATURES);
        write(CMD_DEVICE, KEY_BATTERY);
    }

    private void onDisconnected() {
        boolean wasConnected = sConnectionState != STATE_DISCONNECTED;
        sConnectionState = STATE_DISCONNECTED;
        close();
        UpdateImage.getInstance().disconnected();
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
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RECONNECT_DELAY, pendingIntent);
    }

    private void parseFrame(byte[] value) {
        if (value == null || value.length < 2) {
            return;
        }
        if ((value[0] & 0xff) >= 0xf0) {
            UpdateImage.getInstance().parseData(value);
            return;
        }
        switch (value[0]) {
            case CMD_DEVICE:
                parseDevice(value);
                break;
            case CMD_SYNC:
                parseSync(value);
                break;
            case CMD_KEY:
                parseKey(value);
                break;
        }
    }

    private void parseDevice(byte[] value) {
        switch (value[1]) {
            case KEY_SET_TIME:
                broadcast("com.obneno.ring.ACTION_SET_TIME_SUCCESSFUL");
                break;
            case KEY_VERSION:
                SPUtils.put(this, "firmware_version", new String(value, 2, value.length - 2).trim());
                break;
            case KEY_FEATURES:
                int features = ((value[2] & 0xff) << 8) | (value[3] & 0xff);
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
                intent.putExtra("firmware_version", (String) SPUtils.get(this, "firmware_version", ""));
                sendBroadcast(intent);
                broadcast("com.obneno.ring.ACTION_CHK_DISPLAY");
                break;
            case KEY_BATTERY:
                SPUtils.put(this, "batt_percentage", value[2] & 0xff);
                SPUtils.put(this, "batt_status", value[3] & 0xff);
                broadcast("com.obneno.ring.ACTION_CHK_UPGRADE");
                break;
            case KEY_DEVICE_INFO:
                int width = ((value[2] & 0xff) << 8) | (value[3] & 0xff);
                int height = ((value[4] & 0xff) << 8) | (value[5] & 0xff);
                int flash = ((value[6] & 0xff) << 24) | ((value[7] & 0xff) << 16) | ((value[8] & 0xff) << 8) | (value[9] & 0xff);
                SPUtils.put(this, "contact_fw_checksum", ((value[12] & 0xff) << 8) | (value[13] & 0xff));
                UpdateImage.getInstance().setFWInfo(width, height, flash, value[10] & 0xff, value[11] & 0xff);
                Intent info = new Intent("com.obneno.ring.ACTION_DEVICE_INFO");
                info.putExtra("device_width", width);
                info.putExtra("device_height", height);
                info.putExtra("device_flash", flash);
                sendBroadcast(info);
                break;
        }
    }

    private void parseSync(byte[] value) {
        switch (value[1]) {
            case KEY_SYNC_RECORD:
                long time = ((value[3] & 0xffL) << 24) | ((value[4] & 0xff) << 16) | ((value[5] & 0xff) << 8) | (value[6] & 0xff);
                StateModel model = new StateModel();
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
                MusicManager.controlMusic(value[2]);
                break;
            case KEY_FIND_PHONE:
                if (!FindPhoneActivity.isForeground) {
                    Intent intent = new Intent(this, FindPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                MusicManager.openSpeeker(this);
                break;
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
        List<StateModel> list = DataSupport.where("recvTime >= ? AND recvTime < ? AND address=? AND (State=1 OR State=2)",
                String.valueOf(start), String.valueOf(start + 24 * 3600 * 1000L), mAddress)
                .order("recvTime ASC").find(StateModel.class);
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getSteps();
    }
}
