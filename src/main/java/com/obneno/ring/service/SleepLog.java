/*
 * Appends newline-terminated lines to a file named from its creation time, under the app's
 * external Documents/log folder. The constructor opens the stream. flush both flushes and closes
 * it and then clears logFile, so every later write is silently dropped and a new SleepLog is
 * needed to log again.
 */
package com.obneno.ring.service;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SleepLog {
    private OutputStream logFile;

    public SleepLog(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("%yyyy%MM%dd_HH_mm_ss", Locale.CHINA);
        String date = format.format(new Date());
        File doucments = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        String path = doucments.getPath();

        try {
            // FileOutputStream does not create the "log" directory, so it is made first. If opening
            // fails, logFile stays null and write and flush do nothing.
            new File(path + "/log").mkdirs();
            logFile = new FileOutputStream(path + "/log/sleep_" + date + ".txt");
        } catch (Exception e) {
            e.printStackTrace();
            logFile = null;
        }
    }

    public void write(String log) {
        log = log + "\n";
        if (logFile == null) {
            return;
        }
        try {
            // getBytes uses the platform default charset. A write error is printed and that line
            // is lost.
            logFile.write(log.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        if (logFile == null) {
            return;
        }
        try {
            logFile.flush();
            logFile.close();
            logFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            logFile = null;
        }
        logFile = null;
    }
}
