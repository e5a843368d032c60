/*
 * Shows the traffic violations of the car selected in WeizhangListActivity, taking the car from
 * the weizhangModel and carId that that screen put in AppState, and finishing at once if no model
 * is set. A two-tab ViewPager holds an unhandled-violations fragment and a handled-violations
 * fragment. A blue line under the tabs follows page scrolling through the page-change listener. On
 * creation it requests the violation list, parses each entry into a NoWeizhangbean, publishes the
 * list as AppState.noWeizhangList (cleared on destroy), and refreshStatistics then shows the
 * count, fine total and point total and rebuilds the pager and tabs.
 */
package com.zendatix.sichuan.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.application.AppState;
import com.zendatix.sichuan.fragment.WeizhangHasHandleFragment;
import com.zendatix.sichuan.fragment.WeizhangNoHandleFragment;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request2.GetPeccancyInfoRequest;
import com.zendatix.sichuan.models.NoWeizhangbean;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.BreakRulesNoHandleRequestModel;
import com.zendatix.sichuan.models.requestModels.ThirdGetNoWeizhangtRequestModel;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.ui_elements.TabPageIndicatorTextView;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeizhangShowActivity extends BaseActivity implements View.OnClickListener{
	private ThirdGetNoWeizhangtRequestModel 		weizhangModel; 						//业务实体
	
	private RelativeLayout 				tabIndicatorLayout; 	// 滑动条布局
    private ImageView 					lineView; 				// 滑动条
    private RelativeLayout[] 			tabItemLayouts; 		// tab标签布局
    private TabPageIndicatorTextView[] 	tabTextViews; 			// tab标签文字
    private ArrayList<Fragment> 		fragments; 				// fragment列表
    private ViewPager 					viewPager;
    private TabPagerAdapter 			pagerAdapter; 			// 适配器
    private TextView 					titleText;				//标题
    ImageButton 						backButton;				//返回
    private TextView 					editCarText;			//编辑车辆
    private final String 				TAG 							= 	"WeizhangShowActivity";



    /**
     * Index into tabTextViews of the highlighted tab; onPageSelected keeps it in step with the
     * pager.
     */
    private int selectedTab 			= 	0;    // 滚动条当前所在Tab标签位置，默认为0
    private int tabWidth 				= 	0;      // 滑动条宽度
    private int screenWidth 			= 	0 ;

	TextView numberText;
	TextView moneyText;
	TextView pointsText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weizhangshow);

		initViews();
		 
	}
	private void initViews() {
		// The early return comes before any view lookup, so nothing else in this method runs
		// without a model.
		if(AppState.getInstance().weizhangModel == null){
			this.finish();
			return;
		}else{
			weizhangModel = AppState.getInstance().weizhangModel;
		}

			editCarText = findViewById(R.id.txt_editcar);
			editCarText.setOnClickListener(this);
			titleText = findViewById(R.id.txt_title);
			titleText.setText(weizhangModel.carno);
	    backButton  = this.findViewById(R.id.imgbtn_left);
	    backButton.setOnClickListener(this);
	    tabIndicatorLayout = this.findViewById(R.id.tabPageIndicator);
	    // 初始化fragment
	    fragments = new ArrayList<Fragment>();
	    fragments.add(new WeizhangNoHandleFragment());													//未处理违章
	    fragments.add(new WeizhangHasHandleFragment());													//已处理违章
	    viewPager = findViewById(R.id.menu_viewpager);
	    // TabPagerAdapter reads the fragments field by position, so the list must be filled before
	    // the adapter is attached.
	    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
	    viewPager.setAdapter(pagerAdapter);
	    viewPager.setOnPageChangeListener(pageChangeListener);
	    // A limit equal to the page count (2) keeps both fragments alive when the user switches
	    // tabs.
	    viewPager.setOffscreenPageLimit(fragments.size());												//支持页面数量
	    lineView = findViewById(R.id.line);
	    screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
	    // 设置滑动条宽度为屏幕的1/2
	    ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
	    // The indicator is one tab wide, for example 1080 / 2 = 540 px on a 1080 px wide screen.
	    tabWidth = screenWidth / fragments.size();
	    layoutParams.width = tabWidth;
	    lineView.setLayoutParams(layoutParams);
	    tabItemLayouts = new RelativeLayout[fragments.size()];
	    // Indexes 0 and 1 are hard-coded to match the two fragments; adding a page means extending
	    // these arrays and TabClickListener too.
	    tabItemLayouts[0] = findViewById(R.id.myItem);
	    tabItemLayouts[0].setOnClickListener(new TabClickListener());
	    tabItemLayouts[1] = findViewById(R.id.recommendItem);
	    tabItemLayouts[1].setOnClickListener(new TabClickListener());
	    tabTextViews = new TabPageIndicatorTextView[fragments.size()];
	    tabTextViews[0] = findViewById(R.id.my);
	    tabTextViews[1] = findViewById(R.id.recommend);
	    lineView.setBackgroundColor(Color.parseColor("#1d7adf"));
	    resetTabSelection();
	    tabTextViews[selectedTab].setSelect(true);
		// Started last, because the callback's refreshStatistics writes into views that must
		// already be looked up.
		loadNoWeizhangList();
	}

	private void refreshStatistics(){
		numberText = findViewById(R.id.weizhang_number_tv);
		moneyText = findViewById(R.id.weizhang_money_tv);
		pointsText = findViewById(R.id.weizhang_koufen_tv);
		// The count is the number of parsed entries, including those whose money or points were
		// mapped to "0".
		String number = ""+noWeizhangList.size();
		numberText.setText(Html.fromHtml("违章" + "<font color=\"#ff0000\">" + number + "</font>"));
		int money=0;
		try {
			for(int i=0;i<noWeizhangList.size();i++){
				// Only positive amounts are added. A non-numeric amount throws, which ends the
				// loop, so the shown sum covers only the entries before it: "100", "abc", "50"
				// gives 100.
				if(Integer.parseInt(noWeizhangList.get(i).getMoney())>0) {
					money += Integer.parseInt(noWeizhangList.get(i).getMoney());
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		moneyText.setText(Html.fromHtml("罚款" + "<font color=\"#ff0000\">" + money + "</font>"));
		int score=0;
		try {
			for(int i=0;i<noWeizhangList.size();i++){
				// Same rule as the fines loop: positive values only, and the loop stops at the
				// first non-numeric value.
				if(Integer.parseInt(noWeizhangList.get(i).getPoint())>0) {
					score += Integer.parseInt(noWeizhangList.get(i).getPoint());
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		pointsText.setText(Html.fromHtml("扣分" + "<font color=\"#ff0000\">" + score + "</font>"));

		// From here the method repeats the pager and tab setup of initViews on new fragment
		// instances, after AppState.noWeizhangList has been set. selectedTab is not reset, so the
		// highlight goes back to the last selected tab.
		tabIndicatorLayout = this.findViewById(R.id.tabPageIndicator);
		// 初始化fragment
		fragments = new ArrayList<Fragment>();
		fragments.add(new WeizhangNoHandleFragment());													//未处理违章
		fragments.add(new WeizhangHasHandleFragment());													//已处理违章
		viewPager = findViewById(R.id.menu_viewpager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setOffscreenPageLimit(fragments.size());												//支持页面数量
		lineView = findViewById(R.id.line);
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// 设置滑动条宽度为屏幕的1/2
		ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
		tabWidth = screenWidth / fragments.size();
		layoutParams.width = tabWidth;
		lineView.setLayoutParams(layoutParams);
		tabItemLayouts = new RelativeLayout[fragments.size()];
		tabItemLayouts[0] = findViewById(R.id.myItem);
		tabItemLayouts[0].setOnClickListener(new TabClickListener());
		tabItemLayouts[1] = findViewById(R.id.recommendItem);
		tabItemLayouts[1].setOnClickListener(new TabClickListener());
		tabTextViews = new TabPageIndicatorTextView[fragments.size()];
		tabTextViews[0] = findViewById(R.id.my);
		tabTextViews[1] = findViewById(R.id.recommend);
		lineView.setBackgroundColor(Color.parseColor("#1d7adf"));
		resetTabSelection();
		tabTextViews[selectedTab].setSelect(true);

	}

	/**
	 * Maps each tab layout to its page with a smooth scroll; the page-change listener then updates
	 * the highlight and the line.
	 */
	class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
	        switch(view.getId()) {
	        case R.id.myItem:
	            viewPager.setCurrentItem(0, true);
	            break;
	        case R.id.recommendItem:
	        	viewPager.setCurrentItem(1, true);
	            break;
			default:
				break;
	        }
		}
	}
	
	   private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
	        private boolean scrolling = false;        // 是否正在滚动

	        @Override
	        public void onPageSelected(int position) {
	            selectedTab = position;
	            resetTabSelection();
	            tabTextViews[selectedTab].setSelect(true);
	        }

	        @Override
	        @SuppressLint("NewApi")
	        public void onPageScrolled(int position, float offset, int offsetPixels) {
	            // offsetPixels is divided by the page count because the line moves across one tab
	            // width while the page moves a whole screen. For example, dragging page 0 by 540
	            // px on a 1080 px screen puts the line at x = 270. For later pages, the line moves
	            // only while the scrolling flag is set: x = tabWidth * position + offsetPixels /
	            // 2, using integer division.
	            if(0==position) {
	                lineView.setX(offsetPixels/fragments.size());
	            } else {
	                if(scrolling) {
	                    lineView.setX(tabWidth*position+offsetPixels/fragments.size());
	                }
	            }
	        }

	        @Override
	        public void onPageScrollStateChanged(int state) {
	            // Both dragging and settling count as scrolling; only the idle state clears the
	            // flag.
	            if(state!=ViewPager.SCROLL_STATE_IDLE) {
	                scrolling = true;
	            } else {
	                scrolling = false;
	            }
	        }
	    };
	    
	    /**
	     * 还原所有tab选项卡
	     */
	    private void resetTabSelection() {
	        for (int i = 0; i < tabTextViews.length; i++) {
	        	tabTextViews[i].setSelect(false);
	        }
	    }
	    
	    /**
	     * viewPager适配器
	     */
	    public class TabPagerAdapter extends FragmentPagerAdapter {
	        
	        public TabPagerAdapter(FragmentManager fm) {
	            super(fm);
	        }
	        
	        /**
	         * FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
	         * that position yet.
	         */
	        @Override
	        public Fragment getItem(int position) {
	            return fragments.get(position);
	        }
	        
	        @Override
	        public int getCount() {
	            return fragments.size();
	        }
	    }
	    
	    @Override
	    protected void onStart() {
	    	super.onStart();
	    }
	    @Override
		protected void onDestroy() {
			super.onDestroy();
			// The object in AppState is this activity's noWeizhangList, so clearing it also
			// empties the field here.
			if(AppState.getInstance().noWeizhangList != null) {
				AppState.getInstance().noWeizhangList.clear();
				AppState.getInstance().noWeizhangList = null;
			}
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgbtn_left: {
				//返回
				finish();
				break;
			}

			case R.id.txt_editcar: {
				Intent intent = new Intent(WeizhangShowActivity.this,WeizhangAddCarActivity.class );
				// Edit passes type_into 20, and this screen finishes so that going back from the
				// editor does not return to it.
				intent.putExtra("type_into",20);
				startActivity(intent);
				finish();
				break;
			}
			default:
				break;
			}	
		}
		/**
		 * One list object is reused for every load and is the same object published to AppState.
		 */
		private ArrayList<NoWeizhangbean> noWeizhangList =new ArrayList<>();
		private void loadNoWeizhangList(){
			BreakRulesNoHandleRequestModel requestModel = new BreakRulesNoHandleRequestModel();
			requestModel.setAppId(UserModel.getInstance().getmAppId());
			requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
			// The car id from AppState is sent as a string.
			requestModel.setCarId(AppState.getInstance().carId+"");
			Logger.logMessage("WeizhangShowActivity","carId : " +AppState.getInstance().carId);
			final GetPeccancyInfoRequest request = new GetPeccancyInfoRequest(requestModel);
			final ProgressHUD hud = ProgressHUD.show(this, "加载...", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							request.cancel();
						}
					});
			request.setSigned(true);
			request.setListener(new BaseRequest.Callback() {
				@Override
				public void onResult( BaseRequest request) {
					// Cleared before any check, so a failed load leaves the list empty rather than
					// stale.
					noWeizhangList.clear();
					if (GeneralUtils.isRequestSuccessful(request)) {
						try {
							Boolean resultBool = request.getResponseJson().getBoolean("success");
							if (!resultBool) {
								showErrorDialog(SDApplication.getInstance()
												.getString(R.string.error_text),
										request.getErrorDescription());
								// Dismissed here because the early return skips the dismiss at the
								// end of the callback.
								hud.dismiss();
								return;
							} else {
								JSONArray array = request.getResponseJson().getJSONArray("data");



								Logger.logMessage("WeizhangShowActivity", "array = " + array.toString());
								Logger.logMessage("WeizhangShowActivity", "array.length = " + array.length());

								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									NoWeizhangbean bean = new NoWeizhangbean();
									bean.setAddress(item.getString("address"));

									bean.setDate(item.getString("date"));
									bean.setDetail(item.getString("detail"));
									// A value of "-1" for money or points is stored as "0", so it
									// adds nothing to the totals.
									bean.setMoney(item.getString("money").equals("-1") ? "0" : item.getString("money"));
									bean.setPoint(item.getString("point").equals("-1") ? "0" : item.getString("point"));

									noWeizhangList.add(bean);
								}
								AppState.getInstance().noWeizhangList = noWeizhangList;
								refreshStatistics();

							}
						}catch(Exception e)	{
							e.printStackTrace();
						}
					} else {
						showErrorDialog(SDApplication.getInstance()
										.getString(R.string.error_text),
								request.getErrorDescription());
					}
					hud.dismiss();
				}
			});
			request.send(this);




		}


}
