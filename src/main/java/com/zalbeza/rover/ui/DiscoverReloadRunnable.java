/*
 * Runs the activity's startScan when executed and keeps no state other than the activity.
 */
package com.zalbeza.rover.ui;

class DiscoverReloadRunnable implements Runnable {
    final DiscoverActivity activity;

    DiscoverReloadRunnable(DiscoverActivity discoverActivity) {
        super();
        this.activity = discoverActivity;
    }

    public void run() {
        activity.startScan();
    }
}
