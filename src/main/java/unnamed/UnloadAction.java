package unnamed;

/**
 * Deferred onUnload of a clip that has left the display list.
 */
public final class UnloadAction extends DeferredTask {

    private MovieClip target;

    public UnloadAction(MovieClip target) {
        this.target = target;
    }

    public final void run() {
        if (this.target != null) {
            this.target.onUnloadEvent();
        }
    }
}
