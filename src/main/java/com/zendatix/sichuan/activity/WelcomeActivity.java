package com.zendatix.sichuan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.PreferenceStore;

import java.util.UUID;

/**
 * Launcher. Fixes the device id that every request and web page sends as "uuid", then opens the
 * guide on the first run and Login on later runs.
 */
public class WelcomeActivity extends Activity {

	/** The same id under the three names the requests and web pages read; "no_id" until set. */
	public static String deviceId = "no_id";
	public static String deviceUuid = "no_id";
	public static String DEVICE_ID = "no_id";

	private static final String GUIDE_SHOWN_KEY = "guideshown";
	private static final String DEVICE_UUID_KEY = "deviceuuid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String id = readDeviceId();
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
	private String readDeviceId() {
		String id = null;
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				id = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				id = null;
			}
		}
		if (GeneralUtils.isBlank(id)) {
			PreferenceStore store = PreferenceStore.getInstance(this);
			id = store.getString(DEVICE_UUID_KEY, null);
			if (GeneralUtils.isBlank(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				store.putString(id, DEVICE_UUID_KEY);
			}
		}
		return id;
	}
}
