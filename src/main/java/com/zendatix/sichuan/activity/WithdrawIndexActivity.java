/*
 * Withdrawal entry screen. It shows the policy number, benefit and maximum cash passed in by the
 * launching intent. It checks the typed amount locally before sending a signed withdraw request.
 * On success it opens the detail screen with the amount and closes itself; the history button
 * opens the history list.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.WithdrawRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.WithdrawRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.ToastUtils;

public class WithdrawIndexActivity extends BaseActivity implements View.OnClickListener {

	private final String tag = "WithdrawIndexActivity";

	private String policyNo;
	private Double benefit, maxCash;

	private TextView policyNoView, policyMoneyView, allowMoneyView;

	private EditText moneyInput;

	private Button historyButton, okButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_index);

		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {

		policyNoView = findViewById(R.id.text_policyNo);
		policyMoneyView = findViewById(R.id.text_policyMoney);
		allowMoneyView = findViewById(R.id.text_allowMoney);

		moneyInput = findViewById(R.id.edti_money);

		historyButton = findViewById(R.id.btn_history);
		historyButton.setOnClickListener(this);
		okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

	}

	private void initData() {

		// Missing double extras default to 0. Concatenating a Double prints its decimal form, so a
		// benefit of 1200 shows as 1200.0 in the label.
		policyNo = getIntent().getStringExtra("policyNo");
		benefit = getIntent().getDoubleExtra("benefit", 0);
		maxCash = getIntent().getDoubleExtra("maxCash", 0);

		policyNoView.setText("保单号：" + policyNo);
		policyMoneyView.setText("保费金额：" + benefit + "元");
		allowMoneyView.setText("可提金额：" + maxCash + "元");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_history:
				Intent intent = new Intent(this, WithdrawHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_ok:
				withdraw(moneyInput.getText().toString());
			default:
				break;
		}
	}

	/**
	 * Two local checks run before any network call: blank input, then an amount below 50 once
	 * parsed as a double. For example, "49.9" is rejected with a toast, while "50" passes and is
	 * sent as the original string, not as the parsed number.
	 */
	public void withdraw(String money) {

		if (GeneralUtils.isBlank(money)) {
			ToastUtils.showToast(this, "金额不能为空");
			return;
		}

		if (Double.parseDouble(money) < 50) {
			ToastUtils.showToast(this, "单次提现金额不能少于50元");
			return;
		}

		WithdrawRequestModel requestModel = new WithdrawRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		requestModel.setMoney(money);
		WithdrawRequest request = new WithdrawRequest(requestModel);
		request.setSigned(true);
		// Only a successful transport together with success true leaves this screen. Any other
		// response shows an error dialog with the request's description, and an exception while
		// reading the JSON is only printed.
		request.setListener(new BaseRequest.Callback() {
			@Override
			public void onResult(BaseRequest request) {
				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						if (request.getResponseJson().getBoolean("success")) {
							Intent intent = new Intent(WithdrawIndexActivity.this, WithdrawDetailActivity.class);
							// The amount is read again from the input field rather than taken from
							// the money argument. finish() then removes this screen, so going back
							// skips the completed form.
							intent.putExtra("money", moneyInput.getText().toString());
							startActivity(intent);
							finish();
						} else {
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
				}

			}
		});
		request.send(this);
	}


}
