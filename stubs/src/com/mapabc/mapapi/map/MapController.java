/*
 * Stand-in for the MapABC map SDK (stubs/): moves and zooms a MapView.
 */
package com.mapabc.mapapi.map;

import com.mapabc.mapapi.core.GeoPoint;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }

    /** Zoom levels 1 to 18; each level doubles the scale. */
    public void setZoom(int zoom) {
        mapView.zoom = Math.max(1, Math.min(18, zoom));
        mapView.invalidate();
    }
}
