package com.obneno.ring.update;

import android.content.Context;

/**
 * Looks for, and downloads, new ring firmware.
 */
public class Aliyun {
    public static boolean otaGetting = false;
    private final Context context;

    public Aliyun(Context context) {
        this.context = context;
    }

    public void initOSSClient() {
    }

    public void getOTAFiles() {
    }

    public boolean chkOta() {
        return false;
    }

    public void downloadOtaFile() {
    }
}
