/*
 * Lists insurance options and handles a tap by its position. The first option asks the server for
 * a purchase link and opens it in WebViewActivity; the second opens WebViewActivity directly. The
 * purchase request is signed and carries the app id, device token, a fixed entrance value and a
 * company id. A refused or failed request shows an error dialog.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.adapter.InsuranceListAdapter;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.BuyInsuranceRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.BuyInsuranceRequestModel;
import com.zendatix.sichuan.utilities.GeneralUtils;

/**
 * 购买保险界面
 */
public class BuyInsuranceActivity extends BaseActivity implements View.OnClickListener{
	/** 标题 */
	private TextView titleText;
	/** 后退按钮 */
	private ImageButton backButton;
	/** 保险类型列表 */
	private ListView insuranceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyinsurance);
		initViews();
	}

	private void initViews(){
		backButton = findViewById(R.id.ib_left);
		backButton.setOnClickListener(this);
		titleText = findViewById(R.id.txt_title);
		titleText.setText("投保预约");

		insuranceList = findViewById(R.id.lv_insurance_list);
		// The adapter is given the application context rather than this activity.
		InsuranceListAdapter adapter = new InsuranceListAdapter(SDApplication.appContext);
		insuranceList.setAdapter(adapter);

		insuranceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				// Position 0 requests the purchase link for company 101 through requestInsurance.
				case 0:
					requestInsurance("101");
					break;
				case 1:
					// Position 1 starts WebViewActivity without any linkUrl extra.
					Intent intent = new Intent(BuyInsuranceActivity.this, WebViewActivity.class);
					startActivity(intent);
					break;
				default:
					// Taps on any other position do nothing.
					break;
				}

			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			finish();
			break;
		}
	}

	/**
	 * 保险购买
	 * @param companyId
	 */
	public void requestInsurance(String companyId){

		BuyInsuranceRequestModel model = new BuyInsuranceRequestModel();
		model.setAppId(UserModel.getInstance().getmAppId());
		model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		// The entrance value sent from this screen is always 2.
		model.setEntrance("2");
		model.setCompanyId(companyId);

		BuyInsuranceRequest insuranceRequest = new BuyInsuranceRequest(model);
		insuranceRequest.setSigned(true);
		insuranceRequest.setListener(new BaseRequest.Callback() {			
			public void onResult(final BaseRequest request) {

				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						// With success false, the error is shown and the code returns before
						// reading url.
						Boolean success = request.getResponseJson().getBoolean("success");
						if(!success){
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
							return;
						}
						// A missing url key throws, and the exception is only printed in the catch
						// below, so no page opens.
						String linkUrl = request.getResponseJson().getString("url");
						Intent intent = new Intent(BuyInsuranceActivity.this, WebViewActivity.class);
						// The link is handed over under the key linkUrl.
						intent.putExtra("linkUrl", linkUrl);
						startActivity(intent);						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else{
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
				}
			}
		});
		insuranceRequest.send(this);
	}
}
