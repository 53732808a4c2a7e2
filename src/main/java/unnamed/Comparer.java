package unnamed;

/**
 * Order of two values for SortableArray (Array.sort / sortOn).
 */
public abstract class Comparer {
    /**
     * Returns a negative, zero or positive value as a sorts before, with or after b.
     */
    public abstract int compare(Object a, Object b);
}
