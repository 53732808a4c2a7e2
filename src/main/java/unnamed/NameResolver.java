/*
 * Runs the Array methods on any ItemList receiver, reading and writing only through length,
 * getItem, setItem and setLength; a receiver that is not an ItemList falls through to the
 * superclass. Methods that return a new array build it with newArray, the same path as calling the
 * global Array constructor with no arguments. sort and sortOn only choose a Comparer and an
 * options word, and sortWith does the ordering and flag handling for both.
 */
package unnamed;

/**
 * Array.prototype: push, pop, shift, unshift, slice, splice, concat, join, reverse, sort, sortOn and
 * toString, run on ItemList instances (length and the items live in ItemList).
 */
public final class NameResolver extends ItemList {

    /**
     * Each id here is a case label in invoke, except constructor, whose id 149 is answered by
     * getSlot with the global Array constructor.
     */
    private static final FunctionSpec[] METHODS = new FunctionSpec[] {
        new FunctionSpec("constructor", 149, 270),
        new FunctionSpec("push", 138, 36),
        new FunctionSpec("pop", 139, 4),
        new FunctionSpec("shift", 140, 4),
        new FunctionSpec("unshift", 141, 36),
        new FunctionSpec("slice", 142, 36),
        new FunctionSpec("splice", 143, 36),
        new FunctionSpec("reverse", 144, 4),
        new FunctionSpec("sort", 145, 36),
        new FunctionSpec("sortOn", 146, 36),
        new FunctionSpec("join", 147, 36),
        new FunctionSpec("concat", 148, 36),
        new FunctionSpec("toString", 32, 4)
    };

    public static MethodTable methods = new MethodTable(METHODS, ScriptWrapper.descriptorTable);

    /** Array.sort options. */
    private static final int DESCENDING = 2;
    private static final int UNIQUESORT = 4;
    private static final int RETURNINDEXEDARRAY = 8;

    public NameResolver(ScriptObject proto) {
        super(proto, null);
    }

    public final MethodTable getDescriptor() {
        return methods;
    }

    public final Object getSlot(int slot) {
        switch (slot) {
            case 149:
                return Engine.getGlobalScope().arrayConstructor;
            default:
                return super.getSlot(slot);
        }
    }

    public final Object invoke(ScriptObject self, int id, ArgList args) {
        if (!(self instanceof ItemList)) {
            return super.invoke(self, id, args);
        }
        final ItemList list = (ItemList) self;
        switch (id) {
            case 138:
                // Each argument is written at the current length, so push(a, b) on three items
                // writes indices 3 and 4 and returns the length afterwards.
                for (int i = 0; i < args.count; i++) {
                    list.setItem(list.length, args.get(i));
                }
                return new Integer(list.length);
            case 139:
                return pop(list);
            case 140:
                return shift(list);
            case 141:
                return unshift(list, args);
            case 142:
                return slice(list, args);
            case 143:
                return splice(list, args);
            case 144:
                reverse(list);
                return list;
            case 145:
                return sort(list, args);
            case 146:
                return sortOn(list, args);
            case 147:
                return join(list, args.count > 0 && args.get(0) != ScriptRuntime.UNDEFINED
                        ? ScriptRuntime.toStr(args.get(0)) : ",");
            case 148:
                return concat(list, args);
            case 32:
                return join(list, ",");
            default:
                return super.invoke(self, id, args);
        }
    }

    private static ItemList newArray() {
        return (ItemList) Engine.getGlobalScope().arrayConstructor.construct(ArgList.EMPTY);
    }

    /** A negative index counts from the end; the result is clamped to 0..length. */
    private static int clampIndex(Object value, int length, int whenUndefined) {
        // For length 5: -2 gives 3, -9 gives 0, 7 gives 5, and undefined gives whenUndefined.
        if (value == ScriptRuntime.UNDEFINED) {
            return whenUndefined;
        }
        int index = ScriptRuntime.toInt32(value);
        if (index < 0) {
            index += length;
            return index < 0 ? 0 : index;
        }
        return index > length ? length : index;
    }

