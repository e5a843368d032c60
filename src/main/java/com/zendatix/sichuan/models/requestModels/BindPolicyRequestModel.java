/*
 * Carries the device token, app id and policy number for a policy-binding request and writes them
 * into a JSONObject. describeModel is empty and logs nothing.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定保险单
 */
public class BindPolicyRequestModel extends BaseRequestModel {
    private String deviceToken;
    private Integer appId;
    private String policyNo;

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

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    @Override
    public void describeModel() {

    }

    @Override
    public void addToJSONObject(JSONObject globalObj) throws JSONException {

        if (!GeneralUtils.isBlank(deviceToken)) {
            globalObj.put("deviceToken", deviceToken);
        }
        // appId is converted to text with an empty string so the string blank check can be applied
        // to it.
        if(!GeneralUtils.isBlank(appId+"")) {
            globalObj.put("appId", appId);
        }
        // policyNo is always put, with no blank check. In org.json a null value removes the key
        // instead of storing it.
        globalObj.put("policyNo", policyNo);
    }
}
