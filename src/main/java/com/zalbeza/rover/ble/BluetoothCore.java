/*
 * Drives Bluetooth LE for the app as a lazily created singleton that serves as both the scan
 * callback and the GATT callback. A caller runs initialize with an activity, registers
 * BluetoothCallback listeners, then calls startScan. onLeScan lists each new device and may
 * auto-connect to a listed device whose address is saved in preferences. connectToDevice opens a
 * GATT client that discovers services once linked. Scan, connection, discovery, read, change and
 * write callbacks are handed to the activity's UI thread through small Runnable tasks, which call
 * the matching notify method to fan the event out to listeners. The gatt, state, connectedDevice
 * and devices fields are shared with those task classes in this package.
 */
package com.zalbeza.rover.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.zalbeza.rover.util.ByteUtils;
import com.zalbeza.rover.util.DateUtil;
import com.zalbeza.rover.util.UuidNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

@SuppressLint("NewApi")
public class  BluetoothCore extends BluetoothGattCallback implements BluetoothAdapter.LeScanCallback {

	/**
	 * Refetched from AppState on each scan result and each connect rather than kept from one read.
	 */
	private SharedPreferences preferences;

    private BluetoothManager bluetoothManager;

	private Handler uiHandler = new Handler();

	// Filled on the scan callback's thread and read on the UI thread, so every call is synchronized.
	List<BluetoothDeviceItem> devices = Collections.synchronizedList(new ArrayList<BluetoothDeviceItem>());



    /**
     * Set by isBluetoothAvailable; package-visible because ScanStarter starts the scan with it.
     */
    BluetoothAdapter bluetoothAdapter;

    /**
     * The current GATT client, or null when none; task classes copy it when they are built, and
     * the write and notification methods return early without it.
     */
    BluetoothGatt gatt;

    /**
     * connectToDevice sets Connecting, onConnectionStateChange sets Connected or Disconnected,
     * disconnect sets Disconnected, and initialize resets it to NotInitialized.
     */
    private ConnectionState state;

    /**
     * Makes startScan and stopScan act only on a change, so repeated calls do nothing.
     */
    private boolean scanning;

	private String password;
    private BackKey backKey;

    private Activity activity;
    /**
     * The item chosen in connectToDevice; ScanStarter puts it back after startScan clears the
     * list, so a linked device stays listed.
     */
    BluetoothDeviceItem connectedDevice;

	/**
	 * Addresses from the device_saved preference, reloaded on every scan result and connect;
	 * ConnectSavedDeviceTask matches list items against it.
	 */
	Set<String> savedDevices;

	private static BluetoothCore instance;

    /**
     * Called in the order added by every notify method.
     */
    private List<BluetoothCallback> listeners = new ArrayList<BluetoothCallback>();

	/**
	 * Only added to and returned here; being a set, a repeated address is kept once.
	 */
	private Set<String> selectedAddresses = new HashSet<String>();
	
	private Handler notifyHandler = new Handler();
    
    private BluetoothCore() {

    }

    public static BluetoothCore getInstance() {

        // Built on the first call, with state NotInitialized; later calls return the same object.
        if (instance == null) {
            instance = new BluetoothCore();
            instance.state = ConnectionState.NotInitialized;
        }

        return instance;
    }

    /**
     * Each notify method is called from a task class on the UI thread and calls one callback
     * method on every listener, in the order they were added.
     */
    void notifyDeviceFound(BluetoothDevice device) {

       List<BluetoothCallback> listeners = Collections.synchronizedList(this.listeners);

        for (Iterator<BluetoothCallback> iterator = listeners.iterator(); iterator.hasNext(); ) {

            BluetoothCallback callback = iterator.next();

            callback.onDeviceFound(device);
        }
    }

    void notifyDeviceData(BluetoothDevice device, int rssi, byte[] scanRecord) {

    	List<BluetoothCallback> listeners = Collections.synchronizedList(this.listeners);

        for (Iterator<BluetoothCallback> iterator = listeners.iterator(); iterator.hasNext(); ) {

            BluetoothCallback callback = iterator.next();

            callback.onScanResult(device, rssi, scanRecord);
        }
    }
    
    void notifyServicesDiscovered(BluetoothGatt gatt) {

    	List<BluetoothCallback> listeners = Collections.synchronizedList(this.listeners);

        for (Iterator<BluetoothCallback> iterator = listeners.iterator(); iterator.hasNext(); ) {

            BluetoothCallback callback = iterator.next();

            callback.onServicesDiscovered(gatt, gatt.getDevice());
        }
    }

