/*
 * Builds a JSON body with a single appid value. It is sent under the lowercase key appid, and only
 * when the string is not blank.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdGetCitylistRequestModel extends BaseRequestModel{

        /**
         * Held as a String that starts empty, unlike the int appId used by the other request
         * models here.
         */
        public String  appid = "";

        @Override
        public void addToJSONObject(JSONObject jsonObject) throws JSONException {

                if (!GeneralUtils.isBlank(this.appid)) {
                        jsonObject.put("appid", this.appid);
                }
        }

        @Override
        public void describeModel() {

        }
}
