/*
 * Pairs an unsigned short code with a colour read from a ByteStream, and copying from null zeroes
 * both fields.
 */
package unnamed;

public final class TileRef {

	public int code, value;

	public final void readFrom(ByteStream stream, boolean withAlpha) {
		code = stream.readUShort();
		value = ColorUtil.readArgb(stream, withAlpha);
	}

	public final void copyFrom(TileRef src) {
		if (src != null) {
			code = src.code;
			value = src.value;
		} else {
			code = 0;
			value = 0;
		}
	}
}
