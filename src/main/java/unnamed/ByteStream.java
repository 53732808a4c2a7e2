/*
 * Reads and writes a byte array at the cursor pos: little-endian integers, NUL-terminated strings,
 * and bit fields packed from the most significant bit down. The whole-byte reads that advance pos,
 * and seek and skip, clear bitBuffer and bitCount, so bit reads resume on a whole byte. When
 * reading, bitCount is the number of unread bits in bitBuffer; when writing, it is the number of
 * free bits in the pending byte. getPackedPosition and setPackedPosition save and restore pos
 * together with that bit state.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class ByteStream {
    public byte[] data;
    public int pos;
    public byte bitCount;
    public short bitBuffer;
    public static Class classRef;

    public ByteStream(byte[] buf) {
        data = buf;
    }

    public ByteStream(ByteStream other) {
        data = other.data;
        pos = other.pos;
        bitCount = other.bitCount;
        bitBuffer = other.bitBuffer;
    }

    public final int readUByte() {
        bitCount = 0;
        bitBuffer = 0;
        return data[pos++] & 0xFF;
    }

    /**
     * Example: bytes 34 12 give 0x1234.
     */
    public final int readUShort() {
        int result = (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
        pos += 2;
        bitCount = 0;
        bitBuffer = 0;
        return result;
    }

    public final int readInt() {
        bitCount = 0;
        bitBuffer = 0;
        return (data[pos++] & 0xFF)
                | ((data[pos++] & 0xFF) << 8)
                | ((data[pos++] & 0xFF) << 16)
                | ((data[pos++] & 0xFF) << 24);
    }

    /**
     * The first four bytes form the high 32 bits and the next four the low 32 bits, each word
     * little-endian: bytes 01 00 00 00 02 00 00 00 give 0x0000000100000002.
     */
    public final long readLong() {
        long[] bytes = new long[8];

        bytes[4] = data[pos] & 0xFF;
        bytes[5] = data[pos + 1] & 0xFF;
        bytes[6] = data[pos + 2] & 0xFF;
        bytes[7] = data[pos + 3] & 0xFF;
        bytes[0] = data[pos + 4] & 0xFF;
        bytes[1] = data[pos + 5] & 0xFF;
        bytes[2] = data[pos + 6] & 0xFF;
        bytes[3] = data[pos + 7] & 0xFF;

        long result = bytes[0]
                | (bytes[1] << 8)
                | (bytes[2] << 16)
                | (bytes[3] << 24)
                | (bytes[4] << 32)
                | (bytes[5] << 40)
                | (bytes[6] << 48)
                | (bytes[7] << 56);

        pos += 8;
        bitCount = 0;
        bitBuffer = 0;

        return result;
    }

    public final boolean readBoolean() {
        return readBits(1) == 1;
    }

    /**
     * Buffered bits are taken first, then whole bytes are loaded as needed. Example with an empty
     * buffer, reading 3 bits over byte 0xA5: the loop loads it with bitCount 8, remaining becomes
     * -5, 0xA5 >> 5 gives 5, and 5 bits (0x05) stay for the next call.
     */
    public final int readBits(int bits) {
        int result = 0;
        int remaining;

        while ((remaining = bits - bitCount) > 0) {
            result |= bitBuffer << remaining;
            bits -= bitCount;
            bitBuffer = (short) readUByte();
            bitCount = 8;
        }

        result |= bitBuffer >> -remaining;
        bitCount -= bits;
        // Clears the bits just consumed, keeping only the bitCount unread low bits.
        bitBuffer &= 0xFF >> (8 - bitCount);

        return result;
    }

    /**
     * If the top bit of the field is set, every bit above it is set to one: 3 bits 101 give -3.
     */
    public final int readSignedBits(int bits) {
        int value = readBits(bits);
        if ((value & (1L << (bits - 1))) != 0) {
            value |= -1L << bits;
        }
        return value;
    }

    public final void resetBits() {
        bitCount = 0;
        bitBuffer = 0;
    }

    /**
     * Reads up to and including the NUL and leaves pos just past it; the text excludes the NUL, is
     * decoded as ISO-8859-1 when UTF-8 decoding throws, and is interned.
     */
    public final String readString() {
        int start = pos;

        while (pos < data.length && data[pos++] != 0) {
        }

        int length = pos - start - 1;
        String result = null;

        try {
            result = new String(data, start, length, "UTF-8");
        } catch (Exception e) {
            try {
                result = new String(data, start, length, "ISO-8859-1");
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        bitCount = 0;
        bitBuffer = 0;
        return result.intern();
    }

    /**
     * Like readString but at an absolute offset, leaving pos and the bit state untouched.
     */
    public final String readStringAt(int offset) {
        int endOffset = offset;

        while (endOffset < data.length && data[endOffset++] != 0) {
        }

        int length = endOffset - offset - 1;
        String result = null;

        try {
            result = new String(data, offset, length, "UTF-8");
        } catch (Exception e) {
            try {
                result = new String(data, offset, length, "ISO-8859-1");
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        return result.intern();
    }

    public final void writeByte(byte b) {
        writeByteAt(b, 0);
        pos++;
    }

    public final void writeByteAt(byte b, int offset) {
        data[offset + pos] = b;
    }

    public final void writeShort(short s) {
        data[pos] = (byte) (s & 0xFF);
        data[pos + 1] = (byte) (s >> 8);
        pos += 2;
    }

    /**
     * Needs beginBits first: with bitCount 0 the loop would emit the empty buffer as a byte.
     * Example after beginBits, writing 5 in 3 bits: bitBuffer becomes 0xA0 with 5 free bits left;
     * a byte is written once no free bits remain.
     */
    public final void writeBits(int bits, int value) {
        value &= ~(0xFFFFFFFF << bits);
        int remaining;

        while ((remaining = bits - bitCount) > 0) {
            bitBuffer |= (value >> remaining);
            bits -= bitCount;
            writeByte((byte) bitBuffer);
            bitCount = 8;
            bitBuffer = 0;
        }

        bitBuffer |= (value << (bitCount - bits));
        bitCount -= bits;

        if (bitCount == 0) {
            writeByte((byte) bitBuffer);
            bitCount = 8;
            bitBuffer = 0;
        }
    }

    public final void writeInt(long value) {
        writeIntAt(value, 0);
        pos += 4;
    }

    public final void writeIntAt(long value, int offset) {
        data[pos + offset] = (byte) (value & 0xFF);
        data[pos + offset + 1] = (byte) ((value >> 8) & 0xFF);
        data[pos + offset + 2] = (byte) ((value >> 16) & 0xFF);
        data[pos + offset + 3] = (byte) ((value >> 24) & 0xFF);
    }

    /**
     * Writes a partly filled byte with its unused low bits zero, then starts a fresh byte.
     */
    public final void endBits() {
        if (bitCount < 8) {
            writeByte((byte) bitBuffer);
        }
        beginBits();
    }

    public final void beginBits() {
        bitCount = 8;
        bitBuffer = 0;
    }

    public final void seek(int newPos) {
        pos = newPos;
        resetBits();
    }

    public final void skip(int bytes) {
        pos += bytes;
        resetBits();
    }

    public final short peekUByte(int offset) {
        return (short) (data[pos + offset] & 0xFF);
    }

    public final short peekUByteAt(int index) {
        return (short) (data[index] & 0xFF);
    }

    public int hashCode() {
        return pos;
    }

    /**
     * Equal only to another ByteStream on the same array instance at the same pos; bit state is
     * ignored, matching hashCode.
     */
    public boolean equals(Object obj) {
        Class cqClass = obj.getClass();
        if (cqClass == (classRef == null ? (classRef = ByteStream.class) : classRef)) {
            ByteStream other = (ByteStream) obj;
            return other.pos == pos && other.data == data;
        }
        return false;
    }

    /**
     * Layout: pos in bits 0-31, bitBuffer in bits 32-47, bitCount in bits 48-51; setPackedPosition
     * reads back the same fields.
     */
    public final long getPackedPosition() {
        long value = (bitBuffer | (bitCount << 16)) & 0xFFFFF;
        return (value << 32) | pos;
    }

    public final void setPackedPosition(long packed) {
        bitCount = (byte) ((packed >> 48) & 0xF);
        bitBuffer = (short) ((packed >> 32) & 0xFFFF);
        pos = (int) packed;
    }

    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
