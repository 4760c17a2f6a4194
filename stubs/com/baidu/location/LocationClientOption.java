// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: LocationClient's settings; only coorType, isNeedAddress and openGps change anything.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    String coorType;
    boolean needAddress;
    boolean openGps;

    /** Reported back as BDLocation.getCoorType; the coordinates are not converted. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** When false, no Geocoder lookup is made and the address stays empty. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** When false, the GPS provider's fix is not used. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    // The settings below have no effect here: each start() gives one result from the last known location.

    public void setLocationMode(LocationMode mode) {
    }

    public void setScanSpan(int millis) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAltitude(boolean need) {
    }

    public void setOpenAutoNotifyMode() {
    }

    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int trigger) {
    }
}
