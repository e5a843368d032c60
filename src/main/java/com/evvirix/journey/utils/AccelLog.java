/*
 * Logs messages to logcat and, when the config flag is on, also appends a timestamped line to a
 * per-day file in a fixed directory on external storage. It can also delete the contents of a log
 * directory tree. All members are static, and the writer shares the two date formats.
 */
package com.evvirix.journey.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccelLog {
	private static String MYLOGFILENAME="android.log";
 	private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static void LogMessage(String TAG, String message){
		Log.d(TAG, message);
		if(JourneyConfig.isLogEnnable){
			writeLogtoFile(TAG,message);
		}
	}

 	/**
 	 * Each line is the time, tag and text separated by four spaces. The file name begins with the
 	 * current date, so a new file starts each day. Nothing is written when external storage is not
 	 * mounted.
 	 */
 	public static void writeLogtoFile(String tag,String text) { // 新建或打开日志文件
 	    try {
			Date nowtime = new Date();
			String logDate = dateFormat.format(nowtime);
			String logLine = timeFormat.format(nowtime) + "    "
					+ tag + "    " + text + "\n";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				// 这里是保存到SD卡中
				File logDirectory = new File(sdCardDir.getCanonicalPath() + "/risk_accel_log/");
				logDirectory.mkdirs();
				File targetFile = new File(sdCardDir.getCanonicalPath() + "/risk_accel_log//" + logDate+ "-" + MYLOGFILENAME);
				try (RandomAccessFile raf = new RandomAccessFile(targetFile, "rw")) {
					// Seeking to the current length makes this write append to the file instead of
					// overwriting its start.
					raf.seek(targetFile.length());
					raf.write(logLine.getBytes());
				}
			}
 	    } catch (Exception e) {
 	    }
 	}

	/**
	 * Deletes everything under root depth-first, so a directory is emptied before its own delete;
	 * root itself is kept, and a null listing is skipped.
	 */
	public static void deleteAllLog(File root) {
		try {
			File[] files = root.listFiles();
			if(files != null){
				for (File f : files) {
					if (f.isDirectory()) {
						deleteAllLog(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					} else if (f.exists()) {
						deleteAllLog(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
}
