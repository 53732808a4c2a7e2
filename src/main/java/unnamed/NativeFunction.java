package unnamed;

/**
 * A built-in constructor (Object, Array, Number, String, Date...): `new` makes an instance through its prototype
 * object (withTarget, then applyParams); called as a function it does the same unless a subclass overrides call.
 */
public class NativeFunction extends FunctionObject {
    /**
     * Id 100 is answered by getSlot with the prototype object.
     */
    private static final FunctionSpec[] baseSpecs = {
        new FunctionSpec("prototype", 100, 270)
    };

    /** The members every built-in constructor has; subclass tables extend it. */
    public static MethodTable baseTable = new MethodTable(baseSpecs, null);

    private ScriptObject prototypeObj;

    public NativeFunction(ScriptObject functionProto, ScriptObject prototypeObj) {
        super(functionProto);
        this.prototypeObj = prototypeObj;
    }

    public MethodTable getDescriptor() {
        return baseTable;
    }

    public Object getSlot(int id) {
        switch (id) {
            case 100:
                return getPrototype();
            default:
                return super.getSlot(id);
        }
    }

    /** The prototype object of the instances. */
    public ScriptObject getPrototype() {
        return prototypeObj;
    }

    public ScriptObject construct(ArgList args) {
        // Each instance is made from the prototype object with this constructor as its target, and
        // only then gets the arguments.
        ScriptObject instance = prototypeObj.withTarget(this);
        instance.applyParams(args);
        return instance;
    }

    /**
     * A plain call ignores thisObj and constructs, unless a subclass overrides this.
     */
    public Object call(ScriptObject thisObj, ArgList args) {
        return construct(args);
    }
}
