/*
 * Shows a short toast with the given text, using the activity's application context.
 */
package com.zendatix.sichuan.utilities;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

}
