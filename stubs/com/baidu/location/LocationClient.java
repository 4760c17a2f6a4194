// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: start() posts Android's best last known fix, geocoded, to the listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No coordinate conversion is done: latitude and longitude are Android's own (WGS84), and
 * BDLocation.getCoorType only repeats what LocationClientOption.setCoorType was given.
 */
public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** One result per start, delivered on the main thread after start returns, unless stop() comes first. */
    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps
                        ? null : manager.getLastKnownLocation(provider);
                // The newest fix wins; of two equally new ones, the more accurate.
                if (fix != null && (best == null || fix.getTime() > best.getTime()
                        || fix.getTime() == best.getTime() && fix.getAccuracy() < best.getAccuracy())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return new BDLocation(BDLocation.TYPE_NO_PERMISSION, option.coorType, null, new Address());
        }
        if (best == null) {
            return new BDLocation(BDLocation.TYPE_NO_FIX, option.coorType, null, new Address());
        }
        return new BDLocation(BDLocation.TYPE_LAST_KNOWN, option.coorType, best,
                option.needAddress ? geocode(best) : new Address());
    }

    /** Empty fields where Geocoder is absent, fails or knows nothing. */
    private Address geocode(Location fix) {
        Address address = new Address();
        if (!Geocoder.isPresent()) {
            return address;
        }
        try {
            List<android.location.Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return address;
            }
            android.location.Address a = found.get(0);
            address.country = orEmpty(a.getCountryName());
            address.province = orEmpty(a.getAdminArea());
            address.city = orEmpty(a.getLocality());
            address.district = orEmpty(a.getSubLocality());
            address.street = orEmpty(a.getThoroughfare());
            address.streetNumber = orEmpty(a.getSubThoroughfare());
            address.address = a.getMaxAddressLineIndex() >= 0 ? orEmpty(a.getAddressLine(0)) : "";
        } catch (Exception e) {
            return new Address();
        }
        return address;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
