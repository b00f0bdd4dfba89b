/*
 * Sets the round pad's pressed look from the command loops: the message currently stored in
 * lastMessage shows it as pressed, and any other message shows it as released.
 */
package com.zalbeza.rover.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ControlMessageHandler extends Handler {

    final ControlActivity activity;

    ControlMessageHandler(ControlActivity controlActivity) {
        super();
        this.activity = controlActivity;
    }

    public void handleMessage(Message message) {
        // Compared by identity, so only that exact Message object counts.
        if(message == activity.lastMessage) {
            Log.e("ee", "true");
            activity.roundPad.setPressed(true);
        }
        else {
            Log.e("ee", "false");
            activity.roundPad.setPressed(false);
        }

        super.handleMessage(message);
    }
}
