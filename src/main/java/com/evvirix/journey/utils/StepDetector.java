/*
 * Counts steps from accelerometer samples. The three axes are mapped and averaged into one value,
 * and each turning point in that value becomes a minimum or maximum peak. A peak counts as a step
 * when its height against the opposite peak passes stepThreshold and fits the previous swing. The
 * count and the last step time are static and shared through the single getInstance object.
 */
package com.evvirix.journey.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class StepDetector  implements SensorEventListener {
    private float[] lastAverages = new float[6];
    private float[] lastSigns = new float[6];
    /**
     * Row 0 holds the last minimum and row 1 the last maximum; only column 0 is used.
     */
    private float[][] peakValues = new float[2][6];
    // peakDiffs holds the peak to peak difference between the two most recent known peaks
    private float[] peakDiffs = new float[6];
    // the lastPeakSide is initially set to -1, the vibrate counter is 0;
    private int lastPeakSide = -1;
    private StepListener listener;
    // the total step counter
    public static int stepCount = 0;
    // set the step threshold
    public static float stepThreshold = 10;
    private static long lastStepTime;
    private static long currentTime;

    // vibration detect
    private int windowSize = 480;
    private float offset = windowSize * 0.5f;
    /**
     * offset = 240 and scales[1] = −(240 × 1/60) = −4, so each axis maps to 240 − 4 × value.
     */
    private float[] scales = {-(windowSize * 0.5f * 0.05098581f), -(windowSize * 0.5f * 0.016666668f)};

    private static StepDetector instance = null;

    /**
     * Get step detector instance
     */
    public static synchronized StepDetector getInstance() {
        if (instance == null)
            instance = new StepDetector();
        return instance;
    }

    private StepDetector() {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        synchronized (this) {
            // only accelerometer events are counted
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float vSum = 0;
                for (int i = 0; i < 3; i++) {
                    vSum += offset + event.values[i] * scales[1];
                }
                // At rest, with z = 9.8 and x = y = 0, this gives (240 + 240 + 200.8) / 3 ≈ 226.9.
                float v = vSum / 3;

                float direction = (v > lastAverages[0] ? 1 : (v < lastAverages[0] ? -1 : 0));
                // A slope sign flip marks a turning point, and the previous average is the
                // extreme. A flat sample after a flat one also matches, because 0 equals −0.
                if (direction == -lastSigns[0]) {
                    // Direction changed
                    int extType = (direction > 0 ? 0 : 1); // minumim or maximum?
                    peakValues[extType][0] = lastAverages[0];
                    float diff = Math.abs(peakValues[extType][0] - peakValues[1 - extType][0]);
                    if (diff > stepThreshold) {
                        // Example: peaks of 230 and 218 give a diff of 12. With a previous swing
                        // of 15, both 12 > 10 and 15 > 4 hold.
                        boolean isAlternating = (diff > (2 * peakDiffs[0] / 3));
                        boolean isNotContra = (peakDiffs[0] > (diff / 3));
                        // Right after a counted step at one extreme, the opposite extreme fails
                        // this check and resets lastPeakSide to −1, so the next extreme of the
                        // first kind can count again.
                        boolean isNotContra2 = (lastPeakSide != 1 - extType);

                        if (isAlternating && isNotContra && isNotContra2) {
                            currentTime = System.currentTimeMillis();
                            if (currentTime - lastStepTime > 500) { // max 120 steps per min
                                // step detect
                                stepCount++;
                                lastPeakSide = extType;
                                lastStepTime = currentTime;
                            }
                        } else {
                            lastPeakSide = -1;
                        }
                    }
                    peakDiffs[0] = diff;
                }
                lastSigns[0] = direction;
                lastAverages[0] = v;

                // for vibrate counter
                if (listener != null) {
                    // Runs for every accelerometer sample, not only when stepCount grows.
                    listener.onStep();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setStepListener(StepListener listener) {
        this.listener = listener;
    }

    public interface StepListener {
        void onStep();
    }

}
