/*
 * Robolectric tests for app start-up: the LauncherActivity splash and its storage failure alerts,
 * MainActivity tab switching and the Bluetooth enable flow, and teardown of the car tab. Code that
 * calls System.exit runs inside exitStatus, which installs ExitGuard as the security manager. The
 * exit then becomes a SecurityException with its status recorded, and the previous manager is
 * restored in a finally block. launcher, launch, connect and send come from the shared RoverRig
 * helpers.
 */
package com.zalbeza.rover.ui;

import static com.zalbeza.rover.RoverRig.*;
import static com.zalbeza.rover.util.ByteUtils.hexToBytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.ble.BluetoothCore;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("removal")
public class LaunchTest {

    private Application app;
    private BluetoothAdapter adapter;

    /** Records System.exit instead of letting it end the JVM. */
    static class ExitGuard extends SecurityManager {
        /**
         * Null until checkExit runs; after that it holds the status last asked for.
         */
        Integer status;
        /**
         * Every other permission check passes, so installing the guard affects only exit.
         */
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkPermission(Permission perm, Object context) { }
        @Override public void checkExit(int code) {
            status = code;
            // Throwing stops the exit before the JVM halts, and the exception propagates up
            // through the caller of System.exit.
            throw new SecurityException("exit " + code);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = phone();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Runs the action with System.exit guarded and returns the exit status asked for, or null. */
    private static Integer exitStatus(Runnable action) {
        // The old manager is restored in finally, so later tests run without the guard even when
        // the action throws.
        SecurityManager old = System.getSecurityManager();
        ExitGuard guard = new ExitGuard();
        System.setSecurityManager(guard);
        try {
            action.run();
        } catch (RuntimeException expected) {
            // the guarded System.exit throws through the caller
        } finally {
            System.setSecurityManager(old);
        }
        return guard.status;
    }

    @Test
    public void splashRecordsAppInfoMakesFoldersAndOpensMain() {
        // The three AppState values are cleared first, so the asserts show the launcher set them
        // rather than an earlier test.
        AppState.getInstance().setAppLabel(null);
        AppState.getInstance().setVersionName(null);
        AppState.getInstance().setVersionCode(null);
        LauncherActivity launcher = launcher();
        // Idling 4000 ms lets the launcher's delayed work run before the checks.
        idle(4000);

        assertEquals("Rover", AppState.getInstance().getAppLabel());
        assertEquals("1.0", AppState.getInstance().getVersionName());
        assertEquals("1", AppState.getInstance().getVersionCode());
        // The launcher has created WindRover, with a Temp folder inside it, under external
        // storage.
        File root = new File(Environment.getExternalStorageDirectory(), "WindRover");
        assertTrue(root.isDirectory());
        assertTrue(new File(root, "Temp").isDirectory());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void storageFailuresShowAlertWhoseButtonExits() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        File tmp = Files.createTempDirectory("sd").toFile();
        // Three failures: storage not mounted; a root whose parent path does not exist, so the
        // root folder cannot be made; and a root where WindRover already exists as a plain file
        // (created below), so Temp cannot be made inside it.
        Object[][] cases = {
                {Environment.MEDIA_REMOVED, sd, R.string.label_error_no_sd_card},
                {Environment.MEDIA_MOUNTED, new File(tmp, "missing/sd"), R.string.label_error_fail_to_create_root_folder},
                {Environment.MEDIA_MOUNTED, tmp, R.string.label_error_fail_to_create_temp_folder}};
        assertTrue(new File(tmp, "WindRover").createNewFile());
        for (Object[] c : cases) {
            ShadowEnvironment.setExternalStorageState((String) c[0]);
            ShadowEnvironment.setExternalStorageDirectory(((File) c[1]).toPath());
            LauncherActivity launcher = launcher();
            idle(4000);

            // In every failure case MainActivity is not started, and the alert's positive button
            // asks for exit status 0 and finishes the launcher.
            assertNull(shadowOf(app).getNextStartedActivity());
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString((Integer) c[2]), shadowOf(alert).getMessage().toString());
            assertEquals(Integer.valueOf(0), exitStatus(() -> {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
            }));
            assertTrue(launcher.isFinishing());
        }
    }

    @Test
    public void radioButtonsSwitchCarAndSettingsTabs() {
        MainActivity main = launch().get();
        // At launch only the car fragment exists. The first switch adds the settings fragment, and
        // from then on both are kept and toggled between hidden and shown.
        assertEquals(1, main.getFragmentManager().getFragments().size());
        main.findViewById(R.id.top_bar_button_more).performClick();
        idle();
        assertShown(main, MoreFragmeng.class);
        main.findViewById(R.id.top_bar_button_car).performClick();
        idle();
        assertShown(main, MainFragment.class);
    }

    /**
     * Expects exactly two fragments, where only the one of the given class is both not hidden and
     * visible.
     */
    private static void assertShown(Activity main, Class<?> shown) {
        assertEquals(2, main.getFragmentManager().getFragments().size());
        for (Fragment f : main.getFragmentManager().getFragments()) {
            assertEquals(f.getClass() != shown, f.isHidden());
            assertEquals(f.getClass() == shown, f.getView().isShown());
        }
    }

    @Test
    public void bluetoothOffAsksToEnableAndOkStartsScan() {
        shadowOf(adapter).setEnabled(false);
        // With the adapter off and LE scanning not always available, no scan starts and an enable
        // request with request code 1 is launched.
        shadowOf(adapter).setBleScanAlwaysAvailable(false); // as on a phone: no LE scan while off
        MainActivity main = launch().get();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        ShadowActivity.IntentForResult request =
                shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(1, request.requestCode);

        shadowOf(adapter).setEnabled(true);
        // Enabling the adapter and then returning RESULT_OK for code 1 starts the scan with
        // BluetoothCore as its callback.
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, null);
        idle();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(BluetoothCore.getInstance()));
    }

    @Test
    public void enableRefusedShowsAlertOpeningBluetoothSettings() {
        shadowOf(adapter).setEnabled(false);
        MainActivity main = launch().get();
        // A result for any other request code is ignored, so no alert appears.
        shadowOf(main).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Cancelling request 1 shows the turn-on warning, whose positive button opens the system
        // Bluetooth settings.
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.label_warning_turn_on_bluetooth), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void destroyingCarTabDisconnectsSavesMileageAndExits() {
        ActivityController<MainActivity> main = launch();
        BluetoothGatt gatt = connect(savedRover("00:11:22:33:44:55"), 0);
        // 0x012C is 300 tenths, shown as 30.0km.
        send(gatt, hexToBytes("AAB3012CBB"), 0);
        assertEquals("30.0km", ((TextView) main.get().findViewById(R.id.dashboard_total_milage_value)).getText().toString());

        // Pausing, stopping and destroying MainActivity closes the GATT client, saves the total
        // mileage and calls System.exit(0), which exitStatus captures.
        assertEquals(Integer.valueOf(0), exitStatus(() -> main.pause().stop().destroy()));
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(30.0f, prefs().getFloat("total_mileage", 0f), 0.001f);
    }
}
