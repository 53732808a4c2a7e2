package unnamed;

/**
 * The saved cursor of a RecordReader: packed position and the current tag
 * (code, body length, body start and end), see RecordReader.saveState.
 */
public final class RecordState {
    public long position;
    public int opcode;
    public int length;
    public int startOffset;
    public int tagEnd;
}
