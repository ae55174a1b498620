/*
 * Stand-in for the MapABC map SDK (stubs/): addresses of a point, from the platform's geocoder.
 */
package com.mapabc.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;

public class Geocoder {

    private final android.location.Geocoder geocoder;

    public Geocoder(Context context, String key) {
        geocoder = new android.location.Geocoder(context);
    }

    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return geocoder.getFromLocation(latitude, longitude, maxResults);
    }
}
