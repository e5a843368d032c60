/*
 * Builds the JSON body for a password change from an application id, the current and new
 * passwords, and the device token. The token is read from the UserModel singleton when the object
 * is constructed. A token change after that point is only picked up if setDeviceToken is called.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordRequestModel extends BaseRequestModel{
    private String deviceToken = UserModel.getInstance().getmDeviceToken();
    private int appId = 0;
    private String Password = "";

    private String Newpassword = "";


    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * "" + appId never yields an empty string for an int; for example, 0 becomes "0". The current
     * password goes under the key passWord and the new one under newPassWord.
     */
    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // Add the request parameters to the JSON Object
        if (!GeneralUtils.isBlank("" + this.appId))
            jsonObject.put("appId", this.appId);

        if (!GeneralUtils.isBlank(this.Password))
            jsonObject.put("passWord", Password);
        if (!GeneralUtils.isBlank(this.Newpassword))
            jsonObject.put("newPassWord", this.Newpassword);

        // deviceToken is put without a blank check. With org.json, putting a null value removes
        // the key instead of writing it.
        jsonObject.put("deviceToken", deviceToken);

    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getNewpassword() {
        return Newpassword;
    }

    public void setNewpassword(String newpassword) {
        Newpassword = newpassword;
    }

    @Override
    public void describeModel() {

    }
}
