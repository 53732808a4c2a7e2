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
        if (reader.opcode == 519) {
            this.stateData.flags |= 1;
        }
        this.stateData.flags |= 0x10;
        this.stateData.id = reader.readUI16();
        this.stateData.frameCount = reader.readUI16();
        this.stateData.data = reader.data;
        this.stateData.offset = reader.position;
        int payloadStart = this.stateData.offset - reader.startOffset;
        this.stateData.length = reader.recordSize() - payloadStart;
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
            this.cache = Factory.instance.create(this.stateData);
        }
        return this.cache;
    }
}
