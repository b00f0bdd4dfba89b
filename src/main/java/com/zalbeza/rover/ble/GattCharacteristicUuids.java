/*
 * Holds two characteristic UUIDs; onServicesDiscovered compares discovered characteristics against
 * them only to log a match.
 */
package com.zalbeza.rover.ble;

import java.util.UUID;

public class GattCharacteristicUuids {


    public static final UUID dataCharacteristicUuid =
            UUID.fromString("61EADAA1-E959-11E4-B7AB-0002A5D5C51B");

    public static final UUID configCharacteristicUuid =
            UUID.fromString("61EADAA4-E959-11E4-B7AB-0002A5D5C51B");

}
