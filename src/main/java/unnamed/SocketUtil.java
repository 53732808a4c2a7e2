/*
 * Socket helpers for a polling caller. open returns a handle at once and starts a thread that
 * connects, then reads everything the peer sends into the handle's growing buffer. read copies
 * from that buffer without waiting, while write sends on the caller's thread. The buffer, its fill
 * count and the end flag are shared between the two threads and touched only while holding the
 * handle's lock. isOpen, hasFailed and available let the caller poll the connection's progress.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketUtil {

    /**
     * close compares against this, so passing null to close does nothing.
     */
    public static final SocketHandle NULL_SOCKET = null;

    public static SocketHandle open(
        final String host,
        final int port) {

        // The handle is returned before the connection exists. Until the thread sets it, isOpen
        // and hasFailed both report false.
        final SocketHandle handle = new SocketHandle();
        new Thread() {
            private final String hostName = host;
            private final int portNumber = port;
            private final SocketHandle socket = handle;

            public final void run() {
                try {
                    SocketConnection connection;
                    connection = (SocketConnection)Connector.open(
                        "socket://" + this.hostName + ":" + this.portNumber);
                    // Set before reading starts, so isOpen turns true as soon as the connection is
                    // made.
                    this.socket.connection = connection;
                    this.socket.readAll();
                }
                catch (IOException e) {
                    // A failed connect leaves connection null, so hasFailed reports true.
                    this.socket.error = true;
                }
                catch (IllegalArgumentException e) {
                    this.socket.error = true;
                }
            }
        }.start();

        return handle;
    }

    public static void close(SocketHandle o) {
        if (o != NULL_SOCKET) {
            try {
                // On success, close nulls the connection, so isOpen becomes false.
                o.close();
            }
            catch (IOException e) {
                o.error = true;
            }
        }
    }

    public static int read(
        SocketHandle o,
        byte[] bytes,
        int length) {

        // the bytes the reader thread received; -1 once the peer closed and all was read
        synchronized (o) {
            if (o.received > 0) {
                // Copies up to length bytes to the start of bytes and shifts the rest to the front
                // of the buffer. For example, 10 received and length 4 returns 4 and leaves 6
                // buffered.
                int bytesRead = Math.min(length, o.received);
                System.arraycopy(o.buffer, 0, bytes, 0, bytesRead);
                System.arraycopy(o.buffer, bytesRead, o.buffer, 0, o.received - bytesRead);
                o.received -= bytesRead;
                return bytesRead;
            }
            // 0 means no data yet. -1 is returned only once the buffer is empty and the reader has
            // finished.
            return o.eof ? -1 : 0;
        }
    }

    public static int write(
        SocketHandle o,
        byte[] data,
        int length) {

        int bytesWritten = 0;
        try {
            OutputStream os = o.outputStream();
            os.write(data, 0, length);
            os.flush();
            // Returns the full length on success and 0 on an IOException; partial writes are never
            // reported.
            bytesWritten = length;
        }
        catch (IOException e) {
            o.error = true;
        }

        return bytesWritten;
    }

    public static boolean available(SocketHandle o) {
        synchronized (o) {
            // Also true at end of stream, so the caller's next read sees -1.
            return o.received > 0 || o.eof;
        }
    }

    public static boolean isOpen(SocketHandle o) {
        return o.connection != null;
    }

    public static boolean hasFailed(SocketHandle o) {
        // A recorded error counts only while no connection is set.
        return o.connection != null ? false : o.error;
    }

    /**
     * Delegates the SocketConnection methods to the real connection and caches one input and one
     * output stream. It also holds the bytes the reader thread has received.
     */
    public static final class SocketHandle implements SocketConnection {
        public SocketConnection connection;
        private InputStream inputStream;
        private OutputStream outputStream;
        public boolean error;
        private byte[] buffer = new byte[4096];
        private int received;
        private boolean eof;

        /** Reads the socket until the peer closes it (runs on the thread that opened it). */
        final void readAll() {
            byte[] chunk = new byte[4096];
            try {
                InputStream in = this.inputStream();
                int n;
                // Ends when read returns -1 at end of stream. Each chunk is appended under the
                // handle's lock, so read never sees a partial update.
                while ((n = in.read(chunk, 0, chunk.length)) > 0) {
                    synchronized (this) {
                        if (this.received + n > this.buffer.length) {
                            // Grows to double the size, or to the exact need if that is larger.
                            // For example, 4096 bytes with 3000 received plus a 4096-byte chunk
                            // grows to 8192.
                            byte[] bigger = new byte[Math.max(this.buffer.length * 2, this.received + n)];
                            System.arraycopy(this.buffer, 0, bigger, 0, this.received);
                            this.buffer = bigger;
                        }
                        System.arraycopy(chunk, 0, this.buffer, this.received, n);
                        this.received += n;
                    }
                }
            }
            catch (IOException e) {
                // a closed or broken socket ends the stream
            }
            // Set after the loop ends normally or through an IOException, so a broken socket also
            // reads as end of stream.
            synchronized (this) {
                this.eof = true;
            }
        }

        public final String getAddress() throws IOException {
            return this.connection.getAddress();
        }

        public final String getLocalAddress() throws IOException {
            return this.connection.getLocalAddress();
        }

        public final int getLocalPort() throws IOException {
            return this.connection.getLocalPort();
        }

        public final int getPort() throws IOException {
            return this.connection.getPort();
        }

        public final int getSocketOption(byte option) throws IllegalArgumentException, IOException {
            return this.connection.getSocketOption(option);
        }

        public final void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException {
            this.connection.setSocketOption(option, value);
        }

        public final void close() throws IOException {
            // Each stream is nulled once closed, so a later close skips it.
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        }

        public final DataOutputStream openDataOutputStream() throws IOException {
            return this.connection.openDataOutputStream();
        }

        public final OutputStream openOutputStream() throws IOException {
            return this.connection.openOutputStream();
        }

        public final DataInputStream openDataInputStream() throws IOException {
            return this.connection.openDataInputStream();
        }

        public final InputStream openInputStream() throws IOException {
            return this.connection.openInputStream();
        }

        public final OutputStream outputStream() throws IOException {
            // Opened once and reused, so every write goes through the same stream.
            if (this.outputStream == null) {
                this.outputStream = this.openOutputStream();
            }
            return this.outputStream;
        }

        public final InputStream inputStream() throws IOException {
            if (this.inputStream == null) {
                this.inputStream = this.openInputStream();
            }
            return this.inputStream;
        }
    }
}
