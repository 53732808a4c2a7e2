package unnamed;

final public class RefreshAdapter extends BaseTask {

    public RefreshAdapter(MovieClip target) {
        this.target = target;
    }

    private MovieClip target;

    public final void refresh() {
        if (this.target != null)
            this.target.onLoadFrame();
    }
}
