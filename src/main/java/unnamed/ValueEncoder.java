package unnamed;

/**
 * The transform of CipherOutputStream: reverses the byte order of a value, so that the big-endian
 * DataOutputStream under it writes the value little-endian (the order MarkableDataInput reads).
 * Floating-point values come back as their reversed bit patterns (int / long) so no NaN pattern is altered.
 */
public final class ValueEncoder {

    private ValueEncoder() {
    }

    public static short encode(short v) {
        return (short) (((v & 0xFF) << 8) | ((v >> 8) & 0xFF));
    }

    public static char encode(char v) {
        return (char) (((v & 0xFF) << 8) | ((v >> 8) & 0xFF));
    }

    public static int encode(int v) {
        return ((v & 0xFF) << 24) | ((v & 0xFF00) << 8) | ((v >>> 8) & 0xFF00) | (v >>> 24);
    }

    public static long encode(long v) {
        return ((long) encode((int) v) << 32) | (encode((int) (v >>> 32)) & 0xFFFFFFFFL);
    }

    public static int encode(float v) {
        return encode(Float.floatToIntBits(v));
    }

    public static long encode(double v) {
        return encode(Double.doubleToLongBits(v));
    }
}
