/*
 * Builds the JSON body for editing a stored car, using the same public fields as the add request
 * plus carId. Every field except appId is written unconditionally, so empty strings are sent as
 * they are. deviceToken is read from the UserModel singleton at construction.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdCarEditRequestModel extends BaseRequestModel{

        public int appId;
        public int carId;
        public String carNo = "";
        public String carType = "";
        public String cityCode= "";
        public String cityName = "";
        public String eCode = "";
        public String vCode= "";
        public String owner = "";
        public String idNum = "";
        public String regcertCode= "";
        public String uName = "";
        public String pwd = "";
        private  String deviceToken = UserModel.getInstance().getmDeviceToken();

        @Override
        public void addToJSONObject(JSONObject jsonObject) throws JSONException {

                // "" + appId for an int is never empty, so 0 reaches the check as "0".
                if (!GeneralUtils.isBlank(""+appId)) {
                        jsonObject.put("appId", appId);
                }
                // carId defaults to 0 if the caller does not assign it. A string field set to null
                // is dropped, because org.json removes a key that is put with null.
                jsonObject.put("carId", carId);
                jsonObject.put("carNo", carNo);
                jsonObject.put("carType", carType);
                jsonObject.put("cityCode", cityCode);
                jsonObject.put("cityName", cityName);
                jsonObject.put("eCode", eCode);
                jsonObject.put("vCode", vCode);
                jsonObject.put("owner", owner);
                jsonObject.put("idNum", idNum);
                jsonObject.put("regcertCode", regcertCode);
                jsonObject.put("uName", uName);
                jsonObject.put("pwd", pwd);
                jsonObject.put("deviceToken", deviceToken);
        }

        @Override
        public void describeModel() {

        }
}
