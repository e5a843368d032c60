/*
 * Builds the JSON body for fetching one car's details by id. It also carries the application id
 * and the device token captured from UserModel when the object is constructed.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdCarDetailRequestModel extends BaseRequestModel{

        public int appId;
        public int  carId;
        private  String deviceToken = UserModel.getInstance().getmDeviceToken();
        @Override
        public void addToJSONObject(JSONObject jsonObject) throws JSONException {

                if (!GeneralUtils.isBlank(""+appId)) {
                        jsonObject.put("appId", appId);
                }
                // carId has no check, so an instance whose carId was never assigned sends 0.
                jsonObject.put("carId", carId);
                jsonObject.put("deviceToken", deviceToken);
        }

        @Override
        public void describeModel() {

        }
}
