/*
 * Shows only the user's point balance and points earned today, using the same MoneyPointRequest
 * that also returns money fields, which are ignored here. onCreateView inflates the layout, binds
 * the views and the current avatar in initView, then fetches. onHiddenChanged fetches again and
 * refreshes the avatar whenever the fragment becomes visible. One button opens
 * PointDetailActivity, and the other switches MainActivity to its finds tab. A successful reply
 * stores usableIntegral and passes it to MainActivity.setIntegral.
 */
package com.zendatix.sichuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.activity.MainActivity;
import com.zendatix.sichuan.activity.PointDetailActivity;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.MoneyPointRequestModel;
import com.zendatix.sichuan.requests.BaseRequest;
import com.zendatix.sichuan.requests.MoneyPointRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class OnlyPointFrangment extends BaseFragment implements View.OnClickListener{
	private final String TAG = OnlyPointFrangment.class.getSimpleName();

	private TextView mp_text_point;
	
	private TextView text_day;
	
	//兑换点击
	private Button point_exchange;
	
	private Button point_list;
	
	//积分
	private String usableIntegral;
	//个人头像
	private CircleImageView avatarImageView;

	public OnlyPointFrangment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_only_point, container, false);
		initView(view);
		// The fetch needs the text views that initView has just bound.
		getData();
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Only the change to visible refetches. A fragment hidden and shown by a transaction is
		// not recreated, so onCreateView will not run again.
		if(!hidden){
			if(MainActivity.getInstance() != null && MainActivity.getInstance().getAvatar() != null){
				avatarImageView.setImageBitmap(MainActivity.getInstance().getAvatar());
			}
			
			getData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	void initView(View view){
		avatarImageView = view.findViewById(R.id.user_portrait);
		
		mp_text_point = view.findViewById(R.id.mp_text_point);
		
		text_day = view.findViewById(R.id.text_day);
		
		point_exchange = view.findViewById(R.id.point_exchange);
		point_list = view.findViewById(R.id.point_list);
		
		point_exchange.setOnClickListener(this);
		point_list.setOnClickListener(this);
		
		// The avatar is set from whatever MainActivity holds at creation. If none is loaded yet,
		// the later onHiddenChanged calls fill it in.
		if(MainActivity.getInstance() != null && MainActivity.getInstance().getAvatar() != null){
			avatarImageView.setImageBitmap(MainActivity.getInstance().getAvatar());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.point_list:
			Intent intent = new Intent(getActivity(), PointDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.point_exchange: 
			MainActivity.getInstance().showFindsTab();
			break;
		}
	}
	//网络请求
	private void getData() {
		final MoneyPointRequestModel model = new MoneyPointRequestModel();
		model.setAppId(UserModel.getInstance().getmAppId());
		model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		final MoneyPointRequest request = new MoneyPointRequest(model);
		request.setUseEncryption(true);
		request.setRequestHandler(new BaseRequest.RequestHandler() {
			@Override
			public void requestFinished(BaseRequest request) {
				// A transport-level failure and a server reply with success set to false both lead
				// to the same error dialog.
				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						boolean success = request.getResponseObject().getBoolean("success");
						if (!success) {
							String title = SDApplication.getAppContext().getString(R.string.error_text);
							showErrorDialog(title, request.getErrorStatusMessage());
						} else {
							// A missing key makes getString throw before setIntegral is reached,
							// so MainActivity keeps its previous point value.
							usableIntegral = request.getResponseObject().getString("usableIntegral");
							mp_text_point.setText(request.getResponseObject().getString("usableIntegral"));
							String dailyIntegral = request.getResponseObject().getString("dailyIntegral");
							// The daily figure is highlighted in colour inside a fixed sentence.
							// For example, dailyIntegral "20" renders as 20分 in that colour.
							text_day.setText(Html.fromHtml("今日已获得积分<font color='#09d8a2'>"+ dailyIntegral +"分</font>"));
							
							//保存积分信息
							MainActivity.getInstance().setIntegral(usableIntegral);
						}
					} catch (Exception e) {
						// Parse errors are only printed, with no dialog, so the screen keeps its
						// earlier figures.
						e.printStackTrace();
					}
				} else {
					String title = SDApplication.getAppContext().getString(R.string.error_text);
					showErrorDialog(title, request.getErrorStatusMessage());
				}
			}
		});
		request.executeRequest(getActivity());
	}
}
