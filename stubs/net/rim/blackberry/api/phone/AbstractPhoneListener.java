/*
 * Stand-in for the BlackBerry phone listener base (not in MicroEmulator 2.0.4): the three call
 * events PhoneStateMonitor overrides. Off the MIDlet's run class path; a test may load it.
 */
package net.rim.blackberry.api.phone;

public abstract class AbstractPhoneListener {

	public void callDisconnected(int callId) {
	}

	public void callIncoming(int callId) {
	}

	public void callInitiated(int callId) {
	}
}
