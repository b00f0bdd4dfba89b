/*
 * Controls a Bluetooth device from one screen: four direction views and a lamp button write hex
 * command frames through the shared BluetoothCore, while notifications on the config
 * characteristic update the current mode and the lamp image. onStart registers the activity as a
 * listener once and starts a scan, the connection callbacks enable or disable the controls, and
 * onDestroy removes the listener. A long press on a direction view starts that direction's command
 * loop on its own thread, and touch events on the same views set the released flag. The lamp frame
 * is only sent in the Weiting or Controling modes, and onPause sends it once more in Controling
 * mode.
 */
package com.zalbeza.rover.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.BluetoothCallback;
import com.zalbeza.rover.ble.BluetoothCore;
import com.zalbeza.rover.ble.ConnectionState;
import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

public class ControlActivity extends Activity implements OnClickListener, OnLongClickListener, OnTouchListener, BluetoothCallback {

	/**
	 * Assigned and registered as a listener on the first onStart only; the same instance is used
	 * for every write.
	 */
	BluetoothCore bluetoothCore;
	/**
	 * Last mode decoded from a 0xD1 frame; null until one arrives, and no callback here clears it
	 * on disconnect.
	 */
	private DiscoverMode mode;
	/**
	 * Created in onCreate on the main thread, whose looper later runs the delayed
	 * ControlStartRunnable.
	 */
	private Handler handler;
	
	Handler updateHandler;
	Message lastMessage;
	Message nextMessage;
	static int sequence = 0;
	/**
	 * Set false on ACTION_DOWN and true on ACTION_UP of any direction view; starts false.
	 */
	boolean released;
	
	@Override
	public void onDeviceFound(BluetoothDevice device) {
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
	}

