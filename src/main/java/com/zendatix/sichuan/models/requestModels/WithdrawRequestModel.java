/*
 * Builds the JSON body for a withdrawal request from a device token, an application id and an
 * amount held as a string. All three are set by the caller and are null until then.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRequestModel extends BaseRequestModel {

    private String deviceToken;

    private Integer appId;

    private String money;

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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException
    {
        // Add the request parameters to the JSON Object
        if (!GeneralUtils.isBlank(this.deviceToken))
            jsonObject.put("deviceToken", this.deviceToken);
        // A null appId becomes "null" in this concatenation rather than an empty string.
        if (!GeneralUtils.isBlank("" + this.appId))
            jsonObject.put("appId", this.appId);
        // money has no blank check. An empty string is sent as an empty value, and a null value
        // leaves the key out, because org.json removes keys that are put with null.
        jsonObject.put("money", this.money);

    }
    @Override
    public void describeModel()
    {
    }
}
