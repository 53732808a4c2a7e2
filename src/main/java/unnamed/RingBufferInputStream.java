package unnamed;

import java.io.InputStream;

/**
 * One JPEG stream made of two ranges of an array: the JPEGTables bytes without
 * their end-of-image marker, then the DefineBits image bytes without their
 * start-of-image marker.
 */
public final class RingBufferInputStream extends InputStream {

    private byte[] data;
    private int pos, end;
    private int nextPos, nextEnd;

    public RingBufferInputStream(byte[] data, int tablesOffset, int tablesLength, int imageOffset, int imageLength) {
        this.data = data;
        int tablesEnd = tablesOffset + tablesLength;
        int imageStart = imageOffset;
        int imageEnd = imageOffset + imageLength;
        if (tablesLength >= 2 && isMarker(tablesEnd - 2, 0xD9)) {
            tablesEnd -= 2;
        }
        if (tablesEnd > tablesOffset) {
            // drop the markers before the image data (SOI, and the EOI+SOI some encoders write)
            while (imageEnd - imageStart >= 2 && (isMarker(imageStart, 0xD8) || isMarker(imageStart, 0xD9))) {
                imageStart += 2;
            }
        }
        pos = tablesOffset;
        end = tablesEnd;
        nextPos = imageStart;
        nextEnd = imageEnd;
    }

    private boolean isMarker(int p, int code) {
        return p >= 0 && p + 1 < data.length && (data[p] & 0xFF) == 0xFF && (data[p + 1] & 0xFF) == code;
    }

    private boolean advance() {
        if (pos < end) {
            return true;
        }
        if (nextPos < nextEnd) {
            pos = nextPos;
            end = nextEnd;
            nextPos = nextEnd;
            return true;
        }
        return false;
    }

    public final int read() {
        if (!advance()) {
            return -1;
        }
        return data[pos++] & 0xFF;
    }

    public final int read(byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        if (!advance()) {
            return -1;
        }
        int n = Math.min(len, end - pos);
        System.arraycopy(data, pos, b, off, n);
        pos += n;
        return n;
    }

    public final int available() {
        return (end - pos) + (nextEnd - nextPos);
    }
}
