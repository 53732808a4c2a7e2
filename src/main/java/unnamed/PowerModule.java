/*
 * A script-visible module named "Power" that reports power values and switches the display's power
 * mode. The constructor probes by class name for two device APIs and picks a PowerSource; when
 * neither is present, powerControl stays null, setDisplayState changes nothing, and it reports
 * success only if an earlier call set a state. invoke maps an index in getMethodNames order to a
 * handler. Mode 2 starts a Timer whose task keeps re-enabling the source. The state and timer
 * fields are shared with that timer thread and guarded by the module's monitor.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class PowerModule extends EventSource {
    /**
     * One shared Integer that getACState always returns.
     */
    private static final Integer UNKNOWN_STATE = new Integer(-1);

    private PowerSource powerControl;
    /**
     * Holds -1 when unknown or after a failure, otherwise the last mode that was applied: 0, 1 or
     * 2.
     */
    private int state = -1;
    private Timer timer;

    public PowerModule(Context context) {
        super(context);
        detectDevice();
    }

    public final void registerConstants(Context context) {
        context.defineConstant("DISCONNECTED", new Integer(0));
        context.defineConstant("CONNECTED", new Integer(1));
        context.defineConstant("CHARGING", new Integer(2));
        context.defineConstant("ON", new Integer(1));
        context.defineConstant("OFF", new Integer(0));
        context.defineConstant("ALWAYS_ON", new Integer(2));
    }

    public final String[] getMethodNames() {
        return new String[]{
                "getACState",
                "getBatteryLevel",
                "getDisplayState",
                "setDisplayState",
                "addListener",
                "removeListener"
        };
    }

    /**
     * index is the position of a name in getMethodNames. addListener and any unknown index return
     * UNDEFINED.
     */
    public final Object invoke(int index, ArgList args) {
        switch (index) {
            case 0:
                return getUnknownState();
            case 1:
                return readBatteryLevel();
            case 2:
                return getStateValue();
            case 3:
                return setDisplayState(args);
            case 4:
                addHandler(args);
                break;
            case 5:
                return removeHandler(args);
        }
        return ScriptRuntime.UNDEFINED;
    }

    private void detectDevice() {
        // The probes run in order, so when both classes exist the first one's source is used.
        if (isClassAvailable("net.rim.device.api.system.Alert")) {
            powerControl = new BacklightControl();
        } else {
            if (isClassAvailable("com.nokia.mid.ui.DeviceControl")) {
                powerControl = new DeviceControlPowerSource();
            }
        }
    }

    private static boolean isClassAvailable(String name) {
        try {
            // Any failure other than a missing class is printed and then also counts as
            // unavailable.
            Class cls = Class.forName(name);
            if (cls != null) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            // class not found, return false
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    private static Object getUnknownState() {
        return UNKNOWN_STATE;
    }

    private static Object readBatteryLevel() {
        int value;
        try {
            // A missing property passes null to parseInt, which throws NumberFormatException just
            // as non-numeric text does, so both give -1; "75" gives 75.
            value = Integer.parseInt(System.getProperty(AppConfig.batteryLevelProperty));
        } catch (NumberFormatException e) {
            value = -1;
        }
        return new Integer(value);
    }

    private Object getStateValue() {
        return new Integer(state);
    }

    private synchronized Object setDisplayState(ArgList args) {
        // Unless exactly one argument is given, newState stays -1 and matches no case, so the
        // state is unchanged; e.g. a call with no arguments after a successful mode 1 still
        // returns TRUE.
        int newState = -1;

        if (args.count == 1) {
            newState = ScriptRuntime.toInt32(args.get(0));
        }

        if (powerControl != null) {
            switch (newState) {
                case 0:
                    // Every mode first stops any running timer from mode 2, so it cannot re-enable
                    // the source after the new mode is set.
                    cancelTimer();
                    state = powerControl.disable() ? 0 : -1;
                    break;
                case 1:
                    cancelTimer();
                    state = powerControl.enable() ? 1 : -1;
                    break;
                case 2:
                    cancelTimer();
                    // The timer field is assigned before the task is built, because the task's
                    // initializer copies the field into own.
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {
                        private final PowerModule owner;
                        private final Timer own;

                        {
                            owner = PowerModule.this;
                            own = timer;
                        }

                        public final void run() {
                            // only while its own timer is the module's: a later setDisplayState replaced it
                            synchronized (owner) {
                                // This method holds the monitor while it schedules, so a run waits
                                // until the state below is set. A failed enable stops the timer
                                // and marks the state unknown.
                                if (owner.timer == own && !PowerModule.getPowerControl(owner).enable()) {
                                    PowerModule.cancelTimerOf(owner);
                                    PowerModule.setStateOf(owner, -1);
                                }
                            }
                        }
                    }, AppConfig.powerTimerPeriod, AppConfig.powerTimerPeriod);
                    // The source is enabled once right away; the timer repeats enable every period
                    // after the first delay of the same length.
                    state = powerControl.enable() ? 2 : -1;
                    break;
            }
        }

        return state != -1 ? Boolean.TRUE : Boolean.FALSE;
    }

    public final String getName() {
        return "Power";
    }

    /**
     * Synchronized and reentrant, so setDisplayState and the timer task can both call it while
     * holding the monitor.
     */
    private synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Static accessors for the anonymous timer task; it calls them while it holds the module's
     * monitor.
     */
    public static PowerSource getPowerControl(PowerModule module) {
        return module.powerControl;
    }

    public static void cancelTimerOf(PowerModule module) {
        module.cancelTimer();
    }

    public static int setStateOf(PowerModule module, int value) {
        return module.state = value;
    }
}
