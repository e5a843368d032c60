/*
 * Sets up each journey test with a new JourneyTracker singleton and counts its start and stop
 * callbacks. It then feeds the tracker synthetic fixes and accelerometer events through
 * Robolectric's shadow SensorManager and main looper. freshTracker must run first: it clears the
 * static state that outlives a test (singleton, last step time, locate data, recorded points, auto
 * mode) and registers the accelerometer that accel() later sends events for. All fixes from one
 * instance share one longitude counter, so successive fixes move steadily east, and time only
 * moves when idle() runs the looper.
 */
package com.evvirix.journey;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.evvirix.journey.tracker.JourneyTracker;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyRecorder;
import com.evvirix.journey.utils.StepDetector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Shared set-up for the journey SDK tests: a fresh tracker per test, fixes, accelerometer events. */
public class JourneyTestSupport {
    public final Context app = RuntimeEnvironment.getApplication();
    public final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    public final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    public final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Incremented by the listeners set in freshTracker. JUnit builds a new test object, and with
     * it a new support object, for each test, so both counters start at zero.
     */
    public int starts, stops;
    /**
     * Advanced by 0.0001° before each fix: at latitude 30.6 that is 0.0001 × 111 320 m × cos 30.6°
     * ≈ 9.6 m, the 10 m each fix steps east.
     */
    private double lon = 104.06;

    /** The tracker and step detector are process-wide; each test gets a new tracker with its
     * listeners counted. Tests run the SDK instrumented, so its System.currentTimeMillis follows
     * the looper clock. */
    public JourneyTracker freshTracker() throws Exception {
        // The singleton field is cleared by reflection so that getInstance below builds a new
        // tracker instead of handing back the previous test's one.
        Field instance = JourneyTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field step = StepDetector.class.getDeclaredField("lastStepTime");
        step.setAccessible(true);
        step.set(null, 0L);
        JourneyTracker.clearLocateData();
        JourneyRecorder.points.clear();
        JourneyConfig.isAutoMode = true;
        // Registered before the tracker is created; accel() sends every event for this same
        // sensor.
        shadowOf(sensors).addSensor(accelerometer);
        JourneyTracker tracker = JourneyTracker.getInstance();
        tracker.setStartListener(() -> starts++);
        tracker.setStopListener(() -> stops++);
        return tracker;
    }

    /** A fix 10 m further east each time. */
    public Location location(String provider, double speed, float bearing) {
        Location fix = new Location(provider);
        fix.setLatitude(30.6);
        fix.setLongitude(lon += 0.0001);
        fix.setSpeed((float) speed);
        fix.setBearing(bearing);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** The same as the location client hands it to the tracker. */
    public AMapLocation fix(String provider, double speed, float bearing) {
        return new AMapLocation(location(provider, speed, bearing));
    }

    /** Accelerometer reading (m/s²), z up, with gravity 9.81 added on z. */
    public void accel(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, 9.81f + z}).setTimestamp(System.nanoTime()).build());
    }

    public void idle(long ms) {
        // Runs the main-looper tasks due within ms and advances the clock SystemClock reads, which
        // is how tests let the tracker's timers fire.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    public List<Intent> locationBroadcasts() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("LocationChangeReceive".equals(i.getAction())) out.add(i);
        }
        return out;
    }

    public List<String> recordedTypes() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < JourneyRecorder.points.size(); i++) out.add(JourneyRecorder.points.get(i).extra);
        return out;
    }
}
