/*
 * Checks the tracker's start, point-keeping and stop rules by calling onLocationChanged directly
 * with fixes built by the shared support, each 10 m from the last. Where time matters, the tests
 * advance the looper clock with idle(). setUp gives each test a new tracker that is already
 * initialised and started, so a test's first fixes count towards a journey start; tearDown stops
 * it. Outcomes are read from the start and stop counters, the recorded points and the location
 * broadcasts.
 */
package com.evvirix.journey.tracker;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evvirix.journey.JourneyTestSupport;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyRecorder;
import com.evvirix.journey.utils.StepDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Detection rules of the tracker, fed fixes as the location client hands them over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.evvirix.journey")
public class JourneyTrackerTest {
    private final JourneyTestSupport support = new JourneyTestSupport();
    private JourneyTracker tracker;

    @Before
    public void setUp() throws Exception {
        tracker = support.freshTracker();
        tracker.init(support.app);
        tracker.start();
    }

    @After
    public void tearDown() {
        tracker.stop();
    }

    /**
     * Sends the fixes back to back with no idle between them, so they all carry the same time.
     */
    private void drive(double speed, int fixes) {
        for (int i = 0; i < fixes; i++) tracker.onLocationChanged(support.fix("gps", speed, 0));
    }

    @Test
    public void startNeedsTwoConsecutiveFixesFrom15To200KmH() {
        drive(10, 1);
        drive(4.1, 1);
        drive(10, 1);
        drive(55.1, 1);
        drive(10, 1);
        assertEquals(0, support.starts);
        // 4.1 m/s is 14.76 km/h, under 15, so 10 then 4.1 starts nothing. 4.2 m/s is 15.12 km/h,
        // which makes 10 then 4.2 the pair that starts the journey.
        drive(4.2, 1);
        assertEquals(1, support.starts);
    }

    @Test
    public void autoModeOffIgnoresFixes() {
        JourneyConfig.isAutoMode = false;
        drive(10, 3);
        assertEquals(0, support.starts);
        assertEquals(0, support.locationBroadcasts().size());
    }

    @Test
    public void pointsAreTheFirstGpsFixThenOneEveryTenSecondsAndTurns() {
        // Two fixes in range start the journey, so points are kept from the next fix on.
        drive(10, 2);
        tracker.onLocationChanged(support.fix("gps", 10, 0));      // first point; turn buffer 1/4
        support.idle(9000);
        tracker.onLocationChanged(support.fix("gps", 10, 0));      // under 10 s: not kept; 2/4
        support.idle(1000);
        tracker.onLocationChanged(support.fix("lbs", 10, 0));      // not gps: not kept; 3/4
        tracker.onLocationChanged(support.fix("gps", 11, 350));    // 10 s after the first: kept; 4/4
        assertEquals(2, JourneyRecorder.points.size());
        // The kept point's speed is the fix's float speed written as text.
        assertEquals("11.0", JourneyRecorder.points.get(1).speed);
        tracker.onLocationChanged(support.fix("gps", 10, 0));      // 0° vs 350° is 10°: no turn
        assertEquals(2, JourneyRecorder.points.size());
        for (int bearing = 0; bearing <= 90; bearing += 30) tracker.onLocationChanged(support.fix("gps", 10, bearing));
        // Four points are added here, taking the count from 2 to 6.
        tracker.onLocationChanged(support.fix("gps", 10, 90));     // 0° to 90°: the 4 buffered fixes are kept
        assertEquals(6, JourneyRecorder.points.size());
    }

    @Test
    public void sixHundredSlowFixesInARowStopTheJourney() {
        drive(10, 3);
        drive(2.8, 599);
        // 3 m/s is not slow and resets the run; otherwise 599 + 1 slow fixes would already have
        // stopped the journey.
        drive(3, 1);
        drive(0, 599);
        assertEquals(0, support.stops);
        drive(0, 1);
        assertEquals(1, support.stops);
    }

    @Test
    public void tenMinutesWithoutGpsStopTheJourney() {
        drive(10, 3);
        support.idle(9 * 60 * 1000);
        assertEquals(0, support.stops);
        // This completes ten minutes after the last fix with no gps fix in between.
        support.idle(60 * 1000);
        assertEquals(1, support.stops);
    }

    @Test
    public void stoppingTheLocationClientStopsItsTimersUntilInitStartsThemAgain() {
        tracker.stopLocation();
        support.idle(10 * 60 * 1000);                         // the 40 s and 10 min mode switches
        tracker.init(support.app);
        support.idle(40 * 1000);                              // no journey in 40 s: network mode
        drive(10, 2);
        assertEquals(0, support.starts);
    }

    @Test
    public void thirtyStepsWhileSlowStopTheJourney() {
        drive(10, 3);
        walk(60);                                             // at speed, steps are not counted
        assertEquals(0, support.stops);
        drive(1, 1);
        int before = walk(100);
        // At two readings per step, 0.3 s apart, the 30th step comes near the 60th reading, about
        // 18 s of walking.
        assertEquals(1, support.stops);
        assertEquals(29, before);                             // stopped on the 30th step
    }

    /** Readings swinging 6 m/s² up and down, 0.3 s apart: a step every other reading. Returns the
     * step count before the reading that stopped the journey. */
    private int walk(int readings) {
        int before = 0;
        for (int i = 0; i < readings && support.stops == 0; i++) {
            // Read before each reading, so when the loop ends on a stop it holds the count from
            // before the stopping step.
            before = StepDetector.stepCount;
            support.accel(0, 0, i % 2 == 0 ? 6 : -6);
            support.idle(300);
        }
        return before;
    }

    @Test
    public void tripIsKeptOnlyIfItsTopSpeedsAverage25KmH() {
        drive(6.9, 3);
        drive(0, 600);
        assertEquals(0, support.stops);
        assertEquals(0, JourneyRecorder.points.size());
        // Restarted without freshTracker, so the counters carry over and stops counts only the
        // second trip.
        tracker.stop();
        tracker.init(support.app);
        // 7 m/s is 25.2 km/h, against 24.84 km/h for 6.9 m/s, so only this trip's speeds reach the
        // 25 km/h average.
        drive(7, 3);
        drive(0, 600);
        assertEquals(1, support.stops);
        assertEquals(1, JourneyRecorder.points.size());
    }
}
