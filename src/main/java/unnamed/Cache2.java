package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The global document and image cache (loaded documents by URL, decoded images by key).
 * Byte documents are kept up to a total budget; the oldest go first when it is exceeded.
 */
public final class Cache2 {
    private static final int MAX_BYTES = 1024 * 1024;
    private static Cache2 instance;

    private final Hashtable entries = new Hashtable();
    private final Vector order = new Vector();
    private int totalBytes;

    public static synchronized Cache2 getInstance() {
        if (instance == null) {
            instance = new Cache2();
        }
        return instance;
    }

    /** The entry for key, or null when absent or stale (a stale entry is dropped). */
    public final synchronized CacheEntry get(Object key) {
        if (key == null) {
            return null;
        }
        CacheEntry entry = (CacheEntry) entries.get(key);
        if (entry != null && entry.isStale()) {
            remove(entry);
            return null;
        }
        return entry;
    }

    /**
     * Keeps data under key; returns the new entry, or null when it is refused (no key or data, already stale,
     * larger than the whole budget, or a document while AppConfig.documentCaching is off).
     */
    public final synchronized CacheEntry put(Object key, Object data, int length, Cancelable stale, Object owner) {
        if (key == null || data == null || (stale != null && stale.isReady()) || length > MAX_BYTES) {
            return null;
        }
        if (length >= 0 && !AppConfig.documentCaching) {
            return null; // JAD documentCaching=disabled: no documents are kept (images still are)
        }
        CacheEntry old = (CacheEntry) entries.get(key);
        if (old != null) {
            remove(old);
        }
        int size = length > 0 ? length : 0;
        while (totalBytes + size > MAX_BYTES && !order.isEmpty()) {
            remove((CacheEntry) order.elementAt(0));
        }
        CacheEntry entry = new CacheEntry(key, data, length, stale, owner);
        entries.put(key, entry);
        order.addElement(entry);
        totalBytes += size;
        return entry;
    }

    public final synchronized void remove(CacheEntry entry) {
        if (entry != null && order.removeElement(entry)) {
            if (entries.get(entry.key) == entry) {
                entries.remove(entry.key);
            }
            if (entry.length > 0) {
                totalBytes -= entry.length;
            }
        }
    }
}
