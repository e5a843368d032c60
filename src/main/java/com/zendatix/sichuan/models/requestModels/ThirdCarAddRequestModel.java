/*
 * Builds the JSON body for adding a car from public fields that callers assign directly. Every
 * field except appId is written unconditionally, so strings that were never set are sent as empty
 * values. deviceToken is taken from the UserModel singleton when the object is created.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdCarAddRequestModel extends BaseRequestModel{

        public int appId;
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

                // The int appId always gives a non-empty string here; for example, 0 gives "0".
                if (!GeneralUtils.isBlank(""+appId)) {
                        jsonObject.put("appId", appId);
                }
                // A string field that a caller sets to null is not sent, because org.json removes
                // the key when put is given null.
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
