package com.evvirix.journey.event;

import com.amap.api.location.AMapLocation;

/**
 * One location fix with every value kept as text, so readers must parse it back.
 */
public class LocationRecord {
    // the timestamp for records
    public long timestamp;
    public String factor;
    // the location data from the AMap API
    public String latitude;
    public String longitude;
    public String accuracy;
    public String speed;
    public String bearing;
    public String satellites;
    public String provider;
    public String extra;

    /// <summary>
    /// Constructor to build from an AMap location.
    /// </summary>
    /// <param name="location">A new Location</param>
    /// <param name="recordFactor">The factor stored with the record</param>
    public LocationRecord(AMapLocation location, float recordFactor, String extra) {
        super();
        // Record timestamp
        this.timestamp = System.currentTimeMillis();
        this.factor = String.valueOf(recordFactor);
        this.extra = extra;
        // With no location, every numeric field becomes "0".
        if (location == null) {
            // no location was found at all
            this.latitude = "0";
            this.longitude = "0";
            this.accuracy = "0";
            this.speed = "0";
            this.bearing = "0";
            this.satellites = "0";
            this.provider = "no provider";

        } else {
            // read all supported properties from the Location-object
            this.latitude = String.valueOf(location.getLatitude());
            this.longitude = String.valueOf(location.getLongitude());

            // Accuracy, speed and bearing fall back to "0" when the fix lacks them, so a stored
            // "0" cannot be told from a real zero.
            if (location.hasAccuracy())
                this.accuracy = String.valueOf(location.getAccuracy());
            else
                this.accuracy = "0";
            if (location.hasSpeed())
                this.speed = String.valueOf(location.getSpeed());
            else
                this.speed = "0";

            if (location.hasBearing()) {
                this.bearing = String.valueOf(location.getBearing());
            } else
                this.bearing = "0";

            this.satellites = location.getSatellites() + "";
            this.provider = location.getProvider();
        }

    }

    /**
     * Leaves every field null and timestamp at 0.
     */
    public LocationRecord() { }

}
