/*
 * Watches the accelerometer to detect harsh acceleration and braking and records them as journey
 * points. startCalibration registers a sensor listener, builds a new AccelCalibration and three
 * CountDownTimers, then starts a 40 ms sampling timer and a 1 s Handler poll. The poll steps
 * through states in order: tracker speed above 4, gravity found, acceleration vector found. After
 * that, each sensor event goes to onSample. onSample subtracts gravity and measures force in
 * multiples of g, opening an event when force crosses brakingThreshold. If the force stays over
 * for accelExceedTime, the peak is classified against the acceleration vector and recorded, and
 * new events are ignored for accelIgnoreTime. Sustained strong force or drift away from gravity
 * triggers stopCalibration then startCalibration.
 */
package com.evvirix.journey.accel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;

import com.evvirix.journey.tracker.JourneyTracker;
import com.evvirix.journey.event.LocationRecord;
import com.evvirix.journey.utils.FileLogger;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyRecorder;
import com.evvirix.journey.utils.JourneyUtils;

import java.util.ArrayList;

public class AccelMonitor {

	private SensorManager sensorManager = null;
	
	/**
	 * Replaced by a fresh instance on each startCalibration, which discards the window and the
	 * learned vectors.
	 */
	private AccelCalibration calibration = null;
	
	private long calibrationDuration = 36000000L; // 10 hours

	// current sensor values
	private float lastX = 0f, lastY = 0f, lastZ = 0f;
	
	// device start state machine
	private boolean gravityFound = false;
	/**
	 * These flags are set by pollRunnable in order (speed, then gravity, then accel vector) and
	 * cleared together in startCalibration.
	 */
	private boolean speedFound = false;
	private boolean accelFound = false;

	// state machine poll interval
	private int pollIntervalMs = 1000;

	// holds sample at peak of an over-threshold event
	private AccelSample peakSample = new AccelSample();

 	/**
 	 * Counts over-threshold samples whose force exceeds 1 g, and resets whenever force drops back
 	 * under brakingThreshold.
 	 */
 	private int recalibrateCount = 0;

	/**
	 * The three timers are created in startCalibration and remain null before its first call.
	 */
	private CountDownTimer calibrationTimer = null;
	private CountDownTimer eventTimer = null;
	private CountDownTimer ignoreTimer = null;

	/**
	 * Bound to the Looper of the thread that constructs the monitor, so the poll runs on that
	 * thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Counts consecutive under-threshold samples whose direction differs from gravity. Unlike the
	 * state flags, startCalibration does not reset it.
	 */
	private int gravityRecalibrateCount = 0;

	// true means an over-threshold event is in progress
	private boolean eventActive = false;
	
	// true means we're ignoring an acceleration or braking event
	private boolean ignoring = false;

	private float peakValue = 0f;
    /**
     * Latest force in multiples of g, read through getLastForce; it stays at its last value while
     * gravity or the accel vector is not yet found.
     */
    private float lastForce = 0f;

	// true means gForce exceeds thresholds
	private boolean overThreshold = false;
	
	/**
	 * Copied from JourneyConfig on each startCalibration, so config changes take effect at the
	 * next calibration.
	 */
	private float brakingThreshold;
	private int accelExceedTime;
	private int accelIgnoreTime;
	private int calibrationCounter;
	private float gravityThreshold;

	private ArrayList<AccelSample> pendingSamples = new ArrayList<>();
	private JourneyTracker tracker;
	private Context context;

	public AccelMonitor(Context context, JourneyTracker tracker) {
		
		// Construction only looks up the sensor service; sensing starts with startCalibration.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.tracker = tracker;
		this.context = context;
	}
	
