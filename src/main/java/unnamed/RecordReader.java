package unnamed;

/**
 * Reads (and, for the synthetic movies of Encoder, writes) the movie header
 * and the tag records of a SWF movie.
 */
public final class RecordReader extends ByteStream {

    /** True when the movie header was read and is valid. */
    private boolean valid;
    /**
     * SWF version, taken from byte 3 of the movie header.
     */
    public int version;
    /** Frame size in twips. */
    private Point size = new Point();
    /** Frame rate, 8.8 fixed point. */
    public int frameRate;
    /**
     * Frame count from the header, read as an unsigned 16-bit value.
     */
    public int frameCount;
    /** The integer part of the frame rate (-1 when there is no valid header). */
    public int framesPerSecond = -1;

    /** Current tag: code, body length, absolute start and end of the body. */
    public int opcode;
    public int length;
    public int startOffset;
    public int tagEnd;

    /**
     * @param data       the movie bytes
     * @param writing    true for a writer over a buffer (a compressed movie is
     *                   then not inflated)
     * @param readHeader read the movie header and stop at the first tag
     */
    public RecordReader(byte[] data, boolean writing, boolean readHeader) {
        super(data);
        if (readHeader) {
            // Only a reader inflates a CWS movie, and only when there is data past the 8-byte
            // header. A writer keeps the bytes as given.
            if (!writing && data != null && data.length > 8 && data[0] == 'C' && data[1] == 'W' && data[2] == 'S') {
                this.data = inflate(data);
            }
            valid = readMovieHeader();
        }
        // With no header read, both stay at the current position. The first readRecordFromEnd then
        // reads the tag that starts there.
        tagEnd = pos;
        startOffset = pos;
    }

    /** Tests the signature of a movie: FWS (plain) or CWS (zlib compressed). */
    public static boolean hasSwfSignatureOf(byte[] data) {
        return data != null && data.length >= 8 && (data[0] == 'F' || data[0] == 'C')
                && data[1] == 'W' && data[2] == 'S';
    }

    /** The size of the tag header for a body of len bytes. */
    public static int tagHeaderSize(int len) {
        return len < 63 ? 2 : 6;
    }

    private static byte[] inflate(byte[] src) {
        // Bytes 4..7 hold the little-endian total length, which includes the 8 uncompressed header
        // bytes. For example, 0x00001000 gives a 4088-byte body.
        int total = (src[4] & 0xFF) | ((src[5] & 0xFF) << 8) | ((src[6] & 0xFF) << 16) | ((src[7] & 0xFF) << 24);
        // A total under 8 cannot hold even the header, so the source is returned unchanged.
        if (total < 8) {
            return src;
        }
        byte[] body = new byte[total - 8];
        DataReader in = new DataReader(src, 8, src.length - 8, true);
        in.read(body, body.length);
        in.close();
        byte[] out = new byte[total];
        System.arraycopy(src, 0, out, 0, 8);
        System.arraycopy(body, 0, out, 8, body.length);
        return out;
    }

    private boolean readMovieHeader() {
        if (!hasSwfSignatureOf(data)) {
            return false;
        }
        version = data[3] & 0xFF;
        // The frame RECT starts right after the 8-byte header; resetBits starts a fresh bit read.
        pos = 8;
        resetBits();
        // precompiled content carries the marker "PWS" right after the header
        if (data.length > 11 && data[8] == 'P' && data[9] == 'W' && data[10] == 'S') {
            // The RECT is then read after the 3-byte marker.
            pos = 11;
        }
        // RECT: a 5-bit field width, then four signed fields. Width 15 gives 5 + 60 = 65 bits,
        // padded to 9 bytes.
        int nbits = readBits(5);
        int xMin = readSignedBits(nbits);
        int xMax = readSignedBits(nbits);
        int yMin = readSignedBits(nbits);
        int yMax = readSignedBits(nbits);
        // Realigns to a byte boundary before the 16-bit rate and count.
        resetBits();
        size = new Point(xMax - xMin, yMax - yMin);
        frameRate = readUShort();
        frameCount = readUShort();
        // 8.8 fixed point: 0x1800 gives 24 fps, and the fraction is dropped.
        framesPerSecond = frameRate >> 8;
        return true;
    }

    public final boolean isFlagSet() {
        return valid;
    }

    /** The frame size (width, height) in twips. */
    public final Point getSize() {
        return size;
    }

    /** Reads the tag header at the current position; returns its code (0 = End). */
    public final int readRecordFromStart() {
        // With fewer than 2 bytes left, this reports an End tag (0) with an empty body at the
        // current position.
        if (pos + 2 > data.length) {
            opcode = 0;
            length = 0;
            startOffset = tagEnd = pos;
            return 0;
        }
        int header = readUShort();
        // Upper 10 bits are the code, lower 6 the length. A length of 0x3F means a 32-bit length
        // follows; for example, 0x0040 is code 1 with length 0.
        opcode = header >>> 6;
        length = header & 0x3F;
        if (length == 0x3F) {
            length = readInt();
        }
        startOffset = pos;
        tagEnd = pos + length;
        return opcode;
    }

    /** Moves to the end of the current tag and reads the next tag header. */
    public final int readRecordFromEnd() {
        // Skips whatever part of the current body was not read.
        seek(tagEnd);
        return readRecordFromStart();
    }

    /** Bytes left in the body of the current tag. */
    public final int bytesLeft() {
        return tagEnd - pos;
    }

    /**
     * Keeps the position and current tag so a nested read can be undone with restoreState.
     */
    public final void saveState(RecordState state) {
        state.position = getPackedPosition();
        state.opcode = opcode;
        state.length = length;
        state.startOffset = startOffset;
        state.tagEnd = tagEnd;
    }

    public final void restoreState(RecordState state) {
        setPackedPosition(state.position);
        opcode = state.opcode;
        length = state.length;
        startOffset = state.startOffset;
        tagEnd = state.tagEnd;
    }

    /** Writes a tag header: the short form for bodies under 63 bytes, else the long form. */
    public final void writeTagHeader(short code, long len) {
        // 63 itself must use the long form, because 0x3F in the short form is the escape.
        if (len < 63) {
            writeShort((short) ((code << 6) | (int) len));
        } else {
            writeShort((short) ((code << 6) | 0x3F));
            writeInt(len);
        }
    }

    /** Writes a RECT with at least 15 bits a field (9 bytes for values that fit 16 bits). */
    public final void writeRect(Rect r) {
        // At least 15 bits a field keeps a small RECT at 9 bytes (5 + 4 × 15 = 65 bits).
        int nbits = 15;
        nbits = Math.max(nbits, signedBits(r.left));
        nbits = Math.max(nbits, signedBits(r.right));
        nbits = Math.max(nbits, signedBits(r.top));
        nbits = Math.max(nbits, signedBits(r.bottom));
        beginBits();
        writeBits(5, nbits);
        writeBits(nbits, r.left);
        writeBits(nbits, r.right);
        writeBits(nbits, r.top);
        writeBits(nbits, r.bottom);
        endBits();
    }

    private static int signedBits(int v) {
        if (v < 0) {
            // ~v maps -n to n-1, so the count is magnitude bits plus a sign bit. For example, 0 →
            // 1, -1 → 1, 255 → 9, -256 → 9.
            v = ~v;
        }
        int n = 1;
        while (v != 0) {
            v >>= 1;
            n++;
        }
        return n;
    }
}
