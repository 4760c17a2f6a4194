// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one result of LocationClient, a fix or (see getLocType) why there is none.
package com.baidu.location;

public class BDLocation {
    /** locType of a fix taken from Android's last known location. */
    public static final int TYPE_LAST_KNOWN = 0;
    /** locType when no enabled provider had a fix; coordinates are then 0. */
    public static final int TYPE_NO_FIX = 1;
    /** locType when the location permission was refused; coordinates are then 0. */
    public static final int TYPE_NO_PERMISSION = 2;

    private final int locType;
    private final String coorType;
    private final android.location.Location fix;
    private final Address address;

    BDLocation(int locType, String coorType, android.location.Location fix, Address address) {
        this.locType = locType;
        this.coorType = coorType;
        this.fix = fix;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public String getCoorType() {
        return coorType;
    }

    public double getLatitude() {
        return fix == null ? 0 : fix.getLatitude();
    }

    public double getLongitude() {
        return fix == null ? 0 : fix.getLongitude();
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return fix == null ? 0 : fix.getAccuracy();
    }

    /** Metres per second, as Android reports it. */
    public float getSpeed() {
        return fix == null ? 0 : fix.getSpeed();
    }

    /** Metres; 0 when the fix has none. */
    public double getAltitude() {
        return fix == null ? 0 : fix.getAltitude();
    }

    /** Degrees, the fix's bearing as Android reports it. */
    public float getDirection() {
        return fix == null ? 0 : fix.getBearing();
    }

    public String getDistrict() {
        return address.district;
    }

    public Address getAddress() {
        return address;
    }
}
