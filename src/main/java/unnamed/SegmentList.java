/*
 * Holds a fixed-capacity array of TileRef entries, filled by add or decoded by read from a
 * ByteStream; get takes 1-based positions.
 */
package unnamed;

public final class SegmentList {
    private TileRef[] entries;
    public int count;
    
    public SegmentList(final int capacity) {
        this.allocate(capacity);
    }
    
    public final void read(final ByteStream stream, final boolean b) {
        this.count = stream.readUByte();
        // 255 marks a count stored in two bytes
        if (this.count == 255) {
            this.count = stream.readUShort();
        }
        // A zero count keeps the previous array; otherwise it is replaced by exactly count fresh
        // entries.
        if (this.count > 0) {
            this.allocate(this.count);
            for (int i = 0; i < this.count; ++i) {
                this.entries[i].readFrom(stream, b);
            }
        }
    }
    
    /**
     * Fills the next free slot without growing the array, so adding past capacity throws. After
     * three adds, add returns 3 and get(3) returns that entry.
     */
    public final int add(final int code, final int value) {
        this.entries[this.count].code = code;
        this.entries[this.count].value = value;
        return ++this.count;
    }
    
    public final TileRef get(final int n) {
        return this.entries[n - 1];
    }
    
    private void allocate(final int n) {
        this.entries = null;
        if (n > 0) {
            this.entries = new TileRef[n];
            for (int i = 0; i < n; ++i) {
                this.entries[i] = new TileRef();
            }
        }
    }
}
