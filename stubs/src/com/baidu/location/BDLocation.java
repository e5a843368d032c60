// Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation: the outcome of a fix, with
// the SDK's result codes (161: network fix, 62: no basis for a fix) and the city when asked for.
package com.baidu.location;

public class BDLocation {
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String city;

    BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    /** Null when no address was asked for or none was found. */
    public String getCity() {
        return city;
    }
}
