package unnamed;

/**
 * Reads a precompiled ("PWS") action block, found through the 520 index. The
 * block is three records; offsets are relative to byte 8 of the movie, like
 * those of the string table:
 * - the string table: UI32 offsets of NUL-terminated strings (push types 8/9);
 * - the function table: per function UI32 label offset (0 = anonymous),
 *   UI16 argument count, UI16 local count, UI32 code offset, UI32 code length,
 *   then one UI16 string index per argument and per local;
 * - the action code of the block itself.
 */
public final class ClipParser {

    public static ClipData parse(RecordReader reader) {
        if (reader.readRecordFromStart() == 0) {
            return null;
        }
        String[] names = StringArrayReader.readStringArray(reader);

        if (reader.readRecordFromEnd() == 0) {
            return null;
        }
        IndexedStore table = new IndexedStore(reader.data);
        int index = 0;
        while (reader.bytesLeft() >= 16) {
            int labelOffset = reader.readInt();
            int argCount = reader.readUShort();
            int localCount = reader.readUShort();
            int codeOffset = reader.readInt();
            int codeLength = reader.readInt();
            String label = labelOffset != 0 ? reader.readStringAt(8 + labelOffset) : null;
            FunctionInfo info = new FunctionInfo(label, argCount, localCount, 8 + codeOffset, codeLength,
                    names, table);
            for (int i = 0; i < argCount; i++) {
                info.set(i, names[reader.readUShort()]);
            }
            for (int i = 0; i < localCount; i++) {
                info.add(names[reader.readUShort()]);
            }
            table.put(index++, info);
        }

        if (reader.readRecordFromEnd() == 0) {
            return null;
        }
        return new ClipData(names, index > 0 ? table : null, reader.data, reader.startOffset, reader.length);
    }
}
