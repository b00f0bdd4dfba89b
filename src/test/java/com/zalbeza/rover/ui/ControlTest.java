package com.zalbeza.rover.ui;

import static com.zalbeza.rover.ble.GattCharacteristicUuids.configCharacteristicUuid;
import static com.zalbeza.rover.ble.GattCharacteristicUuids.dataCharacteristicUuid;
import static com.zalbeza.rover.ble.GattServiceUuids.serviceUuid;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.*;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 (remote control screen) and 12 (device password from the settings tab). */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    private Application app;
    private MainActivity main;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic config;

    @Before
    public void setUp() throws Exception {
        Field instance = BluetoothCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        AppState.getInstance().initialize(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        AppState.getInstance().getPreferences().edit()
                .putStringSet("device_saved", Collections.singleton(device.toString())).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void connect() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // data: write property and permission; config: notify, readable, with a writable 0x2902 descriptor
        service.addCharacteristic(new BluetoothGattCharacteristic(dataCharacteristicUuid, 8, 16));
        config = new BluetoothGattCharacteristic(configCharacteristicUuid, 16, 1);
        config.addDescriptor(new BluetoothGattDescriptor(DescriptorUuids.clientConfigDescriptorUuid, 16));
        service.addCharacteristic(config);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle(2000);
    }

    private void reply(byte[] value) {
        config.setValue(value);
        BluetoothCore.getInstance().onCharacteristicChanged(gatt, config);
        idle(100);
    }

    private static byte[] frame(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        return value;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    private String written() {
        return hex(shadowOf(gatt).getLatestWrittenBytes());
    }

    private <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private ControlActivity openControl() {
        return open(open(main, R.id.top_actionbar_setting, SettingActivity.class), R.id.ll_setting_control, ControlActivity.class);
    }

    @Test
    public void arrowsSendDirectionFramesOnlyWhileConnected() {
        ControlActivity control = openControl();
        int[] ids = {R.id.control_forward_view, R.id.control_down_view, R.id.control_left_view, R.id.control_right_view};
        String[] commands = {"AA0FD1BB", "AA0FD2BB", "AA0FD3BB", "AA0FD4BB"};
        for (int id : ids) {
            assertFalse(control.findViewById(id).isEnabled());
        }
        assertFalse(control.findViewById(R.id.control_lamp_button).isEnabled());
        connect();
        for (int i = 0; i < ids.length; i++) {
            assertTrue(control.findViewById(ids[i]).isEnabled());
            control.findViewById(ids[i]).performClick();
            assertEquals(commands[i], written());
        }
        assertTrue(control.findViewById(R.id.control_lamp_button).isEnabled());
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        idle(100);
        for (int id : ids) {
            assertFalse(control.findViewById(id).isEnabled());
        }
        assertFalse(control.findViewById(R.id.control_lamp_button).isEnabled());
    }

    @Test
    public void longPressRepeatsEveryFiftyMillisecondsUntilRelease() throws Exception {
        connect();
        ControlActivity control = openControl();
        View left = control.findViewById(R.id.control_left_view);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        int before = ControlActivity.sequence;
        idle(1000);
        Thread.sleep(500);
        int repeats = ControlActivity.sequence - before;
        assertTrue("repeats in 500 ms: " + repeats, repeats >= 4 && repeats <= 25);
        assertEquals("AA0FD3BB", written());
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Thread.sleep(150);
        int released = ControlActivity.sequence;
        Thread.sleep(300);
        assertEquals(released, ControlActivity.sequence);
    }

    @Test
    public void lampWorksOnlyWhileWaitingOrUnderRemoteControl() {
        connect();
        ControlActivity control = openControl();
        View lamp = control.findViewById(R.id.control_lamp_button);
        View forward = control.findViewById(R.id.control_forward_view);
        String refused = control.getString(R.string.blt_set_fix2_content);
        lamp.performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertNotEquals("AA0FD5BB", written());
        reply(frame(0xAA, 0xD1, 0x10, 0xBB));
        lamp.performClick();
        assertEquals("AA0FD5BB", written());
        assertEquals(R.drawable.main_off, shadowOf(((ImageView) lamp).getDrawable()).getCreatedFromResId());
        reply(frame(0xAA, 0xC1, 0x01, 0xBB, 0xAA, 0xD1, 0x40, 0xBB));
        ShadowToast.reset();
        forward.performClick();
        lamp.performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals("AA0FD1BB", written());
        reply(frame(0xAA, 0xD1, 0xE0, 0xBB));
        lamp.performClick();
        assertEquals("AA0FD5BB", written());
        assertEquals(R.drawable.main_on, shadowOf(((ImageView) lamp).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void devicePasswordNeedsTheReportedCodeAndSixDigitsTwice() {
        main.findViewById(R.id.top_bar_button_more).performClick();
        idle(100);
        View row = main.findViewById(R.id.setting_item_row_10);
        row.performClick();
        assertEquals(main.getString(R.string.label_warning_disconnected), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        connect();
        row.performClick();
        assertEquals(hex("RC".getBytes()), written());
        reply("CODE=111111".getBytes());
        assertEquals("111111", AppState.getInstance().getPreferences().getString("password_state", null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_content_p0)).setText("222222");
        dialog.findViewById(R.id.ble_set_ok).performClick();
        assertEquals(main.getString(R.string.validation_error_password_not_pare), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        row.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_content_p0)).setText("111111");
        String[][] cases = {{"", "", main.getString(R.string.validation_error_password_empty)},
                {"12345", "12345", main.getString(R.string.validation_error_password_too_short)},
                {"1234567", "1234567", main.getString(R.string.validation_error_password_too_long)},
                {"123456", "654321", main.getString(R.string.validation_error_password_not_match)}};
        for (String[] c : cases) {
            ((EditText) dialog.findViewById(R.id.tv_content_p1)).setText(c[0]);
            ((EditText) dialog.findViewById(R.id.tv_content_p2)).setText(c[1]);
            dialog.findViewById(R.id.ble_set_ok).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            assertEquals(hex("RC".getBytes()), written());
        }
        ((EditText) dialog.findViewById(R.id.tv_content_p2)).setText("123456");
        dialog.findViewById(R.id.ble_set_ok).performClick();
        assertEquals(hex("SC+123456".getBytes()), written());
        assertFalse(dialog.isShowing());
    }
}
