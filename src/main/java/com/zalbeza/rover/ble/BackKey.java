package com.zalbeza.rover.ble;

/**
 * The chosen background; MainFragment saves its name as bg_state.
 */
public enum BackKey {
	Back_1, Back_2, Back_3, Back_4, Back_5
}
