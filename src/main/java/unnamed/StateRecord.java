package unnamed;

/**
 * Keeps the record data of this definition and builds the task that parses it.
 */
/*======================================================================*/
public final class StateRecord extends DrawBase {

    private State stateData = new State();
    private Task cache;

    public final int readFlags(RecordReader reader, ObjectTable table) {
        int clipDepth = super.readFlags(reader, table);
        int format = 0;
        if (reader.opcode == 519) {
            this.stateData.flags |= 1;
        }
        if (reader.opcode == 20 || reader.opcode == 36) {
            // DefineBitsLossless/2: BitmapFormat, width, height [, ColorTableSize], zlib data
            format = reader.readUByte();
            this.stateData.format = format == 3 ? 1 : format;
            if (reader.opcode == 36) {
                this.stateData.flags |= 2 | 8;
            }
        } else {
            this.stateData.flags |= 0x10;
        }
        this.stateData.width = reader.readUShort();
        this.stateData.height = reader.readUShort();
        if (format == 3) {
            this.stateData.paletteSize = reader.readUByte() + 1;
        }
        this.stateData.data = reader.data;
        this.stateData.offset = reader.pos;
        int payloadStart = this.stateData.offset - reader.startOffset;
        this.stateData.length = reader.length - payloadStart;
        return clipDepth;
    }

    public final void onVisibility(boolean fromBottom, boolean force) {
        if (fromBottom && cache != null) {
            this.cache.run();
        }
    }

    /**
     * Creates the task that parses this record on first use.
     */
    public final Task getCache() {
        if (this.cache == null) {
            this.cache = Factory.instance.createBitmap(this.stateData);
        }
        return this.cache;
    }
}
