/*
 * Dashboard widget that inflates view_dashboard into itself, swaps its main image between
 * connected and disconnected drawables, and animates the needle. Only the two-argument constructor
 * inflates the layout, so an instance made with the other has no child views for these methods to
 * find.
 */
package com.zalbeza.rover.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalbeza.rover.R;

public class DashboardView extends LinearLayout {

	private ValueAnimator needleAnimator;

	public DashboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_dashboard, this);

	}

	public DashboardView(Context context) {
		super(context);
	}

	public void showConnected() {
		ImageView image = (ImageView) findViewById(R.id.dashboard_view);
		image.setImageResource(R.drawable.dash_connect);
	}

	public void showDisconnected() {
		ImageView image = (ImageView) findViewById(R.id.dashboard_view);
		image.setImageResource(R.drawable.dash_disconnect);
	}

	public void setSpeedValue(int value) {
		ImageView needle = (ImageView) findViewById(R.id.dash_big_pin);

		// A single target value animates from the current rotation to that absolute angle in
		// degrees over 500 ms.
		needleAnimator = ObjectAnimator.ofFloat(needle, "rotation", value).setDuration(500);
		needleAnimator.start();
	}
}
