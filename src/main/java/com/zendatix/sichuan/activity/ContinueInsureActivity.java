/*
 * Collects a renewal booking (plate prefix plus number, ID number, phone and region) and sends it
 * as a signed InsuranceRenewalRequest. The two spinners keep platePrefix and cityName current
 * through their selection listeners. submitRenewal combines those fields with the three text
 * boxes, checks lengths, and builds the request model with the app id and device token from
 * UserModel. The reply leads either to an error dialog or to a success dialog that closes the
 * screen.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.InsuranceRenewalRequestMode;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.InsuranceRenewalRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;

public class ContinueInsureActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton backButton;
	private TextView titleText;

	private Spinner platePrefixSpinner;
	private EditText plateNumberEdit;
	private EditText idNumberEdit;
	private EditText phoneEdit;
	private Spinner citySpinner;
	private Button submitButton;

	/**
	 * Set only by the spinner listeners in setupSpinners, from the string arrays at the selected
	 * position; both stay null until a selection event arrives.
	 */
	private String platePrefix;
	private String cityName;

	private String carNumber;
	private String idNumber;
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_continue_insure);
		initViews();
		setupSpinners();
	}

	private void setupSpinners() {
		platePrefixSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position indexes this array directly, so the array must list its
						// entries in the same order the spinner shows them.
						String[] platePrefixes = getResources()
								.getStringArray(R.array.continueSpinner1);
						platePrefix = platePrefixes[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		citySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String[] cities = getResources().getStringArray(
								R.array.continueSpinner2);
						cityName = cities[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	private void initViews() {
		backButton = findViewById(R.id.ib_left);
		backButton.setOnClickListener(this);

		titleText = findViewById(R.id.txt_title);
		titleText.setText("续保预约");

		platePrefixSpinner = findViewById(R.id.cintinue_spinner1);
		plateNumberEdit = findViewById(R.id.et_continue_plate_number);
		idNumberEdit = findViewById(R.id.et_continue_id_number);
		phoneEdit = findViewById(R.id.et_continue_phone_number);
		citySpinner = findViewById(R.id.cintinue_spinner2);
		submitButton = findViewById(R.id.bt_continue);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			finish();
			break;
		case R.id.bt_continue:
			submitRenewal();
			break;
		}
	}

	private void submitRenewal() {
		carNumber = platePrefix + plateNumberEdit.getText().toString().trim();
		idNumber = idNumberEdit.getText().toString().trim();
		phoneNumber = phoneEdit.getText().toString().trim();

		// Region names map to service codes: 黑龙江 gives 0, 吉林 gives 1001, and any other name leaves
		// -1, which is still sent.
		int cityCode = -1;
		if (cityName.equals("黑龙江")) {
			cityCode = 0;

		} else if (cityName.equals("吉林")) {
			cityCode = 1001;
		}

		// The length includes the spinner prefix, so with a 2-character prefix exactly 5 typed
		// characters reach 7.
		if (GeneralUtils.isBlank(carNumber) || carNumber.length() != 7) {
			showErrorDialog("错误", "请输入正确的车牌号码！");
			return;
		}
		// After the plate, the ID must be 18 characters and then the phone 11 characters; each
		// check stops at the first failure with its own dialog, and only length is checked, not
		// content.
		if (GeneralUtils.isBlank(idNumber)) {
			showErrorDialog("错误", "请输入正确的身份证件号码！");
			return;
		}
		if (idNumber.length() != 18) {
			showErrorDialog("错误", "请输入正确的身份证件号码！");
			return;
		}
		if (GeneralUtils.isBlank(phoneNumber)) {
			showErrorDialog("错误", "请输入正确的手机号码！");
			return;
		}
		if (phoneNumber.length() != 11) {
			showErrorDialog("错误", "请输入正确的手机号码！");
			return;
		}
		InsuranceRenewalRequestMode requestModel = new InsuranceRenewalRequestMode();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		requestModel.setCityCode(cityCode);
		requestModel.setCarNum(carNumber);
		requestModel.setIdNum(idNumber);
		requestModel.setTel(phoneNumber);

		InsuranceRenewalRequest request = new InsuranceRenewalRequest(
				requestModel);
		request.setSigned(true);

		request.setListener(new BaseRequest.Callback() {
			@Override
			public void onResult(BaseRequest request) {

				// Success needs two levels: the transport check in
				// GeneralUtils.isRequestSuccessful and then the success flag in the response JSON;
				// both failure paths show the request's error description.
				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						if (!request.getResponseJson()
								.getBoolean("success")) {
							showErrorDialog(
									SDApplication.getInstance().getString(
											R.string.error_text),
									request.getErrorDescription());
						} else {
							showSuccessDialog();

						}

					} catch (Exception e) {
						// A JSON error, such as a missing success key, is only printed, so the
						// user sees no dialog at all.
						e.printStackTrace();
					}
				} else {
					showErrorDialog(
							SDApplication.getInstance().getString(R.string.error_text),
							request.getErrorDescription());
				}
			}
		});

		request.send(this);

	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch, so the only way out is 确定, which
	 * dismisses it and finishes the activity.
	 */
	private void showSuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ContinueInsureActivity.this)
				.setTitle("预约提交成功！").setMessage("我们的客服将尽快联系您")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
					}
				}).setCancelable(false);
		builder.show();
	}
}
