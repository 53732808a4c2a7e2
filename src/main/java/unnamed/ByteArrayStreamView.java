/*
 * Presents part of an existing byte array as an InputStream that is read in blocks. Each bulk read
 * copies bytes from the current offset and moves it forward, and available reports how many bytes
 * are left.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ByteArrayStreamView extends InputStream {

	private byte[] buffer;
	private int offset;
	private int remaining;

	public ByteArrayStreamView(byte[] buffer, int offset, int length) {
		this.buffer = buffer;
		this.offset = offset;
		this.remaining = length;
	}

	@Override
	public final int available() throws IOException {
		return remaining;
	}

	@Override
	public final int read() throws IOException {
		// Reading a single byte is not supported and always throws a RuntimeException.
		throw new RuntimeException(getClass().getName() + ": Should never be used !");
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		// A short read takes only what is left. With 5 bytes remaining, a request for 8 copies 5,
		// and the next call returns -1.
		int nBytes = Math.min(len, remaining);
		if (remaining <= 0)
			nBytes = -1;
		else {
			System.arraycopy(buffer, offset, b, off, nBytes);
			offset += nBytes;
			remaining -= nBytes;
		}
		return nBytes;
	}
}
