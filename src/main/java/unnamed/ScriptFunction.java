package unnamed;

/**
 * A function defined by the movie (DefineFunction): a call runs its code with ActionInterpreter on a fresh
 * activation object (ArgumentsObject) in the timeline of the clip it was defined in.
 */
public final class ScriptFunction extends FunctionObject {
    /**
     * 332 includes 0x100 and 0x40: `prototype` is read through getSlot and written through
     * setProperty.
     */
    private static final FunctionSpec[] specs = {
        new FunctionSpec("prototype", 100, 332)
    };

    /** `prototype` can be read and replaced (Sub.prototype = new Base()). */
    public static MethodTable descriptor = new MethodTable(specs, null);

    /** The script function running now (arguments.caller of the next call). */
    private static ScriptFunction running;

    private final MovieClip clip;
    private final FunctionInfo info;
    private ScriptObject prototypeObj;

    public ScriptFunction(MovieClip clip, FunctionInfo info) {
        super(Engine.getGlobalScope().functionPrototype);
        this.clip = clip;
        this.info = info;
    }

    public final MethodTable getDescriptor() {
        return descriptor;
    }

    public final Object getSlot(int id) {
        switch (id) {
            case 100:
                return getPrototype();
            default:
                return super.getSlot(id);
        }
    }

    public final void setProperty(int id, Object value) {
        switch (id) {
            case 100:
                // A non-object value is ignored and the current prototype is kept.
                if (value instanceof ScriptObject)
                    prototypeObj = (ScriptObject) value;
                break;
            default:
                super.setProperty(id, value);
        }
    }

    /** The prototype of the objects `new` makes with this function, made on first use. */
    public final ScriptObject getPrototype() {
        // Made lazily with the root prototype and this function as constructor.
        if (prototypeObj == null)
            prototypeObj = new ScriptWrapper(Engine.getGlobalScope().root, this);
        return prototypeObj;
    }

    public final Object call(ScriptObject thisObj, ArgList args) {
        // A call without a receiver runs on the global scope.
        if (thisObj == null)
            thisObj = Engine.getGlobalScope();
        // The previous running function becomes arguments.caller. The finally restores it even
        // when the body throws.
        ScriptFunction caller = running;
        ArgumentsObject scope = new ArgumentsObject(info, caller, this, thisObj, args,
                new FilledArguments(info.getLocalCount()));
        running = this;
        try {
            return new ActionInterpreter(clip, info, scope).runBlock(info.firstSlot);
        } finally {
            running = caller;
        }
    }

    public final ScriptObject construct(ArgList args) {
        // The body's return value is dropped; `new` always yields the instance.
        ScriptObject instance = new ScriptWrapper(getPrototype(), this);
        call(instance, args);
        return instance;
    }
}
