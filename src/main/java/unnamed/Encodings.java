package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * The text encodings the player converts strings with: UTF-8 (SWF 6 and later) and the legacy
 * single-byte codepage (older movies, System.useCodepage).
 */
public final class Encodings {

    public static final String UTF8 = "UTF-8";
    public static final String LEGACY = "ISO-8859-1";
    /** The platform's own encoding: one of the two constants when it is one of them. */
    public static final String DEFAULT = platformEncoding();

    private Encodings() {
    }

    private static String platformEncoding() {
        String name = System.getProperty("microedition.encoding");
        if (name == null || LEGACY.equalsIgnoreCase(name) || "ISO8859_1".equalsIgnoreCase(name)) {
            return LEGACY;
        }
        if (UTF8.equalsIgnoreCase(name) || "UTF8".equalsIgnoreCase(name)) {
            return UTF8;
        }
        return name;
    }

    public static byte[] encode(String text, String encoding) {
        try {
            return text.getBytes(encoding);
        }
        catch (UnsupportedEncodingException ex) {
            return text.getBytes();
        }
    }

    public static String decode(byte[] data, int offset, int length, String encoding) {
        try {
            return new String(data, offset, length, encoding);
        }
        catch (UnsupportedEncodingException ex) {
            return new String(data, offset, length);
        }
    }
}
