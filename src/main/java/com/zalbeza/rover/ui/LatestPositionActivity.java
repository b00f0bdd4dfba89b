/*
 * Shows on a map the stored location records for one day, chosen through a date button in the top
 * bar, or the device's own position when that day has none. onCreate sets up the map, the location
 * client and the button with today's date, then calls updateMarkers, which DatePickerListener also
 * calls after each pick. With records, each one becomes a marker joined by a red line, and the
 * camera moves to the last. Without records, the activity becomes the map's location source and
 * asks the fused location client for updates. The connected flag picks between requesting updates
 * and connecting, and only the first fix is used.
 */
package com.zalbeza.rover.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.util.DateUtil;
import com.zalbeza.rover.util.DialogUtils;
import com.zalbeza.rover.service.LocationRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 用于在地图上显示最新位置
 * 
 */
public class LatestPositionActivity extends Activity
  implements
    View.OnClickListener,

    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,

    LocationListener,

    GoogleMap.OnMapLoadedCallback,
    GoogleMap.OnMyLocationButtonClickListener,
    LocationSource {
  /**
   * Package-visible so DatePickerListener can write the chosen date; its text is the only place
   * the selected day is held.
   */
  Button dateButton;
  private GoogleApiClient apiClient;
  private GoogleMap map;
  /**
   * True between onConnected and onConnectionSuspended; startLocationUpdates reads it to choose
   * between requesting updates and connecting.
   */
  private boolean connected;
  /**
   * Set by the map through activate and cleared by deactivate; while null, fixes are not passed on
   * to the my-location layer.
   */
  private LocationSource.OnLocationChangedListener locationChangedListener;
  /**
   * Shared by every instance: updates every 5000 ms at high accuracy.
   */
  private static final LocationRequest locationRequest = LocationRequest
    .create().setInterval(5000).setFastestInterval(16) // 16ms = 60fps
    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
  private Location lastLocation;

  private void showDatePicker() {
    // The picker opens on the current day, not on the date already shown on the button.
    Calendar now = Calendar.getInstance(Locale.CHINA);
    DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerListener(
      this), now.get(Calendar.YEAR), now.get(Calendar.MONTH),
      now.get(Calendar.DAY_OF_MONTH));
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  private void startLocationUpdates() {
    map.setLocationSource(this);
    map.setMyLocationEnabled(true);
    map.setOnMyLocationButtonClickListener(this);
    // When called from onCreate the client has just been built, so this takes the connect path;
    // onConnected only records the flag.
    if (connected) {
      // 已经连接
      LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
        locationRequest, this);
    }
    else {
      // 还没有连接的情况。
      // 尝试连接，连接结果通过回调函数异步提供。
      apiClient.connect();
    }
  }

  /**
   * 按所选日期重新加载位置记录；当天没有记录时开始定位。
   */
  final void updateMarkers() {
    // Cleared first so the markers and line of a day shown earlier do not stay.
    map.clear();
    final String newDate = dateButton.getText().toString();
    List<LocationRecord> records = AppState.getInstance().getStorage()
      .getRecordsByDate(DateUtil.parseDate(newDate));
    final int size = records.size();
    if (size > 0) {
      final List<LatLng> allPoints = new ArrayList<LatLng>(size);
      // Each record gets a marker titled with its time, and points are collected in list order, so
      // the line follows the order storage returns.
      for (LocationRecord record : records) {
        LatLng point = new LatLng(record.getLatitude(), record.getLongitude());
        map.addMarker(new MarkerOptions()
          .position(point)
          .title(DateUtil.formatTime(record.getTime()))
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.locate)));
        allPoints.add(point);
      }
      // 增加连接线
      PolylineOptions polyline = new PolylineOptions().width(10).geodesic(true)
        .color(Color.RED);
      for (LatLng point : allPoints) {
        polyline.add(point);
      }
      map.addPolyline(polyline);
      // The last record in the list, e.g. the fourth of four, sets the camera centre at zoom level
      // 13.
      LocationRecord lastRecord = records.get(size - 1);
      LatLng destination = new LatLng(lastRecord.getLatitude(),
        lastRecord.getLongitude());
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, 13));
    }
    else {
      // With no records for the day, the map falls back to the device's own position.
      startLocationUpdates();
    }
  }

  @Override
  public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
    this.locationChangedListener = onLocationChangedListener;
  }

  @Override
  public void deactivate() {
    this.locationChangedListener = null;
  }

  @Override
  public void onClick(View v) {
    // The date text button opens the picker and the back button closes the activity; other ids are
    // ignored.
    switch (v.getId()) {
    case R.id.top_bar_text_button:
      this.showDatePicker();
      break;
    case R.id.top_bar_back_button:
      this.finish();
      break;
    default:
      break;
    }
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    connected = true;
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // A failure only shows a message; the connected flag is left as it was.
    DialogUtils.showMessage(this, this.getString(R.string.label_error_location));
  }

  @Override
  public void onConnectionSuspended(int cause) {
    connected = false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_google_map);
    MapFragment mapFragment = (MapFragment) getFragmentManager()
      .findFragmentById(R.id.map);
    // The map is taken once here and used by all later map calls.
    map = mapFragment.getMap();

    apiClient = new GoogleApiClient.Builder(this)
      // 使用定位服务 API
      .addApi(LocationServices.API)
      // 当连接完成时，调用
      .addConnectionCallbacks(this)
      // 当连接失败时，调用
      .addOnConnectionFailedListener(this)
      .build();

    View view = findViewById(R.id.top_bar_back_button);
    view.setOnClickListener(this);
    TextView titleView = (TextView) findViewById(R.id.top_actionbar_title_text);
    titleView.setText(this.getString(R.string.label_map_latest_position));
    dateButton = (Button) findViewById(R.id.top_bar_text_button);
    // The button starts on today's date; updateMarkers parses this text back.
    dateButton.setText(DateUtil.formatDate(new Date()));
    dateButton.setOnClickListener(this);
    dateButton.setVisibility(View.VISIBLE);
    // This runs before onResume, so connected is still false at this point.
    updateMarkers();
  }

  @Override
  public void onLocationChanged(Location location) {
    // The fix is kept so the my-location button can centre on it later, and goes to the map's
    // my-location layer while this activity is its source.
    lastLocation = location;
    if (locationChangedListener != null) {
      locationChangedListener.onLocationChanged(location);
    }
    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
    map.addMarker(new MarkerOptions()
      .position(latLng)
      .title(this.getString(R.string.label_common_current_location))
      .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location)));
    // we are interested in only the first one
    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
  }

  @SuppressLint("ShowToast")
  @Override
  public void onMapLoaded() {
    Toast.makeText(getApplicationContext(), "aa", 1000);
  }

  @Override
  public boolean onMyLocationButtonClick() {
    // Returning false with no fix leaves the map's default my-location behaviour; true means the
    // camera was moved here.
    if (this.lastLocation == null)
      return false;
    LatLng latLng = new LatLng(this.lastLocation.getLatitude(),
      this.lastLocation.getLongitude());
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    // The client is disconnected while paused and reconnected in onResume, so updates stop while
    // the activity is hidden.
    apiClient.disconnect();
  }

  @Override
  protected void onResume() {
    super.onResume();
    apiClient.connect();
  }

  /**
   * Shows the last known location.
   */
  public void showMyLocation(View view) {
    // Reads the last known fix only while connected; the toast text shows null if the client has
    // no fix.
    if (apiClient.isConnected()) {
      Location location = LocationServices.FusedLocationApi
        .getLastLocation(apiClient);
      String msg = "Location = " + location;
      Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
  }
}
