/*
 * Stand-in for the BlackBerry Backlight class (not in MicroEmulator 2.0.4), for compiling
 * BacklightControl: a device's light, so it does nothing. Off the MIDlet's run class path
 * (the jar leaves out net/rim/**), so a run in MicroEmulator is a plain MIDP phone.
 */
package net.rim.device.api.system;

public final class Backlight {

	public static void enable(boolean on) {
	}
}
