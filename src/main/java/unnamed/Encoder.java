/*
 * Builds a small SWF movie in place inside a byte buffer. It copies a fixed header to pos, then
 * lets the subclass write a bitmap tag from the data after the header area. It then draws a shape
 * outlining a rectangle the size of that bitmap, and ends with two empty tag headers coded 1 and
 * 0. The subclass hands the bitmap's width, height and orientation back through one-element
 * arrays.
 */
package unnamed;

public abstract class Encoder extends StreamFilter {
	public final void filter(byte[] bytes, int pos, int len) {
		// SWF file header ("FWS", version 6)
		byte[] swfHeader = {70, 87, 83, 6, 0, 0, 0, 0, 0, 0, 1, 1, 0, 67, 2, 0, 0, 0, -120, 6, 2, 1, 0, 1, 0, 0, 1, 0};
		// Computed before the header copy. The payload is then read from this offset, past the
		// header region the subclass sizes.
		int startPos = pos + this.getHeaderSize(len);
		
		// Overwrites swfHeader.length bytes at pos, so the caller's buffer must already have room
		// there.
		System.arraycopy(swfHeader, 0, bytes, pos, swfHeader.length);
		
		RecordReader mr = new RecordReader(bytes, true, true);
		mr.seek(pos + swfHeader.length);

		// One-element arrays act as out-parameters. writeBitmapTag fills them, and writeShapeBody
		// reads them on the next line.
		int[] bounds = new int[1];
		int[] height = new int[1];
		boolean[] vertical = new boolean[1];
		this.writeBitmapTag(mr, startPos, len, bounds, height, vertical);
		this.writeShapeBody(mr, bounds[0], height[0], vertical[0]);

		mr.writeTagHeader((short)1, 0L);
		mr.writeTagHeader((short)0, 0L);
	}

	
	/**
	 * Implementations must write the bitmap tag for bytes[offset, offset+length). They must store
	 * the width in bounds[0] and the height in height[0], and set vertical[0], which picks shape
	 * tag code 32 instead of 2.
	 */
	public abstract void writeBitmapTag(RecordReader mr, int offset, int length, int[] bounds, int[] height, boolean[] vertical);
	
	private void writeShapeBody(RecordReader mr, int bounds, int height, boolean vertical) {
		// The body length 38 is fixed, so the fields written below must total exactly that many
		// bytes.
		mr.writeTagHeader(vertical?(short)32:(short)2, 38L);
		mr.writeShort((short)1);

		Rect shapeBounds = new Rect(0, 0, MathUtil.pixelsToTwips(bounds), MathUtil.pixelsToTwips(height));

		mr.writeRect(shapeBounds);
		mr.writeByte((byte)1);
		mr.writeByte((byte)65);
		mr.writeShort((short)2);

		// Bit-packed block. A set flag, then a 5-bit count of 22, then two values each written in
		// those 22 bits, then a clear flag and a zero 5-bit count.
		mr.beginBits();
		mr.writeBits(1, 1);
		mr.writeBits(5, 22);
		mr.writeBits(22, MathUtil.pixelsToTwips(65536));
		mr.writeBits(22, MathUtil.pixelsToTwips(65536));
		mr.writeBits(1, 0);
		mr.writeBits(5, 0);
		mr.endBits();

		mr.writeByte((byte)0);

		mr.beginBits();
		mr.writeBits(4, 1);
		mr.writeBits(4, 0);
		mr.writeBits(1, 0);
		mr.writeBits(1, 0);
		mr.writeBits(1, 0);
		mr.writeBits(1, 1);
		mr.writeBits(1, 0);
		mr.writeBits(1, 0);
		mr.writeBits(1, 1);

		// the four edges of the rectangle outline
		this.writeLine(mr, bounds, false);
		// Each edge is undone by its negation below, so the outline ends where it began: right by
		// bounds, down by height, left, then up.
		this.writeLine(mr, height, true);
		this.writeLine(mr, -1 * bounds, false);
		this.writeLine(mr, -1 * height, true);

		// Six clear bits end the edge list before the bit block is flushed.
		mr.writeBits(1, 0);
		mr.writeBits(1, 0);
		mr.writeBits(1, 0);
		mr.writeBits(1, 0);
		mr.writeBits(1, 0);
		mr.writeBits(1, 0);

		mr.endBits();
	}
	
	/**
	 * Writes one straight edge record: two set flag bits, a 4-bit code of 14, a clear bit, then a
	 * bit selecting vertical over horizontal, and finally the length in twips in 16 bits.
	 */
	private static void writeLine(RecordReader mr, int length, boolean vertical) {
		mr.writeBits(1, 1);
		mr.writeBits(1, 1);
		mr.writeBits(4, 14);
		mr.writeBits(1, 0);
		mr.writeBits(1, vertical?1:0);
		mr.writeBits(16, MathUtil.pixelsToTwips(length));
	}
}
