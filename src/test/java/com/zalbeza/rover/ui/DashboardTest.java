/*
 * Robolectric tests for the car tab of MainActivity as it reacts to a saved rover connected
 * through BluetoothCore. frame packs ints into bytes and pushes them to the device as a
 * notification; text and image then read the dashboard views back by id. The assertions pin how
 * each frame type maps to labels, drawables and needle angles. Other tests cover battery warning
 * dialogs, the commands written by car-tab buttons, what a disconnect saves to preferences and the
 * rescan that follows, the bluetooth-off dialog, and the periodic mileage save. tearDown clears
 * coordinates left in the AppState singleton.
 */
package com.zalbeza.rover.ui;

import static com.zalbeza.rover.RoverRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.*;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.*;
import com.zalbeza.rover.service.LocationService;
import com.zalbeza.rover.util.ByteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The car tab's dashboard and connection lifecycle, hosted in MainActivity, fed by a saved rover
 * through BluetoothCore.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Application app;
    private MainActivity main;
    private BluetoothDevice device;
    private BluetoothGatt gatt;

    @Before
    public void setUp() throws Exception {
        app = phone();
        device = savedRover("00:11:22:33:44:55");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppState.getInstance().setLatitude(null);
        AppState.getInstance().setLongitude(null);
    }

    /**
     * Casting each int to a byte keeps the low eight bits, so 0xAA becomes a negative byte with
     * the same bit pattern. Every frame goes through send with the same 1000 argument.
     */
    private void frame(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        send(gatt, value, 1000);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Identifies the shown drawable by the resource id it was created from, through the
        // Robolectric shadow.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fourByteFramesDriveTheDashboard() {
        gatt = connect(device, 2000);
        // In A1 frames the third byte is the battery percent, shown as is with no clamp: 200 reads
        // 200%. The icon follows bands: 50 selects pattery_40 and 200 selects pattery_100.
        frame(0xAA, 0xA1, 50, 0xBB);
        assertEquals("50%", text(R.id.dashboard_battary_value));
        assertEquals(R.drawable.pattery_40, image(R.id.dashboard_battary_view));
        frame(0xAA, 0xA1, 200, 0xBB);
        assertEquals("200%", text(R.id.dashboard_battary_value));
        assertEquals(R.drawable.pattery_100, image(R.id.dashboard_battary_view));
        // B1 speed is the byte divided by ten: 123 reads 12.3, and the big needle rotates to -47
        // degrees.
        frame(0xAA, 0xB1, 123, 0xBB);
        assertEquals("12.3", text(R.id.dash_speed_value));
        assertEquals(-47f, main.findViewById(R.id.dash_big_pin).getRotation(), 0.01f);
        // Mode bytes 1 to 3 pick low, mid and high; 0 falls back to low and 9 to high, as the last
        // two rows assert.
        int[][] modes = {{1, R.string.main_button_low}, {2, R.string.main_button_mid}, {3, R.string.main_button_hid},
                {0, R.string.main_button_low}, {9, R.string.main_button_hid}};
        for (int[] mode : modes) {
            frame(0xAA, 0xC1, mode[0], 0xBB);
            assertEquals(main.getString(mode[1]), text(R.id.main_button_text_modle));
        }
        // D1 with 0x40 shows the unlocked and on state; 0x10 then 0x33 leave it in the locked and
        // off state.
        frame(0xAA, 0xD1, 0x40, 0xBB);
        assertEquals(R.drawable.main_unlock_on, image(R.id.main_lock_view));
        assertEquals(R.drawable.main_on, image(R.id.main_lock));
        assertEquals(main.getString(R.string.main_lamp_on), text(R.id.main_lock_text));
        frame(0xAA, 0xD1, 0x10, 0xBB);
        frame(0xAA, 0xD1, 0x33, 0xBB);
        assertEquals(R.drawable.main_lock_off_disconnect, image(R.id.main_lock_view));
        assertEquals(R.drawable.main_off, image(R.id.main_lock));
        assertEquals(main.getString(R.string.main_lamp_off), text(R.id.main_lock_text));
        // E2 with 1 turns both lamp images on, and with 2 turns them off.
        frame(0xAA, 0xE2, 1, 0xBB);
        assertEquals(R.drawable.main_lamp_on, image(R.id.main_lamp));
        assertEquals(R.drawable.main_on, image(R.id.main_lamp_button));
        frame(0xAA, 0xE2, 2, 0xBB);
        assertEquals(R.drawable.main_lamp_off, image(R.id.main_lamp));
        assertEquals(R.drawable.main_off, image(R.id.main_lamp_button));
        // E3 power reads 3.6 W per unit: 50 gives 180.0W here, and 25 gives 90.0W in the next
        // test. The little needle sits at 97 degrees.
        frame(0xAA, 0xE3, 50, 0xBB);
        assertEquals("180.0W", text(R.id.dashboard_currentpower_value));
        assertEquals(97f, main.findViewById(R.id.dash_little_pin).getRotation(), 0.01f);
        // A frame missing its closing 0xBB and one with trailing bytes after it are both ignored,
        // so the battery still reads 200%.
        frame(0xAA, 0xA1, 10, 0x00);
        frame(0xAA, 0xA1, 10, 0xBB, 0x00, 0x00);
        assertEquals("200%", text(R.id.dashboard_battary_value));
    }

    @Test
    public void longerFramesCarryMileageAndSecondRecords() {
        gatt = connect(device, 2000);
        // B2 and B3 carry two big-endian bytes in tenths of a kilometre: 0x012C is 300, shown as
        // 30.0km, and 0x03E8 is 1000, shown as 100.0km.
        frame(0xAA, 0xB2, 0x01, 0x2C, 0xBB);
        assertEquals("30.0km", text(R.id.dashboard_current_milage_value));
        frame(0xAA, 0xB3, 0x03, 0xE8, 0xBB);
        assertEquals("100.0km", text(R.id.dashboard_total_milage_value));
        // Two frames back to back in one notification are each decoded, in order.
        frame(0xAA, 0xB1, 100, 0xBB, 0xAA, 0xA1, 60, 0xBB);
        assertEquals("10.0", text(R.id.dash_speed_value));
        assertEquals("60%", text(R.id.dashboard_battary_value));
        assertEquals(R.drawable.pattery_60, image(R.id.dashboard_battary_view));
        frame(0xAA, 0xB3, 0x00, 0x0A, 0xBB, 0xAA, 0xE3, 25, 0xBB);
        assertEquals("1.0km", text(R.id.dashboard_total_milage_value));
        assertEquals("90.0W", text(R.id.dashboard_currentpower_value));
        frame(0xAA, 0xC1, 3, 0xBB, 0xAA, 0xB2, 0x00, 0x64, 0xBB);
        assertEquals(main.getString(R.string.main_button_hid), text(R.id.main_button_text_modle));
        assertEquals("10.0km", text(R.id.dashboard_current_milage_value));
        // Small values keep one decimal: 5 reads 0.5km and 7 reads 0.7km.
        frame(0xAA, 0xB2, 0x00, 0x05, 0xBB, 0xAA, 0xB3, 0x00, 0x07, 0xBB);
        assertEquals("0.5km", text(R.id.dashboard_current_milage_value));
        assertEquals("0.7km", text(R.id.dashboard_total_milage_value));
    }

    @Test
    public void framesArrivingTogetherAreEachDecoded() throws Exception {
        gatt = connect(device, 2000);
        // The notifications go to the config characteristic of the rover's service.
        BluetoothGattCharacteristic config = gatt.getService(GattServiceUuids.serviceUuid)
                .getCharacteristic(GattCharacteristicUuids.configCharacteristicUuid);
        // both notifications come on the Bluetooth thread before the UI thread runs
        Thread binder = new Thread(() -> {
            for (String frame : new String[] {"AAA132BB", "AAB17BBB"}) {
                config.setValue(ByteUtils.hexToBytes(frame));
                BluetoothCore.getInstance().onCharacteristicChanged(gatt, config);
            }
        });
        binder.start();
        binder.join();
        idle(1000);
        assertEquals("50%", text(R.id.dashboard_battary_value));
        assertEquals("12.3", text(R.id.dash_speed_value));
    }

    @Test
    public void batteryWarningsShowOncePerLevel() {
        gatt = connect(device, 2000);
        // 35 raises no dialog. 27 raises the lowBattery2 alert, which its OK button closes. 20
        // then raises the lowBattery alert.
        frame(0xAA, 0xA1, 35, 0xBB);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        frame(0xAA, 0xA1, 27, 0xBB);
        Dialog critical = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.lowBattery2), ((TextView) critical.findViewById(R.id.tv_alam_text)).getText().toString());
        critical.findViewById(R.id.blt_set_ok_fix).performClick();
        assertFalse(critical.isShowing());
        frame(0xAA, 0xA1, 20, 0xBB);
        Dialog low = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.lowBattery), ((TextView) low.findViewById(R.id.tv_alam_text)).getText().toString());
        assertEquals(R.drawable.pattery_20, image(R.id.dashboard_battary_view));
        // Rising to 28 and dropping again to 10 shows no third dialog, while the icon still
        // follows the level down to pattery_0.
        frame(0xAA, 0xA1, 28, 0xBB);
        frame(0xAA, 0xA1, 10, 0xBB);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(R.drawable.pattery_0, image(R.id.dashboard_battary_view));
    }

    @Test
    public void controlsAreEnabledAfterDiscoveryAndWriteTheirCommands() {
        View lowSpeed = main.findViewById(R.id.main_lowspeed);
        View lamp = main.findViewById(R.id.main_lamp_button);
        View lock = main.findViewById(R.id.main_lock);
        // Before connection all three buttons are disabled; after connect they are enabled and the
        // lock and dashboard views show their connected drawables.
        assertFalse(lowSpeed.isEnabled() || lamp.isEnabled() || lock.isEnabled());
        gatt = connect(device, 2000);
        assertTrue(lowSpeed.isEnabled() && lamp.isEnabled() && lock.isEnabled());
        assertEquals(R.drawable.main_lock_off_hihg, image(R.id.main_lock_view));
        assertEquals(R.drawable.dash_connect, image(R.id.dashboard_view));
        lowSpeed.performClick();
        assertEquals("AA0FB3BB", written(gatt));
        // The lamp and lock act on ACTION_DOWN rather than on click. The lamp's ACTION_UP writes
        // nothing, so the last write is still the lock's frame.
        lamp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("AA0FB4BB", written(gatt));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("AA0FA1BB", written(gatt));
        lamp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("AA0FA1BB", written(gatt));
    }

    @Test
    public void connectStartsLocationServiceAndDisconnectSavesAndRescans() {
        gatt = connect(device, 2000);
        // Connecting starts LocationService and leaves no LE scan running.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        frame(0xAA, 0xB3, 0x01, 0x2C, 0xBB);
        // Coordinates and a position are set in AppState so the test can check that the disconnect
        // saves them.
        AppState.getInstance().setLatitude(31.5);
        AppState.getInstance().setLongitude(121.25);
        AppState.getInstance().setLatestPosition("Dock 4");
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        idle(100);
        // On disconnect the total mileage from the B3 frame (300 tenths, 30.0), the coordinates,
        // the position and a position time go to preferences. LocationService is stopped, scanning
        // resumes with BluetoothCore as its callback, and the Disconnected alert shows while the
        // controls are disabled.
        assertEquals(30.0f, prefs().getFloat("total_mileage", 0f), 0.001f);
        assertEquals(31.5f, prefs().getFloat("latitude", 0f), 0.001f);
        assertEquals(121.25f, prefs().getFloat("longitude", 0f), 0.001f);
        assertEquals("Dock 4", prefs().getString("latestPosition", null));
        assertNotNull(prefs().getString("latestPositionTime", null));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(BluetoothCore.getInstance()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.toast_Disconnected), shadowOf(dialog).getMessage().toString());
        assertFalse(main.findViewById(R.id.main_lowspeed).isEnabled());
        assertEquals(R.drawable.main_lock_off_disconnect, image(R.id.main_lock_view));
        assertEquals(R.drawable.dash_disconnect, image(R.id.dashboard_view));
        // the rescan finds the rover again: the old client is closed before the new one
        scan(device);
        // The first client is closed, and a second GATT is opened on the same device.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void bluetoothOffShowsItsOwnDialogInstead() {
        gatt = connect(device, 2000);
        // With the adapter switched off before the disconnect, the alert carries the bluetooth-off
        // message instead of the plain one.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.toast_Disconnected_bc), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void totalMileageIsSavedEveryTwentySeconds() {
        gatt = connect(device, 2000);
        // 123 tenths is 12.3, and 21000 ms covers one 20-second save period. 0x01C8 is 456, saved
        // as 45.6 after the next period.
        frame(0xAA, 0xB3, 0x00, 123, 0xBB);
        idle(21000);
        assertEquals(12.3f, prefs().getFloat("total_mileage", 0f), 0.001f);
        frame(0xAA, 0xB3, 0x01, 0xC8, 0xBB);
        idle(21000);
        assertEquals(45.6f, prefs().getFloat("total_mileage", 0f), 0.001f);
    }
}
