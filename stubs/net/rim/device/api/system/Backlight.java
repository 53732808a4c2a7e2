/*
 * Stand-in for the BlackBerry Backlight class (not in MicroEmulator 2.0.4), for compiling
 * BacklightControl: it keeps the state last set, so a test can read it. Off the MIDlet's run
 * class path (the jar leaves out net/rim/**), so a run in MicroEmulator is a plain MIDP phone.
 */
package net.rim.device.api.system;

public final class Backlight {

	private static boolean enabled = true;

	public static void enable(boolean on) {
		enabled = on;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
