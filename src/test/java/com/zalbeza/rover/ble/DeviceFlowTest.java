package com.zalbeza.rover.ble;

import static com.zalbeza.rover.ble.GattCharacteristicUuids.configCharacteristicUuid;
import static com.zalbeza.rover.ble.GattCharacteristicUuids.dataCharacteristicUuid;
import static com.zalbeza.rover.ble.GattServiceUuids.serviceUuid;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ui.DiscoverActivity;
import com.zalbeza.rover.ui.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5 and 6: device list, pairing and auto-connect, with BluetoothCore under the real screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFlowTest {

    private Application app;
    private ActivityController<MainActivity> main;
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
    }

    private static SharedPreferences prefs() {
        return AppState.getInstance().getPreferences();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static BluetoothDevice rover(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static void scan(BluetoothDevice device) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
    }

    private void startMain(String... saved) {
        prefs().edit().putStringSet("device_saved", new HashSet<>(Arrays.asList(saved))).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private DiscoverActivity openDiscover() {
        main.get().findViewById(R.id.top_actionbar_switch).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        main.pause().stop();
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();
        idle(1000);
        return discover;
    }

    /** The rover answers the latest connectGatt: link up, services found, then the 1.5 s connected step. */
    private void link(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // data: write property and permission; config: notify, readable, with a writable 0x2902 descriptor
        service.addCharacteristic(new BluetoothGattCharacteristic(dataCharacteristicUuid, 8, 16));
        config = new BluetoothGattCharacteristic(configCharacteristicUuid, 16, 1);
        config.addDescriptor(new BluetoothGattDescriptor(DescriptorUuids.clientConfigDescriptorUuid, 16));
        service.addCharacteristic(config);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle(1500);
    }

    private void reply(String text) {
        config.setValue(text.getBytes());
        BluetoothCore.getInstance().onCharacteristicChanged(gatt, config);
        idle(10);
    }

    private String written() {
        return new String(shadowOf(gatt).getLatestWrittenBytes());
    }

    /** Types the code into the latest code dialog and presses OK; the RC request follows 500 ms later. */
    private AlertDialog enterCode(String code) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        return dialog;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListShowsAliasNameOrUnknownAndTicksTheConnectedOne() {
        startMain();
        prefs().edit().putString("Alias-Rover1", "Garden rover").commit();
        DiscoverActivity discover = openDiscover();
        Button scanButton = discover.findViewById(R.id.scan_button);
        View indicator = discover.findViewById(R.id.scan_progress_indicator);
        assertEquals(discover.getString(R.string.label_common_scanning), scanButton.getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        scanButton.performClick();
        assertEquals(discover.getString(R.string.label_common_scan), scanButton.getText().toString());
        assertEquals(View.GONE, indicator.getVisibility());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        scanButton.performClick();
        assertEquals(discover.getString(R.string.label_common_scanning), scanButton.getText().toString());

        BluetoothDevice aliased = rover("00:11:22:33:44:01", "Rover1");
        BluetoothDevice named = rover("00:11:22:33:44:02", "Rover2");
        BluetoothDevice nameless = rover("00:11:22:33:44:03", null);
        scan(aliased);
        scan(named);
        scan(nameless);
        scan(aliased);
        ListView list = discover.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Garden rover", rowText(list, 0, R.id.device_name));
        assertEquals("Rover2", rowText(list, 1, R.id.device_name));
        assertEquals(discover.getString(R.string.unknown_device), rowText(list, 2, R.id.device_name));
        assertEquals("00:11:22:33:44:03", rowText(list, 2, R.id.device_address));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_check).getVisibility());

        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(ConnectionState.Connecting, BluetoothCore.getInstance().getState());
        link(named);
        assertEquals(ConnectionState.Connected, BluetoothCore.getInstance().getState());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_check).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_check).getVisibility());
    }

    @Test
    public void newDeviceCodeIsSentThenRcAndCodeOkSavesTheDevice() throws Exception {
        prefs().edit().putStringSet("device_saved", Collections.singleton("00:11:22:33:44:99")).commit();
        startMain();
        DiscoverActivity discover = openDiscover();
        BluetoothDevice rover = rover("00:11:22:33:44:10", "Rover");
        scan(rover);
        ListView list = discover.findViewById(R.id.listView);
        list.performItemClick(row(list, 0), 0, 0);
        link(rover);
        EditText code = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        code.setText("1234567");
        assertEquals("", code.getText().toString());
        assertEquals(discover.getString(R.string.passwd_length_tip), ShadowToast.getTextOfLatestToast());
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        assertEquals("7", code.getText().toString());

        enterCode("123456");
        assertEquals("CODE=123456", written());
        idle(500);
        assertEquals("RC", written());
        reply("CODE=000001");
        assertFalse(prefs().contains("password_state"));
        reply("CODE=123456");
        assertEquals("123456", prefs().getString("password_state", null));
        reply("CODE_OK");
        assertEquals(discover.getString(R.string.toast_conect_success), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getStringSet("device_saved", null).contains(rover.toString()));
        File file = new File(app.getDataDir(), "shared_prefs/WindRover.xml");
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains(rover.toString()));
    }

    @Test
    public void wrongCodesReopenTheDialogUntilTheThirdDisconnectsAndEmptyCodeDisconnects() {
        startMain();
        DiscoverActivity discover = openDiscover();
        BluetoothDevice rover = rover("00:11:22:33:44:20", "Rover");
        ListView list = discover.findViewById(R.id.listView);
        scan(rover);
        list.performItemClick(row(list, 0), 0, 0);
        link(rover);
        for (int i = 0; i < 3; i++) {
            AlertDialog dialog = enterCode("11111" + i);
            idle(500);
            reply("CODE_NG");
            if (i < 2) {
                assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
                assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
                assertEquals(discover.getString(R.string.error_passwd), ShadowToast.getTextOfLatestToast());
                assertEquals(ConnectionState.Connected, BluetoothCore.getInstance().getState());
            }
        }
        assertEquals(discover.getString(R.string.label_warning_disconnected_error_pswd), ShadowToast.getTextOfLatestToast());
        assertEquals(ConnectionState.Disconnected, BluetoothCore.getInstance().getState());

        scan(rover);
        list.performItemClick(row(list, 0), 0, 0);
        link(rover);
        enterCode("  ");
        assertEquals(discover.getString(R.string.empty_passwd), ShadowToast.getTextOfLatestToast());
        assertEquals(ConnectionState.Disconnected, BluetoothCore.getInstance().getState());
    }

    @Test
    public void savedDeviceGetsItsStoredCodeAndIsDroppedAfterTheLastWrongCode() {
        BluetoothDevice rover = rover("00:11:22:33:44:30", "Rover");
        prefs().edit().putString("password_state", "654321").commit();
        startMain(rover.toString());
        scan(rover);
        link(rover);
        idle(200);
        assertEquals("CODE=654321", written());
        reply("CODE_NG");
        for (int i = 0; i < 3; i++) {
            AlertDialog dialog = enterCode("11111" + i);
            assertEquals("CODE=11111" + i, written());
            idle(500);
            assertEquals("RC", written());
            if (i == 0) {
                reply("CODE=111110");
                assertEquals("111110", prefs().getString("password_state", null));
            }
            reply("CODE_NG");
            if (i < 2) {
                assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
                assertEquals(main.get().getString(R.string.error_passwd), ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(main.get().getString(R.string.label_warning_disconnected_error_pswd), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getStringSet("device_saved", null).contains(rover.toString()));
        assertEquals(ConnectionState.Disconnected, BluetoothCore.getInstance().getState());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void codeOkToastsOncePerLinkAndAnEmptyCodeDisconnects() {
        BluetoothDevice rover = rover("00:11:22:33:44:40", "Rover");
        startMain(rover.toString());
        scan(rover);
        link(rover);
        reply("CODE_OK");
        assertEquals(main.get().getString(R.string.toast_conect_success), ShadowToast.getTextOfLatestToast());
        reply("CODE_OK");
        assertEquals(1, ShadowToast.shownToastCount());
        reply("CODE_NG");
        enterCode("");
        assertEquals(main.get().getString(R.string.empty_passwd), ShadowToast.getTextOfLatestToast());
        assertEquals(ConnectionState.Disconnected, BluetoothCore.getInstance().getState());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void scanConnectsOnlyToSavedDevices() {
        BluetoothDevice saved = rover("00:11:22:33:44:50", "Saved");
        BluetoothDevice other = rover("00:11:22:33:44:51", "Other");
        BluetoothDevice savedToo = rover("00:11:22:33:44:52", "Saved too");
        startMain(saved.toString(), savedToo.toString());
        scan(other);
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        assertEquals(ConnectionState.NotInitialized, BluetoothCore.getInstance().getState());
        scan(saved);
        assertEquals(1, shadowOf(saved).getBluetoothGatts().size());
        assertEquals(ConnectionState.Connecting, BluetoothCore.getInstance().getState());
        scan(savedToo);
        assertTrue(shadowOf(savedToo).getBluetoothGatts().isEmpty());
    }

    @Test
    public void commandsReachTheGattAsBytes() {
        BluetoothDevice rover = rover("00:11:22:33:44:60", "Rover");
        startMain(rover.toString());
        BluetoothCore core = BluetoothCore.getInstance();
        assertFalse(core.writeString(serviceUuid, dataCharacteristicUuid, "RC"));
        scan(rover);
        link(rover);
        assertTrue(core.writeString(serviceUuid, dataCharacteristicUuid, "AA0FB3BB", true));
        assertArrayEquals(new byte[] {(byte) 0xAA, 0x0F, (byte) 0xB3, (byte) 0xBB}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(core.writeString(serviceUuid, dataCharacteristicUuid, "0x01", true));
        assertArrayEquals(new byte[] {0x01}, shadowOf(gatt).getLatestWrittenBytes());
        assertFalse(core.writeString(UUID.randomUUID(), dataCharacteristicUuid, "RC"));
        assertFalse(core.writeString(serviceUuid, UUID.randomUUID(), "RC"));
        assertArrayEquals(new byte[] {0x01}, shadowOf(gatt).getLatestWrittenBytes());
    }
}
