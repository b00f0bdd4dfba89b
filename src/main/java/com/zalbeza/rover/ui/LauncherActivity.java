/*
 * Shows a launch image that fades in over three seconds, with LauncherAnimationListener attached
 * to the fade. It prepares the app's storage folders and then opens the main screen. onCreate
 * initializes the shared AppState that openMain and recordAppInfo use. prepareStorage checks for
 * the SD card and creates WindRover and WindRover/Temp on it. If any check fails it shows an alert
 * and returns; otherwise it calls openMain, which starts MainActivity and finishes this screen.
 * recordAppInfo copies the app label and version details into AppState.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.util.AppUtils;
import com.zalbeza.rover.util.DialogUtils;

import java.io.File;

/**
 * 应用启动页面
 */
public class LauncherActivity extends Activity {


    /**
     * Each step needs the one before it. A missing card alerts with LauncherExitListener, a failed
     * root folder with LauncherFinishListener and a failed Temp folder with LauncherQuitListener,
     * and each returns early.
     */
    final void prepareStorage() {
        boolean created = false;
        if (!AppUtils.isSdCardAvailable()) {
            DialogUtils.showAlertDialog(this,
                    getString(R.string.label_common_alert),
                    getString(R.string.label_error_no_sd_card),
                    getString(R.string.label_common_ok),
                    new LauncherExitListener(this));
            return;
        }

        File rootFile = new File(AppUtils.getSdCardPath() + "/" + "WindRover");
        // An existing folder counts as success; otherwise the result of mkdir decides.
        if (!rootFile.exists())
            created = rootFile.mkdir();
        else {
            created = true;
        }
        if (!created) {
            DialogUtils.showAlertDialog(this,
                    getString(R.string.label_common_alert),
                    getString(R.string.label_error_fail_to_create_root_folder),
                    getString(R.string.label_common_ok),
                    new LauncherFinishListener(this));
            return;
        }
        File dirTemp = new File(AppUtils.getSdCardPath() + "/"
                + "WindRover" + "/Temp");
        // The same existence-or-mkdir rule is applied to Temp, and created is overwritten with its
        // result.
        if (!dirTemp.exists())
            created = dirTemp.mkdir();
        else {
            created = true;
        }
        if (!created) {
            DialogUtils.showAlertDialog(this,
                    getString(R.string.label_common_alert),
                    getString(R.string.label_error_fail_to_create_temp_folder),
                    getString(R.string.label_common_ok),
                    new LauncherQuitListener(this));
            return;
        }
        // The result of this mkdir is ignored, so it never stops the main screen from opening.
        File nomedia = new File(dirTemp.getAbsoluteFile() + "/.nomedia");
        nomedia.mkdir();

        if (created) {
            openMain();
        }

    }


    final void recordAppInfo() {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package. If the package is not found or the lookup returns
            // null, nothing is recorded in AppState.
            packageInfo = pm.getPackageInfo("com.zalbeza.rover",
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        String appLabel = pm.getApplicationLabel(packageInfo.applicationInfo)
                .toString();
        String versionName = packageInfo.versionName;
        int versionCode = packageInfo.versionCode;
        Log.i("vN", String.valueOf(versionCode));
        // The version code is stored in AppState as a decimal string, for example 12 becomes "12".
        String versionCodeText = String.valueOf(versionCode);

        AppState.getInstance().setAppLabel(appLabel);
        AppState.getInstance().setVersionName(versionName);
        AppState.getInstance().setVersionCode(versionCodeText);
    }

    private void openMain() {
        AppState.getInstance().getPreferences()
                .getString("first_launching", "true");
        // Start corresponding activity to show

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity, and finish takes the
        // launcher off the back stack.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launcher);
        // AppState must be initialized here before openMain reads preferences from it.
        AppState.getInstance().initialize(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ImageView launcher = (ImageView) findViewById(R.id.launcher_image);
        // Fades from 10% to full opacity over 3000 ms.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
        alphaAnim.setDuration(3000);
        alphaAnim.setAnimationListener(new LauncherAnimationListener(this));
        launcher.setAnimation(alphaAnim);
    }

}
