// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface: init gives the installation a
// registration id, kept in its preferences; nothing is ever pushed.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFERENCES = "jpush";
    private static final String REGISTRATION_ID = "registration_id";

    public static void init(Context context) {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains(REGISTRATION_ID)) {
            preferences.edit().putString(REGISTRATION_ID,
                    UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** Empty until init has run, as the SDK's is until it has registered. */
    public static String getRegistrationID(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
