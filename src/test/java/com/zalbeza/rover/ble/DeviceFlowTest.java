/*
 * Drives device discovery, pairing codes and auto-connect through the real MainActivity and
 * DiscoverActivity, with RoverRig's shadow adapter and GATT acting as the rover. Each test starts
 * from phone(), which resets BluetoothCore and AppState. It then saves the addresses it needs,
 * opens the screens, and feeds scan results, link events and notification replies while advancing
 * the main looper. Outcomes are read from the list adapter, toasts, alert dialogs, bytes written
 * to the GATT, the shared preferences and BluetoothCore's state. The fields hold the current
 * test's screens and GATT so the helpers can reach them.
 */
package com.zalbeza.rover.ble;

import static com.zalbeza.rover.RoverRig.*;
import static com.zalbeza.rover.ble.GattCharacteristicUuids.dataCharacteristicUuid;
import static com.zalbeza.rover.ble.GattServiceUuids.serviceUuid;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.*;
import android.content.DialogInterface;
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
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** The device list, pairing and auto-connect, with BluetoothCore under the real screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFlowTest {

    private Application app;
    private ActivityController<MainActivity> main;
    private BluetoothGatt gatt;
    private ActivityController<DiscoverActivity> discoverScreen;

    @Before
    public void setUp() throws Exception {
        // A fresh BluetoothCore for each test, so no link or scan from an earlier test carries
        // over.
        app = phone();
    }

    private static BluetoothDevice rover(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Called with no addresses, save stores an empty saved set, so nothing auto-connects.
     */
    private void startMain(String... saved) {
        save(saved);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The switch starts DiscoverActivity; main is paused and stopped as the system would do when
     * the new screen covers it, and one second passes for whatever the discover screen posts on
     * start.
     */
    private DiscoverActivity openDiscover() {
        main.get().findViewById(R.id.top_actionbar_switch).performClick();
        main.pause().stop();
        discoverScreen = started(DiscoverActivity.class);
        idle(1000);
        return discoverScreen.get();
    }

    /**
     * The rover answers on the config characteristic with the text's bytes; 10 ms lets the posted
     * UI work run.
     */
    private void reply(String text) {
        send(gatt, text.getBytes(), 10);
    }

    /** Types the code into the latest code dialog and presses OK; the RC request follows 500 ms later. */
    private AlertDialog enterCode(String code) {
        // ShadowAlertDialog tracks the last dialog shown, so after a wrong code this is the newly
        // opened one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 10 ms is enough for the CODE= write but short of the 500 ms delay before RC, so callers
        // can check both writes in turn.
        idle(10);
        return dialog;
    }

    /**
     * With a null convertView, getView builds a fresh row each time, so every row reflects the
     * adapter's current data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListShowsAliasNameOrUnknownAndTicksTheConnectedOne() {
        startMain();
        // The alias is stored under "Alias-" plus the device name, here Rover1.
        prefs().edit().putString("Alias-Rover1", "Garden rover").commit();
        DiscoverActivity discover = openDiscover();
        Button scanButton = discover.findViewById(R.id.scan_button);
        View indicator = discover.findViewById(R.id.scan_progress_indicator);
        // Scanning starts by itself when the screen opens; the first click stops it and removes
        // the LE callback, and the second click starts it again.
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
        // A repeated advertisement from the same device; items compare by device, so the list
        // stays at three.
        scan(aliased);
        ListView list = discover.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Garden rover", rowText(list, 0, R.id.device_name));
        assertEquals("Rover2", rowText(list, 1, R.id.device_name));
        // A device with no name shows the unknown-device label, with its address on the same row.
        assertEquals(discover.getString(R.string.unknown_device), rowText(list, 2, R.id.device_name));
        assertEquals("00:11:22:33:44:03", rowText(list, 2, R.id.device_address));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_check).getVisibility());

        // An out-of-range position is refused and nothing connects.
        assertFalse(BluetoothCore.getInstance().connectToDevice(-1));
        // Row 1 is Rover2; the click puts the core in Connecting before the GATT answers.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(ConnectionState.Connecting, BluetoothCore.getInstance().getState());
        // After link up and service discovery, the tick shows on the connected row only.
        gatt = link(named, 1500);
        assertEquals(ConnectionState.Connected, BluetoothCore.getInstance().getState());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_check).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_check).getVisibility());
    }

    @Test
    public void newDeviceCodeIsSentThenRcAndCodeOkSavesTheDevice() throws Exception {
        // One saved address that is not this rover, so the new rover still has to pass the code
        // dialog.
        save("00:11:22:33:44:99");
        startMain();
        DiscoverActivity discover = openDiscover();
        // paused and resumed without a stop, as behind a system dialog
        discoverScreen.pause().resume();
        BluetoothDevice rover = rover("00:11:22:33:44:10", "Rover");
        scan(rover);
        ListView list = discover.findViewById(R.id.listView);
        list.performItemClick(row(list, 0), 0, 0);
        gatt = link(rover, 1500);
        EditText code = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Seven digits are rejected: the field is cleared and the length tip is toasted.
        code.setText("1234567");
        assertEquals("", code.getText().toString());
        assertEquals(discover.getString(R.string.passwd_length_tip), ShadowToast.getTextOfLatestToast());
        // The letter key is filtered out and the digit is accepted, so only "7" remains.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        assertEquals("7", code.getText().toString());

        // The code goes out first as CODE=123456, then RC follows 500 ms later.
        enterCode("123456");
        assertEquals("CODE=123456", writtenText(gatt));
        idle(500);
        assertEquals("RC", writtenText(gatt));
        // Neither CODE=000001 nor an empty CODE= stores password_state; CODE=123456, the code just
        // entered, does.
        reply("CODE=000001");
        reply("CODE=");
        assertFalse(prefs().contains("password_state"));
        reply("CODE=123456");
        assertEquals("123456", prefs().getString("password_state", null));
        // CODE_OK confirms the pairing: the success toast shows, and the device joins
        // device_saved, which is also written to the WindRover preferences file on disk.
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
        gatt = link(rover, 1500);
        // Each of the first two CODE_NG replies opens a fresh dialog with an error toast and keeps
        // the link up; the third one disconnects with the wrong-password warning.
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
        gatt = link(rover, 1500);
        // A blank code toasts empty_passwd and drops the link.
        enterCode("  ");
        assertEquals(discover.getString(R.string.empty_passwd), ShadowToast.getTextOfLatestToast());
        assertEquals(ConnectionState.Disconnected, BluetoothCore.getInstance().getState());
    }

    @Test
    public void savedDeviceGetsItsStoredCodeAndIsDroppedAfterTheLastWrongCode() {
        BluetoothDevice rover = rover("00:11:22:33:44:30", "Rover");
        // A saved device is sent the stored code on connect; the 200 ms idle below covers that
        // send.
        prefs().edit().putString("password_state", "654321").commit();
        startMain(rover.toString());
        // the car tab, paused by hand for the settings tab, handles pairing again once it is back
        main.get().findViewById(R.id.top_bar_button_more).performClick();
        main.get().findViewById(R.id.top_bar_button_car).performClick();
        gatt = connect(rover, 1500);
        idle(200);
        assertEquals("CODE=654321", writtenText(gatt));
        // The stored code is refused, so the dialog opens and three wrong entries follow.
        reply("CODE_NG");
        for (int i = 0; i < 3; i++) {
            AlertDialog dialog = enterCode("11111" + i);
            assertEquals("CODE=11111" + i, writtenText(gatt));
            idle(500);
            assertEquals("RC", writtenText(gatt));
            // In the first round, a CODE= reply carrying the entered code replaces the stored one.
            if (i == 0) {
                reply("CODE=");
                reply("CODE=111110");
                assertEquals("111110", prefs().getString("password_state", null));
            }
            reply("CODE_NG");
            if (i < 2) {
                assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
                assertEquals(main.get().getString(R.string.error_passwd), ShadowToast.getTextOfLatestToast());
            }
        }
        // After the third wrong code, the saved device is removed from device_saved and its GATT
        // is closed.
        assertEquals(main.get().getString(R.string.label_warning_disconnected_error_pswd), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getStringSet("device_saved", null).contains(rover.toString()));
        assertEquals(ConnectionState.Disconnected, BluetoothCore.getInstance().getState());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void codeOkToastsOncePerLinkAndAnEmptyCodeDisconnects() {
        BluetoothDevice rover = rover("00:11:22:33:44:40", "Rover");
        startMain(rover.toString());
        gatt = connect(rover, 1500);
        // A second CODE_OK on the same link brings no second toast, so exactly one toast has been
        // shown.
        reply("CODE_OK");
        assertEquals(main.get().getString(R.string.toast_conect_success), ShadowToast.getTextOfLatestToast());
        reply("CODE_OK");
        assertEquals(1, ShadowToast.shownToastCount());
        // CODE_NG on a saved device opens the dialog; an empty entry disconnects and closes the
        // GATT.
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
        // An unsaved device is ignored: no GATT is opened and the state stays NotInitialized.
        scan(other);
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        assertEquals(ConnectionState.NotInitialized, BluetoothCore.getInstance().getState());
        scan(saved);
        assertEquals(1, shadowOf(saved).getBluetoothGatts().size());
        assertEquals(ConnectionState.Connecting, BluetoothCore.getInstance().getState());
        // While the first saved device is connecting, a second saved device is not connected as
        // well.
        scan(savedToo);
        assertTrue(shadowOf(savedToo).getBluetoothGatts().isEmpty());
    }

    @Test
    public void commandsReachTheGattAsBytes() {
        BluetoothDevice rover = rover("00:11:22:33:44:60", "Rover");
        startMain(rover.toString());
        BluetoothCore core = BluetoothCore.getInstance();
        // Before any link exists, a write fails.
        assertFalse(core.writeString(serviceUuid, dataCharacteristicUuid, "RC"));
        gatt = connect(rover, 1500);
        // With the hex flag, the text is parsed into bytes and a leading 0x is dropped, so "0x01"
        // writes the single byte 01.
        assertTrue(core.writeString(serviceUuid, dataCharacteristicUuid, "AA0FB3BB", true));
        assertEquals("AA0FB3BB", written(gatt));
        assertTrue(core.writeString(serviceUuid, dataCharacteristicUuid, "0x01", true));
        assertEquals("01", written(gatt));
        // An unknown service or characteristic makes the write fail and leaves the last written
        // bytes unchanged.
        assertFalse(core.writeString(UUID.randomUUID(), dataCharacteristicUuid, "RC"));
        assertFalse(core.writeString(serviceUuid, UUID.randomUUID(), "RC"));
        assertEquals("01", written(gatt));
    }
}
