/*
 * Packs a list of telemetry samples into one journey request, together with the device token, a
 * system id and, optionally, the application id. The constructor starts with an empty sample list
 * and mMinsToTrim set to 5. Callers add samples through getMobileTelemetry, or replace the list
 * with setMobileTelemetry, before addToJSONObject is called.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request model for processing the journey data
 */
public class ProcessJourneyRequestModel extends BaseRequestModel
{
    /**
     * Read from the UserModel singleton at construction time. There is no setter, so an existing
     * instance does not see later token changes.
     */
    private  String deviceToken = UserModel.getInstance().getmDeviceToken();
    private Integer appId = 0;
    private ArrayList<MobileTelemetryRequestModel> mMobileTelemetry;
    /**
     * Only the getter and setter use this field; addToJSONObject does not write it.
     */
    private Integer mMinsToTrim;

    public ProcessJourneyRequestModel() {
        mMobileTelemetry = new ArrayList<>();
        mMinsToTrim = 5; // Default value
    }

    public Integer getappId()
    {
        return appId;
    }

    public void setappId(Integer appId)
    {
        this.appId = appId;
    }

    public ArrayList<MobileTelemetryRequestModel> getMobileTelemetry() {
        return mMobileTelemetry;
    }

    public void setMobileTelemetry(ArrayList<MobileTelemetryRequestModel> mMobileTelemetry) {
        this.mMobileTelemetry = mMobileTelemetry;
    }

    public Integer getMinsToTrim() {
        return mMinsToTrim;
    }

    public void setMinsToTrim(Integer mMinsToTrim) {
        this.mMinsToTrim = mMinsToTrim;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException
    {
        // Add all the mobile telemetry entries to a JSON Array
        JSONArray mobileTelemetryJSONArray = new JSONArray();

        // The list must not be null here, because iterating a null list throws
        // NullPointerException. An empty list still produces an empty mobileTelemetry array, and
        // samples keep their list order in the array.
        for (MobileTelemetryRequestModel telemetry : mMobileTelemetry)
        {
            // Convert the mobile telemetry to a JSON Object and add to array
            JSONObject telemetryObject = new JSONObject();
            telemetry.addToJSONObject(telemetryObject);

            mobileTelemetryJSONArray.put(telemetryObject);
        }

        // Add the array to the master JSON Object
        jsonObject.put("mobileTelemetry", mobileTelemetryJSONArray);

        jsonObject.put("deviceToken", deviceToken);
        // An area code of 0 is replaced by 1003. So an area code of 0 sends sysId 1003, while an
        // area code of 12 sends 12.
        int ubiSystemId = UserModel.getInstance().getAreaCode();
        if (ubiSystemId == 0)
            ubiSystemId = 1003;

        jsonObject.put("sysId", ubiSystemId);

        // appId is unboxed here, so a null value throws NullPointerException. A value of 0 or
        // below leaves the key out.
        if (appId > 0)
            jsonObject.put("appId", appId);
    }

    @Override
    public void describeModel()
    {
    }
}
