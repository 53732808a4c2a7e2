/*
 * Runs a script-facing byte-stream connection as a state machine polled by onTick. Each tick
 * dispatches on state to handleConnecting, handleReading or handleClosed, and these report to
 * script through callMethod with onConnect, onData or onClose. Queued frames in waitingFrames are
 * flushed before each read. Incoming bytes are split at zero bytes into messages, and any
 * unterminated tail is kept in leftoverChunks and counted in bufferedCount until a later read
 * completes it. A failed write or read sets state 3, so onClose and reset follow on the next tick.
 */
package unnamed;

public class ByteStreamConnection extends ScriptWrapper implements ScheduledItem
{
  /**
   * Connection state: 0 idle, 1 connecting, 2 connected, 3 closed.
   */
  public int state;

  /**
   * Handle for the socket used by this connection.
   */
  public SocketUtil.SocketHandle socket;

  /**
   * Bytes read after the last null terminator, not yet delivered.
   */
  public ChunkQueue leftoverChunks = new ChunkQueue();

  /**
   * Number of bytes buffered in leftoverChunks.
   */
  public int bufferedCount;

  /**
   * Frames waiting to be written to the socket.
   */
  public ChunkQueue waitingFrames = new ChunkQueue();

  public final int getKind()
  {
    return 22;
  }

  public ByteStreamConnection()
  {
    state = 0;
    socket = SocketUtil.NULL_SOCKET;
  }

  public ByteStreamConnection(ScriptObject obj, FunctionObject target)
  {
    super(obj, target);

    state = 0;
    socket = SocketUtil.NULL_SOCKET;
  }

  /**
   * Builds a copy bound to another function target through the two-argument constructor, which
   * starts idle with NULL_SOCKET and fresh queues.
   */
  public final ScriptObject withTarget(FunctionObject newTarget)
  {
    return new ByteStreamConnection(this, newTarget);
  }

  public final void onScheduled(int bytesReceived)
  {
  }

  /**
   * State 0 and any unlisted value do nothing here.
   */
  public final void onTick(long bytesReceived)
  {
    switch (state)
    {
    case 1:
      handleConnecting();
      break;
    case 2:
      handleReading();
      break;
    case 3:
      handleClosed();
      break;
    }
  }

  public final void handleConnecting()
  {
    // Polled while state is 1. An open socket moves to 2, and a failed one returns to 0 and is
    // closed by reset; while still pending the state stays 1 and nothing is reported.
    if (SocketUtil.isOpen(socket))
    {
      state = 2;
    } else if (SocketUtil.hasFailed(socket))
    {
      state = 0;
      reset();
    }

    // onConnect fires only once the state has left 1, with true for connected and false for
    // failed.
    if (state != 1)
    {
      callMethod("onConnect", new ArgumentList(new Boolean(state == 2))); //$NON-NLS-1$
    }
  }

  public final void handleReading()
  {
    flushFrames();

    // flushFrames may have set state 3 on a failed write, in which case reading is skipped this
    // tick.
    if (state == 2)
    {
      if (SocketUtil.available(socket))
      {
        readData();
      }
    }
  }

  public final void handleClosed()
  {
    // Resetting before onClose means the socket is already closed and both queues are empty when
    // the script callback runs.
    state = 0;
    reset();

    callMethod("onClose", ArgList.EMPTY); //$NON-NLS-1$
  }

  public final void flushFrames()
  {
    ChunkCursor chunks = waitingFrames.openCursor();
    Chunk chunk;
    int written;

    // A full write removes the frame. A partial write advances it and stops, so the rest goes next
    // tick: 100 bytes with 60 written leaves 40. Zero or fewer written sets state 3.
    while (!chunks.isEnd() && SocketUtil.isOpen(socket))
    {
      chunk = (Chunk) chunks.next();

      written = SocketUtil.write(socket, chunk.getData(), chunk.getLength());
      if (written == chunk.getLength())
      {
        waitingFrames.remove(chunk);
      } else if (written > 0)
      {
        chunk.skip(written);
        break;
      } else
      {
        state = 3;
      }
    }
    chunks.release();
  }

