/*
 * Repeats its own fixed command to the data characteristic every 50 ms until released turns true.
 * It increments the static sequence it shares with the other control loops and posts one message
 * per pass to updateHandler, which uses it to press or release the round pad.
 */
package com.zalbeza.rover.ui;

import android.os.Message;
import android.util.Log;

import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

class ControlCommandLoop2 implements Runnable {

    final ControlActivity activity;

    ControlCommandLoop2(ControlActivity controlActivity) {
        super();
        this.activity = controlActivity;
    }

    public void run() {
        while(!this.activity.released) {
        	this.activity.bluetoothCore.writeString(GattServiceUuids.serviceUuid, GattCharacteristicUuids.dataCharacteristicUuid, "AA0FD2BB", true);
            ControlActivity.sequence = ControlActivity.sequence + 1;
            // A count divisible by 5 (for example 10) sends lastMessage to press the pad; counts
            // 11 to 14 send nextMessage to release it.
            if(ControlActivity.sequence % 5 == 0) {
                Log.i("i", String.valueOf(ControlActivity.sequence));
                this.activity.lastMessage = new Message();
                this.activity.updateHandler.sendMessage(this.activity.lastMessage);
            }
            else {
                this.activity.nextMessage = new Message();
                this.activity.updateHandler.sendMessage(this.activity.nextMessage);
            }
            try {
                Log.i("sleep", "-----");
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop ends solely through the released flag.
				e.printStackTrace();
			}
        }
    }
}
