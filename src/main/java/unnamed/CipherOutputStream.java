/*
 * Writes primitive values through an inner DataOutputStream. Chars, shorts, ints, longs, floats
 * and doubles pass through ValueEncoder.encode first, while single bytes, booleans and strings are
 * written as they are.
 */
package unnamed;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CipherOutputStream extends OutputStream implements DataOutput {

	// Структуры

	private DataOutputStream delegate;

	// Функции

	public CipherOutputStream(OutputStream out) {

		// Структуры

		delegate = new DataOutputStream(out);
	}

	// Реализация DataOutput

	public final void write(int b) throws IOException {

		delegate.write(b);
	}

	public final void writeBoolean(boolean v) throws IOException {

		delegate.writeBoolean(v);
	}

	public final void writeByte(int b) throws IOException {

		delegate.writeByte(b);
	}

	public final void writeChar(int v) throws IOException {

		// The int is narrowed to a char before encoding, so only its low 16 bits count; 0x10041 is
		// treated as 0x0041.
		delegate.writeChar(ValueEncoder.encode((char) v));
	}

	public final void writeBytes(String s) throws IOException {

		delegate.writeBytes(s);
	}

	public final void writeChars(String s) throws IOException {

		// The string's characters go out unencoded, unlike a single char sent through writeChar.
		delegate.writeChars(s);
	}

	public final void writeDouble(double v) throws IOException {

		// The encoded double is written as a long, so it still takes 8 bytes.
		delegate.writeLong(ValueEncoder.encode(v));
	}

	public final void writeFloat(float v) throws IOException {

		delegate.writeInt(ValueEncoder.encode(v));
	}

	public final void writeInt(int v) throws IOException {

		delegate.writeInt(ValueEncoder.encode(v));
	}

	public final void writeLong(long v) throws IOException {

		delegate.writeLong(ValueEncoder.encode(v));
	}

	public final void writeShort(int v) throws IOException {

		// Narrowing to short keeps only the low 16 bits before encoding.
		delegate.writeShort(ValueEncoder.encode((short) v));
	}

	public final void writeUTF(String str) throws IOException {

		delegate.writeUTF(str);
	}

}