  public final void readData()
  {
    final byte[] chunk = new byte[16384];
    int bytes, position;
    int i, r;

    if ((bytes = SocketUtil.read(socket, chunk, 16384)) > 0)
    {
      position = 0;

      i = 0;
      // Each zero byte ends one message. For "ab\0cd" with nothing buffered, i = 2 delivers "ab",
      // position becomes 3, and "cd" is kept; a following "e\0" then delivers "cde".
      for (r = bytes; r > 0; r--, i++)
      {
        if (chunk[i] == 0)
        {
          int undelivered = i - position;
          // Message length is the buffered bytes plus those since the previous terminator,
          // excluding the terminator itself.
          byte[] data = new byte[undelivered + bufferedCount];
          int copied = 0;

          if (!leftoverChunks.isEmpty())
          {
            ChunkCursor cursor = leftoverChunks.openCursor();
            Chunk currentChunk;

            while (!cursor.isEnd())
            {
              currentChunk = ((Chunk) cursor.next());

              System.arraycopy(currentChunk.getData(), 0, data, copied, currentChunk.getLength());

              copied += currentChunk.getLength();
              bufferedCount -= currentChunk.getLength();

              leftoverChunks.remove(currentChunk);
            }
            cursor.release();
          }
          System.arraycopy(chunk, position, data, copied, undelivered);

          String stringValue;
          // Movies of version 6 or later decode as UTF-8, earlier ones with the legacy encoding.
          final String goodEnoughCodec = (Engine.movieSettings().swfVersion >= 6)
                                                ? Encodings.UTF8 : Encodings.LEGACY;

          stringValue = Encodings.decode(data, 0, data.length, goodEnoughCodec);

          callMethod("onData", new ArgumentList(stringValue)); //$NON-NLS-1$

          position = i + 1;
        }
      }

      // After the loop i equals bytes, so this keeps the bytes after the last terminator for the
      // next read.
      if (position != i)
      {
        final int undelivered = i - position;
        final int pos = position;

        leftoverChunks.add(new Chunk() {
          private byte[] data;
          public int length;
          public int position;

          {
            data = new byte[undelivered];
            length = undelivered;

            System.arraycopy(chunk, pos, data, 0, undelivered);
          }

          public final void skip(int offset)
          {
            position += offset;
          }

          public final byte[] getData()
          {
            // Copies the bytes not yet consumed.
            byte[] copy = new byte[length - position];
            System.arraycopy(data, position, copy, 0, copy.length);
            return copy;
          }

          public final int getLength()
          {
            return length - position;
          }
        });

        bufferedCount += undelivered;
      }
    } else
    {
      // A read of zero or fewer bytes marks the connection closed, and handleClosed runs on the
      // next tick.
      state = 3;
    }
  }

  public final void reset()
  {
    // Does nothing when no socket is held. Otherwise it closes the socket, drops both queues,
    // zeroes bufferedCount and cancels this item's scheduling.
    if (socket != SocketUtil.NULL_SOCKET)
    {
      SocketUtil.close(socket);
      socket = SocketUtil.NULL_SOCKET;

      ChunkCursor cursor = leftoverChunks.openCursor();
      while(!cursor.isEnd())
      {
        leftoverChunks.remove(cursor.next());
      }
      cursor.release();
      bufferedCount = 0;

      cursor = waitingFrames.openCursor();
      while(!cursor.isEnd())
      {
        waitingFrames.remove(cursor.next());
      }
      cursor.release();

      Engine.getScheduler().cancel(this);
    }
  }

  /**
   * Bytes waiting to be delivered or written.
   */
  abstract static class Chunk
  {
    public abstract void skip(int offset);

    public abstract byte[] getData();

    public abstract int getLength();
  }
}
