/*
 * Runs the main dashboard screen for a Bluetooth-connected vehicle. It registers itself with
 * BluetoothCore as a BluetoothCallback and turns notification bytes from the config characteristic
 * into battery, speed, speed-mode, lock, lamp, power and mileage displays. Button presses write
 * fixed command strings to the data characteristic. Connection events enable or disable the
 * controls, start or stop LocationService, and save the total mileage to shared preferences, while
 * a password exchange over the same characteristic counts wrong-code replies. onViewCreated must
 * run first: it creates the handler, the preferences editor and the view references, and the
 * Bluetooth listener is only registered later, in onStart.
 */
package com.zalbeza.rover.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.ble.BackKey;
import com.zalbeza.rover.ble.BluetoothCallback;
import com.zalbeza.rover.ble.BluetoothCore;
import com.zalbeza.rover.ble.ConnectionState;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;
import com.zalbeza.rover.service.LocationService;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

/**
 * One fragment acts as click listener, touch listener and Bluetooth callback, so every UI event
 * and every GATT event ends up in this class and works on the same fields.
 */
public class MainFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener, BluetoothCallback {

	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static MainFragment instance;
	private SharedPreferences preferences;
	private View rootView;
	private DashboardView dashboardView;
	private ValueAnimator pinAnimator;
	private LinearLayout backgroundLayout;
	/**
	 * Six drawables in rising battery order, filled in onViewCreated and indexed by a clamped
	 * percentage divided by 20, so valid indexes run from 0 to 5.
	 */
	private int[] batteryIcons;
	private boolean initialized;
	/**
	 * Set by both connection-loss dialogs, and onDisconnected checks it so that no second
	 * disconnect dialog is stacked on one that is already showing.
	 */
	boolean disconnectDialogShown;

	private boolean lampOn;
	private boolean lockOn;
	/**
	 * Set the first time each battery warning dialog opens, so that later battery frames below the
	 * threshold do not open it again while the flag stays true.
	 */
	private boolean lowBatteryWarned;
	private boolean criticalBatteryWarned;
	/**
	 * Created in onViewCreated; onConnected and onDisconnected post delayed runnables on it, so
	 * those callbacks depend on the view having been created first.
	 */
	Handler handler;
	SharedPreferences.Editor prefsEditor;
	BluetoothCore bluetoothCore;
	boolean passwordRequired;
	boolean passwordAsked;
	String password;
	Set savedDevices;
	String savedPasswordState;
	/**
	 * Number of CODE_NG replies seen, capped at 4 in onDataChanged; the value picks which reaction
	 * a wrong code gets.
	 */
	int passwordErrorCount;
	private AlertDialog passwordDialog;
	/**
	 * True only between onResume and onPause; it gates the password reply handling in
	 * onDataChanged.
	 */
	boolean isResumed;
	/**
	 * Checked and cleared before each retry dialog on the second, third and fourth wrong code, so
	 * each wrong-code reply is answered once per time this flag is set elsewhere.
	 */
	boolean passwordRetryAllowed;
	/**
	 * Last lock or work mode decoded from a 0xd1 status byte, exposed through getVehicleState;
	 * unknown status bytes leave it unchanged.
	 */
	private WorkMode vehicleState;


	private double distance = 0.0;
	/**
	 * Total distance in kilometres. It is loaded from the "total_mileage" preference, overwritten
	 * by 0xb3 mileage frames, and written back on disconnect and on destroy.
	 */
	float totalMileage = 0.0f;
	private String backgroundState = null;
	/**
	 * Copy of the last total mileage decoded from a frame; it replaces totalMileage before saving
	 * only when it is non-zero, so a frame-less session keeps the loaded value.
	 */
	private float currentMileage = 0.0f;
	/**
	 * Lets the connect-success toast show once per connection: the first CODE_OK clears it and
	 * onDisconnected sets it again.
	 */
	private boolean connectSuccessPending = true;

	/**
	 * Posted 20 seconds after the view is created; what it does depends on
	 * MainFragmentMileageSaver, which receives this fragment.
	 */
	private Runnable mileageSaver = new MainFragmentMileageSaver(this);

	/**
	 * Returns the string length plus one extra for each character above code point 127, so null or
	 * empty gives 0 and "aé" gives 2 + 1 = 3.
	 */
	public static int utf8Length(String charSequence) {
		return charSequence != null && !"".equals(charSequence) ? charSequence.length()
				+ countNonAsciiChars(charSequence) : 0;
	}

	/**
	 * BigInteger with signum 1 reads the bytes as one unsigned big-endian number, so leading zero
	 * bytes and leading zero nibbles are dropped: {0x0A, 0xFF} gives "aff", and an empty array
	 * gives "0".
	 */
	public static String toHex(byte[] bytes) {
		BigInteger bi = new BigInteger(1, bytes);
		return bi.toString(16);
	}

	/**
	 * setFilters replaces every input filter already on the field with a single LengthLimitFilter,
	 * built from maxSize twice, the context and the message resource id.
	 */
	public static void limitInputLength(Context context, EditText editText,
			int maxSize, int errorMessageId) {
		editText.setFilters(new InputFilter[] { new LengthLimitFilter(maxSize,
				maxSize, context, errorMessageId) });
	}

