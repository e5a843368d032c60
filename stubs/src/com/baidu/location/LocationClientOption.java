// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClientOption. The fixes carry
// no coordinates here, so the coordinate type has nothing to convert, and there is no cache whose
// errors could be ignored.
package com.baidu.location;

public class LocationClientOption {

    /** Battery_Saving locates through the network only. */
    public enum LocationMode {
        Battery_Saving
    }

    int scanSpan;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
