/*
 * Keeps an in-memory list of accepted location records. addPoint rewrites each record's
 * coordinates from GCJ-02 to WGS-84 in place and keeps the record only if both are positive. clear
 * empties the list and deletes the stored journey file.
 */
package com.evvirix.journey.utils;

import android.content.Context;

import com.evvirix.journey.event.LatLng2;
import com.evvirix.journey.event.LocationRecord;

import java.util.ArrayList;

/**
 * Recorder
 */
public class JourneyRecorder {
    public static ArrayList<LocationRecord> points = new ArrayList<LocationRecord>();

    public static void addPoint(LocationRecord locationRecord, Context context) {
        LatLng2 latLng = CoordinateTransform.gcj02ToWgs84(Double.parseDouble(locationRecord.latitude), Double.parseDouble(locationRecord.longitude));
        locationRecord.latitude = latLng.getLatitude() + "";
        locationRecord.longitude = latLng.getLongitude() + "";

        try {
            // A record built without a location holds "0","0", stays at 0,0 after conversion, and
            // is dropped here.
            if (Double.parseDouble(locationRecord.latitude) > 0 && Double.parseDouble(locationRecord.longitude) > 0) {
                // store the location
                points.add(locationRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear the current records
     */
    public static void clear(Context context) {
        context.deleteFile(JourneyConfig.RiskJourneyJson);
        points.clear();
    }

}
