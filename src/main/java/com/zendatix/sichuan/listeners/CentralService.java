/*
 * Runs a long-lived foreground service that starts the journey tracking service, turns each
 * finished journey's recorded points into a queued upload, and uploads the queue one journey at a
 * time. When the tracker reports a journey stop, buildUploadQueue trims the recorder's points and
 * builds one request model. addToUploadQueue appends it and saves the whole list to
 * pendingJourneys.sdf, and processQueue sends only the head. Each answer either removes the head
 * and moves on, or schedules a retry in 30 seconds, with the uploading flag tying these steps
 * together. The saved list is read back on start, and onDestroy starts the service again.
 */
package com.zendatix.sichuan.listeners;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.MobileTelemetryRequestModel;
import com.zendatix.sichuan.models.requestModels.ProcessJourneyRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.ProcessJourneyRequest;
import com.zendatix.sichuan.utilities.FileLogger;
import com.zendatix.sichuan.utilities.ObjectStorage;
import com.zendatix.sichuan.utilities.PreferenceStore;
import com.evvirix.journey.JourneyService;
import com.evvirix.journey.event.LocationRecord;
import com.evvirix.journey.tracker.JourneyTracker;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyRecorder;

import java.util.ArrayList;

public class CentralService extends Service {
    private static final Integer defaultTrimValue = 0;
    /**
     * Trim minutes set on every journey this service queues.
     */
    private static final Integer minsToTrim = 0;
    /**
     * Partial wake lock held from the first start command until onDestroy; it is null whenever no
     * lock is held.
     */
    private PowerManager.WakeLock wakeLock = null;
    private LocationReceiver locationReceiver;
    /**
     * A Handler made with no looper binds to the thread that builds the service, which Android
     * does on the main thread. This one runs the 30-second upload retries there.
     */
    private Handler retryHandler = new Handler();

