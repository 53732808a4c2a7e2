/*
 * Implements the script String constructor. Calling it converts the first argument to a string, or
 * returns "" when there are no arguments. The static fromCharCode, registered under id 120, builds
 * a string from numeric codes.
 */
package unnamed;

public final class StringClass extends NativeFunction {

    private static final FunctionSpec[] functions = {
        new FunctionSpec("fromCharCode", 120, 48),
    };
    public static MethodTable propertyTable = new MethodTable(functions, NativeFunction.baseTable);

    public final MethodTable getDescriptor() {
        return propertyTable;
    }

    public StringClass(ScriptObject f, ScriptObject proto) {
        super(f, new StringBuiltins(proto));
    }

    public final Object call(ScriptObject thisObj, ArgList  args) {
        return args.count != 0 ? ScriptRuntime.toStr(args.get(0)) : "";
    }

    public final Object getProperty(int method, ArgList  args) {
        switch (method) {
            case 120:
                return fromCharCode(args);
        }
        // Ids other than 120 fall back to the inherited property handling.
        return super.getProperty(method, args);
    }

    private static Object fromCharCode(ArgList  args) {
        int count = args.count;
        char[] chars = new char[count];
        for (int i = 0; i < count; ++i) {
            int c = ScriptRuntime.toInt32(args.get(i));
            // The cast keeps only the low 16 bits, so 65601 (0x10041) becomes 'A' (0x41).
            chars[i] = (char) c;
        }
        return new String(chars);
    }
}
