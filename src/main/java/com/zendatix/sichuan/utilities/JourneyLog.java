/*
 * Mirrors debug messages to Logcat and appends them as timestamped lines to a per-day text file on
 * external storage, in a folder named after the current user's app id. File writing and log
 * deletion both do nothing while UserModel reports an app id of 0 or -1, and any error inside them
 * is swallowed so logging never throws to the caller.
 */
package com.zendatix.sichuan.utilities;

import android.os.Environment;
import android.util.Log;

import com.zendatix.sichuan.models.UserModel;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;


/**
 * Static class that is used for debug purposes to have helpful logging mechanisms
 */
public class JourneyLog {

    private static String MYLOGFILENAME = "android.log";// 日志文件名称
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Only the day part names the file, so every message of one day lands in the same file.
     */
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");// 日志文件格式



    /**
     * Prints out a debug message on LogCat
     * @param tag
     * @param message
     */
    public static void LogMessage(String tag, String message) {

            Log.d(tag, message);
            writeLogtoFile(tag,message);
    }




    public static void writeLogtoFile(String tag,String content) {// 新建或打开日志文件
        if(UserModel.getInstance().getmAppId()==0||UserModel.getInstance().getmAppId()==-1) return;
        try {

            Date nowtime = new Date();
            String logDate = logfile.format(nowtime);
            // Each line holds the full timestamp, the tag and the content, separated by four
            // spaces.
            String needWriteMessage = myLogSdf.format(nowtime) + "    " + tag + "    " + content + "\n";
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                File sdCardDir = Environment.getExternalStorageDirectory();
                File logDirectory = new File(sdCardDir.getCanonicalPath()+"/zendatix.sichuan.log/"+UserModel.getInstance().getmAppId()+"/");

                logDirectory.mkdirs();
                // For app id 7 this is zendatix.sichuan.log/7/ under external storage, with a file
                // named by the day followed by -APPID7-android.log.
                File targetFile = new File(sdCardDir.getCanonicalPath()+"/zendatix.sichuan.log/"+UserModel.getInstance().getmAppId()+"/"+logDate + "-APPID" + UserModel.getInstance().getmAppId()+"-" + MYLOGFILENAME);
                RandomAccessFile raf = new RandomAccessFile(targetFile, "rw");
                try {
                    // Seeking to the current length turns the random-access file into an append;
                    // mode rw also creates the file when missing.
                    raf.seek(targetFile.length());
                    raf.write(needWriteMessage.getBytes());
                } finally {
                    raf.close();
                }
            }

        } catch (Exception e) {
        }
    }



    //删除所有日志文件
    public static void deleteAllLog(File root){
        if(UserModel.getInstance().getmAppId()==0||UserModel.getInstance().getmAppId()==-1) return;
        try {
            // 获取SD卡上所有文件
            File[] files = root.listFiles();
            if (files != null) {
                // 循环这所有的文件
                for (File f : files) {
                    // 如果是一个目录
                    if (f.isDirectory()) {
                        // 进行递归调用
                        deleteAllLog(f);
                        // A directory's children are removed before the directory itself, since
                        // File.delete fails on a non-empty directory; root is kept and only its
                        // contents go.
                        try {
                            // 将文件或目录删除
                            f.delete();
                        }catch (Exception e){
                        }
                    } else {
                        // 检查文件是否存在
                        if (f.exists()) {
                            deleteAllLog(f);
                            try {
                                f.delete();
                            }catch (Exception e){
                            }
                        }
                    }
                }
            }

        }catch (Exception e){

        }
    }

}
