/*
 * Turns phone call events and hide/close notifications into queue codes for the dispatcher. The
 * inCall flag, set by onHide and cleared by onClose, decides for every call event whether the code
 * is posted or waited on: 8 for a disconnect, 4 for an incoming or initiated call.
 */
package unnamed;

import net.rim.blackberry.api.phone.AbstractPhoneListener;
import net.rim.blackberry.api.phone.Phone;

final public class PhoneStateMonitor extends CommandDispatcher {

    public PhoneStateMonitor(SwfLauncher launcher) {
        super(launcher);

        Phone.addPhoneListener(new AbstractPhoneListener() {
            public void callDisconnected(int callId) {
                if (PhoneStateMonitor.isInCall(PhoneStateMonitor.this)) {
                    postQueue(8);
                } else {
                    waitQueue(8);
                }
            }

            public void callIncoming(int callId) {
                if (PhoneStateMonitor.isInCall(PhoneStateMonitor.this)) {
                    postQueue(4);
                } else {
                    waitQueue(4);
                }
            }

            public void callInitiated(int callId) {
                if (PhoneStateMonitor.isInCall(PhoneStateMonitor.this)) {
                    postQueue(4);
                } else {
                    waitQueue(4);
                }
            }
        });
    }

    public final void requestPlay() {

    }

    public final void requestPause() {

    }

    public final void onHide() {
        inCall = true;
        postQueue(4);
    }

    public final void onClose() {
        inCall = false;
        waitQueue(8);
    }

    public static boolean isInCall(PhoneStateMonitor monitor) {
        return monitor.inCall;
    }

    /**
     * volatile so writes from onHide and onClose are seen by the listener callbacks even if those
     * run on another thread.
     */
    private volatile boolean inCall;
}
