/*
 * Wraps the given bytes in a ByteStream reader and keeps FunctionInfo entries by integer index in
 * a growable table.
 */
package unnamed;

public final class IndexedStore {
    public ByteStream reader;
    private SortableArray table = new SortableArray();
    public int size;

    public IndexedStore(byte[] data) {
        reader = new ByteStream(data);
    }

    public final void put(int index, FunctionInfo entry) {
        // size counts put calls, not distinct indexes, so putting the same index twice adds two.
        size++;
        table.setExpanding(index, entry);
    }

    public final FunctionInfo get(int index) {
        return (FunctionInfo) table.get(index);
    }
}
