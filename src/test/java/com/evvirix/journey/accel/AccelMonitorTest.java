package com.evvirix.journey.accel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evvirix.journey.JourneyTestSupport;
import com.evvirix.journey.tracker.JourneyTracker;
import com.evvirix.journey.utils.JourneyRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** Harsh braking and acceleration found by the monitor the tracker starts with a journey. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.evvirix.journey")
public class AccelMonitorTest {
    private final JourneyTestSupport support = new JourneyTestSupport();
    private JourneyTracker tracker;

    @Before
    public void setUp() throws Exception {
        tracker = support.freshTracker();
        tracker.init(support.app);
        tracker.start();
        // Driving at 10 m/s, phone lying flat: the monitor finds gravity.
        second(10);
        second(10);
        support.accel(0, 0, 0);
        for (int t = 0; t < 6; t++) second(10);
        // Speeding up 2 m/s² along x for 2 s: the monitor takes x as the direction of travel.
        support.accel(2, 0, 0);
        second(12);
        second(14);
        support.accel(0, 0, 0);
        second(14);
    }

    @After
    public void tearDown() {
        tracker.stop();
    }

    private void second(double speed) {
        tracker.onLocationChanged(support.fix("gps", speed, 0));
        support.idle(1000);
    }

    private void jolt(float x, float y, long ms) {
        support.accel(x, y, 0);
        support.idle(ms);
        support.accel(0, 0, 0);
    }

    @Test
    public void hardBrakingAndAccelerationAreRecorded() {
        jolt(-4, 0, 1100);          // 0.41 g against travel for 1.1 s
        support.idle(9000);         // events are ignored for 9 s after one
        jolt(4, 0, 1100);
        assertEquals(Arrays.asList("", "52", "51"), support.recordedTypes());   // a timed point, then the events
        // 4 m/s² over the gravity of the steady seconds; the window starts with zeros taken before the first reading
        assertEquals(4 / 9.81, Double.parseDouble(JourneyRecorder.points.get(1).factor), 0.001);
    }

    @Test
    public void weakShortOrSidewaysJoltsAreNotRecorded() {
        jolt(-3.5f, 0, 2000);       // 0.36 g: under 0.375 g
        jolt(-4, 0, 900);           // under 1 s
        support.idle(1000);
        jolt(0, 4, 1100);           // across travel
        assertEquals(Collections.singletonList(""), support.recordedTypes());
    }
}
