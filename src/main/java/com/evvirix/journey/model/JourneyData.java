/*
 * Holds one recorded journey sample as text fields plus a millisecond timestamp. It is built
 * either empty, for loading from JSON, or from a location fix with an acceleration value and a
 * type code. A missing fix, accuracy, speed or bearing is stored as "0". fillJSONobject writes all
 * ten fields under the keys that JourneyUtils reads back.
 */
package com.evvirix.journey.model;

import com.amap.api.location.AMapLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JourneyData data structure makes it easier to work with an individual journey datapoint
 */

public class JourneyData {
    public long timestamp;
    public String lat;
    public String lon;
    public String accuracy;
    public String speed;
    public String heading;
    public String accel;
    public String sats;
    public String type;
    public String provider;

    /**
     * Empty instance whose fields the JSON loader sets one by one.
     */
    public JourneyData(){}
    public JourneyData(AMapLocation loc, float accelValue, String type){
        // The timestamp is the wall-clock time when this object is built, not the time of the
        // location fix.
        this.timestamp = System.currentTimeMillis();
        this.accel = String.valueOf(accelValue);
        this.type = type;

        // With no fix, every location field becomes "0" and the provider gets a fixed marker, so
        // all fields still hold text.
        if (loc == null){
            this.lat = "0";
            this.lon = "0";
            this.accuracy = "0";
            this.speed = "0";
            this.heading = "0";
            this.sats = "0";
            this.provider = "no provider";
        }else {
            this.lat = String.valueOf(loc.getLatitude());
            this.lon = String.valueOf(loc.getLongitude());
            // Each optional reading falls back to "0" when the fix lacks it, so a real zero and an
            // absent value look the same.
            if (loc.hasAccuracy()) {
                this.accuracy = String.valueOf(loc.getAccuracy());
            } else {
                this.accuracy = "0";
            }

            if (loc.hasSpeed()) {
                this.speed = String.valueOf(loc.getSpeed());
            } else {
                this.speed = "0";
            }

            if (loc.hasBearing()) {
                this.heading = String.valueOf(loc.getBearing());
            } else {
                this.heading = "0";
            }

            this.sats = loc.getSatellites() + "";

            this.provider = loc.getProvider();
        }
    }

    /**
     * Copies every field into the given object under the same keys loadJsonListData reads; a
     * JSONException stops the copying and leaves the object partly filled.
     */
    public static void fillJSONobject(JSONObject journeyJSON, JourneyData journeyData){

        try {
            journeyJSON.put("timestamp", journeyData.timestamp);
            journeyJSON.put("lat", journeyData.lat);
            journeyJSON.put("lon", journeyData.lon);
            journeyJSON.put("speed", journeyData.speed);
            journeyJSON.put("accuracy", journeyData.accuracy);
            journeyJSON.put("heading", journeyData.heading);
            journeyJSON.put("accel", journeyData.accel);
            journeyJSON.put("sats", journeyData.sats);
            journeyJSON.put("type", journeyData.type);
            journeyJSON.put("provider", journeyData.provider);
        } catch (JSONException err){
            //no trace
        }
    }
}
