package unnamed;

public final class HandleHolder implements HandleSource {
    private ReleasableHandle handle;

    public HandleHolder(final ReleasableHandle handle) {
        this.handle = handle;
    }

    public final ReleasableHandle swapHandle(final ReleasableHandle handle) {
        final ReleasableHandle handle2 = this.handle;
        this.handle = null;
        if (handle != null) {
            handle.release();
        }
        return handle2;
    }
}
