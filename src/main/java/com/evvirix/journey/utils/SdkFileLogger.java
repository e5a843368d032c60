package com.evvirix.journey.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Same as FileLogger, but it writes to risk_sdk_log and leaves the tag out of the file line.
 */
public class SdkFileLogger {

    private static String logFileName = "android.log";
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * <summary>
     * Creates a new log event
     * </summary>
     * <param name="tag">The tag</param>
     * <param name="msg">The message</param>
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
        if (JourneyConfig.isLogEnnable) {
            writeLog(tag, msg);
        }
    }

    /**
     * Write log to a SD card file.
     */
    public static void writeLog(String tag, String message) {
        // Any exception in the file path is swallowed, so the message then reaches Logcat only.
        try {
            // Read the current date and time
            Date now = new Date();
            // Compile a date-string with the given schema
            String fname = dateFormat.format(now);
            String currTime = timeFormat.format(now);
            // Compile a logstring for the message to be logged
            String logstring = currTime + "   " + message + "\n";

            // Nothing is written when external storage is not mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File root = Environment.getExternalStorageDirectory();
                String folderName = "/risk_sdk_log/";

                File folder = new File(root.getCanonicalPath() + folderName);
                // The mkdirs result is ignored; if the folder is missing, opening the file throws
                // and the catch drops the line.
                folder.mkdirs();

                // Compile the file name using the date-string
                File logFile = new File(root.getCanonicalPath() + folderName + "/" + fname + "-" + logFileName);

                // Actually start writing
                try (RandomAccessFile f = new RandomAccessFile(logFile, "rw")) {
                    // Seeking to the current length makes the write append instead of overwriting.
                    f.seek(logFile.length());
                    f.write(logstring.getBytes());
                }
            }
        } catch (Exception e) {
        }
    }
}
