/*
 * Stand-in for the MapABC map SDK (stubs/): something drawn over the map.
 */
package com.mapabc.mapapi.map;

import android.graphics.Canvas;

public class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
