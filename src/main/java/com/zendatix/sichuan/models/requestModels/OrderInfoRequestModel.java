/*
 * Builds the JSON body for an order lookup from an order id, a timestamp and a type, plus the
 * device token and the application id. All five fields start null and are filled through the
 * setters. addToJSONObject writes each one only when it is not blank, so values that were never
 * set are left out.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoRequestModel extends BaseRequestModel {

    private String orderId;
    private String orderTimeStamp;
    private String orderType;
    private String deviceToken;
    /**
     * A null appId reaches the blank check as the string "null", because of the "" + appId
     * concatenation.
     */
    private Integer appId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public String getOrderTimeStamp() {
        return orderTimeStamp;
    }

    public void setOrderTimeStamp(String orderTimeStamp) {
        this.orderTimeStamp = orderTimeStamp;
    }
    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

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

     /**
      * The order id, timestamp and type are passed through as the strings the caller set, without
      * parsing, so their format is whatever the caller supplied.
      */
     @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException
    {
        // Add the request parameters to the JSON Object
        if (!GeneralUtils.isBlank(this.deviceToken))
            jsonObject.put("deviceToken", this.deviceToken);
        if (!GeneralUtils.isBlank("" + this.appId))
            jsonObject.put("appId", this.appId);
        if (!GeneralUtils.isBlank(this.orderId))
            jsonObject.put("orderId", this.orderId);
        if (!GeneralUtils.isBlank(this.orderTimeStamp))
            jsonObject.put("orderTimeStamp", this.orderTimeStamp);
        if (!GeneralUtils.isBlank(this.orderType))
            jsonObject.put("orderType", this.orderType);
    }

    @Override
    public void describeModel()
    {
    }
}
