package com.obneno.ring.update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.obneno.ring.constant.Constant;
import com.obneno.ring.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Looks for, and downloads, new ring firmware. The firmware files lie in a public-read Aliyun OSS
 * bucket, named after their version in firmware_version's form and ending in ".bin", e.g.
 * "40.01.02.04.bin"; "-force.bin" instead marks an update that goes on without asking. Only the
 * files whose first field (the ring type, e.g. "40") is the ring's own are listed. A file is newer
 * when its version sorts after the ring's: the fields are two hex digits each.
 */
public class Aliyun {
    private static final String TAG = Aliyun.class.getSimpleName();
    /**
     * The system property "oss.endpoint", when set, takes the place of the endpoint, e.g. a local
     * stand-in.
     */
    private static final String ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    private static final String BUCKET = "ring-ota";
    private static final String FORCE = "-force.bin";

    /**
     * Set while a search runs; SettingFragment clears it when its OTA dialogs close.
     */
    public static boolean otaGetting = false;
    private final Context context;
    private OSS oss;

    public Aliyun(Context context) {
        this.context = context;
    }

    /**
     * The bucket is public-read: requests go unsigned, so the client's credential provider has no
     * token to give.
     */
    public void initOSSClient() {
        oss = new OSSClient(context, System.getProperty("oss.endpoint", ENDPOINT), () -> null);
    }

    /**
     * Lists the ring type's firmware files and keeps the newest as ota_version / ota_filename, then
     * sends ACTION_OTA_SEARCHED. A failed listing ends the search with no answer.
     */
    public void getOTAFiles() {
        // Set before the asynchronous listing starts. Only a failure clears it here; after a
        // success it stays set until SettingFragment clears it.
        otaGetting = true;
        String version = (String) SPUtils.get(context, Constant.FIRMWARE_VERSION, "");
        ListObjectsRequest request = new ListObjectsRequest(BUCKET);
        request.setPrefix(version.substring(0, Math.min(3, version.length())));
        request.setIsAuthorizationRequired(false);
        oss.asyncListObjects(request, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                String filename = "";
                for (OSSObjectSummary summary : result.getObjectSummaries()) {
                    String key = summary.getKey();
                    if (key.matches("\\p{XDigit}{2}(\\.\\p{XDigit}{2}){3}(-force)?\\.bin")
                            && key.compareToIgnoreCase(filename) > 0) {
                        filename = key;
                    }
                }
                SPUtils.put(context, Constant.OTA_VERSION, filename.isEmpty() ? "" : filename.substring(0, 11));
                SPUtils.put(context, Constant.OTA_FILENAME, filename);
                // otaGetting is left set.
                context.sendBroadcast(new Intent(Constant.ACTION_OTA_SEARCHED));
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                // Only one of the two exceptions is expected to be non-null; whichever it is gets
                // logged.
                Log.e(TAG, "firmware list failed", clientException != null ? clientException : serviceException);
                otaGetting = false;
            }
        });
    }

    /**
     * True when the newest firmware found is newer than the ring's; ota_available and ota_force
     * follow it.
     */
    public boolean chkOta() {
        String version = (String) SPUtils.get(context, Constant.FIRMWARE_VERSION, "");
        String otaVersion = (String) SPUtils.get(context, Constant.OTA_VERSION, "");
        // A firmware_version not exactly 11 characters long never reports an update. An empty
        // ota_version sorts before every version, so it gives false too.
        boolean available = version.length() == 11 && otaVersion.compareToIgnoreCase(version) > 0;
        SPUtils.put(context, Constant.OTA_AVAILABLE, available);
        // ota_force is never true unless an update is available.
        SPUtils.put(context, Constant.OTA_FORCE, available
                && ((String) SPUtils.get(context, Constant.OTA_FILENAME, "")).endsWith(FORCE));
        return available;
    }

    /**
     * Downloads the file named by ota_filename into the app's files directory under that name, then
     * sends ACTION_OTA_REQUEST. A failed download ends the search with no answer.
     */
    public void downloadOtaFile() {
        String filename = (String) SPUtils.get(context, Constant.OTA_FILENAME, "");
        GetObjectRequest request = new GetObjectRequest(BUCKET, filename);
        request.setIsAuthorizationRequired(false);
        oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // The file takes the key as its name, so a later download of the same key
                // overwrites it.
                try (InputStream in = result.getObjectContent();
                     OutputStream out = new FileOutputStream(new File(context.getFilesDir(), filename))) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // A read or write error takes the failure path, so otaGetting is cleared and
                    // ACTION_OTA_REQUEST is not sent.
                    onFailure(request, new ClientException(e), null);
                    return;
                }
                context.sendBroadcast(new Intent(Constant.ACTION_OTA_REQUEST));
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.e(TAG, "firmware download failed", clientException != null ? clientException : serviceException);
                otaGetting = false;
            }
        });
    }
}
