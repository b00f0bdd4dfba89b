/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalbeza.rover.ble;

public class Marker {
}
