/*
 * Script object holding a text string, set from the first argument of applyParams, whose character
 * count is read through slot 228, listed as length; other slots go to the superclass.
 */
package unnamed;

public class StringLengthAttribute extends ScriptWrapper {
    private static final FunctionSpec[] attributes = {new FunctionSpec("length", 228, 270)};
    public static MethodTable descriptor = new MethodTable(attributes, ScriptWrapper.descriptorTable);
    public String text;

    public MethodTable getDescriptor() {
        return descriptor;
    }

    public StringLengthAttribute(ScriptObject scriptObject, FunctionObject functionObject) {
        super(scriptObject, functionObject);
        text = "";
    }

    /**
     * The new object starts with empty text from the constructor; this object's text is not
     * carried over.
     */
    public final ScriptObject withTarget(FunctionObject functionObject) {
        return new StringLengthAttribute(this, functionObject);
    }

    public final void applyParams(ArgList args) {
        // With no arguments the text stays as it was, empty after construction.
        if (args.count != 0)
            text = ScriptRuntime.toStr(args.get(0));
    }

    public Object getSlot(int slot) {
        switch (slot) {
            case 228:
                return getLength();
        }
        return super.getSlot(slot);
    }

    /**
     * Boxes the count, for example text "abc" gives 3; null text gives null.
     */
    public final Object getLength() {
        if (text != null)
            return new Integer(text.length());
        return null;
    }

    public final int getKind() {
        return 10;
    }
}
