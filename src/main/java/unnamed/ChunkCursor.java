package unnamed;

/** Walks a copy of a ChunkQueue: while (!c.isEnd()) { Object o = c.next(); ... } c.release(); */
public final class ChunkCursor {
    private Object[] items;
    private int index;

    ChunkCursor(Object[] items) {
        this.items = items;
    }

    public final boolean isEnd() {
        return items == null || index >= items.length;
    }

    public final Object next() {
        if (isEnd()) {
            throw new java.util.NoSuchElementException();
        }
        Object item = items[index];
        items[index++] = null;
        return item;
    }

    /** Ends the walk and drops the copy. */
    public final void release() {
        items = null;
        index = 0;
    }
}
