/*
 * Holds a phone number and writes it into a JSONObject under the key tel when it is not blank.
 * describeModel logs the number between begin and end markers.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuchCodeModel extends BaseRequestModel {

    private String tel = "";
    /**
     * sysid and appid keep fixed default values and have no setters.
     */
    private String sysid ="IMEI_AND00000002";
    private String appid = "1010";

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // A blank phone number leaves the JSON object untouched.
        if(!GeneralUtils.isBlank(tel)) {
            jsonObject.put("tel", tel);
        }
    }

    @Override
    public void describeModel() {
        Logger.logMessage("GetAuchCodeModel ", "================ BEGIN =================");

        Logger.logMessage("GetAuchCodeModel", "tel: " + tel);


        Logger.logMessage("GetAuchCodeModel", "================== END =================");
    }
}
