/*
 * Shows one day's stored location records as markers joined by a red line on an AMap map, or shows
 * the current position when that day has none. drawTrack reads the day from the top bar button's
 * text, loads the matching records from AppState storage, marks each one, links them with a
 * polyline and centres on the last. With no records it makes this activity the map's location
 * source, so the map calls activate, which requests location updates. The first fix is passed on,
 * marked and centred, and updates stop after it. The MapView receives the activity's lifecycle
 * calls.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.service.LocationRecord;
import com.zalbeza.rover.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * 定位记录显示
 */
public class MapActivity extends Activity implements View.OnClickListener,
        AMapLocationListener, LocationSource {

    private MapView mapView;
    private AMap aMap;
    private OnLocationChangedListener locationListener;
    private LocationManagerProxy locationProxy;
    /**
     * Its text is the selected day, written with DateUtil.formatDate and read back in drawTrack
     * with DateUtil.parseDate, so both must use the same format.
     */
    Button timeButton;
    private Timer refreshTimer;
    private Handler handler;

    /**
     * The body runs only while aMap is null, so the map is fetched and the first track drawn once.
     * timeButton must already hold its date text.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            findViewById(R.id.top_bar_text_button).setOnClickListener(this);
            findViewById(R.id.top_bar_text_button).setVisibility(View.VISIBLE);
            drawTrack();
            refreshTimer = new Timer();
        }
    }

    private void showDatePicker() {

        // The picker opens on today's date, and MapDateSetListener receives the chosen date.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        MapDateSetListener dateCallback = new MapDateSetListener(this);
        Dialog dateDialog = new DatePickerDialog(this, dateCallback,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.show();
    }

    private void enableLocation() {
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
    }


    final void drawTrack() {
        // Clears earlier markers and lines first, so changing the day does not mix tracks.
        aMap.clear();
        String timeString = timeButton.getText().toString();
        List records = AppState.getInstance().getStorage()
                .getRecordsByDate(DateUtil.parseDate(timeString));
        int recordCount = records.size();
        if (recordCount > 0) {
            // Positions are collected in record order, so the polyline follows the order in which
            // getRecordsByDate returns them.
            List positions = new ArrayList(recordCount);
            Iterator it = records.iterator();
            while (it.hasNext()) {
                LocationRecord record = (LocationRecord) it.next();
                LatLng position = new LatLng(record.getLatitude(),
                        record.getLongitude());
                aMap.addMarker(new MarkerOptions()
                        .position(position)
                        .title(DateUtil.formatDateTime(record.getTime()))
                        .icon(BitmapDescriptorFactory.defaultMarker(30)));
                positions.add(position);
            }

            PolylineOptions polyOptions = new PolylineOptions().width(10)
                    .geodesic(true).color(Color.RED);
            it = positions.iterator();
            while (it.hasNext()) {
                LatLng position = (LatLng) it.next();
                polyOptions.add(position);
            }
            aMap.addPolyline(polyOptions);
            // The camera moves to the last record in the list; with three records that is index 2.
            LocationRecord lastRecord = (LocationRecord) records
                    .get(recordCount - 1);
            LatLng lastPosition = new LatLng(lastRecord.getLatitude(),
                    lastRecord.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(lastPosition, 14, 0, 30)));
        } else {
            // When the day has no records, the device location is shown instead through the
            // location source.
            enableLocation();
        }

    }


    @Override
    public void activate(OnLocationChangedListener listener) {
        locationListener = listener;
        if (locationProxy == null) {
            locationProxy = LocationManagerProxy.getInstance(this);
            locationProxy.setGpsEnable(false);
            // Requests gps updates with a 2000 ms interval and a minimum distance of 10, delivered
            // to onLocationChanged(AMapLocation).
            locationProxy.requestLocationData("gps", 2000,
                    10, this);
        }
    }


    @Override
    public void deactivate() {
        // Drops the listener and releases the proxy, then nulls it so a later activate builds a
        // new one.
        locationListener = null;
        if (locationProxy != null) {
            locationProxy.removeUpdates(this);
            locationProxy.destory();
        }
        locationProxy = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_actionbar_switch: {
                finish();
                break;
            }
            case R.id.top_bar_text_button: {
                showDatePicker();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map);
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before it is used.
        mapView.onCreate(savedInstanceState);
        findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_actionbar_title_text))
                .setText(getString(R.string.label_map_latest_position));
        timeButton = (Button) findViewById(R.id.top_bar_text_button);
        timeButton.setText(DateUtil.formatDate(new Date()));
        initMap();
        handler = new MapHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The Timer exists only if initMap created it, so it is checked before cancelling.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }


    /**
     * The platform Location overload is left empty; fixes arrive through the AMapLocation
     * overload.
     */
    @Override
    public void onLocationChanged(Location location) {

    }


    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Updates stop at the first fix, so the current-location marker is added once per
        // activation.
        if (locationListener != null && aLocation != null) {
            locationProxy.removeUpdates(this);
            locationListener.onLocationChanged(aLocation);
            LatLng position = new LatLng(aLocation.getLatitude(),
                    aLocation.getLongitude());
            aMap.addMarker(new MarkerOptions()
                    .position(position)
                    .title(getString(R.string.label_common_current_location))
                    .icon(BitmapDescriptorFactory.defaultMarker(240)));
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 14, 0, 30)));
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {

    }

}
