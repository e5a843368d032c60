/*
 * Saves single objects to the app's internal files directory with Java serialization, optionally
 * under a subfolder, and loads or deletes them again by the same names. Each public method has a
 * shorter form that passes a null subfolder. All three methods build the path the same way, so a
 * save, load and delete with matching subFolder and fileName reach the same file. Objects must be
 * Serializable, and a loaded object comes back as Object for the caller to cast.
 */
package com.zendatix.sichuan.utilities;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorage {

    public static boolean saveObject(Object object, String fileName, Context context) {
        return saveObject(object, null, fileName, context.getApplicationContext());
    }

    public static boolean saveObject(Object object, @Nullable String subFolder, String fileName, Context context) {
        String directoryPath = context.getApplicationContext().getFilesDir() + (subFolder != null ? subFolder + File.separator : "");
        // mkdirs creates any missing folders and simply returns false if they already exist.
        new File(directoryPath).mkdirs();

        String filePath = directoryPath + File.separator + fileName;

        File outFile = new File(filePath);

        FileOutputStream fileStreams = null;
        ObjectOutputStream objectStream = null;

        try {
            // Opening with append false means each save replaces the file's previous contents.
            fileStreams = new FileOutputStream(outFile, false);
            objectStream = new ObjectOutputStream(fileStreams);

            objectStream.writeObject(object);
            return true;

        } catch (Exception e) {
            Log.e("BaseRequestModel", "Error: " + e.getLocalizedMessage() + "\n" + e.getStackTrace());

            // On failure, such as an object that is not Serializable, this closes the streams and
            // deletes the partly written file, so a later load finds nothing rather than a
            // truncated object.
            try {

                if (objectStream != null) {
                    objectStream.close();
                }

                if (fileStreams != null) {
                    fileStreams.close();
                }

                outFile.delete();

            } catch (Exception ex) { }

            return false;

        } finally {

            try {

                if (objectStream != null) {
                    objectStream.close();
                }

                if (fileStreams != null) {
                    fileStreams.close();
                }

            } catch (Exception ex) { }
        }
    }

    public static Object loadObject(String fileName, Context context) {
        return loadObject(null, fileName, context.getApplicationContext());
    }

    public static Object loadObject(@Nullable String subFolder, String fileName, Context context) {
        // Stays null when the file is missing, unreadable or holds a class that cannot be
        // resolved, so callers must read null as "nothing saved".
        Object object = null;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;

        String directoryPath = context.getApplicationContext().getFilesDir() + (subFolder != null ? subFolder + File.separator : "");
        String filePath = directoryPath + File.separator + fileName;
        File outFile = new File(filePath);

        try {

            fileInputStream = new FileInputStream(outFile);

            objectInputStream = new ObjectInputStream(fileInputStream);

            object = objectInputStream.readObject();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception ex) { }
        }

        return object;
    }

    public static void deleteObject(String fileName, Context context) {
        deleteObject(null, fileName, context.getApplicationContext());
    }

    public static void deleteObject(@Nullable String subFolder, String fileName, Context context) {
        String directoryPath = context.getApplicationContext().getFilesDir() + (subFolder != null ? subFolder + File.separator : "");
        String filePath = directoryPath + File.separator + fileName;

        File outFile = new File(filePath);

        // A missing file is a no-op, and the result of delete is not checked.
        if (outFile.exists()) {
            outFile.delete();
        }
    }

}
