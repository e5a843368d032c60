/*
 * Checks runtime permissions against the application context and, when asked, requests the missing
 * ones from an activity. checkCameraPermission applies this to the camera permission alone.
 */
package com.zendatix.sichuan.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.zendatix.sichuan.application.SDApplication;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Keeps input order, and returns an empty list when every permission is granted or the input
     * is empty.
     */
    public static ArrayList<String> filterUngranted(ArrayList<String> permissions) {

        ArrayList<String> ungranted = new ArrayList<>();

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(SDApplication.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(permission);
            }
        }

        return ungranted;
    }

    public static boolean checkCameraPermission(final Context context, boolean requestMissing) {

        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);

        ArrayList<String> ungrantedPermissions = filterUngranted(permissions);

        if (ungrantedPermissions.size() == 0) {
            return true;
        }

        // The request is asynchronous: this call still returns false, and the user's answer
        // reaches the activity's onRequestPermissionsResult later.
        if (requestMissing) {
            requestPermissions(context, ungrantedPermissions);
        }

        return false;
    }

    private static void requestPermissions(final Context context, ArrayList<String> permissions) {
        String[] permissionsArr = permissions.toArray(new String[permissions.size()]);
        // Request code 1 is what that callback receives; the context must be an Activity, or the
        // cast throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, permissionsArr, 1);
    }


}
