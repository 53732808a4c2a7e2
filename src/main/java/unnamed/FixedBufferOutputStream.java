/*
 * Writes bytes into a caller-supplied array of fixed size, tracking the next write index in the
 * public position field, which callers may read or set directly. Writes and skips that would pass
 * the array end throw IOException instead of growing the buffer, and rewind lets the same array be
 * refilled from the start.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class FixedBufferOutputStream extends OutputStream {
  public final byte[] buffer;
  public int position;

  public FixedBufferOutputStream(byte[] buffer) {
    this.buffer = buffer;
  }

  /**
   * Only the index is reset; earlier bytes stay in the array until they are overwritten.
   */
  public final void rewind() {
    this.position = 0;
  }

  public final long skip(long count) throws IOException {
    // The gap to the end is the room left; with a 10-byte buffer at position 8, skip(2) succeeds
    // and skip(3) throws.
    if (count > (long) (this.buffer.length - this.position)) {
      throw new IOException(this.getClass().getName() + ".skip: can't skip past the end of output buffer");
    } else {
      this.position = (int) ((long) this.position + count);
      return count;
    }
  }

  public final void write(int value) throws IOException {
    if (this.position >= this.buffer.length) {
      throw new IOException(this.getClass().getName() + ".write: cannot write past end of output buffer at pos " + this.position);
    } else {
      this.buffer[this.position++] = (byte) value;
    }
  }

  public final void write(byte[] data, int offset, int length) throws IOException {
    // The whole block is checked before copying, so a rejected write leaves both buffer and
    // position unchanged.
    if (this.position + length > this.buffer.length) {
      throw new IOException(this.getClass().getName() + ".write: cannot write past end of output buffer at pos " + this.position);
    } else {
      System.arraycopy(data, offset, this.buffer, this.position, length);
      this.position += length;
    }
  }
}
