/*
 * Holds one three-axis accelerometer reading together with the speed recorded with it and a
 * capture time from the monotonic elapsed-realtime clock; readings can be zeroed or overwritten
 * from another reading.
 */
package com.evvirix.journey.accel;

import android.os.SystemClock;

import com.evvirix.journey.tracker.JourneyTracker;

public class AccelData {
	public float x;
	public float y;
	public float z;
	public long time = SystemClock.elapsedRealtime();
	float speed;
	
	public AccelData() {
		
	}
	
	public AccelData(float xval,float yval, float zval) {
		x = xval;
		y = yval;
		z = zval;
		speed = JourneyTracker.getCurrentSpeed();
	}
	
	public AccelData(float xval,float yval, float zval, float speedval) {
		x = xval;
		y = yval;
		z = zval;
		speed = speedval;
	}
	
	/**
	 * Zeroes only the axes; speed and time keep their old values.
	 */
	public void clear() {
		x = 0;
		y = 0;
		z = 0;
	}
	
	public void copy(AccelData srcValue) {
		 x = srcValue.x;
		 y = srcValue.y; 
		 z = srcValue.z;
		 speed = srcValue.speed;
		 // The time is restamped with the current clock rather than copied, so it records when the
		 // copy happened, not the source reading's time.
		 time = SystemClock.elapsedRealtime();
	}
}
