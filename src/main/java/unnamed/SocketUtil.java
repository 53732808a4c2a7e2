package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketUtil {

    public static final SocketHandle NULL_SOCKET = null;

    public static SocketHandle open(
        final String host,
        final int port) {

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
                    this.socket.connection = connection;
                }
                catch (IOException e) {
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

        int bytesRead = 0;
        try {
            bytesRead = o.inputStream().read(bytes, 0, length);
        }
        catch (IOException e) {
            o.error = true;
            bytesRead = -1;
        }
        
        return bytesRead;
    }

    public static int write(
        SocketHandle o,
        byte[] data,
        int length) {

        int bytesWritten = 0;
        try {
            OutputStream os = o.outputStream();
            os.write(data);
            os.flush();
            bytesWritten = length;
        }
        catch (IOException e) {
            o.error = true;
        }

        return bytesWritten;
    }

    public static boolean available(SocketHandle o) {
        if (o.connection != null) {
            try {
                return o.inputStream().available() != 0;
            }
            catch (IOException e) {
                o.error = true;
            }
        }
        return false;
    }

    public static boolean isOpen(SocketHandle o) {
        return o.connection != null;
    }

    public static boolean hasFailed(SocketHandle o) {
        return o.connection != null ? false : o.error;
    }

    public static final class SocketHandle implements SocketConnection {
        public SocketConnection connection;
        private InputStream inputStream;
        private OutputStream outputStream;
        public boolean error;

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