	/**
	 * Enables the controls and, 1500 ms later, posts ControlStartRunnable. onServicesDiscovered
	 * enables the same controls but posts nothing.
	 */
	@Override
	public void onConnected(BluetoothGatt gatt) {
		findViewById(R.id.control_forward_view).setEnabled(true);
		findViewById(R.id.control_down_view).setEnabled(true);
		findViewById(R.id.control_left_view).setEnabled(true);
		findViewById(R.id.control_right_view).setEnabled(true);
		findViewById(R.id.control_lamp_button).setEnabled(true);
		handler.postDelayed(new ControlStartRunnable(this), 1500);
	}
	
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device) {
		findViewById(R.id.control_forward_view).setEnabled(true);
		findViewById(R.id.control_down_view).setEnabled(true);
		findViewById(R.id.control_left_view).setEnabled(true);
		findViewById(R.id.control_right_view).setEnabled(true);
		findViewById(R.id.control_lamp_button).setEnabled(true);
	}

	/**
	 * Only the four direction views and the lamp button are disabled; the back switch stays
	 * usable.
	 */
	@Override
	public void onDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
		findViewById(R.id.control_forward_view).setEnabled(false);
		findViewById(R.id.control_down_view).setEnabled(false);
		findViewById(R.id.control_left_view).setEnabled(false);
		findViewById(R.id.control_right_view).setEnabled(false);
		findViewById(R.id.control_lamp_button).setEnabled(false);
	}

	// Frames start with 0xAA and end with 0xBB; command 0xD1 reports the current mode.
	@SuppressLint("NewApi")
	@Override
	public void onDataChanged(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, final BluetoothGattCharacteristic characteristic,
			String hexValue, int status, final byte[] data, String time, int type) {
		// Notifications from any other characteristic are ignored, as are frames of any length
		// other than 4, 8 or 9.
		if(characteristic.getUuid().equals(GattCharacteristicUuids.configCharacteristicUuid)){
			// Four-byte layout: AA, command, mode byte, BB. For example AA D1 E0 BB sets mode to
			// Controling and shows main_on.
			if(data.length==4&&(data[0]&0xff)==0xAA&&(data[3]&0xff)==0xBB){
				// Masking with 0xff maps the signed byte to 0..255; unmasked, 0xD1 would read as
				// -47 and never match the case.
				int command=(data[1]&0xff);
				int state =(data[2]&0xff);
				switch(command) {
				case 0xd1:
					// A mode byte outside the six listed values leaves mode unchanged, yet the
					// lamp image is still set, to main_off.
					if((data[2]&0xff)==0x10){
						mode = DiscoverMode.Weiting;
					}
					else if ((data[2]&0xff)==0x40){
						mode = DiscoverMode.Driving;
					}
					else if ((data[2]&0xff)==0x80){
						mode = DiscoverMode.Pulling;
					}
					else if ((data[2]&0xff)==0x60){
						mode = DiscoverMode.Protecting;
					}
					else if ((data[2]&0xff)==0xE0){
						mode = DiscoverMode.Controling;
					}
					else if ((data[2]&0xff)==0x45){
						mode = DiscoverMode.NobodyWeiting;
					}
					((ImageView)findViewById(R.id.control_lamp_button)).setImageResource(state==0xE0?R.drawable.main_on:R.drawable.main_off);
					break;
				default:
					break;
				}
			}
			else if(data.length==8&&(data[0]&0xff)==0xAA&&(data[3]&0xff)==0xBB&&(data[4]&0xff)==0xAA){
				// Eight-byte layout: two four-byte frames back to back, with data[7] not checked.
				// For example AA D1 10 BB AA D1 E0 BB ends in Controling, but the lamp shows
				// main_off because only data[2] sets the image.
				int command=(data[1]&0xff);
				int state =(data[2]&0xff);
				int secondCommand=(data[5]&0xff);
				switch(command) {
				case 0xd1:
					if((data[2]&0xff)==0x10){
						mode = DiscoverMode.Weiting;
					}
					else if ((data[2]&0xff)==0x40){
						mode = DiscoverMode.Driving;
					}
					else if ((data[2]&0xff)==0x80){
						mode = DiscoverMode.Pulling;
					}
					else if ((data[2]&0xff)==0x60){
						mode = DiscoverMode.Protecting;
					}
					else if ((data[2]&0xff)==0xE0){
						mode = DiscoverMode.Controling;
					}
					else if ((data[2]&0xff)==0x45){
						mode = DiscoverMode.NobodyWeiting;
					}
					((ImageView)findViewById(R.id.control_lamp_button)).setImageResource(state==0xE0?R.drawable.main_on:R.drawable.main_off);
					break;
				default:
					break;
				}
				// The second frame is applied last, so its mode wins; a second command other than
				// 0xD1 leaves the first frame's mode in place.
				switch(secondCommand) {
				case 0xd1:
					if((data[6]&0xff)==0x10){
						mode = DiscoverMode.Weiting;
					}
					else if ((data[6]&0xff)==0x40){
						mode = DiscoverMode.Driving;
					}
					else if ((data[6]&0xff)==0x80){
						mode = DiscoverMode.Pulling;
					}
					else if ((data[6]&0xff)==0x60){
						mode = DiscoverMode.Protecting;
					}
					else if ((data[6]&0xff)==0xE0){
						mode = DiscoverMode.Controling;
					}
					else if ((data[6]&0xff)==0x45){
						mode = DiscoverMode.NobodyWeiting;
					}
					 break;
				default:
					break;
				}
			}else if(data.length==9){
				// This layout has 0xBB at data[4], the command at data[6] and the mode at data[7].
				// It is tested first, so a frame with 0xBB at both data[3] and data[4] takes this
				// branch.
				if((data[0]&0xff)==0xAA&&(data[4]&0xff)==0xBB){
					
				// Bytes 1 to 3, 5 and 8 are not checked; for example AA x x x BB x D1 80 x sets
				// Pulling and shows main_off.
				int command = (data[6]&0xff);
				
				Log.e("v6",""+command+" ");
				int state=(data[7]&0xff);
				
				
				// The lamp image follows the mode byte, as in the other layouts.
				switch(command) {
				case 0xd1:
					if((data[7]&0xff)==0x10){
						mode = DiscoverMode.Weiting;
					}
					else if ((data[7]&0xff)==0x40){
						mode = DiscoverMode.Driving;
					}
					else if ((data[7]&0xff)==0x80){
						mode = DiscoverMode.Pulling;
					}
					else if ((data[7]&0xff)==0x60){
						mode = DiscoverMode.Protecting;
					}
					else if ((data[7]&0xff)==0xE0){
						mode = DiscoverMode.Controling;
					}
					else if ((data[7]&0xff)==0x45){
						mode = DiscoverMode.NobodyWeiting;
					}
					((ImageView)findViewById(R.id.control_lamp_button)).setImageResource(state==0xE0?R.drawable.main_on:R.drawable.main_off);
					 break;
				default:
					break;
				}
				}
				else if((data[0]&0xff)==0xAA&&(data[3]&0xff)==0xBB){
					
						// Without 0xBB at data[4], a nine-byte frame with 0xBB at data[3] is read
						// like the four-byte layout, ignoring bytes 4 to 8; one matching neither
						// marker changes nothing.
						int command=(data[1]&0xff);
						int state = (data[2]&0xff);
						
						
						switch(command) {
						case 0xd1:
							if((data[2]&0xff)==0x10){
								mode = DiscoverMode.Weiting;
							}
							else if ((data[2]&0xff)==0x40){
								mode = DiscoverMode.Driving;
							}
							else if ((data[2]&0xff)==0x80){
								mode = DiscoverMode.Pulling;
							}
							else if ((data[2]&0xff)==0x60){
								mode = DiscoverMode.Protecting;
							}
							else if ((data[2]&0xff)==0xE0){
								mode = DiscoverMode.Controling;
							}
							else if ((data[2]&0xff)==0x45){
								mode = DiscoverMode.NobodyWeiting;
							}
							
							((ImageView)findViewById(R.id.control_lamp_button)).setImageResource(state==0xE0?R.drawable.main_on:R.drawable.main_off);
							 break;
						default:
							break;
						}
						}
			}
		}
	}
	

	@Override
	public void onCharacteristicWritten(boolean success, BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic, String message) {
		
	}

	@Override
	public void onClick(View target) {
		switch(target.getId()){
		case R.id.top_actionbar_switch:
			finish();
			break;
			
		case R.id.control_forward_view:
			// Each direction click writes one frame, framed with AA and BB like the notifications,
			// as hex text to the data characteristic rather than the config one.
			bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "AA0FD1BB", true);
			break;
		case R.id.control_left_view:
			bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "AA0FD3BB", true);
			break;
		case R.id.control_right_view:
			bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "AA0FD4BB", true);
			break;
		case R.id.control_down_view:
			bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "AA0FD2BB", true);
			break;
		case R.id.control_lamp_button:
			// While mode is null, before any 0xD1 frame, the lamp frame is refused and only the
			// toast appears.
			if(mode==DiscoverMode.Weiting||mode==DiscoverMode.Controling){
				bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "AA0FD5BB", true);
			}
			else {
				Toast.makeText(getApplicationContext(), R.string.blt_set_fix2_content, Toast.LENGTH_SHORT).show();
				Log.i("W", ""+MainFragment.getInstance().getVehicleState());
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_control);
		((TextView)findViewById(R.id.top_actionbar_title_text)).setText(R.string.tab_monitor_title);
		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
		findViewById(R.id.control_forward_view).setOnClickListener(this);
		findViewById(R.id.control_down_view).setOnClickListener(this);
		findViewById(R.id.control_left_view).setOnClickListener(this);
		findViewById(R.id.control_right_view).setOnClickListener(this);
		findViewById(R.id.control_forward_view).setOnTouchListener(this);
		findViewById(R.id.control_down_view).setOnTouchListener(this);
		findViewById(R.id.control_left_view).setOnTouchListener(this);
		findViewById(R.id.control_right_view).setOnTouchListener(this);
		findViewById(R.id.control_forward_view).setOnLongClickListener(this);
		findViewById(R.id.control_down_view).setOnLongClickListener(this);
		findViewById(R.id.control_left_view).setOnLongClickListener(this);
		findViewById(R.id.control_right_view).setOnLongClickListener(this);
		findViewById(R.id.control_lamp_button).setOnClickListener(this);
		// Controls start disabled unless BluetoothCore already reports Connected; the connection
		// callbacks switch them afterwards.
		if(BluetoothCore.getInstance().getState()!=ConnectionState.Connected){
			findViewById(R.id.control_lamp_button).setEnabled(false);
			findViewById(R.id.control_forward_view).setEnabled(false);
			findViewById(R.id.control_down_view).setEnabled(false);
			findViewById(R.id.control_left_view).setEnabled(false);
			findViewById(R.id.control_right_view).setEnabled(false);
		}
		// onStart, which registers for callbacks, runs after onCreate, so onConnected finds this
		// handler set.
		handler = new Handler();
		
		updateHandler = new ControlMessageHandler(this);
	}

	@Override
	public boolean onLongClick(View target) {
		switch(target.getId()){
		
		case R.id.control_forward_view:
			// Each long press starts a new thread, so repeated long presses can leave several
			// loops running at once.
			new Thread(new ControlCommandLoop1(this)).start();
			break;
		case R.id.control_left_view:
			new Thread(new ControlCommandLoop3(this)).start();
			break;
		case R.id.control_right_view:
			new Thread(new ControlCommandLoop4(this)).start();
			break;
		case R.id.control_down_view:
			new Thread(new ControlCommandLoop2(this)).start();
			break;
		}
		// Returning false leaves the long press unconsumed, so the click listener still fires on
		// release and sends the single frame too.
		return false;
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		// The lamp frame is sent as the screen pauses only in Controling mode; mode itself changes
		// only when the device next reports.
		if(mode==DiscoverMode.Controling){
			bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "AA0FD5BB", true);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// The null check keeps listener registration and the scan to the first onStart; later
		// starts after onStop reuse them.
		if (bluetoothCore == null) {
			bluetoothCore = BluetoothCore.getInstance();
			bluetoothCore.addListener(this);
			bluetoothCore.startScan();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered once in onStart; a closed screen takes no more callbacks.
		if (bluetoothCore != null) {
			bluetoothCore.removeListener(this);
		}
	}

	ImageView roundPad;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// roundPad is looked up again on every touch event and is the only view whose pressed
		// state is cleared here.
		roundPad = (ImageView) findViewById(R.id.control_blue_round);
		if(event.getAction() == MotionEvent.ACTION_DOWN) {// 摇杆
			Log.i("dow", "-----");
			released = false;
		}else if(event.getAction() == MotionEvent.ACTION_UP) {
			released = true;
			// Only ACTION_UP marks the release; an ACTION_CANCEL leaves released false and the pad
			// untouched.
			roundPad.setPressed(false);
		}
		// Returning false lets the view handle the event too, so click and long-click detection
		// keep working.
		return false;

	}

}
