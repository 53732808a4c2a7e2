/*
 * Walks marker-framed segments in a byte array, entirely inside the constructor, and stores two
 * big-endian 16-bit fields from the first segment with a listed marker in resultB and resultA.
 */
package unnamed;

public final class OffsetScanner {
    private byte[] bytes;
    private int cursor;
    public int resultA;
    public int resultB;

    public OffsetScanner(byte[] data, int start) {
        bytes = data;
        cursor = start;
        scan();
    }

    private void scan() {
        boolean found = false;
        while (!found) {
            // Skips the lead byte, reads the marker, and leaves cursor on the segment's two-byte
            // length.
            cursor++;
            byte b = bytes[cursor++];
            if (b != 0) {
                switch (b & 0xFF) {
                    case 0xC0:
                    case 0xC1:
                    case 0xC2:
                    case 0xC9:
                    case 0xCA:
                        cursor += 3;
                        resultB = readShortAtCursor();
                        cursor += 2;
                        resultA = readShortAtCursor();
                        found = true;
                        break;
                    case 0xD8:
                    case 0xD9:
                        break;
                    default:
                        // The length is counted from the start of its own field, so adding it
                        // lands on the next segment.
                        cursor += readShortAtCursor();
                        break;
                }
            }
        }
    }

    private int readShortAtCursor() {
        return bytes[cursor + 1] & 0xFF | (bytes[cursor] & 0xFF) << 8;
    }
}
