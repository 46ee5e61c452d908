/*
 * Logs raw x, y, z samples as comma-separated lines in a file, using a writer held in static
 * fields and shared by every instance. The constructor first closes any open writer and then opens
 * the path. update formats the three values and passes them to writeString, which ignores the
 * sample when no writer was opened. stop flushes and closes.
 */
package com.obneno.ring._log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 存储raw x,y,z，以便查问题
 *
 */
public class _Raw {

    private static final String TAG = "_Raw";
    private static final boolean DEBUG = false;

    /**
     * Static, so the newest instance's file is the one every instance writes to.
     */
    public static FileOutputStream outStream;
    public static OutputStreamWriter streamWriter;

    /**
     * Flushes and closes the file an earlier instance opened, then truncates an existing file. If
     * opening fails, samples are dropped.
     */
    public _Raw(String path) {
        stop();
        try {
            outStream = new FileOutputStream(path);
            streamWriter = new OutputStreamWriter(outStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void update(int x, int y, int z) {
        // For example, update(12, -3, 980) writes the line "12, -3, 980".
        writeString(x + ", " + y + ", " + z + "\n");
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
