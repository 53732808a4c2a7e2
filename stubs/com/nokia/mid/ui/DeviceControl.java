/*
 * Stand-in for the Nokia UI API DeviceControl (not in MicroEmulator 2.0.4), for compiling
 * DeviceControlPowerSource: a device's lights, so it does nothing. Meant to stay off the
 * MIDlet's run class path (like the BlackBerry stand-ins), so that PowerModule's class probe
 * finds no Nokia backlight control on a plain MIDP phone.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
	}
}
