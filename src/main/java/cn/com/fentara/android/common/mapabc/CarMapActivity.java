/*
 * Shows one location on a map. onCreate loads the layout and banner, then reads encoded latitude
 * and longitude strings from the intent extras. It decodes them with MapABCoordinateSwitch and
 * centres the map there at zoom 15 with a marker overlay. If either value is missing, empty or
 * "null", only a toast appears and the map is left unset. The field point is written by
 * setMapStuff and read by MyOverlay on each draw, so it must be set before the overlay is added.
 * decode offers a background path that sends the decoded values back through a Message.
 */
package cn.com.fentara.android.common.mapabc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.MapABCoordinateSwitch;
import cn.com.fentara.android.common.utils.Utils;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.map.MapActivity;
import com.mapabc.mapapi.map.MapController;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.Overlay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CarMapActivity extends MapActivity {

    private static final String TAG =
        CarMapActivity.class.getSimpleName();

    /**
     * Static, so one cached pool is shared by every instance of this activity; it runs the
     * decoding off the calling thread.
     */
    private static final ExecutorService exec =
        Executors.newCachedThreadPool();

    private MapView mMapView;

    @SuppressWarnings("unused")
    private String address;
    @SuppressWarnings("unused")
    private String name;

    /**
     * Null until setMapStuff runs, which assigns it before adding the overlay that projects it.
     */
    private GeoPoint point;

    private MyDefaultHandler mHandler;

    /**
     * Returns without scheduling work when either input is null or empty. Otherwise both strings
     * are decoded on the pool and sent back in a Message with what 291 and bundle keys "lat" and
     * "lon".
     */
    private void decode(String latStr, String lonStr) {
        final String mLatStr = Utils.nullStrToEmpty(latStr);
        final String mLonStr = Utils.nullStrToEmpty(lonStr);

        if (mLatStr.equals("") || mLonStr.equals(""))
            return;

        exec.execute (new Runnable () {
            public void run () {
                String mLat = 
                    MapABCoordinateSwitch.getDecodeCoordinate(mLatStr);
                String mLon =
                    MapABCoordinateSwitch.getDecodeCoordinate(mLonStr);
                Message msg = Message.obtain();
                msg.what = 291;
                Bundle bundle = new Bundle();
                bundle.putString("lat", mLat);
                bundle.putString("lon", mLon);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Reads the "wei" and "jing" extras as the latitude and longitude strings, and name and
     * address for logging. A missing extras bundle leaves both coordinates null.
     */
    private void getDataAndSetMap() {
        String mLat;
        String mLon;
        String mLatStr = null;;
        String mLonStr = null;;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mLatStr = bundle.getString("wei");
            mLonStr = bundle.getString("jing");
            name = bundle.getString("name");
            address = bundle.getString("address");
        }

        // trim means a value made only of spaces ends up equal to "" and takes the toast branch
        // below.
        mLatStr = Utils.nullStrToEmpty(mLatStr).trim();
        mLonStr = Utils.nullStrToEmpty(mLonStr).trim();

        Logs.v("tracer", "mLatStr = " + mLatStr);
        Logs.v("tracer", "mLonStr = " + mLonStr);

        /*坐标为""或null时*/
        if (mLatStr.equals("") || mLonStr.equals("")
                || mLatStr.toLowerCase().equals("null")
                || mLonStr.toLowerCase().equals("null")) {
            // Reached when either coordinate is empty or equals "null" in any case, for example
            // "NULL". setMapStuff is skipped, so point stays null and no overlay is added.
            SimpleToast.show(getApplicationContext()
                    , "\u62b1\u6b49\uff0c\u8be5\u7ecf\u9500\u5546\u6682\u65e0\u5730\u56fe\u4fe1\u606f\u3002"
                    , Toast.LENGTH_SHORT);
        }
        else {
            // Decoding runs here on the calling thread; Double.valueOf throws
            // NumberFormatException if the decoded text is not a number.
            mLat = MapABCoordinateSwitch.getDecodeCoordinate(mLatStr);
            mLon = MapABCoordinateSwitch.getDecodeCoordinate(mLonStr);
            setMapStuff(Double.valueOf(mLat),
                        Double.valueOf(mLon));
        }
    }

    /**
     * Looks up the map view, enables zoom controls, centres on the coordinates at zoom 15 and adds
     * one MyOverlay.
     */
    private void setMapStuff(double lat, double lon) {
        Logs.v(TAG, "mLat = " + lat + "\n mLon = " + lon + 
                "\n name = " + name + "\n address = " + address);
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setBuiltInZoomControls(true);
        MapController mapController = mMapView.getController();
        // GeoPoint takes integer micro-degrees, and the cast truncates toward zero: lat 39.9
        // becomes 39900000.
        point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        mapController.setCenter(point);
        mapController.setZoom(15);
        mMapView.getOverlays().add(new MyOverlay());
    }

    /**
     * Inner (non-static) class, so it reads the activity's point and resources directly.
     */
    public class MyOverlay extends Overlay {
        
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
            
            Point myScreenCoords = new Point();
            // Converts point to pixel coordinates for the current pan and zoom, so the marker
            // follows the map.
            mapView.getProjection().toPixels(point, myScreenCoords);
            Bitmap bmp = BitmapFactory.decodeResource(
                    getResources(), R.drawable.da_marker_red);
            // Places the bitmap's top-left corner 20 px left of and 50 px above the projected
            // point, so the image sits over it.
            canvas.drawBitmap(bmp, myScreenCoords.x - 20,
                    myScreenCoords.y - 50, null);
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLUE);
            // Alpha 50 out of 255 keeps the 50 px blue circle mostly see-through over the map.
            mPaint.setAlpha(50);
            mPaint.setStyle(Style.FILL);
            canvas.drawCircle(myScreenCoords.x, myScreenCoords.y,
                    50.0F, mPaint);
        }
        
    }

    /**
     * Static nested class that holds the activity in an explicit field. handleSuccess parses the
     * "lat" and "lon" strings with Double.valueOf, which throws on null or non-numeric text, and
     * passes the numbers to setMapStuff.
     */
    private static class MyDefaultHandler extends MyBaseHandler {

        private CarMapActivity act;

        protected MyDefaultHandler(CarMapActivity act) {
            super(act);
            this.act = act;
        }

        @Override
        protected void handleSuccess(Message msg) {
            String latStr = msg.getData().getString("lat");
            String lonStr = msg.getData().getString("lon");
            double lat = Double.valueOf(latStr);
            double lon = Double.valueOf(lonStr);
            act.setMapStuff(lat, lon);
        }
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.app_banner_title);
        title.setText("\u5730\u56fe");
        Button shareBtn = (Button) findViewById(R.id.app_banner_right_button);
        shareBtn.setVisibility(View.GONE);
    }

    /**
     * setContentView must come before setTitle and getDataAndSetMap, because both look up views
     * that only exist once the layout is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCachInInstalledPackage(true);
        setContentView(R.layout.car_map_activity);
        setTitle();
        getDataAndSetMap();
    }
}
