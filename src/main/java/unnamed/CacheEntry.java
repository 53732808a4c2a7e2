package unnamed;

/** One document or image kept by Cache2. */
public final class CacheEntry {
    public final Object key;
    /** The cached document (byte[]) or image. */
    public Object data;
    /** Size in bytes of data; -1 when not a byte count (images). */
    public int length;
    /** isReady() true = stale: the entry must be fetched again. */
    public Cancelable stale;
    public Object owner;

    CacheEntry(Object key, Object data, int length, Cancelable stale, Object owner) {
        this.key = key;
        this.data = data;
        this.length = length;
        this.stale = stale;
        this.owner = owner;
    }

    final boolean isStale() {
        return stale == null ? false : stale.isReady();
    }
}
