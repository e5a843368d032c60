// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapFragment: a platform fragment whose view
// is a MapView.
package com.baidu.mapapi.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        return mapView;
    }

    /** The map of this fragment's view; null before the view is made. */
    public BaiduMap getBaiduMap() {
        return mapView == null ? null : mapView.getMap();
    }
}
