/*
 * Builds a paged list request from the device token, an optional app id, a page number and a page
 * size. The page number and size default to 1 and 4 unless the setters change them. describeModel
 * is empty.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取列表请求model（分页）
 */
public class GetJourneyListFourRequestModel extends BaseRequestModel {
	/**
	 * The device token is read from the UserModel singleton when this object is constructed.
	 */
	private String deviceToken = UserModel.getInstance().getmDeviceToken();
	private Integer appId = 0;
	private Integer PageNum =1;
	private Integer PageSize =4;


	public Integer getPageNum() {
		return PageNum;
	}

	public void setPageNum(Integer pageNum) {
		PageNum = pageNum;
	}

	public Integer getPageSize() {
		return PageSize;
	}

	public void setPageSize(Integer pageSize) {
		PageSize = pageSize;
	}

	@Override
	public void describeModel() {


	}

	@Override
	public void addToJSONObject(JSONObject globalObj) throws JSONException {
		// appId is added only when it is not zero, and zero is its default. The != comparison
		// unboxes the Integer, so appId must not be null here.
		if(appId!=0) {
			globalObj.put("appId", appId);
		}
		// The fields PageNum and PageSize go out under the lowercase keys pageNum and pageSize.
		globalObj.put("pageNum", PageNum);
		globalObj.put("pageSize", PageSize);
		globalObj.put("deviceToken", deviceToken);
	}

	public Integer getAppId() {
		return appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}
}
