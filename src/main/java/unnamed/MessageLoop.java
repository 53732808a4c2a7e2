/*
 * Background thread, started by its constructor, that runs posted Runnables one at a time in
 * posting order until shutdown.
 */
package unnamed;

import java.util.Vector;

public final class MessageLoop extends Thread {
    private boolean stopped;
    private final Vector queue = new Vector(1);

    public MessageLoop() {
        this.start();
    }

    public final void run() {
        while (!this.stopped) {
            Runnable runnable = null;
            Vector vector = this.queue;
            synchronized (vector) {
                if (this.queue.size() > 0) {
                    // The task is removed under the lock but run after the lock is released, so
                    // post never waits for a running task.
                    Runnable next = (Runnable)this.queue.elementAt(0);
                    runnable = next;
                    this.queue.removeElementAt(0);
                } else {
                    try {
                        // Woken by post or shutdown; an interrupt is ignored and the loop checks
                        // again.
                        this.queue.wait();
                    }
                    catch (InterruptedException interruptedException) {}
                }
            }
            if (runnable == null) continue;
            runnable.run();
        }
    }

    public final boolean post(Runnable task) {
        Vector vector = this.queue;
        synchronized (vector) {
            if (!this.stopped) {
                this.queue.addElement(task);
                this.queue.notify();
            }
            // Returns false once shutdown has been called, and in that case the task is not
            // queued.
            return !this.stopped;
        }
    }

    public final void shutdown() {
        Vector vector = this.queue;
        synchronized (vector) {
            // Tasks still queued are not run once the loop sees this flag.
            this.stopped = true;
            this.queue.notify();
        }
    }
}
