/*
 * A deferred task that calls onLoadFrame on its movie clip when run, and does nothing if the clip
 * is null.
 */
package unnamed;

final public class RefreshAdapter extends DeferredTask {

    public RefreshAdapter(MovieClip target) {
        this.target = target;
    }

    private MovieClip target;

    public final void run() {
        if (this.target != null)
            this.target.onLoadFrame();
    }
}
