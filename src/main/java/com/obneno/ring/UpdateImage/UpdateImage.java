/*
 * Sends a byte image, either a bitmap-derived buffer or a loaded bin file, to a BLE device through
 * one GATT service that has a command characteristic and a data characteristic. A caller picks the
 * characteristics with setUUID, loads data with setBinData, setConcatBin or setFileType, then
 * calls writeRequestImageUpdate. The first call runs the setParam chain, which writes one speed or
 * MTU command per 500 ms tick before sending the 0xf6 header. Device replies passed to parseData
 * set the write offset and window, and writeNext sends one chunk per call until the window or the
 * file is used up. Finishing writes 0xf7, reports through UpdateCallback and drops the callback
 * and context, all within one shared singleton.
 */
package com.obneno.ring.UpdateImage;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class UpdateImage {

    private final static String TAG = UpdateImage.class.getSimpleName();

    public static final int PLATFORM_TELINK = 0;
    public static final int PLATFORM_MAXSCEND = 1;
    public static final int PLATFORM_NORDIC = 2;
    public static final int PLATFORM_PIXART = 3;
    public static final int PLATFORM_YICHIP = 5;

    /**
     * Single shared instance from getInstance; every transfer reuses these fields, so each loader
     * below resets the flags a new run depends on.
     */
    private static UpdateImage updateImage;
    private BluetoothGatt gatt;
    private UUID service_uuid;
    private UUID cmd_uuid;
    private UUID data_uuid;
    private int WIDTH = 0;
    private int HEIGHT = 0;
    private int flashSize = 0;
    private int dialColor = 0;
    private int platform = 0;
    /**
     * Holds the bytes to send; with WIDTH and HEIGHT still 0 here it starts empty, and setBinData,
     * setConcatBin or setFileType replace it.
     */
    private byte[] fileData = new byte[WIDTH * HEIGHT * 2];
    /**
     * Sum of all unsigned bytes of fileData; headers carry only its low 16 bits, so bytes ff 01
     * give 256, sent as 01 00.
     */
    private int checksum = 0;
    private Bitmap src_bmp;
    /**
     * Next index in fileData to send, set by each 0xf6 reply in parseData and advanced by
     * writepackage.
     */
    private int offset;
    /**
     * Bytes the device accepts before its next 0xf6 reply; packageoffset counts what has been sent
     * within that window.
     */
    private int buffersize;
    private int packageoffset;
    private boolean isUpdate;
    private boolean isLock = false;
    private boolean isWait = true;
    private byte file_type = 3;
    private byte page = 0;
    private Context context;
    private int concatCount = 20;
    private int concatVersion = 0;
    /**
     * Chunk size for data writes; parseData replaces it when the device answers the MTU query.
     */
    private int mtu = 80;
    private byte maxspeed = (byte) 0xff;
    private byte minspeed = (byte) 0xff;
    /**
     * Set when data is loaded and cleared by the first 0xf6 reply; if it is still true after 7 s,
     * the delayed task reports failure.
     */
    private boolean timeout = false;

    private static final byte CMD_GET_MTU = (byte) 0xf3;
    private static final byte CMD_SET_MTU = (byte) 0xf2;
    private static final byte CMD_GET_SPEED = (byte) 0xf1;
    private static final byte CMD_SET_SPEED = (byte) 0xf0;
    /**
     * isSpeed and isMTU record whether the set commands were accepted for writing, isReadSpeed and
     * isReadMTU record that the read commands were sent, and isSetParam marks the chain as done;
     * each setParam tick advances one step.
     */
    private boolean isSetParam = false;
    private boolean isMTU = false;
    private boolean isSpeed = false;
    private boolean isReadMTU = false;
    private boolean isReadSpeed = false;

    /**
     * Target address sent big-endian in header bytes 13 to 16; changed through setAddress.
     */
    private int address = 0x40000000;

    /**
     * Reposts setParam every 500 ms until isSetParam is true; writeFinish removes it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setParam();
        }
    };
    /**
     * Sends the finish command 5 s after the last chunk; any parseData call cancels it first.
     */
    private Handler finishHandler = new Handler(Looper.getMainLooper());
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            writeFinish(true);
        }
    };

    /**
     * Cleared after each end report, so setCallback is needed again for every transfer and an end
     * is reported at most once per callback.
     */
    UpdateCallback callback;

    private UpdateImage() {
    }

    public static UpdateImage getInstance() {
        if (updateImage == null)
            updateImage = new UpdateImage();
        return updateImage;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Scales src to WIDTH by HEIGHT, so setFWInfo must have set both first; recomputes checksum
     * over the current fileData and sets file type 0 with the given page.
     */
    public Bitmap setBitmap(Bitmap src, Context context, byte page) {
        this.context = context;
        isSetParam = false;
        file_type = 0;
        this.page = page;
        src_bmp = scaleImage(src);
        checksum = 0;
        for (int i = 0; i < 12800; i++) {
            int x = i % WIDTH;
            int y = i / WIDTH;
        }
        for(int i = 0; i < fileData.length; i++)
            checksum += fileData[i] & 0xff;
        return null;
    }

    private Bitmap scaleImage(Bitmap origin) {
        return Bitmap.createScaledBitmap(origin, WIDTH, HEIGHT, true);
    }

    /**
     * Builds an 0xf6 header like writeBinhead, but with the low bytes of index and flashSize in
     * bytes 4 and 5 and a size of WIDTH*HEIGHT*2, e.g. 240 by 240 gives 115200, sent as 00 01 c2
     * 00. Only the low 8 bits of WIDTH and HEIGHT fit bytes 2 and 3.
     */
    public byte[] getParamData(int index, int flashSize, int address) {
        int buf_size = WIDTH * HEIGHT * 2;
        byte[] ret = new byte[18];
        ret[0] = (byte) 0xf6;
        ret[1] = file_type;
        ret[2] = (byte)WIDTH;
        ret[3] = (byte)HEIGHT;
        ret[4] = (byte) ((index & 0xff));
        ret[5] = (byte) ((flashSize & 0xff));
        ret[6] = 0x10;
        ret[7] = (byte) ((buf_size >> 24) & 0xff);
        ret[8] = (byte) ((buf_size >> 16) & 0xff);
        ret[9] = (byte) ((buf_size >> 8) & 0xff);
        ret[10] = (byte) ((buf_size)&0xff);
        ret[11] = (byte) ((checksum >> 8) & 0xff);
        ret[12] = (byte) ((checksum)&0xff);
        ret[13] = (byte) ((address >> 24) & 0xff);
        ret[14] = (byte) ((address >> 16) & 0xff);
        ret[15] = (byte) ((address >> 8) & 0xff);
        ret[16] = (byte) ((address)&0xff);
        ret[17] = page;
        return ret;
    }

    /**
     * Leaves all state unchanged when gatt, service or data is null or when gatt lacks the
     * service; cmd_requst is stored without a check.
     */
    public void setUUID(BluetoothGatt gatt, UUID service, UUID cmd_requst, UUID data) {
        if (gatt == null)
            return;
        if (service == null)
            return;
        if (data == null)
            return;
        BluetoothGattService _service = gatt.getService(service);
        if (_service == null)
            return;
        isUpdate = true;
        service_uuid = service;
        cmd_uuid = cmd_requst;
        data_uuid = data;
        this.gatt = gatt;
    }

    public int getDialColor() {
        return dialColor;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * Handles a notification from the device; the first step cancels the pending finish, so any
     * reply pushes the 0xf7 write back.
     */
    public void parseData(byte[] data) {
        finishHandler.removeCallbacks(finishRunnable);
        if (data == null || data.length < 2) {
            Log.e(TAG, "parse data error");
            return;
        }
        if (data[0] == CMD_GET_MTU) {
            // An MTU reply of 128 or more gives that value minus 3, and anything lower gives 20:
            // 200 yields 197, 100 yields 20.
            mtu = 20;
            if((data[1] & 0xff) >= 128)
                mtu = (data[1] & 0xff) - 3;
            Log.d(TAG, "MTU: " + (data[1] & 0xff));
        } else if(data[0] == CMD_GET_SPEED) {
            if (data.length < 3) {
                Log.e(TAG, "parse data error");
                return;
            }
            Log.d(TAG, String.format("speed: %02X %02X", data[1], data[2]));
        } else if (data[0] == (byte) 0xf6) {
            if (data[1] == 0) {
                Log.e(TAG, "Can't not update image");

                writeFinish(false);
                isUpdate = false;
                return;
            }
            if (data.length < 8) {
                Log.e(TAG, "parse data error");
                writeFinish(false);
                isUpdate = false;
                return;
            }
            // A byte 2 of 0x80 or more makes the value negative, which is rejected. Example: f6 01
            // 00 00 01 00 00 f0 gives offset 256 and window 240.
            int newOffset = data[2] << 24;
            newOffset += (data[3] << 16) & 0xff0000;
            newOffset += (data[4] << 8) & 0xff00;
            newOffset += data[5] & 0xff;
            if (newOffset < 0) {
                Log.e(TAG, "parse data error");
                writeFinish(false);
                isUpdate = false;
                return;
            }
            offset = data[2] << 24;
            offset += (data[3] << 16) & 0xff0000;
            offset += (data[4] << 8) & 0xff00;
            offset += data[5] & 0xff;
            buffersize = (data[6] << 8) & 0xff00;
            buffersize |= data[7] & 0xff;
            buffersize &= 0x0000ffff;
            packageoffset = 0;
            Log.d(TAG, String.format("buffer size: %d %02X%02X offset: %d", buffersize, data[6], data[7], offset));
            // Clearing timeout stops the 7 s task set by the loaders from reporting failure.
            timeout = false;
            // A zero window ends the transfer as failed and disconnects without writing 0xf7.
            if (buffersize == 0) {
                if(callback != null)
                    callback.updateEnd(false);
                gatt.disconnect();
                callback = null;
                return;
            }
            // Each 0xf6 reply starts a new window at the device's offset, so the device can resend
            // or skip data by choosing the offset.
            writeData();

        } else {
            Log.e(TAG, "parse data error");
            // 0xf7 carries the device's result: byte 1 zero is failure, any other value success.
            if ((data[0] & 0xff) == 0xf7) {
                Log.d(TAG, "update image " + (data[1] == 0x00 ? "falied" : "success"));
                if(callback != null)
                    callback.updateEnd(data[1] == 0x00 ? false : true);
                callback = null;
            }
        }
    }

    /**
     * Until the speed and MTU steps finish, this only starts setParam; setParam calls back here
     * with isSetParam true, and only that second pass writes the header.
     */
    public void writeRequestImageUpdate() {
        if(!isSetParam) {
            setParam();
            return;
        }

        byte[] data = writeBinhead();
        // File type 7 is the concatenated form loaded by setConcatBin and uses the other header
        // layout.
        if(file_type == 7) {
            data = writeConcatHead();
        }

        Log.d(TAG, "writeRequestImageUpdate");
        BluetoothGattService _service = gatt.getService(service_uuid);
        if (_service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic char_request = _service.getCharacteristic(cmd_uuid);
        if (char_request != null) {
            char_request.setValue(data);
            gatt.writeCharacteristic(char_request);
        } else {
            Log.e(TAG, "writeRequestImageUpdate");
        }
    }

    /**
     * Layout: 0xf6, type, big-endian count in bytes 2 and 3, fixed bytes 4 to 6, big-endian
     * version in bytes 7 and 8, and the checksum's low 16 bits in bytes 9 and 10; bytes 11 to 19
     * stay zero.
     */
    private byte[] writeConcatHead() {
        Log.d(TAG, "writeBinhead()");
        byte[] ret = new byte[20];
        ret[0] = (byte) 0xf6;
        ret[1] = file_type;//type
        ret[2] = (byte) (concatCount >> 8); //bin count
        ret[3] = (byte) (concatCount & 0xff); //bin count
        ret[4] = 0x40;
        ret[5] = 0x20;
        ret[6] = 0x20;
        ret[7] = (byte) ((concatVersion >> 8) & 0xff);//version
        ret[8] = (byte) ((concatVersion) & 0xff);
        ret[9] = (byte) ((checksum >> 8) & 0xff);
        ret[10] = (byte) ((checksum) & 0xff);
        return ret;
    }

    /**
     * Unlike getParamData, the size here is the real fileData length and bytes 4 and 5 are zero.
     */
    private byte[] writeBinhead() {
        Log.d(TAG, "writeBinhead()");
        int buf_size = fileData.length;
        byte[] ret = new byte[18];
        ret[0] = (byte) 0xf6;
        ret[1] = file_type;
        ret[2] = (byte)WIDTH;
        ret[3] = (byte)HEIGHT;
        ret[4] = 0x00;
        ret[5] = 0x00;
        ret[6] = 0x10;
        ret[7] = (byte) ((buf_size >> 24) & 0xff);
        ret[8] = (byte) ((buf_size >> 16) & 0xff);
        ret[9] = (byte) ((buf_size >> 8) & 0xff);
        ret[10] = (byte) ((buf_size) & 0xff);
        ret[11] = (byte) ((checksum >> 8) & 0xff);
        ret[12] = (byte) ((checksum) & 0xff);
        ret[13] = (byte) ((address >> 24) & 0xff);
        ret[14] = (byte) ((address >> 16) & 0xff);
        ret[15] = (byte) ((address >> 8) & 0xff);
        ret[16] = (byte) ((address) & 0xff);
        ret[17] = page;
        return ret;
    }

    public void writeData() {
        writeNext();
    }

    /**
     * Sends at most one chunk per call, so another call is needed after each write; when the
     * window is full but data remains, it does nothing and waits for the next 0xf6 reply.
     */
    public void writeNext() {
        if (offset < fileData.length && packageoffset < buffersize)
            writepackage();
        else {
            // Once all bytes are sent, writeFinish(true) runs after 5 s unless parseData cancels
            // it first.
            if(offset >= fileData.length) {
                finishHandler.postDelayed(finishRunnable, 5000);
            }
        }
    }

    /**
     * Writes 0xf7, clears isUpdate, stops the setParam retries and reports result; context is
     * cleared too, so setFileType needs setContext again.
     */
    private void writeFinish(boolean result) {
        Log.d(TAG, "write data finish");
        BluetoothGattService _service = gatt.getService(service_uuid);
        if (_service != null) {
            BluetoothGattCharacteristic char_request = _service.getCharacteristic(cmd_uuid);
            if (char_request != null) {
                char_request.setValue(new byte[]{(byte)0xf7});
                gatt.writeCharacteristic(char_request);
            }
        }
        isUpdate = false;

        handler.removeCallbacks(runnable);
        if (callback != null) {
            callback.updateEnd(result);
        }
        callback = null;
        context = null;
    }

    /**
     * Chunk size is the rest of the file when that is within one mtu and fits the window, else the
     * rest of the window when that is within one mtu, else mtu. With 1000 bytes, mtu 147 and a
     * window of 240 from offset 0, chunks are 147 then 93; at offset 960 with room left, the last
     * chunk is 40.
     */
    private void writepackage() {
        byte[] data = null;
        if ((offset + mtu) >= fileData.length && (fileData.length - offset) <= (buffersize - packageoffset)) {
            data = new byte[fileData.length - offset];
        } else if((packageoffset + mtu) >= buffersize) {
            data = new byte[buffersize - packageoffset];
        } else {
            data = new byte[mtu];
        }

        Log.d(TAG, "write data offset: " + offset + " size: " + data.length);
        System.arraycopy(fileData, offset, data, 0, data.length);
        BluetoothGattService _service = gatt.getService(service_uuid);
        if (_service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic _char = _service.getCharacteristic(data_uuid);
        if (_char == null) {
            writeFinish(false);
        } else {
            _char.setValue(data);
            gatt.writeCharacteristic(_char);
            // Offsets advance once the write has been issued; progress is offset over file length,
            // e.g. 240 of 1000 is 0.24.
            offset += data.length;
            packageoffset += data.length;
            if(callback != null)
                callback.percent(offset / (float) fileData.length);
        }
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    /**
     * Ends the transfer as failed without writing to gatt.
     */
    public void disconnected() {
        isUpdate = false;
        if (callback != null) {
            callback.updateEnd(false);
        }
        callback = null;
    }

    /**
     * Returns false when the file cannot be read; the previous data and checksum then stay in
     * place, and the caller must not start the transfer.
     */
    public boolean setFileType(byte type, Uri uri) {
        // Clearing isSetParam makes the next writeRequestImageUpdate pass through setParam again;
        // the speed and MTU flags keep their values here.
        isSetParam = false;
        file_type = type;
        try (InputStream open = context.getContentResolver().openInputStream(uri)) {

            // Read to the end: a content stream's available() need not be the file size.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = open.read(buffer)) != -1)
                out.write(buffer, 0, n);
            fileData = out.toByteArray();

            checksum = 0;
            for(int i = 0; i < fileData.length; i++)
                checksum += fileData[i] & 0xff;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Log.d(TAG, "bin file size: " + fileData.length);
        return true;
    }

    /**
     * dialCount and _version go into the concat header; the 7 s timer reports failure unless an
     * 0xf6 reply clears timeout first.
     */
    public void setConcatBin(byte[] data, int dialCount, int _version) {
        file_type = 7;
        isSetParam = false;
        // Resetting all four flags makes the next writeRequestImageUpdate run the full speed and
        // MTU sequence again.
        isUpdate = true;
        isMTU = false;
        isSpeed = false;
        isReadMTU = false;
        isReadSpeed = false;

        fileData = data;
        checksum = 0;
        concatCount = dialCount;
        concatVersion = _version;
        for(int i = 0; i < fileData.length; i++)
            checksum += fileData[i] & 0xff;
        Log.d(TAG, "bin file size: " + fileData.length);
        Log.d(TAG, "checksum:" + checksum);
        timeout = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if(timeout) {
                if(callback != null) {
                    callback.updateEnd(false);
                    callback = null;
                }
            }
        }, 7000);
    }

    public void setBinData(byte[] data, byte type) {
        Log.d(TAG, "setBinData()");
        file_type = type;
        isSetParam = false;
        isUpdate = true;
        isMTU = false;
        isSpeed = false;
        isReadMTU = false;
        isReadSpeed = false;

        fileData = data;
        checksum = 0;
        for(int i = 0; i < fileData.length; i++)
            checksum += fileData[i] & 0xff;
        Log.d(TAG, "bin file size: " + fileData.length);
        Log.d(TAG, "checksum:" + checksum);
        timeout = true;
        // Unlike setConcatBin, the timer uses the calling thread's Looper, so this must be called
        // on a thread that has one.
        new Handler(Looper.myLooper()).postDelayed(() -> {
            if(timeout) {
                if(callback != null) {
                    callback.updateEnd(false);
                    callback = null;
                }
            }
        }, 7000);
    }

    public void setAddress(int address) {
        this.address = address;
    }

    private void readSpeed() {
        isReadSpeed = true;
        Log.d(TAG, "readSpeed()");
        BluetoothGattService _service = gatt.getService(service_uuid);
        if (_service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic char_request = _service.getCharacteristic(cmd_uuid);
        if (char_request == null) {
            writeFinish(false);
            return;
        }
        byte[] data = new byte[]{CMD_GET_SPEED};
        char_request.setValue(data);
        gatt.writeCharacteristic(char_request);
    }

    private void setSpeed() {
        Log.d(TAG, "setSpeed()");
        BluetoothGattService _service = gatt.getService(service_uuid);
        if (_service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic char_request = _service.getCharacteristic(cmd_uuid);
        if (char_request == null) {
            writeFinish(false);
            return;
        }
        byte[] data = new byte[]{CMD_SET_SPEED, 0x10, 0x20};
        char_request.setValue(data);
        isSpeed = gatt.writeCharacteristic(char_request);
    }

    private void readMTU() {
        isReadMTU = true;
        Log.d(TAG, "readMTU()");
        BluetoothGattService _service = gatt.getService(service_uuid);
        if (_service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic char_request = _service.getCharacteristic(cmd_uuid);
        if (char_request == null) {
            writeFinish(false);
            return;
        }
        byte[] data = new byte[]{CMD_GET_MTU};
        char_request.setValue(data);
        gatt.writeCharacteristic(char_request);
    }

    private void setMTU() {
        Log.d(TAG, "setMTU()");
        BluetoothGattService _service = gatt.getService(service_uuid);
        if (_service == null) {
            writeFinish(false);
            return;
        }
        BluetoothGattCharacteristic char_request = _service.getCharacteristic(cmd_uuid);
        if (char_request == null) {
            writeFinish(false);
            return;
        }
        byte[] data = new byte[]{CMD_SET_MTU, (byte) 0x96};
        char_request.setValue(data);
        isMTU = gatt.writeCharacteristic(char_request);
    }

    /**
     * Performs one step per call: set speed, read speed, set MTU, read MTU, then the header. Each
     * set step repeats until its write is accepted, and the method reposts itself after 500 ms
     * while isSetParam is false, so steps are spaced 500 ms apart.
     */
    private void setParam() {
        Log.d(TAG, "setParam()");
        String model = Build.MODEL.toLowerCase();
        // On device models matching these checks, the set-speed step is skipped.
        if(model != null) {
            if (model.contains("samsung") ||
                    model.startsWith("sm")) {
                isSpeed = true;
            }
        }

        if(!isSpeed)
            setSpeed();
        else {
            if(!isReadSpeed)
                readSpeed();
            else {
                if(!isMTU)
                    setMTU();
                else {
                    if(!isReadMTU)
                        readMTU();
                    else {
                        if (!isSetParam) {
                            isSetParam = true;
                            writeRequestImageUpdate();
                        }
                    }
                }
            }
        }
        if(!isSetParam) {
            handler.postDelayed(runnable, 500);
        }
    }

    /**
     * Stores the device's image geometry and platform, used by scaleImage and the header bytes;
     * clears isWait, which setWait sets again.
     */
    public void setFWInfo(int width, int height, int flash_size, int color, int platform) {
        WIDTH = width;
        HEIGHT = height;
        flashSize = flash_size;
        isWait = false;
        dialColor = color;
        this.platform = platform;

    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public int getFlashSize() {
        return flashSize;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }

    public boolean getIsLock() {
        return isLock;
    }

    public boolean getWait() {
        return isWait;
    }

    public void setWait() {
        isWait = true;
    }
}
