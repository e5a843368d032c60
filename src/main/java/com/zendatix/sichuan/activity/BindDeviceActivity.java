/*
 * Shows whether an OBD device is bound to the user and lets them bind one by scanning or unbind
 * the current one. An id cached in MainActivity is shown at once; otherwise, and on later resumes,
 * a signed user-details request fetches the id and redraws the screen. Unbinding asks for
 * confirmation, sends a signed unbind request and, on success, clears the id both in MainActivity
 * and in the saved UserModel. Area code 1003 gets an in-page unbound state with a bind button.
 * Other areas hide every control and raise a dialog that opens BarcodeScanActivity and closes this
 * screen.
 */
package com.zendatix.sichuan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.GetUserDetailsRequest;
import com.zendatix.sichuan.request.UnBindOBDRequest;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.UnBindOBDRequestModel;
import com.zendatix.sichuan.models.requestModels.UserPortraitRequestMode;
import com.zendatix.sichuan.utilities.GeneralUtils;

public class BindDeviceActivity extends BaseActivity implements View.OnClickListener{

	/** 未绑定视图 */
	private Button bindButton;
	/** 已绑定视图 */
	private Button unbindButton;
	/** 已绑定ID */
	private TextView bindIdText;
	/** 已绑定 */
	private LinearLayout boundLayout;
	private ImageButton backButton;
	/** 当前状态 */ 
	private ImageView bindImage;
	/** 当前状态 tip */ 
	private TextView tipTitleText;
	private TextView tipText;

