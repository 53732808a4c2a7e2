package unnamed;

/**
 * Helper class that preserves a Engine instance in a local state.
 * After using the new Engine, the caller must ensure that the older
 * Engine is restored by calling the provided method.
 */
public final class Snapshot {

    /** The Engine instance to restore in the local system. */
    private Engine savedState;

    public Snapshot(Engine newState) {
        savedState = Engine.instance();
        Engine.restore(newState);
    }

    public final void restore() {
        Engine.restore(savedState);
    }
}
