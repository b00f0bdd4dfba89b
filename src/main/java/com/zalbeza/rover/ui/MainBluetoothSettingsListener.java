/*
 * Click handler that opens the system Bluetooth settings screen, starting it from the held
 * MainActivity with the platform's Bluetooth settings intent action.
 */
package com.zalbeza.rover.ui;

import android.content.Intent;
import android.view.View;

class MainBluetoothSettingsListener implements View.OnClickListener
{
    final MainActivity mainActivity ;
    MainBluetoothSettingsListener(MainActivity activity)
    {
        mainActivity = activity;
    }

    @Override
    public void onClick (View v)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        mainActivity.startActivity(intent);
    }
}
