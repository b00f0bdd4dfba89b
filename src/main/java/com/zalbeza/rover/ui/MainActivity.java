/*
 * Main screen with two tabs, each a radio button in the top bar backed by a fragment at the same
 * list index. setupTabs builds the matching fragment and button lists and listens for check
 * changes. onCheckedChanged maps the checked button to its index, and selectTab shows that
 * fragment and hides the others. onCreate checks the first button, which opens the first tab
 * through the listener. The result for request code 1 either starts a BLE scan or shows an alert.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zalbeza.rover.R;
import com.zalbeza.rover.ble.AppState;
import com.zalbeza.rover.ble.BluetoothCore;
import com.zalbeza.rover.util.DialogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主控制面板
 */
public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Kept in the same order as fragments, so index i of one list matches index i of the other.
     */
    private List<RadioButton> tabButtons;
    private List<Fragment> fragments;

    private void setupTabs() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new MainFragment());
        fragments.add(new MoreFragmeng());

        tabButtons = new ArrayList<RadioButton>(fragments.size());
        tabButtons.add((RadioButton) findViewById(R.id.top_bar_button_car));
        tabButtons.add((RadioButton) findViewById(R.id.top_bar_button_more));

        ((RadioButton) findViewById(R.id.top_bar_button_car))
                .setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.top_bar_button_more))
                .setOnCheckedChangeListener(this);


    }


    /**
     * A fragment is added on its first selection and is only shown or hidden after that. Its
     * onResume and onPause are called directly to mark the switch.
     */
    private void selectTab(int tabIndex) {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (tabIndex == i) {
                if (fragment.isAdded())
                    fragment.onResume();
                else {
                    transaction.add(R.id.fragment_container, fragment);
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                fragment.onPause();
                transaction.hide(fragment);
            }
        }
        // All add, show and hide steps take effect in a single commit.
        transaction.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request code 1, RESULT_OK starts a scan on the shared BluetoothCore, and
        // RESULT_CANCELED shows an alert with MainBluetoothSettingsListener. Any other code or
        // result is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                BluetoothCore.getInstance().startScan();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                DialogUtils.showAlertDialog(
                        this,
                        getString(R.string.label_common_alert),
                        getString(R.string.label_warning_turn_on_bluetooth),
                        getString(R.string.label_common_ok),
                        new MainBluetoothSettingsListener(this));
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking also calls this method, but only the newly checked button is handled.
        if (isChecked) {
            int tabIndex = -1;
            // tabIndex starts at -1, so the first button gives 0. With an empty list it stays -1,
            // which the range check below rejects.
            for (Iterator<RadioButton> it = tabButtons.iterator(); it.hasNext(); ) {
                RadioButton button = it.next();
                tabIndex++;
                if (button.equals(buttonView))
                    break;
            }

            if (tabIndex > -1 && tabIndex < tabButtons.size()) {
                selectTab(tabIndex);
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppState.getInstance().initialize(this);
        // The tabs must be set up before the button is checked, or the check would reach no
        // listener and an empty list.
        setupTabs();
        ((RadioButton) findViewById(R.id.top_bar_button_car)).setChecked(true);
    }

}
