/*
 * Robolectric tests for LocationService. Each test resets the shared AppState singleton and its
 * history storage, starts the service through the service controller, then feeds fixes through the
 * shadow LocationManager. It checks that a fix reaches both AppState and exactly one history row.
 * The private locator field, read by reflection, shows which locator the service picked: a
 * LocationFinder under the zh qualifier, and a GmsLocator for the default locale when Play
 * services are installed. The timeout test runs LocationTimeoutTask by hand instead of waiting for
 * its timer, and the last test queries LocationHistoryDb directly around day boundaries.
 */
package com.zalbeza.rover.service;

import static com.zalbeza.rover.RoverRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.location.LocationManager;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.ble.GmsLocator;
import com.zalbeza.rover.ble.LocationFinder;
import com.zalbeza.rover.util.DateUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private Application app;
    /**
     * Shadow of the system LocationManager; tests enable providers, inject fixes and count
     * registered listeners through it.
     */
    private ShadowLocationManager locations;
    /**
     * Set only by startService and stays null in the one test that never starts the service, which
     * is why tearDown checks it first.
     */
    private LocationService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppState is a process-wide singleton, so the located flag and coordinates are cleared
        // before every test; a value left by an earlier test would otherwise leak into
        // assertRecorded or the null-latitude check.
        AppState.getInstance().initialize(app);
        AppState.getInstance().setLocated(false);
        AppState.getInstance().setLatitude(null);
        AppState.getInstance().setLongitude(null);
        // The empty-history checks later in this class rely on today's records being empty at this
        // point.
        freshStorage();
        locations = shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        // A LocationFinder's Timer runs on its own thread and would outlive the test, so it is
        // cancelled here; a GmsLocator or a service that was never started is skipped.
        Object locator = service == null ? null : field(service, "locator");
        if (locator instanceof LocationFinder && field(locator, "timer") != null) {
            ((Timer) field(locator, "timer")).cancel();
        }
    }

    /**
     * getDeclaredField looks only at the owner's exact class, so a field inherited from a parent
     * class throws NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private void startService() {
        // create followed by startCommand(0, 1) runs onCreate and onStartCommand synchronously, so
        // the locator is chosen and any location request is registered when this returns.
        service = Robolectric.buildService(LocationService.class, new Intent(app, LocationService.class))
                .create().startCommand(0, 1).get();
    }

    private List<LocationRecord> today() {
        return AppState.getInstance().getStorage().getRecordsByDate(new Date());
    }

    /**
     * Checks both places a fix goes: the AppState coordinates and exactly one record for today
     * with the same values, to within 1e-9. A duplicate update would add a second row and fail the
     * size check.
     */
    private void assertRecorded(double lat, double lon) {
        assertEquals(lat, AppState.getInstance().getLatitude(), 1e-9);
        assertEquals(lon, AppState.getInstance().getLongitude(), 1e-9);
        List<LocationRecord> rows = today();
        assertEquals(1, rows.size());
        assertEquals(lat, rows.get(0).getLatitude(), 1e-9);
        assertEquals(lon, rows.get(0).getLongitude(), 1e-9);
    }

    @Test
    @Config(qualifiers = "zh")
    public void fixThroughLocationFinderGoesToAppStateAndHistory() throws Exception {
        // Play services are present, yet the zh qualifier still selects LocationFinder, as the
        // instanceof check asserts.
        installPlayServices();
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startService();
        assertTrue(field(service, "locator") instanceof LocationFinder);
        locations.simulateLocation(fix(31.2304, 121.4737));
        // Drains the main looper so the listener callback has written AppState and storage before
        // the assertions run.
        idle();
        assertRecorded(31.2304, 121.4737);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void fixThroughGmsLocatorWhenEnglishWithPlayServices() throws Exception {
        installPlayServices();
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startService();
        assertTrue(field(service, "locator") instanceof GmsLocator);
        // Pending main-looper work is drained before the fix is injected, and again afterwards so
        // the callback has run.
        idle();
        locations.simulateLocation(fix(51.5072, -0.1276));
        idle();
        assertRecorded(51.5072, -0.1276);
    }

    @Test
    public void locationOffGivesToastAndNoRequestWithoutPlayServices() {
        // With GPS and network both off and no Play services, starting the service shows the error
        // toast, registers no listener and records nothing.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        startService();
        assertEquals(app.getString(R.string.label_error_location), ShadowToast.getTextOfLatestToast());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertTrue(today().isEmpty());
    }

    @Test
    @Config(qualifiers = "zh")
    public void noFixBeforeTimeoutGivesToastAndStopsUpdates() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startService();
        LocationFinder finder = (LocationFinder) field(service, "locator");
        ((Timer) field(finder, "timer")).cancel();
        // The real timer was just cancelled, so only the task instances run by hand below decide
        // the outcome; the class is reached through reflection by its name and its constructor
        // taking the finder.
        Constructor<?> c = Class.forName("com.zalbeza.rover.ble.LocationTimeoutTask")
                .getDeclaredConstructor(LocationFinder.class);
        c.setAccessible(true);
        // One registered listener shows the request is live before any timeout runs.
        assertEquals(1, locations.getLocationUpdateListeners().size());

        // a fix before the timeout: the timeout stays silent
        AppState.getInstance().setLocated(true);
        ((Runnable) c.newInstance(finder)).run();
        idle();
        assertNull(ShadowToast.getLatestToast());

        // With located false, the timeout shows the error toast, removes the listener and leaves
        // storage and latitude empty.
        AppState.getInstance().setLocated(false);
        ((Runnable) c.newInstance(finder)).run();
        idle();
        assertEquals(app.getString(R.string.label_error_location), ShadowToast.getTextOfLatestToast());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertTrue(today().isEmpty());
        assertNull(AppState.getInstance().getLatitude());
    }

    @Test
    public void dayQueryKeepsOnlyThatCalendarDay() {
        LocationHistoryDb db = AppState.getInstance().getStorage();
        // Five rows straddle one calendar day: the last second of the day before, the day's first
        // second, its midday, its last second, and the next midnight.
        String[] times = {"2024-03-09 23:59:59", "2024-03-10 00:00:00", "2024-03-10 12:30:00",
                "2024-03-10 23:59:59", "2024-03-11 00:00:00"};
        for (int i = 0; i < times.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("latitude", (double) i);
            cv.put("longitude", 100.0 + i);
            cv.put("creationTime", times[i]);
            // Rows go straight into the LocationHistory table through the db's database field, so
            // creationTime holds exactly the string given.
            db.database.insert("LocationHistory", null, cv);
        }
        // The month argument is zero-based: 2 selects the third month. The three rows come back in
        // insertion order, so latitude i+1 and longitude 101+i line up with times[i+1].
        List<LocationRecord> rows = db.getRecordsByDate(DateUtil.buildDate(2024, 2, 10));
        assertEquals(3, rows.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1.0, rows.get(i).getLatitude(), 0);
            assertEquals(101.0 + i, rows.get(i).getLongitude(), 0);
            assertEquals(DateUtil.parseDateTime(times[i + 1]), rows.get(i).getTime());
        }
        // The day before holds only its last-second row, and a day with no rows gives an empty
        // list rather than null.
        assertEquals(1, db.getRecordsByDate(DateUtil.buildDate(2024, 2, 9)).size());
        assertTrue(db.getRecordsByDate(DateUtil.buildDate(2024, 2, 12)).isEmpty());
    }
}
