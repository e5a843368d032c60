/*
 * Holds a phone number that only describeModel uses, in its log. addToJSONObject writes nothing,
 * so this model adds no fields to the request body.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.Logger;

import org.json.JSONObject;

public class GetCityListRequestModel extends BaseRequestModel {

    private String tel, appid, sysid;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) {

    }

    @Override
    public void describeModel() {
        Logger.logMessage("GetAuchCodeModel ", "================ BEGIN =================");

        Logger.logMessage("GetAuchCodeModel", "tel: " + tel);


        Logger.logMessage("GetAuchCodeModel", "================== END =================");

    }
}
