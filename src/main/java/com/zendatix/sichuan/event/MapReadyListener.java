package com.zendatix.sichuan.event;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Implement this to receive the BaiduMap object once it is usable.
 */
public interface MapReadyListener {
	/**
	 * This is called when the map is ready to be used.
	 */
	void onMapReady(BaiduMap map);
}
