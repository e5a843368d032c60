/*
 * Shows a fixed confirmation for a submitted withdrawal. onCreate sets the title and the state
 * text, then shows the amount from the launching intent's "money" extra. onClick closes the screen
 * when the top-left back button is tapped.
 */
package com.zendatix.sichuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.sichuan.R;

/**
 * Shown after a withdrawal was accepted; extra "money" is the amount the user asked for.
 */
public class WithdrawDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private TextView titleTv;
	private TextView stateTv;
	private TextView moneyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_detail);

		backButton = findViewById(R.id.ib_left);
		backButton.setOnClickListener(this);
		titleTv = findViewById(R.id.txt_title);
		titleTv.setText("提现详情");
		stateTv = findViewById(R.id.tv_withdraw_detail_state);
		stateTv.setText("提现申请已提交");
		moneyTv = findViewById(R.id.tv_withdraw_detail_money);
		// The extra is shown exactly as passed, with no number formatting; for example, "50"
		// produces 提现金额：50元.
		moneyTv.setText("提现金额：" + getIntent().getStringExtra("money") + "元");
	}

	@Override
	public void onClick(View v) {
		// Tapping ib_left calls finish, which returns to the screen below; any other view id falls
		// to the default branch and nothing happens.
		switch (v.getId()) {
		case R.id.ib_left:
			finish();
			break;
		default:
			break;
		}
	}
}
