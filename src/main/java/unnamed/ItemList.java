/*
 * Backs script arrays. Index keys (non-negative integers, whole floats or plain digit strings) go
 * to an item store with its own length, the key "length" reads or resizes that length, and every
 * other key falls through to the inherited property methods. lookupOwn, setValue and
 * deleteProperty all route through toIndex, so "3" and 3 reach the same item. A hole is stored as
 * null and reads as UNDEFINED through getItem.
 */
package unnamed;

/**
 * The Array instance (kind 7): items by index and `length`; other names are ordinary properties.
 */
public class ItemList extends ScriptWrapper {
    /** The items; a hole is null. */
    public ObjectArray items = new ObjectArray();
    /**
     * One past the highest index set; it can exceed the stored items because setLength extends it
     * without adding any.
     */
    public int length;

    public ItemList() {
    }

    public ItemList(ScriptObject proto, FunctionObject ctor) {
        super(proto, ctor);
    }

    public int getKind() {
        return 7;
    }

    public ScriptObject withTarget(FunctionObject ctor) {
        return new ItemList(this, ctor);
    }

    /** new Array(n) makes n empty items; new Array(a, b, ...) holds the arguments. */
    public void applyParams(ArgList args) {
        // A single numeric argument is a size, not an item: new Array(3) gives length 3 with three
        // holes, while new Array("3") holds one item.
        if (args.count == 1 && ScriptRuntime.isNumber(args.get(0))) {
            setLength(ScriptRuntime.toInt32(args.get(0)));
            return;
        }
        for (int i = 0; i < args.count; i++)
            setItem(i, args.get(i));
    }

    /** The item at index, UNDEFINED for a hole or past the end. */
    public final Object getItem(int index) {
        Object item = index >= 0 && index < length ? items.get(index) : null;
        return item != null ? item : ScriptRuntime.UNDEFINED;
    }

    public final void setItem(int index, Object value) {
        items.setExpanding(index, value);
        // Writing past the end grows length: setItem(5, v) on a length-2 list gives length 6, with
        // indexes 2 to 4 left as holes.
        if (index >= length)
            length = index + 1;
    }

    /** Cuts or extends the list (new items are holes). */
    public final void setLength(int newLength) {
        // A negative length is clamped, so setting length to -1 empties the list.
        if (newLength < 0)
            newLength = 0;
        for (int i = newLength; i < length; i++)
            items.removeAt(i);
        length = newLength;
    }

    /** The index a key names ("3", 3, 3.0), or -1. */
    public static int toIndex(Object key) {
        if (key instanceof Integer) {
            int i = ((Integer) key).intValue();
            return i >= 0 ? i : -1;
        }
        if (key instanceof Float) {
            float f = ((Float) key).floatValue();
            int i = (int) f;
            // Only whole, non-negative floats count: 2.0 gives 2, while 2.5 and -1.0 give -1.
            return i >= 0 && i == f ? i : -1;
        }
        if (key instanceof String) {
            String s = (String) key;
            int n = s.length();
            // Empty strings, more than nine digits and leading zeros are not indexes: "07" gives
            // -1, "0" gives 0; the nine-digit cap keeps i within int range.
            if (n == 0 || n > 9 || (n > 1 && s.charAt(0) == '0'))
                return -1;
            int i = 0;
            for (int k = 0; k < n; k++) {
                char c = s.charAt(k);
                if (c < '0' || c > '9')
                    return -1;
                i = i * 10 + (c - '0');
            }
            return i;
        }
        return -1;
    }

    public Object lookupOwn(Object key) {
        int index = toIndex(key);
        // A hole or an index at or past length gives null here, unlike the UNDEFINED from getItem.
        if (index >= 0)
            return index < length ? items.get(index) : null;
        if ("length".equals(key))
            return new Integer(length);
        return super.lookupOwn(key);
    }

    public void setValue(Object key, Object value, int flags) {
        int index = toIndex(key);
        if (index >= 0)
            setItem(index, value);
        else if ("length".equals(key))
            setLength(ScriptRuntime.toInt32(value));
        else
            super.setValue(key, value, flags);
    }

    public boolean deleteProperty(Object key) {
        int index = toIndex(key);
        if (index >= 0)
            return index < length && items.removeAt(index);
        return super.deleteProperty(key);
    }

    public void pushEnumerableNames(boolean ownOnly) {
        OperandStack stack = Engine.getGlobalScope().operandStack;
        // Indexes of non-hole items are pushed from the highest down, so the lowest index ends on
        // top of the stack, below the inherited names.
        for (int i = length - 1; i >= 0; i--)
            if (items.get(i) != null)
                stack.push(new Integer(i));
        super.pushEnumerableNames(ownOnly);
    }
}
