package com.zalbeza.rover.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.ble.BackKey;
import com.zalbeza.rover.ble.BluetoothCore;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        resetCore();
        AppState.getInstance().initialize(app);
        MoreFragmeng.sharePicPath = null;
    }

    private static void resetCore() throws Exception {
        Field f = BluetoothCore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launcher, splash, then the main screen from the intent the launcher started. */
    private ActivityController<MainActivity> launch() {
        Intent home = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LauncherActivity.class, home).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Builds the activity the app started last, as the system would. */
    private Activity next(Class<? extends Activity> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private Activity openRow(Activity main, int row, Class<? extends Activity> expected) {
        main.findViewById(R.id.top_bar_button_more).performClick();
        idle();
        main.findViewById(row).performClick();
        return next(expected);
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.top_actionbar_title_text)).getText().toString();
    }

    private static int bg(Activity main) {
        return shadowOf(main.findViewById(R.id.main_bg).getBackground()).getCreatedFromResId();
    }

    @Test
    public void chosenBackgroundShowsOnCarTabAndSurvivesRestart() throws Exception {
        ActivityController<MainActivity> main = launch();
        assertEquals(R.drawable.back_5, bg(main.get()));
        main.get().findViewById(R.id.top_actionbar_setting).performClick();
        Activity setting = next(SettingActivity.class);
        main.pause().stop();
        setting.findViewById(R.id.setting_setmileaga).performClick();
        Activity backgrounds = next(Backgroundset.class);

        int[] items = {R.id.iv5, R.id.iv4, R.id.iv3, R.id.iv2, R.id.iv1};
        int[] shown = {R.drawable.back_5, R.drawable.back_4, R.drawable.back_3, R.drawable.back_2, R.drawable.back_1};
        for (int i = 0; i < items.length; i++) {
            backgrounds.findViewById(R.id.background_item1).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            menu.findViewById(items[i]).performClick();
            assertFalse(menu.isShowing());
            main.restart();
            assertEquals(shown[i], bg(main.get()));
            main.stop();
        }
        main.restart().resume().pause();
        assertEquals("Back_1", AppState.getInstance().getPreferences().getString("bg_state", null));

        resetCore();
        MainActivity again = launch().get();
        assertEquals(R.drawable.back_1, bg(again));
        assertEquals(BackKey.Back_1, BluetoothCore.getInstance().getListener());
    }

    private BluetoothGatt connect() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        AppState.getInstance().getPreferences().edit()
                .putStringSet("device_saved", Collections.singleton(device.toString())).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        idle();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(GattServiceUuids.serviceUuid,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(GattCharacteristicUuids.dataCharacteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return gatt;
    }

    private void rename(Activity main, String name) {
        Activity page = openRow(main, R.id.setting_item_row_0, SettingRenameActivity.class);
        ((EditText) page.findViewById(R.id.setting_rename_edittext)).setText(name);
        page.findViewById(R.id.okey_button).performClick();
        assertTrue(page.isFinishing());
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void renameSendsNameToRover() {
        MainActivity main = launch().get();
        BluetoothGatt gatt = connect();
        rename(main, "Rover-20-characters!");
        assertArrayEquals(utf8("SN+Rover-20-characters!"), shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void renameRejectsEmptyShortAndLongNames() {
        MainActivity main = launch().get();
        BluetoothGatt gatt = connect();
        rename(main, "ab");
        assertArrayEquals(utf8("SN+ab"), shadowOf(gatt).getLatestWrittenBytes());
        String[][] cases = {{"", "validation_error_name_empty"}, {"a", "validation_error_name_too_short"},
                {"Rover-21-characters!!", "validation_error_name_too_long"}};
        for (String[] c : cases) {
            rename(main, c[0]);
            int id = app.getResources().getIdentifier(c[1], "string", app.getPackageName());
            assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
            assertArrayEquals(utf8("SN+ab"), shadowOf(gatt).getLatestWrittenBytes());
        }
    }

    @Test
    public void introductionLoadsLanguagePageAndCloses() throws Exception {
        Activity page = openRow(launch().get(), R.id.setting_item_row_2, IntroductionActivity.class);
        assertEquals("file:///android_asset/introduction/introduction_en.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        app.getAssets().open("introduction/introduction_en.html").close();
        page.findViewById(R.id.top_actionbar_switch).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseIntroductionAndTutorialsUseChinesePages() throws Exception {
        MainActivity main = launch().get();
        Activity intro = openRow(main, R.id.setting_item_row_2, IntroductionActivity.class);
        assertEquals("file:///android_asset/introduction/introduction_zh.html",
                shadowOf((WebView) intro.findViewById(R.id.web_view)).getLastLoadedUrl());
        app.getAssets().open("introduction/introduction_zh.html").close();

        Activity tutorials = openRow(main, R.id.setting_item_row_4, SettingVedioActivity.class);
        assertEquals("http://i.youku.com/examplechannel",
                shadowOf((WebView) tutorials.findViewById(R.id.wv_video)).getLastLoadedUrl());
        assertNull(tutorials.findViewById(R.id.set_tableRow3));
    }

    @Test
    public void helpServiceAndVersionPagesOpenAndClose() {
        MainActivity main = launch().get();
        int[] rows = {R.id.setting_item_row_3, R.id.setting_item_row_5, R.id.setting_item_row_6};
        int[] titles = {R.string.label_setting_item_3, R.string.label_setting_item_5, R.string.label_setting_item_6};
        Class<?>[] pages = {HelpActivity.class, ServiceActivity.class, VersionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Activity page = openRow(main, rows[i], pages[i].asSubclass(Activity.class));
            assertEquals(app.getString(titles[i]), title(page));
            if (page instanceof VersionActivity) {
                assertEquals("Rover V 1.0", ((TextView) page.findViewById(R.id.version_name_text)).getText().toString());
                assertEquals(" Build 1", ((TextView) page.findViewById(R.id.version_code_text)).getText().toString());
            }
            page.findViewById(R.id.top_actionbar_switch).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void tutorialRowsOpenTheThreeVideoPages() {
        Activity tutorials = openRow(launch().get(), R.id.setting_item_row_4, SettingVedioActivity.class);
        assertEquals(app.getString(R.string.label_setting_vedio), title(tutorials));
        int[] rows = {R.id.set_tableRow3, R.id.set_tableRow4, R.id.set_tableRow5};
        Class<?>[] pages = {SettingVidioItem3Activity.class, SettingVidioItem4Activity.class, SettingVidioItem5Activity.class};
        for (int i = 0; i < rows.length; i++) {
            tutorials.findViewById(rows[i]).performClick();
            Activity video = next(pages[i].asSubclass(Activity.class));
            String url = shadowOf((WebView) video.findViewById(R.id.wv_video)).getLastLoadedUrl();
            assertTrue(url, url.contains("youtube.com/watch?v="));
        }
    }

    @Test
    public void shareSavesLauncherIconAndOpensShareSheet() throws Exception {
        MainActivity main = launch().get();
        main.findViewById(R.id.top_bar_button_more).performClick();
        idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MoreFragmentThread) {
                t.join(10000);
            }
        }
        File pic = new File(Environment.getExternalStorageDirectory(), "share_pic.jpg");
        assertEquals(pic.getAbsolutePath(), MoreFragmeng.sharePicPath);
        assertTrue(pic.length() > 0);

        main.findViewById(R.id.setting_item_row_7).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(app.getString(R.string.app_share)));
        assertTrue(text, text.contains("https://"));
        assertEquals(Uri.fromFile(pic), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
