package unnamed;

/**
 * The handle native code uses on one script object (its target): put, read and delete values and constants on
 * it, make objects of the global classes and call its methods. A Context given as a value stands for its target.
 */
public final class Context {
    public ScriptObject target;

    public Context(ScriptObject target) {
        this.target = target;
    }

    private static Object unwrap(Object value) {
        return value instanceof Context ? ((Context) value).target : value;
    }

    /** Sets a normal property. */
    public final void put(String name, Object value) {
        target.setValue(name, unwrap(value), 1);
    }

    /** Sets a read-only property. */
    public final void defineConstant(String name, Object value) {
        target.setValue(name, unwrap(value), 2);
    }

    /** The value of `name`, UNDEFINED when absent. */
    public final Object getValue(String name) {
        return target.getValue(name);
    }

    public final boolean deleteProperty(String name) {
        return target.deleteProperty(name);
    }

    /** new className(arg) (no argument when arg is null), as a Context. */
    public final Context newObject(String className, Object arg) {
        Object ctor = Engine.getGlobalScope().getValue(className);
        ArgList args = arg == null ? ArgList.EMPTY : new ArgumentList(unwrap(arg));
        ScriptObject made = ctor instanceof ScriptObject ? ((ScriptObject) ctor).construct(args) : new ScriptObject();
        return new Context(made);
    }

    /** Calls the target's method `name` (if it has one) with the given arguments (null: none). */
    public final Object callFunction(String name, Object[] args) {
        ArgList list = ArgList.EMPTY;
        if (args != null && args.length != 0) {
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++)
                values[i] = args[i] == null ? ScriptRuntime.NULL : unwrap(args[i]);
            list = new ArgList(values, values.length);
        }
        return target.callMethod(name, list);
    }
}
