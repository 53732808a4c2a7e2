package unnamed;

public final class IndexedStore {
    public ByteStream reader;
    private SortableArray table = new SortableArray();
    public int size;

    public IndexedStore(byte[] data) {
        reader = new ByteStream(data);
    }

    public final void put(int index, StoreEntry entry) {
        size++;
        table.setExpanding(index, entry);
    }

    public final StoreEntry get(int index) {
        return (StoreEntry) table.get(index);
    }
}
