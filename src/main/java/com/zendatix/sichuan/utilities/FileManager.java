/*
 * Persists single objects with Java serialization under the app's internal files directory,
 * optionally inside a named subdirectory, and reads or removes them by the same directory and file
 * name. Each overload without a directory forwards to the directory form with null, and every
 * method resolves the files directory through the application context. Saving writes the whole
 * object graph, so it must be Serializable, and loading returns a plain Object that the caller
 * casts.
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

/**
 * Saves, loads and deletes serialized objects in the app's internal files directory.
 */
public class FileManager {

    //*****************************SAVE OBJECTS*************************//
    //this tells the app to save a file to the internal storage of the device
    public static boolean saveObject(Object object, final String filename, Context context) {

        return saveObject(object, null, filename, context.getApplicationContext());
    }

    public static boolean saveObject(Object object, @Nullable String directoryName, final String filename, Context context) {

        context = context.getApplicationContext();

        boolean status = true;

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        final String fileDirectory = context.getFilesDir() + (directoryName != null ? directoryName + File.separator : "");
        File directory = new File(fileDirectory);
        // mkdirs creates any missing folders and returns false when they already exist, which is
        // ignored.
        directory.mkdirs();

        final File file = new File(fileDirectory + File.separator + filename); //create the file with the given filename

        try {

            // With append false an earlier file of the same name is truncated, so each save
            // replaces the previous object.
            fos = new FileOutputStream(file, false); //simple method to create an ouput stream
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object); //write the whole object to the outputstream

        } catch (Exception e) {
            Log.e("BaseRequestModel", "Error: " + e.getLocalizedMessage() + "\n" + e.getStackTrace());
            // Any failure, including an object that is not Serializable, is reported through the
            // false return value rather than thrown.
            status = false;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }

                if (fos != null) {
                    fos.close();
                }

                // Runs after the streams are closed and removes the partly written file, so a
                // later getObject finds no file instead of a truncated one.
                if (!status) {
                    file.delete();
                }
            } catch (Exception e) {

            }
        }

        return status;
    }


    //******************LOAD OBJECTS*********************//

    public static Object getObject(final String filename, Context context) {

        return getObject(null, filename, context.getApplicationContext());
    }
    /**
     * This method will return the object that was saved by the saveObject method with the same
     * filename or it will return null if nothing found
     */
    public static Object getObject(@Nullable String directoryName, final String filename, Context context) {

        context = context.getApplicationContext();

        // Stays null when the file is missing, cannot be deserialized or names an unknown class,
        // because every exception is swallowed below.
        Object object = null;

        FileInputStream fis = null;
        ObjectInputStream is = null;

        final String fileDirectory = context.getFilesDir() + (directoryName != null ? directoryName + File.separator : "");
        final File file = new File(fileDirectory + File.separator + filename);

        try {
            fis = new FileInputStream(file);
            is = new ObjectInputStream(fis);
            object = is.readObject();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {

            }
        }

        return object;
    }


    //*******************DELETE OBJECTS********************//
    public static void deleteObject(final String filename, Context context) {
        deleteObject(null, filename, context.getApplicationContext());
    }

    public static void deleteObject(@Nullable String directoryName, final String filename, Context context) {

        context = context.getApplicationContext();

        final String fileDirectory = context.getFilesDir() + (directoryName != null ? directoryName + File.separator : "");
        final File file = new File(fileDirectory + File.separator + filename);

        // Nothing happens for an absent file, and the result of delete is ignored.
        if(file.exists()){
            file.delete();
        }
    }


    /**
     * Joins dirName to the files directory the same way saveObject does, so the name used when
     * saving removes that whole subdirectory; a path that is not a directory is left alone.
     */
    public static void deleteDirectory(final String dirName, Context context) {
        final String directoryString = context.getApplicationContext().getFilesDir() + dirName;

        File dir = new File(directoryString);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File child = new File(dir, children[i]);
                if (child.isDirectory()) {
                    // Recurses with the child's path relative to the files directory before
                    // deleting the child, because File.delete only removes empty directories.
                    FileManager.deleteDirectory(dirName + File.separator + child.getName(), context.getApplicationContext());
                    child.delete();
                } else {
                    child.delete();
                }
            }
            // The directory itself goes last, once emptied.
            dir.delete();
        }
    }
}
