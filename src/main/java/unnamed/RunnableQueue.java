/*
 * Lets any thread post Runnables under the instance lock, while a caller of drain runs them until
 * the queue is empty.
 */
package unnamed;

public final class RunnableQueue {
	private ObjectQueue queue;

	public RunnableQueue(int initialCapacity, int growthStep) {
		this.queue = new ObjectQueue(initialCapacity, growthStep);
	}

	public final synchronized void post(Runnable runnable) {
		this.queue.add(runnable);
	}

	public final void drain() {
		Runnable nextRunnable;
		do {
			nextRunnable = null;
			// Only the poll holds the lock, so each task runs unlocked and can post more work,
			// which this same loop then picks up.
			synchronized (this) {
				nextRunnable = (Runnable)this.queue.poll();
			}

			if (nextRunnable != null) {
				nextRunnable.run();
			}
		} while (nextRunnable != null);
	}
}
