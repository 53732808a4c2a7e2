/*
 * Reads and writes big-endian integers in byte arrays at a given offset, and throws when the
 * offset leaves too few bytes.
 */
package unnamed;

public final class ByteUtils {
    public static int readInt(final byte[] array, final int n) throws ArrayIndexOutOfBoundsException {
        // Masking with 0xFF stops sign extension, so bytes 0x12 0x34 0x56 0x78 give 0x12345678.
        return (array[n] & 0xFF) << 24 | (array[n + 1] & 0xFF) << 16 | (array[n + 2] & 0xFF) << 8 | (array[n + 3] & 0xFF);
    }
    
    public static short readShort(final byte[] array, final int n) throws ArrayIndexOutOfBoundsException {
        return (short)((short)(array[n] & 0xFF) << 8 | (short)array[n + 1] & 0xFF);
    }
    
    public static void writeInt(final int n, final byte[] array, final int n2) throws ArrayIndexOutOfBoundsException {
        array[n2] = (byte)(n >>> 24 & 0xFF);
        array[n2 + 1] = (byte)(n >>> 16 & 0xFF);
        array[n2 + 2] = (byte)(n >>> 8 & 0xFF);
        array[n2 + 3] = (byte)(n & 0xFF);
    }
}
