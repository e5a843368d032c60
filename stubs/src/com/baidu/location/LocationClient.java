// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient: network fixes from
// Android's LocationManager, asked for every scan span, each delivered on the main thread as a
// BDLocation of type 161, with the city from Android's Geocoder when the option asks for an
// address. Without location permission it reports type 62 once.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener receiver = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new BDLocation(BDLocation.TypeNetWorkLocation,
                    option.isNeedAddress ? cityOf(location) : null));
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        try {
            // The scan span goes straight to LocationManager, so a span of 0 asks for fixes as
            // often as the provider gives them, unlike the SDK, where a span of 0 or under 1000 ms
            // means one fix only.
            manager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.scanSpan, 0,
                    receiver, Looper.getMainLooper());
        } catch (SecurityException e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(new BDLocation(BDLocation.TypeCriteriaException, null));
                }
            });
        }
    }

    public void stop() {
        manager().removeUpdates(receiver);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private String cityOf(Location location) {
        try {
            List<Address> found = new Geocoder(context)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0).getLocality();
        } catch (IOException e) {
            return null;
        }
    }
}
