/*
 * Hands out bytes from a slice of an array in successive reads, either copied straight or inflated
 * through a CompressionStream; close() ends the inflater.
 */
package unnamed;

/**
 * Reads bytes from a range of an array, inflating them when they are zlib
 * data (lossless bitmaps, compressed movies).
 */
public final class DataReader {

    private CompressionStream stream;
    private byte[] data;
    private int pos;
    private int end;

    public DataReader(byte[] data, int offset, int length, boolean zlib) {
        this.data = data;
        this.pos = offset;
        this.end = offset + length;
        if (zlib) {
            stream = new CompressionStream();
            stream.input = data;
            stream.inputPos = offset;
            stream.availIn = length;
            // When inflate setup fails, the stream is dropped and end is set to pos, so every
            // later read returns only zeros.
            if (stream.inflateInit() != 0) {
                stream = null;
                end = pos;
            }
        }
    }

    /** Fills buf[0..len); what the data cannot supply is left as zeros. */
    public final void read(byte[] buf, int len) {
        int done = 0;
        if (stream != null) {
            stream.output = buf;
            stream.outputPos = 0;
            stream.availOut = len;
            // Inflating continues until the buffer is full or inflate returns nonzero (stream end
            // or error); outputPos then counts the bytes produced.
            while (stream.availOut > 0) {
                int ret = stream.inflate(0);
                if (ret != 0) {
                    break;
                }
            }
            done = stream.outputPos;
        } else {
            done = Math.min(len, end - pos);
            if (done > 0) {
                System.arraycopy(data, pos, buf, 0, done);
                pos += done;
            } else {
                done = 0;
            }
        }
        // Zero-filling the tail means callers always get exactly len bytes, whether the data ran
        // short or not.
        for (int i = done; i < len; i++) {
            buf[i] = 0;
        }
    }

    public final void close() {
        if (stream != null) {
            stream.inflateEnd();
            stream = null;
        }
    }
}