    private static Object pop(ItemList list) {
        // An empty list returns undefined and keeps length 0.
        if (list.length == 0) {
            return ScriptRuntime.UNDEFINED;
        }
        final Object last = list.getItem(list.length - 1);
        list.setLength(list.length - 1);
        return last;
    }

    private static Object shift(ItemList list) {
        final int length = list.length;
        if (length == 0) {
            return ScriptRuntime.UNDEFINED;
        }
        final Object first = list.getItem(0);
        // Every later item moves one place down before the last slot is cut, so shift costs one
        // write per item.
        for (int i = 1; i < length; i++) {
            list.setItem(i - 1, list.getItem(i));
        }
        list.setLength(length - 1);
        return first;
    }

    private static Object unshift(ItemList list, ArgList args) {
        final int count = args.count;
        if (count > 0) {
            // Moving from the end keeps items from being overwritten before they move: [a, b] with
            // unshift(x, y) writes b to 3, a to 2, then x and y to 0 and 1.
            for (int i = list.length - 1; i >= 0; i--) {
                list.setItem(i + count, list.getItem(i));
            }
            for (int i = 0; i < count; i++) {
                list.setItem(i, args.get(i));
            }
        }
        return new Integer(list.length);
    }

    private static Object slice(ItemList list, ArgList args) {
        final int length = list.length;
        // For length 5, slice(1, -1) copies indices 1 to 3; when start is not below end the result
        // is empty.
        final int start = clampIndex(args.get(0), length, 0);
        final int end = clampIndex(args.get(1), length, length);
        final ItemList result = newArray();
        for (int i = start; i < end; i++) {
            result.setItem(i - start, list.getItem(i));
        }
        return result;
    }

    /** splice(start, deleteCount, items...): removes and inserts in place, returns the removed items. */
    private static Object splice(ItemList list, ArgList args) {
        final ItemList removed = newArray();
        // splice() with no arguments returns an empty array and leaves the list as it was.
        if (args.count == 0) {
            return removed;
        }
        final int length = list.length;
        final int start = clampIndex(args.get(0), length, 0);
        // deleteCount defaults to everything from start and is clamped to the range 0 to length -
        // start.
        int deleteCount = args.count > 1 ? ScriptRuntime.toInt32(args.get(1)) : length - start;
        if (deleteCount < 0) {
            deleteCount = 0;
        }
        if (deleteCount > length - start) {
            deleteCount = length - start;
        }
        final int insertCount = args.count > 2 ? args.count - 2 : 0;
        for (int i = 0; i < deleteCount; i++) {
            removed.setItem(i, list.getItem(start + i));
        }
        // The tail is copied out first because setLength(start) below drops it. For [a, b, c, d,
        // e] and splice(1, 2, x): removed is [b, c], tail is [d, e], and the list becomes [a, x,
        // d, e].
        final Object[] tail = new Object[length - start - deleteCount];
        for (int i = 0; i < tail.length; i++) {
            tail[i] = list.getItem(start + deleteCount + i);
        }
        list.setLength(start);
        for (int i = 0; i < insertCount; i++) {
            list.setItem(start + i, args.get(2 + i));
        }
        for (int i = 0; i < tail.length; i++) {
            list.setItem(start + insertCount + i, tail[i]);
        }
        return removed;
    }

    private static void reverse(ItemList list) {
        // Swaps pairs from both ends toward the middle; with an odd length the middle item stays
        // put.
        for (int i = 0, j = list.length - 1; i < j; i++, j--) {
            final Object a = list.getItem(i);
            list.setItem(i, list.getItem(j));
            list.setItem(j, a);
        }
    }

    private static String join(ItemList list, String separator) {
        final StringBuffer out = new StringBuffer();
        for (int i = 0; i < list.length; i++) {
            if (i > 0) {
                out.append(separator);
            }
            // Every item goes through toStr, so [1, "a"] joined with "-" gives "1-a".
            out.append(ScriptRuntime.toStr(list.getItem(i)));
        }
        return out.toString();
    }

