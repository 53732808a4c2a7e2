/*
 * Exposes clear, size and flush operations to script code through a dispatch table. The slots
 * array maps names to indices 31, 337 and 338, and descriptor chains it onto ConditionalItem's
 * table. getProperty routes those indices to refresh, getSize and flushData, and passes any other
 * index to the parent.
 */
package unnamed;

public final class CacheModule extends ConditionalItem {
    // Per-class definitions

    private static final FunctionSpec[] slots = new FunctionSpec[] {
        new FunctionSpec("clear", 31, 0),
        new FunctionSpec("getSize", 337, 0),
        new FunctionSpec("flush", 338, 32)
    };

    public static MethodTable descriptor = new MethodTable(slots, ConditionalItem.descriptor);

    public final MethodTable getDescriptor() { return descriptor; }

    public final Object getProperty(int index, ArgList args) { 
        switch (index) {
            case 31:
                return clearData();
            case 337:
                return getSizeValue();
            case 338:
                return flush();
        default:
            return super.getProperty(index, args);
        }
    }

    public CacheModule(ScriptObject aProject) {
        super(aProject, null);
    }

    private Object clearData() {
        refresh();

        return ScriptRuntime.UNDEFINED;
    }

    private Object getSizeValue() {
        // Boxes the int size so it can be returned as an Object.
        return new Integer(getSize());
    }

    private Object flush() {
        return flushData();
    }
}
