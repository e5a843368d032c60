/*
 * Carries the optional app id for the advert request and writes it into the request JSON object
 * when addToJSONObject is called.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动广告
 */
public class AdvertRequestModel extends BaseRequestModel {
    private Integer appId;

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    /**
     * Empty here, so addToJSONObject alone decides what this model puts into the request.
     */
    @Override
    public void describeModel() {

    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        if(!GeneralUtils.isBlank(appId+"")) {
            jsonObject.put("appId", appId);
        }
    }
}
