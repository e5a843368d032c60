/*
 * Collects accelerometer samples and, from a sliding window of them, finds the device's gravity
 * vector and the vehicle's direction of acceleration. Callers add samples with addSample, then
 * call updateWindow with the current elapsed-realtime time. That moves pending samples into the
 * window and drops those more than 4 s old. Next comes findGravity and, once gravity is set,
 * findAccelVector. Both need at least 90 samples and examine the last 2 s. Results go into the
 * public gravity, accelVector and isAccelerating fields and the static gravityMagnitude, which
 * every instance shares. Each sample carries the speed current when it was made, which the checks
 * use alongside the axes.
 */
package com.evvirix.journey.accel;

import com.evvirix.journey.utils.FileLogger;
import com.evvirix.journey.utils.JourneyConfig;

import java.util.ArrayList;

public class AccelCalibration {

	// current g vector sample
	public AccelSample gravity = new AccelSample(0,0,0,0);

	// acceleration vector found during calibration
	public AccelSample accelVector = new AccelSample(0,0,0);

	// true = accelerating, false = braking
	public boolean isAccelerating = true;
	
	/**
	 * Samples added since the last updateWindow; the window changes only when updateWindow runs.
	 */
	private ArrayList<AccelSample> pendingSamples = new ArrayList<>();

	// current window of samples used when looking for device g vector/accel vector
	private ArrayList<AccelSample> windowBuffer = new ArrayList<>();

	// magnitude of g vector
	public static float gravityMagnitude;
	
	/**
	 * Besides its own fields, this resets the static gravityMagnitude, so creating any instance
	 * clears the magnitude for all readers.
	 */
	public AccelCalibration() {
		gravity.reset();
		accelVector.reset();
		pendingSamples.clear();
		windowBuffer.clear();
		isAccelerating = true;
		gravityMagnitude = 0f;
	}

	public void addSample(float x, float y, float z) {
		AccelSample sample = new AccelSample(x, y, z);
		// The three-argument constructor stamps the sample with the current time and the tracker's
		// current speed.
		pendingSamples.add(sample);
	}

	// copy pending samples to window buffer and remove older ones
	public void updateWindow(long ts) {
		// The cutoff is 4000 ms before ts, twice the 2000 ms analysis span. For example, with ts
		// 10000, samples stamped below 6000 are dropped.
		long minTS = ts - 2000L - 2000L;
		boolean removed = true;
		// Trims only from the front and stops at the first sample inside the cutoff, relying on
		// the window being in timestamp order.
		while (windowBuffer.size() > 0 && removed) {
			removed = false;
			if (windowBuffer.get(0).timestamp < minTS) {
				windowBuffer.remove(0);
				removed = true;
			}
		}
		
		// Pending samples were created after everything already in the window, so appending keeps
		// timestamp order.
		for (AccelSample sample : pendingSamples) {
			windowBuffer.add(sample);
		}
		
		pendingSamples.clear();
	}

	// look for device g vector in the current window buffer
	public AccelSample findGravity(long ts) {
		// Below 90 samples, it returns null and leaves gravity untouched.
		if (windowBuffer.size() < 90) {
			FileLogger.log("AccelCalibration", "lookForG, windowBuffer.size() < 90, return");
			return null;
		}

		long endAccumulationTS = ts;
		long startAccumulationTS = endAccumulationTS - 2000L;

		// Seeding the filter with the first window sample makes the first filtered output equal
		// that sample, since previous and sample are the same.
		ArrayList<AccelSample> filteredWindowBuffer = lowPassFilter(windowBuffer, windowBuffer.get(0), JourneyConfig.ConfigLowPassFilter);
		// Axes are averaged over samples stamped in [ts - 2000, ts]; speed is averaged over every
		// sample in the buffer.
		AccelSample average = averageSample(filteredWindowBuffer, startAccumulationTS, endAccumulationTS);

		AccelSample min = minSample(filteredWindowBuffer, startAccumulationTS, endAccumulationTS);
		AccelSample max = maxSample(filteredWindowBuffer, startAccumulationTS, endAccumulationTS);

		// Gravity is accepted only when the device is steady. Every axis and the speed must stay
		// within 1 of their average on both sides. For example, average x 0.2 with max 1.0 and min
		// -0.5 gives spreads of 0.8 and 0.7, which pass.
		if (max.speed - average.speed <= 1f && average.speed - min.speed <= 1f &&
		    max.x - average.x <= 1f && average.x - min.x <= 1f &&
		    max.y - average.y <= 1f && average.y - min.y <= 1f &&
		    max.z - average.z <= 1f && average.z - min.z <= 1f) {
			gravity.set(average);
			// AccelMonitor divides forces by this magnitude to express them as multiples of
			// gravity.
			gravityMagnitude = (float) Math.sqrt(gravity.x * gravity.x + gravity.y * gravity.y + gravity.z * gravity.z);

			return average;
		} else {
			return null;
		}
	}

