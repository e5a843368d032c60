package com.evvirix.journey.accel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;

import com.evvirix.journey.location.ALocationManager;
import com.evvirix.journey.model.JourneyData;
import com.evvirix.journey.utils.AccelLog;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyUtils;

import java.util.ArrayList;

/**
 * AccelMonitoring
 * 
 * The class is responsible for detecting high acceleration event from 
 * accelerometer sensor.
 * 
 * The algorithm consists of several steps. Flow of the algorithm is 
 * realized as {@link #stateMachine}.
 * 
 * After initial calibration it recognizes high accelerations as:
 * 	- a = sqrt((x-gx)^2 + (y-gy)^2 + (z-gz)^2) / g
 * 		where (gx, gy, gz) is the calibrated gravity vector
 * 
 * Parameters for the algorithm are listed in ACCEL constants.
 */
public class AccelMonitoring {
	private static final String TAG = "AccelMonitoring";	
	
	private SensorManager mySensorManager = null;
	private AccelCalibration mAccelalibration = null;
	/**
	 * 1000*3600*10 = 36,000,000 ms, computed in int and then widened to long.
	 */
	private long maxTime = 1000*3600*10;		// 10 h			
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
	private boolean gFound = false;				// true - if we found the G vector 
	private boolean gSpeed = false;				// true - if we reached the speed threshold
	private boolean calibrationDone  = false;	// true - if we measured acceleration vector (max or min)
	private int mInterval = 1000;				// state machine update interval
	private ALocationManager locationManager;	
	private Context context;
	private float ACCELERATION_THRESHOLD;			// G
	private int ACCEL_DETECTION_TIMEOUT;			// ms
	private int ACCEL_EVENT_REPEAT_TIMEOUT;			// ms
	private int ACCEL_CALIBRATION_COUNTER;			
	private float ACCEL_CALIBRATION_THRESHOLD;      
	private AccelData highAccelVect = new AccelData();
	private int mRecalibrateMonitoring = 0;
	
	private CountDownTimer mTimerAccelInterval = null;
	private CountDownTimer mTimerDetection = null;	// listens for event if detected
	private CountDownTimer mTimerIgnore = null;		// ignores acceleration events for a specific time if it was recognized
	private Handler mHandler = new Handler();
	private int mGravityCalibrationCounter = 0;
	
	private boolean highAccelerationWaitForTimeout = false;
	private boolean ignoreAccelEvents = false;
	private float accelValueG = 0;
	private float accelValueEventG = 0;
	private boolean accelHigh = false;
	
	private ArrayList<AccelData> highAccelBuffer = new ArrayList<AccelData>();
	
	public AccelMonitoring(Context context, ALocationManager lManager){
		mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		locationManager = lManager;
		this.context = context; 
	}
	
