/*
 * Stand-in for the MapABC map SDK (stubs/): location updates, from the platform's location
 * manager.
 */
package com.mapabc.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class LocationManagerProxy {

    private final LocationManager manager;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context, String key) {
        return new LocationManagerProxy(context);
    }

    public List<String> getProviders(boolean enabledOnly) {
        return manager.getProviders(enabledOnly);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        manager.requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(LocationListener listener) {
        manager.removeUpdates(listener);
    }
}
