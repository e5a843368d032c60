/*
 * Logs a message to logcat and appends a timestamped line to a per-day file on external storage.
 * The file write depends on the shared UserModel app id, which names both the folder and the file.
 * The write is skipped entirely for an app id of 0 or -1. Any failure while writing is swallowed,
 * so logging never throws to the caller.
 */
package com.zendatix.sichuan.utilities;

import android.os.Environment;
import android.util.Log;

import com.zendatix.sichuan.models.UserModel;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {

    private static  String logFileName = "android.log";

    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static void logInfo(String logCategory, String message) {
        Log.d(logCategory, message);
        writeToFile(logCategory, message);
    }

    public static void writeToFile(String logCategory, String message) {

        if(UserModel.getInstance().getmAppId() == 0 || UserModel.getInstance().getmAppId()  == -1) return;

        try {
            Date currentTimestamp = new Date();
            String dateComponent = dateFormat.format(currentTimestamp);
            String timeStampString = timestampFormat.format(currentTimestamp);
            // Each line reads "<yyyy-MM-dd HH:mm:ss>    <category>    <message>", with four-space
            // separators and a trailing newline.
            timeStampString += "    " + logCategory + "    " + message + "\n";

            // Writes only while external storage is mounted; otherwise nothing reaches the file.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File root = Environment.getExternalStorageDirectory();

                // Layout is <external
                // root>/zendatix.sichuan.log/<appId>/<yyyy-MM-dd>-APPID<appId>-android.log, so
                // each day starts a new file.
                new File(root.getCanonicalPath() + "/" + "zendatix.sichuan.log" + "/" + UserModel.getInstance().getmAppId() + "/").mkdirs();

                File tmpFile = new File(root.getCanonicalPath() + "/" + "zendatix.sichuan.log" + "/" + UserModel.getInstance().getmAppId() + "/" + dateComponent + "-APPID" + UserModel.getInstance().getmAppId() + "-" + logFileName);
                RandomAccessFile raf = new RandomAccessFile(tmpFile, "rw");
                try {
                    // Seeking to the current length makes this an append, and "rw" mode creates
                    // the file on the first write of each day.
                    raf.seek(tmpFile.length());
                    raf.write(timeStampString.getBytes());
                } finally {
                    raf.close();
                }
            }

        } catch (Exception e) {

        }

    }

}
