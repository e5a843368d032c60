/*
 * Holds only appId and deviceToken. addToJSONObject adds each one to the caller's JSONObject when
 * it is set, so the body has no other keys.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近一次行程得分
 */
public class GetLastScoresRequestModel extends BaseRequestModel {
    /**
     * This is boxed, so an unset value is null rather than 0.
     */
    private Integer appId;
    private String deviceToken;

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public void describeModel() {

    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // A null appId reads as "null" once turned to text; putting null then drops the key.
        if(!GeneralUtils.isBlank(appId+"")) {
            jsonObject.put("appId", appId);
        }
        // The token is added only when GeneralUtils.isBlank reports it not blank.
        if (!GeneralUtils.isBlank(deviceToken)) {
            jsonObject.put("deviceToken", deviceToken);
        }
    }
}
