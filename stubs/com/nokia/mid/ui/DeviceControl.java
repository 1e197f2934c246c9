package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's UI API (not served by any registry): the phone's lights and vibrator.
 * There is no device here; each vibration is printed as one line so that a run shows it.
 */
public class DeviceControl {

	/**
	 * Does nothing here, while Nokia's call sets the display lights.
	 */
	public static void setLights(int num, int level) {
	}

	public static void startVibra(int freq, long duration) {
		System.out.println("DeviceControl.startVibra(" + freq + ", " + duration + ")");
	}
}
