package com.zendatix.sichuan.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One recorded event of a journey (a timed fix, the start, the end, or a speed/acceleration
 * alert), as the journey events reply gives it. Serializable, so it travels inside the
 * JourneyDetailsModel parcel.
 */
public class JourneyEventModel implements Serializable {

	public enum EventType {
		TIMED_EVENT,
		JOURNEY_START_EVENT,
		JOURNEY_END_EVENT,
		OVERSPEED_EVENT,
		ACCEL_THRESHOLD_EXCEEDED,
		MID_ACCEL_EXCEEDED,
		MAX_ACCEL_EXCEEDED,
		DECEL_THRESHOLD_EXCEEDED,
		MID_DECELL_EXCEEDED,
		MAX_DECELL_EXCEEDED
	}

	private String mEventType;
	private double mLatitude;
	private double mLongitude;
	private double mEventSpeed;
	private String mStreetAddress;
	private double mBearing;

	public JourneyEventModel() {
		super();
	}

	/**
	 * eventType, latitude and longitude are required; speed, bearing and address default to 0 / "".
	 */
	public void populateFromJSON(JSONObject jsonObject) throws JSONException {
		mEventType = jsonObject.getString("eventType");
		mLatitude = jsonObject.getDouble("latitude");
		mLongitude = jsonObject.getDouble("longitude");
		mEventSpeed = jsonObject.optDouble("eventSpeed", 0d);
		mStreetAddress = jsonObject.optString("streetAddress", "");
		mBearing = jsonObject.optDouble("bearing", 0d);
	}

	public String getEventType() {
		return mEventType;
	}

	public void setEventType(String eventType) {
		mEventType = eventType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public double getEventSpeed() {
		return mEventSpeed;
	}

	public String getStreetAddress() {
		return mStreetAddress;
	}

	public double getBearing() {
		return mBearing;
	}
}
