package unnamed;

/**
 * Identifies a pending clip load by the target's depth and parent: the one
 * key class ClipLoader uses to store (load) and to find (unregister) a load.
 */
public final class ClipKey {

    private int depth;

    public ClipKey(MovieClip clip) {
        this.depth = clip.depth;
        MovieClip parent = clip.parent;
        if (parent != null) {
            // The parent's hashCode is added to the depth, so equal depths under different parents
            // usually give different keys.
            this.depth += parent.hashCode();
        }
    }

    public boolean equals(Object other) {
        // Equality compares only the summed depth value, so two keys with the same sum count as
        // one load.
        return (other != null && other.getClass() == ClipKey.class && this.depth == ((ClipKey) other).depth);
    }

    public int hashCode() {
        return this.depth;
    }
}
