/*
 * Appends sleep records to a log file so entries from earlier runs stay, through a writer held in
 * static fields shared by every instance. The constructor closes any writer still open, then
 * either opens an existing file in append mode or creates a new one. update builds one
 * comma-separated line and passes it to writeString, which drops it when no writer exists. stop
 * flushes and closes.
 */
package com.obneno.ring._log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 写入sleep日志
 *
 */
public class _Sleep {

    private static final String TAG = "_Sleep";
    private static final boolean DEBUG = false;

    public static FileOutputStream outStream;
    public static OutputStreamWriter streamWriter;

    /**
     * Flushes and closes the file an earlier instance opened, then appends to an existing file so
     * earlier sleep records survive; only a missing file is created new.
     */
    public _Sleep(String path) {
        stop();
        File file = new File(path);
        // The existence check chooses between the append-mode stream and a plain new stream for a
        // path with no file yet.
        if (file.exists()) {
            try {
                outStream = new FileOutputStream(file, true);
                streamWriter = new OutputStreamWriter(outStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                outStream = new FileOutputStream(path);
                streamWriter = new OutputStreamWriter(outStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void update(String str1, int v1, int v2, int v3, int v4) {
        // v2 to v4 are right-aligned to five characters and v1 is not padded, so update("a", 1,
        // 42, 7, 12345) gives "a, 1,    42,     7, 12345"; a value longer than five characters
        // widens its column and is not cut.
        writeString(str1 + ", " + v1 + ", " + String.format("%5s", v2) + ", " + String.format("%5s", v3) + ", " + String.format("%5s", v4) + "\n");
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
