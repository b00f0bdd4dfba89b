/*
 * Settings tab fragment: each row click opens a screen, starts sharing, or opens the device
 * password dialog. On the first onStart it registers with the BluetoothCore singleton, and
 * onDestroy removes it. Of the BLE callbacks, only onConnected and onDataChanged act. onConnected
 * schedules ConnectedSendRunnable on the handler that onViewCreated creates. onDataChanged stores
 * CODE= replies from the config characteristic as the password_state preference. validatePassword
 * is the check for the new password pair; when it passes, it writes "SC+" and the password to the
 * data characteristic.
 */
package com.zalbeza.rover.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.ble.BluetoothCallback;
import com.zalbeza.rover.ble.BluetoothCore;
import com.zalbeza.rover.ble.ConnectionState;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;
import com.zalbeza.rover.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

public class MoreFragmeng extends Fragment implements View.OnClickListener,BluetoothCallback {

    private View rootView;
    private Handler handler;
    /**
     * Static, so shared by every instance: prepareSharePicture sets it to a JPEG path, or to null
     * if that fails, and shareApp passes it on.
     */
    public static String sharePicPath;
    /**
     * Stays null until the first onStart; a non-null value means this fragment is registered as a
     * listener.
     */
    BluetoothCore bluetoothCore;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Last value parsed from a CODE= reply on the config characteristic; null until one arrives.
     */
    String passwordState = null;

    /**
     * Checks run in order: empty, fewer than 6 characters, more than 6, then equality with
     * password2. The first failure shows its toast and returns false. For example, "12345" reports
     * too short even if password2 differs. "123456" and "123456" write "SC+123456" and return
     * writeString's result. Input is not trimmed, so spaces count toward the length.
     */
    boolean validatePassword(String password1,
                                     String password2)

