/*
 * Robolectric tests for the day-by-day track map. Each test starts with two stored location
 * records. Opened on today, the map must show one marker per record, a red two-point line and the
 * camera on the latest point. Picking a day with no records must clear the map and turn on
 * my-location, so that a simulated GPS fix draws a single current-location marker. One test reads
 * the AMap view under the Chinese locale; the other reads the Google map fragment under English
 * once play services are installed.
 */
package com.zalbeza.rover.ui;

import static com.zalbeza.rover.RoverRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.Button;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.service.LocationRecord;
import com.zalbeza.rover.util.DateUtil;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private Application app;

    /**
     * The records go in as (31.20, 121.40) and then (31.25, 121.45). The tests expect them back in
     * that order as markers 0 and 1, with the camera on the second point.
     */
    @Before
    public void setUp() throws Exception {
        app = phone();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freshStorage();
        AppState.getInstance().getStorage().insertLocation(new LocationRecord(31.20, 121.40));
        AppState.getInstance().getStorage().insertLocation(new LocationRecord(31.25, 121.45));
    }

    /** The main screen on its settings tab. */
    private static Activity settingsTab() {
        // The more button switches to the settings tab. idle() then runs the posted main-looper
        // work, so the rows exist before a caller clicks one.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.top_bar_button_more).performClick();
        idle();
        return main;
    }

    private static void pickToday(Activity activity) {
        // Calendar months start at zero, and the picker dialog expects the same, so these values
        // pass through unchanged.
        Calendar today = Calendar.getInstance();
        pickDay(activity, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /** Taps the date button and picks the given day in the dialog. */
    private static void pickDay(Activity activity, int year, int month, int day) {
        Button dateButton = activity.findViewById(R.id.top_bar_text_button);
        dateButton.performClick();
        // The click must show the picker at once. Otherwise the latest dialog is some other one,
        // and the cast fails.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // The positive button fires the dialog's date callback. idle() then lets the screen reload
        // the map for the new day.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The button must show the chosen day as DateUtil formats it, which confirms the screen
        // accepted the date before the caller checks the map.
        assertEquals(DateUtil.formatDate(DateUtil.buildDate(year, month, day)), dateButton.getText().toString());
    }

    private void simulateFix(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // The GPS provider is enabled in the shadow manager before the fix is simulated. idle()
        // then lets the listeners run on the main looper.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix(lat, lon));
        idle();
    }

    @Test
    @Config(qualifiers = "zh")
    public void trackMapShowsTodayThenAnEmptyDayShowsLiveLocation() {
        // Play services are installed before opening, yet under the zh qualifier the row is still
        // expected to open MapActivity.
        installPlayServices();
        Activity map = open(settingsTab(), R.id.setting_item_row_1, MapActivity.class);
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();

        // Marker 0 must carry the first record's longitude, 121.40, and marker 1 the second
        // record's latitude, 31.25. The 1e-9 delta covers double rounding.
        assertEquals(2, aMap.getMarkers().size());
        assertEquals(121.40, aMap.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(31.25, aMap.getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals(1, aMap.getPolylines().size());
        assertEquals(Color.RED, aMap.getPolylines().get(0).getColor());
        assertEquals(2, aMap.getPolylines().get(0).getPoints().size());
        // The camera is expected on the last record, (31.25, 121.45), not on the first one or a
        // midpoint.
        assertEquals(31.25, aMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(121.45, aMap.getCameraPosition().target.longitude, 1e-9);
        // While the day has a track, my-location stays off.
        assertFalse(aMap.isMyLocationEnabled());

        // Month 0 is January, so this picks 1 January 2020, a day with neither record. Markers and
        // lines must empty out, and my-location must switch on.
        pickDay(map, 2020, 0, 1);
        assertTrue(aMap.getMarkers().isEmpty());
        assertTrue(aMap.getPolylines().isEmpty());
        assertTrue(aMap.isMyLocationEnabled());
        // A single fix at (22.54, 114.06) must give exactly one marker, titled with the
        // current-location label, and move the camera to that latitude.
        simulateFix(22.54, 114.06);
        assertEquals(1, aMap.getMarkers().size());
        assertEquals(map.getString(R.string.label_common_current_location), aMap.getMarkers().get(0).getTitle());
        assertEquals(22.54, aMap.getCameraPosition().target.latitude, 1e-9);

        // Going back to today must rebuild both markers and the single line from storage.
        pickToday(map);
        assertEquals(2, aMap.getMarkers().size());
        assertEquals(1, aMap.getPolylines().size());
    }

    @Test
    public void googleTrackMapWhenEnglishWithPlayServices() {
        Activity main = settingsTab();
        // Before play services are installed, the row is expected to open MapActivity. After
        // installPlayServices, the same row is expected to open LatestPositionActivity.
        open(main, R.id.setting_item_row_1, MapActivity.class);
        installPlayServices();
        Activity map = open(main, R.id.setting_item_row_1, LatestPositionActivity.class);
        // An extra idle lets posted work finish before the fragment's map is read.
        idle();
        GoogleMap gMap = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();

        assertEquals(2, gMap.getMarkers().size());
        // Marker 0 is the first record, so its latitude is 31.20. The camera longitude of 121.45
        // comes from the second record.
        assertEquals(31.20, gMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(Color.RED, gMap.getPolylines().get(0).getColor());
        assertEquals(2, gMap.getPolylines().get(0).getPoints().size());
        assertEquals(121.45, gMap.getCameraPosition().target.longitude, 1e-9);
        assertFalse(gMap.isMyLocationEnabled());

        pickDay(map, 2020, 0, 1);
        assertTrue(gMap.getMarkers().isEmpty());
        assertTrue(gMap.getPolylines().isEmpty());
        assertTrue(gMap.isMyLocationEnabled());
        // The fix at (51.50, -0.12) lies in the western hemisphere. Only the marker count and
        // title are checked here, not the camera.
        simulateFix(51.50, -0.12);
        assertEquals(1, gMap.getMarkers().size());
        assertEquals(map.getString(R.string.label_common_current_location), gMap.getMarkers().get(0).getTitle());
    }
}
