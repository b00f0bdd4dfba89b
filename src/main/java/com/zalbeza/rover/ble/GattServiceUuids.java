/*
 * Holds a single service UUID as a public constant.
 */
package com.zalbeza.rover.ble;

import java.util.UUID;

public class GattServiceUuids {

    public static final UUID serviceUuid =
            UUID.fromString("61EADAA0-E959-11E4-B7AB-0002A5D5C51B");
}
