/*
 * Holds the descriptor UUID that setCharacteristicNotification writes to.
 */
package com.zalbeza.rover.ble;

import java.util.UUID;

public class DescriptorUuids {

    public static final UUID clientConfigDescriptorUuid =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
