/*
 * Converts coordinates between WGS-84 and the GCJ-02 offset system. wgs84ToGcj02 evaluates
 * transformLat and transformLon relative to the point (105, 35), turns the results into degrees
 * with the ellipsoid constants, and adds them. gcj02ToWgs84 reuses that forward step to invert it
 * approximately. Points outside the box tested by outOfChina get no offset.
 */
package com.evvirix.journey.utils;

import com.evvirix.journey.event.LatLng2;

/**
 * 坐标转换
 */
public class CoordinateTransform {

    public static double pi = Math.PI;

    // semi-major axis
    public static double semiMajorAxis = 6378245.0;
    public static double eccentricitySquared = 0.00669342162296594323;

    public static LatLng2 gcj02ToWgs84(double lat, double lon) {
        LatLng2 latLng = wgs84ToGcj02(lat, lon);
        // One-step inverse: it assumes the offset at the input point equals the offset at the true
        // point, so true ≈ 2·input − forward(input). Outside the box the forward step returns the
        // input, so this gives it back unchanged.
        double lontitude = lon * 2 - latLng.getLongitude();
        double latitude = lat * 2 - latLng.getLatitude();
        return new LatLng2(latitude, lontitude);
    }

    public static LatLng2 wgs84ToGcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new LatLng2(lat, lon);
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Converts the offsets to degrees. dLat divides by the meridian radius
        // a(1−e²)/(1−e²sin²φ)^1.5, and dLon divides by the prime-vertical radius a/√(1−e²sin²φ)
        // scaled by cos φ.
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + dLat;
        double mgLon = lon + dLon;
        return new LatLng2(mgLat, mgLon);
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    public static boolean outOfChina(double lat, double lon) {
        // A point exactly on a limit, such as lon 72.004, counts as inside and is offset.
        if (lon < 72.004 || lon > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }

}
