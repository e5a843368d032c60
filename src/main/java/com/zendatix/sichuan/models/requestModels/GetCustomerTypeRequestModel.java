/*
 * Holds only an app id and writes it into a JSONObject when its text form passes the blank check.
 * describeModel is empty.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerTypeRequestModel extends BaseRequestModel {
    /**
     * Public and starts at zero, so the field is not null unless a caller assigns null.
     */
    public Integer appId = 0;

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    @Override
    public void describeModel() {

    }


    @Override
    public void addToJSONObject(JSONObject globalObj) throws JSONException {
        if(!GeneralUtils.isBlank(appId+"")) {
            globalObj.put("appId", appId);
        }
    }

}
