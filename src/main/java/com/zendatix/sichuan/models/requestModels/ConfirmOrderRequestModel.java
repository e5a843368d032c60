/*
 * Carries the device token, app id, order id and order timestamp for an order confirmation and
 * writes them into a JSONObject. The token and app id are optional, and the two order fields are
 * always put. describeModel is empty.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class ConfirmOrderRequestModel extends BaseRequestModel {
    private String deviceToken;
    private Integer appId;
    private String orderId;
    /**
     * The timestamp is kept and sent as a string, so the caller decides its format.
     */
    private String orderTimeStamp;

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

    @Override
    public void describeModel() {

    }

    @Override
    public void addToJSONObject(JSONObject globalObj) throws JSONException {
        // Keys are added in a fixed order, but JSONObject does not keep insertion order, so the
        // order has no effect on the output.
        if (!GeneralUtils.isBlank(deviceToken)) {
            globalObj.put("deviceToken", deviceToken);
        }
        if(!GeneralUtils.isBlank(appId+"")) {
            globalObj.put("appId", appId);
        }
        // The order fields have no blank check. A null value here removes the key rather than
        // storing null.
        globalObj.put("orderId", orderId);
        globalObj.put("orderTimeStamp", orderTimeStamp);
    }


}
