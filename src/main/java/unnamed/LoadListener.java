package unnamed;

/**
 * A MovieClipLoader instance (MovieClipObject is its prototype): the listener
 * set and the load events ClipLoader reports, broadcast as onLoadStart,
 * onLoadProgress, onLoadComplete, onLoadInit and onLoadError.
 */
public class LoadListener extends ScriptWrapper {

	/** The objects told about the loads started through this loader. */
	public ScriptListenerList listeners = new ScriptListenerList();

	public LoadListener(ScriptObject proto, FunctionObject target) {
		super(proto, target);
		// Only a constructed instance has a non-null target. The prototype does not listen to
		// itself.
		if (target != null) {
			// a MovieClipLoader is its own first listener
			listeners.add(this);
		}
	}

	public ScriptObject withTarget(FunctionObject target) {
		return new LoadListener(this, target);
	}

	/** The content of url arrived for target (bytes long). */
	public final void onLoaded(MovieClip target, String url, int bytes) {
		// All three events go out together once the whole content has arrived.
		listeners.dispatch("onLoadStart", new ArgumentList(target));
		Integer size = new Integer(bytes);
		// Loaded and total bytes are the same number, e.g. 2048 and 2048.
		listeners.dispatch("onLoadProgress", new ArgList(new Object[] { target, size, size }, 3));
		listeners.dispatch("onLoadComplete", new ArgumentList(target));
	}

	/** The loaded movie is placed on the display list and its first frame ran. */
	public final void onPlaced(MovieClip target) {
		listeners.dispatch("onLoadInit", new ArgumentList(target));
	}

	/**
	 * The load of url into target failed.
	 *
	 * @param code 0 when nothing usable arrived, 1 when the load was cancelled
	 */
	public final void onLoadFailed(MovieClip target, String url, int code) {
		// Any code other than 0 reports LoadNeverCompleted.
		String error = code == 0 ? "URLNotFound" : "LoadNeverCompleted";
		listeners.dispatch("onLoadError", new ArgList(new Object[] { target, error }, 2));
	}
}
