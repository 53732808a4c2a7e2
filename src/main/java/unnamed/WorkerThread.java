/*
 * Worker that repeatedly polls a shared ObjectQueue for DirectLoader jobs and processes each one,
 * exiting at the first empty poll. A static counter tracks workers started but not yet exited.
 */
package unnamed;

public final class WorkerThread extends Thread {
    private final ObjectQueue queue;
    private static int activeCount;

    public WorkerThread(ObjectQueue queue) {
        super("HttpRequestThread");
        this.queue = queue;
    }

    public static int getActiveCount() {
        return activeCount;
    }

    public final void run() {
        DirectLoader loader;
        do {
            synchronized (this.queue) {
                loader = (DirectLoader)this.queue.poll();
                if (loader == null) {
                    // Decremented in the same locked block as the empty poll, so the worker stays
                    // counted until it commits to exiting.
                    --activeCount;
                }
            }
            if (loader == null) continue;
            loader.process();
        } while (loader != null);
    }

    public final void start() throws IllegalThreadStateException {
        synchronized (this.queue) {
            // Counted before super.start so the thread cannot decrement first; the count is rolled
            // back if start throws.
            ++activeCount;
        }
        try {
            super.start();
        }
        catch (IllegalThreadStateException illegalThreadStateException) {
            synchronized (this.queue) {
                --activeCount;
            }
            throw illegalThreadStateException;
        }
    }
}
