package com.obneno.ring.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obneno.ring.service.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ring, a device that can't be had here. Under Robolectric it answers
 * BluetoothLeService's GATT connection (ShadowBluetoothDevice/ShadowBluetoothGatt give the
 * hooks; Robolectric has no peer for notifications, so it calls the app's
 * BluetoothGattCallback.onCharacteristicChanged itself), advertises for scans, decodes each frame
 * the app writes and answers from its own state. Everything it was sent is kept in received.
 */
public class RingStandIn {
    public final String address;
    public String name = "MSM4";
    /** 11 characters; the first one is the ring type. */
    public String firmwareVersion = "40.01.02.03";
    public int features = BluetoothLeService.FEATURE_HEART_RATE | BluetoothLeService.FEATURE_BLOOD_PRESSURE
            | BluetoothLeService.FEATURE_TEMPERATURE | BluetoothLeService.FEATURE_CONTACTS
            | BluetoothLeService.FEATURE_WEATHER | BluetoothLeService.FEATURE_UPGRADE;
    public int battery = 80;
    public int batteryStatus = 0;
    public int dialWidth = 240;
    public int dialHeight = 240;
    public int flashSize = 4 * 1024 * 1024;
    public int dialColor = 0;
    public int platform = 0;
    public int contactChecksum = 0;
    /** The ring's clock, as last set by the app. */
    public Calendar clock;
    /** Stored records not yet synced: {state, epoch seconds, steps, minutes, heart rate}. */
    public final List<long[]> records = new ArrayList<>();
    /** Every frame written to the command characteristic, in order. */
    public final List<byte[]> received = new ArrayList<>();
    public int buzzCount = 0;
    public boolean factoryReset = false;
    /** The alarm list as the app last wrote it: {hour, minute, repeat day bits (bit n = day n, 0 = Sunday), on (1/0)}. */
    public final List<int[]> alarms = new ArrayList<>();
    /** Settings the app sent (CMD_SETTING). */
    public boolean longSit = false;
    public int longSitMinutes = 0;
    public int timeFormat = 0;
    public boolean liftToView = false;
    public boolean vibrate = false;
    public int profileSex, profileAge, profileHeight, profileWeight, profileSteps;
    public boolean profileMiles = false;

    // Calls, SMS and app notifications (CMD_NOTIFY).
    /** Names of the apps by KEY_APP_MESSAGE's app byte, from 1. */
    private static final String[] APP_NAMES = {"Facebook", "WeChat", "Twitter", "Instagram", "WhatsApp", "Line", "QQ", "Messenger"};
    /** What the ring showed, in order: a caller, "answered", "ended", an SMS, "App: text". */
    public final List<String> shown = new ArrayList<>();
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    /** What the ring's sensors read when asked to measure (bpm, mmHg, degrees Celsius). */
    public int heartRate = 72;
    public int systolic = 120;
    public int diastolic = 80;
    public float temperature = 36.6f;

    // File transfers (UpdateImage's protocol, 0xf0-0xf7 on the command characteristic, file bytes on
    // the data characteristic).
    /** File type of the contacts bin. */
    public static final int FILE_CONTACTS = 7;
    /** Firmware (the stand-in's image format: the 11-character version in ASCII, then the code). */
    public static final int FILE_FIRMWARE = BluetoothLeService.FILE_FIRMWARE;
    /** The last complete file received, and its 0xf6 request header, per file type. */
    public final Map<Integer, byte[]> files = new HashMap<>();
    public final Map<Integer, byte[]> fileHeaders = new HashMap<>();
    /** Bytes the ring takes before it asks for the next window (its 0xf6 reply). */
    public int window = 1024;
    /** Set by 0xf2, reported by 0xf3; set speed (0xf0) and read speed (0xf1). */
    public int mtu = 23;
    public byte[] speed = {0x10, 0x20};
    private ByteArrayOutputStream incoming;
    private byte[] incomingHeader;
    private int incomingSize;
    private int incomingChecksum;
    private int windowLeft;
    /** Camera mode, as last set by the app (on while the phone's camera page is open). */
    public boolean cameraMode = false;
    /**
     * What the ring's microphone hears, 16-bit samples at 8 kHz, streamed IMA ADPCM-coded when the
     * app starts the voice test: half a second of a 440 Hz tone.
     */
    public short[] microphone = new short[4000];
    {
        for (int i = 0; i < microphone.length; i++) {
            microphone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
        }
    }
    // Weather (WeatherModel frames: 0xf1 0x04, 20 bytes, one per day).
    /**
     * The forecast as the app last sent it, a day per entry in the order received: {count, index,
     * year, month, day, unit (0 C, 1 F), humidity, UV, temperature, low, high, condition}. Index 0
     * starts a new forecast.
     */
    public final List<int[]> weather = new ArrayList<>();
    /** Whether the ring acknowledges each day ([0xf1][0x04][index]), which asks for the next. */
    public boolean acknowledgeWeather = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic cmd;
    private BluetoothGattCharacteristic data;

