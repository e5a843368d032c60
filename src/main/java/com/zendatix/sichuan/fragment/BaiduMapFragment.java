/*
 * A Baidu map fragment that, once its activity is created, turns off rotate and overlook gestures
 * and passes the map to a listener set beforehand; it drops its map reference on destroy.
 */
package com.zendatix.sichuan.fragment;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.UiSettings;
import com.zendatix.sichuan.event.MapReadyListener;

public class BaiduMapFragment extends MapFragment {
    BaiduMap baiduMap;
    MapReadyListener mapListener;

    public void setMapListener(MapReadyListener l) {
        mapListener = l;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        baiduMap = this.getBaiduMap();
        if(baiduMap != null) {
            UiSettings settings = baiduMap.getUiSettings();
            settings.setRotateGesturesEnabled(false);
            settings.setOverlookingGesturesEnabled(false);
        }
        // The listener gets the map even when getBaiduMap returned null, and a listener set after
        // this point is never called.
        if(mapListener != null) {
            mapListener.onMapReady(baiduMap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baiduMap = null;
    }
}
