/*
 * Shows three guide images in a ViewPager and reveals an enter button on the last page that opens
 * Login. loadImages builds the ImageViews and has xUtils bind asset images to them with FIT_XY
 * scaling. initPager then attaches an adapter that places those same prebuilt views into the
 * pager. A page-change listener toggles the button's visibility as the user swipes.
 */
package com.zendatix.sichuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zendatix.sichuan.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_guide);
		pager = findViewById(R.id.vp_guide);
		enterButton = findViewById(R.id.bt_guide);

		// Must run before initPager, because the adapter's getCount and instantiateItem read
		// pageViews.
		this.loadImages();
		this.initPager();
	}

	private List<ImageView> pageViews;
	private ViewPager pager;
	private Button enterButton;

	private void loadImages() {
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setIgnoreGif(false)
				.setImageScaleType(ImageView.ScaleType.FIT_XY).build();
		// Uses the two-argument constructor with null attributes. The other pages use the
		// one-argument form.
		ImageView pageView_1 = new ImageView(GuideActivity.this, null);
		x.image().bind(pageView_1, "assets://image/Guide_image01.png",
				imageOptions);
		ImageView pageView_2 = new ImageView(GuideActivity.this);
		x.image().bind(pageView_2, "assets://image/Guide_image02.png",
				imageOptions);
		ImageView pageView_3 = new ImageView(GuideActivity.this);
		x.image().bind(pageView_3, "assets://image/Guide_image03.png",
				imageOptions);
		pageViews = new ArrayList<ImageView>();
		pageViews.add(pageView_1);
		pageViews.add(pageView_2);
		pageViews.add(pageView_3);
	}

	/**
	 * 初始化
	 */
	private void initPager() {
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Index 2 is the last of the three pages. The click listener is set again each
				// time that page is selected; any other page hides the button.
				if (position == 2) {
					enterButton.setVisibility(View.VISIBLE);
					enterButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GuideActivity.this,
									Login.class);
							GuideActivity.this.startActivity(intent);
							GuideActivity.this.finish();
						}
					});

				} else {
					enterButton.setVisibility(View.INVISIBLE);
				}
			}

		});

	}

	/**
	 * pager适配器
	 *
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView itself, so a view matches only its own
			// instance.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page so the same ImageView can be added again later. An Android view
			// can have only one parent.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return this.addPageView(container, position);
		}

		/**
		 * Adds the prebuilt view for this index and returns that same view as the page key, which
		 * isViewFromObject relies on.
		 */
		public ImageView addPageView(ViewGroup pager, int index) {

			pager.addView(pageViews.get(index));
			return pageViews.get(index);
		}

	}
}
