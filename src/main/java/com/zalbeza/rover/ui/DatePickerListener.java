/*
 * Turns a date picked in the dialog into text on the activity's date button, then redraws the map
 * from that text.
 */
package com.zalbeza.rover.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.zalbeza.rover.util.DateUtil;

import java.util.Date;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {
  final LatestPositionActivity activity;

  DatePickerListener(LatestPositionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear,
    int dayOfMonth) {
    Date date = DateUtil.buildDate(year, monthOfYear, dayOfMonth);
    String dateString = DateUtil.formatDate(date);

    // The button text is set first because updateMarkers parses it back to choose the day's
    // records.
    activity.dateButton.setText(dateString);
    activity.updateMarkers();
  }
}
