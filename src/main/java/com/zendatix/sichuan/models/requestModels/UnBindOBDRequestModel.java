/*
 * Builds the JSON body for unbinding a device identified by obdId. The device token and
 * application id come only from the setters and are null until they are set.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindOBDRequestModel extends BaseRequestModel {
    private String deviceToken;
    private Integer appId;
    private String obdId;


    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }
    public String getObdId() {
        return obdId;
    }

    public void setObdId(String obdId) {
        this.obdId = obdId;
    }
    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // Add the request parameters to the JSON Object
        if (!GeneralUtils.isBlank(this.deviceToken))
            jsonObject.put("deviceToken", this.deviceToken);
        // A null appId becomes "null" in this concatenation rather than an empty string.
        if (!GeneralUtils.isBlank("" + this.appId))
            jsonObject.put("appId", this.appId);
        // obdId is put without a blank check. An empty string is sent as it is, while null makes
        // org.json drop the key.
        jsonObject.put("obdId", this.obdId);
    }

    @Override
    public void describeModel() {
    }
}
