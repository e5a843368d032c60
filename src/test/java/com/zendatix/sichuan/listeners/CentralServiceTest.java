/*
 * Runs the app's journey path under Robolectric against the in-memory Backend. Each test signs in
 * a new account and starts CentralService, then records a drive through JourneyRecorder and fires
 * the tracker's stop listener. It then waits until the queue stored in pendingJourneys.sdf is
 * empty and checks what the backend kept and what the app broadcast. Recorded points, the
 * auto-mode flag, the tracker singleton and the backend outlive a test, so signIn prepares them
 * before each one. Started services and broadcasts are read back from the shadow application
 * through started() and sent().
 */
package com.zendatix.sichuan.listeners;

import static com.zendatix.sichuan.activity.AccountFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.evvirix.journey.JourneyService;
import com.evvirix.journey.event.LocationRecord;
import com.evvirix.journey.tracker.JourneyTracker;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyRecorder;
import com.zendatix.sichuan.R;
import com.zendatix.sichuan.activity.AccountFixture;
import com.zendatix.sichuan.activity.MainActivity;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.GetJourneyListRequestModel;
import com.zendatix.sichuan.request.GetJourneyListRequest;
import com.zendatix.sichuan.utilities.ObjectStorage;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/** The app side of journeys: CentralService starts the journey service, queues each stopped journey and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class CentralServiceTest {

    /**
     * The account signIn creates; the relogin test posts a login with the same pair to make this
     * device's session stale.
     */
    private static final String TEL = "13912340021", PASSWORD = "drive2024";
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = AccountFixture.fresh();
        AccountFixture.account(backend, TEL, PASSWORD);
        AccountFixture.signIn(TEL, PASSWORD);
        // The recorded points are a static list, so leftovers from an earlier test are cleared
        // here; the upload test also expects the list empty after an upload.
        JourneyRecorder.points.clear();
        // The settings test switches automatic journeys off through the checkbox; setting the flag
        // here starts every test with them on.
        JourneyConfig.isAutoMode = true;
    }

    @Test
    public void mainStartsCentralServiceWhichStartsTheJourneyServiceInTheForeground() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // started() consumes the shadow's queue of started services up to the first CentralService
        // intent, so the service is built with the intent MainActivity sent.
        Intent central = started(CentralService.class);
        ServiceController<CentralService> centralService = Robolectric.buildService(CentralService.class, central).create().startCommand(0, 1);
        assertEquals(1, shadowOf(centralService.get()).getLastForegroundNotificationId());

        ServiceController<JourneyService> journeyService = Robolectric.buildService(JourneyService.class, started(JourneyService.class))
                .create().startCommand(0, 1);
        centralService.startCommand(0, 2); // a second start command starts it, and so inits and starts the tracker, again
        // Consumes the queue up to the JourneyService intent the second start command sent;
        // started() throws if that command sent none.
        started(JourneyService.class);
        journeyService.startCommand(0, 2);
        Notification notification = shadowOf(journeyService.get()).getLastForegroundNotification();
        assertEquals(1091, shadowOf(journeyService.get()).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("安全驾驶好帮手", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // JourneyTracker is a singleton that outlives this test's services, so the tracker started
        // here is stopped.
        JourneyTracker.getInstance().stop();
    }

    @Test
    public void aStoppedJourneyIsUploadedListedByTheServerAndThenRefreshIsBroadcast() throws Exception {
        central();
        // drive(25) spans 120 s and about 2 km, past Backend.processJourney's limits of 60 s and
        // 0.5 km, so the server keeps the journey.
        drive(25);
        until(() -> queue().isEmpty());
        assertEquals(1, backend.user(TEL).journeys.size());
        assertTrue(JourneyRecorder.points.isEmpty());

        GetJourneyListRequestModel model = new GetJourneyListRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        GetJourneyListRequest list = new GetJourneyListRequest(model);
        list.setSigned(true);
        final boolean[] done = {false};
        list.setListener(r -> done[0] = true);
        list.send(app);
        until(() -> done[0]);
        assertEquals(1, list.getResponseJson().getJSONArray("journeys").length());

        // The refresh broadcast is expected only once the main looper has run 8 seconds further,
        // not at the moment the upload ends.
        assertFalse(sent("RefreshDataReceive"));
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(sent("RefreshDataReceive"));
    }

    @Test
    public void eachJourneyIsSentOnceThoughTheServiceStartsAgainAndAnotherStopsWhileOneIsUploading() {
        ServiceController<CentralService> centralService = Robolectric.buildService(CentralService.class).create().startCommand(0, 1);
        drive(25);
        centralService.startCommand(0, 2);
        drive(20);
        until(() -> queue().isEmpty());
        // Backend stores a start time it already holds only once, and the two drives start about
        // 25 s apart. Two entries therefore mean neither journey was lost, and the two refresh
        // broadcasts mean one per journey.
        assertEquals(2, backend.user(TEL).journeys.size());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> "RefreshDataReceive".equals(i.getAction())).count());
    }

    @Test
    public void aJourneyTheServerFindsTooShortIsDropped() {
        central();
        drive(3); // 10 s: the server answers 601
        // The refused journey is expected to leave the queue rather than wait for a retry.
        until(() -> queue().isEmpty());
        assertTrue(backend.user(TEL).journeys.isEmpty());
    }

    @Test
    public void aJourneyRefusedForAnotherReasonIsKeptAndSentAgain30sLater() throws Exception {
        central();
        // the user signs in on another phone: this one's session is stale and the server answers 102
        AccountFixture.post("login", new JSONObject().put("tel", TEL).put("passWord", PASSWORD));
        drive(25);
        // The 102 answer is expected to broadcast the relogin action while the journey stays
        // queued for a later try.
        until(() -> sent("com.zendatix.sichuan.LOGINAGAINBROADCAST"));
        assertEquals(1, queue().size());

        AccountFixture.signIn(TEL, PASSWORD);
        // Waits until the app holds the backend's current secret, so the retry is signed with the
        // new session and not answered 102 again.
        until(() -> backend.user(TEL).secret.equals(UserModel.getInstance().getSecretKey()));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        until(() -> queue().isEmpty());
        assertEquals(1, backend.user(TEL).journeys.size());
    }

    @Test
    public void withAutomaticJourneysTurnedOffInSettingsTheTrackerIgnoresFixes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.auto_check_cb).performClick();
        JourneyTracker.getInstance().setContext(app);
        // A location handed straight to the tracker before the service exists; with automatic
        // journeys off, no LocationChangeReceive is expected.
        JourneyTracker.getInstance().onLocationChanged(new AMapLocation("gps"));
        JourneyConfig.isAutoMode = true; // a new process, as after a restart: the service reads the setting
        central();
        // With the flag forced back on, this location stays silent only if the started service has
        // read the saved setting.
        JourneyTracker.getInstance().onLocationChanged(new AMapLocation("gps"));
        assertFalse(sent("LocationChangeReceive"));

        main.findViewById(R.id.auto_check_cb).performClick();
        JourneyTracker.getInstance().onLocationChanged(new AMapLocation("gps"));
        assertTrue(sent("LocationChangeReceive"));
    }

    // ------------------------------------------------------------------------------------------

    private static CentralService central() {
        return Robolectric.buildService(CentralService.class).create().startCommand(0, 1).get();
    }

    /** A drive at 16 m/s with a fix every 5 s, recorded as the tracker records it, then the tracker's stop. */
    private void drive(int fixes) {
        // Places the drive in the past: samples fall at t0, t0 + 5 s and so on, the last one 5 s
        // before now, so drive(25) starts 125 s ago and spans 120 s.
        long t0 = System.currentTimeMillis() - 5000L * fixes;
        for (int i = 0; i < fixes; i++) {
            AMapLocation fix = new AMapLocation("gps");
            // Each step adds 0.000125° of latitude and 0.000875° of longitude, about 85 m at this
            // latitude. So drive(3) covers about 170 m in 10 s and drive(20) about 1.6 km in 95 s.
            fix.setLatitude(30.657 + 0.000125 * i);
            fix.setLongitude(104.08 + 0.000875 * i);
            fix.setSpeed(16);
            LocationRecord record = new LocationRecord(fix, 0f, "");
            record.timestamp = t0 + 5000L * i;
            JourneyRecorder.addPoint(record, app);
        }
        // Calls the stop listener directly, so the journey ends as soon as its points are
        // recorded.
        JourneyTracker.getInstance().getStopListener().onJourneyStop();
    }

    private List<?> queue() {
        return (List<?>) ObjectStorage.loadObject("pendingJourneys.sdf", app);
    }

    private Intent started(Class<?> service) {
        // getNextStartedService removes each intent it returns, so intents before the match are
        // discarded and a second lookup for the same service needs a second start.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (service.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(service.getName() + " was not started");
    }

    private boolean sent(String action) {
        // The shadow keeps every broadcast sent during the test, so a match may come from an
        // earlier step of it.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }
}
