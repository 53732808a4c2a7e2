package unnamed;

import java.util.Vector;

/**
 * A list of objects compared by identity, in insertion order. Walk it with openCursor(): the cursor walks a
 * copy, so the list may change while it is walked; release() the cursor when done.
 */
public final class ChunkQueue {
    private final Vector items = new Vector(4);

    private int indexOf(Object item) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.elementAt(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public final synchronized void add(Object item) {
        items.addElement(item);
    }

    /** Removes item; false when it was not in the list. */
    public final synchronized boolean remove(Object item) {
        int i = indexOf(item);
        if (i < 0) {
            return false;
        }
        items.removeElementAt(i);
        return true;
    }

    public final synchronized boolean contains(Object item) {
        return indexOf(item) >= 0;
    }

    /** The element that is item, or null. */
    public final synchronized Object find(Object item) {
        return indexOf(item) >= 0 ? item : null;
    }

    public final synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public final synchronized void clear() {
        items.removeAllElements();
    }

    public final synchronized ChunkCursor openCursor() {
        Object[] copy = new Object[items.size()];
        items.copyInto(copy);
        return new ChunkCursor(copy);
    }
}
