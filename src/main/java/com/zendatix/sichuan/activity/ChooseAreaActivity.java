/*
 * Lets the user pick one of two areas, Heilongjiang (code 0) or Jilin (code 1), and stores the
 * choice in the UserModel singleton. On open, refreshAreaSelection highlights the saved area.
 * Tapping a row moves the highlight and changes selectedAreaCode in memory only. OK writes the
 * code and name to UserModel, calls save() and closes the screen.
 */
package com.zendatix.sichuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.UserModel;

public class ChooseAreaActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "ChooseAreaActivity";

	// 0为黑龙江 ， 1为吉林
	private int selectedAreaCode = 0;

	private RelativeLayout jilinLayout;
	private RelativeLayout heilongjiangLayout;

	private ImageView jilinImage;
	private ImageView heilongjiangImage;

	private Button okButton;

	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_area);
		initViews();
		// The highlight and selectedAreaCode start from the saved area code, so OK keeps it until a row is tapped.
		refreshAreaSelection();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		jilinLayout = findViewById(R.id.r_jilin);
		jilinLayout.setOnClickListener(this);
		heilongjiangLayout = findViewById(R.id.r_heilongjiang);
		heilongjiangLayout.setOnClickListener(this);

		jilinImage = findViewById(R.id.image_jilin);
		heilongjiangImage = findViewById(R.id.image_heilongjiang);

		okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Left empty without calling super, so the system back key does not close this screen; only
	 * the back button or OK do.
	 */
	@Override
	public void onBackPressed() {
	}

	private void refreshAreaSelection() {
		switch (UserModel.getInstance().getAreaCode()) {
		case 0: // 黑龙江
			jilinImage.setImageResource(R.drawable.area_normal);
			heilongjiangImage.setImageResource(R.drawable.area_press);
			break;
		case 1: // 吉林
			jilinImage.setImageResource(R.drawable.area_press);
			heilongjiangImage.setImageResource(R.drawable.area_normal);
			selectedAreaCode = 1;
			break;

		// Any other saved code leaves neither row highlighted, but selectedAreaCode stays 0, so
		// pressing OK without a tap saves Heilongjiang.
		default: // 未选择地区
			jilinImage.setImageResource(R.drawable.area_normal);
			heilongjiangImage.setImageResource(R.drawable.area_normal);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.r_heilongjiang:
			jilinImage.setImageResource(R.drawable.area_normal);
			heilongjiangImage.setImageResource(R.drawable.area_press);
			selectedAreaCode = 0;
			break;
		case R.id.r_jilin:
			jilinImage.setImageResource(R.drawable.area_press);
			heilongjiangImage.setImageResource(R.drawable.area_normal);
			selectedAreaCode = 1;
			break;
		case R.id.btn_ok:
			UserModel.getInstance().setAreaCode(selectedAreaCode);
			// The name comes from the code alone: 0 gives 黑龙江 and any other value gives 吉林.
			UserModel.getInstance().setAreaName(
					selectedAreaCode == 0 ? "黑龙江" : "吉林");
			UserModel.getInstance().save();
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
