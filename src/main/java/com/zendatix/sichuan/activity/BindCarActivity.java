/*
 * Collects a car's plate (a province abbreviation picked from a dialog grid plus typed characters)
 * and its VIN, checks them, and posts them as a signed request tied to the current app id. A
 * cancellable progress overlay covers the upload; an accepted reply finishes the activity, while a
 * refusal or failure shows an error dialog and keeps the screen open. The hardware back key does
 * nothing here. The on-screen back button logs out instead: it clears the stored session values,
 * starts Login and then ends the process with System.exit.
 */
package com.zendatix.sichuan.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.adapter.ProvinceListAdapter;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.AddBoundCarRequest;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.LogoutRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.LogoutRequestModel;
import com.zendatix.sichuan.models.requestModels.MyCarRequestMode;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.ToastUtils;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

//确认上传汽车备案
public class BindCarActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private ImageButton backButton;
	private EditText plateNumberEdit;
	private Button uploadButton;
	private EditText vinEdit;

	private TextView provinceText;
	private Dialog provinceDialog;
    private CustomListView provinceListView;
	private ProvinceListAdapter provinceAdapter;
	/**
	 * Created on the first dialog opening and refilled on each later one; list positions in the
	 * dialog index it directly.
	 */
	private List<String> provinces = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcar);
		initViews();
	}

	private void initViews(){
		titleText=findViewById(R.id.txt_title);
		titleText.setText("绑定车辆");
		backButton=findViewById(R.id.ib_left);
		backButton.setOnClickListener(this);
		provinceText=findViewById(R.id.chenumber_sheng_tv);
		provinceText.setOnClickListener(this);
		plateNumberEdit=findViewById(R.id.chenumber_et);
		vinEdit=findViewById(R.id.et_chejiahao);
		uploadButton=findViewById(R.id.bt_uploud);
		uploadButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chenumber_sheng_tv:

				showProvinceDialog();
				break;
			case R.id.bt_uploud:
				submitCar();
				break;
			case R.id.ib_left: {
				logout();
				break;
			}
			default:
				break;
		}
	}

	// 完成备案
	private void submitCar() {
		String province=provinceText.getText().toString();
		// Empty text and the literal 省 both count as no province chosen, so validation stops here
		// before any other field is read.
		if(TextUtils.isEmpty(province)||"省".equals(province)){
			ToastUtils.showToast(this, "请选择省简称");
			return;
		}
		String  plateNumber=plateNumberEdit.getText().toString();
		if(TextUtils.isEmpty(plateNumber)){
			ToastUtils.showToast(this,  "请输入汽车牌照号");
			return;
		}

		String vin=vinEdit.getText().toString();
		if(TextUtils.isEmpty(vin)){
			ToastUtils.showToast(this, "请输入汽车车架号");
			return;
		}
		// Only the trimmed length must equal 17; the value sent further down is the untrimmed text
		// as typed.
		if(vin.trim().length()!=17){
			ToastUtils.showToast(this, "请输入正确的车架号");
			return;
		}
		MyCarRequestMode model=new MyCarRequestMode();
		model.setAppId(UserModel.getInstance().getmAppId());
		// The plate is sent as one string with the province first: 川 and A12345 give 川A12345.
		model.setCarNum(province+plateNumber);
		model.setvCode(vin);

		final AddBoundCarRequest request = new AddBoundCarRequest(model);
		request.setSigned(true);
		// The overlay is cancellable, and its cancel listener calls request.cancel(), so closing
		// the overlay also cancels the upload.
		final ProgressHUD hud =  ProgressHUD.show(this, "加载...", true, true, new DialogInterface.OnCancelListener() {


			public void onCancel(DialogInterface dialog) {
				request.cancel();
			}
		});
		request.setListener(new BaseRequest.Callback() {

			public void onResult(BaseRequest request) throws JSONException {
				// Dismissed first on every result, so neither branch below leaves the overlay on
				// screen.
				hud.dismiss();
				if (GeneralUtils.isRequestSuccessful(request)) {
					// There is no try here: a reply without a success key throws JSONException out
					// of onResult, which declares it.
					Boolean  isSubmit=request.getResponseJson().getBoolean("success");
					if(!isSubmit){
						showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),"汽车信息上传失败，"+request.getErrorDescription() );
						return;
					}
					// Both area-code branches call finish(), so any accepted upload closes the
					// activity.
					if(UserModel.getInstance().getAreaCode() == 1003)
					{
						finish();
					}
					else
					{
						finish();
					}

				}
				else
				{
					// A failure without a reply (no network) has no description.
					String reason=request.getErrorDescription();
					// A reason of 超时 gives 汽车信息上传失败，超时; a blank reason leaves out the full-width
					// comma and the reason.
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text),"汽车信息上传失败"+(GeneralUtils.isBlank(reason)?"":"，"+reason));
				}
			}
		});
		request.send(getApplicationContext());
	}


	// 选择省城市简称  
	private void showProvinceDialog(){  
		// A new Dialog is built on each tap, and the field keeps only the latest one.
		provinceDialog=new Dialog(BindCarActivity.this);
		provinceDialog.setCanceledOnTouchOutside(false);  
		Window window = provinceDialog.getWindow();  
		// Android requires requestFeature to run before setContentView; this drops the dialog's
		// title bar.
		window.requestFeature(Window.FEATURE_NO_TITLE);  
		// A fully transparent window background, so only the inflated layout is drawn.
		window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		provinceDialog.setContentView(R.layout.fragment_shengselect);  
		// Set after the content so the window spans the screen width and wraps its height.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  	         
		setupProvinceList(provinceDialog);
		provinceDialog.show();  	
	}

	//设置省城市简称 listView
	private void setupProvinceList (Dialog dialog){  
		provinceListView=dialog.findViewById(R.id.sexangleView);    	
		// Clearing rather than appending means a second opening still shows exactly the 31 entries
		// below, not a doubled list.
		if(provinces == null){  
			provinces = new ArrayList<String>();  
		}else{  
			provinces.clear();  
		} 
		//依次添加省市简称
		provinces.add("京");
		provinces.add("津");
		provinces.add("沪");
		provinces.add("渝");
		provinces.add("冀");
		provinces.add("豫");
		provinces.add("云");
		provinces.add("辽");
		provinces.add("晋");
		provinces.add("湘");
		provinces.add("皖");
		provinces.add("鲁");
		provinces.add("鄂");
		provinces.add("苏");
		provinces.add("浙");
		provinces.add("赣");
		provinces.add("新");
		provinces.add("桂");
		provinces.add("甘");
		provinces.add("黑");
		provinces.add("蒙");
		provinces.add("陕");
		provinces.add("吉");
		provinces.add("闽");
		provinces.add("贵");
		provinces.add("粤");
		provinces.add("青");
		provinces.add("藏");
		provinces.add("川");
		provinces.add("宁");
		provinces.add("琼");
	 


		provinceAdapter = new ProvinceListAdapter(this, provinces);
		provinceListView.setDividerHeight(10);
		provinceListView.setDividerWidth(10);
		provinceListView.setAdapter(provinceAdapter);
		provinceListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map one-to-one onto the order added above, so position 0 is 京 and
				// position 30 is 琼.
				provinceText.setText(provinces.get(position));
				// Closes the dialog passed in, which is the one showProvinceDialog has just shown.
				dialog.dismiss();  
			}  
		});  
	}  

	// 禁用返回键
	@Override
	public void onBackPressed() {



	}

	/**
	 * Sends a signed logout for the current app id, with no progress overlay.
	 */
	private void logout(){
		LogoutRequestModel model=new LogoutRequestModel();
		model.setAppId(UserModel.getInstance().getmAppId());

		LogoutRequest logoutRequest = new LogoutRequest(model);
		logoutRequest.setSigned(true);
		logoutRequest.setListener(new BaseRequest.Callback() {

			public void onResult(BaseRequest response) {
				if (GeneralUtils.isRequestSuccessful(response)) {
					try {
						Boolean valid=response.getResponseJson().getBoolean("success");
						// A false success only shows the dialog; execution still falls through and
						// clears the session below.
						if(!valid){
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), response.getErrorDescription());
						}
						// Local session values are wiped before UserModel.logout(): the app id
						// becomes -1, and the key and token become empty.
						UserModel.getInstance().setmAppId(-1);
						UserModel.getInstance().setSecretKey("");
						UserModel.getInstance().setmDeviceToken("");

						UserModel.getInstance().logout();

						//Logout Success
						Intent intent = new Intent(BindCarActivity.this,Login.class);
						startActivity(intent);

						// Ends the whole process straight after startActivity.
						System.exit(0);

					} catch (Exception e) {
						// Any exception in the block, including a missing success key, is only
						// printed; whatever steps had already run stay in effect.
						e.printStackTrace();
					}

				}
				else{
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), response.getErrorDescription());
				}
			}
		});
		logoutRequest.send(this);
	}

}
