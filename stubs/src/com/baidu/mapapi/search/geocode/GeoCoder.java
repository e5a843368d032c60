// Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.GeoCoder: reverse geocoding
// through Android's Geocoder. Where it has no address (no context from SDKInitializer, no geocoder
// service, nothing found), the answer is the coordinates as text. The answer arrives later on the
// main thread, as the SDK's does. The point is asked for as given (BD-09); its offset from
// Android's WGS-84, some hundred metres, is not undone.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A destroyed coder has no listener and answers nobody.
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(addressOf(point)));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static String addressOf(LatLng point) {
        Context context = SDKInitializer.getContext();
        if (context != null) {
            try {
                List<Address> found = new Geocoder(context)
                        .getFromLocation(point.latitude, point.longitude, 1);
                if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                    StringBuilder address = new StringBuilder();
                    for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
                        address.append(found.get(0).getAddressLine(i));
                    }
                    return address.toString();
                }
            } catch (IOException e) {
                // No geocoder service: answered with the coordinates below.
            }
        }
        return point.toString();
    }
}
