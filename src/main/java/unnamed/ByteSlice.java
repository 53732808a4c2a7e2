package unnamed;

/**
 * The source of a JPEG bitmap (tags 6, 21, 35, 518), decoded by ImageDecoder.
 */
public final class ByteSlice {
    public byte[] data;
    /** Offset of the JPEGTables bytes, -1 = none. */
    public int mark = -1;
    /** Length of the JPEGTables bytes. */
    public int position;
    /** Offset of the image bytes. */
    public int length;
    /** Number of image bytes. */
    public int offset;
}
