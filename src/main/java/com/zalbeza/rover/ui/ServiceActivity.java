/*
 * Shows the service layout titled with the settings item's label; the top bar switch is the only
 * view wired to clicks, and it closes the page.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbeza.rover.R;

/**
 * Service page under the settings title. The top bar switch closes it.
 */
public class ServiceActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_actionbar_switch: {
                finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_service);
        ((TextView) findViewById(R.id.top_actionbar_title_text))
                .setText(getString(R.string.label_setting_item_5));
        // The activity is its own listener: onClick finishes on the switch's id and does nothing
        // for any other id.
        findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
    }
}
