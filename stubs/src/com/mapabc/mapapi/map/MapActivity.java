/*
 * Stand-in for the MapABC map SDK (stubs/): the activity that holds a MapView.
 */
package com.mapabc.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {

    private boolean cacheInInstalledPackage;

    /** Whether map tiles are cached inside the app's own folder; this stand-in draws no tiles. */
    public void setCachInInstalledPackage(boolean cache) {
        cacheInInstalledPackage = cache;
    }
}