	public void startCalibration() {
		sensorManager.registerListener(sensorListener, 
												sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
												SensorManager.SENSOR_DELAY_NORMAL);
		
        FileLogger.log("AccelMonitoring", "Calibration started");

		// All state machine flags and event state are cleared, so every calibration starts again
		// by waiting for speed.
		gravityFound = false;
		speedFound = false;
		accelFound = false;
		
        eventActive = false;
        ignoring = false;
        
        lastForce = 0f;
        peakValue = 0f;
        overThreshold = false;

		calibration = new AccelCalibration();

		// Every 40 ms the calibration gets the latest stored sensor values, whatever rate the
		// sensor delivers at. That is about 25 samples a second, so the 4 s window holds about 100
		// and the 90-sample minimum needs about 3.6 s.
		calibrationTimer = new CountDownTimer(calibrationDuration, 40) {

			public void onTick(long l) {

				// add current value to pending buffer
				calibration.addSample(lastX, lastY, lastZ);
			}

			public void onFinish() {

				// Restarting from onFinish keeps sampling going past the 10-hour duration.
				calibrationTimer.start();

			} // Restart the timer

		};
		
		brakingThreshold = JourneyConfig.ConfBrakingThreshold;
		accelExceedTime = JourneyConfig.ConfAccelerationExceedTime;
		accelIgnoreTime = JourneyConfig.ConfAccelerationIgnoreTime;
		calibrationCounter = JourneyConfig.ConfAccelCalibrationCounter;
		gravityThreshold = JourneyConfig.ConfAccelCalibrationGravityThreshold;

		// Cancelled in onSample when force drops below the threshold, so onEventTimeout runs only
		// if the force stays over it for the whole accelExceedTime.
		eventTimer = new CountDownTimer(accelExceedTime, 100) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {

				FileLogger.log("AccelMonitoring", "Event timeout reached");

				onEventTimeout();
			}
		};

		// Ends the ignore period started by onEventTimeout.
		ignoreTimer = new CountDownTimer(accelIgnoreTime, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {

				ignoring = false;

				FileLogger.log("AccelMonitoring","Ignore timeout reached");
			}
		};


