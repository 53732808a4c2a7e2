package unnamed;

/**
 * Maintains a list of listener objects and all the events which each of them
 * wants to receive.
 */
public final class ListenerList
{
    /** The list of listener entries */
    private SortableArray entries = new SortableArray();

    /** Number of items in the list */
    private int count = 0;

    /**
     * Construct a new ListenerList object.
     */
    public ListenerList()
    {
    }

    /**
     * Add the given initializer to the list.  It will be called when one or
     * more of the given events occur.
     *
     * @param mask  a bitwise combination of one or more object event codes
     * @param init  the initializer block to call
     */
    public final void addListener(int mask, ClipData init)
    {
        // Entries are stored in the order they are added, and every notify method walks them in
        // that order.
        entries.setExpanding(count, new ListenerEntry(this, mask, init, false));
        count++;
    }

    /**
     * Add the given one-shot type initializer to the list.  It will be called
     * when one or more of the given events occur.
     *
     * @param mask  a bitwise combination of one or more object event codes
     * @param init  the initializer block to call
     */
    public final void addOneShotListener(int mask, ClipData init)
    {
        // This differs from addListener only in the one-shot flag passed to the entry.
        entries.setExpanding(count, new ListenerEntry(this, mask, init, true));
        count++;
    }

    /**
     * Notify all listeners and post their action to the event queue.
     *
     * @param event  the event to report to the listeners
     */
    public final void notifyListeners(MovieClip context, int event)
    {
        for (int i = 0; i < count; i++)
        {
            if (((ListenerEntry) entries.get(i)).matches(event))
            {
                // The action is only posted here; it runs later from the event queue, one task per
                // matching entry.
                EventQueue.getInstance().post(new PlaybackTask(context, ((ListenerEntry) entries.get(i)).data));
            }
        }
    }

    /**
     * Notify all listeners and run their action.
     *
     * @param event  the event to report to the listeners
     */
    public final void runListeners(MovieClip context, int event)
    {
        for (int i = 0; i < count; i++)
        {
            if (((ListenerEntry) entries.get(i)).matches(event))
            {
                ClipData clip = ((ListenerEntry) entries.get(i)).data;
                // Entries without action code are skipped. Each one that runs gets its own
                // interpreter, so no interpreter state is shared between listeners.
                if (clip.actionLength > 0)
                {
                    // create a new event object
                    ActionInterpreter action = new ActionInterpreter(context, clip);

                    // run the event
                    action.runBlock(clip.actionStart);
                }
            }
        }
    }

    /**
     * Notify all listeners regardless of event.
     *
     * @param context  the movie clip to attach the listener data to
     */
    public final void attachListenersTo(MovieClip context)
    {
        // Every entry is attached, whatever its event mask.
        for (int i = 0; i < count; i++)
        {
            ((ListenerEntry) entries.get(i)).data.attachTo(context);
        }
    }

    /**
     * Return true if any of the listeners on the list will handle one or more
     * of the given events.
     *
     * @param events  a bit mask of event codes to check for support of
     * @return true if any of the given events will be handled
     */
    public final boolean hasListener(int events)
    {
        for (int i = 0; i < count; i++)
        {
            // Stops at the first entry whose mask matches any of the given events.
            if (((ListenerEntry) entries.get(i)).matches(events))
            {
                return true;
            }
        }
        return false;
    }
}
