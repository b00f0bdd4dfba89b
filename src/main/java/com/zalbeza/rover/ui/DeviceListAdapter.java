/*
 * Feeds a ListView with rows for the devices held by the activity's bluetoothCore. It reads that
 * list afresh on every count, item and row request instead of keeping a copy. Each row shows a
 * name, the address and a check mark for connected devices. Child views are found once per
 * inflated row and cached in a DeviceViewHolder stored as the row's tag.
 */
package com.zalbeza.rover.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.BluetoothDeviceItem;

/**
 * Device list adapter
 * 
 */
class DeviceListAdapter extends BaseAdapter {
  private final LayoutInflater inflater;
  final DiscoverActivity activity;

  /**
   * Constructor
   * @param activity
   * @param context
   */
  DeviceListAdapter(DiscoverActivity activity, Context context) {
    super();
    this.activity = activity;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    // The row count is the current size of the device list, read on each call, so it follows that
    // list as it changes.
    return activity.bluetoothCore.getDevices().size();
  }

  @Override
  public Object getItem(int position) {
    return activity.bluetoothCore.getDevices().get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an id names a slot in the list, not a particular device.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DeviceViewHolder viewHolder;
    // General ListView optimization code.
    if (convertView == null) {
      // Inflated without a parent, so the root layout params of the row layout are not applied by
      // the list.
      convertView = inflater.inflate(R.layout.item_bluetooth_device, null);
      viewHolder = new DeviceViewHolder();
      viewHolder.deviceAddress = (TextView) convertView
        .findViewById(R.id.device_address);
      viewHolder.deviceName = (TextView) convertView
        .findViewById(R.id.device_name);
      viewHolder.deviceRssi = (TextView) convertView
        .findViewById(R.id.device_rssi);
      viewHolder.scanResult = (TextView) convertView
        .findViewById(R.id.scan_result);
      viewHolder.checkImage = (ImageView) convertView
        .findViewById(R.id.img_check);
      convertView.setTag(viewHolder);
    }
    else {
      // A recycled row already carries its holder in the tag, so no view lookups are repeated.
      viewHolder = (DeviceViewHolder) convertView.getTag();
    }

    BluetoothDeviceItem device = activity.bluetoothCore
      .getDevices().get(position);
    final String deviceName;
    // The item's alias wins and the platform device name is the fallback; a null or empty
    // result shows unknown_device.
    if (null != device.getAlias())
      deviceName = device.getAlias();
    else
      deviceName = device.getDevice().getName();

    // Both branches are needed because recycled rows keep their last visibility; GONE rather than
    // INVISIBLE makes the hidden check take no room.
    if (device.isConnected()) {
      viewHolder.checkImage.setVisibility(View.VISIBLE);
    }
    else {
      viewHolder.checkImage.setVisibility(View.GONE);
    }

    if (deviceName != null && deviceName.length() > 0)
      viewHolder.deviceName.setText(deviceName);
    else
      viewHolder.deviceName.setText(R.string.unknown_device);
    viewHolder.deviceAddress.setText(device.getDevice().getAddress());
    return convertView;
  }

}
