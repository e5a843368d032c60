/*
 * Collects a fence's address, two coordinate pairs and its range, all as text, plus appId and
 * deviceToken. addToJSONObject writes them into the given JSONObject. appId and deviceToken are
 * added only when set, while the six fence values are always put.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启电子围栏
 */
public class EFenceOpenRequestModel extends BaseRequestModel {
    private Integer appId;
    private String deviceToken;
    private String address;
    /**
     * Coordinates are kept as strings, so they reach the JSON as text rather than numbers.
     * latitude/longitude and gpsLatitude/gpsLongitude are two separate pairs that the caller sets
     * one by one.
     */
    private String latitude;
    private String longitude;
    private String gpsLatitude;
    private String gpsLongitude;
    /**
     * The range is also text, and no unit or bounds check is applied here.
     */
    private String range;

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setGpsLatitude(String gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setGpsLongitude(String gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setRange(String range) {
        this.range = range;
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
        if (!GeneralUtils.isBlank(deviceToken)) {
            jsonObject.put("deviceToken", deviceToken);
        }
        // These six values are written with no checks, exactly as set; for example,
        // setRange("500") gives "range":"500". A value that was never set is null, so its key is
        // left out.
        jsonObject.put("address", address);
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        jsonObject.put("gpsLatitude", gpsLatitude);
        jsonObject.put("gpsLongitude", gpsLongitude);
        jsonObject.put("range", range);
    }
}