	/**
	 * Walks every char of the string, so a null argument throws; utf8Length screens out null and
	 * empty first.
	 */
	public static int countNonAsciiChars(String charSequence) {
		int result = 0;
		char[] chars = charSequence.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Narrowing to byte keeps the low 8 bits and widening back sign-extends them, so only
			// chars 0 to 127 survive the round trip. 'A' stays 'A', but 'é' (233) becomes 0xFFE9
			// and is counted.
			if ((char) (byte) chars[i] != chars[i]) {
				result++;
			}
		}
		return result;
	}


	/**
	 * Creates the fragment on the first call and returns that same object afterwards; the check is
	 * not synchronized.
	 */
	public static MainFragment getInstance() {
		if(instance == null) {
			instance = new MainFragment();
		}
		return instance;
	}

	/**
	 * Shows the lower-threshold battery warning; the OK button uses DismissDialogListener with
	 * this fragment and the dialog.
	 */
	private void showLowBatteryDialog() {
		// The flag is set before the dialog appears, so a burst of battery frames opens only one
		// dialog.
		lowBatteryWarned = true;
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.setTitle(R.string.warming_low_battery);
		((TextView)dialog.findViewById(R.id.tv_alam_text)).setText(R.string.lowBattery);
		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new DismissDialogListener(this, dialog));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Same confirm layout and title as the low-battery dialog but with the lowBattery2 text, and
	 * the OK button uses CloseDialogListener instead.
	 */
	private void showCriticalBatteryDialog() {
		criticalBatteryWarned = true;
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.setTitle(R.string.warming_low_battery);
		((TextView)dialog.findViewById(R.id.tv_alam_text)).setText(R.string.lowBattery2);
		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new CloseDialogListener(this, dialog));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The OK button goes to ExitAppListener; onDisconnected shows this when the Bluetooth adapter
	 * is missing or turned off.
	 */
	private void showBluetoothOffDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(getString(R.string.label_common_okay),
				new ExitAppListener(this));
		builder.setTitle(getString(R.string.label_common_alert));
		builder.setMessage(R.string.toast_Disconnected_bc);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Setting the shared flag makes the check in onDisconnected skip showDisconnectDialog, so
		// only one of the two alerts appears for a single disconnect.
		disconnectDialogShown = true;
	}


	/**
	 * Plain connection-lost alert whose OK button runs DisconnectDialogListener.
	 */
	private void showDisconnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(getString(R.string.label_common_okay),
				new DisconnectDialogListener(this));
		builder.setTitle(getString(R.string.label_common_alert));
		builder.setMessage(R.string.toast_Disconnected);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		disconnectDialogShown = true;
	}

	/**
	 * Builds a fresh password prompt each time it is called, so the wrong-code branches in
	 * onDataChanged can call it repeatedly.
	 */
	final void showPasswordDialog() {
		// Closes any earlier prompt before the connection check, so a stale dialog goes away even
		// when no new one is built.
		if (passwordDialog != null) {
			passwordDialog.dismiss();
		}

		// Without an active connection no prompt is shown, since an entered code could not be
		// sent.
		if (bluetoothCore.getState() != ConnectionState.Connected) return;

		EditText editText = new EditText(getActivity());
		editText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Key input goes through MainDigitKeyListener, and the length filter below caps the text
		// at 6 characters, showing passwd_length_tip when the cap is hit.
		editText.setKeyListener(new MainDigitKeyListener(this));
		limitInputLength(getActivity(), editText, 6, R.string.passwd_length_tip);

		passwordDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.blt_set_repassword).setCancelable(true)
				.setIcon(R.drawable.dialog_warming).setView(editText)
				.setNegativeButton(android.R.string.cancel,
						new ResetDialogListener(this))
				.setPositiveButton(android.R.string.ok,
						new MainFragmentPasswordDialogListener(this, editText))
				.create();
		// Touching outside does not close the prompt; the back key can still cancel it, since
		// setCancelable(true) was applied.
		passwordDialog.setCanceledOnTouchOutside(false);
		passwordDialog.show();
	}

	@Override
	public void onReady() {
	}

	/**
	 * Animates the small dashboard pin to the given angle over 500 ms. With a single value,
	 * ofFloat animates from the view's current rotation, so each call moves from wherever the pin
	 * now points.
	 */
	public void rotatePointer(int rotate) {
		 // A new animator is built and kept on every call; the field holds only the latest one.
		 pinAnimator =
				 ObjectAnimator.ofFloat(
		                (ImageView)rootView.findViewById(R.id.dash_little_pin),
		                "rotation",
		                rotate).setDuration(500);
		 pinAnimator.start();
	}

	@Override
	public void onDeviceFound(BluetoothDevice device) {

	}

	@Override
	public void onScanResult(BluetoothDevice device, int rssi,
			byte[] scanRecord) {

	}

	@Override
	public void onConnected(BluetoothGatt gatt) {
		// LocationService runs only while a device is connected; onDisconnected stops it again.
		Intent serviceStart = new Intent(getActivity(), LocationService.class);
		getActivity().startService(serviceStart);
		// After a 1500 ms delay, ConnectedGattRunnable receives this fragment and the gatt.
		handler.postDelayed(new ConnectedGattRunnable(this, gatt), 1500);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device) {
				// The three controls, which stay disabled from onViewCreated onward, become usable
				// only once the vehicle's services are known.
				rootView.findViewById(R.id.main_lowspeed).setEnabled(true);
				rootView.findViewById(R.id.main_lamp_button).setEnabled(true);
				rootView.findViewById(R.id.main_lock).setEnabled(true);
				// Scanning stops once a device is connected and its services are discovered;
				// onDisconnected starts it again.
				bluetoothCore.stopScan();
				dashboardView.showConnected();
				// The gauge takes the raw speed byte minus 170, so -170 is the reading for speed
				// byte 0, as in onStart.
				dashboardView.setSpeedValue(-170);
				((ImageView) rootView.findViewById(R.id.main_lock_view)).setImageResource(R.drawable.main_lock_off_hihg);


	}

	@Override
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public void onDataChanged(BluetoothGatt gatt, BluetoothDevice device,
			BluetoothGattService service,
			BluetoothGattCharacteristic characteristic, String hexValue,
			int status, byte[] value, String time, int type) {
		// Only notifications from the config characteristic are handled; any other characteristic
		// is ignored entirely.
		if (characteristic.getUuid().equals(
				GattCharacteristicUuids.configCharacteristicUuid)) {

			// Hex text is used only for logging; for example {0x00, 0xAA} logs "aa", because toHex
			// drops leading zeros.
			String hex = toHex(value);
			Log.i("dataChanged", hex + "");
			// Password replies are handled only between onResume and onPause. The binary frame
			// decoding below runs either way.
			if (this.isResumed) {

				// Decodes the raw bytes with the platform default charset, so text replies can be
				// matched against the fixed reply strings below.
				String reply = new String(value);
				if(passwordRequired && reply.contains("CODE=")){
					// The -1 limit keeps trailing empty fields, so "CODE=" splits into "CODE" and
					// "", and splits[1] then exists as an empty string.
					String[] splits = reply.split("=", -1);
					String code = splits[1];
					// The code is stored under "password_state" only when it matches the password
					// field. This reassigns prefsEditor to a new editor from AppState, which the
					// CODE_OK and CODE_NG branches go on to use.
					if(password.equals(code)) {
						prefsEditor = AppState.getInstance().getPreferences().edit();
						prefsEditor.putString("password_state",code);
						prefsEditor.commit();
					}
				}
					// Both reply checks use exact string equality, so a reply with extra bytes
					// matches neither CODE_OK nor CODE_NG.
					if (reply.equals("CODE_OK")) {
						// Toast once per connection; the flag is set back to true in
						// onDisconnected.
						if (connectSuccessPending) {
							Toast.makeText(getActivity(), R.string.toast_conect_success,Toast.LENGTH_SHORT).show();
							connectSuccessPending = false;
						}
						// A device joins the saved set, through BluetoothCore's selected
						// addresses, only when a CODE_OK arrives and its toString form is not
						// stored yet. The whole selected-address list is merged in and committed
						// to "device_saved".
						if (!savedDevices.contains(device.toString())){
							Log.i("siteno", savedDevices + "");
							bluetoothCore.addSelectedAddress(device.toString());
							Log.i("device.tostring", device.toString());
							Log.i("bluetoothCore.getDevicesage()", bluetoothCore.getSelectedAddresses() + "");
							savedDevices.addAll(bluetoothCore.getSelectedAddresses());
							prefsEditor.putStringSet("device_saved", savedDevices);
							prefsEditor.commit();
						}

					} else if (reply.equals("CODE_NG")) {
						Log.e("receive","CODE_NG");
						// Each CODE_NG raises the counter, and the cap keeps it at 4. From then on
						// every further CODE_NG reaches the fourth-error branch again.
						passwordErrorCount = passwordErrorCount + 1;
						if (passwordErrorCount > 4){
							passwordErrorCount = 4;
						}
						Log.e("",passwordErrorCount + "");
						// First wrong code: the prompt reopens at once, with no toast and no check
						// of passwordRetryAllowed.
						if (passwordErrorCount == 1) {
							showPasswordDialog();
						} else if (passwordErrorCount == 2) {
							// Second and third wrong codes reopen the prompt and show
							// error_passwd, but only when a retry was allowed; the flag is cleared
							// first, so one allowance answers one reply.
							if (passwordRetryAllowed == true) {
								passwordRetryAllowed = false;
								showPasswordDialog();
								Toast.makeText(getActivity(),
										R.string.error_passwd, Toast.LENGTH_SHORT)
										.show();
							}
						} else if (passwordErrorCount == 3) {
							if (passwordRetryAllowed == true) {
								passwordRetryAllowed = false;
								showPasswordDialog();
								Toast.makeText(getActivity(),
										R.string.error_passwd, Toast.LENGTH_SHORT)
										.show();
							}
						} else if (passwordErrorCount == 4) {
							// Fourth wrong code, reached again after the counter is capped: the
							// device is forgotten and the link is dropped, if a retry was allowed.
							if (passwordRetryAllowed == true) {
								passwordRetryAllowed = false;
								// The device's toString form is removed from the saved set, which
								// is then committed, so the device is no longer listed under
								// "device_saved".
								savedDevices.remove(device.toString());
								prefsEditor.putStringSet("device_saved", savedDevices);
								prefsEditor.commit();

								Toast.makeText(getActivity(),
										R.string.label_warning_disconnected_error_pswd, Toast.LENGTH_SHORT)
										.show();
									// Disconnecting leads to onDisconnected through BluetoothCore;
									// passwordAsked is cleared so the password step can start over
									// on a later connection.
									bluetoothCore.disconnect();
									passwordAsked = false;
							}
						}

					}
			}

			// A four-byte frame is start byte 170, a type byte, a value byte and end byte 187. The
			// type byte in value[1] picks the display to update from value[2].
			if (value.length==4 && (0xFF & value[0]) == 170 && (0xFF & value[3]) == 187) {

				int data0 = 0xFF & value[1]; //second byte
				int data1 = 0xFF & value[2]; //third byte
				switch (data0) {
					case 0xa1:
						// Because of the 0xFF mask the byte is already 0 to 255, so only the upper
						// clamp to 100 can apply. For example, 57 gives icon index 57 / 20 = 2,
						// the third drawable, while the text shows the unclamped byte.
						int batteryLevel = data1 < 0 ? 0 : data1 > 100 ? 100
								: data1;
						((TextView) rootView
								.findViewById(R.id.dashboard_battary_value))
								.setText(data1 + "%");
						((ImageView) rootView
								.findViewById(R.id.dashboard_battary_view))
								.setImageResource(batteryIcons[batteryLevel / 20]);
						// The lower threshold is checked first, so a level of 20 opens only the
						// low-battery dialog and 27 opens only the lowBattery2 dialog. Each opens
						// at most once while its flag stays set.
						if (batteryLevel < 25) {
							if (!lowBatteryWarned) {
								showLowBatteryDialog();
							}
						} else if (batteryLevel < 30) {
							if (!criticalBatteryWarned) {
								showCriticalBatteryDialog();
							}
						}
						break;
					// Speed is sent in tenths, so 125 shows "12.5", and the gauge gets 125 - 170 =
					// -45.
					case 0xb1:
						((TextView) rootView
								.findViewById(R.id.dash_speed_value))
								.setText(String.format("%.1f", data1 / 10.0f));
						dashboardView.setSpeedValue(data1-170);
						break;
					case 0xc1:

						// Mode is clamped to 1..3: 0 counts as 1, and anything above 3 counts as
						// 3. Mode 3 shows main_button_hid in red, mode 2 main_button_mid in green,
						// and mode 1 main_button_low in color_normal.
						int speedMode = data1 < 1 ? 1 : data1 > 3 ? 3
								: data1;
						if (speedMode==3) {
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setText(R.string.main_button_hid);
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setTextColor(Color.RED);
						} else {
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setText(speedMode==1?R.string.main_button_low:R.string.main_button_mid);
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setTextColor(speedMode==1?getResources().getColor(R.color.color_normal):Color.GREEN);
						}
						rootView.findViewById(R.id.main_button_text_modle).setEnabled(true);

						break;
					// Lock status comes from value[2]. 0x10 means locked (Weiting, lock icons
					// off); 0x40, 0x80, 0x60, 0xe0 and 0x45 each pick a different WorkMode but the
					// same unlocked icons. Any other byte changes nothing.
					case 0xd1:
						if ((value[2] & 0xff) == 0x10) {
							vehicleState = WorkMode.Weiting;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_lock_off_disconnect);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_off);
							lockOn = false;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_off);
						} else if ((value[2] & 0xff) == 0x40) {
							vehicleState = WorkMode.Driving;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if ((value[2] & 0xff) == 0x80) {
							vehicleState = WorkMode.Pulling;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if ((value[2] & 0xff) == 0x60) {
							vehicleState = WorkMode.Protecting;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if ((value[2] & 0xff) == 0xe0) {
							vehicleState = WorkMode.Controling;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if ((value[2] & 0xff) == 0x45) {
							vehicleState = WorkMode.NobodyWeiting;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						}

						break;
					// Lamp byte is clamped to 1..2; only 1 counts as on and sets the lamp and
					// button icons to their on images.
					case 0xe2:
						int lampState = data1 < 1 ? 1 : data1 > 2 ? 2
								: data1;
						((ImageView) rootView.findViewById(R.id.main_lamp))
								.setImageResource(lampState == 1 ? R.drawable.main_lamp_on
										: R.drawable.main_lamp_off);
						((ImageView) rootView
								.findViewById(R.id.main_lamp_button))
								.setImageResource(lampState == 1 ? R.drawable.main_on
										: R.drawable.main_off);
						lampOn = lampState == 1;
						break;
					// Power text is data1 * 3.6 W, for example 50 shows "180.0W". The pin angle
					// uses integer division before scaling, so 33 shows "118.8W" but turns the pin
					// to (int)(118 * 0.54) = 63 degrees.
					case 0xe3:
						((TextView) rootView
								.findViewById(R.id.dashboard_currentpower_value))
								.setText(String.format("%.1fW", data1*360/100.0f));
						rotatePointer((int)((data1*360/100)*0.54));
						break;
					default:
						break;
				}
			} else if (value.length==5 && (0xFF & value[0]) == 170
					&& (0xFF & value[4]) == 187) {
				// A five-byte frame is 170, type, two mileage bytes and 187. 0xb2 updates current
				// mileage and 0xb3 total mileage.
				int data0 = 0xFF & value[1]; //second byte
				// Big-endian 16-bit value in tenths of a km: bytes 0x01 and 0x2C give 300, shown
				// as "30.0km", so the largest value is 6553.5 km.
				int mileage = ((value[2]&0xFF)<< 8) | (value[3]&0xFF);
				switch (data0) {
					case 0xb2:
						((TextView) rootView.findViewById(R.id.dashboard_current_milage_value)).setText(String.format("%.1fkm", mileage/10.0f));
						break;
					case 0xb3:
						((TextView) rootView.findViewById(R.id.dashboard_total_milage_value)).setText(String.format("%.1fkm", mileage/10.0f));
						// A 0xb3 frame sets both totals, so the value decoded here is what
						// onDisconnected and onDestroy save.
						totalMileage = mileage/10.0f;
						currentMileage = totalMileage;
						break;
					default:
						break;
				}
			} else if (value.length==8 && (0xFF & value[0]) == 170
					&& (0xFF & value[3]) == 187 && (0xFF & value[4]) == 170) {
				// An eight-byte frame is two four-byte frames back to back. The first is decoded
				// from value[1] and value[2], the second from value[5] and value[6]; value[7] is
				// not checked. Unlike the four-byte case, battery values here never open a warning
				// dialog.
				int data0 = 0xFF & value[1]; //second byte
				int data1 = 0xFF & value[2]; //third byte
				int data4 = 0xFF & value[5]; //sixth byte
				int data5 = 0xFF & value[6]; //seventh byte
				switch (data0) {
					// Same handling as the four-byte battery case, apart from the warning dialogs.
					case 0xa1:
						int batteryLevel = data1 < 0 ? 0 : data1 > 100 ? 100
								: data1;
						((TextView) rootView
								.findViewById(R.id.dashboard_battary_value))
								.setText(data1 + "%");
						((ImageView) rootView
								.findViewById(R.id.dashboard_battary_view))
								.setImageResource(batteryIcons[batteryLevel / 20]);
						break;
					case 0xb1:
						((TextView) rootView
								.findViewById(R.id.dash_speed_value))
								.setText(String.format("%.1f", data1 / 10.0f));
						dashboardView.setSpeedValue(data1-170);
						break;
					case 0xc1:

						int speedMode = data1 < 1 ? 1 : data1 > 3 ? 3
								: data1;
						if (speedMode==3) {
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setText(R.string.main_button_hid);
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setTextColor(Color.RED);
						} else {
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setText(speedMode==1?R.string.main_button_low:R.string.main_button_mid);
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setTextColor(speedMode==1?getResources().getColor(R.color.color_normal):Color.GREEN);
						}
						break;
					case 0xd1:
						if ((value[2] & 0xff) == 0x10) {
							vehicleState = WorkMode.Weiting;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_lock_off_disconnect);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_off);
							lockOn = false;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_off);
						} else if ((value[2] & 0xff) == 0x40) {
							vehicleState = WorkMode.Driving;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if ((value[2] & 0xff) == 0x80) {
							vehicleState = WorkMode.Pulling;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if ((value[2] & 0xff) == 0x60) {
							vehicleState = WorkMode.Protecting;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if ((value[2] & 0xff) == 0xe0) {
							vehicleState = WorkMode.Controling;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if ((value[2] & 0xff) == 0x45) {
							vehicleState = WorkMode.NobodyWeiting;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						}

						break;
					case 0xe2:
						int lampState = data1 < 1 ? 1 : data1 > 2 ? 2
								: data1;
						((ImageView) rootView.findViewById(R.id.main_lamp))
								.setImageResource(lampState == 1 ? R.drawable.main_lamp_on
										: R.drawable.main_lamp_off);
						((ImageView) rootView
								.findViewById(R.id.main_lamp_button))
								.setImageResource(lampState == 1 ? R.drawable.main_on
										: R.drawable.main_off);
						lampOn = lampState == 1;
						break;
					case 0xe3:
						((TextView) rootView
								.findViewById(R.id.dashboard_currentpower_value))
								.setText(String.format("%.1fW", data1*360/100.0f));
						rotatePointer((int)((data1*360/100)*0.54));
						break;
					default:
						break;
				}

				// Second half of the eight-byte frame: the type byte is value[5] and the data byte
				// value[6], with the same displays as the first half. When both halves carry the
				// same type, the second one wins.
				switch (data4) {

					case 0xa1:
						int batteryLevel = data5 < 0 ? 0 : data5 > 100 ? 100
								: data5;
						((TextView) rootView
								.findViewById(R.id.dashboard_battary_value))
								.setText(data5 + "%");
						((ImageView) rootView
								.findViewById(R.id.dashboard_battary_view))
								.setImageResource(batteryIcons[batteryLevel / 20]);
						break;
					case 0xb1:
						((TextView) rootView
								.findViewById(R.id.dash_speed_value))
								.setText(String.format("%.1f", data5 / 10.0f));
						dashboardView.setSpeedValue(data5-170);
						break;
					case 0xc1:

						int speedMode = data5 < 1 ? 1 : data5 > 3 ? 3
								: data5;
						if (speedMode==3) {
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setText(R.string.main_button_hid);
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setTextColor(Color.RED);
						} else {
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setText(speedMode==1?R.string.main_button_low:R.string.main_button_mid);
							((TextView) rootView
									.findViewById(R.id.main_button_text_modle))
									.setTextColor(speedMode==1?getResources().getColor(R.color.color_normal):Color.GREEN);
						}
						break;
					// The lock status is read from data5, the second half's value byte, with the
					// same byte-to-mode table as the first half.
					case 0xd1:
						if (data5 == 0x10) {
							vehicleState = WorkMode.Weiting;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_lock_off_disconnect);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_off);
							lockOn = false;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_off);
						} else if (data5 == 0x40) {
							vehicleState = WorkMode.Driving;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if (data5 == 0x80) {
							vehicleState = WorkMode.Pulling;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if (data5 == 0x60) {
							vehicleState = WorkMode.Protecting;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if (data5 == 0xe0) {
							vehicleState = WorkMode.Controling;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						} else if (data5 == 0x45) {
							vehicleState = WorkMode.NobodyWeiting;
							((ImageView) rootView
									.findViewById(R.id.main_lock_view))
									.setImageResource(R.drawable.main_unlock_on);
							((ImageView) rootView.findViewById(R.id.main_lock))
									.setImageResource(R.drawable.main_on);
							lockOn = true;
							((TextView) rootView.findViewById(R.id.main_lock_text))
									.setText(R.string.main_lamp_on);
						}

						break;
					case 0xe2:
						int lampState = data5 < 1 ? 1 : data5 > 2 ? 2
								: data5;
						((ImageView) rootView.findViewById(R.id.main_lamp))
								.setImageResource(lampState == 1 ? R.drawable.main_lamp_on
										: R.drawable.main_lamp_off);
						((ImageView) rootView
								.findViewById(R.id.main_lamp_button))
								.setImageResource(lampState == 1 ? R.drawable.main_on
										: R.drawable.main_off);
						lampOn = lampState == 1;
						break;
					case 0xe3:
						((TextView) rootView
								.findViewById(R.id.dashboard_currentpower_value))
								.setText(String.format("%.1fW", data5*360/100.0f));
						rotatePointer((int)((data5*360/100)*0.54));
						break;
					default:
						break;
				}
			} else if (value.length==9){
				// A nine-byte frame is a five-byte mileage frame plus a four-byte status frame, in
				// either order. The end byte at index 4 is tested first, so a frame that fits both
				// layouts is read as mileage first.
				int data0;
				// Mileage first: value[1] is the mileage type, value[2..3] the distance, value[6]
				// the status type and value[7] its data. value[5] and value[8] are not checked.
				if ((0xFF & value[0]) == 170 && (0xFF & value[4]) == 187) {
					data0 = 0xFF & value[1];
					int data6 = 0xFF & value[6];
					Log.e("v6", data6+" ");
					int data7 = 0xFF & value[7];
					int mileage = ((value[2]&0xFF)<< 8) | (value[3]&0xFF);
					switch (data0) {
						case 0xb2:
							((TextView) rootView.findViewById(R.id.dashboard_current_milage_value)).setText(String.format("%.1fkm", mileage/10.0f));
							break;
						case 0xb3:
							((TextView) rootView.findViewById(R.id.dashboard_total_milage_value)).setText(String.format("%.1fkm", mileage/10.0f));
							totalMileage = mileage/10.0f;
							currentMileage = totalMileage;
							break;
						default:
							break;
					}
					// Status half of the mileage-first layout; 0xd1 reads the lock byte from
					// value[7], so it agrees with data7.
					switch (data6) {
						case 0xa1:
							int batteryLevel = data7 < 0 ? 0 : data7 > 100 ? 100
									: data7;
							((TextView) rootView
									.findViewById(R.id.dashboard_battary_value))
									.setText(data7 + "%");
							((ImageView) rootView
									.findViewById(R.id.dashboard_battary_view))
									.setImageResource(batteryIcons[batteryLevel / 20]);
							break;
						case 0xb1:
							((TextView) rootView
									.findViewById(R.id.dash_speed_value))
									.setText(String.format("%.1f", data7 / 10.0f));
							dashboardView.setSpeedValue(data7-170);
							break;
						case 0xc1:

							int speedMode = data7 < 1 ? 1 : data7 > 3 ? 3
									: data7;
							if (speedMode==3) {
								((TextView) rootView
										.findViewById(R.id.main_button_text_modle))
										.setText(R.string.main_button_hid);
								((TextView) rootView
										.findViewById(R.id.main_button_text_modle))
										.setTextColor(Color.RED);
							} else {
								((TextView) rootView
										.findViewById(R.id.main_button_text_modle))
										.setText(speedMode==1?R.string.main_button_low:R.string.main_button_mid);
								((TextView) rootView
										.findViewById(R.id.main_button_text_modle))
										.setTextColor(speedMode==1?getResources().getColor(R.color.color_normal):Color.GREEN);
							}
							break;
						case 0xd1:
							if ((value[7] & 0xff) == 0x10) {
								vehicleState = WorkMode.Weiting;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_lock_off_disconnect);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_off);
								lockOn = false;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_off);
							} else if ((value[7] & 0xff) == 0x40) {
								vehicleState = WorkMode.Driving;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_unlock_on);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_on);
								lockOn = true;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_on);
							} else if ((value[7] & 0xff) == 0x80) {
								vehicleState = WorkMode.Pulling;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_unlock_on);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_on);
								lockOn = true;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_on);
							} else if ((value[7] & 0xff) == 0x60) {
								vehicleState = WorkMode.Protecting;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_unlock_on);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_on);
								lockOn = true;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_on);
							} else if ((value[7] & 0xff) == 0xe0) {
								vehicleState = WorkMode.Controling;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_unlock_on);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_on);
								lockOn = true;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_on);
							} else if ((value[7] & 0xff) == 0x45) {
								vehicleState = WorkMode.NobodyWeiting;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_unlock_on);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_on);
								lockOn = true;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_on);
							}

							break;
						case 0xe2:
							int lampState = data7 < 1 ? 1 : data7 > 2 ? 2
									: data7;
							((ImageView) rootView.findViewById(R.id.main_lamp))
									.setImageResource(lampState == 1 ? R.drawable.main_lamp_on
											: R.drawable.main_lamp_off);
							((ImageView) rootView
									.findViewById(R.id.main_lamp_button))
									.setImageResource(lampState == 1 ? R.drawable.main_on
											: R.drawable.main_off);
							lampOn = lampState == 1;
							break;
						case 0xe3:
							((TextView) rootView
									.findViewById(R.id.dashboard_currentpower_value))
									.setText(String.format("%.1fW", data7*360/100.0f));
							rotatePointer((int)((data7*360/100)*0.54));
							break;
						default:
							break;
					}
				} else if ((0xFF & value[0]) == 170
						&& (0xFF & value[3]) == 187) {
					// Status first: value[1] and value[2] hold the status type and data, value[5]
					// the mileage type and value[6..7] the distance. For example, bytes 0x00 and
					// 0x64 there give 100, shown as "10.0km".
					int data2 = 0xFF & value[5];
					data0 = 0xFF & value[1];
					int data1 = 0xFF & value[2];
					// Mileage is still big-endian in tenths of a km, as in the five-byte frame.
					int mileage = ((value[6]&0xFF)<< 8) | (value[7]&0xFF);

					switch (data0) {
						case 0xa1:
							int batteryLevel = data1 < 0 ? 0 : data1 > 100 ? 100
									: data1;
							((TextView) rootView
									.findViewById(R.id.dashboard_battary_value))
									.setText(data1 + "%");
							((ImageView) rootView
									.findViewById(R.id.dashboard_battary_view))
									.setImageResource(batteryIcons[batteryLevel / 20]);
							break;
						case 0xb1:
							((TextView) rootView
									.findViewById(R.id.dash_speed_value))
									.setText(String.format("%.1f", data1 / 10.0f));
							dashboardView.setSpeedValue(data1-170);
							break;
						case 0xc1:

							int speedMode = data1 < 1 ? 1 : data1 > 3 ? 3
									: data1;
							if (speedMode==3) {
								((TextView) rootView
										.findViewById(R.id.main_button_text_modle))
										.setText(R.string.main_button_hid);
								((TextView) rootView
										.findViewById(R.id.main_button_text_modle))
										.setTextColor(Color.RED);
							} else {
								((TextView) rootView
										.findViewById(R.id.main_button_text_modle))
										.setText(speedMode==1?R.string.main_button_low:R.string.main_button_mid);
								((TextView) rootView
										.findViewById(R.id.main_button_text_modle))
										.setTextColor(speedMode==1?getResources().getColor(R.color.color_normal):Color.GREEN);
							}
							break;
						case 0xd1:
							if ((value[2] & 0xff) == 0x10) {
								vehicleState = WorkMode.Weiting;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_lock_off_disconnect);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_off);
								lockOn = false;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_off);
							} else if ((value[2] & 0xff) == 0x40) {
								vehicleState = WorkMode.Driving;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_unlock_on);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_on);
								lockOn = true;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_on);
							} else if ((value[2] & 0xff) == 0x80) {
								vehicleState = WorkMode.Pulling;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_unlock_on);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_on);
								lockOn = true;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_on);
							} else if ((value[2] & 0xff) == 0x60) {
								vehicleState = WorkMode.Protecting;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_unlock_on);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_on);
								lockOn = true;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_on);
							} else if ((value[2] & 0xff) == 0xe0) {
								vehicleState = WorkMode.Controling;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_unlock_on);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_on);
								lockOn = true;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_on);
							} else if ((value[2] & 0xff) == 0x45) {
								vehicleState = WorkMode.NobodyWeiting;
								((ImageView) rootView
										.findViewById(R.id.main_lock_view))
										.setImageResource(R.drawable.main_unlock_on);
								((ImageView) rootView.findViewById(R.id.main_lock))
										.setImageResource(R.drawable.main_on);
								lockOn = true;
								((TextView) rootView.findViewById(R.id.main_lock_text))
										.setText(R.string.main_lamp_on);
							}

							break;
						case 0xe2:
							int lampState = data1 < 1 ? 1 : data1 > 2 ? 2
									: data1;
							((ImageView) rootView.findViewById(R.id.main_lamp))
									.setImageResource(lampState == 1 ? R.drawable.main_lamp_on
											: R.drawable.main_lamp_off);
							((ImageView) rootView
									.findViewById(R.id.main_lamp_button))
									.setImageResource(lampState == 1 ? R.drawable.main_on
											: R.drawable.main_off);
							lampOn = lampState == 1;
							break;
						case 0xe3:
							((TextView) rootView
									.findViewById(R.id.dashboard_currentpower_value))
									.setText(String.format("%.1fW", data1*360/100.0f));
							rotatePointer((int)((data1*360/100)*0.54));
							break;
						default:
							break;
					}
					// When it is 0xb3, the mileage half runs after the status half and updates the
					// saved total.
					switch (data2) {
						case 0xb2:
							((TextView) rootView.findViewById(R.id.dashboard_current_milage_value)).setText(String.format("%.1fkm", mileage/10.0f));
							break;
						case 0xb3:
							((TextView) rootView.findViewById(R.id.dashboard_total_milage_value)).setText(String.format("%.1fkm", mileage/10.0f));
							totalMileage = mileage/10.0f;
							currentMileage = totalMileage;
							break;
						default:
							break;
					}
				}
			} else if (value.length==10) {
				// A ten-byte frame is two five-byte mileage frames. Only the inner end and start
				// bytes are checked, not value[0] or value[9].
				if ((0xFF & value[4]) == 187 && (0xFF & value[5])==170) {
					int data0 = 0xFF & value[1];
					int data1 = 0xFF & value[6];
					// Each half carries its own big-endian distance; when both are 0xb3, the
					// second value decides totalMileage.
					int firstMileage = ((value[2]&0xFF)<< 8) | (value[3]&0xFF);
					int secondMileage = ((value[7]&0xFF)<< 8) | (value[8]&0xFF);
					switch (data0) {
						case 0xb2:
							((TextView) rootView.findViewById(R.id.dashboard_current_milage_value)).setText(String.format("%.1fkm", firstMileage/10.0f));
							break;
						case 0xb3:
							((TextView) rootView.findViewById(R.id.dashboard_total_milage_value)).setText(String.format("%.1fkm", firstMileage/10.0f));
							totalMileage = firstMileage/10.0f;
							currentMileage = totalMileage;
							break;
						default:
							break;
					}
					switch (data1) {
						case 0xb2:
							((TextView) rootView.findViewById(R.id.dashboard_current_milage_value)).setText(String.format("%.1fkm", secondMileage/10.0f));
							break;
						case 0xb3:
							((TextView) rootView.findViewById(R.id.dashboard_total_milage_value)).setText(String.format("%.1fkm", secondMileage/10.0f));
							totalMileage = secondMileage/10.0f;
							currentMileage = totalMileage;
							break;
						default:
							break;
					}
				}
			}
		}
	}

	@Override
	public void onCharacteristicWritten(boolean success, BluetoothGatt gatt,
			BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic, String message) {
	}

	@Override
	public void onDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
		// Runs on every lost link: it shows the disconnected state and restarts scanning so the
		// vehicle can be found again.
		dashboardView.showDisconnected();
		bluetoothCore.startScan();
		// Re-arms the one-time success toast for the next CODE_OK.
		connectSuccessPending = true;
		// ConnectionCheckRunnable is posted 120000 ms (two minutes) after the disconnect.
		handler.postDelayed(new ConnectionCheckRunnable(this), 120000);
				rootView.findViewById(R.id.main_lowspeed).setEnabled(false);
				rootView.findViewById(R.id.main_lamp_button).setEnabled(false);
				rootView.findViewById(R.id.main_lock).setEnabled(false);
				((ImageView) rootView
				.findViewById(R.id.main_lock_view))
				.setImageResource(R.drawable.main_lock_off_disconnect);
				// A non-zero decoded total replaces the stored one before it is committed; with no
				// mileage frame this session, the value loaded in onViewCreated is saved back
				// unchanged.
				if (currentMileage != 0.0f) {
					totalMileage = currentMileage;
				}
				prefsEditor.putFloat("total_mileage", totalMileage);
				prefsEditor.commit();
				Intent serviceStop = new Intent(getActivity(), LocationService.class);
				getActivity().stopService(serviceStop);
				// A missing or turned-off adapter gets its own dialog, which sets
				// disconnectDialogShown so the generic alert below is skipped.
				if (bluetoothCore.getBluetoothAdapter() == null || !bluetoothCore.getBluetoothAdapter().isEnabled()) {
					showBluetoothOffDialog();
				}
				// The generic alert appears only if no connection-loss dialog has set the shared
				// flag.
				if(!disconnectDialogShown) {
					showDisconnectDialog();
				}
	}

	/**
	 * Returns null until a 0xd1 status byte with a known value has been decoded.
	 */
	public WorkMode getVehicleState() {
		return vehicleState;
	}

	@Override
	public void onClick(View view) {
		// Speed-button taps send a fixed command string through BluetoothCore to the data
		// characteristic; the two action-bar buttons open other activities with
		// FLAG_ACTIVITY_CLEAR_TOP.
		switch (view.getId()) {
		case R.id.main_lowspeed:
			// The string is passed as-is to writeString along with the final true argument; the
			// vehicle's reply comes back through onDataChanged.
			bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "AA0FB3BB", true);
			break;
		case R.id.top_actionbar_switch:
			startActivity(new Intent(getActivity(), DiscoverActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.top_actionbar_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		default:
			break;
		}
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout; the view wiring is done in onViewCreated, which uses this
		// rootView.
		rootView = inflater.inflate(R.layout.fragment_main, container, false);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the fragment drops the link and saves the mileage the same way onDisconnected
		// does.
		bluetoothCore.disconnect();
		if (currentMileage != 0.0f) {
			totalMileage = currentMileage;
		}
		prefsEditor.putFloat("total_mileage", totalMileage);
		prefsEditor.commit();

		// System.exit(0) ends the whole process after the commit, so nothing after onDestroy in
		// this process runs.
		System.exit(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onPause() {
		super.onPause();
		// From here until the next onResume, password replies in onDataChanged are ignored while
		// frame decoding continues.
		this.isResumed = false;
		SharedPreferences preferences = AppState.getInstance().getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		// The current background key is saved by its enum name, which onViewCreated matches
		// against "Back_1" to "Back_4".
		editor.putString("bg_state", bluetoothCore.getBackKey().toString());
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// isResumed is set in onResume and cleared in onPause.
		this.isResumed = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		// BluetoothCore is set up and this fragment registered as its listener only once; later
		// starts reuse the same core without scanning again here.
		if (bluetoothCore == null) {
			bluetoothCore = BluetoothCore.getInstance().initialize(
					getActivity());
			bluetoothCore.addListener(this);
			bluetoothCore.startScan();
		}
		// Picks the background from the key set in onViewCreated; any key other than Back_1 to
		// Back_4, including Back_5, uses back_5. This needs backgroundLayout from onViewCreated.
		if (BluetoothCore.getInstance().getBackKey() == BackKey.Back_1) {
			backgroundLayout.setBackgroundResource(R.drawable.back_1);
		} else if (BluetoothCore.getInstance().getBackKey() == BackKey.Back_2) {
			backgroundLayout.setBackgroundResource(R.drawable.back_2);
		} else if (BluetoothCore.getInstance().getBackKey() == BackKey.Back_3) {
			backgroundLayout.setBackgroundResource(R.drawable.back_3);
		}  else if (BluetoothCore.getInstance().getBackKey() == BackKey.Back_4) {
			backgroundLayout.setBackgroundResource(R.drawable.back_4);
		}else {
			backgroundLayout.setBackgroundResource(R.drawable.back_5);
		}

		// Resets the gauge to the zero-speed needle and shows the stored total with one decimal
		// and no "km" suffix, until a mileage frame rewrites it.
		dashboardView.setSpeedValue(-170);
		((TextView) rootView
				.findViewById(R.id.dashboard_total_milage_value))
				.setText(String.format("%.1f", totalMileage));
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.main_lamp_button:
			// Commands go out on ACTION_DOWN only, so one press sends one write regardless of the
			// move and up events that follow.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "AA0FB4BB", true);
			}
			break;
		case R.id.main_lock:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "AA0FA1BB", true);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((ImageButton) rootView.findViewById(R.id.top_actionbar_setting))
				.setImageResource(R.drawable.main_setting);
		((ImageButton) rootView.findViewById(R.id.top_actionbar_switch))
				.setImageResource(R.drawable.main_switch);
		((TextView) rootView.findViewById(R.id.top_actionbar_title_text))
				.setText(R.string.tab_car_title);
		rootView.findViewById(R.id.top_actionbar_switch).setOnClickListener(
				this);
		rootView.findViewById(R.id.top_actionbar_setting).setOnClickListener(
				this);
		rootView.findViewById(R.id.main_lowspeed).setOnClickListener(this);
		// All three vehicle controls start disabled and are enabled in onServicesDiscovered, then
		// disabled again in onDisconnected.
		rootView.findViewById(R.id.main_lowspeed).setEnabled(false);
		rootView.findViewById(R.id.main_lamp_button).setEnabled(false);
		rootView.findViewById(R.id.main_lock).setEnabled(false);
		rootView.findViewById(R.id.main_lamp_button).setOnTouchListener(this);
		rootView.findViewById(R.id.main_lock).setOnTouchListener(this);
		// Both dashboardView and backgroundLayout must be found here before onStart, which uses
		// them.
		dashboardView = (DashboardView) rootView.findViewById(R.id.dashboardView);

		backgroundLayout = (LinearLayout) rootView.findViewById(R.id.main_bg);
		// Six icons cover battery levels 0 to 100 in steps of 20; a level of 100 selects the sixth
		// one.
		batteryIcons = new int[] { R.drawable.pattery_0, R.drawable.pattery_20,
				R.drawable.pattery_40, R.drawable.pattery_60,
				R.drawable.pattery_80, R.drawable.pattery_100 };
		preferences = AppState.getInstance().getPreferences();
		// Loads the saved total, defaulting to 0.0 km on first run; onStart displays this value.
		totalMileage = preferences.getFloat("total_mileage", 0.0f);
		handler = new Handler();
		prefsEditor = preferences.edit();
		// The handler and the shared prefsEditor are created before the first delayed post, since
		// the runnable and later callbacks rely on them.
		handler.postDelayed(mileageSaver, 20000);
		initialized = true;
		preferences = AppState.getInstance().getPreferences();
		backgroundState = preferences.getString("bg_state", "");
		Log.e("bgstat",backgroundState + "");
		preferences = AppState.getInstance().getPreferences();
		savedDevices = new HashSet<String>();
		// The stored set is copied into a new HashSet, so the add and remove calls in
		// onDataChanged change this copy, not the set instance the preferences returned.
		savedDevices = new HashSet<String>(preferences.getStringSet("device_saved", savedDevices ));
		preferences = AppState.getInstance().getPreferences();
		// Defaults to "000000" when no code has been stored under "password_state".
		savedPasswordState = preferences.getString("password_state","000000" );

		// The saved name becomes the BluetoothCore background key before onStart reads it; an
		// empty or unknown string falls back to Back_5.
		if (backgroundState.equals("Back_1")) {
			BluetoothCore.getInstance().setBackKey(BackKey.Back_1);
		} else if (backgroundState.equals("Back_2")) {
			BluetoothCore.getInstance().setBackKey(BackKey.Back_2);
		} else if (backgroundState.equals("Back_3")) {
			BluetoothCore.getInstance().setBackKey(BackKey.Back_3);
		} else if (backgroundState.equals("Back_4")) {
			BluetoothCore.getInstance().setBackKey(BackKey.Back_4);
		} else {
			BluetoothCore.getInstance().setBackKey(BackKey.Back_5);
		}
	}
}
