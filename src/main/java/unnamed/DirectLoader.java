package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Loads a document over HTTP (GET, or POST when a body is given) through HttpClient. doLoad() only queues the
 * loader; up to AppConfig.maxSockets WorkerThreads take loaders from the queue and run process(). The loader is
 * marked loaded when it ends, also on failure or cancel, and the listener is told on the PlaybackSession queue.
 */
public final class DirectLoader extends CachedLoader {
    /**
     * Shared by all loaders. It is changed here only while locked.
     */
    private static final ObjectQueue pending = new ObjectQueue(4, 4);

    /** HTTP status of the response (0 until it is known, -1 on a connection failure). */
    public int responseCode;
    /** Content length the server announced (0 when not announced). */
    public long expectedLength;

    private final String post;
    private volatile boolean cancelled;
    private HttpConnection connection;
    private Throwable error;

    public DirectLoader(String url) {
        this(url, null, null, 0);
    }

    public DirectLoader(String url, String post, byte[] buf, int cap) {
        super(url, buf, cap);
        this.post = post;
    }

    public void doLoad() {
        if (data != null) {
            // preloaded (or loaded before): the document is at hand
            responseCode = HttpConnection.HTTP_OK;
            writePreloaded();
            markLoaded();
            finish();
            return;
        }
        // a loader run again is a new request: it is not loaded until this one ends
        flags &= ~0x02;
        // Old results are cleared so isValid() and finish() see only this request.
        responseCode = 0;
        error = null;
        cancelled = false;
        synchronized (pending) {
            pending.add(this);
            // A new WorkerThread starts only while fewer than maxSockets run, with a minimum of
            // one. Otherwise the loader waits in the queue.
            if (WorkerThread.getActiveCount() < Math.max(1, AppConfig.maxSockets)) {
                new WorkerThread(pending).start();
            }
        }
    }

    /** Runs the request (on a WorkerThread). */
    public final void process() {
        InputStream in = null;
        HttpConnection conn = null;
        try {
            // A loader cancelled while queued sends no request. The finally block still marks it
            // loaded.
            if (cancelled) {
                return;
            }
            if (post != null) {
                conn = HttpClient.openPost(url);
                byte[] body = post.getBytes();
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                // connection is published under the lock so cancelLoad() can close it from another
                // thread, even while the body is written.
                synchronized (this) {
                    connection = conn;
                }
                OutputStream out = conn.openOutputStream();
                out.write(body);
                out.close();
            } else {
                conn = HttpClient.openGet(url);
                synchronized (this) {
                    connection = conn;
                }
            }
            responseCode = conn.getResponseCode();
            long announced = conn.getLength();
            expectedLength = announced > 0 ? announced : 0L;
            // A non-200 answer reads no body, and isValid() then reports the request as failed.
            if (responseCode == HttpConnection.HTTP_OK && !cancelled) {
                staleCheck = new HttpFreshness(conn);
                in = conn.openInputStream();
                if (output != null) {
                    // With an output, the body is streamed and only its length is kept.
                    length = StreamCopier.copyStream(in, output, (int) expectedLength, this);
                } else if (expectedLength > 0) {
                    data = StreamCopier.readWithFilter(in, (int) expectedLength, this);
                    length = data != null ? data.length : 0;
                } else {
                    // With no announced length, the whole body is read first and then filtered at
                    // its real size.
                    byte[] raw = StreamCopier.readAll(in, this);
                    data = StreamCopier.readWithFilter(new ByteArrayInputStream(raw), raw.length, null);
                    length = data != null ? data.length : 0;
                }
            }
        } catch (Throwable e) {
            error = e;
            // A failure before any status, such as a refused connection, is recorded as -1.
            if (responseCode == 0) {
                responseCode = -1;
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
            synchronized (this) {
                connection = null;
            }
            // A cancelled or failed request keeps no data. A streamed one keeps the length it
            // wrote.
            if (cancelled || !isValid()) {
                data = null;
                if (output == null) {
                    length = 0;
                }
            } else if (output == null) {
                storeIfPending();
            }
            // Marked loaded on success, failure and cancel alike.
            markLoaded();
            finish();
        }
    }

    /** Tells the listener, on the PlaybackSession queue, how the request ended. */
    private void finish() {
        final ProgressListener target = listener;
        // A cancelled request tells the listener nothing.
        if (target == null || cancelled) {
            return;
        }
        // A non-200 answer without an exception is reported as an IOException naming the status
        // and url.
        final Throwable failure = isValid() ? null
                : (error != null ? error : new java.io.IOException("HTTP " + responseCode + ": " + url));
        // The listener runs on the PlaybackSession queue, not on the worker thread.
        PlaybackSession.config.post(new Runnable() {
            public final void run() {
                if (failure == null) {
                    target.onComplete();
                } else {
                    target.onError(failure);
                }
            }
        });
    }

    /** Streamed documents (loaded into an output) are not kept in the cache. */
    public boolean isCacheable() {
        return output == null;
    }

    /** True when the server answered 200 (or the document came from the cache) and the transfer did not fail. */
    public final boolean isValid() {
        // A cached copy counts as valid whatever the status, but any error makes the request fail.
        return error == null && (responseCode == HttpConnection.HTTP_OK || cached != null);
    }

    /** Cancels the request: a queued loader is skipped, a running one has its connection closed. */
    public void cancelLoad() {
        // Set before the close, so a worker whose stream then fails ends as cancelled.
        cancelled = true;
        HttpConnection conn;
        synchronized (this) {
            conn = connection;
        }
        // A queued loader has no connection yet, so for it only the flag applies.
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Drops every loader still waiting in the queue (they end as cancelled). */
    public static void flushPending() {
        synchronized (pending) {
            DirectLoader loader;
            // Flushed loaders are marked loaded but finish() is not run, so their listeners are
            // not called.
            while ((loader = (DirectLoader) pending.poll()) != null) {
                loader.cancelled = true;
                loader.markLoaded();
            }
        }
    }
}
