/*
 * Maps UUID text to readable names by comparing it with the rover's service, data and config
 * UUIDs; any other text is named unknown.
 */
package com.zalbeza.rover.util;

import com.zalbeza.rover.ble.GattCharacteristicUuids;
import com.zalbeza.rover.ble.GattServiceUuids;

/**
 * Readable names of the rover's GATT UUIDs, given as lower-case text.
 */
public class UuidNames {

    public static String getServiceName(String uuid) {
        // Exact string equality with UUID.toString, which is lower case with dashes, so upper-case
        // input reads as unknown.
        return GattServiceUuids.serviceUuid.toString().equals(uuid)
                ? "Rover Service" : "Unknown Service";
    }

    public static String getCharacteristicName(String uuid) {
        if (GattCharacteristicUuids.dataCharacteristicUuid.toString().equals(uuid))
            return "Data Characteristic";
        if (GattCharacteristicUuids.configCharacteristicUuid.toString().equals(uuid))
            return "Config Characteristic";
        return "Unknown Characteristic";
    }
}
