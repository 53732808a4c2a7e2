package unnamed;

/**
 * The per-frame FIFO of deferred actions (clip events, onLoad, onUnload,
 * scheduled method calls). Actions posted while the queue is flushed run in
 * the same flush.
 */
public final class EventQueue {

	private DeferredTask first;
	private DeferredTask last;

	public static EventQueue getInstance() {
		return Engine.instance().eventQueue;
	}

	public final void post(DeferredTask task) {
		task.next = null;
		if (last != null) {
			last.next = task;
		} else {
			first = task;
		}
		last = task;
	}

	public final boolean isEmpty() {
		return first == null;
	}

	/** Runs every queued action in order, including the ones they post. */
	public final void flush() {
		DeferredTask task;
		while ((task = first) != null) {
			first = task.next;
			if (first == null) {
				last = null;
			}
			task.next = null;
			Engine.timeout().reset();
			task.run();
		}
	}

	public final void clear() {
		first = null;
		last = null;
	}
}
