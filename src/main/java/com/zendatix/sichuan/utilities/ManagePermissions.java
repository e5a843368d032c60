package com.zendatix.sichuan.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.zendatix.sichuan.application.SDApplication;

import java.util.ArrayList;

/**
 * Handles permissions for the application
 */
public class ManagePermissions {

    public static ArrayList<String> arePermissionsValid(ArrayList<String> permissions) {

        ArrayList<String> nonGrantedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(SDApplication.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                nonGrantedPermissions.add(permission);
            }
        }

        return nonGrantedPermissions;
    }

    public static boolean doWeHaveCameraPermissions(Context context) {
        return doWeHaveCameraPermissions(context, false);
    }

    /**
     * Handles UI interaction for accessing the camera. Requests permission if needed
     * @param context
     */
    public static boolean doWeHaveCameraPermissions(Context context, boolean requestPermissions) {

        ArrayList<String> perms = new ArrayList<String>();
        perms.add(Manifest.permission.CAMERA);
        boolean result = true;

        ArrayList<String> disallowedPermissions = arePermissionsValid(perms);

        if (disallowedPermissions.size() == 0) {
            result = true;
        } else {
            result = false;


            if (requestPermissions) {
                requestPermissions(context, disallowedPermissions);
            }
        }

        return result;
    }


    /**
     * Requests permissions for the given array of strings. A dialog box will pop up asking the user
     * what he wants to do
     * @param context
     * @param disallowedPermissions
     */
    private static void requestPermissions(Context context, ArrayList<String> disallowedPermissions) {


        String[] arrayDisallowedPermissions = disallowedPermissions.toArray(new String[disallowedPermissions.size()]);

        ActivityCompat.requestPermissions((Activity) context, arrayDisallowedPermissions, 1); //this tells the system to call of the method onRequestPermissionsResult when finished.


    }


}
