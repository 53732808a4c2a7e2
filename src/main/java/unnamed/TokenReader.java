/*
 * Reads a bitmap definition and records in jpegSource where its data lies, then builds the bitmap
 * task lazily. getImageTask must run before onVisibility can start it, since onVisibility only
 * runs a task that already exists.
 */
package unnamed;

public final class TokenReader extends DrawBase {

    private ByteSlice jpegSource = new ByteSlice();
    private Task imageTask;

    public final int readDefinition(RecordReader reader, ObjectTable table) {
        int res = super.readDefinition(reader, table);
        int jpegLength = -1;
        jpegSource.data = reader.data;
        if (reader.opcode == 6) {
            // This opcode takes its position and mark from the table's shared JPEG tables.
            jpegSource.position = table.jpegTablesLength;
            jpegSource.mark = table.jpegTablesOffset;
        } else if (reader.opcode == 35) {
            jpegLength = reader.readInt();
        }
        if (reader.opcode == 518) {
            jpegSource.length = reader.readInt();
            jpegSource.offset = reader.readInt();
        } else {
            jpegSource.length = reader.pos;
            // An explicit length read for opcode 35 wins over the bytes left in the record.
            jpegSource.offset = jpegLength >= 0 ? jpegLength : reader.bytesLeft();
        }
        return res;
    }

    public final void onVisibility(boolean ok, boolean exit) {
        if (ok && imageTask != null) {
            imageTask.run();
        }
    }

    public final Task getImageTask() {
        if (imageTask == null) {
            imageTask = Factory.instance.createBitmap(jpegSource);
        }
        return imageTask;
    }
}
