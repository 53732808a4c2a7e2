package unnamed;

/** Walks the Node entries of a Cache: while (!it.isDone()) { Node n = it.next(); ... }. */
public final class CacheIterator {
    private final Node[] entries;
    private int index;

    CacheIterator(Node[] entries) {
        this.entries = entries;
    }

    public final boolean isDone() {
        return index >= entries.length;
    }

    /** Returns the current entry and moves to the next one. */
    public final Node next() {
        if (isDone()) {
            throw new java.util.NoSuchElementException();
        }
        return entries[index++];
    }
}
