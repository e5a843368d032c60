/*
 * Holds a delivery address, phone, name and comment plus appId and deviceToken, and
 * addToJSONObject writes them into the given JSONObject. The four address fields are always put.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改收货地址
 */
public class ShopAddressEditRequestModel extends BaseRequestModel {
    private Integer appId;
    private String deviceToken;
    private String address;
    /**
     * tel is a string, so leading zeros and symbols reach the JSON unchanged.
     */
    private String tel;
    private String userName;
    private String comment;

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setComment(String comment) {
        this.comment = comment;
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
        // The token is left out when GeneralUtils.isBlank reports it blank.
        if (!GeneralUtils.isBlank(deviceToken)) {
            jsonObject.put("deviceToken", deviceToken);
        }
        // None of these four is checked, so each is written exactly as set. For example, an empty
        // comment goes out as "comment":"", while a null comment adds no key.
        jsonObject.put("address", address);
        jsonObject.put("tel", tel);
        jsonObject.put("userName", userName);
        jsonObject.put("comment", comment);
    }
}
