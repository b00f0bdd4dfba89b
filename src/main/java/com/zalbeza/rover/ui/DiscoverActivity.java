/*
 * Lists BLE devices found by the shared BluetoothCore and lets the user scan, connect by tapping a
 * row and enter a six-digit password. It also reacts to replies on the config characteristic.
 * onCreate registers the activity as a BluetoothCore listener, which onDestroy removes, and loads
 * the saved device set and password state from preferences. Scan, connect and disconnect callbacks
 * refresh the list adapter, and connect and disconnect also post delayed runnables on
 * connectHandler. Replies are handled only while visible is set: CODE= can store a password state,
 * CODE_OK remembers the device, and CODE_NG counts failures and can disconnect.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.ble.BluetoothCallback;
import com.zalbeza.rover.ble.BluetoothCore;
import com.zalbeza.rover.ble.ConnectionState;
import com.zalbeza.rover.ble.GattCharacteristicUuids;

import java.util.HashSet;
import java.util.Set;

/**
 * Display device list-view
 */
public class DiscoverActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BluetoothCallback {

    /**
     * Editor for the app preferences. onDataChanged may replace it with a fresh editor before
     * writing the password state, and later commits go through whichever editor is current.
     */
    private SharedPreferences.Editor prefsEditor;
    DeviceListAdapter adapter;
    /**
     * True between startScan and stopScan. It decides whether the scan button starts or stops a
     * scan.
     */
    private boolean scanning;
    private Button scanButton;

    /**
     * Read only together with errorCount in the CODE_NG branch. Each branch that acts on it clears
     * it, so a later CODE_NG does nothing until it is set again.
     */
    boolean retryPending;
    /**
     * Number of CODE_NG replies, held between 1 and 3 once one arrives. Reaching 3 forgets the
     * device and disconnects.
     */
    int errorCount;
    BluetoothCore bluetoothCore;
    private AlertDialog passwordDialog;
    private Handler startHandler;
    Handler connectHandler;
    boolean visible;
    /**
     * Device strings from BluetoothDevice.toString for devices that passed the password check,
     * persisted under the device_saved key.
     */
    Set savedDevices;
    private SharedPreferences prefs;
    String password;
    /**
     * Loaded from password_state with the default 000000. onDataChanged writes that key but does
     * not update this field.
     */
    String passwordState;
    boolean passwordAsked;
    /**
     * Must be true for a CODE= reply to be compared against password.
     */
    boolean passwordRequired;


