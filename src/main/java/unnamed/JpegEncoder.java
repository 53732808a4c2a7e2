/*
 * Recognises JPEG data by its first two bytes, 0xFF 0xD8. It writes a bitmap tag header with
 * format 2, width and height, and returns the two OffsetScanner values through the one-element
 * arrays, with resultC always false.
 */
package unnamed;

public final class JpegEncoder extends Encoder {

	public static boolean isJpeg(byte[] data, int length) {
		return length >= 2 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8;
	}

	public final int getHeaderSize(int codec) {
		return 0x54;
	}

	public final void writeBitmapTag(RecordReader reader, int width, int height, int[] resultA, int[] resultB,
			boolean[] resultC) {
		reader.writeTagHeader((short) 518, 10L);
		reader.writeShort((short) 2);
		reader.writeInt(width);
		reader.writeInt(height);

		OffsetScanner scanner = new OffsetScanner(reader.data, width);
		int b = scanner.resultA;
		int c = scanner.resultB;
		resultA[0] = b;
		resultB[0] = c;
		resultC[0] = false;
	}
}
