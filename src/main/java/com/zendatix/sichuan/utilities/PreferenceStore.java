/*
 * Keeps one shared instance around the app's default SharedPreferences. Each getInstance call
 * refreshes its context and preferences, so the latest caller's application context is the one
 * used, and the put methods write through apply.
 */
package com.zendatix.sichuan.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendatix.sichuan.application.SDApplication;

public class PreferenceStore {
	private static PreferenceStore instance;
	private SharedPreferences preferences;
	private Context context;

	private PreferenceStore() {}

	public static synchronized PreferenceStore getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceStore();
		}
		instance.context = context.getApplicationContext();
		if(context != null)
			instance.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		return instance;
	}

	public static synchronized PreferenceStore getInstance(){
		if(instance == null)
			instance = new PreferenceStore();
		// If SDApplication.getContext() returns null, preferences keeps whatever an earlier call
		// set, which is null if none did.
		instance.context = SDApplication.getContext();
		if (instance.context != null)
			instance.preferences = PreferenceManager.getDefaultSharedPreferences(instance.context);
		return instance;
	}

	/**
	 * Arguments go value first, then key, the reverse of the getters.
	 */
	public void putString(String value, String key){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// apply updates the in-memory values at once and writes to disk in the background, so no
		// failed write is reported here.
		editor.apply();
	}

	public void putBoolean(boolean value, String key){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public String getString(String key, String defValue){
		return preferences.getString(key,defValue);
	}
	public boolean getBoolean(String key){
		return getBoolean(key,false);
	}
	public boolean getBoolean(String key, boolean defValue){
		return preferences.getBoolean(key, defValue);
	}
}
