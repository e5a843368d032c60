/*
 * Full-screen advert pager. On creation it requests the active adverts for the current app id and
 * fills three parallel arrays with picture address, link and title. It then builds one page image
 * and one indicator dot per advert. The ViewPager reads pages from imageViews through the inner
 * adapter, and onPageSelected recolours dotViews, so both arrays must exist with imageUrls' length
 * before the adapter is attached. Tapping the close image or the root view finishes the activity,
 * and a failed, unsuccessful, malformed or empty response also finishes it.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.AdvertRequestModel;
import com.zendatix.sichuan.request.AdvertRequest;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.json.JSONArray;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AdvertActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private View adRoot;
	private ImageView closeImage;
	private ImageView contentImage;
	
	private final String tag = "AdvertActivity";
	
	private ViewPager viewPager;
	private LinearLayout dotContainer;
	/**
	 * Built once and shared by every page image: GIFs are not ignored and images are
	 * centre-cropped.
	 */
	private ImageOptions imageOptions;
	
	/**
	 * imageViews, dotViews, imageUrls, linkUrls and titles are parallel: index i in each refers to
	 * entry i of the response's "activeArray".
	 */
	private ImageView[] imageViews;
	private ImageView[] dotViews;
	private String[] imageUrls;
	private String[] linkUrls;
	private String[] titles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advert);
		
		initViews();
		initImageOptions();
	}
	
	private void initViews(){
		adRoot = findViewById(R.id.ad_root);
		adRoot.setOnClickListener(this);
		closeImage = findViewById(R.id.ad_image_close);
		closeImage.setOnClickListener(this);
		
		contentImage = findViewById(R.id.ad_image_content);
		contentImage.setOnClickListener(this);
		
		viewPager = findViewById(R.id.ad_viewPage);
		dotContainer = findViewById(R.id.viewGroup);
	}
	
	private void initImageOptions(){
		// The options are built before loadAdverts starts the request, because setupViewPager
		// binds every page image with them once the response arrives.
		imageOptions = new ImageOptions.Builder()
				.setIgnoreGif(false)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.build();
		
		// 加载数据
		loadAdverts();
	}
	

	@Override
	public void onClick(View v) {
		// A tap on contentImage falls to the default case and does nothing; only the close image
		// and the root view finish the screen.
		switch (v.getId()) {
		case R.id.ad_image_close:
			finish();
			break;
		case R.id.ad_root:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example: with three adverts and position 1, dot 1 gets red_cluster while dots 0 and 2
		// get stop_icon.
		for (int i = 0; i < dotViews.length; i++) {
			if(position == i){
				dotViews[i].setBackgroundResource(R.drawable.red_cluster);
			}
			else{
				dotViews[i].setBackgroundResource(R.drawable.stop_icon);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	public void loadAdverts(){
		AdvertRequestModel requestModel = new AdvertRequestModel();
		// The request carries only the app id of the current user and is sent signed.
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		
		AdvertRequest request = new AdvertRequest(requestModel);
		request.setSigned(true);
		request.setListener(new BaseRequest.Callback() {
			
			@Override
			public void onResult(BaseRequest responseRequest) {
				// A transport failure and a response whose "success" is false both show the error
				// description and close the screen.
				if (GeneralUtils.isRequestSuccessful(responseRequest)){
					try{
						if (!responseRequest.getResponseJson().getBoolean("success")){
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), responseRequest.getErrorDescription());
							finish();
						}else {
							JSONArray activeArray = responseRequest.getResponseJson().getJSONArray("activeArray");
							// For an empty or missing array the screen finishes. setupViewPager
							// still runs but returns at once, because imageUrls was never
							// assigned.
							if (activeArray != null && activeArray.length() > 0){
								imageUrls = new String[activeArray.length()];
								linkUrls = new String[activeArray.length()];
								titles = new String[activeArray.length()];
								for (int i = 0; i < activeArray.length(); i++) {
									imageUrls[i] = activeArray.getJSONObject(i).getString("pictureUrl");
									linkUrls[i] = activeArray.getJSONObject(i).getString("activeUrl");
									titles[i] = activeArray.getJSONObject(i).getString("activeName");
								}
								// The root view is made visible only after at least one advert has
								// been parsed.
								adRoot.setVisibility(View.VISIBLE);
							}else{
								finish();
							}
							setupViewPager();
						}
					} catch (Exception e){
						// An entry missing "pictureUrl", "activeUrl" or "activeName" makes
						// getString throw, which lands here and closes the screen.
						e.printStackTrace();
						finish();
					}
				}else {
					finish();
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), responseRequest.getErrorDescription());
				}
			}
		});

		request.send(AdvertActivity.this);
	}
	
	private void setupViewPager() {
		// This guard keeps the empty-response path from building an adapter with no pages.
		if (imageUrls == null || imageUrls.length == 0)
			return;

		dotViews = new ImageView[imageUrls.length];
		for (int i = 0; i < dotViews.length; i++) {
			ImageView dotView = new ImageView(this);
			// These 10x10 params are replaced by the wrap-content params with 5-pixel side margins
			// that are passed to addView below.
			dotView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
			dotViews[i] = dotView;

			// 默认初始时，第一张被选中
			if (i == 0) {
				dotViews[i].setBackgroundResource(R.drawable.red_cluster);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.stop_icon);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			dotContainer.addView(dotView, layoutParams);
		}
		
		imageViews = new ImageView[imageUrls.length];
		for (int i = 0; i < imageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			imageViews[i] = imageView;
			
			String url = linkUrls[i];
			x.image().bind(imageView, imageUrls[i], imageOptions);
			
			// A link equal to the literal "抢红包" is swapped for WebViewActivity.GRAB_PACKETS_URL;
			// any other link is passed through unchanged.
			if(url.equals("抢红包"))
				url = WebViewActivity.GRAB_PACKETS_URL;
			// A final copy is needed so the anonymous click listener can capture this page's link,
			// which opens in WebViewHaveHeadActivity.
			final String linkUrl = url;
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AdvertActivity.this, WebViewHaveHeadActivity.class);
					intent.putExtra("linkUrl", linkUrl);
					startActivity(intent);
				}
			});
		}

		viewPager.setAdapter(new AdvertPagerAdapter());
		viewPager.setOnPageChangeListener(this);
	}
	
	
	/**
	 * Serves the prebuilt imageViews rather than creating pages, and reports imageUrls.length as
	 * the page count.
	 */
	class AdvertPagerAdapter extends PagerAdapter {

		public AdvertPagerAdapter() {
		}

		public int getCount() {
			return imageUrls.length;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			
			
			try {
				// destroyItem leaves views in the container, so a page instantiated again is still
				// attached and addView throws. The empty catch lets that same view be returned.
				container.addView(imageViews[position]);
			} catch (Exception e) {
			}
			return imageViews[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		public boolean isViewFromObject(View view, Object object) {
			// A page is identified by its view itself, matching the object instantiateItem
			// returns.
			return view == object;
		}
	}
}