	// find acceleration vector in current window buffer
	public AccelSample findAccelVector(long ts) {
		if (windowBuffer.size() < 90) {
			FileLogger.log("AccelCalibration", "lookForAccelVector, windowBuffer.size() < 90, return");
			return null;
		}

		long endAccumulationTS = ts;
		long startAccumulationTS = endAccumulationTS - 2000L;

		// remove gravity from samples
		ArrayList<AccelSample> filteredWindowBuffer = lowPassFilter(windowBuffer, windowBuffer.get(0), JourneyConfig.ConfigLowPassFilter);
		// Uses the current gravity fields, so findGravity must have succeeded first; otherwise
		// gravity is still zero from the constructor.
		ArrayList<AccelSample> rawWindowBuffer = subtractGravity(filteredWindowBuffer, gravity.x, gravity.y, gravity.z);
		AccelSample average = averageSample(rawWindowBuffer, startAccumulationTS, endAccumulationTS);
		
		// check speed at start and end of window differs enough
		float speedDiff = windowBuffer.get(windowBuffer.size() - 1).speed - windowBuffer.get(0).speed;
		if (Math.abs(speedDiff) < JourneyConfig.ConfigAccelSpeedDiffence) {
			FileLogger.log("AccelCalibration", "speedDiff == " + speedDiff + " < " + JourneyConfig.ConfigAccelSpeedDiffence + ", return");
			return null;
		}

		// get magnitude of accel vector
		float accelValue = (float) Math.sqrt(average.x * average.x + average.y * average.y + average.z * average.z);
		FileLogger.log("AccelCalibration", "condition 1st got , speedDiff : " + speedDiff + ", " + "accelValue : " + accelValue);

		// compare speed diff at window start and end with calculated accel vector
		float expectedSpeedDiff = 2000.0f * accelValue / 1000.0f;
		float minSpeedDiff = Math.abs(speedDiff) * 0.7f;
		float maxSpeedDiff = Math.abs(speedDiff) * 1.3f;
		if (expectedSpeedDiff >= minSpeedDiff && expectedSpeedDiff <= maxSpeedDiff) {
			accelVector.set(average);
			// A negative speed difference marks the stored vector as a braking direction, not an
			// acceleration one.
			if (speedDiff > 0) isAccelerating = true;
			else isAccelerating = false;
			FileLogger.log("AccelCalibration", "condition 2nd got , speedDiff : " + speedDiff + ", " + "accelValue : " + accelValue);
			return average;
		}
		return null;
	}

	/**
	 * Builds new samples and leaves the input untouched; an empty input gives an empty list.
	 */
	public ArrayList<AccelSample> subtractGravity(ArrayList<AccelSample> filteredWindowBuffer, float gravX, float gravY, float gravZ) {
		ArrayList<AccelSample> samples = new ArrayList<>();
		
		if (filteredWindowBuffer.size() > 0) {
			for (AccelSample sample : filteredWindowBuffer) {
				AccelSample newSample = new AccelSample();
				newSample.x = sample.x - gravX;
				newSample.y = sample.y - gravY;
				newSample.z = sample.z - gravZ;
				newSample.speed = sample.speed;
				newSample.timestamp = sample.timestamp;
				samples.add(newSample);
			}
		}
		
		return samples;
	}

