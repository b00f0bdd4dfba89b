/*
 * Caches one device row's child views so DeviceListAdapter can set them without looking them up
 * again.
 */
package com.zalbeza.rover.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for Device
 * 
 */
public class DeviceViewHolder {
  public TextView deviceName;
  public TextView deviceAddress;
  public TextView deviceRssi;
  public TextView scanResult;
  public ImageView checkImage;
}
