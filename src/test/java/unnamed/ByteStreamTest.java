/*
 * Checks how ByteStream reads little-endian integers, SWF doubles, bit fields taken from the high
 * bit down and zero-terminated UTF-8 strings, and how reading bytes, resetting and saving the
 * position interact with a partly read bit field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteStreamTest {

	/**
	 * Lets a test write unsigned values such as 0xFE; the cast keeps only the low 8 bits.
	 */
	private static ByteStream stream(int[] bytes) {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			data[i] = (byte) bytes[i];
		}
		return new ByteStream(data);
	}

	@Test
	public void readsLittleEndianValues() {
		ByteStream in = stream(new int[] { 0xFE, 0x34, 0x12, 0x78, 0x56, 0x34, 0x82 });
		assertEquals(0xFE, in.readUByte());
		// Low byte first: 0x34 then 0x12 give 0x1234.
		assertEquals(0x1234, in.readUShort());
		// Both the literal and the read value are the negative int 0x82345678, so they compare
		// equal.
		assertEquals(0x82345678, in.readInt());
		assertEquals(7, in.pos);
	}

	@Test
	public void readsSwfDoubleWithItsHighWordFirst() {
		double value = -2.5;
		long bits = Double.doubleToLongBits(value);
		int[] bytes = new int[8];
		for (int i = 0; i < 4; i++) {
			// Lays out the bits with the high 32-bit word first, each word low byte first.
			bytes[i] = (int) (bits >>> (32 + 8 * i)) & 0xFF;
			bytes[4 + i] = (int) (bits >>> (8 * i)) & 0xFF;
		}
		assertEquals(value, Double.longBitsToDouble(stream(bytes).readLong()), 0.0);
	}

	@Test
	public void readsBitFieldsAcrossBytes() {
		// 5 bits = 10110, 7 bits = 0111001, 4 signed bits = 1100 (-4)
		ByteStream in = stream(new int[] { 0xB3, 0x9C, 0xA5 });
		// 0xB3 is 10110011: 10110 is 22, and the 011 left over joins 1001 from 0x9C to give
		// 0111001, 57.
		assertEquals(22, in.readBits(5));
		assertEquals(57, in.readBits(7));
		assertEquals(-4, in.readSignedBits(4));
		assertTrue(in.readBoolean());
		assertFalse(in.readBoolean());
		in.resetBits();
		// The partly read 0xA5 counts as used, so the position is already past all three bytes.
		assertEquals(3, in.pos);
	}

	@Test
	public void positiveSignedBitsKeepTheirValue() {
		ByteStream in = stream(new int[] { 0x5C });
		// 0x5C is 01011100: 010 has a clear sign bit and stays 2; the rest, 11100, is 0x1C.
		assertEquals(2, in.readSignedBits(3));
		assertEquals(0x1C, in.readBits(5));
	}

	@Test
	public void byteReadEndsTheBitField() {
		ByteStream in = stream(new int[] { 0xFF, 0x01 });
		assertEquals(7, in.readBits(3));
		// Reading a byte drops the five unread bits of 0xFF and returns the next byte.
		assertEquals(1, in.readUByte());
	}

	@Test
	public void packedPositionRestoresTheBitState() {
		ByteStream in = stream(new int[] { 0xA5, 0x0F });
		in.readBits(3);
		long mark = in.getPackedPosition();
		int expected = in.readBits(9);
		// Both the byte position and the buffered bits must come back, or the 9 bits read after
		// the mark would differ.
		in.setPackedPosition(mark);
		assertEquals(expected, in.readBits(9));
	}

	@Test
	public void readsZeroTerminatedStrings() {
		ByteStream in = stream(new int[] { 'h', 'i', 0, 0xC3, 0xA9, 0 });
		assertEquals("hi", in.readString());
		assertEquals("\u00e9", in.readString());
		assertEquals("\u00e9", in.readStringAt(3));
	}
}
