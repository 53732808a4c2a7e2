package unnamed;

/**
 * A object comparator that compares two objects using the specified key.
 */
public final class KeyValueComparator extends ValueComparator
{
    /** The key to use for the compare */
    private Object key;

    /**
     * Construct a new object comparator.
     *
     * @param key
     *     the key to compare
     * @param context
     *     the current execution context
     */
    public KeyValueComparator(Object key, ScriptObject context)
    {
        super(context);
        this.key = key;
    }

    /**
     * Compare two objects.
     *
     * @param ob1
     *            the first object
     * @param ob2
     *            the second object
     * @return -1 if ob1 occurs before ob2, 0 if they are equal and 1 if ob1
     *         occurs after ob2
     */
    public final int compare(Object ob1, Object ob2)
    {
        // A null item (an array hole) is treated as undefined so that toObject has a value to work
        // on.
        if (ob1 == null)
        {
            ob1 = ScriptRuntime.UNDEFINED;
        }
        if (ob2 == null)
        {
            ob2 = ScriptRuntime.UNDEFINED;
        }

        Object cmp1 = ScriptRuntime.toObject(ob1).getValue(key);
        Object cmp2 = ScriptRuntime.toObject(ob2).getValue(key);

        // if either is undefined then compare them normally
        if (cmp1 == ScriptRuntime.UNDEFINED || cmp2 == ScriptRuntime.UNDEFINED)
        {
            // A missing key on either side falls back to comparing the whole values.
            return super.compare(ob1, ob2);
        }

        // otherwise compare the contents of the attribute
        if (ScriptRuntime.equalsLoose(cmp1, cmp2))
        {
            return 0;
        }

        // Any pair that is neither equal nor greater sorts as -1.
        return ScriptRuntime.greaterThan(cmp1, cmp2) ? 1 : -1;
    }
}
