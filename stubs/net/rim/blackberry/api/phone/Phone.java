/*
 * Stand-in for the BlackBerry Phone class (not in MicroEmulator 2.0.4): it keeps the listeners
 * PhoneStateMonitor adds, so that whoever plays the phone (a test) can hand them call events.
 * Off the MIDlet's run class path, so a run in MicroEmulator is a plain MIDP phone.
 */
package net.rim.blackberry.api.phone;

import java.util.Vector;

public final class Phone {

	public static final Vector listeners = new Vector();

	public static void addPhoneListener(AbstractPhoneListener listener) {
		listeners.addElement(listener);
	}
}
