/*
 * Stand-in for the Nokia UI API DeviceControl (not in MicroEmulator 2.0.4), for compiling
 * DeviceControlPowerSource: it keeps the light level last set, so a test can read it.
 * Meant to stay off the MIDlet's run class path (like the BlackBerry stand-ins), so that
 * PowerModule's class probe finds no Nokia backlight control on a plain MIDP phone.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	/** Level last set for each light (0 = the display backlight). */
	public static final int[] levels = new int[4];

	public static void setLights(int num, int level) {
		if (num < 0 || num >= levels.length || level < 0 || level > 100) {
			throw new IllegalArgumentException("DeviceControl.setLights: " + num + ", " + level);
		}
		levels[num] = level;
	}
}
