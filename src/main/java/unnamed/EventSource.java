package unnamed;

import java.util.Vector;

/**
 * A native library that raises script events: the handler of that name on its own script object is called,
 * then the same handler on each listener added with addListener.
 */
public abstract class EventSource extends ExternalFunction {
    private final Vector listeners = new Vector();

    public EventSource(Context context) {
        super(context);
    }

    /** addListener(listener). */
    public final Object addHandler(ArgList args) {
        Object listener = args.get(0);
        if (!(listener instanceof ScriptObject))
            return Boolean.FALSE;
        synchronized (listeners) {
            if (!listeners.contains(listener))
                listeners.addElement(listener);
        }
        return Boolean.TRUE;
    }

    /** removeListener(listener): true when it was registered. */
    public final Object removeHandler(ArgList args) {
        synchronized (listeners) {
            return listeners.removeElement(args.get(0)) ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * Calls handler `name` on the library object and on every listener (args null: no arguments), under the
     * engine lock the frame loop runs under, whatever thread raises the event.
     */
    public void fireEvent(String name, Object[] args) {
        synchronized (PlaybackSession.class) {
            context.callFunction(name, args);
            Object[] current;
            synchronized (listeners) {
                current = new Object[listeners.size()];
                listeners.copyInto(current);
            }
            for (int i = 0; i < current.length; i++)
                new Context((ScriptObject) current[i]).callFunction(name, args);
        }
    }
}