    /**
     * type is 1 for a notification and 0 for a read reply. status is always GATT_SUCCESS from
     * CharacteristicChangedTask.
     */
    final void notifyCharacteristicData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String hexValue, int status, byte[] value, String time, int type) {

    	final List<BluetoothCallback> listeners = Collections.synchronizedList(this.listeners);

        for (Iterator<BluetoothCallback> iterator = listeners.iterator(); iterator.hasNext(); ) {

            BluetoothCallback callback = iterator.next();

            callback.onDataChanged(gatt, gatt.getDevice(), characteristic.getService(),
                    characteristic, hexValue, status, value, time, type);
        }
    }

    /**
     * isConnected chooses onConnected or onDisconnected for each listener; device is handed on
     * separately for onDisconnected.
     */
    void notifyConnectionState(final boolean isConnected, final BluetoothGatt gatt, BluetoothDevice device) {
    	
    	List<BluetoothCallback> listeners = Collections.synchronizedList(this.listeners);

        for (Iterator<BluetoothCallback> iterator = listeners.iterator(); iterator.hasNext(); ) {
            BluetoothCallback callback = iterator.next();
            if (isConnected)
            	callback.onConnected(gatt);
            else 
            	callback.onDisconnected(gatt, device);
        }
    }

    final void notifyCharacteristicWrite(boolean success,BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
            BluetoothGattCharacteristic characteristic, String message) {
    	
    	List<BluetoothCallback> listeners = Collections.synchronizedList(this.listeners);

        for (Iterator<BluetoothCallback> iterator = listeners.iterator(); iterator.hasNext(); ) {
            BluetoothCallback callback = iterator.next();

            callback.onCharacteristicWritten(success, gatt, device, service, characteristic, message);
        }
    }
    
    /**
     * Called by ScanStarter just before the scan starts; listeners see it as onReady.
     */
    final void notifyScanStarting() {
    	List<BluetoothCallback> listeners = Collections.synchronizedList(this.listeners);

        for (Iterator<BluetoothCallback> iterator = listeners.iterator(); iterator.hasNext(); ) {

            BluetoothCallback callback = iterator.next();

            callback.onReady();
        }
    }

    /**
     * Returns null when the system offers no Bluetooth manager, adapter or LE feature. Otherwise
     * it returns this. When the adapter is off, it first asks the user to enable it through an
     * activity result with request code 1. That answer is not awaited, so the adapter may still be
     * off on return. state is reset to NotInitialized either way.
     */
    public BluetoothCore initialize(Activity activity) {

        this.activity = activity;
        this.state = ConnectionState.NotInitialized;

        if (this.isBluetoothAvailable() == false) {

            return null;
        }

        // Enables Bluetooth if needed.
        if ((this.bluetoothAdapter == null) || (this.bluetoothAdapter.isEnabled() == false)) {

            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            this.activity.startActivityForResult(intent, 1);

            return this;

        } else {

            return this;
        }
    }
    
	/**
	 * Drops the event when adapter, GATT or characteristic is null. Otherwise the value is taken
	 * at once, before a later notification can replace it, and listeners get it on the UI thread.
	 */
	public void dispatchCharacteristic(BluetoothGattCharacteristic characteristic, int type) {
		Log.i("||","||");
		if (bluetoothAdapter == null || gatt == null || characteristic == null) {
			return;
		}
		activity.runOnUiThread(new CharacteristicChangedTask(this, characteristic, type));
	}
    
    public void setBackKey(BackKey backKey) {

        this.backKey = backKey;
    }

    public void addListener(BluetoothCallback listener) {

        this.listeners.add(listener);
    }

    public void removeListener(BluetoothCallback listener) {

        this.listeners.remove(listener);
    }

	public void addSelectedAddress(String address) {
		this.selectedAddresses.add(address);
	}

    /**
     * Returns without effect when there is no adapter or client, or when the service or
     * characteristic is missing.
     */
    public void setCharacteristicNotification(UUID serviceUuid, UUID characteristicUuid,final boolean isEnabled) {

        if (bluetoothAdapter == null || gatt == null) {

            return;
        }

        BluetoothGattService gattService = this.gatt.getService(serviceUuid);

        if (gattService == null) { return; }

        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(characteristicUuid);

        if (gattCharacteristic == null) { return; }

        // This local switch only lets arriving notifications reach onCharacteristicChanged; the
        // descriptor write below asks the device itself to send them, and is skipped when the
        // characteristic has no such descriptor.
        boolean result = this.gatt.setCharacteristicNotification(gattCharacteristic, isEnabled);

        if (!result) {
            Log.e(TAG, "Setting proper notification status for characteristic failed!");
        }

        // Client characteristic configuration descriptor
        BluetoothGattDescriptor descriptor =
                gattCharacteristic.getDescriptor(DescriptorUuids.clientConfigDescriptorUuid);

        if( descriptor != null)
        {
            byte[] value;

            if( isEnabled )
            {
                value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            }
            else
            {
                value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            }

            descriptor.setValue(value);
            // Asynchronous; the outcome reaches onDescriptorWrite, which only logs it.
            this.gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * index points into devices, the list filled by onLeScan. Any earlier client, linked or not,
     * is dropped and closed first.
     * The connect is asynchronous with autoConnect false. true means only that the attempt
     * started; the outcome comes in onConnectionStateChange.
     */
    public boolean connectToDevice(int index) {

        // Valid indices run from 0 to size minus 1: with 3 devices, index 3 gives 3 <= 2, false,
        // and the method returns false after loading the saved set.
        boolean selected = (index >= 0) && (index <= (this.devices.size() - 1));

	    preferences = AppState.getInstance().getPreferences();

	    savedDevices = new HashSet<String>();
	    // getStringSet hands back the empty set passed in when the key is absent.
	    savedDevices = preferences.getStringSet("device_saved", savedDevices);
	    Log.e("Get siteno", savedDevices + "");

        if (!selected)
        {
	        Log.e("index < 0", "index < 0");
            return false;
        }

        if (this.gatt != null) {
            this.disconnect();
        }
	
	    preferences = AppState.getInstance().getPreferences();
	
	    // Falls back to "000000" when no password is stored.
	    password = preferences.getString("password_state", "000000");
	    
        BluetoothDeviceItem device = devices.get(index);

	    Log.e("device", device+"");
	    // Both are set before connectGatt, so onConnectionStateChange finds a device to mark and,
	    // on a failed first attempt, sees Connecting and keeps them.
	    this.connectedDevice = device;
        this.state = ConnectionState.Connecting;

	
	    // This object is the callback, so every event for the new client arrives in the overrides
	    // below.
	    gatt = device.getDevice().connectGatt(this.activity, false, this);

	    Log.e("mBluetoothGatt", gatt + "");
        
	    return true;
    }

    public boolean writeString(UUID serviceUuid, UUID characteristicUuid, String values) {

        return this.writeString(serviceUuid, characteristicUuid, values, false);
    }

    /**
     * isHex sends values through ByteUtils.hexToBytes; otherwise the text is UTF-8 encoded. A null
     * string, or an encoding failure caught below, leaves byteValues null, and writeBytes then
     * writes whatever value the characteristic already holds.
     */
    public boolean writeString(UUID serviceUuid, UUID characteristicUuid, String values, boolean isHex) {

    	byte[] byteValues = null;

        if (values != null) {

            if (isHex){

                byteValues = ByteUtils.hexToBytes(values);

            }else{

        		try {
        			byteValues = values.getBytes("utf-8");
        		} catch (Exception e)
        		{
        			e.printStackTrace();
        		}
            }
        }

        return this.writeBytes(serviceUuid, characteristicUuid, byteValues);
    }

    /**
     * Returns false when there is no client or the service or characteristic is absent. true means
     * only that a write was requested: the result of writeCharacteristic is not checked, and the
     * outcome arrives in onCharacteristicWrite.
     */
    public boolean writeBytes(UUID serviceUuid, UUID characteristicUuid, byte[] byteValues) {

        if (gatt == null)
            return false;

        BluetoothGattService gattService = gatt.getService(serviceUuid);

        if (gattService == null)
            return false;

        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(characteristicUuid);

        if (gattCharacteristic == null)
            return false;

        if (byteValues != null) {
        	
        	gattCharacteristic.setValue(byteValues);

            Log.d(TAG, "uuid[" + characteristicUuid + "] send data-> " + ByteUtils.bytesToHex(byteValues));
        }

        gatt.writeCharacteristic(gattCharacteristic);

        return true;
    }
    

    /**
     * Also caches bluetoothManager and bluetoothAdapter, which initialize and the scan code then
     * use; activity must be set before the call.
     */
    public boolean isBluetoothAvailable() {

        this.bluetoothManager = (BluetoothManager) this.activity.getSystemService(Context.BLUETOOTH_SERVICE);

        if (this.bluetoothManager == null) {

            return false;
        }

        this.bluetoothAdapter = this.bluetoothManager.getAdapter();

        if (this.bluetoothAdapter == null) {

            return false;
        }

        boolean deviceSupportsBluetoothLe =
                this.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        if (deviceSupportsBluetoothLe == false) {

            return false;
        }

        return true;
    }

    public void startScan() {

        // scanning is set and the list cleared here at once, but the scan itself starts later on
        // the UI thread in ScanStarter, which calls stopScan to reset the flag if starting fails.
        if (this.scanning == false) {
            Log.d(TAG, "Starting scan . " + " on thread:---" + Thread.currentThread().getName());
            this.scanning = true;

            this.devices.clear();

            activity.runOnUiThread(new ScanStarter(this));
        }
    }

    public void stopScan() {

        if (this.scanning == true) {

            Log.d(TAG, "Stopping scan ");

            // Must get the same callback object that ScanStarter passed to startLeScan, which is
            // this.
            this.bluetoothAdapter.stopLeScan(this);

            this.scanning = false;
        }
    }

    public ConnectionState getState() {

        return this.state;
    }

    /**
     * Also closes the GATT client, releasing it. disconnectGatt only drops the link and keeps the
     * client open. A closed client reports no state change, so the state and client are reset here.
     */
    public void disconnect() {

        if (this.gatt != null) {
        	Log.e("disconnect", "OK");
            this.gatt.disconnect();
            this.gatt.close();
            this.gatt = null;
            this.state = ConnectionState.Disconnected;

            if (this.connectedDevice != null) {
                this.connectedDevice.setConnected(false);
                this.connectedDevice = null;
            }
        }
    }

    public void disconnectGatt() {

        // Unlike disconnect, this keeps the client open and leaves state alone;
        // onConnectionStateChange later reports the drop and sets Disconnected.
        if (this.gatt != null) {

            this.gatt.disconnect();

            if (this.connectedDevice != null) {
                this.connectedDevice.setConnected(false);
                this.connectedDevice = null;
            }
        }
    }

    /**
     * Returns the live shared list, not a copy, so callers see later scan results.
     */
    public List<BluetoothDeviceItem> getDevices() {
        return devices;
    }

    public BackKey getBackKey() {
        return backKey;
    }

	public Set<String> getSelectedAddresses() {
		return selectedAddresses;
	}

	public BluetoothAdapter getBluetoothAdapter(){
		return bluetoothAdapter;
	}
    
    private static final String TAG = "BluetoothCore --- ";

    /**
     * Passes every change on, whatever its characteristic, marked as a notification.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "onCharacteristicChanged on thread:---" + Thread.currentThread().getName());
        dispatchCharacteristic(characteristic, 1);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d(TAG, "onCharacteristicRead on thread:---" + Thread.currentThread().getName());
        // Failed reads reach no listener.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            dispatchCharacteristic(characteristic, 0);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d(TAG, "onCharacteristicWrite on thread:---" + Thread.currentThread().getName());

        // Built for every write, failed or not; the task turns status into a success flag. UUIDs
        // are lowercased in the default locale before the name lookups.
        final String message = "Device: "+gatt.getDevice().getName()+" "+
                "Service: "+UuidNames.getServiceName(characteristic.getService().getUuid().toString().toLowerCase(Locale.getDefault()))+" "+
                "Characteristic: "+ UuidNames.getCharacteristicName(characteristic.getUuid().toString().toLowerCase(Locale.getDefault()));

        activity.runOnUiThread(new CharacteristicWriteTask(this, status, characteristic, message));
    }

    

    @Override
    public void onConnectionStateChange (BluetoothGatt gatt, int status, int newState){
    	Log.e(TAG, "Connection changed for a device: "+gatt.getDevice().getName()+", status changed to "+ newState + " on thread:---" + Thread.currentThread().getName());

        // Discovery starts as soon as the link is up; its result comes to onServicesDiscovered.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            state = ConnectionState.Connected;
            connectedDevice.setConnected(true);
            Log.i(TAG, "Attempting to start service discovery:");
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i(TAG, "Attempting to -------------------");
            // A drop while still Connecting leaves state and connectedDevice as they are.
            // Otherwise the last coordinates, position text and a time stamp go to preferences,
            // but only when both coordinates are known; with latitude null nothing is written.
            if (state != ConnectionState.Connecting) {
                state = ConnectionState.Disconnected;
                this.connectedDevice = null;

                AppState appState =  AppState.getInstance();
                if(appState.getLatitude() != null
                        && appState.getLongitude() != null){
                    SharedPreferences.Editor editor = appState.getPreferences().edit();

                    editor.putFloat("latitude", appState.getLatitude().floatValue());
                    editor.putFloat("longitude", appState.getLongitude().floatValue());
                    editor.putString("latestPosition", appState.getLatestPosition());
                    editor.putString("latestPositionTime", DateUtil.now());

                    // commit writes synchronously on this callback thread.
                    editor.commit();
                }
            }
        }

        // Posted for every new state; the task reports STATE_CONNECTED as connected and any other
        // state as disconnected.
        activity.runOnUiThread(new ConnectionStateTask(this, newState, gatt));
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status){
    	Log.d(TAG, "onDescriptorRead on thread:---" + Thread.currentThread().getName());
    }
    
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    	Log.d(TAG, "onDescriptorWrite on thread:---" + Thread.currentThread().getName());
    }
    
    
    /**
     * Builds an item per result and uses BluetoothDeviceItem's equals for contains, so a repeat
     * sighting is only logged. A new device takes its alias from the preference keyed "Alias-"
     * plus its name, joins the list and is reported to listeners. While no connect is pending or
     * up, a ConnectSavedDeviceTask is also posted to try saved devices.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

		BluetoothDeviceItem item = new BluetoothDeviceItem(device, rssi, scanRecord);

		preferences = AppState.getInstance().getPreferences();
		// Reloaded on each result so the posted ConnectSavedDeviceTask sees the current saved set.
		savedDevices = new HashSet<String>();
		savedDevices = preferences.getStringSet("device_saved", savedDevices);

       if(devices.contains(item))
       {
    	   Log.e("contains","-----");
       }else{

         Log.d(TAG, "Found a new device: " + device.getName() + " >>>" + "on thread:---" + Thread.currentThread().getName());

         String alias = AppState.getInstance().getPreferences().getString("Alias-" + device.getName() , null);
         if (alias != null){
             item.setAlias(alias);
         }

         this.devices.add(item);
		
		Log.e("list  add", "====success=====");

        this.activity.runOnUiThread(new DeviceFoundTask(this, device, rssi, scanRecord));

        if (this.state != ConnectionState.Connecting && this.state != ConnectionState.Connected) {
            Log.d(TAG, "Connecting to a device: " + device.getName() + " >>>" + "on thread:---" + Thread.currentThread().getName());
            this.activity.runOnUiThread(new ConnectSavedDeviceTask(this, device));
        }
       }
    }
   

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		
	}
	
	@Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status){
    	Log.d(TAG, "onReliableWriteCompleted on thread:---" + Thread.currentThread().getName());
    }
	
    /**
     * On success, only logs each service and characteristic, naming the data and config ones;
     * listeners hear of the discovery whatever the status.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        Log.d(TAG, "Services discovered on thread:---" + Thread.currentThread().getName());
        if (status == BluetoothGatt.GATT_SUCCESS) {
            List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
            for (BluetoothGattService service : bluetoothGattServices) {
                Log.d(TAG, "Service:" + service.getUuid().toString());
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                if( characteristics.isEmpty() == true )
                {
                    Log.d(TAG, "getCharacteristics is Empty!");
                }
                else
                {
                    Log.d(TAG, "getCharacteristics isn't Empty!");
                }
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    final UUID uuid = characteristic.getUuid();
                    Log.d(TAG, "Characteristic:" + uuid.toString());
                    
                    if(uuid.equals(GattCharacteristicUuids.dataCharacteristicUuid))
                    {
                    	Log.d(TAG, "DATA Characteristic:" + uuid.toString());
                    }
                    else if(uuid.equals(GattCharacteristicUuids.configCharacteristicUuid))
                    {
                    	Log.d(TAG, "CONFIG Characteristic:" + uuid.toString());
                    }
                }
            }
        }

        this.activity.runOnUiThread(new ServicesDiscoveredTask(this, gatt));
    }


	
	
}
