/*
 * Builds the JSON body for changing a user's nickname and can log its contents. The device token
 * is fixed from the UserModel singleton at construction, and the name is sent under the key
 * nickName.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNameRequestMode extends BaseRequestModel{

    /**
     * No setter exists, so the token keeps the value read when the object was created.
     */
    private String deviceToken = UserModel.getInstance().getmDeviceToken();
    private String UserName= "";
    private int appId = 0;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException
    {
        // Parameters are only sent when both the app id and the name are present
        if (!GeneralUtils.isBlank("" + this.appId) && !GeneralUtils.isBlank(this.UserName)) {
            jsonObject.put("appId", this.appId);
            jsonObject.put("nickName", this.UserName);
            jsonObject.put("deviceToken", this.deviceToken);
        }
    }

    /**
     * Writes a block of log lines between BEGIN and END markers, holding the appId and the name.
     * The token is not logged.
     */
    @Override
    public void describeModel()
    {
        Logger.logMessage("Registration Model", "================ BEGIN =================");
        Logger.logMessage("Registration Model", "appId: " + this.appId);
        Logger.logMessage("Registration Model", "Firstname: " + this.UserName);
        Logger.logMessage("Registration Model", "================== END =================");
    }

    public int getAppId()
    {
        return appId;
    }

    public void setAppId(int appId)
    {
        this.appId = appId;
    }



    public String getUserName()
    {
        return UserName;
    }

    public void setUserName(String userName)
    {
        UserName = userName;
    }
}
