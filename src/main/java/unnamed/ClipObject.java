/*
 * Serves the XMLSocket methods on ByteStreamConnection objects. connect() resolves the host and
 * port, closes any earlier connection, opens a socket and schedules the object. send() queues the
 * text, encoded and ended by a zero byte, as a chunk that the connection drains. close() resets
 * the object and unschedules it. The default onData builds an XML document from the received text
 * and calls onXML with it.
 */
package unnamed;

/**
 * XMLSocket.prototype: connect, send, close and the default onData (parses the text as XML and calls
 * onXML). The instances are ByteStreamConnection objects, ticked by the scheduler while connected.
 */
public final class ClipObject extends ByteStreamConnection {

    /**
     * Each entry binds a script name to the id that getSlot and invoke switch on; id 149 is
     * answered by getSlot with the global XMLSocket constructor.
     */
    private static final FunctionSpec[] METHODS = new FunctionSpec[] {
        new FunctionSpec("constructor", 149, 270),
        new FunctionSpec("connect", 327, 36),
        new FunctionSpec("send", 328, 36),
        new FunctionSpec("close", 329, 4),
        new FunctionSpec("onData", 330, 36)
    };

    public static MethodTable methods = new MethodTable(METHODS, ScriptWrapper.descriptorTable);

    public ClipObject(ScriptObject proto) {
        super(proto, null);
    }

    public final MethodTable getDescriptor() {
        return methods;
    }

    public final Object getSlot(int slot) {
        switch (slot) {
            case 149:
                return Engine.getGlobalScope().xmlSocketConstructor;
            default:
                return super.getSlot(slot);
        }
    }

    public final Object invoke(ScriptObject self, int id, ArgList args) {
        // Any other object type gets the inherited handling, so these ids act only on socket
        // objects.
        if (!(self instanceof ByteStreamConnection)) {
            return super.invoke(self, id, args);
        }
        final ByteStreamConnection socket = (ByteStreamConnection) self;
        switch (id) {
            case 327:
                return connect(socket, args);
            case 328:
                send(socket, args);
                return ScriptRuntime.UNDEFINED;
            case 329:
                close(socket);
                return ScriptRuntime.UNDEFINED;
            case 330:
                return onData(socket, args);
            default:
                return super.invoke(self, id, args);
        }
    }

    /** connect(host, port): host null or undefined means the host the movie came from. */
    private static Object connect(ByteStreamConnection socket, ArgList args) {
        final Object hostArg = args.get(0);
        String host;
        if (hostArg == ScriptRuntime.NULL || hostArg == ScriptRuntime.UNDEFINED) {
            host = movieHost();
        }
        else {
            host = ScriptRuntime.toStr(hostArg);
        }
        final int port = ScriptRuntime.toInt32(args.get(1));
        // An empty host or a port outside 1..65535 returns false before close(), so an existing
        // connection is left untouched.
        if (host == null || host.length() == 0 || port <= 0 || port > 65535) {
            return Boolean.FALSE;
        }
        // The old connection is reset and unscheduled first; the new one starts in state 1 and is
        // ticked by the scheduler from then on.
        close(socket);
        socket.socket = SocketUtil.open(host, port);
        socket.state = 1;
        Engine.getScheduler().schedule(socket);
        return Boolean.TRUE;
    }

    /** The host part of the movie's URL ("localhost" for a movie not loaded over the network). */
    private static String movieHost() {
        final String base = Engine.getGlobalScope().basePath;
        final int scheme = base.indexOf("://");
        if (scheme < 0 || base.startsWith("file:")) {
            return "localhost";
        }
        // The host is the text after "://" up to the next slash, or to the end when there is none;
        // any ":port" suffix is cut off below.
        int end = base.indexOf('/', scheme + 3);
        String host = end < 0 ? base.substring(scheme + 3) : base.substring(scheme + 3, end);
        final int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        return host;
    }

    /** Queues the text, ended by a zero byte, for the socket. */
    private static void send(ByteStreamConnection socket, ArgList args) {
        // Text is queued only in state 1 or 2; in any other state it is dropped silently.
        if (socket.state != 2 && socket.state != 1) {
            return;
        }
        final String text = ScriptRuntime.toStr(args.get(0));
        // SWF 6 and later movies send UTF-8 unless System.useCodepage-style legacy encoding is
        // set; older movies always use the legacy encoding.
        final byte[] encoded = (Engine.movieSettings().swfVersion >= 6 && !Engine.getGlobalScope().systemObject.legacyEncoding)
                ? Encodings.encode(text, Encodings.UTF8) : Encodings.encode(text, Encodings.LEGACY);
        // The frame is one byte longer than the text, and a new Java array is zero-filled, so its
        // last byte is the terminating zero.
        final byte[] frame = new byte[encoded.length + 1];
        System.arraycopy(encoded, 0, frame, 0, encoded.length);
        socket.waitingFrames.add(new ByteStreamConnection.Chunk() {
            // The number of frame bytes already consumed: skip advances it, and getData /
            // getLength cover only the rest, so the frame can be sent in pieces.
            private int position;

            public final void skip(int offset) {
                this.position += offset;
            }

            public final byte[] getData() {
                final byte[] rest = new byte[frame.length - this.position];
                System.arraycopy(frame, this.position, rest, 0, rest.length);
                return rest;
            }

            public final int getLength() {
                return frame.length - this.position;
            }
        });
    }

    private static void close(ByteStreamConnection socket) {
        socket.reset();
        socket.state = 0;
        // Unscheduling stops the ticks, so a closed socket no longer reads or writes.
        Engine.getScheduler().cancel(socket);
    }

    /** The default onData: the text parsed as an XML document, handed to onXML. */
    private static Object onData(ByteStreamConnection socket, ArgList args) {
        // The text is parsed by calling the script XML constructor; a script that replaces onData
        // skips this parsing and the onXML call.
        final ScriptObject document = Engine.getGlobalScope().xmlConstructor.construct(new ArgumentList(args.get(0)));
        socket.callMethod("onXML", new ArgumentList(document));
        return ScriptRuntime.UNDEFINED;
    }
}
