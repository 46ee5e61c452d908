/*
 * Packs every stored phone-book contact into one binary image and hands it to UpdateImage for
 * sending. startSync lays each record from toBytes into its own 64-byte slot after a 64-byte
 * header, then fills the header with count, version and checksum. It stores the new version and
 * checksum in SPUtils and schedules two broadcasts: a clear-flash device-info request after one
 * second and the transfer broadcast after two. When the transfer ends, its callback removes itself
 * and sends the device-info request again without clearing.
 */
package com.obneno.ring.UpdateImage;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obneno.ring.app.MyApplication;
import com.obneno.ring.model.PhoneBookModel;
import com.obneno.ring.utils.SPUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

public class SyncContacts {

    public static void startSync(){
        List<PhoneBookModel> list = DataSupport.findAll(PhoneBookModel.class);
        // With 3 contacts the buffer is 64 + 3*64 = 256 bytes.
        byte[] bytes = new byte[64 + list.size()*64];
        for (int i = 0; i < list.size(); i++) {
            PhoneBookModel model = list.get(i);
            byte[] data = model.toBytes();
            System.arraycopy(data, 0, bytes, 64 + i * 64, data.length);
        }
        int contact_version = (int) SPUtils.get(MyApplication.getContext(),"contact_version",0);
        contact_version+= 1;
        int total = 0;
        // The sum runs while the header is still all zeros, so it covers only the contact records.
        for (int j = 0; j < bytes.length; j++) {
            total+= bytes[j] & 0xff;
        }
        // Count and version are written low byte first: 300 contacts give bytes 44 and 1.
        bytes[0] = (byte) (list.size() & 0xff);
        bytes[1] = (byte) (list.size() >> 8);
        bytes[2] = 64;
        bytes[3] = 32;
        bytes[4] = 32;
        bytes[6] = (byte) (contact_version & 0xff);
        bytes[7] = (byte) (contact_version >> 8);

        bytes[8] = (byte) (total & 0xff);
        bytes[9] = (byte) (total >> 8);
        SPUtils.put(MyApplication.getContext(),"contact_checksum",total);
        SPUtils.put(MyApplication.getContext(),"contact_version",contact_version);

        Log.d("sync contact","contact bin size: "+bytes.length);
        UpdateImage.getInstance().setConcatBin(bytes, list.size(),contact_version);
        UpdateImage.getInstance().setCallback(new UpdateCallback() {
            @Override
            public void percent(float p) {

            }

            @Override
            public void updateEnd(boolean isSuccess) {
                Log.d("SyncContacts","updateEnd");
                UpdateImage.getInstance().setCallback(null);
                clearFlash(false);
            }
        });

        try{
            clearFlash(true);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                Intent intent = new Intent("com.obneno.ring.ACTION_MAX_UPDATE_IMAGE");
                MyApplication.getContext().sendBroadcast(intent);
            },2000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void clearFlash(boolean clear) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(()->{
            Intent intent = new Intent("com.obneno.ring.ACTION_GET_DEVICE_INFO");
            intent.putExtra("clear_flash",clear?1:0);
            MyApplication.getContext().sendBroadcast(intent);
        },1000);
    }
}
