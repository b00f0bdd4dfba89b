package com.zalbeza.rover;

import static com.zalbeza.rover.ble.GattCharacteristicUuids.configCharacteristicUuid;
import static com.zalbeza.rover.ble.GattCharacteristicUuids.dataCharacteristicUuid;
import static com.zalbeza.rover.ble.GattServiceUuids.serviceUuid;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.ble.BluetoothCore;
import com.zalbeza.rover.ble.DescriptorUuids;
import com.zalbeza.rover.ui.LauncherActivity;
import com.zalbeza.rover.ui.MainActivity;
import com.zalbeza.rover.util.ByteUtils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Shared test rig: a phone with Bluetooth LE on, a shadow rover on the GATT, and the app's screens. */
public class RoverRig {

    /** BLE feature, adapter on, a fresh BluetoothCore and AppState on the test application. */
    public static Application phone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        resetCore();
        AppState.getInstance().initialize(app);
        return app;
    }

    public static void resetCore() throws Exception {
        clear(BluetoothCore.class, null, "instance");
    }

    /** Drops AppState's history DB so the next getStorage() opens a fresh one. */
    public static void freshStorage() throws Exception {
        clear(AppState.class, AppState.getInstance(), "storage");
    }

    private static void clear(Class<?> cls, Object owner, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, null);
    }

    public static SharedPreferences prefs() {
        return AppState.getInstance().getPreferences();
    }

    public static void save(String... addresses) {
        prefs().edit().putStringSet("device_saved", new HashSet<>(Arrays.asList(addresses))).commit();
    }

    /** A rover the app has saved; the app keys saved devices by BluetoothDevice.toString(). */
    public static BluetoothDevice savedRover(String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        save(device.toString());
        return device;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void scan(BluetoothDevice device) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
    }

    /** The rover answers the latest connectGatt: link up, services found, then ms pass. */
    public static BluetoothGatt link(BluetoothDevice device, long ms) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // data: write property and permission; config: notify, readable, with a writable 0x2902 descriptor
        service.addCharacteristic(new BluetoothGattCharacteristic(dataCharacteristicUuid, 8, 16));
        BluetoothGattCharacteristic config = new BluetoothGattCharacteristic(configCharacteristicUuid, 16, 1);
        config.addDescriptor(new BluetoothGattDescriptor(DescriptorUuids.clientConfigDescriptorUuid, 16));
        service.addCharacteristic(config);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle(ms);
        return gatt;
    }

    public static BluetoothGatt connect(BluetoothDevice device, long ms) {
        scan(device);
        return link(device, ms);
    }

    /** The rover notifies value on the config characteristic, then ms pass. */
    public static void send(BluetoothGatt gatt, byte[] value, long ms) {
        BluetoothGattCharacteristic config = gatt.getService(serviceUuid).getCharacteristic(configCharacteristicUuid);
        config.setValue(value);
        BluetoothCore.getInstance().onCharacteristicChanged(gatt, config);
        idle(ms);
    }

    /** The latest bytes written to the GATT as upper-case hex, e.g. "AA0FB3BB". */
    public static String written(BluetoothGatt gatt) {
        return ByteUtils.bytesToHex(shadowOf(gatt).getLatestWrittenBytes());
    }

    public static String writtenText(BluetoothGatt gatt) {
        return new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8);
    }

    /** Builds the activity the app started last, as the system would; it must be of the given class. */
    public static <T extends Activity> ActivityController<T> started(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    public static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        return started(screen).get();
    }

    public static LauncherActivity launcher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent home = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LauncherActivity.class, home).setup().get();
    }

    /** Launcher, splash, then the main screen from the intent the launcher started. */
    public static ActivityController<MainActivity> launch() {
        launcher();
        idle(4000);
        return started(MainActivity.class);
    }

    public static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    public static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
