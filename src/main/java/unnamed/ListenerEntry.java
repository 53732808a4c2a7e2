package unnamed;

/**
 * An element in a listener list.
 */
public final class ListenerEntry
{
    /** Listener mask bitmap */
    private long mask;

    /** The initializer code block */
    public ClipData data;

    /** True if this is a "one shot" listener */
    private boolean oneShot;

    /**
     * Construct a listener entry.
     *
     * @param mask    bit-mask of events to handle
     * @param data    the initializer block
     * @param oneShot true if listener is a "one-shot" type
     */
    public ListenerEntry(ListenerList context, long mask, ClipData data, boolean oneShot)
    {
        this.mask = mask; 
        this.data = data;
        this.oneShot = oneShot;
    }

    /**
     * Compare a set of flags with this entry's mask.
     *
     * @param flags
     *      flags to compare with mask
     * @return
     *      true if any of the flags are present in this entry
     */
    public final boolean matches(int flags)
    {
        // one shot listeners need an exact match of the upper event bits
        if (oneShot && (flags & 0xFE00) != 0 && flags != 0)
        {
            if (flags == (mask & 0xFE00))
            {
                return true;
            }
        }
        else if ((mask & flags) != 0)
        {
            return true;
        }

        return false;
    }
}
