/*
 * Holds one telemetry sample as strings and writes it into a JSON object for a request.
 * populateFromJourneyData copies the fields of a LocationRecord into the model and converts the
 * timestamp on the way. addToJSONObject then writes only the fields that GeneralUtils.isBlank does
 * not report as blank, so the set of keys can differ from one sample to the next.
 * ProcessJourneyRequestModel calls addToJSONObject once for each sample when it builds its
 * mobileTelemetry array.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;
import com.evvirix.journey.event.LocationRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileTelemetryRequestModel extends BaseRequestModel
{
    private final static String TAG = "MobileTelemetry";

    /**
     * Every field except mAccelValue starts as an empty string, while mAccelValue starts null.
     * Each field is sent under a JSON key that differs from its name: for example, mAccelValue is
     * sent as accelDecel and mGpsFix as gpsFix.
     */
    private String  mMsgType = "",
                    mGpsTime = "",
                    mGpsLatitude = "",
                    mGpsLongitude = "",
                    mGpsOrientation = "",
                    mGpsSpeed = "",
                    mGpsFix = "",
                    mAccelValue;

    /**
     * Overwrites every field from the record. With a null record nothing is assigned, so the
     * earlier values or the initial defaults stay in place.
     */
    public void populateFromJourneyData(LocationRecord locationRecord) {
        if (locationRecord != null) {
            this.mMsgType = locationRecord.extra;
            // The record holds milliseconds; the server expects seconds
            this.mGpsTime = (locationRecord.timestamp / 1000) + "";
            this.mGpsLatitude = locationRecord.latitude;
            this.mGpsLongitude = locationRecord.longitude;
            this.mGpsOrientation = locationRecord.bearing;
            this.mGpsSpeed = locationRecord.speed;
            // The record's satellites value becomes gpsFix in the JSON, and its factor value
            // becomes accelDecel.
            this.mGpsFix = locationRecord.satellites;
            this.mAccelValue = locationRecord.factor;
        }
    }

    /**
     * Each key is written only when its value is not blank, so an empty string leaves the key out
     * instead of sending an empty value. JSONObject.put replaces an existing mapping, so calling
     * this on an object that already holds these keys overwrites them.
     */
    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        // Add the request parameters to the JSON Object
        if (!GeneralUtils.isBlank(mAccelValue))
            jsonObject.put("accelDecel", mAccelValue);

        if (!GeneralUtils.isBlank(mGpsFix))
            jsonObject.put("gpsFix", mGpsFix);

        if (!GeneralUtils.isBlank(this.mGpsLatitude))
            jsonObject.put("gpsLatitude", this.mGpsLatitude);

        if (!GeneralUtils.isBlank(this.mGpsLongitude))
            jsonObject.put("gpsLongitude", this.mGpsLongitude);

        if (!GeneralUtils.isBlank(this.mGpsOrientation))
            jsonObject.put("gpsOrientation", this.mGpsOrientation);

        if (!GeneralUtils.isBlank(this.mGpsSpeed))
            jsonObject.put("gpsSpeed", this.mGpsSpeed);

        if (!GeneralUtils.isBlank(this.mGpsTime))
            jsonObject.put("gpsTime", this.mGpsTime);

        if (!GeneralUtils.isBlank(this.mMsgType))
            jsonObject.put("msgType", this.mMsgType);
    }

    @Override
    public void describeModel() {
    }

    public String getMsgType() {
        return mMsgType;
    }

    public void setMsgType(String mMsgType) {
        this.mMsgType = mMsgType;
    }

    public String getGpsTime() {
        return mGpsTime;
    }

    public void setGpsTime(String mGpsTime) {
        this.mGpsTime = mGpsTime;
    }

    public String getGpsLatitude() {
        return mGpsLatitude;
    }

    public void setGpsLatitude(String mGpsLatitude) {
        this.mGpsLatitude = mGpsLatitude;
    }

    public String getGpsLongitude() {
        return mGpsLongitude;
    }

    public void setGpsLongitude(String mGpsLongitude) {
        this.mGpsLongitude = mGpsLongitude;
    }

    public String getGpsOrientation() {
        return mGpsOrientation;
    }

    public void setGpsOrientation(String mGpsOrientation) {
        this.mGpsOrientation = mGpsOrientation;
    }

    public String getGpsSpeed() {
        return mGpsSpeed;
    }

    public void setGpsSpeed(String mGpsSpeed) {
        this.mGpsSpeed = mGpsSpeed;
    }

    public String getGpsFix() {
        return mGpsFix;
    }

    public void setGpsFix(String mGpsFix) {
        this.mGpsFix = mGpsFix;
    }
}