    private static Object concat(ItemList list, ArgList args) {
        final ItemList result = newArray();
        int n = 0;
        for (int i = 0; i < list.length; i++) {
            result.setItem(n++, list.getItem(i));
        }
        for (int a = 0; a < args.count; a++) {
            final Object value = args.get(a);
            // Array arguments are flattened one level; any other value, including an array nested
            // inside one, is appended as it is.
            if (value instanceof ItemList) {
                final ItemList other = (ItemList) value;
                for (int i = 0; i < other.length; i++) {
                    result.setItem(n++, other.getItem(i));
                }
            }
            else {
                result.setItem(n++, value);
            }
        }
        return result;
    }

    /** sort([compareFunction][, options]). */
    private static Object sort(ItemList list, ArgList args) {
        Comparer comparer;
        int options = 0;
        // A function first means options come second; otherwise the first argument itself is the
        // options word, so sort(2) sorts by value in descending order.
        if (args.get(0) instanceof FunctionObject) {
            comparer = new ScriptComparator((ScriptObject) args.get(0));
            if (args.count > 1) {
                options = ScriptRuntime.toInt32(args.get(1));
            }
        }
        else {
            comparer = new ValueComparator(list);
            if (args.count > 0) {
                options = ScriptRuntime.toInt32(args.get(0));
            }
        }
        return sortWith(list, comparer, options);
    }

    /** sortOn(fieldName[, options]): orders objects by one of their properties. */
    private static Object sortOn(ItemList list, ArgList args) {
        if (args.count == 0) {
            return list;
        }
        final int options = args.count > 1 ? ScriptRuntime.toInt32(args.get(1)) : 0;
        return sortWith(list, new KeyValueComparator(ScriptRuntime.toStr(args.get(0)), list), options);
    }

    /** Sorts the item indices (stable merge sort), then applies DESCENDING, UNIQUESORT and RETURNINDEXEDARRAY. */
    private static Object sortWith(ItemList list, final Comparer comparer, int options) {
        final int length = list.length;
        // The values are snapshotted because the list is rewritten in place at the end and the
        // comparer must see the original items.
        final Object[] values = new Object[length];
        final SortableArray order = new SortableArray(length);
        for (int i = 0; i < length; i++) {
            values[i] = list.getItem(i);
            // Indices, not values, are sorted, so the order can also be returned as an index
            // array.
            order.setExpanding(i, new Integer(i));
        }
        order.sort(new Comparer() {
            public int compare(Object a, Object b) {
                return comparer.compare(values[((Integer) a).intValue()], values[((Integer) b).intValue()]);
            }
        }, length);
        final int[] indices = new int[length];
        for (int i = 0; i < length; i++) {
            // DESCENDING fills indices from the back: a sorted order of 2, 0, 1 gives 1, 0, 2.
            // Items that compare equal are reversed as well.
            indices[(options & DESCENDING) != 0 ? length - 1 - i : i] = ((Integer) order.get(i)).intValue();
        }
        if ((options & UNIQUESORT) != 0) {
            for (int i = 1; i < length; i++) {
                // Equal items sit next to each other after sorting, so one adjacent pair comparing
                // 0 makes UNIQUESORT return 0 and leave the list unsorted.
                if (comparer.compare(values[indices[i - 1]], values[indices[i]]) == 0) {
                    return IntConstants.ZERO;
                }
            }
        }
        if ((options & RETURNINDEXEDARRAY) != 0) {
            // With RETURNINDEXEDARRAY the list is left as it was and a new array of original
            // positions is returned.
            final ItemList result = newArray();
            for (int i = 0; i < length; i++) {
                result.setItem(i, new Integer(indices[i]));
            }
            return result;
        }
        for (int i = 0; i < length; i++) {
            // Otherwise the sorted values are written back and the same list is returned.
            list.setItem(i, values[indices[i]]);
        }
        return list;
    }
}
