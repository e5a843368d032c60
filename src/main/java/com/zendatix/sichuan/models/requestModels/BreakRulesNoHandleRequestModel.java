/*
 * Builds the JSON body for a request about one car from a device token, app id and car id.
 * describeModel does nothing.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakRulesNoHandleRequestModel extends BaseRequestModel {
	/**
	 * The fields are public and start as an empty string and zero, so they are never null unless a
	 * caller assigns null.
	 */
	public String deviceToken = "";
	public Integer appId = 0;
	public String carId = "";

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

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	@Override
	public void describeModel() {


	}

	@Override
	public void addToJSONObject(JSONObject globalObj) throws JSONException {
		if (!GeneralUtils.isBlank(deviceToken)) {
			globalObj.put("deviceToken", deviceToken);
		}
		if(!GeneralUtils.isBlank(appId+"")) {
			globalObj.put("appId", appId);
		}
		// carId is put without a blank check, so an unset carId is sent as an empty string.
		globalObj.put("carId", carId);
	}

}