    {
        if (password1.isEmpty())
        {
            Toast.makeText(getActivity(), R.string.validation_error_password_empty, Toast.LENGTH_SHORT).show();
            return false;
        }

        else if (password1.length() < 6)
        {
            Toast.makeText(getActivity(), R.string.validation_error_password_too_short, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (password1.length() > 6)
        {
            Toast.makeText(getActivity(), R.string.validation_error_password_too_long, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!password1.equals(password2))
        {
            Toast.makeText(getActivity(), R.string.validation_error_password_not_match, Toast.LENGTH_SHORT).show();
            return false;
        }
        else

            return BluetoothCore.getInstance().writeString(
                    GattServiceUuids.serviceUuid,
                    GattCharacteristicUuids.dataCharacteristicUuid,
                    "SC+" + password1);


    }
    private void shareApp()
    {

            a.a.a.g.a(getActivity()); // 初始化分享
            a.a.b.c oks = new a.a.b.c();
            oks.a();
            oks.a(getString(R.string.share));
            oks.b(this.getText(R.string.app_share).toString());
            oks.d("https://www.product-site.example");
            // sharePicPath is null if prepareSharePicture has not run yet or its last run failed.
            oks.c(sharePicPath);
            // 启动分享GUI
            oks.a(getActivity());

    }

    /**
     * Prefers external storage when it is mounted and its root exists, and falls back to the app's
     * private files directory. The launcher icon is written there as a quality-100 JPEG.
     */
    final void prepareSharePicture ()
    {
        try
        {
            if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    Environment.getExternalStorageDirectory().exists() )
                sharePicPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/share_pic.jpg";
            else sharePicPath = getActivity().getFilesDir().getAbsolutePath() + "/share_pic.jpg";
            File pathFile = new File(sharePicPath);
            // An existing file is reused as is, so the icon is encoded only when the file is
            // missing at that location.
            if (! pathFile.exists())
            {
                pathFile.createNewFile();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(pathFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }

        }

        catch ( Throwable e )
        {
            // Any failure, including an I/O error or a detached fragment, leaves sharePicPath
            // null.
            e.printStackTrace();
            sharePicPath = null;
        }




    }
    /**
     * Only opens the dialog while the BluetoothCore state is Connected; otherwise it shows a
     * warning toast. The old, new and confirm fields each get their own key listener. Confirm is
     * handled by PasswordConfirmListener and cancel by DismissMoreDialogListener.
     */
    private void showPasswordDialog()
    {
        if (BluetoothCore.getInstance().getState() != ConnectionState.Connected)
        {
            Toast.makeText(getActivity(),
                    R.string.label_warning_disconnected, Toast.LENGTH_SHORT).show();
        }
        else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setTitle(R.string.blt_set_psw);
            dialog.setContentView(R.layout.dialog_renp2);
            EditText oldPasswordInput = (EditText) dialog.findViewById(R.id.tv_content_p0);
            oldPasswordInput.setKeyListener(new MorePinKeyListener(this));

            EditText newPasswordInput = (EditText) dialog.findViewById(R.id.tv_content_p1);
            newPasswordInput.setKeyListener(new MoreCodeKeyListener(this));
            EditText confirmPasswordInput = (EditText) dialog.findViewById(R.id.tv_content_p2);
            confirmPasswordInput.setKeyListener(new MoreNumericKeyListener(this));
            View confirmButton, cancelButton;

            confirmButton = dialog.findViewById(R.id.ble_set_ok);
            confirmButton.setOnClickListener(new PasswordConfirmListener(this, dialog));
            cancelButton = dialog.findViewById(R.id.blt_set_cancle);
            cancelButton.setOnClickListener(new DismissMoreDialogListener(this, dialog));
            // Outside touches no longer close the dialog, so it closes through its buttons or the
            // back key.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        }
    }




    @Override
    public void onReady() {

    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {

    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    /**
     * Runs ConnectedSendRunnable 1.5 s after the connection. The handler used here is the one
     * onViewCreated creates.
     */
    @Override
    public void onConnected(BluetoothGatt gatt) {
        handler.postDelayed(new ConnectedSendRunnable(this), 1500);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device) {

    }

    /**
     * Ignores every characteristic except the config one, and ignores an empty payload. The bytes
     * are decoded with the platform default charset.
     */
    @Override
    public void onDataChanged(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String hexValue, int status, byte[] value, String time, int type) {
        if (characteristic.getUuid().equals(GattCharacteristicUuids.configCharacteristicUuid)) {
            String configData = new String(value);
            if (!configData.isEmpty()) {
                // The text between the first and second '=' becomes password_state. For example,
                // "CODE=1" stores "1", "CODE=ab=cd" stores "ab" and "CODE=" stores "".
                if (configData.contains("CODE=")) {
                    Log.e("datachang", configData);
                    // Limit -1 keeps trailing empty strings, so "CODE=" still yields a parts[1].
                    // Because contains is used rather than a prefix test, an earlier '=' shifts
                    // the field: "A=1;CODE=2" stores "1;CODE".
                    String[] parts = configData.split("=", -1);


                    passwordState = parts[1];
                    Log.i("data2", passwordState);
                    // A fresh editor on the shared AppState preferences; commit writes
                    // synchronously before the callback returns.
                    prefsEditor = AppState.getInstance().getPreferences().edit();
                    prefsEditor.putString("password_state",
                            passwordState);
                    prefsEditor.commit();
                }
            }
        }
    }

    @Override
    public void onCharacteristicWritten(boolean success, BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String message) {

    }

    @Override
    public void onDisconnected(BluetoothGatt gatt, BluetoothDevice device) {

    }

    /**
     * Dispatches on the clicked row's id; ids without a case are ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //rename the device
            case R.id.setting_item_row_0:
                startActivity(new Intent(getActivity(), SettingRenameActivity.class));
                break;


            //show the position on a map
            case R.id.setting_item_row_1:
                // A language ending in "en" with Play services reporting SUCCESS opens
                // LatestPositionActivity. Any other language, or any other Play services result,
                // opens MapActivity, so "zh" always lands on MapActivity.
                String language = AppUtils.getLanguage(getActivity());
                if (language.endsWith("en")) {
                    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
                        // CLEAR_TOP brings back an existing instance in the task and closes the
                        // activities above it, instead of stacking a new copy.
                        startActivity(new Intent(getActivity(), LatestPositionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        startActivity(new Intent(getActivity(), MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }

                } else {
                    startActivity(new Intent(getActivity(), MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;

            //display the introduction of the app.
            case R.id.setting_item_row_2:
                startActivity(new Intent(getActivity(), IntroductionActivity.class));
                break;

            //help
            case R.id.setting_item_row_3:
                startActivity(new Intent(getActivity(), HelpActivity.class));

                break;
            //Tutorial

            case R.id.setting_item_row_4:
                startActivity(new Intent(getActivity(), SettingVedioActivity.class));
                break;

            //Service Page
            case R.id.setting_item_row_5:
                startActivity(new Intent(getActivity(), ServiceActivity.class));
                break;

            //Version Page
            case R.id.setting_item_row_6:
                startActivity(new Intent(getActivity(), VersionActivity.class));
                break;


            case R.id.setting_item_row_7:
                shareApp();
                break;

            //set the device password
            case R.id.setting_item_row_10:


                showPasswordDialog();

                // Written right after the dialog call, whether or not the dialog opened; when
                // disconnected it follows the warning toast.
                BluetoothCore.getInstance().writeString(
                        GattServiceUuids.serviceUuid,
                        GattCharacteristicUuids.dataCharacteristicUuid,
                        "RC");


                break;


        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in rootView because onViewCreated looks up every row and title view through it.
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        return rootView;

    }


    @Override
    public void onStart() {

        super.onStart();
        // The null check keeps repeated onStart calls from adding this fragment as a listener more
        // than once.
        if (bluetoothCore == null) {

            bluetoothCore = BluetoothCore.getInstance();
            bluetoothCore.addListener(this);
        }


    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Registered once in onStart; a destroyed fragment takes no more callbacks.
        if (bluetoothCore != null) {
            bluetoothCore.removeListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The top bar's switch button is hidden on this tab, and the title is set to the settings
        // title.
        rootView.findViewById(R.id.top_actionbar_switch).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.top_actionbar_title_text)).setText(R.string.tab_setting_title);
        rootView.findViewById(R.id.setting_item_row_0).setOnClickListener(this);
        rootView.findViewById(R.id.setting_item_row_10).setOnClickListener(this);

        rootView.findViewById(R.id.setting_item_row_1).setOnClickListener(this);
        rootView.findViewById(R.id.setting_item_row_2).setOnClickListener(this);
        rootView.findViewById(R.id.setting_item_row_3).setOnClickListener(this);
        rootView.findViewById(R.id.setting_item_row_4).setOnClickListener(this);
        rootView.findViewById(R.id.setting_item_row_5).setOnClickListener(this);
        rootView.findViewById(R.id.setting_item_row_6).setOnClickListener(this);
        rootView.findViewById(R.id.setting_item_row_7).setOnClickListener(this);


        AppUtils.getLanguage(getActivity());

        // The Handler binds to the looper of the thread running this method. onStart, which
        // registers for callbacks, comes later in the fragment lifecycle, so this is set before
        // onConnected can post to it.
        handler = new Handler();
        new MoreFragmentThread(this).start();


    }


}