	/**
	 * Seeds are 100 for the axes and 300 for speed, so results never exceed those. Axes use only
	 * samples in the time range, but speed uses every sample. Empty input returns null.
	 */
	private AccelSample minSample(ArrayList<AccelSample> windowBuffer, long startAccumulationTS, long endAccumulationTS) {
		if (windowBuffer.size() > 0) {
			AccelSample sample = new AccelSample(100f, 100f, 100f, 300f);

			for (AccelSample s : windowBuffer) {

				if (s.timestamp >= startAccumulationTS && s.timestamp <= endAccumulationTS) {

					if (s.x < sample.x) sample.x = s.x;
					if (s.y < sample.y) sample.y = s.y;
					if (s.z < sample.z) sample.z = s.z;
				}

				if (s.speed < sample.speed) sample.speed = s.speed;
			}
			
			return sample;
		}
		
		return null;
	}

	/**
	 * Seeds are -100 for the axes and 0 for speed. As in minSample, only speed is taken from
	 * samples outside the time range.
	 */
	private AccelSample maxSample(ArrayList<AccelSample> windowBuffer, long startAccumulationTS, long endAccumulationTS) {
		if (windowBuffer.size() > 0) {
			AccelSample sample = new AccelSample(-100f, -100f, -100f, 0f);

			for (AccelSample s : windowBuffer) {

				if (s.timestamp >= startAccumulationTS && s.timestamp <= endAccumulationTS) {
					if (s.x > sample.x) sample.x = s.x;
					if (s.y > sample.y) sample.y = s.y;
					if (s.z > sample.z) sample.z = s.z;
				}

				if (s.speed > sample.speed) sample.speed = s.speed;
			}
			return sample;
		}
		
		return null;
	}

	/**
	 * Axis sums are divided by the number of samples in range, and the speed sum by the whole
	 * buffer size.
	 */
	private AccelSample averageSample(ArrayList<AccelSample> windowBuffer, long startAccumulationTS, long endAccumulationTS) {
		if (windowBuffer.size() > 0) {
			AccelSample sample = new AccelSample(0f, 0f, 0f, 0f);

			int count = 0;

			for (AccelSample s : windowBuffer) {

				if (s.timestamp >= startAccumulationTS && s.timestamp <= endAccumulationTS) {

					sample.x += s.x;
					sample.y += s.y;
					sample.z += s.z;
					count++;
				}

				sample.speed += s.speed;
			}

			sample.x /= count;
			sample.y /= count;
			sample.z /= count;

			sample.speed /= windowBuffer.size();

			return sample;
		}

		return null;
	}

	/**
	 * Each output is previous * (1 - k) + sample * k, where previous is the output before it and,
	 * for the first sample, the seed. With k = 0.1, previous x 9 and sample x 10, the output x is 9.1.
	 */
	private ArrayList<AccelSample> lowPassFilter(ArrayList<AccelSample> windowBuffer, AccelSample previous, float filterValue) {

		ArrayList<AccelSample> samples = new ArrayList<>();
		float previousWeight = 1f - filterValue;
		if(windowBuffer.size() > 0) {

			for(AccelSample sample : windowBuffer) {

				AccelSample newSample = new AccelSample();

				newSample.x = previous.x * previousWeight + sample.x * filterValue;
				newSample.y = previous.y * previousWeight + sample.y * filterValue;
				newSample.z = previous.z * previousWeight + sample.z * filterValue;

				// Speed and timestamp pass through unfiltered; only the axes are smoothed.
				newSample.speed = sample.speed;
				newSample.timestamp = sample.timestamp;

				samples.add(newSample);
				// Reassigning the parameter changes only the local reference, so the caller's seed
				// object is never modified.
				previous = newSample;
			}

		}

		return samples;
	}
}
