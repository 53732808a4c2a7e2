package unnamed;

/**
 * SharedObject.data: a plain object loaded from and saved to the shared object's RecordStorage; `dirty` once
 * the script changes it after the last load or save.
 */
public final class DataValue extends ScriptObject {
    public boolean dirty;

    public DataValue(ScriptObject proto) {
        super(proto);
    }

    public final void setValue(Object key, Object value, int flags) {
        super.setValue(key, value, flags);
        // Every write marks the data dirty, even when the value is unchanged.
        dirty = true;
    }

    public final boolean deleteProperty(Object key) {
        // A failed delete leaves dirty as it was.
        if (!super.deleteProperty(key))
            return false;
        dirty = true;
        return true;
    }

    /** Reads the stored values into this object. */
    public final boolean load(RecordStorage storage) {
        boolean loaded = storage.loadAll(this);
        // Cleared whether or not the load succeeded.
        dirty = false;
        return loaded;
    }

    /** Writes this object's values into the storage (flush); true when they were written. */
    public final boolean saveTo(RecordStorage storage) {
        if (!storage.saveAll(this))
            return false;
        dirty = false;
        return true;
    }

    /** Bytes the stored data takes: the names and the values that are kept (strings, integers, null). */
    public final int getSize() {
        int size = 0;
        CacheIterator i = properties.iterator();
        while (!i.isDone()) {
            Node entry = i.next();
            TypedValue cell = (TypedValue) entry.value;
            // Values that are not editable add nothing to the size.
            if (!cell.isEditable())
                continue;
            Object value = cell.evaluate(this);
            // A string counts one per character, while integers and null count 4. Other values add
            // nothing, not even their name. Example: name "ab" with value 7 gives 6.
            if (value instanceof String)
                size += ((String) value).length();
            else if (value instanceof Integer || value == ScriptRuntime.NULL)
                size += 4;
            else
                continue;
            size += ((String) entry.key).length();
        }
        return size;
    }
}
