/*
 * Robolectric tests for the pages reached from the settings tab and the setting screen. They cover
 * four areas: background choice and how it persists, renaming the connected rover over Bluetooth
 * with length checks, per-language introduction and tutorial web pages, and sharing. The tests
 * drive each page by clicking views and then read the results through Robolectric shadows. Those
 * results include loaded URLs, toasts, started intents, drawable resource ids and the text written
 * to a GATT connection.
 */
package com.zalbeza.rover.ui;

import static com.zalbeza.rover.RoverRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.BackKey;
import com.zalbeza.rover.ble.BluetoothCore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = phone();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // sharePicPath is static, so a value set in one test would carry into the next. It is
        // cleared here so the share test can prove the path is set anew.
        MoreFragmeng.sharePicPath = null;
    }

    private Activity openRow(Activity main, int row, Class<? extends Activity> expected) {
        // The more button puts the main screen on its settings tab. idle() lets the tab appear
        // before the row is clicked through the rig's open helper.
        main.findViewById(R.id.top_bar_button_more).performClick();
        idle();
        return open(main, row, expected);
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.top_actionbar_title_text)).getText().toString();
    }

    private static int bg(Activity main) {
        // The shadow records the resource id a drawable was inflated from. Comparing ids therefore
        // checks which background is showing.
        return shadowOf(main.findViewById(R.id.main_bg).getBackground()).getCreatedFromResId();
    }

    @Test
    public void chosenBackgroundShowsOnCarTabAndSurvivesRestart() throws Exception {
        ActivityController<MainActivity> main = launch();
        // A fresh launch starts on back_5.
        assertEquals(R.drawable.back_5, bg(main.get()));
        Activity setting = open(main.get(), R.id.top_actionbar_setting, SettingActivity.class);
        // Main is paused and stopped so it sits in the background while the setting pages are in
        // front, as on a device.
        main.pause().stop();
        Activity backgrounds = open(setting, R.id.setting_setmileaga, Backgroundset.class);

        // The two arrays pair up by index: iv5 must show back_5, and so on down to iv1 and back_1.
        // The last choice, back_1, is what must survive the restart below.
        int[] items = {R.id.iv5, R.id.iv4, R.id.iv3, R.id.iv2, R.id.iv1};
        int[] shown = {R.drawable.back_5, R.drawable.back_4, R.drawable.back_3, R.drawable.back_2, R.drawable.back_1};
        for (int i = 0; i < items.length; i++) {
            backgrounds.findViewById(R.id.background_item1).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            // Picking an item must close the menu dialog.
            menu.findViewById(items[i]).performClick();
            assertFalse(menu.isShowing());
            // Main is restarted to show the new choice, then stopped again, so each pass starts
            // from the same stopped state.
            main.restart();
            assertEquals(shown[i], bg(main.get()));
            main.stop();
        }
        // After a full restart, resume and pause cycle, the preference bg_state must hold the
        // enum-like name Back_1.
        main.restart().resume().pause();
        assertEquals("Back_1", prefs().getString("bg_state", null));

        // The core is reset and a new main is launched, so the background and the core's back key
        // can only come from the saved preference.
        resetCore();
        MainActivity again = launch().get();
        assertEquals(R.drawable.back_1, bg(again));
        assertEquals(BackKey.Back_1, BluetoothCore.getInstance().getBackKey());
    }

    /**
     * Opens row 0, enters the name and presses OK. The page is expected to finish even when the
     * name is rejected, because the failing cases below also pass through here.
     */
    private void rename(Activity main, String name) {
        Activity page = openRow(main, R.id.setting_item_row_0, SettingRenameActivity.class);
        ((EditText) page.findViewById(R.id.setting_rename_edittext)).setText(name);
        page.findViewById(R.id.okey_button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void renameSendsNameToRover() {
        MainActivity main = launch().get();
        BluetoothGatt gatt = connect(savedRover("00:11:22:33:44:55"), 0);
        // "Rover-20-characters!" has 20 characters, the longest accepted name. The rover receives
        // it prefixed with "SN+".
        rename(main, "Rover-20-characters!");
        assertEquals("SN+Rover-20-characters!", writtenText(gatt));
    }

    @Test
    public void renameRejectsEmptyShortAndLongNames() {
        MainActivity main = launch().get();
        BluetoothGatt gatt = connect(savedRover("00:11:22:33:44:55"), 0);
        // "ab" has 2 characters and is the shortest accepted name. Lengths 0, 1 and 21 must each
        // give their own toast.
        rename(main, "ab");
        assertEquals("SN+ab", writtenText(gatt));
        String[][] cases = {{"", "validation_error_name_empty"}, {"a", "validation_error_name_too_short"},
                {"Rover-21-characters!!", "validation_error_name_too_long"}};
        for (String[] c : cases) {
            rename(main, c[0]);
            // The case table holds resource names, so getIdentifier turns each name into a string
            // id for comparing the toast text.
            int id = app.getResources().getIdentifier(c[1], "string", app.getPackageName());
            assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
            // The last write is still "SN+ab", so a rejected name sends nothing to the rover.
            assertEquals("SN+ab", writtenText(gatt));
        }
    }

    @Test
    public void introductionLoadsLanguagePageAndCloses() throws Exception {
        Activity page = openRow(launch().get(), R.id.setting_item_row_2, IntroductionActivity.class);
        // The default locale must load the English asset page.
        assertEquals("file:///android_asset/introduction/introduction_en.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Opening the asset fails with an IOException if the file is missing, so the test also
        // proves the page exists.
        app.getAssets().open("introduction/introduction_en.html").close();
        // The action bar switch acts as the close button here.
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

        // Under zh, the tutorials page loads a channel page instead of the video rows, and
        // set_tableRow3 must be absent from its layout.
        Activity tutorials = openRow(main, R.id.setting_item_row_4, SettingVedioActivity.class);
        assertEquals("http://i.youku.com/examplechannel",
                shadowOf((WebView) tutorials.findViewById(R.id.wv_video)).getLastLoadedUrl());
        assertNull(tutorials.findViewById(R.id.set_tableRow3));
    }

    @Test
    public void helpServiceAndVersionPagesOpenAndClose() {
        MainActivity main = launch().get();
        // The three arrays pair up by index: row, expected title and expected page class.
        int[] rows = {R.id.setting_item_row_3, R.id.setting_item_row_5, R.id.setting_item_row_6};
        int[] titles = {R.string.label_setting_item_3, R.string.label_setting_item_5, R.string.label_setting_item_6};
        Class<?>[] pages = {HelpActivity.class, ServiceActivity.class, VersionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Activity page = openRow(main, rows[i], pages[i].asSubclass(Activity.class));
            assertEquals(app.getString(titles[i]), title(page));
            // Only the version page shows a name and a build line. The test expects exactly "Rover
            // V 1.0" and " Build 1", including the leading space.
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
            // Each row must open its own video page, whose web view loads a YouTube watch link.
            Activity video = open(tutorials, rows[i], pages[i].asSubclass(Activity.class));
            String url = shadowOf((WebView) video.findViewById(R.id.wv_video)).getLastLoadedUrl();
            assertTrue(url, url.contains("youtube.com/watch?v="));
        }
    }

    @Test
    public void shareSavesLauncherIconAndOpensShareSheet() throws Exception {
        MainActivity main = launch().get();
        // Showing the settings tab starts the MoreFragmentThread that writes the share picture.
        main.findViewById(R.id.top_bar_button_more).performClick();
        idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MoreFragmentThread) {
                // Each such thread is joined for up to ten seconds, so the file and sharePicPath
                // are in place before they are checked.
                t.join(10000);
            }
        }
        File pic = new File(Environment.getExternalStorageDirectory(), "share_pic.jpg");
        assertEquals(pic.getAbsolutePath(), MoreFragmeng.sharePicPath);
        // A non-zero length shows the picture was actually written, not just named.
        assertTrue(pic.length() > 0);

        main.findViewById(R.id.setting_item_row_7).performClick();
        // The row must start a chooser that wraps a send intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The send intent must carry the share subject, text that starts with app_share and
        // contains an https link, and the picture file as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(app.getString(R.string.app_share)));
        assertTrue(text, text.contains("https://"));
        assertEquals(Uri.fromFile(pic), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
