/*
 * Calls the activity's startScan when run; it holds no state apart from the activity.
 */
package com.zalbeza.rover.ui;

class DiscoverRefreshRunnable implements Runnable {
    final DiscoverActivity activity;

    DiscoverRefreshRunnable(DiscoverActivity discoverActivity) {
        super();
        this.activity = discoverActivity;
    }

    public void run() {
    	activity.startScan();
    }
}
