/*
 * Registers a new account from a phone number, an SMS code, a password typed twice and a city
 * picked from the list passed in the launching intent under "cityList". The code button is a
 * TimeButton with a countdown; the check button validates the number and triggers the code button
 * only while it is idle. Spinner selections keep cityCode and redisNo up to date. The logon button
 * validates the form, sends it in a create-user request and, on success, opens Login with the
 * number and password filled in. initViews must run before initListeners, which uses the button,
 * adapter and name list created there.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.CityMode;
import com.zendatix.sichuan.models.requestModels.CreateUserRequestModel;
import com.zendatix.sichuan.models.requestModels.GetAuchCodeModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.CreateUserRequest;
import com.zendatix.sichuan.request.GetAuchCodeRequest;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.ui_elements.TimeButton;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CheheiRegisterActivity extends BaseActivity implements
		View.OnClickListener{
	private EditText usernameInput;
	private EditText authCodeInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private Button logonButton;
	private TimeButton authCodeButton;
	private Button judgeButton;
	private Spinner citySpinner;
	private List<String> cityNames;
	private ArrayAdapter<String> cityAdapter;
	private List<CityMode> cities;
	/**
	 * Starts true to match the checked image set in initViews; the logon button refuses to
	 * continue while it is false.
	 */
	private boolean agreed = true;
	private ImageView agreeCheckBox;
	private TextView privacyLink;
	private TextView useLink;
	private TextView platformLink;
	/**
	 * "0" means the spinner has not yet reported a city, and the logon check rejects it; redisNo
	 * keeps its own "0" default until the same selection sets both values.
	 */
	private String cityCode = "0";
	private String redisNo = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logon);
        initViews(savedInstanceState);
		initListeners();
	}

    private void initViews(Bundle savedInstanceState) {

		authCodeButton = findViewById(R.id.button1);
		// The TimeButton receives the activity's lifecycle: onCreate here with the saved state,
		// and onDestroy in this activity's onDestroy.
		authCodeButton.onCreate(savedInstanceState);
		logonButton = findViewById(R.id.btn_logon);
		usernameInput = findViewById(R.id.et_login_username);
		authCodeInput = findViewById(R.id.et_auth_code);
		passwordInput = findViewById(R.id.et_login_password1);
		confirmPasswordInput = findViewById(R.id.et_login_password2);
		judgeButton = findViewById(R.id.bt_judge);
		citySpinner = findViewById(R.id.spinner_register_city);
		cityNames = new ArrayList<String>();
		// The adapter is backed by cityNames itself, so names added later appear once
		// notifyDataSetChanged is called.
		cityAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, cityNames);
		citySpinner.setAdapter(cityAdapter);
		agreeCheckBox = findViewById(R.id.iv_login_02);
		agreeCheckBox.setOnClickListener(this);
		agreeCheckBox.setImageResource(R.drawable.checkbox_pressed_login);
		platformLink = findViewById(R.id.platformTv);
		privacyLink = findViewById(R.id.privacyTv);
		useLink = findViewById(R.id.useTv);
		platformLink.setOnClickListener(this);
		privacyLink.setOnClickListener(this);
		useLink.setOnClickListener(this);
	}

	private void initListeners() {
        // setLenght receives 60*1000 = 60000. The before-text set here is the same string the
        // check button compares against to tell that no countdown is running.
        authCodeButton.setTextAfter("秒后重新发送").setTextBefore("发送验证码").setLenght(60*1000);
		authCodeButton.setOnClickListener(this);
	    logonButton.setOnClickListener(this);

		judgeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(GeneralUtils.isBlank(usernameInput.getText().toString().trim())){
					Toast.makeText(CheheiRegisterActivity.this, getString(R.string.please_enter_email_text), Toast.LENGTH_SHORT).show();
					return;
				}
				// The blank check above trims the input, but this length test uses the text as
				// typed, so the entry must be exactly 11 characters; a 10-digit entry, for
				// example, gets the wrong-number toast.
				if(usernameInput.getText().toString().length()==11){
					// performClick runs the same onClick path as a tap on the code button, but
					// only while the button shows its idle text, so a running countdown is not
					// restarted.
					if(authCodeButton.getText().equals("发送验证码")){
						authCodeButton.performClick();
					}
				}else{
					Toast.makeText(CheheiRegisterActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Names are added in list order, so spinner position i refers to cities.get(i), which
		// onItemSelected relies on.
		cities  = (ArrayList<CityMode>) getIntent().getExtras().getSerializable("cityList");
		if(cities !=null&&cities.size()>0) {
			for (int i = 0;i<cities.size();i++)
			cityNames.add(cities.get(i).getCityName());
			cityAdapter.notifyDataSetChanged();
		}
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Both codes come from the same CityMode, so they describe the same city.
				cityCode = cities.get(position).getCityCode();
				redisNo = cities.get(position).getRedisNo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_logon:

			// The checks run in a fixed order and stop at the first failure: agreement, code,
			// password, matching confirmation, then city. Each failure shows a message dialog and
			// sends nothing.
			if(!agreed) {
				showMessageDialog("", "请同意用户服务协议");
				return;
			}
			if (GeneralUtils.isBlank(authCodeInput.getText().toString())) {
				showMessageDialog("", "验证码不能为空");
				return;
			}
			if (GeneralUtils.isBlank(passwordInput.getText().toString())) {
				showMessageDialog("", SDApplication.getInstance().getString(R.string.please_enter_password));
				return;
			}
			if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
				showMessageDialog("", SDApplication.getInstance().getString(R.string.passwords_dont_match_text));
				return;
			}
			if(cityCode.equals("0")){
				showMessageDialog("", "请选择用户所在地");
				return;
			}
			//最后收集账号信息
			CreateUserRequestModel requestModel = new CreateUserRequestModel();
			requestModel.setTel(usernameInput.getText().toString());
			requestModel.setCode(authCodeInput.getText().toString());
			requestModel.setmPassword(passwordInput.getText().toString());
			requestModel.setCityCode(cityCode);
			requestModel.setRedisNo(redisNo);
			CreateUserRequest request = new CreateUserRequest(requestModel);
			final ProgressHUD hud = ProgressHUD.show(this, SDApplication.getInstance().getString(R.string.progress_hud_creating_account), true, false, null);
			request.setListener(new BaseRequest.Callback() {
				@Override
				public void onResult(BaseRequest baseRequest) {
					// The HUD is dismissed first on every outcome of the create-user request.
					hud.dismiss();
					if (GeneralUtils.isRequestSuccessful(baseRequest)) {
						// success stays false if reading the key throws, so a malformed response
						// is handled like a refusal and shows the server's error description.
						Boolean success = false;
						try {
							success = baseRequest.getResponseJson().getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (success){
							openLogin();
						}else {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
						}
					} else {
						// Codes 600 and 100 get fixed local messages: the password-complexity text
						// plus its rule, and the registration error. Any other code shows the
						// server's description.
						if (baseRequest.getErrorCode() == 600) {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
									SDApplication.getInstance().getString(R.string.invalid_complexity_password_error) + " " + SDApplication.getInstance().getString(R.string.password_validation_text));
						} else if (baseRequest.getErrorCode() == 100) {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), SDApplication.getInstance().getString(R.string.invalid_user_register_error));
						} else {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
						}
					}
				}
			});
			request.send(this);
			break;
			
		case R.id.button1:
			//根据手机号码获取验证码的网络请求

			GetAuchCodeModel model = new GetAuchCodeModel();
			// The number is sent as typed and the request is not marked signed. Success shows a
			// toast, and errors use the same code mapping as account creation.
			model.setTel(usernameInput.getText().toString());
			GetAuchCodeRequest authCodeRequest = new GetAuchCodeRequest(model);

			authCodeRequest.setListener(new BaseRequest.Callback() {
				@Override
				public void onResult(BaseRequest baseRequest) {
					if (GeneralUtils.isRequestSuccessful(baseRequest)) {
						Boolean success = false;
						try {
							success = baseRequest.getResponseJson().getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (success){
							ToastUtils.showToast(CheheiRegisterActivity.this, "验证码已发送");
						}else {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
						}
					} else {
						if (baseRequest.getErrorCode() == 600) {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),
									SDApplication.getInstance().getString(R.string.invalid_complexity_password_error) + " " + SDApplication.getInstance().getString(R.string.password_validation_text));
						} else if (baseRequest.getErrorCode() == 100) {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), SDApplication.getInstance().getString(R.string.invalid_user_register_error));
						} else {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
						}
					}
				}
			});
			authCodeRequest.send(this);
			break;
		case R.id.iv_login_02:
			// The flag and the checkbox image are flipped together, so the image shows the state
			// the logon check reads.
			if (agreed) {
				agreeCheckBox.setImageResource(R.drawable.checkbox_normal_login);
				agreed = false;
			} else {
				agreeCheckBox.setImageResource(R.drawable.checkbox_pressed_login);
				agreed = true;
			}
			break;
		case R.id.privacyTv: {
			// Each agreement link opens WebViewTitleActivity with its address in the "linkUrl"
			// extra. The three addresses differ only in one query parameter, and the braces give
			// each case its own intent variable.
			Intent intent = new Intent(this, WebViewTitleActivity.class);
			intent.putExtra("linkUrl", "http://api.vehicle-service.example/privacy_agreement/dist/index.html?channelId=1003&type=100");
			Log.d("CheheiRegisterActivity", "linkUrl = http://api.vehicle-service.example/privacy_agreement/dist/index.html?channelId=1003&type=100");
			startActivity(intent);
		}
			break;
		case R.id.useTv: {
			Intent intent = new Intent(this, WebViewTitleActivity.class);
			intent.putExtra("linkUrl", "http://api.vehicle-service.example/privacy_agreement/dist/index.html?channelId=1003&type=102");
			Log.d("CheheiRegisterActivity", "linkUrl = http://api.vehicle-service.example/privacy_agreement/dist/index.html?channelId=1003&type=102");
			startActivity(intent);
		}
			break;
		case R.id.platformTv: {
			Intent intent = new Intent(this, WebViewTitleActivity.class);
			intent.putExtra("linkUrl", "http://api.vehicle-service.example/privacy_agreement/dist/index.html?channelId=1003&type=101");
			Log.d("CheheiRegisterActivity", "linkUrl = http://api.vehicle-service.example/privacy_agreement/dist/index.html?channelId=1003&type=101");
			startActivity(intent);
		}
		break;
		default:
			break;
		}
	}

	private void openLogin() {

		// The number and password go to Login under the extras "username" and "passworde".
		// Finishing here removes the registration screen from the back stack, and the fade
		// transition is applied after both calls.
		Intent intent = new Intent(this, Login.class);
		intent.putExtra("username", usernameInput.getText().toString());
		intent.putExtra("passworde", passwordInput.getText().toString());
		startActivity(intent);
		finish();
		overridePendingTransition( R.anim.abc_fade_in, R.anim.abc_fade_out );
	}


	@Override
	public void onBackPressed() {
		// Back opens a fresh Login screen with no extras and closes this one, instead of just
		// popping the stack.
		Intent intent = new Intent(this, Login.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the TimeButton lifecycle that began in initViews.
		authCodeButton.onDestroy();
	}

}
