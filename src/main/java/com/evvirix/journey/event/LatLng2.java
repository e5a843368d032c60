/*
 * Mutable latitude and longitude pair of doubles. The constructor stores the values through the
 * setters, and toString joins them with a comma using Java's default double text, so 31.2 and
 * 121.5 give "31.2,121.5".
 */
package com.evvirix.journey.event;

public class LatLng2 {
    private double lat;
    private double lng;

    public LatLng2(double lat, double lng){
        this.setLatitude(lat);
        this.setLongitude(lng);
    }

    public double getLatitude() {
        return lat;
    }

    public void setLatitude(double lat) {
        this.lat = lat;
    }

    public double getLongitude() {
        return lng;
    }

    public void setLongitude(double lng) {
        this.lng = lng;
    }

    @Override
    public String toString(){
        return String.format("%s,%s", lat, lng);
    }

}