	/**
	 * Start the monitoring, register for accelerometer events
	 * and start the calibration state machine.
	 */
	public void start(){
		mySensorManager.registerListener(mySensorEventListener, mySensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
		
		AccelLog.LogMessage(TAG, "Calibration started");

		// Clearing every flag and creating a new AccelCalibration makes a restart recalibrate from
		// scratch.
		gFound = false;
		gSpeed = false;
		calibrationDone = false;
		highAccelerationWaitForTimeout = false;
		ignoreAccelEvents = false;
		accelValueG = 0;
		accelValueEventG = 0;
		accelHigh = false;
		mAccelalibration = new AccelCalibration();
		// Samples the latest sensor values at a fixed 40 ms rate, whatever the sensor's own rate.
		// onFinish restarts the timer, so sampling continues until stop().
		mTimerAccelInterval = new CountDownTimer(maxTime, 40 /* 25Hz */ ) {
		     public void onTick(long millisUntilFinished) {
		    	 mAccelalibration.newAccelData(lastX, lastY, lastZ);
		     }

		     public void onFinish() {
		    	mTimerAccelInterval.start();
		     }
		  };
		  
		  // Setup parameters from Constants
		  ACCELERATION_THRESHOLD = JourneyConfig.ConfBrakingThreshold;
		  ACCEL_DETECTION_TIMEOUT = JourneyConfig.ConfAccelerationExceedTime;
		  ACCEL_EVENT_REPEAT_TIMEOUT = JourneyConfig.ConfAccelerationIgnoreTime;
		  ACCEL_CALIBRATION_COUNTER = JourneyConfig.ConfAccelCalibrationCounter;
		  ACCEL_CALIBRATION_THRESHOLD = JourneyConfig.ConfAccelCalibrationGravityThreshold;   
		  
		  // The config values are read before the timers are built, because a CountDownTimer fixes
		  // its duration at construction.
		  mTimerDetection = new CountDownTimer(ACCEL_DETECTION_TIMEOUT, 100 ) {
		     public void onTick(long millisUntilFinished) {}

		     public void onFinish() {
		    	AccelLog.LogMessage(TAG, "Event timeout reached");
		    	peakDetected();
		     }
		  };
		  
		  mTimerIgnore = new CountDownTimer(ACCEL_EVENT_REPEAT_TIMEOUT, 1000 ) {
		     public void onTick(long millisUntilFinished) {}

		     public void onFinish() {
		    	ignoreAccelEvents = false;
		    	AccelLog.LogMessage(TAG, "Ignore timeout reached");
		     }
		  };
		  
		  mTimerAccelInterval.start();
		  startStateMachine();
		  
		  highAccelBuffer.clear();
		  AccelLog.LogMessage(TAG, "Calibration start state machine");
	}
	
	/**
	 * Flags are left as they are here; start() resets them.
	 */
	public void stop(){
		stopStateMachine();
		mySensorManager.unregisterListener(mySensorEventListener);
		AccelLog.LogMessage(TAG, "stopped");
		
		if(mTimerAccelInterval != null){
			mTimerAccelInterval.cancel();
		}
		if(mTimerDetection != null){
			mTimerDetection.cancel();
		}
		if(mTimerIgnore != null){
			mTimerIgnore.cancel();
		}
		
		highAccelBuffer.clear();
	}	
	
	
	/**
	 * accelerometer updates 
	 * keeps the latest accelerometer values. 
	 */
	private final SensorEventListener mySensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent se) {
			lastX = se.values[0];
            lastY = se.values[1];
            lastZ = se.values[2];
            // Peak detection starts only after both the gravity vector and the calibration vector
            // exist, because it subtracts gVect and classifies against calibrationVector.
            if(gFound && calibrationDone){
            	// calibration is complete, look for peaks
            	runPeakDetection(lastX, lastY, lastZ);
            }
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	/**
	 * Update state machine:
	 * State Machine:
	 *  - Speed (wait until the speed threshold is reached)
	 *  - Gravity (look for the G vector)
	 *  - Accel Vector (look for the acceleration or braking vector)
	 */
    Runnable stateMachine = new Runnable() {
    	// Stages run strictly in order: speed, then gravity, then the acceleration vector. Each
    	// run advances at most one stage. The runnable reposts itself even after calibration, so
    	// the window buffer keeps updating.
    	public void run() {
    		long currentTime = SystemClock.elapsedRealtime();
    		mAccelalibration.updateWindowBuffer(currentTime);
    		if(!gSpeed){
    			AccelLog.LogMessage(TAG, "StateMachine=Speed");
    			float speed = ALocationManager.getCurrentSpeed();
    			// Gravity calibration does not begin until the reported speed is strictly above 4.
    			if(speed > 4){
    				gSpeed = true;
    			}
    		}
    		else if(!gFound){
    			AccelLog.LogMessage(TAG, "StateMachine=Gravity");
    			if(mAccelalibration.lookForG(currentTime) != null){
    				gFound = true;
    				AccelLog.LogMessage(TAG, "g vector found: "+currentTime
    						+", x: "+mAccelalibration.gVect.x+
							", y: "+mAccelalibration.gVect.y+
							", z: "+mAccelalibration.gVect.z 
							);
    			}
    		}
    		else if(!calibrationDone){
    			AccelLog.LogMessage(TAG, "StateMachine=Accel Vector");
    			if(mAccelalibration.lookForAccelVector(currentTime) != null){
    				calibrationDone = true;    				
    				String vectorLog = currentTime+
						", x: "+mAccelalibration.calibrationVector.x+
						", y: "+mAccelalibration.calibrationVector.y+
						", z: "+mAccelalibration.calibrationVector.z;
    				if(mAccelalibration.calibrationIsAcceleration){
    					AccelLog.LogMessage(TAG, "acceleration vector found:" + vectorLog);
    				} else {
    					AccelLog.LogMessage(TAG, "braking vector found:" + vectorLog);
    				}
    				AccelLog.LogMessage(TAG, "StateMachine=Complete");
    			}
    		}
    		// This repost keeps the loop alive until stopStateMachine removes the callback.
    		mHandler.postDelayed(stateMachine, mInterval);
    	}
    };
    
    /**
     * Stays 0 until calibration completes, because it is only updated from runPeakDetection.
     */
    public float getLastValue(){
    	return accelValueG;
    }
	
    /**
     * High acceleration was detected
     */
    private void peakDetected(){
    	highAccelerationWaitForTimeout = false;
		String logVectStr = accelValueEventG+" x:"+highAccelVect.x+" y:"+highAccelVect.y+" z:"+highAccelVect.z;
		if(calibrationDone){
			float cosA = getCosA();
			// Between -0.5 and 0.5 the event is 60 to 120 degrees off the calibration axis. It
			// counts as neither acceleration nor braking, so it is only logged.
			if(cosA <= 0.5 && cosA >= -0.5){
				AccelLog.LogMessage(TAG, "peak detected: "+logVectStr);
			}
			else{
				// eventIsAcc is true when the event points along the calibration vector. If
				// calibration found a braking vector, that same direction means braking, so the
				// result flips by comparing with calibrationIsAcceleration.
				boolean eventIsAcc = (cosA > 0.5) ? true : false;
				if(mAccelalibration.calibrationIsAcceleration != eventIsAcc){
					AccelLog.LogMessage(TAG, " *********************************************************");
					AccelLog.LogMessage(TAG, " *********************************************************");
					AccelLog.LogMessage(TAG, " *********************************************************");
					AccelLog.LogMessage(TAG, " ******************  high braking: "+logVectStr);
					AccelLog.LogMessage(TAG, " *********************************************************");
					AccelLog.LogMessage(TAG, " *********************************************************");
					AccelLog.LogMessage(TAG, " *********************************************************");
					
					JourneyData jData = new JourneyData(locationManager.getLastLocation(), accelValueEventG, "52");
					JourneyUtils.addNewJourney(jData, context);
				}
				else{
					AccelLog.LogMessage(TAG, " *********************************************************");
					AccelLog.LogMessage(TAG, " *********************************************************");
					AccelLog.LogMessage(TAG, " *********************************************************");
					AccelLog.LogMessage(TAG, " ******************  high acceleration: "+logVectStr);
					AccelLog.LogMessage(TAG, " *********************************************************");
					AccelLog.LogMessage(TAG, " *********************************************************");
					AccelLog.LogMessage(TAG, " *********************************************************");
					
					JourneyData jData = new JourneyData(locationManager.getLastLocation(), accelValueEventG, "51");
					JourneyUtils.addNewJourney(jData, context);
				}
			}
		}
		else{
			AccelLog.LogMessage(TAG, "peak detected: "+logVectStr);
		}
		//Stop listening for new acceleration events
		ignoreAccelEvents = true;
		// mTimerIgnore's onFinish clears ignoreAccelEvents, so new events are suppressed for
		// ACCEL_EVENT_REPEAT_TIMEOUT ms after each report.
		mTimerIgnore.start();
		
		highAccelBuffer.clear();
		AccelLog.LogMessage(TAG, "ignoring high accel for a while");
    }
    
    private void runPeakDetection(float x, float y, float z){
    	float x1, y1, z1, distance;
    	if(gFound){
    		//x1,y1,z1 - new accel vector without the gravity vector
    		/*
    		 * a = sqrt((x-xg)^2 + (y-yg)^2 + (z-zg)^2)
    		 */
    		    		
    		x1 = x - mAccelalibration.gVect.x;
    		y1 = y - mAccelalibration.gVect.y;
    		z1 = z - mAccelalibration.gVect.z;
    		
    		// in m/s2
    		distance = (float) Math.sqrt((x1*x1+y1*y1+z1*z1));
    		
    		// convert to G   
    		accelValueG = distance/AccelCalibration.gVal;

    		if(accelValueG > ACCELERATION_THRESHOLD){
    			// acceleration is above the threshold
    			// process further
    			
    			// if(accelHigh) - there was an event before so do nothing
    			if(!accelHigh){
    				// mark that the acceleration is high, so we know when it falls
    				accelHigh = true;
    				
    				if(!highAccelerationWaitForTimeout && !ignoreAccelEvents){
    					// acceleration is high, remember it's value
    					// and wait some time to see if there are any more higher values
    					accelValueEventG = accelValueG;
    					highAccelVect.x = x1;
    					highAccelVect.y = y1;
    					highAccelVect.z = z1;
    					// mark that we are waiting for a time out to report the event now
    					highAccelerationWaitForTimeout = true;
    					// start time out
    					mTimerDetection.start();
    					AccelLog.LogMessage(TAG, "Event timeout started");
    				}	
    			}
    			
    			// While a report is pending, the largest value and its gravity-free vector are
    			// kept, so the report carries the peak of the excursion.
    			if(highAccelerationWaitForTimeout && accelValueG > accelValueEventG){
    				// higher value of acceleration was detected,
    				// use this value
    				accelValueEventG = accelValueG;
					highAccelVect.x = x1;
					highAccelVect.y = y1;
					highAccelVect.z = z1;
    			}
    			
    			// mRecalibrateMonitoring counts consecutive samples over the threshold and over
    			// 1.0 G, and any sample below the threshold resets it. Past the limit, calibration
    			// restarts from the speed stage. The count is zeroed after start(), because
    			// start() does not clear it.
    			if(mRecalibrateMonitoring > ACCEL_CALIBRATION_COUNTER){
    				// there are too many high accelerations
	   				 // stop and recalibrate monitoring
	   				// Our position could have change relative to gravity, that's why we get all the events
	   				 stop();
	   				 AccelLog.LogMessage(TAG, "We need to Recalibrate counter="+mRecalibrateMonitoring);
					 start();
					 mRecalibrateMonitoring = 0;
    			}
    			else{
	   				 if(accelValueG > 1.0){
	   					mRecalibrateMonitoring ++;	 
	   				 }
	   				 // Holds the gravity-free samples of the current excursion. It is cleared when
	   				 // the value falls below the threshold, after a report, and in start() and
	   				 // stop().
	   				 highAccelBuffer.add(new AccelData(x1, y1, z1));
    			}	   				 
    		}
    		else{
    			mRecalibrateMonitoring  = 0;
    			if(accelHigh){
    				// The high acceleration has passed
    				accelHigh = false;
    				
    				highAccelerationWaitForTimeout = false;
    				// Falling back under the threshold before ACCEL_DETECTION_TIMEOUT ends cancels
    				// the pending report, so an event is only reported if the acceleration stays
    				// above the threshold for the whole timeout.
    				mTimerDetection.cancel();
    				AccelLog.LogMessage(TAG, "Event timeout stopped");
    			}
    			// This check uses the raw vector, gravity included, against gVect. A cosine below
    			// the threshold means the device has turned relative to gravity.
    			float gCosA = getGravityCosA(x, y, z);
    			if(gCosA < ACCEL_CALIBRATION_THRESHOLD ){
    				// orientation changed
    				mGravityCalibrationCounter ++;
    				// With a counter limit of 10, eleven consecutive turned samples trigger a full
    				// recalibration.
    				if(mGravityCalibrationCounter > ACCEL_CALIBRATION_COUNTER){
    					// We found bigger then threshold orientation change to Earth's gravity
    					// recalibrate
    					mGravityCalibrationCounter = 0;
    					AccelLog.LogMessage(TAG, "Gravity recalibration="+gCosA);
    					stop();
    					start();
    				}
    			}
    			else{
    				mGravityCalibrationCounter = 0;
    			}
    			highAccelBuffer.clear();
    		}
    	}
    }
    
    private float getCosA(){
		double accVect, refVect, mVect, cosAbs;
		
		float cosA = 0;
		
		accVect = highAccelVect.x*highAccelVect.x+highAccelVect.y*highAccelVect.y+highAccelVect.z*highAccelVect.z;
		refVect = mAccelalibration.calibrationVector.x*mAccelalibration.calibrationVector.x+mAccelalibration.calibrationVector.y*mAccelalibration.calibrationVector.y+mAccelalibration.calibrationVector.z*mAccelalibration.calibrationVector.z;
		
		mVect = highAccelVect.x*mAccelalibration.calibrationVector.x+highAccelVect.y*mAccelalibration.calibrationVector.y+highAccelVect.z*mAccelalibration.calibrationVector.z;
	
		// If either vector has zero length the result is NaN, and NaN fails every comparison made
		// on it.
		cosAbs = mVect/(Math.sqrt(accVect)*Math.sqrt(refVect));
		
		cosA = (float) cosAbs;
		
		return cosA;
	}
    
    /**
     * Gets the cosA between the new accelerometer vector and gravity vector
     * @param x - updated X vector
     * @param y - updated Y vector
     * @param z - updated Z vector
     * @return cosA between new acceleration vector and gravity vector
     */
    private float getGravityCosA(float x, float y, float z){
		double accVect, refVect, mVect, cosAbs;
		
		float cosA = 0;
		
		accVect = x*x+y*y+z*z;
		refVect = mAccelalibration.gVect.x*mAccelalibration.gVect.x+mAccelalibration.gVect.y*mAccelalibration.gVect.y+mAccelalibration.gVect.z*mAccelalibration.gVect.z;
		
		mVect = mAccelalibration.gVect.x*x+mAccelalibration.gVect.y*y+mAccelalibration.gVect.z*z;
	
		cosAbs = mVect/(Math.sqrt(accVect)*Math.sqrt(refVect));
		
		cosA = (float) cosAbs;
		
		return cosA;
	}
    
    /**
	 * Gets the cosA between the given vector and the calibration vector 
	 * @param x - updated X vector
	 * @param y - updated Y vector
	 * @param z - updated Z vector 
	 * @return cosA between the given vector and the calibration vector
	 */
	private float getHighAccelCosA(float x, float y, float z){
		double accVect, refVect, mVect, cosAbs;
		
		float cosA = 0;
		
		accVect = x*x+y*y+z*z;
		refVect = mAccelalibration.calibrationVector.x*mAccelalibration.calibrationVector.x+
				mAccelalibration.calibrationVector.y*mAccelalibration.calibrationVector.y+
				mAccelalibration.calibrationVector.z*mAccelalibration.calibrationVector.z;
		
		mVect = mAccelalibration.calibrationVector.x*x+
				mAccelalibration.calibrationVector.y*y+
				mAccelalibration.calibrationVector.z*z;
	
		cosAbs = mVect/(Math.sqrt(accVect)*Math.sqrt(refVect));
		
		cosA = (float) cosAbs;
		
		// Logs on every call.
		AccelLog.LogMessage(TAG, "getHighAccelCosA == " + cosA);
		
		return cosA;
	}
	
	private void startStateMachine(){
		mHandler.postDelayed(stateMachine, mInterval);
	}
	
	private void stopStateMachine(){
		mHandler.removeCallbacks(stateMachine);
	}
	
	/**
	 * Using the AccelDatas that have triggered the high acceleration it returns 
	 * the average velocity change.
	 * @param accelDatas
	 * @return float - average speed change
	 */
	private float getHighAccelSpeedChange(ArrayList<AccelData> accelDatas){
		float speed = 0;
		// A null or empty list yields 0.
		if(accelDatas == null || accelDatas.size() == 0){
			return speed;
		}
		
		AccelData ad = new AccelData(0,0,0,0);
		for(int i=0; i< accelDatas.size(); i++){
			ad.x += accelDatas.get(i).x; 
			ad.y += accelDatas.get(i).y;
			ad.z += accelDatas.get(i).z;
		}
		ad.x /=  accelDatas.size(); 
		ad.y /=	 accelDatas.size();
		ad.z /= accelDatas.size();
		
		double dSpeed = Math.sqrt(ad.x*ad.x + ad.y*ad.y + ad.z*ad.z);
		
		// Scales the magnitude of the mean vector by its cosine to the calibration vector, which
		// gives the signed component along it. For example, the samples (1,0,0) and (3,0,0)
		// average to (2,0,0), and with a calibration vector along +x the result is 2.
		speed = (float) dSpeed * getHighAccelCosA(ad.x, ad.y, ad.z);
		
		return speed;
	}
}
