/*
 * Decides whether a given activity is on top of the most recent task by asking ActivityManager for
 * one running task and comparing class names. The single, eagerly built instance also keeps a weak
 * reference to the last activity passed to setActivity, so that reference never keeps the activity
 * from being garbage collected.
 */
package com.zendatix.sichuan.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityTracker {
    private static ActivityTracker instance = new ActivityTracker();
    private WeakReference<Activity> activityRef;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * A null activity or an empty class name gives false; otherwise the check uses the activity's
     * fully qualified class name.
     */
    public static boolean isActivityRunning(Activity activity) {
        if (activity == null || activity.getClass() == null || TextUtils
                .isEmpty(activity.getClass().getName())) {
            return false;
        }

        return isTopActivity(activity, activity.getClass().getName());
    }

    public static boolean isTopActivity(Context context, String activityName) {
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }

        boolean isTop = false;

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single most recent task; newer Android versions limit this list to the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

        if (taskList != null && taskList.size() > 0) {
            ComponentName component = taskList.get(0).topActivity;
            if (activityName.equals(component.getClassName())) {
                isTop = true;
            }
        }

        return isTop;
    }
}
