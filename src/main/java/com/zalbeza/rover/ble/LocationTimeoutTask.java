package com.zalbeza.rover.ble;

import android.os.Message;

import java.util.TimerTask;

class LocationTimeoutTask extends TimerTask {

	final LocationFinder finder;
	
	LocationTimeoutTask(final LocationFinder finder) {
		this.finder = finder;
	}

	@Override
	public void run() {

		// Reports a timeout only if no fix has set the located flag. The timer is then
		// cancelled.
		if (!AppState.getInstance().isLocated()) {
			Message m = new Message();
			finder.timeoutHandler.sendMessage(m);
			finder.timer.cancel();
		}
	}
}
