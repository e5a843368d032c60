package com.zendatix.sichuan.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.baidu.mapapi.SDKInitializer;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class SDApplication extends Application {

	private static SDApplication instance;

	public static Context appContext;
	public static Context context;

	/** Every open BaseActivity; BaseActivity adds itself in onCreate and removes itself in finish or onDestroy. */
	public static List<Activity> activities = new ArrayList<Activity>();

	public static SDApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		context = appContext;
		// WebViewTitleActivity's own process keeps its web data apart from the app's web pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !getPackageName().equals(getProcessName())) {
			WebView.setDataDirectorySuffix(getProcessName());
		}

		x.Ext.init(this);
		SDKInitializer.initialize(this);
		JPushInterface.init(this);
	}
}
