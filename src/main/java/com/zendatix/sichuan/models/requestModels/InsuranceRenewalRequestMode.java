/*
 * Collects app id, phone, car number, ID number, city code and device token for an insurance
 * renewal request. addToJSONObject writes each one only when its text form passes the blank check.
 * describeModel is empty.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保险续保
 */
public class InsuranceRenewalRequestMode extends BaseRequestModel {
    private Integer appId;
    private String tel;
    private String carNum;
    /**
     * cityCode is an Integer here, while other request models hold it as a String.
     */
    private Integer cityCode;
    private String deviceToken;
    private String idNum;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // The Integer is appended to an empty string so the string blank check can test it. The
        // same is done for cityCode below.
        if(!GeneralUtils.isBlank(appId+"")){
            jsonObject.put("appId",appId);
        }
        // carNum is sent under the key carNo.
        if(!GeneralUtils.isBlank(carNum)){
            jsonObject.put("carNo",carNum);
        }
        if(!GeneralUtils.isBlank(idNum)){
            jsonObject.put("idNum",idNum);
        }
        if(!GeneralUtils.isBlank(tel)){
            jsonObject.put("tel",tel);
        }
        if(!GeneralUtils.isBlank(cityCode+"")){
            jsonObject.put("cityCode",cityCode);
        }
        if(!GeneralUtils.isBlank(deviceToken)){
            jsonObject.put("deviceToken",deviceToken);
        }
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public Integer getCityCode() {
        return cityCode;
    }

    /**
     * Takes a primitive int, so once this has been called cityCode cannot be null.
     */
    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    @Override
    public void describeModel() {

    }
}
