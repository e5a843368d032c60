// Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer: keeps the application context,
// which the GeoCoder stand-in needs for Android's Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static Context context;

    private SDKInitializer() {
    }

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Null until initialize has run. */
    public static Context getContext() {
        return context;
    }
}
