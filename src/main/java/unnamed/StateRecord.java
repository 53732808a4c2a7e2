/*
 * Reads a bitmap definition's header into a State and keeps a reference to the rest of the record
 * bytes. getImageTask turns that State into a task through Factory once and reuses it afterwards,
 * and onVisibility reruns it.
 */
package unnamed;

/**
 * Keeps the record data of this definition and builds the task that parses it.
 */
/*======================================================================*/
public final class StateRecord extends DrawBase {

    private State bitmapSource = new State();
    private Task cache;

    public final int readDefinition(RecordReader reader, ObjectTable table) {
        int clipDepth = super.readDefinition(reader, table);
        int format = 0;
        // Opcode 519 only adds flag 1. The header is then read as for any opcode other than 20 and
        // 36.
        if (reader.opcode == 519) {
            this.bitmapSource.flags |= 1;
        }
        if (reader.opcode == 20 || reader.opcode == 36) {
            // DefineBitsLossless/2: BitmapFormat, width, height [, ColorTableSize], zlib data
            format = reader.readUByte();
            // The stored format maps 3 to 1 and keeps other values. Only format 3 reads a palette
            // byte, whose value plus one gives the entry count: 255 gives 256.
            this.bitmapSource.format = format == 3 ? 1 : format;
            if (reader.opcode == 36) {
                this.bitmapSource.flags |= 2 | 8;
            }
        } else {
            this.bitmapSource.flags |= 0x10;
        }
        this.bitmapSource.width = reader.readUShort();
        this.bitmapSource.height = reader.readUShort();
        if (format == 3) {
            this.bitmapSource.paletteSize = reader.readUByte() + 1;
        }
        this.bitmapSource.data = reader.data;
        this.bitmapSource.offset = reader.pos;
        // The payload is whatever the header did not consume. For a record of length 100 whose
        // header read 7 bytes from startOffset, the length is 93. The data array is shared by
        // reference.
        int payloadStart = this.bitmapSource.offset - reader.startOffset;
        this.bitmapSource.length = reader.length - payloadStart;
        return clipDepth;
    }

    public final void onVisibility(boolean fromBottom, boolean force) {
        // Nothing runs until getImageTask has created the task.
        if (fromBottom && cache != null) {
            this.cache.run();
        }
    }

    /**
     * Creates the task that parses this record on first use.
     */
    public final Task getImageTask() {
        if (this.cache == null) {
            this.cache = Factory.instance.createBitmap(this.bitmapSource);
        }
        return this.cache;
    }
}
