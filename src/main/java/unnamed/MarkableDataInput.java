/*
 * Fixed-size little-endian values are put together from bytes pulled one at a time through next(),
 * which turns the end of the stream into an EOFException, so short input fails instead of giving a
 * partial value. Strings come either as raw byte lines or as length-prefixed modified UTF-8. mark
 * and reset only forward to the wrapped stream, so they work only as far as that stream supports
 * marking.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A DataInput over an InputStream that reads multi-byte values LITTLE-endian (the byte order of the
 * .mbs, .cer and key-table files), with mark / reset / skip of the underlying stream.
 */
public final class MarkableDataInput implements DataInput
{
  private final InputStream in;

  public MarkableDataInput(InputStream in)
  {
    this.in = in;
  }

  public final void mark(int readLimit)
  {
    this.in.mark(readLimit);
  }

  public final void reset() throws IOException
  {
    this.in.reset();
  }

  /** Skips exactly count bytes; throws EOFException at the end of the stream. */
  public final long skip(long count) throws IOException
  {
    long left = count;
    while (left > 0)
    {
      // InputStream.skip may return 0 before the end; reading one byte then tells a stall, counted
      // as one skipped byte, from the end of the stream.
      long n = this.in.skip(left);
      if (n <= 0)
      {
        if (this.in.read() < 0)
          throw new EOFException();
        n = 1;
      }
      left -= n;
    }
    return count;
  }

  public final int skipBytes(int n) throws IOException
  {
    int done = 0;
    while (done < n)
    {
      long k = this.in.skip(n - done);
      if (k <= 0)
      {
        // Unlike skip, reaching the end here just stops the loop, and the number of bytes actually
        // skipped is returned.
        if (this.in.read() < 0)
          break;
        k = 1;
      }
      done += (int) k;
    }
    return done;
  }

  private int next() throws IOException
  {
    int b = this.in.read();
    if (b < 0)
      throw new EOFException();
    return b;
  }

  public final void readFully(byte[] b) throws IOException
  {
    readFully(b, 0, b.length);
  }

  public final void readFully(byte[] b, int off, int len) throws IOException
  {
    while (len > 0)
    {
      // read may deliver fewer bytes than asked, so the loop goes on until all len bytes have
      // arrived.
      int n = this.in.read(b, off, len);
      if (n < 0)
        throw new EOFException();
      off += n;
      len -= n;
    }
  }

  public final boolean readBoolean() throws IOException
  {
    return next() != 0;
  }

  public final byte readByte() throws IOException
  {
    return (byte) next();
  }

  public final int readUnsignedByte() throws IOException
  {
    return next();
  }

  public final short readShort() throws IOException
  {
    return (short) readUnsignedShort();
  }

  public final int readUnsignedShort() throws IOException
  {
    int lo = next();
    return lo | (next() << 8);
  }

  public final char readChar() throws IOException
  {
    return (char) readUnsignedShort();
  }

  public final int readInt() throws IOException
  {
    int b0 = next();
    int b1 = next();
    int b2 = next();
    int b3 = next();
    // Bytes 01 02 03 04 give 0x04030201.
    return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
  }

  public final long readLong() throws IOException
  {
    // The low half is masked to 32 bits so its sign bit does not spread into the high half.
    long lo = readInt() & 0xFFFFFFFFL;
    return lo | ((long) readInt() << 32);
  }

  public final float readFloat() throws IOException
  {
    return Float.intBitsToFloat(readInt());
  }

  public final double readDouble() throws IOException
  {
    return Double.longBitsToDouble(readLong());
  }

  public final String readLine() throws IOException
  {
    StringBuffer sb = new StringBuffer();
    // Each byte becomes one char, carriage returns are dropped, and a newline or the end of the
    // stream ends the line; null comes back only when the stream is already at its end.
    int c = this.in.read();
    if (c < 0)
      return null;
    while (c >= 0 && c != '\n')
    {
      if (c != '\r')
        sb.append((char) c);
      c = this.in.read();
    }
    return sb.toString();
  }

  /** A string: unsigned little-endian 16-bit byte length, then modified UTF-8. */
  public final String readUTF() throws IOException
  {
    int len = readUnsignedShort();
    // DataInputStream.readUTF expects a big-endian length, so the little-endian length is
    // rewritten in front of the body: a length of 5 read as bytes 05 00 is stored as 00 05.
    byte[] b = new byte[len + 2];
    b[0] = (byte) (len >> 8);
    b[1] = (byte) len;
    readFully(b, 2, len);
    return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
  }
}
