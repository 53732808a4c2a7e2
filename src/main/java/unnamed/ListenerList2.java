package unnamed;

public final class ListenerList2 {

	private ObjectSet listeners = new ObjectSet();

	public final void add(ScriptObject listener) {

		if (listener != null)
			if (listeners.find(listener) == null)
				listeners.add(listener);
	}

	public final boolean contains(ScriptObject listener) {

		boolean result = false;
		if (listener != null)
			result = listeners.contains(listener);
		return result;
	}

	public final void dispatch(Object eventName, ArgList argv) {

		SetCursor baseSet = listeners.cursor();
		while (!baseSet.atEnd()) {
			ScriptObject key = (ScriptObject) baseSet.next();
			key.invokeHandler(eventName, argv);
		}

		baseSet.release();
	}

	public final void clear() {

		SetCursor baseSet = listeners.cursor();
		while (!baseSet.atEnd()) {
			baseSet.next();
		}
		listeners.clear();
		baseSet.release();
	}

}
