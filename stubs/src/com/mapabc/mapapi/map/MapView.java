/*
 * Stand-in for the MapABC map SDK (stubs/). No map tiles can be had: the view paints a plain
 * background and its overlays, placed by a Web Mercator projection around its centre.
 */
package com.mapabc.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.mapabc.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 10;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private boolean builtInZoomControls;

    /** Turns geographic points into screen pixels. */
    public class Projection {
        public Point toPixels(GeoPoint point, Point out) {
            double scale = 256 * Math.pow(2, zoom);
            double x = (mercatorX(point) - mercatorX(center)) * scale;
            double y = (mercatorY(point) - mercatorY(center)) * scale;
            if (out == null) {
                out = new Point();
            }
            out.set(getWidth() / 2 + (int) Math.round(x), getHeight() / 2 + (int) Math.round(y));
            return out;
        }
    }

    private static double mercatorX(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180) / 360;
    }

    private static double mercatorY(GeoPoint p) {
        double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only records the flag; no zoom buttons appear, where the SDK's map view shows them.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return new Projection();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xe8, 0xe4, 0xd8));
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }
}
