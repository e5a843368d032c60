/*
 * Takes an insurance policy number, rejects a blank one, and sends it in a signed request with the
 * user's app id and device token. On an accepted reply, the policyType field picks the outcome.
 * Type 0 means the policy awaits confirmation, shown in a dialog that closes the screen. Type 1
 * means the policy is bound, shown as a toast before the screen closes. Server errors and refusals
 * open an error dialog and keep the screen open.
 */
package com.zendatix.sichuan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.BindPolicyRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.BindPolicyRequestModel;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.ToastUtils;

public class BindPolicyActivity extends BaseActivity implements View.OnClickListener{
	
	/** 保单号 */
	private EditText policyEdit;
	/** 绑定保单信息 */
	private Button okButton;
	/** 后退 */
	private ImageButton backButton;
	
	private final String TAG = "BindPolicyActivity";

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.activity_bind_policy);
		initViews();
		initData();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initViews() {
		policyEdit = findViewById(R.id.edit_policy);
		okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BindPolicyActivity.this.finish();
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The text is passed exactly as typed, without trimming.
			bindPolicy(policyEdit.getText().toString());
			break;
		default:
			break;
		}

	}

	public void bindPolicy(final String strPolicy){
		
		// isBlank stops a blank number here, before any request model is built.
		if(GeneralUtils.isBlank(strPolicy)){
			ToastUtils.showToast(this, "保单号不能为空");
			return;
		}
		
		BindPolicyRequestModel model = new BindPolicyRequestModel();
		model.setAppId(UserModel.getInstance().getmAppId());
		model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		model.setPolicyNo(strPolicy);
		
		BindPolicyRequest bindPolicyRequest = new BindPolicyRequest(model);
		bindPolicyRequest.setSigned(true);
		bindPolicyRequest.setListener(new BaseRequest.Callback(){
			public void onResult(BaseRequest request) {
				
				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						// A missing success or policyType key lands in the catch below and is only
						// printed.
						Boolean valid=request.getResponseJson().getBoolean("success");
						if(!valid){
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
						}
						else{
							// Any policyType other than 0 or 1 falls to default, so the screen
							// stays open with no message.
							switch (request.getResponseJson().getInt("policyType")) {
							//Type为0时提示等待确认
							case 0:
								// The dialog is not cancelable, so its 确定 button is the only way
								// to close it, and that button also finishes the activity.
								new AlertDialog.Builder(BindPolicyActivity.this)
								.setMessage("我们将于5-7个工作日确认您的保单信息")
								.setNegativeButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								}).setCancelable(false).show();
								break;
							//Type为1时绑定成功
							case 1:
								ToastUtils.showToast(BindPolicyActivity.this,"绑定成功");
								finish();
								break;
							default:
								break;
								
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
				}
			}
		});
		bindPolicyRequest.send(this);
	}
	
	private void initData() {
	}
}
