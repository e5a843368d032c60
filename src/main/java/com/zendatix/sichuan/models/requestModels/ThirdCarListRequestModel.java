/*
 * Builds the JSON body for listing cars. It holds only the application id and the device token,
 * which is read from the UserModel singleton when the object is constructed.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdCarListRequestModel extends BaseRequestModel{

        public int appId;
        private  String deviceToken = UserModel.getInstance().getmDeviceToken();
        @Override
        public void addToJSONObject(JSONObject jsonObject) throws JSONException {

                if (!GeneralUtils.isBlank(""+appId)) {
                        jsonObject.put("appId", appId);
                }
                // The token is written without a blank check, and a null token makes org.json drop
                // the key.
                jsonObject.put("deviceToken", deviceToken);
        }

        @Override
        public void describeModel() {

        }
}
