/*
 * Drives the sign-in screen. On start it stores the push registration ID, then either jumps to the
 * main screen when a saved secret key and a positive app ID exist, or wires up the form and logs
 * in automatically if username and password extras were passed. Login checks agreement, blank
 * fields and an 11-character username before sending a login request under a cancellable progress
 * dialog. A successful reply fills the shared UserModel singleton, saves it and opens
 * MainActivity. Register first fetches the city list and hands it, with a placeholder entry in
 * front, to the registration screen.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.GetCityListRequest;
import com.zendatix.sichuan.request.LoginRequest;
import com.zendatix.sichuan.models.CityMode;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.GetCityListRequestModel;
import com.zendatix.sichuan.models.requestModels.LoginRequestModel;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;
import com.zendatix.sichuan.utilities.PreferenceStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {


    private EditText usernameInput;
    private EditText passwordInput;
    private TextView forgetPasswordLink;
    private Button loginButton;
    private Button registerButton;
    private ImageView agreeCheckbox;

    /**
     * Starts true to match the pressed checkbox image set in bindViews; login refuses to send
     * anything while this is false.
     */
    private boolean agreed = true;

    private TextView platformLink;//《平台用户服务协议》
    private TextView privacyLink;//《隐私政策》
    /**
     * Has no label comment; it opens the same agreement page as the other two links, with
     * type=102.
     */
    private TextView useLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The registration ID is stored before the session check, so it is saved whichever branch
        // follows.
        registerDeviceToken();
        // A session counts only when the secret key is non-blank and the app ID is above zero. For
        // example, a stored key with app ID 0 fails the check and the key is reset to empty.
        if (GeneralUtils.isBlank(UserModel.getInstance().getSecretKey()) ||
                UserModel.getInstance().getmAppId() <= 0) {
            UserModel.getInstance().setSecretKey("");
        } else {
            // goToMain finishes this activity, but onCreate still goes on to bind the views and
            // listeners below.
            goToMain();
        }

        bindViews();
        setListeners();
    }

    /**
     * 设备号推送配置
     */
    private void registerDeviceToken() {
        UserModel.getInstance().setmDeviceToken(JPushInterface.getRegistrationID(this));
        UserModel.getInstance().save();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        usernameInput = findViewById(R.id.et_login_username);
        passwordInput = findViewById(R.id.et_login_password);
        forgetPasswordLink = findViewById(R.id.tv_losspassword);
        loginButton = findViewById(R.id.btn_login1);
        registerButton = findViewById(R.id.btn_register);

        // The checkbox is an ImageView whose image alone shows its state, so this initial pressed
        // image must stay in step with agreed = true.
        agreeCheckbox = findViewById(R.id.iv_login_02);
        agreeCheckbox.setOnClickListener(this);
        agreeCheckbox.setImageResource(R.drawable.checkbox_pressed_login);
        platformLink = findViewById(R.id.platformTv);
        privacyLink = findViewById(R.id.privacyTv);
        useLink = findViewById(R.id.useTv);
        platformLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        useLink.setOnClickListener(this);

    }

    /**
     * 事件监听器
     */
    private void setListeners() {
        forgetPasswordLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // 传入账号和密码时自动登录
        Intent startIntent = getIntent();
        // Auto-login runs only when both extras are non-blank. The password must arrive under the
        // exact key "passworde". login() still runs its own checks, so bad values end in an error
        // dialog.
        if (!GeneralUtils.isBlank(startIntent.getStringExtra("username")) && !GeneralUtils.isBlank(startIntent.getStringExtra("passworde"))) {
            usernameInput.setText(startIntent.getStringExtra("username"));
            passwordInput.setText(startIntent.getStringExtra("passworde"));
            login();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login1:
                login();
                break;
            case R.id.btn_register:
                goToRegister();
                break;
            case R.id.iv_login_02:
                // The flag and the image are flipped together so the picture always shows whether
                // login will be allowed.
                if (agreed) {
                    agreeCheckbox.setImageResource(R.drawable.checkbox_normal_login);
                    agreed = false;
                } else {
                    agreeCheckbox.setImageResource(R.drawable.checkbox_pressed_login);
                    agreed = true;
                }
                break;
            case R.id.tv_losspassword:
                // This screen is finished, so leaving the forgot-password screen does not come
                // back here unless Login is started again.
                startActivity(new Intent(this, ForgetPassword.class));
                finish();
                break;
            // All three links open the same page in WebViewTitleActivity through the "linkUrl"
            // extra and differ only in the type query value. They do not finish this screen, so
            // Back returns to the form.
            case R.id.platformTv://点击《平台用户服务协议》
                Intent platformIntent = new Intent(this, WebViewTitleActivity.class);
                String platformUrl = "http://api.vendor.example/privacy_agreement/dist/index.html?channelId=1003&type=101";
                platformIntent.putExtra("linkUrl", platformUrl);
                Log.d("Login", "linkUrl = " + platformUrl);
                this.startActivity(platformIntent);
                break;
            case R.id.privacyTv://点击《隐私政策》
                Intent privacyIntent = new Intent(this, WebViewTitleActivity.class);
                String privacyUrl = "http://api.vendor.example/privacy_agreement/dist/index.html?channelId=1003&type=100";
                privacyIntent.putExtra("linkUrl", privacyUrl);
                Log.d("Login", "linkUrl = " + privacyUrl);
                this.startActivity(privacyIntent);
                break;
            case R.id.useTv:
                Intent useIntent = new Intent(this, WebViewTitleActivity.class);
                String useUrl = "http://api.vendor.example/privacy_agreement/dist/index.html?channelId=1003&type=102";
                useIntent.putExtra("linkUrl", useUrl);
                Log.d("Login", "linkUrl = " + useUrl);
                this.startActivity(useIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 用户登录
     */
    private void login() {
        // The checks run in order: agreement, blank username, blank password, then username
        // length. The first failure shows a dialog and returns before any request is built.
        if (!agreed) {
            showErrorDialog(SDApplication
                    .getInstance()
                    .getString(R.string.error_text), "请同意用户服务协议");
            return;
        }
        if (GeneralUtils.isBlank(usernameInput.getText().toString().trim())) {
            showErrorDialog(SDApplication
                    .getInstance()
                    .getString(R.string.error_text), getString(R.string.please_enter_email_text));
            return;
        }

        // The password is not trimmed, unlike the username, so any surrounding spaces are sent as
        // typed.
        if (GeneralUtils.isBlank(passwordInput.getText().toString())) {
            showErrorDialog(SDApplication
                    .getInstance()
                    .getString(R.string.error_text), getString(R.string.please_enter_password_text));
            return;
        }
        // The trimmed username must be exactly 11 characters, as the dialog asks for a mobile
        // number. For example, "1380013800" (10 characters) is rejected here.
        if (usernameInput.getText().toString().trim().length() != 11) {
            showErrorDialog("错误", "请输入正确的手机号码");
            return;
        }


        LoginRequestModel requestModel = new LoginRequestModel();
        requestModel.setUsername(usernameInput.getText().toString().trim());
        requestModel.setPassword(passwordInput.getText().toString());
        // Declared final so the progress dialog's cancel listener below can reach it.
        final LoginRequest request = new LoginRequest(requestModel);
        // The dialog can be cancelled, and cancelling it calls request.cancel().
        final ProgressHUD hud = ProgressHUD.show(this, "用户登录中...",
                true, true,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                    }

                });
        request.setListener(new BaseRequest.Callback() {

            @Override
            public void onResult(BaseRequest request) {
                // The dialog is dismissed first, whichever outcome follows.
                hud.dismiss();
                // There are three outcomes. A successful transport goes on to check the "success"
                // flag. Error code 100 shows the fixed invalid-username/password string. Anything
                // else shows the request's own error description.
                if (GeneralUtils.isRequestSuccessful(request)) {
                    try {
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean. Control then goes to the catch block, which only prints the
                        // stack trace and shows no dialog.
                        Boolean success = Boolean.valueOf(request.getResponseJson().getBoolean("success"));
                        if (success) {
                            // The same four fields come either at the top level or inside a
                            // "userSocialDriver" object. optJSONObject returns null when that key
                            // is missing or is not an object, which picks the top-level branch.
                            if (request.getResponseJson().optJSONObject("userSocialDriver") == null) {
                                UserModel.getInstance().setmOBDid(request.getResponseJson().getString("obdId"));
                                UserModel.getInstance().setmAppId(request.getResponseJson().getInt("appId"));
                                UserModel.getInstance().setSecretKey(request.getResponseJson().getString("secret"));
                                UserModel.getInstance().setAreaCode(request.getResponseJson().getInt("cityCode"));
                            } else {
                                JSONObject userSocialDriver = request.getResponseJson().getJSONObject("userSocialDriver");
                                UserModel.getInstance().setmAppId(userSocialDriver.getInt("appId"));
                                UserModel.getInstance().setSecretKey(userSocialDriver.getString("secret"));
                                UserModel.getInstance().setmOBDid(userSocialDriver.getString("obdId"));
                                UserModel.getInstance().setAreaCode(userSocialDriver.getInt("cityCode"));
                            }
                            // The singleton is saved once, after all four fields are set, and
                            // before navigation.
                            UserModel.getInstance().save();
                            // Each successful login resets the "qiandao" preference to false.
                            PreferenceStore.getInstance().putBoolean(false, "qiandao");
                            goToMain();
                        } else {
                            showErrorDialog(SDApplication
                                            .getInstance()
                                            .getString(R.string.error_text),
                                    request.getErrorDescription());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (request.getErrorCode() == 100) {
                    showErrorDialog(
                            SDApplication.getInstance().getString(R.string.error_text),
                            getString(R.string.invalid_username_password_server_error));
                } else {
                    showErrorDialog(SDApplication
                                    .getInstance()
                                    .getString(R.string.error_text),
                            request.getErrorDescription());
                }
                Logger.logMessage("Login", "Request Finished");
            }

        });

        // Sent only after the listener is attached, so the result callback is always in place.
        request.send(this);
    }

    /**
     * 返回应用主页
     */
    private void goToMain() {
        // finish() below drops Login from the back stack, so Back from MainActivity does not
        // return to this form.
        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);
        finish();
    }

    /**
     * 注册
     */
    private void goToRegister() {
        // This dialog cannot be cancelled and has no cancel listener, so the user must wait for
        // the city request to end.
        final ProgressHUD hud = ProgressHUD.show(this, "", true, false, null);
        GetCityListRequestModel requestModel = new GetCityListRequestModel();
        GetCityListRequest request = new GetCityListRequest(requestModel);
        request.setListener(new BaseRequest.Callback() {

            @Override
            public void onResult(BaseRequest request) {
                hud.dismiss();
                if (GeneralUtils.isRequestSuccessful(request)) {
                    try {
                        Boolean success = Boolean.valueOf(request.getResponseJson().getBoolean("success"));
                        if (success) {

                            JSONArray jsonArray = request.getResponseJson().getJSONArray("cityArray");
                            CityMode cityMode;
                            List<CityMode> list = new ArrayList<CityMode>();
                            // The placeholder (code "0", redisNo "0") is added first, so index 0
                            // is always the prompt entry. For example, 5 cities from the server
                            // give a list of 6.
                            CityMode city = new CityMode();
                            city.setCityCode("0");
                            city.setCityName("地区选择");
                            city.setRedisNo("0");
                            list.add(city);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                cityMode = new CityMode();
                                cityMode.populateFromJSON(jsonObject);
                                list.add(cityMode);
                            }

                            if (list.size() > 0) {
                                Intent intent = new Intent(Login.this, CheheiRegisterActivity.class);
                                Bundle bundle = new Bundle();
                                // ArrayList implements Serializable, which allows the cast. Its
                                // CityMode elements must be serializable too for the bundle to be
                                // written.
                                bundle.putSerializable("cityList", (Serializable) list);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();

                            }

                        } else {
                            showErrorDialog(SDApplication
                                            .getInstance()
                                            .getString(R.string.error_text),
                                    request.getErrorDescription());
                        }
                    } catch (JSONException e) {
                        // A missing "cityArray" or a malformed element ends here with no dialog
                        // and no navigation.
                        e.printStackTrace();
                    }


                } else {
                    showErrorDialog(SDApplication
                                    .getInstance()
                                    .getString(R.string.error_text),
                            request.getErrorDescription());
                }
            }

        });

        request.send(this);
    }

    @Override
    public void onBackPressed() {
        // Back launches the home screen instead of calling super, so this activity is not finished
        // and stays in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