    /**
     * Reverses each step of startScan. It is called from the back button and from onBackPressed
     * even when no scan is running.
     */
    private void stopScan() {
        findViewById(R.id.scan_progress_indicator).setVisibility(View.GONE);
        bluetoothCore.stopScan();
        scanning = false;
        scanButton.setText(R.string.label_common_scan);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_device_list);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.scan_button).setOnClickListener(this);
        // BluetoothCore is a shared singleton, so the listener added here must be removed in
        // onDestroy, or callbacks would keep reaching this activity.
        bluetoothCore = BluetoothCore.getInstance();
        bluetoothCore.addListener(this);
        adapter = new DeviceListAdapter(this, this);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        scanButton = (Button) findViewById(R.id.scan_button);
        connectHandler = new Handler();
        startHandler = new Handler();
        prefs = AppState.getInstance().getPreferences();
        savedDevices = new HashSet<String>();
        // A copy of the stored set is kept, since the set that getStringSet returns must not be
        // modified; the copy is later written back whole.
        savedDevices = new HashSet<String>(prefs.getStringSet("device_saved", savedDevices));
        prefs = AppState.getInstance().getPreferences();
        passwordState = prefs.getString("password_state", "000000");
        // One editor is kept for the commits made in onDataChanged.
        prefsEditor = prefs.edit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so config replies that arrive while the screen is paused are ignored in
        // onDataChanged.
        visible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so a pause without a stop does not leave replies ignored.
        visible = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothCore.removeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The refresh runnable, which holds this activity, is posted one second after each start.
        startHandler.postDelayed(new DiscoverRefreshRunnable(this), 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the row index is passed on; BluetoothCore resolves it to a device.
        bluetoothCore.connectToDevice(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back_button: {
                stopScan();
                finish();
                break;
            }
            case R.id.scan_button: {
                // One button toggles both ways, and the scanning flag picks stop or start.
                if (scanning) {
                    stopScan();
                } else {
                    startScan();
                }
                break;
            }
            default:
                break;
        }
    }


    final void startScan() {
        findViewById(R.id.scan_progress_indicator).setVisibility(View.VISIBLE);
        bluetoothCore.startScan();
        // Refreshes the list at once; rows found later arrive through onDeviceFound and
        // onScanResult.
        adapter.notifyDataSetChanged();
        scanning = true;
        scanButton.setText(R.string.label_common_scanning);
    }


    /**
     * Counts each char from 0 to 127 as one column and every other char as two. For example, "ab中"
     * gives 3 + 1 = 4. Null or empty text gives 0.
     */
    public static int displayWidth(String text) {
        int width = 0;
        if (text != null && !"".equals(text)) {
            width += text.length();
            width += countNonLatinChars(text);
        }
        return width;
    }


    public static void applyLengthFilter(Context context, EditText editText,
                                         int length, int resourceId) {
        // setFilters replaces any filters already on the field with this single ByteLengthFilter,
        // passing length as both of its first two arguments.
        editText.setFilters(new InputFilter[]{new ByteLengthFilter(length,
                length, context, resourceId)});
    }

    public static int countNonLatinChars(String text) {
        int count = 0;
        for (char c : text.toCharArray()) {
            // Casting to byte keeps the low 8 bits, and casting back sign-extends, so only chars 0
            // to 127 come back unchanged. For example, 'é' (0xE9) becomes 0xFFE9 and is counted.
            if ((char) (byte) c != c) {
                ++count;
            }
        }
        return count;
    }


    final void showPasswordDialog() {
        // Only one password dialog is kept. The old one is dismissed before the connection check,
        // so a dropped link leaves no dialog open.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
        if (BluetoothCore.getInstance().getState() != ConnectionState.Connected) {
            return;
        }
        EditText editText = new EditText(this);
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Keys come through DiscoverDigitKeyListener, and applyLengthFilter caps input at 6 with
        // passwd_length_tip as the message resource.
        editText.setKeyListener(new DiscoverDigitKeyListener(
                this));
        applyLengthFilter(getApplicationContext(), editText, 6,
                R.string.passwd_length_tip);
        // Cancel goes to DiscoverResetDialogListener, and OK goes to
        // DiscoverPasswordDialogListener, which receives the field so it can read the entry.
        passwordDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.blt_set_repassword).setCancelable(true)
                .setIcon(R.drawable.dialog_warming).setView(editText)
                .setNegativeButton(android.R.string.cancel,
                        new DiscoverResetDialogListener(this))
                .setPositiveButton(android.R.string.ok,
                        new DiscoverPasswordDialogListener(this,
                                editText)).create();
        passwordDialog.show();
    }


    @Override
    public void onBackPressed() {
        // Stops scanning so it does not go on after the screen is left.
        stopScan();
        super.onBackPressed();
    }

    @Override
    public void onReady() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScanResult(BluetoothDevice device,
                             int rssi, byte[] scanRecord) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConnected(BluetoothGatt gatt) {
        // Work on the new connection is deferred 1.5 s to DiscoverConnectedRunnable, which
        // receives the gatt.
        connectHandler.postDelayed(new DiscoverConnectedRunnable(
                this, gatt), 1500);
    }

    @Override
    public void onDisconnected(BluetoothGatt gatt,
                                   BluetoothDevice device) {
        adapter.notifyDataSetChanged();
        // After the list refresh, DiscoverReloadRunnable runs 2 s later on the same handler.
        connectHandler
                .postDelayed(new DiscoverReloadRunnable(this), 2000);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt,
                                BluetoothDevice device) {
    }

    @Override
    public void onDataChanged(BluetoothGatt gatt,
                                     BluetoothDevice device,
                                     BluetoothGattService service,
                                     BluetoothGattCharacteristic characteristic,
                                     String hexValue, int status,
                                     byte[] value,
                                     String time, int type) {
        // Only replies on the config characteristic are handled; all others are ignored.
        if (characteristic.getUuid().equals(
                GattCharacteristicUuids.configCharacteristicUuid)) {
            if (visible) {
                // The reply bytes are decoded with the platform default charset.
                String data = new String(value);
                if (passwordRequired && data.contains("CODE=")) {
                    Log.e("datachang", data);
                    // "CODE=123456" splits into "CODE" and "123456", and "CODE=" into "CODE" and "".
                    // On a match with password, the second part is stored as "password_state".
                    String[] parts = data.split("=", -1);
                    String code = parts[1];
                    Log.i("data2", code);
                    if (password.equals(code)) {
                        prefsEditor = AppState.getInstance()
                                .getPreferences().edit();
                        prefsEditor.putString("password_state",
                                code);
                        prefsEditor.commit();
                    }
                }
                // Checked whether or not the CODE= branch ran. An exact CODE_OK shows a success
                // toast.
                if (data.equals("CODE_OK")) {
                    Toast.makeText(getApplicationContext(),
                            R.string.toast_conect_success, Toast.LENGTH_SHORT).show();
                    // A device is saved only once. All addresses the core holds as selected are
                    // then added to the saved set, and the set is committed.
                    if (!savedDevices.contains(device.toString())) {
                        Log.i("siteno", savedDevices + "");
                        bluetoothCore.addSelectedAddress(
                                device.toString());
                        Log.i("device.tostring", device.toString());
                        Log.i("bluetoothCore.getDevicesage()",
                                bluetoothCore.getSelectedAddresses() + "");
                        savedDevices.addAll(bluetoothCore
                                .getSelectedAddresses());
                        prefsEditor.putStringSet("device_saved",
                                savedDevices);
                        prefsEditor.commit();
                    }
                } else if (data.equals("CODE_NG")) {
                    Log.e("receive", "CODE_NG");
                    // Starting from 0, the first CODE_NG gives 1, the second 2 and the third 3.
                    // Later ones stay at 3 because of the clamp.
                    errorCount = (1 + errorCount);
                    if (errorCount > 3) {
                        errorCount = 3;
                    }
                    if (errorCount == 0) {
                        showPasswordDialog();
                        Toast.makeText(getApplicationContext(),
                                R.string.error_passwd, Toast.LENGTH_SHORT).show();
                    } else {
                        // The first and second failures reopen the password dialog with an error
                        // toast, but only while retryPending is set.
                        if ((errorCount == 1) && (retryPending)) {
                            retryPending = false;
                            showPasswordDialog();
                            Toast.makeText(getApplicationContext(),
                                    R.string.error_passwd, Toast.LENGTH_SHORT).show();
                        } else if ((errorCount == 2) && (retryPending)) {
                            retryPending = false;
                            showPasswordDialog();
                            Toast.makeText(getApplicationContext(),
                                    R.string.error_passwd, Toast.LENGTH_SHORT).show();
                        } else if ((errorCount == 3) && (retryPending)) {
                            // On the third failure the device is removed from the saved set and
                            // the set is committed. The link is then dropped, passwordAsked is
                            // cleared and the list redrawn.
                            retryPending = false;
                            savedDevices.remove(device.toString());
                            prefsEditor.putStringSet("device_saved",
                                    savedDevices);
                            prefsEditor.commit();
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.label_warning_disconnected_error_pswd,
                                    0).show();
                            bluetoothCore.disconnectGatt();
                            passwordAsked = false;
                            adapter.notifyDataSetChanged();
                        }
                    }

                }

            }
        }
    }


    @Override
    public void onCharacteristicWritten(boolean success,
                                      BluetoothGatt gatt,
                                      BluetoothDevice device,
                                      BluetoothGattService service,
                                      BluetoothGattCharacteristic characteristic,
                                      String message) {
    }

}
