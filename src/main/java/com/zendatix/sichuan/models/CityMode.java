package com.zendatix.sichuan.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A city offered at registration (cityArray of the city list reply). Serializable, as the list
 * goes to the registration screen in a Bundle.
 */
public class CityMode implements Serializable {

	private String cityCode;
	private String cityName;
	private String redisNo;

	public CityMode() {
		super();
	}

	/**
	 * The first missing key stops the copy; fields before it keep their new values.
	 */
	public void populateFromJSON(JSONObject jsonObject) {
		try {
			cityCode = jsonObject.getString("cityCode");
			cityName = jsonObject.getString("cityName");
			redisNo = jsonObject.getString("redisNo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getRedisNo() {
		return redisNo;
	}

	public void setRedisNo(String redisNo) {
		this.redisNo = redisNo;
	}
}
