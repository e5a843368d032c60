/*
 * Changes the user's password: the submit handler requires the old, new and confirm fields to be
 * non-blank and the new and confirm fields to match, then sends a signed request with the app id
 * and the trimmed old and new passwords. A cancelable progress HUD covers the request, and
 * cancelling the HUD cancels the request. A response whose "success" is true shows a toast and
 * closes the screen; every other outcome shows an error dialog.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.ModifyPasswordRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.ModifyPasswordRequestModel;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.ToastUtils;

import org.json.JSONException;

public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton backButton;
	private Button submitButton;
	private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		initViews();
		setListeners();
	}

	private void initViews() {
		backButton = findViewById(R.id.imgbtn_left);
		submitButton = findViewById(R.id.btn_logon);
		oldPasswordInput = findViewById(R.id.et_login_password_old);
		newPasswordInput = findViewById(R.id.et_login_password1);
		confirmPasswordInput = findViewById(R.id.et_login_password2);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.btn_logon:
			// The blank and match checks read the raw text, but the values sent are trimmed; "abc
			// " and "abc" therefore fail the match check, while " abc" and " abc" pass and "abc"
			// is sent.
			if (GeneralUtils.isBlank(oldPasswordInput.getText().toString())) {
				showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), "请输入原密码！");
				return;
			}
			if (GeneralUtils.isBlank(newPasswordInput.getText().toString())) {
				showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), "请输入新密码！");
				return;
			}
			if (GeneralUtils.isBlank(confirmPasswordInput.getText().toString())) {
				showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), "请再次输入新密码！");
				return;
			}
			if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
				showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), "两次输入的新密码不一致！");
				return;
			}
			ModifyPasswordRequestModel requestModel = new ModifyPasswordRequestModel();
			requestModel.setAppId( UserModel.getInstance().getmAppId());
			requestModel.setPassword( oldPasswordInput.getText().toString().trim() );
			requestModel.setNewpassword( newPasswordInput.getText().toString().trim() );		
			final ModifyPasswordRequest request = new ModifyPasswordRequest(requestModel);
			request.setSigned(true);
			// Cancelling the HUD calls request.cancel on the final request captured here.
			final ProgressHUD hud = ProgressHUD.show(this, "修改中...", true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					request.cancel();
				}
			});
			request.setListener(new BaseRequest.Callback() {
				@Override
				public void onResult(BaseRequest request) {
					hud.dismiss();
					if (GeneralUtils.isRequestSuccessful(request)) {
						// success stays null when the response has no "success" key;
						// Boolean.TRUE.equals treats that null as failure instead of throwing on
						// unboxing.
						Boolean success = null;
						try {
							success = request.getResponseJson().getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (Boolean.TRUE.equals(success)) {
							// The toast uses this activity as its context and appears before
							// finish closes the screen.
							ToastUtils.showToast(ModifyPasswordActivity.this, "修改成功！");
							finish();
						} else {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
						}
					} else {
						showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
					}
				}
			});
			request.send(this);
			break;
		}
	}
}