    public RingStandIn(String address) {
        this.address = address;
    }

    private static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Makes the ring reachable: the app's connectGatt to its address reaches this object. */
    public RingStandIn install() {
        shadowOf(adapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter()).setEnabled(true);
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        return this;
    }

    /** Answers every scan the app has running. */
    public void advertise() {
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(device, null, -50, System.nanoTime()));
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The link drops, as when the ring goes out of range. */
    public void drop() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** Adds a stored record for the next sync. */
    public void addRecord(int state, long epochMillis, int steps, int mins, int hr) {
        records.add(new long[]{state, epochMillis / 1000, steps, mins, hr});
    }

    /** The frames received with this cmd/key, in order. */
    public List<byte[]> received(byte cmdByte, byte key) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] frame : received) {
            if (frame.length >= 2 && frame[0] == cmdByte && frame[1] == key) {
                list.add(frame);
            }
        }
        return list;
    }

    /** Sends a frame to the app as a notification on the command characteristic. */
    public void notifyApp(byte... frame) {
        cmd.setValue(frame);
        app.onCharacteristicChanged(gatt, cmd);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        cmd = new BluetoothGattCharacteristic(BluetoothLeService.CMD_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        cmd.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CCC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        data = new BluetoothGattCharacteristic(BluetoothLeService.DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(cmd);
        service.addCharacteristic(data);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(cmd);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(BluetoothLeService.CMD_UUID)) {
                    received.add(value);
                    onFrame(value);
                } else {
                    onData(value);
                }
            }
        });
        // The link comes up after connectGatt has returned, as it does over the air.
        handler.post(() -> shadow.notifyConnection(address));
    }

    /**
     * Bytes written to the data characteristic (file transfers): appended until the size the header
     * gave, then checked (size and 16-bit byte sum) and answered with 0xf7 1 (kept) or 0xf7 0. A
     * chunk beyond the window the ring gave does not fit its buffer: the transfer fails (0xf7 0).
     */
    protected void onData(byte[] value) {
        if (incoming == null) {
            return;
        }
        if (value.length > windowLeft) {
            incoming = null;
            notifyApp((byte) 0xf7, (byte) 0);
            return;
        }
        incoming.write(value, 0, value.length);
        windowLeft -= value.length;
        if (incoming.size() < incomingSize) {
            if (windowLeft <= 0) {
                askForWindow();
            }
            return;
        }
        byte[] file = incoming.toByteArray();
        int sum = 0;
        for (byte b : file) {
            sum += b & 0xff;
        }
        boolean ok = file.length == incomingSize && (sum & 0xffff) == incomingChecksum;
        if (ok) {
            int type = incomingHeader[1];
            files.put(type, file);
            fileHeaders.put(type, incomingHeader);
            if (type == FILE_CONTACTS) {
                // The contacts bin's own header holds its records' checksum, low byte first.
                contactChecksum = (file[8] & 0xff) | ((file[9] & 0xff) << 8);
            }
            if (type == FILE_FIRMWARE) {
                // Installed: the ring now runs the image's version.
                firmwareVersion = new String(file, 0, 11, StandardCharsets.US_ASCII);
            }
        }
        incoming = null;
        notifyApp((byte) 0xf7, (byte) (ok ? 1 : 0));
    }

    protected void onFrame(byte[] f) {
        switch (f[0]) {
            case BluetoothLeService.CMD_DEVICE:
                onDevice(f);
                break;
            case BluetoothLeService.CMD_SYNC:
                if (f[1] == BluetoothLeService.KEY_SYNC_REQUEST) {
                    sync();
                }
                break;
            case BluetoothLeService.CMD_NOTIFY:
                onNotify(f);
                break;
            case BluetoothLeService.CMD_SETTING:
                onSetting(f);
                break;
            case BluetoothLeService.CMD_MEASURE:
                if (f[2] == 1) {
                    measure(f[1]);
                }
                break;
            case BluetoothLeService.CMD_AUDIO:
                if (f[1] == BluetoothLeService.KEY_AUDIO_TEST) {
                    streamAudio();
                }
                break;
            case (byte) 0xf0:
            case (byte) 0xf1:
            case (byte) 0xf2:
            case (byte) 0xf3:
            case (byte) 0xf6:
            case (byte) 0xf7:
                onTransfer(f);
                break;
        }
    }

    private void onSetting(byte[] f) {
        switch (f[1]) {
            case BluetoothLeService.KEY_PROFILE:
                profileSex = f[2];
                profileAge = f[3] & 0xff;
                profileHeight = f[4] & 0xff;
                profileWeight = f[5] & 0xff;
                profileSteps = ((f[6] & 0xff) << 24) | ((f[7] & 0xff) << 16) | ((f[8] & 0xff) << 8) | (f[9] & 0xff);
                profileMiles = f[10] == 1;
                break;
            case BluetoothLeService.KEY_LONGSIT:
                longSit = f[2] == 1;
                longSitMinutes = f[3] & 0xff;
                break;
            case BluetoothLeService.KEY_DISPLAY:
                timeFormat = f[2];
                liftToView = f[3] == 1;
                break;
            case BluetoothLeService.KEY_VIBRATE:
                vibrate = f[2] == 1;
                break;
            case BluetoothLeService.KEY_ALARM:
                // [count][index][hour][minute][days][on]: index 0 starts a new list.
                if (f[3] == 0) {
                    alarms.clear();
                }
                alarms.add(new int[]{f[4], f[5], f[6], f[7]});
                break;
            case BluetoothLeService.KEY_SELFIE:
                cameraMode = f[2] == 1;
                break;
        }
    }

    /** The app's side of a file transfer: handshake, request header, finish. */
    private void onTransfer(byte[] f) {
        switch (f[0]) {
            case (byte) 0xf0:
                speed = new byte[]{f[1], f[2]};
                break;
            case (byte) 0xf1:
                // 0xf1 alone reads the speed; longer 0xf1 frames are weather (WeatherModel).
                if (f.length == 1) {
                    notifyApp((byte) 0xf1, speed[0], speed[1]);
                } else if (f.length == 20 && f[1] == 0x04) {
                    onWeather(f);
                }
                break;
            case (byte) 0xf2:
                mtu = f[1] & 0xff;
                break;
            case (byte) 0xf3:
                notifyApp((byte) 0xf3, (byte) mtu);
                break;
            case (byte) 0xf6:
                incomingHeader = f;
                if (f[1] == FILE_CONTACTS) {
                    // Concat header: count(2), header size, name size, number size, version(2), checksum(2).
                    int count = ((f[2] & 0xff) << 8) | (f[3] & 0xff);
                    incomingSize = (f[4] & 0xff) + count * ((f[5] & 0xff) + (f[6] & 0xff));
                    incomingChecksum = ((f[9] & 0xff) << 8) | (f[10] & 0xff);
                } else {
                    // Bin header: type, width, height, index, flash, 0x10, size(4), checksum(2), address(4), page.
                    incomingSize = ((f[7] & 0xff) << 24) | ((f[8] & 0xff) << 16) | ((f[9] & 0xff) << 8) | (f[10] & 0xff);
                    incomingChecksum = ((f[11] & 0xff) << 8) | (f[12] & 0xff);
                }
                incoming = new ByteArrayOutputStream();
                askForWindow();
                break;
            case (byte) 0xf7:
                // The app gave up or finished without the ring's result: a partial file is dropped.
                incoming = null;
                break;
        }
    }

    /** F1 04 00 count index year month day unit humidity UV temperature(2) low(2) high(2) type type FF. */
    private void onWeather(byte[] f) {
        if (f[4] == 0) {
            weather.clear();
        }
        weather.add(new int[]{f[3], f[4], 2000 + f[5], f[6], f[7], f[8], f[9], f[10],
                (short) ((f[11] << 8) | (f[12] & 0xff)), (short) ((f[13] << 8) | (f[14] & 0xff)),
                (short) ((f[15] << 8) | (f[16] & 0xff)), f[17] & 0xff});
        if (acknowledgeWeather) {
            notifyApp(f[0], f[1], f[4]);
        }
    }

    private void askForWindow() {
        windowLeft = window;
        int offset = incoming.size();
        notifyApp((byte) 0xf6, (byte) 1, (byte) (offset >> 24), (byte) (offset >> 16), (byte) (offset >> 8), (byte) offset,
                (byte) (window >> 8), (byte) window);
    }

    private void onDevice(byte[] f) {
        switch (f[1]) {
            case BluetoothLeService.KEY_SET_TIME:
                clock = Calendar.getInstance();
                clock.set(2000 + f[2], f[3] - 1, f[4], f[5], f[6], f[7]);
                notifyApp(f[0], f[1], (byte) 1);
                break;
            case BluetoothLeService.KEY_VERSION:
                byte[] reply = Arrays.copyOf(new byte[]{f[0], f[1]}, 2 + firmwareVersion.length());
                System.arraycopy(firmwareVersion.getBytes(), 0, reply, 2, firmwareVersion.length());
                notifyApp(reply);
                break;
            case BluetoothLeService.KEY_FEATURES:
                notifyApp(f[0], f[1], (byte) (features >> 8), (byte) features);
                break;
            case BluetoothLeService.KEY_BATTERY:
                notifyApp(f[0], f[1], (byte) battery, (byte) batteryStatus);
                break;
            case BluetoothLeService.KEY_DEVICE_INFO:
                // clear_flash 1: the stored contacts are erased before the new bin comes.
                if (f.length > 2 && f[2] == 1) {
                    files.remove(FILE_CONTACTS);
                    fileHeaders.remove(FILE_CONTACTS);
                    contactChecksum = 0;
                }
                notifyApp(f[0], f[1], (byte) (dialWidth >> 8), (byte) dialWidth, (byte) (dialHeight >> 8), (byte) dialHeight,
                        (byte) (flashSize >> 24), (byte) (flashSize >> 16), (byte) (flashSize >> 8), (byte) flashSize,
                        (byte) dialColor, (byte) platform, (byte) (contactChecksum >> 8), (byte) contactChecksum);
                break;
            case BluetoothLeService.KEY_RESTORE:
                factoryReset = true;
                records.clear();
                break;
            case BluetoothLeService.KEY_FIND:
                buzzCount++;
                notifyApp(f[0], f[1]);
                break;
        }
    }

    /**
     * Text frames are [app, for KEY_APP_MESSAGE][total][index][text...]; the text (byte-order mark,
     * then UTF-16 little-endian) shows once its last frame is in.
     */
    private void onNotify(byte[] f) {
        if (f[1] == BluetoothLeService.KEY_CALL_OFFHOOK) {
            shown.add("answered");
        } else if (f[1] == BluetoothLeService.KEY_CALL_IDLE) {
            shown.add("ended");
        } else {
            int total = f[1] == BluetoothLeService.KEY_APP_MESSAGE ? 3 : 2;
            if (f[total + 1] == 0) {
                text.reset();
            }
            text.write(f, total + 2, f.length - total - 2);
            if ((f[total + 1] & 0xff) == (f[total] & 0xff) - 1) {
                byte[] bytes = text.toByteArray();
                String s = bytes.length < 2 ? "" : new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE);
                shown.add(total == 3 ? APP_NAMES[f[2] - 1] + ": " + s : s);
            }
        }
    }

    /** Sends every stored record, then the end frame; sent records are not sent again. */
    private void sync() {
        for (long[] r : records) {
            notifyApp(BluetoothLeService.CMD_SYNC, BluetoothLeService.KEY_SYNC_RECORD, (byte) r[0],
                    (byte) (r[1] >> 24), (byte) (r[1] >> 16), (byte) (r[1] >> 8), (byte) r[1],
                    (byte) (r[2] >> 8), (byte) r[2], (byte) (r[3] >> 8), (byte) r[3], (byte) r[4]);
        }
        int count = records.size();
        records.clear();
        notifyApp(BluetoothLeService.CMD_SYNC, BluetoothLeService.KEY_SYNC_END, (byte) (count >> 8), (byte) count);
    }

    /** A measurement the app started: the reading is sent back under the same cmd/key. */
    private void measure(byte key) {
        switch (key) {
            case BluetoothLeService.KEY_HEART_RATE:
                notifyApp(BluetoothLeService.CMD_MEASURE, key, (byte) heartRate);
                break;
            case BluetoothLeService.KEY_BLOOD_PRESSURE:
                notifyApp(BluetoothLeService.CMD_MEASURE, key, (byte) systolic, (byte) diastolic);
                break;
            case BluetoothLeService.KEY_TEMPERATURE:
                int tenths = Math.round(temperature * 10);
                notifyApp(BluetoothLeService.CMD_MEASURE, key, (byte) (tenths >> 8), (byte) tenths);
                break;
        }
    }

    /** The ring's live step count changes. */
    public void walk(int todaySteps) {
        notifyApp(BluetoothLeService.CMD_SYNC, BluetoothLeService.KEY_LIVE_STEPS, (byte) (todaySteps >> 24),
                (byte) (todaySteps >> 16), (byte) (todaySteps >> 8), (byte) todaySteps);
    }

    /** A key on the ring is pressed (BluetoothLeService.KEY_CAMERA, KEY_MUSIC, KEY_FIND_PHONE). */
    public void press(byte key, byte... payload) {
        byte[] frame = new byte[2 + payload.length];
        frame[0] = BluetoothLeService.CMD_KEY;
        frame[1] = key;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        notifyApp(frame);
    }

    private static final int[] ADPCM_INDEX = {-1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] ADPCM_STEP = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31,
            34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230,
            253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282,
            1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
            5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350,
            22385, 24623, 27086, 29794, 32767};

    /**
     * The voice test: stream start, the microphone's samples as IMA ADPCM (high nibble first, one
     * predictor from 0 for the stream) in frames of up to 18 bytes, stream end.
     */
    private void streamAudio() {
        byte[] coded = new byte[(microphone.length + 1) / 2];
        int predictor = 0;
        int index = 0;
        for (int i = 0; i < microphone.length; i++) {
            int step = ADPCM_STEP[index];
            int diff = microphone[i] - predictor;
            int code = diff < 0 ? 8 : 0;
            diff = Math.abs(diff);
            int delta = step >> 3;
            for (int bit = 4, part = step; bit > 0; bit >>= 1, part >>= 1) {
                if (diff >= part) {
                    code |= bit;
                    diff -= part;
                    delta += part;
                }
            }
            predictor = Math.max(-32768, Math.min(32767, (code & 8) != 0 ? predictor - delta : predictor + delta));
            index = Math.max(0, Math.min(88, index + ADPCM_INDEX[code & 7]));
            coded[i / 2] |= i % 2 == 0 ? code << 4 : code;
        }
        notifyApp(BluetoothLeService.CMD_AUDIO, BluetoothLeService.KEY_AUDIO_CMD, (byte) 1);
        for (int i = 0; i < coded.length; i += 18) {
            byte[] frame = new byte[2 + Math.min(18, coded.length - i)];
            frame[0] = BluetoothLeService.CMD_AUDIO;
            frame[1] = BluetoothLeService.KEY_AUDIO_DATA;
            System.arraycopy(coded, i, frame, 2, frame.length - 2);
            notifyApp(frame);
        }
        notifyApp(BluetoothLeService.CMD_AUDIO, BluetoothLeService.KEY_AUDIO_CMD, (byte) 0);
    }
}
