package unnamed;

public final class TokenReader extends DrawBase {

    private ByteSlice state = new ByteSlice();
    private Task result;

    public final int readHeader(RecordReader reader, ObjectTable table) {
        int res = super.readHeader(reader, table);
        state.data = reader.data;
        if (reader.opcode == 6) {
            state.recordRef = table.lastRecordB;
            state.mark = table.lastRecordA;
        } else if (reader.opcode == 35) {
            reader.readWord();
        }
        if (reader.opcode == 518) {
            state.len = reader.readWord();
            state.pos = reader.readWord();
        } else {
            state.len = reader.baseOffset;
            state.pos = reader.bytesLeft();
        }
        return res;
    }

    public final void onFinish(boolean ok, boolean exit) {
        if (ok && result != null) {
            result.run();
        }
    }

    public final Task getResult() {
        if (result == null) {
            result = Factory.instance.create(state);
        }
        return result;
    }
}
