/*
 * Builds the registration request from phone number, verification code, password, city code and a
 * redisNo value. A fixed sysId and the device token taken from the UserModel singleton are added
 * to it. addToJSONObject writes nothing at all unless both tel and code pass the blank check.
 * describeModel logs tel and code and masks the password.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserRequestModel extends BaseRequestModel {

    private String sysId = "IMEI_AND00000002";
    private String appId = "1010";
    /**
     * The token is read from the UserModel singleton once, when this object is built. If the
     * singleton's token is reassigned later, this instance still holds the earlier value.
     */
    private String deviceToken = UserModel.getInstance().getmDeviceToken();
    /**
     * Every user-supplied field starts as an empty string, so the blank checks see empty rather
     * than null when a setter is never called.
     */
    private String tel = "", code = "", mPassword = "";
    private String cityCode = "";// 城市编码
    private String redisNo = "";


    @Override
    public void describeModel() {
        Logger.logMessage("Registration Model", "================ BEGIN =================");

        Logger.logMessage("Registration Model", "tel: " + tel);

        Logger.logMessage("Registration Model", "code: " + code);

        // The password is masked in the log, not printed.
        Logger.logMessage("Registration Model", "mPassword: ******");

        Logger.logMessage("Registration Model", "================== END =================");

    }


    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getRedisNo() {
        return redisNo;
    }

    public void setRedisNo(String redisNo) {
        this.redisNo = redisNo;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        // Both tel and code must pass the blank check before anything is written. If either fails,
        // the JSON object is left exactly as the caller passed it.
        if (!GeneralUtils.isBlank(this.tel)) {
            if (!GeneralUtils.isBlank(this.code)) {

                jsonObject.put("sysId", this.sysId);

                if (!GeneralUtils.isBlank(this.tel)) {
                    jsonObject.put("tel", this.tel);
                }
                if (!GeneralUtils.isBlank(this.code)) {
                    jsonObject.put("code", this.code);
                }
                if (!GeneralUtils.isBlank(mPassword)) {
                    // The password is sent under the key passWord, with a capital W.
                    jsonObject.put("passWord", mPassword);
                }

                if (!GeneralUtils.isBlank(cityCode)) {
                    jsonObject.put("cityCode", cityCode);
                }

                if (!GeneralUtils.isBlank(redisNo)) {
                    jsonObject.put("redisNo", redisNo);
                }
                // The device token is put with no blank check, so it is sent whenever tel and code
                // are present.
                jsonObject.put("deviceToken", this.deviceToken);
            }
        }

    }
}
