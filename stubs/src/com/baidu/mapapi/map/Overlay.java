// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Overlay: something added to a BaiduMap,
// which keeps it until it is removed or the map is cleared.
package com.baidu.mapapi.map;

public class Overlay {
    private final BaiduMap map;
    private final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    /** The options the overlay was added with (read back by tests; the SDK draws from them). */
    public OverlayOptions getOptions() {
        return options;
    }

    public void remove() {
        map.remove(this);
    }
}
