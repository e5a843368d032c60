package com.zendatix.sichuan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.PreferenceStore;

import java.util.UUID;

/**
 * Launcher. Fixes the device id that every request and web page sends as "uuid", then opens the
 * guide on the first run and Login on later runs.
 */
public class WelcomeActivity extends Activity {

	private static final String GUIDE_SHOWN_KEY = "guideshown";
	private static final String DEVICE_UUID_KEY = "deviceuuid";

	/**
	 * The same id under the three names the requests and web pages read. It is read as soon as this
	 * class loads, so a screen that the system brings back without this one passing first still has
	 * it; "no_id" only before the application exists.
	 */
	public static String deviceId = readDeviceId(SDApplication.getContext());
	public static String deviceUuid = deviceId;
	public static String DEVICE_ID = deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String id = readDeviceId(this);
		deviceId = id;
		deviceUuid = id;
		DEVICE_ID = id;

		PreferenceStore store = PreferenceStore.getInstance(this);
		Intent intent;
		if (!store.getBoolean(GUIDE_SHOWN_KEY)) {
			store.putBoolean(true, GUIDE_SHOWN_KEY);
			intent = new Intent(this, GuideActivity.class);
		} else {
			intent = new Intent(this, Login.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * The IMEI where the phone permission gives it; otherwise an id made once and kept in the
	 * preferences, so the server sees the same device on every run.
	 */
	private static String readDeviceId(Context context) {
		if (context == null) {
			return "no_id";
		}
		String id = null;
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				id = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				id = null;
			}
		}
		if (GeneralUtils.isBlank(id)) {
			PreferenceStore store = PreferenceStore.getInstance(context);
			id = store.getString(DEVICE_UUID_KEY, null);
			if (GeneralUtils.isBlank(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				store.putString(id, DEVICE_UUID_KEY);
			}
		}
		return id;
	}
}
