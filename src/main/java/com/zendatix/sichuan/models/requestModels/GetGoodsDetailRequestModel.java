/*
 * Holds appId, deviceToken, a product id and an area, and addToJSONObject copies them into the
 * caller's JSONObject. productId and area are written unconditionally.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GetGoodsDetailRequestModel extends BaseRequestModel {
    private Integer appId;
    private String deviceToken;
    /**
     * The id is kept as a string, so it is sent as JSON text even when it looks numeric.
     */
    private String productId;
    private String area;

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setArea(String area) {
        this.area = area;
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
        // The token is written only when GeneralUtils.isBlank does not call it blank.
        if (!GeneralUtils.isBlank(deviceToken)) {
            jsonObject.put("deviceToken", deviceToken);
        }
        // No check is made here: an empty string is sent as "", while a null value leaves the key
        // out.
        jsonObject.put("productId", productId);
        jsonObject.put("area", area);
    }
}
