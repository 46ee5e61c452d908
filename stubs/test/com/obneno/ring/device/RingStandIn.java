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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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
    /** Camera mode, as last set by the app (on while the phone's camera page is open). */
    public boolean cameraMode = false;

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

    /** Bytes written to the data characteristic (file transfers). */
    protected void onData(byte[] value) {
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
            case BluetoothLeService.CMD_SETTING:
                if (f[1] == BluetoothLeService.KEY_SELFIE) {
                    cameraMode = f[2] == 1;
                }
                break;
        }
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
}
