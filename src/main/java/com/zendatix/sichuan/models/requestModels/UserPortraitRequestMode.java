/*
 * Builds the JSON body for uploading a profile picture from the application id, the portrait data,
 * an image name and the device token. Each of these is written only when it is not blank. The
 * token starts as the UserModel singleton's value at construction and can be replaced with
 * setDeviceToken. describeModel logs the id and whether a token is present.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPortraitRequestMode extends BaseRequestModel {


    private String deviceToken = UserModel.getInstance().getmDeviceToken();
    private int appId = 0;
    private String Portrait= "";

    /**
     * Starts null, unlike the other string fields, which start empty or take their value from
     * UserModel.
     */
    private String imageName;


    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // Add the request parameters to the JSON Object
        if (!GeneralUtils.isBlank("" + this.appId))
            jsonObject.put("appId", this.appId);
        if (!GeneralUtils.isBlank(this.Portrait))
            jsonObject.put("portrait", this.Portrait);

        if (!GeneralUtils.isBlank(deviceToken))
            jsonObject.put("deviceToken", deviceToken);

        // The image name and the portrait are checked separately, so either one can be sent
        // without the other.
        if (!GeneralUtils.isBlank(this.getImageName()))
            jsonObject.put("imageName", this.getImageName());

    }

    @Override
    public void describeModel() {
         Logger.logMessage("Registration Model", "================ BEGIN =================");
        Logger.logMessage("Registration Model", "appId: " + this.appId);
         // The token itself is a credential and is not written to the log
         Logger.logMessage("Registration Model", "deviceToken set: " + !GeneralUtils.isBlank(deviceToken));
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

    public String getPortrait() {
        return Portrait;
    }

    public void setPortrait(String portrait) {
        Portrait = portrait;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
