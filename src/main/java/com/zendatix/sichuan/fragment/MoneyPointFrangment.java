/*
 * Shows the user's gift-money and point balances and today's gains, all read from one server
 * reply. It also routes four buttons to detail screens or to MainActivity's finds tab.
 * onCreateView inflates the layout, binds the views through initView and then calls getData.
 * onHiddenChanged fetches again and refreshes the avatar each time the fragment becomes visible.
 * getData sends an encrypted MoneyPointRequest built from the app id and device token held by
 * UserModel. Its handler writes the reply into the text views and passes the point balance to
 * MainActivity.setIntegral.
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
import com.zendatix.sichuan.activity.MoneyDetailActivity;
import com.zendatix.sichuan.activity.MoneyIntroduceActivity;
import com.zendatix.sichuan.activity.PointDetailActivity;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.MoneyPointRequestModel;
import com.zendatix.sichuan.requests.BaseRequest;
import com.zendatix.sichuan.requests.MoneyPointRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class MoneyPointFrangment extends BaseFragment implements View.OnClickListener{
	private final String TAG = MoneyPointFrangment.class.getSimpleName();

	private TextView mp_text_money;
	
	private TextView mp_text_point;
	
	private TextView text_day;
	//兑换点击
	private Button money_exchange;
	
	private Button money_list;
	
	private Button point_exchange;
	
	private Button point_list;
	//积分
	private String usableIntegral;
	//个人头像
	private CircleImageView avatarImageView;

	public MoneyPointFrangment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_money_point, container, false);
		// initView must run before getData, because the request handler writes into the text views
		// that initView looks up.
		initView(view);
		getData();
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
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
		
		mp_text_money = view.findViewById(R.id.mp_text_money);
		mp_text_point = view.findViewById(R.id.mp_text_point);
		
		text_day = view.findViewById(R.id.text_day);
		
		money_exchange = view.findViewById(R.id.money_exchange);
		money_list = view.findViewById(R.id.money_list);
		point_exchange = view.findViewById(R.id.point_exchange);
		point_list = view.findViewById(R.id.point_list);
		
		money_exchange.setOnClickListener(this);
		money_list.setOnClickListener(this);
		point_exchange.setOnClickListener(this);
		point_list.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Two buttons open detail activities for money and points, one opens the money
		// introduction, and point_exchange switches tabs in MainActivity instead of starting an
		// activity.
		switch (v.getId()) {
		case R.id.money_list:
			Intent intent = new Intent(getActivity(), MoneyDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.money_exchange:
			Intent introduceIntent = new Intent(getActivity(), MoneyIntroduceActivity.class);
			startActivity(introduceIntent);
			break;
		case R.id.point_list:
			Intent pointDetailIntent = new Intent(getActivity(), PointDetailActivity.class);
			startActivity(pointDetailIntent);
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
				// There are two levels of failure. isRequestSuccessful judges the request itself,
				// and the success flag carries the server's own verdict. Both show the same error
				// dialog with the request's status message.
				if (GeneralUtils.isRequestSuccessful(request)) {
					try {
						boolean success = request.getResponseObject().getBoolean("success");
						if (!success) {
							String title = SDApplication.getAppContext().getString(R.string.error_text);
							showErrorDialog(title, request.getErrorStatusMessage());
						} else {
							// getString throws if a key is missing. The catch below then only
							// prints the trace, so the views set before the failing key keep their
							// new values and the rest keep their old ones.
							usableIntegral = request.getResponseObject().getString("usableIntegral");
							mp_text_money.setText(request.getResponseObject().getString("usableGiveMoney"));
							mp_text_point.setText(request.getResponseObject().getString("usableIntegral"));
							String dailyGiveMoney = request.getResponseObject().getString("dailyGiveMoney");
							String dailyIntegral = request.getResponseObject().getString("dailyIntegral");
							// The two daily figures are highlighted in colour inside a fixed
							// sentence. For example, dailyGiveMoney "1.5" and dailyIntegral "20"
							// render as 1.5元 and 20分 in that colour.
							text_day.setText(Html.fromHtml("今日已获得保赠金<font color='#09d8a2'>"+ dailyGiveMoney + "元</font>，积分<font color='#09d8a2'>" + dailyIntegral +"分</font>"));
							
							//保存积分信息
							MainActivity.getInstance().setIntegral(usableIntegral);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String title = SDApplication.getAppContext().getString(R.string.error_text);
					showErrorDialog(title, request.getErrorStatusMessage());
				}
			}
		});
		// The handler is attached before executeRequest so that the reply is delivered to it.
		request.executeRequest(getActivity());
	}
}
