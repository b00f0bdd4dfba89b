package com.zalbeza.rover.ui;

/**
 * Same constants, in the same order, as DiscoverMode.
 */
public enum WorkMode {
	/**未初始化*/
	NotInitialized, 
	/**驾驶*/
	Driving, 
	/**拖车*/
	Pulling, 
	/**防盗*/
	Protecting, 
	/**遥控*/
	Controling, 
	/**无人守护*/
	NobodyWeiting, 
	/**有人守护*/
	Weiting;
}
