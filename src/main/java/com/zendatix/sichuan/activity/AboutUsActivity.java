/*
 * Shows the about screen: a title, the installed version text and three tappable text views, each
 * opening WebViewTitleActivity with its own page address. onCreate looks up the views and
 * registers this activity as the one click listener for the back button and the three text views.
 * onClick dispatches on the clicked view's id, so a new clickable view needs both a listener
 * registration and a matching case.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.sichuan.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton backButton;
	private TextView titleTv;
	private TextView appCodeTv;
	private TextView platformTv;
	private TextView privacyTv;
	private TextView useTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_aboutus);
		
		// 设置返回
		backButton = findViewById(R.id.ib_left);
		
		titleTv = findViewById(R.id.txt_title);
		titleTv.setText("关于爱评驾");
		appCodeTv = findViewById(R.id.tv_appCode);
		// The version text is read once, when the screen is created, and is not refreshed while
		// the activity lives.
		appCodeTv.setText(getVersionText());
		
		// Back finishes only this activity and goes through the same onClick dispatch as the three
		// links.
		backButton.setOnClickListener(this);
		
		platformTv = findViewById(R.id.platformTv);
		privacyTv = findViewById(R.id.privacyTv);
		useTv = findViewById(R.id.useTv);
		
		platformTv.setOnClickListener(this);
		privacyTv.setOnClickListener(this);
		useTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			finish();
			break;
		// The three link cases differ only in the type query value of the address; each builds a
		// fresh intent and passes the address under the "linkUrl" extra key.
		case R.id.platformTv:{
			Intent intent = new Intent(AboutUsActivity.this, WebViewTitleActivity.class);
			String linkUrl = "http://api.service.example/privacy_agreement/dist/index.html?channelId=1003&type=101";
			intent.putExtra("linkUrl", linkUrl);
			Log.d("AboutUsActivity", "linkUrl = " + linkUrl);
			startActivity(intent);
		}
			break;
		case R.id.privacyTv:{
			Intent intent = new Intent(AboutUsActivity.this, WebViewTitleActivity.class);
			String linkUrl = "http://api.service.example/privacy_agreement/dist/index.html?channelId=1003&type=100";
			intent.putExtra("linkUrl", linkUrl);
			Log.d("AboutUsActivity", "linkUrl = " + linkUrl);
			startActivity(intent);
		}
			break;
		case R.id.useTv:{
			Intent intent = new Intent(AboutUsActivity.this, WebViewTitleActivity.class);
			String linkUrl = "http://api.service.example/privacy_agreement/dist/index.html?channelId=1003&type=102";
			intent.putExtra("linkUrl", linkUrl);
			Log.d("AboutUsActivity", "linkUrl = " + linkUrl);
			startActivity(intent);
		}
			break;
		}
	}
	
	
	/**
	 * Prefixes the version_name string resource to the package's versionName. If the package
	 * lookup throws, the stack trace is printed and a fixed app-name string is returned instead.
	 * For example, a resource of "Version " and a versionName of "2.1" give "Version 2.1".
	 */
	public String getVersionText(){ 
		PackageInfo pi=null; 
		try { 
			PackageManager pm = getPackageManager(); 
			pi = pm.getPackageInfo(getPackageName(), 0); 
			String version = pi.versionName;
			return getString(R.string.version_name) + version; 
		} catch (Exception e) { 
			e.printStackTrace(); 
			return "爱评驾"; 
		} 
	}
}
