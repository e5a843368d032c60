/*
 * Carries the device token, app id and OBD device id for a device-binding request and writes them
 * into a JSONObject. describeModel logs nothing.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 绑定obd设备
 */
public class BindOBDRequestModel extends BaseRequestModel {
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
    public void describeModel() {

    }

    @Override
    public void addToJSONObject(JSONObject globalObj) throws JSONException {

        // deviceToken and appId are added only when they pass the blank check.
        if (!GeneralUtils.isBlank(deviceToken)) {
            globalObj.put("deviceToken", deviceToken);
        }
        if(!GeneralUtils.isBlank(appId+"")) {
            globalObj.put("appId", appId);
        }
        // obdId is put with no check. In org.json, putting a null value removes the key instead of
        // storing it.
        globalObj.put("obdId", obdId);
    }
}
