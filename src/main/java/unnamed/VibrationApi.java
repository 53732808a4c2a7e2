/*
 * Exposes the device vibrator to scripts as an object named Vibration, with methods start, stop
 * and getStatus and three status constants. invoke dispatches on each method's index in
 * getMethodNames. A vibrating flag remembers whether the last start was accepted.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class VibrationApi extends ExternalFunction {

    private static final Integer STATUS_UNAVAILABLE = new Integer(0);
    private static final Integer STATUS_ENABLED = new Integer(1);
    private static final Integer STATUS_DISABLED = new Integer(2);
    private MIDlet midlet;
    private boolean vibrating = false;

    public VibrationApi(Context proxy, MIDlet midlet) {
        super(proxy);
        this.midlet = midlet;
    }

    public final void registerConstants(Context cp) {
        // Each status value is registered under two names: ENABLED and ON both give 1.
        cp.defineConstant("NOT_AVAILABLE", STATUS_UNAVAILABLE);
        cp.defineConstant("ENABLED", STATUS_ENABLED);
        cp.defineConstant("DISABLED", STATUS_DISABLED);
        // aliases
        cp.defineConstant("NOTAVAILABLE", STATUS_UNAVAILABLE);
        cp.defineConstant("ON", STATUS_ENABLED);
        cp.defineConstant("OFF", STATUS_DISABLED);
    }

    public final String[] getMethodNames() {
        // the position gives the method id
        final String[] methods = {"start", "stop", "getStatus"};
        return methods;
    }

    /**
     * start, stop and any unknown id return undefined. Only getStatus returns a value.
     */
    public final Object invoke(int method, ArgList args) {
        Display display = Display.getDisplay(midlet);
        switch (method) {
            case 0:
                startVibration(display, args);
                break;
            case 1:
                stopVibration(display);
                break;
            case 2:
                return getStatus(display);
        }
        return ScriptRuntime.UNDEFINED;
    }

    public final String getName() {
        return "Vibration";
    }

    private Object getStatus(Display display) {
        Object status = STATUS_UNAVAILABLE;
        // When not vibrating, vibrate(0) stops any vibration and reports whether the vibrator can
        // be controlled. True gives DISABLED and false gives NOT_AVAILABLE.
        if (vibrating) {
            status = STATUS_ENABLED;
        } else if (display.vibrate(0)) {
            status = STATUS_DISABLED;
        }
        return status;
    }

    private void startVibration(Display display, ArgList args) {
        // The first argument is the duration in milliseconds. MIDP rejects negative values with
        // IllegalArgumentException, and zero stops vibration.
        int length = ScriptRuntime.toInt32(args.get(0));
        // vibrating keeps what vibrate returned, so a refused start leaves it false.
        vibrating = display.vibrate(length);
    }

    private void stopVibration(Display display) {
        display.vibrate(0);
        vibrating = false;
    }
}