    private Intent refreshIntent = new Intent("RefreshDataReceive");
    private Handler refreshHandler = new Handler();
    /**
     * Posted on refreshHandler 8 seconds after each successful upload, so receivers of
     * RefreshDataReceive learn that the server data changed.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("CentralService","refreshDataRunnable START");
            sendBroadcast(refreshIntent);
        }
    };

    /**
     * Journeys waiting for upload, oldest first; only index 0 is ever sent. The list is saved to
     * pendingJourneys.sdf after each add or remove and read back from there on start, so queued
     * journeys outlive the process.
     */
    private ArrayList<ProcessJourneyRequestModel> pendingJourneys;
    /**
     * True from sending the queue head until its answer removes it or its retry runs, so one
     * upload chain runs at a time.
     */
    private boolean uploading = false;
    /**
     * Both fields are set only in createForegroundChannel, so they stay null below Android O.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLogger.logInfo("CentralService","---- onStartCommand ----");
        acquireWakeLock();
        // A repeated start command replaces the receiver, so the earlier one is unregistered.
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
        }
        locationReceiver = new LocationReceiver();
        IntentFilter locationFilter = new IntentFilter();
        locationFilter.addAction("LocationChangeReceive");
        registerReceiver(locationReceiver, locationFilter);
        initJourneyService();
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O the service may be started with startForegroundService, here and in
        // onDestroy, and must then call startForeground soon after; createForegroundChannel does
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundChannel();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.logInfo("CentralService","---- onDestroy ! ----");
        releaseWakeLock();
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
        }
        // The service starts itself again as it is destroyed. The wake lock and receiver released
        // above are set up again by the next onStartCommand.
        Intent i = new Intent(CentralService.this, CentralService.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService(i);
        }else{
            startService(i);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createForegroundChannel(){
        // The channel and the notification share the id CHANNEL_ONE_ID. Foreground id 1 differs
        // from the journey service's notification id 1091.
        NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ONE_ID",
                "爱评价核心服务", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("aipingjia");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this,"CHANNEL_ONE_ID");

        notificationBuilder.setChannelId("CHANNEL_ONE_ID")
                .setContentTitle("爱评价")
                .setContentText("")
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationManager.createNotificationChannel(notificationChannel);

        startForeground(1, notificationBuilder.build());
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Time in milliseconds of the last fix that passed the five-minute check. It starts at 0, so
     * the first fix always passes.
     */
    private double lastCheckTime = 0;
    private int intervalMs = 30000;
    private double currentTime = 0;
    private double lastLongitude = 0;

    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LocationChangeReceive")) {
                currentTime = System.currentTimeMillis();
                Log.i("CentralService","longitude = " + intent.getDoubleExtra("longitude", 0) + "\tlatitude = " + intent.getDoubleExtra("latitude", 0));
                // Every fix goes to the console log, but only one fix per 5 * 60 * 1000 = 300000
                // ms reaches the file log and the GPS check. For example, a fix 200000 ms after
                // the last check is only printed to the console.
                if(currentTime - lastCheckTime >= 5 * 60 * 1000 ) {
                    lastCheckTime = currentTime;
                    FileLogger.logInfo("CentralService", "longitude = " + intent.getDoubleExtra("longitude", 0) + "\tlatitude = " + intent.getDoubleExtra("latitude", 0));
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean onGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!onGPS) {
                        FileLogger.logInfo("CentralService"," !!!!!!!! GPS is not enable !!!!!!!!");
                        return;
                    }

                }
            }
        }
    }


    /**
     * 设置Journey Service
     */
    private void initJourneyService() {
        // Journey service notification settings. Their id 1091 keeps that notification apart from
        // this service's foreground notification with id 1.
        JourneyConfig.ConfigNotificationTitle = getResources().getString(R.string.app_name);
        JourneyConfig.ConfigNotificationMessage = "安全驾驶好帮手";
        JourneyConfig.ConfigNotificationSmallIcon = R.drawable.ic_launcher;
        JourneyConfig.ConfigNotificationLargeIcon = R.drawable.ic_launcher;
        JourneyConfig.JourneyServiceNotificationId = 1091;

        JourneyConfig.isLogEnnable = false;
        // The settings toggle for automatic journeys, as stored; the tracker ignores fixes while it is off.
        JourneyConfig.isAutoMode = PreferenceStore.getInstance().getBoolean("isautocheckjourney", true);
        Intent journeyIntent = new Intent(this, JourneyService.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService(journeyIntent);
        }else{
            startService(journeyIntent);
        }
        // The saved queue is read first, and an empty list is made only when nothing was stored,
        // so a stored queue is never replaced. The processQueue call inside loadPendingJourneys
        // returns at once when no file was read, since the list is still null at that point.
        loadPendingJourneys();
        if (pendingJourneys == null) {
            pendingJourneys = new ArrayList<>();
        }
        // 初始化开始的listener
        JourneyTracker.getInstance().setStartListener(new JourneyTracker.StartListener() {
            @Override
            public void onJourneyStart() {
                FileLogger.logInfo("CentralService"," -------- journey start ! -------- ");
            }
        });

        // 初始化 日志的上报
        JourneyTracker.getInstance().setStopListener(new JourneyTracker.StopListener() {
            @Override
            public void onJourneyStop() {
                FileLogger.logInfo("CentralService"," ******** journey stop ! ******** ");
                // The queue list exists by now, because initJourneyService creates it before
                // registering this listener, so the journey just stopped can be appended.
                buildUploadQueue();
            }
        });
    }


    /**
     * Works on JourneyRecorder.points itself rather than a copy, so the trimming below also
     * removes points from the recorder's list. A null list queues nothing.
     */
    private synchronized void buildUploadQueue() {
        ArrayList<LocationRecord> dataToUpload = JourneyRecorder.points;
        if(dataToUpload == null) {
            FileLogger.logInfo("CentralService","original data is null !");
            return;
        }
        int size = dataToUpload.size();
        // drop slow points from the tail, checking at most five
        if(size > 5) {
            int removeCount = 5;
            for(int i = dataToUpload.size() - 1; i >= dataToUpload.size() - 5; i--) {
                try {
                    // Speeds are strings. A point below 1.5, or one whose speed does not parse as
                    // a number, is removed.
                    if(Double.parseDouble(dataToUpload.get(i).speed) < 1.5D) {
                        dataToUpload.remove(i);
                        // When the tail is removed, i++ and the guard below leave i where it was,
                        // so the loop's i-- lands on the new tail.
                        i++;
                        if(i > dataToUpload.size()) {
                            i--;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    dataToUpload.remove(i);
                    i++;
                    if(i > dataToUpload.size()) {
                        i--;
                    }
                }
                // removeCount counts checks, kept points included, so at most five points are
                // examined.
                if(--removeCount <= 0) break;
            }
        }
        ArrayList<MobileTelemetryRequestModel> mobileTs = new ArrayList<>();
        int count = 0;
        for (LocationRecord record : dataToUpload) {
            MobileTelemetryRequestModel mt = new MobileTelemetryRequestModel();
            // The first record is marked "3" and the last "4". A single record gets only "3",
            // since count 0 is tested first.
            if (count == 0) {
                record.extra = "3";
            } else if(count == dataToUpload.size() - 1) {
                record.extra = "4";
            }
            mt.populateFromJourneyData(record);
            mobileTs.add(mt);
            count++;
        }
        // With no points left, nothing is queued and addToUploadQueue is not reached, so the
        // recorder is not cleared.
        if (mobileTs.size() > 0) {
            FileLogger.logInfo("CentralService","add To Upload Queue, data size = " + mobileTs.size());

            ProcessJourneyRequestModel processJourneyRequestModel = new ProcessJourneyRequestModel();
            processJourneyRequestModel.setMinsToTrim(minsToTrim);
            processJourneyRequestModel.setMobileTelemetry(mobileTs);
            // The app id is stored here and replaced again in processQueue just before sending.
            processJourneyRequestModel.setappId(UserModel.getInstance().getmAppId());
            addToUploadQueue(processJourneyRequestModel);
        }
    }


    /**
     * The journey enters the list before the recorder is cleared and the list is saved, so the
     * saved file holds it. processQueue runs last and starts an upload unless one is already under
     * way.
     */
    private void addToUploadQueue(ProcessJourneyRequestModel journey) {
        pendingJourneys.add(journey);
        JourneyRecorder.clear(this);
        ObjectStorage.saveObject(pendingJourneys, "pendingJourneys.sdf", SDApplication.getContext());

        FileLogger.logInfo("CentralService","---- addToUploadQueue ----" );
        processQueue();
    }

    /**
     * Removes the sent journey, saves the shorter list and calls processQueue for the next head.
     * Callers clear uploading first, or that call would see the flag set and return.
     */
    private void removeFromQueue(ProcessJourneyRequestModel journey) {

        pendingJourneys.remove(journey);
        ObjectStorage.saveObject(pendingJourneys, "pendingJourneys.sdf", SDApplication.getContext());

        FileLogger.logInfo("CentralService","---- removeFromQueue ----" );
        processQueue();
    }


    /**
     * Process the Upload Queue
     */
    public void processQueue() {
        if (pendingJourneys == null) {
            FileLogger.logInfo("CentralService","JourneysToUpload == null");
            return;
        }

        FileLogger.logInfo("CentralService","processQueue, data size == " + pendingJourneys.size());
        if (pendingJourneys.size() > 0) {
            // An app id of -1 leaves the queue untouched until the next journey is queued or the
            // service starts again.
            if(UserModel.getInstance().getmAppId() == -1) {
                return;
            }
            // A journey queued while the head is uploading or waiting to retry waits for it.
            if (uploading) {
                return;
            }
            uploading = true;
            final ProcessJourneyRequestModel journeyModel = pendingJourneys.get(0);
            // The current app id replaces the one stored with the journey, so a journey saved
            // earlier is sent with the present id.
            journeyModel.setappId(UserModel.getInstance().getmAppId());
            ProcessJourneyRequest upload = new ProcessJourneyRequest(journeyModel);
            upload.setSigned(true);
            upload.setListener(new BaseRequest.Callback() {
                @Override
                public void onResult(BaseRequest request) {
                    FileLogger.logInfo("CentralService","upload journey error code == " + request.getErrorCode());
                    // Error code -1 counts as success and 601 as data too short, and both drop the
                    // journey. uploading is cleared before removeFromQueue because its
                    // processQueue call would otherwise stop at the flag.
                    if (request.getErrorCode() == -1) {
                        uploading = false;
                        removeFromQueue(journeyModel);
                        FileLogger.logInfo("CentralService","upload journey success ! ");
                        refreshHandler.postDelayed(refreshRunnable,8000);
                    } else if(request.getErrorCode() == 601){
                        FileLogger.logInfo("CentralService","journey data is too short ! ");
                        uploading = false;
                        removeFromQueue(journeyModel);
                    } else {
                        FileLogger.logInfo("CentralService","upload journey failed ! ");
                        // Any other code keeps the journey at the head. uploading stays true for
                        // the 30 seconds, so journeys queued meanwhile wait; the retry then sends
                        // the same head again.
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FileLogger.logInfo("CentralService","upload journey failed, reTry ! ");
                                uploading = false;
                                processQueue();
                            }
                        }, 30000);
                    }
                }
            });
            upload.send(SDApplication.getContext());
        }
    }


    private void loadPendingJourneys() {
        // The stored object is cast without a check and may be null. A repeated start command
        // keeps the list in use, whose head may be uploading.
        if (pendingJourneys == null) {
            pendingJourneys = (ArrayList<ProcessJourneyRequestModel>) ObjectStorage.loadObject("pendingJourneys.sdf", SDApplication.getContext());
        }
        FileLogger.logInfo("CentralService","---- loadPendingJourneys ----" );
        processQueue();
    }


    /**
     * Creates and acquires a lock only when the field is null, so repeated start commands do not
     * stack locks. A partial lock keeps the CPU running while the screen is off.
     */
    private void acquireWakeLock() {
        if (this.wakeLock == null) {
            PowerManager localPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            this.wakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            if (this.wakeLock != null) {
                this.wakeLock.acquire();
            }
        }
    }

    /**
     * The field is cleared after release so that the next start command acquires a new lock.
     */
    private void releaseWakeLock() {
        if ((this.wakeLock != null) && (this.wakeLock.isHeld() == true)) {
            Log.i("CentralService","call releaseWakeLock");
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }
}