	private final String TAG = "BindDeviceActivity";
	/** onCreate 已查询绑定状态，紧随其后的 onResume 不再重复查询 */
	private boolean loadedOnCreate;

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.activity_bind_device);
		initViews();
		//判断当前是否绑定了OBD设备
		refreshBindState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {

		unbindButton = findViewById(R.id.unbind_btn);
		bindIdText = findViewById(R.id.bind_id);
		boundLayout = findViewById(R.id.l_binded);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BindDeviceActivity.this.finish();
			}
		});
		unbindButton.setOnClickListener(this);
		tipTitleText = findViewById(R.id.tv_1);
		tipText = findViewById(R.id.tv_2);
		bindButton = findViewById(R.id.bind_btn2);
		bindButton.setOnClickListener(this);
		bindImage = findViewById(R.id.iv_bind);
	}
	
	/**
	 * 绑定状态
	 */
	private void refreshBindState() {
		// Starts from the id held by MainActivity.getInstance() rather than asking the server.
		String strObdId = MainActivity.getInstance().getObdId();
		// A null or empty id means nothing is cached, so the server is asked.
		if(strObdId == null || strObdId.equals("")){
			loadBindStatus();
			// Set only on this branch. When an id is cached the flag stays false, so the onResume
			// that follows still queries the server.
			loadedOnCreate = true;
		}else{
			// 显示OBD ID 信息
			bindIdText.setText(strObdId);
			// The cached path touches only the id text and visibilities; the bind image and tip
			// texts keep their layout defaults.
			boundLayout.setVisibility(View.VISIBLE);
			unbindButton.setVisibility(View.VISIBLE);
			bindButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This reloads on every resume but the first one after an onCreate that has just asked. A
		// binding made in BarcodeScanActivity therefore shows up on return.
		if (!loadedOnCreate) {
			loadBindStatus();
		}
		loadedOnCreate = false;
	}

	public void onClick(View v) {
		switch (v.getId()) {

		//跳转绑定界面
		case R.id.bind_btn2:
			//当点击绑定设备按钮的时候调用扫描二维码界面
			Intent intent = new Intent(this, BarcodeScanActivity.class);
			// Returning from the scanner runs onResume, which reloads the bind state because the
			// flag is false by then.
			startActivity(intent);
			break;

		case R.id.unbind_btn:
			// 1.显示解绑确认对话框
			showConfirmDialog("警告", "点击确认将解除设备绑定", "取消", "确定", 
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// The id is read from MainActivity when the user confirms, not when the dialog
					// opened.
					BindDeviceActivity.this.unbindDevice(MainActivity.getInstance().getObdId());
				}
			}, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// Only dismisses the dialog; no request is sent.
					dialog.dismiss();
				}
			});

			break;
		}
	}

	/**
	 * 解绑设备
	 */
	public void unbindDevice(final String strObdId){
		UnBindOBDRequestModel model = new UnBindOBDRequestModel();
		model.setAppId(UserModel.getInstance().getmAppId());
		model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		model.setObdId(strObdId);

		UnBindOBDRequest unbindObdRequest = new UnBindOBDRequest(model);
		unbindObdRequest.setSigned(true);
		unbindObdRequest.setListener(new BaseRequest.Callback() {	
			public void onResult(BaseRequest request) {
				// A reply with success false shows an error and leaves the screen and the stored
				// ids unchanged.
				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						Boolean valid=request.getResponseJson().getBoolean("success");
						if(!valid){
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
						}
						else{
							// Area 1003 switches this screen straight to the unbound look, so the
							// user can bind again from here.
							if(UserModel.getInstance().getAreaCode() == 1003)
							{
								boundLayout.setVisibility(View.VISIBLE);
								bindImage.setImageDrawable(getResources().getDrawable(R.drawable.withdraw_unok));
								tipTitleText.setText("您的设备还没有完成绑定");
								tipText.setText("请立即绑定");
								// Cleared together with the stored ids below, so a later
								// refreshBindState finds no cached id and asks the server.
								bindIdText.setText("");
								bindButton.setVisibility(View.VISIBLE);
								unbindButton.setVisibility(View.GONE);
								MainActivity.getInstance().setObdId("");
								UserModel.getInstance().setmOBDid("");
								UserModel.getInstance().save();
							}
							else
							{
								// Other areas hide the status block and both buttons, leaving the
								// dialog as the only way forward.
								boundLayout.setVisibility(View.GONE);
								unbindButton.setVisibility(View.GONE);
								bindButton.setVisibility(View.GONE);
								
								//清空当前数据
								MainActivity.getInstance().setObdId("");
								UserModel.getInstance().setmOBDid("");
								UserModel.getInstance().save();
								
								//提示
								showConfirmDialog("解绑成功",  "您需要重新绑定OBD设备才能继续使用本软件", "去绑定","", 
										new DialogInterface.OnClickListener(){
									// This listener does nothing, which leaves the screen with
									// every control hidden.
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(BindDeviceActivity.this, BarcodeScanActivity.class);
										startActivity(intent);
										// This screen is finished after the scanner starts, so
										// backing out of the scanner does not return here.
										BindDeviceActivity.this.finish();
									}
								});
							}
						}

					} catch (Exception e) {
						// A malformed reply is only printed, and the screen keeps its previous
						// state.
						e.printStackTrace();
					}

				}else{
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
				}
			}
		});
		unbindObdRequest.send(this);
	}

	/**
	 * 加载绑定状态
	 */
	public void loadBindStatus(){

		// Only the app id and device token go into the details request.
		UserPortraitRequestMode model = new UserPortraitRequestMode();
		model.setAppId(UserModel.getInstance().getmAppId());
		model.setDeviceToken(UserModel.getInstance().getmDeviceToken());

		GetUserDetailsRequest userDetailsRequest = new GetUserDetailsRequest(model);
		userDetailsRequest.setSigned(true);

		userDetailsRequest.setListener(new BaseRequest.Callback() {
			public void onResult(BaseRequest request) {
				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						// The fetched id is stored in MainActivity before any check, so an empty
						// reply also clears the cached id.
						String strObdId =request.getResponseJson().getString("obdId");
						MainActivity.getInstance().setObdId(strObdId);

						// A non-empty id means the device is bound: the bound image, the id and
						// the unbind button are shown, and the bind button is hidden.
						if(!(strObdId == null || strObdId.equals(""))){
							bindImage.setImageDrawable(getResources().getDrawable(R.drawable.withdraw_ok));
							bindIdText.setText(strObdId);
							boundLayout.setVisibility(View.VISIBLE);
							unbindButton.setVisibility(View.VISIBLE);
							bindButton.setVisibility(View.GONE);

						}else{
							// Same area split as after unbinding: area 1003 shows an in-place bind
							// prompt, and other areas hide everything and ask via a dialog.
							if(UserModel.getInstance().getAreaCode() == 1003)
							{
								boundLayout.setVisibility(View.VISIBLE);
								bindImage.setImageDrawable(getResources().getDrawable(R.drawable.withdraw_unok));
								tipTitleText.setText("您的设备还没有完成绑定");
								tipText.setText("请立即绑定");
								bindButton.setVisibility(View.VISIBLE);
								unbindButton.setVisibility(View.GONE);
							}
							else
							{
								boundLayout.setVisibility(View.GONE);
								unbindButton.setVisibility(View.GONE);
								bindButton.setVisibility(View.GONE);
								// Empty title; the second listener opens the scanner and finishes
								// this screen, and the first does nothing.
								showConfirmDialog("", "您还没有绑定OBD设备", "去绑定","", 
										new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {

									}
								}, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(BindDeviceActivity.this, BarcodeScanActivity.class);
										startActivity(intent);
										BindDeviceActivity.this.finish();
									}
								});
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
		userDetailsRequest.send(this);
	}
}
