package unnamed;

/**
 * The source of a lossless or PNG bitmap (tags 20/36, 519, 523), decoded by
 * LosslessBitmapDecoder.
 */
public final class State {
    /** 1 = PNG tag, 2 = palette has alpha, 8 = image has alpha, 0x10 = encoded image file. */
    public int flags;
    public int width;
    public int height;
    public byte[] data;
    public int offset;
    /**
     * The source bytes are data[offset] up to data[offset + length - 1].
     */
    public int length;
    /** 1 = colour-mapped, 5 = 32-bit ARGB. */
    public int format;
    public int paletteSize;
}
