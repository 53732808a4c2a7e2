package unnamed;

/**
 * Utilities for creating colors.
 */

public final class ColorUtil {
    // ------------------------------------------------------------------------
    // Constructors

    private ColorUtil() {
    }

    // ------------------------------------------------------------------------
    // Methods

    /**
     * Reads an RGB color, with optional alpha, from a stream.
     *
     * @param stream   the stream to read the components from
     * @param hasAlpha   whether an alpha component follows; if not, the color is opaque
     * @return  a color
     * @see #opaque
     * @see #getAlpha
     */
    public static int readArgb(ByteStream stream, boolean hasAlpha)
    {
        int r = stream.readUByte();
        int g = stream.readUByte();
        int b = stream.readUByte();
        int a = 0xff;

        if (hasAlpha)
        {
            a = stream.readUByte();
        }

        return ((a & 0xff) << 24) | ((r & 0xff)  << 16) | ((g & 0xff)  << 8) | (b & 0xff);
    }

    /**
     * Opaque.
     *
     * @param  aColor  color
     * @return  color
     * @see #readArgb
     * @see #getAlpha
     */
    public static final int opaque(int aColor) {
        return 0xff000000 | (aColor & 0x00ffffff);
    }

    /**
     * Gets the alpha component of an RGBA value.
     *
     * @param   aRGBA   a color
     * @return  alpha component
     * @see #readArgb
     * @see #opaque
     */
    public static int getAlpha(int aRGBA) {
        return (aRGBA >> 24) & 0xff;
    }
}
