/*
 * Runs JourneyService under Robolectric with location permission granted and GPS enabled, then
 * feeds GPS fixes through the shadowed LocationManager. Each test checks a different point: when a
 * journey starts and that every fix is broadcast, that repeated start commands keep one tracker,
 * that destroying the service ends the journey and restarts the service, and that the restart
 * still goes foreground when foreground mode is off. Static tracker and config state is reset
 * around each test.
 */
package com.evvirix.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;

import com.evvirix.journey.tracker.JourneyTracker;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The journey service as CentralService starts it, with fixes fed to Android's LocationManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.evvirix.journey")
public class JourneyServiceTest {
    /**
     * Shared helper that gives the app and LocationManager, builds fixes, runs idle loopers, and
     * counts journey starts, stops and location broadcasts.
     */
    private final JourneyTestSupport support = new JourneyTestSupport();
    private ServiceController<JourneyService> service;

    @Before
    public void setUp() throws Exception {
        support.freshTracker();
        // Permission and provider are set before the service is created, so they are in place when
        // it starts asking for locations.
        shadowOf((Application) support.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(support.locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Flags 0 and start id 1, as a first start from outside.
        service = Robolectric.buildService(JourneyService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        JourneyTracker.getInstance().stop();
        // isForeground is a static, so the value one test sets would otherwise carry into the
        // next.
        JourneyConfig.isForeground = true;
    }

    /** Feeds one GPS fix and waits until the location client has handed it to the tracker. */
    private void gpsFix(double speed) throws InterruptedException {
        // Polls up to 1000 times, 10ms apart (about 10s), until the service has registered a
        // location listener.
        for (int i = 0; i < 1000 && shadowOf(support.locations).getLocationUpdateListeners().isEmpty(); i++) {
            support.idle(0);
            Thread.sleep(10);
        }
        support.idle(1000);   // the client drops a fix no later than its own start
        int before = support.locationBroadcasts().size();
        shadowOf(support.locations).simulateLocation(support.location(LocationManager.GPS_PROVIDER, speed, 0));
        // Waits up to the same limit for the broadcast count to grow past its value before the
        // fix.
        for (int i = 0; i < 1000 && support.locationBroadcasts().size() == before; i++) {
            support.idle(0);
            Thread.sleep(10);
        }
    }

    @Test
    public void drivingFixesStartAJourneyAndEachFixIsBroadcast() throws Exception {
        assertEquals(JourneyConfig.JourneyServiceNotificationId, shadowOf(service.get()).getLastForegroundNotificationId());
        gpsFix(10);
        // The first driving fix alone does not start a journey; the second one does.
        assertEquals(0, support.starts);
        gpsFix(10);
        assertEquals(1, support.starts);
        List<Intent> sent = support.locationBroadcasts();
        assertEquals(2, sent.size());
        // These coordinates, within 0.01, come from the fixes built by support.location.
        assertEquals(30.6, sent.get(1).getDoubleExtra("latitude", 0), 0.01);
        assertEquals(104.06, sent.get(1).getDoubleExtra("longitude", 0), 0.01);
    }

    @Test
    public void repeatedStartCommandsKeepOneTracker() throws Exception {
        // Start ids 2 and 3 go to the same running service, on top of id 1 from setUp.
        service.startCommand(0, 2).startCommand(0, 3);
        gpsFix(10);
        gpsFix(10);
        // The extra wait and idle give any second listener time to deliver; there must still be
        // exactly two broadcasts and one start.
        Thread.sleep(500);
        support.idle(0);
        assertEquals(2, support.locationBroadcasts().size());
        assertEquals(1, support.starts);
    }

    @Test
    public void destroyingTheServiceEndsTheJourneyAndRestartsIt() throws Exception {
        gpsFix(10);
        gpsFix(10);
        gpsFix(10);
        // After three driving fixes, the recorder holds one point.
        assertEquals(1, JourneyRecorder.points.size());
        service.destroy();
        assertEquals(1, support.stops);
        boolean restarted = false;
        // Looks through every started-service intent for one aimed at JourneyService.
        for (Intent i : shadowOf((Application) support.app).getAllStartedServices()) {
            restarted |= JourneyService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(restarted);
    }

    @Test
    public void withForegroundModeOffTheRestartedServiceStillGoesForeground() {
        JourneyConfig.isForeground = false;
        service.destroy();      // restarts itself through startForegroundService
        JourneyService restarted = Robolectric.buildService(JourneyService.class,
                shadowOf((Application) support.app).getNextStartedService()).create().startCommand(0, 1).get();
        // The restarted service must go foreground with the same notification id even though
        // isForeground is false.
        assertEquals(JourneyConfig.JourneyServiceNotificationId, shadowOf(restarted).getLastForegroundNotificationId());
    }
}
