/*
 * Holds an app id and writes it into a JSONObject when its text form passes the blank check.
 * describeModel logs that value.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBindeCarRequestModel extends BaseRequestModel {
    private Integer appId;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        if(!GeneralUtils.isBlank(appId+"")) {
            jsonObject.put("appId", appId);
        }
    }

    @Override
    public void describeModel() {
        // The log tag and label are GetAuchCodeModel and tel, but the value printed is appId.
        Logger.logMessage("GetAuchCodeModel ", "================ BEGIN =================");

        Logger.logMessage("GetAuchCodeModel", "tel: " + appId);


        Logger.logMessage("GetAuchCodeModel", "================== END =================");
    }

    public Integer getAppid() {
        return appId;
    }

    /**
     * Takes a primitive int, so it can never set appId to null. The field is null only before the
     * first call.
     */
    public void setAppid(int appid) {
        this.appId = appid;
    }
}
