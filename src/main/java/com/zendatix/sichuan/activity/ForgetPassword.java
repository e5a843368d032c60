/*
 * Lets a user reset the password for a phone number using a verification code sent to that phone.
 * The activity is the click listener for both the code button (a TimeButton) and the submit
 * button, and dispatches on the view id. The separate judge button only checks the phone field and
 * then simulates a tap on the code button. Submitting checks the phone, the code and that both
 * password fields match before sending the reset request. On success it returns to Login. The
 * TimeButton gets the activity's saved state in onCreate and is told when the activity is
 * destroyed.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.ForgottenPasswordRequest;
import com.zendatix.sichuan.request.GetAuchCodeForgetpasswordRequest;
import com.zendatix.sichuan.models.requestModels.ForgottenPasswordRequestModel;
import com.zendatix.sichuan.models.requestModels.GetAuchCodeModel;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.ui_elements.TimeButton;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONException;

public class ForgetPassword extends BaseActivity implements
        View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		initViews(savedInstanceState);
		setupListeners();
	}

	/**
	 * Sends no request itself. It validates the phone field and then triggers the code button, so
	 * both paths share the code-request logic in onClick.
	 */
	private Button judgeButton;
	private EditText phoneInput, authCodeInput, passwordInput,
			confirmPasswordInput;
	private TimeButton authCodeButton;

	private void initViews(Bundle savedInstanceState) {
		authCodeButton = findViewById(R.id.button1);
		// Hands the saved state to the TimeButton. This pairs with the onDestroy call it gets
		// before the activity is torn down.
		authCodeButton.onCreate(savedInstanceState);
		phoneInput = findViewById(R.id.et_login_username);
		authCodeInput = findViewById(R.id.et_auth_code);
		passwordInput = findViewById(R.id.et_login_password1);
		confirmPasswordInput = findViewById(R.id.et_login_password2);
		findViewById(R.id.btn_login).setOnClickListener(this);
		judgeButton = findViewById(R.id.bt_judge);
	}

	private void setupListeners() {
		// Countdown is 60 * 1000 = 60000 ms. The before-text is also the label the judge
		// listener compares against, so both strings must change together.
		authCodeButton.setTextAfter("秒后重新发送")// 设置倒数时间后的显示文字
				.setTextBefore("发送验证码")// 设置倒数之前的显示文字
				.setLenght(60 * 1000);
		authCodeButton.setOnClickListener(this);
		judgeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed before the blank check, so a field holding only spaces counts as empty
				// and stops here with a toast.
				if (GeneralUtils.isBlank(phoneInput.getText().toString()
						.trim())) {
					Toast.makeText(ForgetPassword.this,
							getString(R.string.please_enter_email_text),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The length is taken from the untrimmed text, so any 11 characters pass, spaces
				// or letters included.
				if (phoneInput.getText().toString().length() == 11) {
					// The label is compared to the before-text set above. If the button shows
					// anything else, this tap does nothing and no second request is sent.
					if (authCodeButton.getText().equals("发送验证码")) {
						// performClick runs onClick below with the code button's id. That path
						// repeats the 11-character check and sends the code request.
						authCodeButton.performClick();
					}

				} else {
					Toast.makeText(ForgetPassword.this, "手机号码不正确",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		String authCode;
		switch (view.getId()) {
			case R.id.btn_login: {
				authCode = authCodeInput.getText().toString();
				// Checks run in order: phone, then code, then password match. The first one that
				// fails shows a dialog and returns before any request is built.
				if (GeneralUtils.isBlank(phoneInput.getText().toString())) {
					showMessageDialog("警告", "电话号码不为空");
					return;
				}
				if (GeneralUtils.isBlank(authCode)) {
					showMessageDialog("警告", "验证码不能为空");
					return;
				}
				if (!passwordInput.getText().toString()
						.equals(confirmPasswordInput.getText().toString())) {
					showMessageDialog("警告", "两次密码不一致");
					return;
				}
				ForgottenPasswordRequestModel model = new ForgottenPasswordRequestModel();
				model.setmTell(phoneInput.getText().toString());
				model.setmPassword(passwordInput.getText().toString());
				model.setCode(authCode);
				ForgottenPasswordRequest request = new ForgottenPasswordRequest(
						model);
				// The HUD is shown before sending and dismissed first thing in the callback,
				// whatever the outcome.
				final ProgressHUD progressHUD = ProgressHUD.show(this,
						"修改中...", true, false, null);

				request.setListener(new BaseRequest.Callback() {
					// Starts false. If the response has no boolean "success", the JSONException
					// leaves it false and the error dialog branch runs.
					Boolean success = false;

					@Override
					public void onResult(BaseRequest completedRequest) {

						progressHUD.dismiss();

						if (GeneralUtils.isRequestSuccessful(completedRequest)) {
							try {
								success = completedRequest.getResponseJson()
										.getBoolean("success");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (success) {
								ForgetPassword.this.showOkDialog("密码修改完毕",
										"前往登录界面，重新登录！",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// finish removes this screen and Login is started
												// after it, so the user lands on Login once they
												// confirm the dialog.
												finish();
												Intent intent = new Intent(
														ForgetPassword.this,
														Login.class);
												startActivity(intent);
											}
										});

							} else {
								ForgetPassword.this.showMessageDialog(
										SDApplication.getInstance()
												.getString(R.string.error_text),
										completedRequest.getErrorDescription());
							}

						} else {
							// The request itself failed, so no JSON is read; the request's error
							// description is shown instead.
							ForgetPassword.this.showMessageDialog(
									SDApplication.getInstance().getString(
											R.string.error_text),
									completedRequest.getErrorDescription());
						}
					}
				});

				request.send(this);
				break;
			}
			case R.id.button1: {

				// Same 11-character rule as the judge button, also applied when this button is
				// tapped directly.
				if (phoneInput.getText().toString().length() != 11) {
					showMessageDialog(SDApplication.getInstance().getString(
							R.string.error_text), "请输入正确的手机号码");
					return;
				}
				GetAuchCodeModel model = new GetAuchCodeModel();
				model.setTel(phoneInput.getText().toString());

				GetAuchCodeForgetpasswordRequest request = new GetAuchCodeForgetpasswordRequest(
						model);
				request.setListener(new BaseRequest.Callback() {

					@Override
					public void onResult(BaseRequest completedRequest) {
						// A successful code request shows nothing. A dialog appears only when the
						// transport fails or "success" is false. A JSONException is only printed.
						if (GeneralUtils.isRequestSuccessful(completedRequest)) {
							try {
								if (!completedRequest.getResponseJson()
										.getBoolean("success")) {
									ForgetPassword.this.showMessageDialog(
											SDApplication
													.getInstance()
													.getString(
															R.string.error_text),
											completedRequest
													.getErrorDescription());
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {

							ForgetPassword.this.showMessageDialog(
									SDApplication.getInstance().getString(
											R.string.error_text),
									completedRequest.getErrorDescription());

						}
					}
				});

				request.send(this);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the TimeButton before the activity's own teardown runs.
		authCodeButton.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back always opens Login explicitly, then finishes this screen, instead of returning to
		// whatever screen came before.
		startActivity(new Intent(this, Login.class));
		finish();
	}

}
