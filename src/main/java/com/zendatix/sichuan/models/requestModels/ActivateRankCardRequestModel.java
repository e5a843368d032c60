/*
 * Holds the app id, card token and city code for a rank-card activation request and copies them
 * into a JSON object that the caller supplies. Each key is added only when its value passes the
 * blank check. describeModel writes the same three values to the log between begin and end
 * markers.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活驾驶等级卡
 */
public class ActivateRankCardRequestModel extends BaseRequestModel {
    private Integer appId;
    private String cardToken;
    private String cityCode;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // appId is turned into text by appending an empty string, so the same string blank check
        // used for the other fields can test it.
        if(!GeneralUtils.isBlank(appId+"")) {
            jsonObject.put("appId", appId);
        }
        if(!GeneralUtils.isBlank(cardToken)) {
            jsonObject.put("cardToken", cardToken);
        }
        if(!GeneralUtils.isBlank(cityCode)) {
            jsonObject.put("cityCode", cityCode);
        }

    }

    /**
     * Logs every field, including the card token, under one tag. The first marker line's tag has a
     * trailing space.
     */
    @Override
    public void describeModel() {
        Logger.logMessage("ActivateRankCardRequestModel ", "================ BEGIN =================");

        Logger.logMessage("ActivateRankCardRequestModel", "appId: " + appId);

        Logger.logMessage("ActivateRankCardRequestModel", "cardToken: " + cardToken);

        Logger.logMessage("ActivateRankCardRequestModel", "cityCode: " + cityCode);

        Logger.logMessage("ActivateRankCardRequestModel", "================== END =================");
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public Integer getAppid() {
        return appId;
    }

    /**
     * Takes a primitive int, which is boxed into the Integer field. Until this setter is called
     * the field is null, and getAppid returns null.
     */
    public void setAppid(int appid) {
        this.appId = appid;
    }
}
