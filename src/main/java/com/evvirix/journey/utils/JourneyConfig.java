package com.evvirix.journey.utils;

import com.evvirix.journey.R;

/**
 * Process-wide settings in mutable static fields; a change is seen by every later reader.
 * isLogEnnable is checked on every FileLogger.log and SdkFileLogger.log call, and turning it off
 * stops file writes but not Logcat output.
 */
public class JourneyConfig {
    /**
     * the default notification message
     */
    public static String ConfigNotificationMessage = "in journey";
    /**
     * the default notification title
     */
    public static String ConfigNotificationTitle = "Risk";
    /**
     * file name for the JSON data
     */
    public static String RiskJourneyJson = "RiskJourneyJson.txt";
    /**
     * the small and large default icon for the notification
     */
    public static int ConfigNotificationSmallIcon = R.drawable.ic_notify;
    /**
     * Both notification icons use the same drawable.
     */
    public static int ConfigNotificationLargeIcon = R.drawable.ic_notify;
    /**
     * the default id for journey service's notification
     */
    public static int JourneyServiceNotificationId = 7321;

    /**
     * auto mode setting
     */
    public static boolean isAutoMode = true;
    /**
     * enable logging to the log files
     */
    public static boolean isLogEnnable = true;
    /**
     * whether the journey service runs in foreground mode below API 26; from API 26 it always does
     */
    public static boolean isForeground = true;

    /**
     * Sensor Config Data
     */
    public static float ConfBrakingThreshold = 0.375f;
    public static int ConfAccelerationExceedTime = 1000;
    public static int ConfAccelerationIgnoreTime = 9000;
    public static int ConfAccelCalibrationCounter = 20;
    public static float ConfAccelCalibrationGravityThreshold = 0.95f;
    public static int ConfigGpsInterval = 10000;
    public static int ConfigAccelSensorInterval = 20000;
    public static float ConfigLowPassFilter = 0.99f;
    public static float ConfigAccelSpeedDiffence = 2.5f;
}
