/*
 * Keeps journey tracking running as a started Android service. Each start command takes a partial
 * wake lock, shows a foreground notification when configured or on API 26+, then initialises and
 * starts the shared JourneyTracker with this service as its context. START_STICKY lets the system
 * recreate the service after killing it. On destroy it stops the tracker, releases the wake lock
 * and starts itself again, so the service only stops for good if the process itself ends.
 */
package com.evvirix.journey;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.evvirix.journey.tracker.JourneyTracker;
import com.evvirix.journey.utils.JourneyConfig;

public class JourneyService extends Service {

    /**
     * Holds the singleton returned by JourneyTracker.getInstance(), fetched again on every start
     * command.
     */
    private JourneyTracker tracker;

    /**
     * Null until the first start command, and set back to null on release so that a later start
     * builds a fresh lock.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // aquireWakeLock acts only while the field is null, so repeated start commands do not
        // stack acquisitions on one lock.
        aquireWakeLock();

        if(JourneyConfig.isForeground || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This must come before the tracker starts. From API 26 every start of this service is
            // a startForegroundService, which expects startForeground soon after, whatever
            // isForeground says.
            showForegroundNotification();
        }

        tracker = JourneyTracker.getInstance();

        // init runs on every start command, not once, always with this service as the context.
        tracker.init(this);

        tracker.start();

        // START_STICKY asks the system to recreate the service after it kills the process; the
        // intent may then be null, and onStartCommand does not read it.
        return START_STICKY;
    }

    public void showForegroundNotification() {
        // Notification channels exist only from API 26. The channel id is the notification id
        // turned into a string, the same string given to the builder below, so the two must stay
        // equal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(
                    JourneyConfig.JourneyServiceNotificationId+"",
                    JourneyConfig.ConfigNotificationTitle,
                    importance
            );
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mChannel.setDescription(JourneyConfig.ConfigNotificationMessage);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 600});
            mChannel.setBypassDnd(true);

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // On versions below API 26, NotificationCompat ignores the channel id argument.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, JourneyConfig.JourneyServiceNotificationId+"")
                .setSmallIcon(JourneyConfig.ConfigNotificationSmallIcon)
                .setContentTitle(JourneyConfig.ConfigNotificationTitle)
                .setContentText(JourneyConfig.ConfigNotificationMessage)
                .setWhen(System.currentTimeMillis());

        Notification notification = mBuilder.build();
        // Promotes the service to the foreground and shows the notification under
        // JourneyServiceNotificationId.
        startForeground(JourneyConfig.JourneyServiceNotificationId, notification);
    }

    @Override
    public void onDestroy() {

        // Tracking stops before the wake lock goes, so the tracker never runs after the CPU is
        // allowed to sleep.
        JourneyTracker.getInstance().stop();

        releaseWakeLock();

        super.onDestroy();

        // restart the service
        Intent intent = new Intent(this, JourneyService.class);

        // From API 26 a plain startService is not allowed while the app is in the background.
        // startForegroundService is used instead, and the new onStartCommand then calls
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startForegroundService(intent);

        } else {

            startService(intent);
        }
    }

    private void aquireWakeLock() {

        // The lazy check means each lock object is acquired once, until releaseWakeLock clears it.
        if(wakeLock == null) {
            //lazy loading: first call, create wakeLock via PowerManager.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off. Its tag is the
            // class's canonical name.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            if(wakeLock != null) {

                // Acquired with no timeout, so it stays held until releaseWakeLock runs in
                // onDestroy.
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {

        // Checking isHeld avoids calling release on a lock that is not held, which PowerManager
        // rejects with an exception.
        if(wakeLock != null && wakeLock.isHeld()) {

            wakeLock.release();

            wakeLock = null;
        }
    }
}
