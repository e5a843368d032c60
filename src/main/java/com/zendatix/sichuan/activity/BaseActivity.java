/*
 * Common parent of the app's screens. Each instance adds itself to SDApplication.activities when
 * created and removes itself in both finish and onDestroy. Between onCreate and onDestroy it holds
 * its own receiver for the re-login broadcast action. When that broadcast arrives, a
 * non-cancelable warning dialog offers re-login, which clears stored credentials, starts Login and
 * exits the process. The dialog helpers build AlertDialogs and show them only while
 * ActivityTracker reports this activity as running.
 */
package com.zendatix.sichuan.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.listeners.ServiceListener;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.utilities.ActivityTracker;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

public abstract class BaseActivity extends FragmentActivity implements
		ServiceListener {

	private String tag = "BaseActivity";
	
	private IntentFilter receiverFilter;
	private LoginBroadcastReceiver loginReceiver;
	
	/**
	 * Kept so that a repeat broadcast while the warning is still showing does not stack a second
	 * dialog.
	 */
	private AlertDialog loginDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDApplication.activities.add(this);
		
		// A new filter and receiver are made per instance, so every live subclass screen receives
		// the broadcast and can show its own warning.
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.zendatix.sichuan.LOGINAGAINBROADCAST");
		loginReceiver = new LoginBroadcastReceiver();
		// Only the app's own requests send this broadcast: from Android 13 on, other apps cannot reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, receiverFilter);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDApplication.activities.remove(this);
		// Unregistering here pairs with the registration in onCreate; a receiver left registered
		// would outlive the destroyed activity.
		unregisterReceiver(loginReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		// The activity leaves the list as soon as finish is requested, before onDestroy removes it
		// again.
		SDApplication.activities.remove(this);
		super.finish();
	}
	
	
	/**
	 * The dialog cannot be dismissed by back or an outside tap, so one of the two button listeners
	 * decides what happens; nothing is shown when the activity is not running.
	 */
	public void showConfirmDialog(String title, String message,
			String noButtonTitle, String yesButtonTitle,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setTitle(title)
				.setPositiveButton(yesButtonTitle, ok)
				.setNegativeButton(noButtonTitle, cancel)
				.setCancelable(false);
		
		if(ActivityTracker.isActivityRunning(this)) {
			builder.create().show();
		}
	}

	public void showErrorDialog(String title, String message) {
		// A blank message shows nothing, so callers may pass a response's error description
		// without checking it.
		if (GeneralUtils.isBlank(message))
			return;
		
		if(!ActivityTracker.isActivityRunning(this))
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, null)
				.setIcon(android.R.drawable.stat_notify_error);
		if (ActivityTracker.isActivityRunning(this)) {
			builder.create().show();
		}
	}

	/**
	 * Unlike showErrorDialog, this shows a title and shows even an empty message.
	 */
	public void showMessageDialog(String title, String message) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title)
				.setPositiveButton(android.R.string.ok, null);
		if (ActivityTracker.isActivityRunning(this)) {
			builder.create().show();
		}
	}
	
	/**
	 * A null listener still gives an OK button, which just dismisses the dialog.
	 */
	public void showOkDialog(String title, String message, @Nullable DialogInterface.OnClickListener ok){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setTitle(title)
				.setPositiveButton(android.R.string.ok, ok);
		if(ActivityTracker.isActivityRunning(this))
			builder.create().show();
	}
	
	/**
	 * Handles the re-login broadcast for this activity, showing a warning whose only button logs
	 * the user out.
	 */
	class LoginBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logMessage(tag, "接收到用户其他设备登陆");
			
			// The "errcode" extra becomes the dialog text; a missing or blank value falls back to
			// a fixed message.
			String errorDes = intent.getStringExtra("errcode");
			if(GeneralUtils.isBlank(errorDes)){
				errorDes = "账户重复登录";
			}

			// A new dialog is built only when none exists yet or the previous one is no longer
			// showing.
			if (loginDialog == null || !loginDialog.isShowing()) {

				loginDialog = new AlertDialog.Builder(BaseActivity.this).setTitle("警告").setMessage(errorDes)
						.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The order matches the logout in BarcodeScanActivity: app id -1,
								// empty key and token, logout on UserModel, start Login, then end
								// the process.
								UserModel.getInstance().setmAppId(-1);
								UserModel.getInstance().setSecretKey("");
								UserModel.getInstance().setmDeviceToken("");
								UserModel.getInstance().logout();
								Intent intent = new Intent(getApplicationContext(), Login.class);
								startActivity(intent);

								dialog.dismiss();
								System.exit(0);

							}
						}).setCancelable(false).show();
			}
		}
	}
}
