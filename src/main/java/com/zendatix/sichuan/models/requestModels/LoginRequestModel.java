/*
 * Builds the login request from a phone number and password plus the device token that the
 * UserModel singleton holds when this object is created. describeModel is empty.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestModel extends BaseRequestModel {

    private String deviceToken = UserModel.getInstance().getmDeviceToken();
    private String Username = "";
    private String Password = "";

    @Override
    public void describeModel() {
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        if(!GeneralUtils.isBlank(this.Username)) {
            // The Username field is sent under the key tel, so callers store the phone number in
            // it.
            jsonObject.put("tel", this.Username);
        }
        if(!GeneralUtils.isBlank(this.Password)){
            // The password goes out under passWord and is skipped when blank.
            jsonObject.put("passWord", this.Password);
        }
        // The device token is always put, even when both credentials are blank.
        jsonObject.put("deviceToken", deviceToken);
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