		calibrationTimer.start();
		// The first poll runs pollIntervalMs after this call, not immediately.
		schedulePoll(); // state machine to find g and vectors
		pendingSamples.clear();
		FileLogger.log("AccelMonitoring", "Calibration start state machine");
	}
	
	public void stopCalibration() {

		// Removes the pending poll, so pollRunnable stops reading this calibration.
		cancelPoll();

		sensorManager.unregisterListener(sensorListener);
		
        FileLogger.log("AccelMonitoring", "stopped");
		
		if (calibrationTimer != null) {
			calibrationTimer.cancel();
		}
		if (eventTimer != null) {
			eventTimer.cancel();
		}
		if (ignoreTimer != null) {
			ignoreTimer.cancel();
		}

		pendingSamples.clear();
	}

    public float getLastForce() {
        return lastForce;
    }

	// called when gForce has exceeded threshold for the event timeout
	private void onEventTimeout() {
		
		// The event ends here even if force is still high. overThreshold stays true, so a new
		// event needs the force to drop below the threshold and rise again.
		eventActive = false;
		
        String peakStr = peakValue + " x:" + peakSample.x + " y:" + peakSample.y + " z:" + peakSample.z;

		// accel vector found, check if accelerating or braking
		if (accelFound) {

			// cosine between current max sample and acceleration vector
			float accelCosine = peakCosine();
			
			// A cosine within ±0.5 means the peak lies between 60 and 120 degrees from the
			// acceleration vector, so it is only logged.
			if (accelCosine <= 0.5f && accelCosine >= -0.5f) {
				// unrelated, ignore
				FileLogger.log("AccelMonitoring", "peak detected: " + peakStr);
			} else {

				// accel&decel
				boolean syncedWithAccelerating = (accelCosine > 0.5f);

				// The learned vector may come from braking. A peak aligned with a braking vector
				// (isAccelerating false, cosine above 0.5) counts as braking. A peak opposite to
				// it (cosine below -0.5) counts as acceleration.
				if (calibration.isAccelerating != syncedWithAccelerating) {
					// check braking event, braking is negative acceleration
					
					FileLogger.log("AccelMonitoring", " *********************************************************");
					FileLogger.log("AccelMonitoring", " *********************************************************");
					FileLogger.log("AccelMonitoring", " *********************************************************");
					FileLogger.log("AccelMonitoring", " ******************  high braking: " + peakStr);
					FileLogger.log("AccelMonitoring", " *********************************************************");
					FileLogger.log("AccelMonitoring", " *********************************************************");
					FileLogger.log("AccelMonitoring", " *********************************************************");
                    // The location is read when the event times out, not when the peak occurred.
                    JourneyRecorder.addPoint(new LocationRecord(tracker.getCurrentLocation(), peakValue, JourneyUtils.JOURNEY_TYPE.HIGH_BRAKING), context);

				} else {
					// acceleration event

					FileLogger.log("AccelMonitoring", " *********************************************************");
					FileLogger.log("AccelMonitoring", " *********************************************************");
					FileLogger.log("AccelMonitoring", " *********************************************************");
					FileLogger.log("AccelMonitoring", " ******************  high acceleration: " + peakStr);
					FileLogger.log("AccelMonitoring", " *********************************************************");
					FileLogger.log("AccelMonitoring", " *********************************************************");
					FileLogger.log("AccelMonitoring", " *********************************************************");
					JourneyRecorder.addPoint(new LocationRecord(tracker.getCurrentLocation(), peakValue, JourneyUtils.JOURNEY_TYPE.HIGH_ACCEL), context);

				}
			}
		} else {

			FileLogger.log("AccelMonitoring", "peak detected: " + peakStr);
		}

		// Every branch reaches here, so any event timeout starts the ignore period, recorded or
		// not.
		ignoring = true;
		ignoreTimer.start();
		pendingSamples.clear();
		FileLogger.log("AccelMonitoring", "ignoring high accel for a while");
	}

	// sample accel values allowing for gravity vector, called for each sensor update once calibrated
	private void onSample(float x, float y, float z) {

		// if no gravity, ignore sample
		if (!gravityFound) return;
		
		// remove gravity from sample recieved
		float deltaX = x - calibration.gravity.x;
		float deltaY = y - calibration.gravity.y;
		float deltaZ = z - calibration.gravity.z;
		
		// get force of event
        lastForce = (float) Math.sqrt(deltaX*deltaX + deltaY*deltaY + deltaZ*deltaZ) / AccelCalibration.gravityMagnitude;

		// are we above threshold?
		if (lastForce > brakingThreshold) {

			// notify if moved from under to over threshold
			if (!overThreshold) {

				// Set on crossing even while ignoring, so a crossing that started during the
				// ignore period cannot open an event later while force stays high.
				overThreshold = true;

				// Peak state is seeded from the crossing sample, so the peak is never lower than
				// the force that opened the event.
				if (!eventActive && !ignoring) {

					peakValue = lastForce;
					peakSample.x = deltaX;
					peakSample.y = deltaY;
					peakSample.z = deltaZ;

					eventActive = true;
					eventTimer.start();
					FileLogger.log("AccelMonitoring","Event timeout started");
				}
			}
			
			if (eventActive) {
				// record extreme event force and position for later
				if (lastForce > peakValue) {
					peakValue = lastForce;
					peakSample.x = deltaX;
					peakSample.y = deltaY;
					peakSample.z = deltaZ;
				}
			}

			// With calibrationCounter 50, the count reaches 51 after 51 samples above 1 g; the
			// next over-threshold sample then triggers recalibration.
			if(recalibrateCount > calibrationCounter) {

				stopCalibration();

				FileLogger.log("AccelMonitoring","We need to Recalibrate counter="+recalibrateCount);

				startCalibration();
				recalibrateCount = 0;
				// Returns before storing the sample, since startCalibration has already reset the
				// state.
				return;

			} else {

				if(lastForce > 1) recalibrateCount++;
			}

            pendingSamples.add(new AccelSample(deltaX, deltaY, deltaZ));

		} else {
			
			// reset recalibrate count
			recalibrateCount = 0;

			// notify we've dropped back under threshold
			if (overThreshold) {
				// Dropping below the threshold before the timeout abandons the event, so short
				// spikes are never classified or recorded.
				overThreshold = false;

				eventActive = false;
				eventTimer.cancel();
				FileLogger.log("AccelMonitoring", "Event timeout stopped");
			}
			
			// if we're not braking, and at a steady g force, then check calibration
			float gravityCos = gravityCosine(x, y, z);

			// This compares the raw sample, gravity included, against the gravity vector; a low
			// cosine means the device orientation has moved.
			if (gravityCos < gravityThreshold) {
				
				gravityRecalibrateCount++;

				// Recalibration needs more than calibrationCounter such samples in a row; one
				// sample close to gravity resets the count.
				if (gravityRecalibrateCount > calibrationCounter) {

					gravityRecalibrateCount = 0;

					FileLogger.log("AccelMonitoring", "Gravity recalibration=" + gravityCos);

					stopCalibration();
					startCalibration();
				}
			} else {

				gravityRecalibrateCount = 0;
			}

            // Cleared on every under-threshold sample, so it holds only the current over-threshold
            // run.
            pendingSamples.clear();
		}
		
	}

	// returns the cosine between peak sample and acceleration vector
	private float peakCosine() {
		
		// Squared magnitudes; their square roots and the dot product give the cosine of the angle
		// between peak and accel vector.
		double peakMag = peakSample.x * peakSample.x + 
								peakSample.y * peakSample.y + 
								peakSample.z * peakSample.z;

		double accelMag = calibration.accelVector.x * calibration.accelVector.x + 
							calibration.accelVector.y * calibration.accelVector.y + 
							calibration.accelVector.z * calibration.accelVector.z;

		double peakAccel = peakSample.x * calibration.accelVector.x + 
								peakSample.y * calibration.accelVector.y + 
								peakSample.z * calibration.accelVector.z;

		return (float)(peakAccel / (Math.sqrt(peakMag) * Math.sqrt(accelMag)));
	}
	
	// returns the cosine between the sample and the gravity vector
	private float gravityCosine(float x, float y, float z) {
		
		double gravityMag = calibration.gravity.x * calibration.gravity.x + 
								calibration.gravity.y * calibration.gravity.y + 
								calibration.gravity.z * calibration.gravity.z;

		double peakGravity = x * calibration.gravity.x + 
								y * calibration.gravity.y + 
								z * calibration.gravity.z;

		double sampleGravityMag = Math.sqrt(x*x + y*y + z*z);
		
		// Result is in [-1, 1]; 1 means the sample points exactly along gravity.
		return (float)(peakGravity / (sampleGravityMag * Math.sqrt(gravityMag)));
	}
	
	private void schedulePoll() {
		// Posts a single run; pollRunnable reposts itself at its end, which is what cancelPoll
		// removes.
		handler.postDelayed(pollRunnable, pollIntervalMs);
	}
	
	private void cancelPoll() { handler.removeCallbacks(pollRunnable); }

	private final SensorEventListener sensorListener = new SensorEventListener() {

		// called for every updated sensor recording received
		@Override
		public void onSensorChanged(SensorEvent event) {
			
			// update accel values and check for braking event
			lastX = event.values[0];
			// Values are always stored, even during calibration, because calibrationTimer reads
			// them on its own schedule.
			lastY = event.values[1];
			lastZ = event.values[2];

			// Detection waits for the state machine to finish; until then events only feed the
			// calibration timer.
			if (gravityFound && accelFound) {

				onSample(lastX, lastY, lastZ);
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

    Runnable pollRunnable = new Runnable() {
		public void run() {

			// Uses the same clock as AccelSample timestamps, so the window cutoffs line up with
			// the samples.
			long ts = SystemClock.elapsedRealtime();

			// update window
			calibration.updateWindow(ts);
			
			// Each poll advances at most one state, so full calibration takes at least three
			// polls.
			if (!speedFound) {

				FileLogger.log("AccelMonitoring", "StateMachine=Speed");
				// check speed first
				if (JourneyTracker.getCurrentSpeed() > 4) {

					speedFound = true;
				}
				
			} else if (!gravityFound) {

                FileLogger.log("AccelMonitoring", "StateMachine=Gravity");
				// got speed, check for g vector
				if (calibration.findGravity(ts) != null) {

					gravityFound = true;
					FileLogger.log("AccelMonitoring", "g vector found: " + ts + ", x: " + calibration.gravity.x + ", y: " + calibration.gravity.y + ", z: " + calibration.gravity.z);
				}
				
			} else if (!accelFound) {

				FileLogger.log("AccelMonitoring", "StateMachine=Accel Vector");
				// have G, check for accel vector
				if (calibration.findAccelVector(ts) != null) {

					accelFound = true;
					String vectorStr = ts + ", x: " + calibration.accelVector.x + ", y: " + calibration.accelVector.y + ", z: " + calibration.accelVector.z;
					
					if (calibration.isAccelerating) FileLogger.log("AccelMonitoring","acceleration vector found:" + vectorStr);
					
					else FileLogger.log("AccelMonitoring","braking vector found:" + vectorStr);

                    FileLogger.log("AccelMonitoring", "StateMachine=Complete");

				}
			}

            // Reposts after completion too, so the window keeps updating while detection runs.
            schedulePoll();
		}
	};

}
