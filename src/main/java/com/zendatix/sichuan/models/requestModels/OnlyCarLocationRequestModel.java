/*
 * Builds a JSON body that holds only the application id.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlyCarLocationRequestModel extends BaseRequestModel {
    private int appId;

    public int getAppId() {
        return appId;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        if (!GeneralUtils.isBlank("" + this.appId))
            jsonObject.put("appId", this.appId);
    }

    @Override
    public void describeModel() {

    }
}
