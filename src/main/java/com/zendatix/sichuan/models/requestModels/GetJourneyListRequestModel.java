/*
 * Builds an unpaged list request from the device token and an optional app id. describeModel is
 * empty.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取列表请求model
 */
public class GetJourneyListRequestModel extends BaseRequestModel {
	private String deviceToken = UserModel.getInstance().getmDeviceToken();
	private Integer appId = 0;


	@Override
	public void addToJSONObject(JSONObject globalObj) throws JSONException {
		// Zero, the default, means no appId key is sent. appId must not be null because the
		// comparison unboxes it.
		if(appId!=0) {
			globalObj.put("appId", appId);
		}
		globalObj.put("deviceToken", deviceToken);
	}

	@Override
	public void describeModel() {


	}

	public Integer getAppId() {
		return appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}
}
