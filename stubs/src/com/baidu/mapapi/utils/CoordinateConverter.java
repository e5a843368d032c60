// Stand-in for the Baidu Map SDK's com.baidu.mapapi.utils.CoordinateConverter: turns a GPS (WGS-84)
// point into Baidu's BD-09 coordinates, through GCJ-02 as the SDK does.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;
import com.evvirix.journey.event.LatLng2;
import com.evvirix.journey.utils.CoordinateTransform;

public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        if (from != CoordType.GPS) {
            return coord;
        }
        LatLng2 gcj = CoordinateTransform.wgs84ToGcj02(coord.latitude, coord.longitude);
        // GCJ-02 to BD-09: the point is turned and stretched about the origin, then shifted.
        double x = gcj.getLongitude();
        double y = gcj.getLatitude();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
