/*
 * Shows the help layout under a top bar titled with the third setting item's label; tapping the
 * top bar switch closes the screen.
 */
package com.zalbeza.rover.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbeza.rover.R;
import com.zalbeza.rover.util.AppUtils;

public class HelpActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the top bar switch is registered with this listener, so it is the only case
            // that acts.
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
        AppUtils.getLanguageCode(getApplicationContext());
        setContentView(R.layout.layout_help2);
        ((TextView) findViewById(R.id.top_actionbar_title_text))
                .setText(getString(R.string.label_setting_item_3));
        // The title is set before the listener, and both rely on the layout set just above.
        findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
    }


}
