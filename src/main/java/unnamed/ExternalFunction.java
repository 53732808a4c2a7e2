package unnamed;

/**
 * Base of the native libraries that ScriptBridge exposes as script classes. `context` is first the context the
 * library was made with; once bridged it is the context of its own script object (where its constants are put
 * and its events are handled).
 */
public abstract class ExternalFunction implements Backend {
    public Context context;

    public ExternalFunction(Context context) {
        this.context = context;
    }

    /** Keeps the context of the library's script object. */
    public void registerConstants(Context context) {
        this.context = context;
    }
}
