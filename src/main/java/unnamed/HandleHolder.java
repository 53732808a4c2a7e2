/*
 * Hands out its held node once, clearing it, and releases whichever node is passed to visit.
 */
package unnamed;

public final class HandleHolder implements NodeVisitor {
    private DocumentNode handle;

    public HandleHolder(final DocumentNode handle) {
        this.handle = handle;
    }

    public final DocumentNode visit(final DocumentNode handle) {
        final DocumentNode handle2 = this.handle;
        this.handle = null;
        if (handle != null) {
            handle.release();
        }
        return handle2;
    }
}
