/*
 * When a date is picked, writes it formatted into the activity's time button and redraws the
 * track.
 */
package com.zalbeza.rover.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.zalbeza.rover.util.DateUtil;

class MapDateSetListener implements DatePickerDialog.OnDateSetListener {

    final MapActivity activity;

    MapDateSetListener(MapActivity mapActivity) {
        super();
        this.activity = mapActivity;
    }

    /**
     * month arrives zero-based from DatePicker and is passed to DateUtil.buildDate unchanged.
     */
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        activity.timeButton.setText(DateUtil.formatDate(DateUtil.buildDate(year, month, dayOfMonth)));
        activity.drawTrack();
    }
}
