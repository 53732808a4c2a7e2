package unnamed;

public final class TokenReader extends DrawBase {

    private ByteSlice state = new ByteSlice();
    private Task result;

    public final int readFlags(RecordReader reader, ObjectTable table) {
        int res = super.readFlags(reader, table);
        int jpegLength = -1;
        state.data = reader.data;
        if (reader.opcode == 6) {
            state.position = table.jpegTablesLength;
            state.mark = table.jpegTablesOffset;
        } else if (reader.opcode == 35) {
            jpegLength = reader.readInt();
        }
        if (reader.opcode == 518) {
            state.length = reader.readInt();
            state.offset = reader.readInt();
        } else {
            state.length = reader.pos;
            state.offset = jpegLength >= 0 ? jpegLength : reader.bytesLeft();
        }
        return res;
    }

    public final void onVisibility(boolean ok, boolean exit) {
        if (ok && result != null) {
            result.run();
        }
    }

    public final Task getCache() {
        if (result == null) {
            result = Factory.instance.createBitmap(state);
        }
        return result;
    }
}
