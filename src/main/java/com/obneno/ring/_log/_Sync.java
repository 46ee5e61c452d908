/*
 * Logs the sync state between the app and the device as text lines in a file. The writer lives in
 * static fields, so all instances share one file. The constructor closes any writer left open and
 * opens the path. update appends a newline and calls writeString, which skips the text when no
 * writer exists. stop flushes and closes.
 */
package com.obneno.ring._log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 记录app和设备的同步状态
 *
 */
public class _Sync {

    private static final String TAG = "_Sync";
    private static final boolean DEBUG = false;

    /**
     * Static, so a new instance swaps the file for every instance at once.
     */
    public static FileOutputStream outStream;
    public static OutputStreamWriter streamWriter;

    /**
     * Flushes and closes the file an earlier instance opened, then truncates an existing file. If
     * opening fails, writing is skipped.
     */
    public _Sync(String path) {
        stop();
        try {
            outStream = new FileOutputStream(path);
            streamWriter = new OutputStreamWriter(outStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void update(String str) {
        // Each call writes exactly one line; an empty string writes an empty line.
        writeString(str + "\n");
    }

    public void stop() {
        synchronized (this) {
            if (streamWriter != null) {
                try {
                    streamWriter.flush();
                    streamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void writeString(String str) {
        synchronized (this) {
            if (null == streamWriter) {
                return;
            }

            try {
                streamWriter.write(str);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
