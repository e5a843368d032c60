/*
 * Holds one accelerometer reading (x, y, z) with the speed at that moment and an elapsed-realtime
 * creation timestamp. The three-argument constructor reads speed from JourneyTracker, and set
 * copies all values but restamps the time.
 */
package com.evvirix.journey.accel;

import android.os.SystemClock;

import com.evvirix.journey.tracker.JourneyTracker;

public class AccelSample {

	public long timestamp = SystemClock.elapsedRealtime();

	public float x, y, z;

	float speed;

	public AccelSample() {}

	
	public AccelSample(float x, float y, float z) {

		super();

		this.x = x;
		this.y = y;
		this.z = z;
		this.speed = JourneyTracker.getCurrentSpeed();
	}
	
	public AccelSample(float x, float y, float z, float speed) {

		super();

		this.x = x;
		this.y = y;
		this.z = z;
		this.speed = speed;
	}

	public void reset() { x=0; y=0; z=0;}

	public void set(AccelSample other) {

		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
		this.speed = other.speed;

		this.timestamp = SystemClock.elapsedRealtime();
	}
}
