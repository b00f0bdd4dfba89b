/*
 * Redraws the map track for every message it receives, whatever its what field holds, on the
 * looper of the thread that created it.
 */
package com.zalbeza.rover.ui;

import android.os.Handler;
import android.os.Message;

class MapHandler extends Handler {

    final MapActivity activity;

    MapHandler(MapActivity mapActivity) {
        super();
        activity = mapActivity;
    }

    public void handleMessage(Message message) {
        activity.drawTrack();
        super.handleMessage(message);
    }
}
