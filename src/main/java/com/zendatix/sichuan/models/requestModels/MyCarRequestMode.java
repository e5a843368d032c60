/*
 * Builds a JSON body from an application id, a car number and a code, and writes each one only
 * when it is not blank.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarRequestMode extends BaseRequestModel {

    /**
     * All three fields start null. Because appId is an Integer, "" + appId turns a null value into
     * the string "null", not an empty string.
     */
    private Integer appId;

    private String carNo;

    private String vCode;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException
    {
        // Add the request parameters to the JSON Object
        if (!GeneralUtils.isBlank("" + this.appId))
            jsonObject.put("appId", this.appId);
        if (!GeneralUtils.isBlank(this.carNo))
            jsonObject.put("carNo", this.carNo);
        if (!GeneralUtils.isBlank(this.vCode))
            jsonObject.put("vCode", this.vCode);


    }

    @Override
    public void describeModel()
    {
    }

    public Integer getAppId()
    {
        return appId;
    }

    public void setAppId(Integer appId)
    {
        this.appId = appId;
    }

    /**
     * The car number accessors are named CarNum, but they read and write the carNo field, which is
     * sent under the key carNo.
     */
    public String getCarNum() {
        return carNo;
    }

    public void setCarNum(String carNum) {
        this.carNo = carNum;
    }

    public String getvCode() {
        return vCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }
}
