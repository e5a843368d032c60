/*
 * A Baidu map fragment that turns off rotate and overlook gestures once the activity exists, then
 * hands the map to a listener registered beforehand.
 */
package com.zendatix.sichuan.fragment;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.UiSettings;
import com.zendatix.sichuan.event.MapReadyListener;

public class SDMapFragment extends MapFragment {
	MapReadyListener mCallback;
	BaiduMap mMap;

	/**
	 * This must be called before onActivityCreated. A callback set afterwards is never invoked.
	 */
	public void setLoadedCallback(MapReadyListener callback) {
		mCallback = callback;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mMap = getBaiduMap();
		if (mMap != null) {
			UiSettings settings = mMap.getUiSettings();
			settings.setRotateGesturesEnabled(false);
			settings.setOverlookingGesturesEnabled(false);
		}
		if (mCallback != null) {
			// The listener may receive null if getBaiduMap returned no map.
			mCallback.onMapReady(mMap);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMap = null;
	}
}
