package unnamed;

/**
 * One setInterval item: calls a function (or a method by name) on an object every `interval` milliseconds.
 * Driven by the Scheduler (Engine.getScheduler()) through ScheduledItem.
 */
public final class IntervalTimer implements ScheduledItem {

    private int interval;
    private ScriptObject thisObj;
    private ScriptObject function;
    private String methodName;
    private ArgList args;
    private long nextTime;
    /** When set, clearInterval delivers one last call. */
    public boolean fireOnClear;

    public IntervalTimer(int interval, ScriptObject thisObj, ScriptObject function, ArgList args, int firstExtraArg) {
        this.interval = interval;
        this.thisObj = thisObj;
        this.function = function;
        this.args = copyArgs(args, firstExtraArg);
    }

    public IntervalTimer(int interval, ScriptObject obj, String methodName, ArgList args, int firstExtraArg) {
        this.interval = interval;
        this.thisObj = obj;
        this.methodName = methodName;
        this.args = copyArgs(args, firstExtraArg);
    }

    private static ArgList copyArgs(ArgList args, int first) {
        // Arguments before firstExtraArg are not passed on. With 5 arguments and firstExtraArg 3,
        // the call gets 2 values. Fewer arguments than that give EMPTY.
        int count = args.count - first;
        if (count <= 0) {
            return ArgList.EMPTY;
        }
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++) {
            values[i] = args.get(first + i);
        }
        return new ArgList(values, count);
    }

    /** Scheduled: the first call is due one interval from now. */
    public final void onScheduled(int unused) {
        // A zero or negative interval counts as 0, so the first call is due on the next tick.
        this.nextTime = System.currentTimeMillis() + (this.interval > 0 ? this.interval : 0);
    }

    /** Scheduler tick: calls once when the interval has passed (at most once per tick). */
    public final void onTick(long now) {
        if (now >= this.nextTime) {
            // The next due time counts from this tick, not from the missed due time, so a late
            // tick never causes catch-up calls. With interval 100 and a tick at 1030 for a call
            // due at 1000, the next call is due at 1130.
            this.nextTime = now + (this.interval > 0 ? this.interval : 0);
            this.fire();
        }
    }

    public final void fire() {
        Engine.timeout().reset();
        if (this.function != null) {
            this.function.call(this.thisObj, this.args);
        }
        else if (this.thisObj != null && this.methodName != null) {
            this.thisObj.callMethod(this.methodName, this.args);
        }
    }
}
