/*
 * Carries the phone number, new password and verification code for a password reset and writes
 * each into a JSONObject only when it passes the blank check. describeModel is empty.
 */
package com.zendatix.sichuan.models.requestModels;

import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgottenPasswordRequestModel extends BaseRequestModel {

    private String mPassword;
    private String mTell;
    private String code;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // Field names differ from the JSON keys: mTell is sent as tel and mPassword as
        // newPassWord.
        if(!GeneralUtils.isBlank(mTell)) {
            jsonObject.put("tel", mTell);
        }
        if(!GeneralUtils.isBlank(mPassword)) {
            jsonObject.put("newPassWord", mPassword);
        }


        // If the code is blank, the request goes out without a code key rather than with an empty
        // value.
        if(!GeneralUtils.isBlank(code)) {
            jsonObject.put("code", code);
        }
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getmTell() {
        return mTell;
    }

    public void setmTell(String mTell) {
        this.mTell = mTell;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void describeModel() {

    }
}
