/*
 * Keeps script listeners, skipping nulls and duplicates, and calls a named method on each of them
 * when an event is dispatched.
 */
package unnamed;

public final class ScriptListenerList {

	private ChunkQueue listeners = new ChunkQueue();

	public final void add(ScriptObject listener) {

		// find keeps the same listener from being added twice.
		if (listener != null)
			if (listeners.find(listener) == null)
				listeners.add(listener);
	}

	public final boolean remove(ScriptObject listener) {

		boolean result = false;
		// A null listener gives false without touching the queue.
		if (listener != null)
			result = listeners.remove(listener);
		return result;
	}

	/**
	 * eventName must be a String, since it is cast before each call; the cursor is released after
	 * the loop.
	 */
	public final void dispatch(Object eventName, ArgList argv) {

		ChunkCursor baseSet = listeners.openCursor();
		while (!baseSet.isEnd()) {
			ScriptObject key = (ScriptObject) baseSet.next();
			key.callMethod((String) eventName, argv);
		}

		baseSet.release();
	}

	/**
	 * The cursor is walked to its end before the queue is cleared and is released only after the
	 * clear.
	 */
	public final void clear() {

		ChunkCursor baseSet = listeners.openCursor();
		while (!baseSet.isEnd()) {
			baseSet.next();
		}
		listeners.clear();
		baseSet.release();
	}

}
