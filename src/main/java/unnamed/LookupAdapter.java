/*
 * Implements the Object constructor's script behaviour. call turns its first argument into an
 * object. getProperty routes id 124, the single static declared in STATICS, to registerClass,
 * which writes a binding into the global scope; any other id goes to the superclass.
 */
package unnamed;

/**
 * The Object constructor: `new Object()` makes a plain object (Object.prototype = RootObjectPrototype),
 * `Object(x)` gives x itself when it is an object, and Object.registerClass(name, class) binds a
 * library symbol to an ActionScript class (GlobalScope.setVariable).
 */
public final class LookupAdapter extends NativeFunction {

    private static final FunctionSpec[] STATICS = new FunctionSpec[] {
        new FunctionSpec("registerClass", 124, 52)
    };

    /**
     * Chains STATICS onto NativeFunction.baseTable, so the prototype member (id 100) still
     * resolves on this constructor.
     */
    public static MethodTable descriptor = new MethodTable(STATICS, NativeFunction.baseTable);

    public LookupAdapter(ScriptObject functionProto, ScriptObject objectProto) {
        super(functionProto, objectProto);
    }

    public final MethodTable getDescriptor() {
        return descriptor;
    }

    public final Object call(ScriptObject thisObj, ArgList args) {
        final Object value = args.get(0);
        if (value instanceof ScriptObject) {
            return value;
        }
        // Object() and Object(null) both yield a fresh plain object from construct with no
        // arguments; other primitives go through toObject.
        if (value == ScriptRuntime.UNDEFINED || value == ScriptRuntime.NULL) {
            return this.construct(ArgList.EMPTY);
        }
        return ScriptRuntime.toObject(value);
    }

    public final Object getProperty(int id, ArgList args) {
        switch (id) {
            case 124:
                return registerClass(args);
            default:
                return super.getProperty(id, args);
        }
    }

    private static Object registerClass(ArgList args) {
        // With fewer than two arguments nothing is bound and the result is false.
        if (args.count < 2) {
            return Boolean.FALSE;
        }
        final String name = ScriptRuntime.toStr(args.get(0));
        final Object value = args.get(1);
        if (value instanceof FunctionObject) {
            Engine.getGlobalScope().setVariable(name, (FunctionObject) value);
            return Boolean.TRUE;
        }
        // A null or undefined class passes null to setVariable and still reports true; any other
        // non-function, such as a number, reports false.
        if (value == ScriptRuntime.NULL || value == ScriptRuntime.UNDEFINED) {
            Engine.getGlobalScope().setVariable(name, null);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
