package unnamed;

/**
 * The Boolean constructor: `new Boolean(x)` makes a Boolean object (ObjectPrototype is Boolean.prototype),
 * `Boolean(x)` converts x to a boolean.
 */
public final class BooleanCastFunction extends NativeFunction {

    public BooleanCastFunction(ScriptObject functionProto, ScriptObject objectProto) {
        super(functionProto, new ObjectPrototype(objectProto));
    }

    public final Object call(ScriptObject thisObj, ArgList args) {
        if (args.count == 0) {
            return Boolean.FALSE;
        }
        return ScriptRuntime.toBoolean(args.get(0)) ? Boolean.TRUE : Boolean.FALSE;
    }
}
