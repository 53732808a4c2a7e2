/*
 * Reads a tar archive: readNextEntry parses a 512-byte header into a name and an octal size, and
 * readNextFile copies that entry's data to an output stream. The state field lets readNextEntry
 * skip data that was never read, and lets readNextFile read a header first when none is pending.
 * bytesRead counts all consumed bytes so reads can be aligned to 512-byte blocks. The plain read
 * methods only throw.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TarInputStream extends InputStream {


	// STATE_RUN_FILE: a header has been read and its file data is still pending
	private static final int STATE_START = 0;
	private static final int STATE_RUN_FILE = 1;


	private final InputStream input;


	public long bytesRead = 0;


	private long entrySize;


	private int state = STATE_START;


	public TarInputStream(InputStream is) {
		this.input = is;
	}


	public final int available() throws IOException { return input.available(); }


	public final void close() throws IOException { input.close(); }


	public final boolean markSupported() { return false; }


	public final int read() throws IOException {
		throw new IOException(getClass().getName() + ".read(): Don't use this method. use readNextEntry or readNextFile instead.");
	}


	public final TextValue readNextEntry() throws IOException {
		// The previous entry's unread data and its padding are skipped so that the next header
		// starts on a block boundary.
		if (state == STATE_RUN_FILE) {
			skip(entrySize);
			skipPadding(512);
		}
		TextValue entry = new TextValue();
		try {
			entry.value = readString(100, "ISO-8859-1");
			// A name field that starts with a NUL byte gives an empty value and is treated as the
			// end of the entries.
			if (entry.value.length() <= 0) return null;
			// The name (100 bytes), a skipped 24, the size (12) and a skipped 376 make up one
			// 512-byte header.
			skip(24);
			try {
				// The size is octal text, so "00000001750" parses to 1000.
				entrySize = readOctalLong(12, "ISO-8859-1");
			} catch (NumberFormatException nfe) {
				throw new IOException(nfe.toString());
			}
			skip(376);
			state = STATE_RUN_FILE;
			return entry;
		} catch (EOFException e) {
			return null;
		}
	}


	public final int readNextFile(OutputStream os, ProgressListener pli) throws IOException {
		if (state == STATE_START) readNextEntry();
		state = STATE_START;
		int size = StreamCopier.copyStream(input, os, (int) entrySize, pli);
		this.bytesRead += size;
		skipPadding(512);
		return size;
	}


	public final int read(byte[] _buf) throws IOException {
		throw new IOException(getClass().getName() + ".read(byte[]): Don't use this method. use readNextEntry or readNextFile instead.");
	}


	public final int read(byte[] _buf, int offset, int _len) throws IOException {
		throw new IOException(getClass().getName() + ".read(byte[], int, int): Don't use this method. use readNextEntry or readNextFile instead.");
	}


	public final long skip(long skipCount) throws IOException {
		long skipped = skipInput(skipCount);
		bytesRead += skipped;
		return skipped;
	}


	// skips up to count bytes of the input (fewer only at its end); InputStream.skip may skip less
	private long skipInput(long count) throws IOException {
		long done = 0;
		while (done < count) {
			long n = input.skip(count - done);
			if (n <= 0) {
				if (input.read() == -1) break;
				n = 1;
			}
			done += n;
		}
		return done;
	}


	private void skipPadding(long blkSize) throws IOException {
		long imod;
		// With bytesRead at 1300, 1300 % 512 is 276, so 236 bytes are skipped to reach 1536. At an
		// exact multiple of the block size nothing is skipped.
		if ((imod = bytesRead % blkSize) > 0) skip(blkSize - imod);
	}


	private long readOctalLong(int count, String charEnc) throws IOException, NumberFormatException {
		StringBuffer buf;
		return Long.parseLong((buf = readChars(count, charEnc)).toString().trim(), 8);
	}


	private String readString(int count, String charEnc) throws IOException {
		StringBuffer buf; int i;
		// Backslashes in the name become forward slashes.
		for (i = (buf = readChars(count, charEnc)).length(); --i >= 0;) if (buf.charAt(i) == '\\') buf.setCharAt(i, '/');
		return buf.toString();
    }


	private StringBuffer readChars(int count, String charEnc) throws IOException {
		int i = 0; int ch = -1;
		StringBuffer result = new StringBuffer(count);
		// header bytes are read one by one (ISO-8859-1: byte = char): a reader would read ahead into the entry data
		while (ch != 0 && i< count) {
			if ((ch = input.read()) == -1) throw new EOFException();
			else if (ch != 0) result.append((char)(ch & 0xFF));
			i++;
		}
		// The rest of the field is skipped, so a 6-byte name with its NUL skips 94 more bytes and
		// bytesRead always grows by the full count.
		if (skipInput(count - i) < count - i) throw new EOFException();
		bytesRead += count;
		return result;
	}


}
