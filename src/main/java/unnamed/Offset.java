package unnamed;

public final class Offset {

    /** Horizontal start of the line */
    public int lineStartX;
    /** Free width spread over the gaps of a justified line */
    public int justifySpace;

    /**
     * The layout argument is unused; both fields start at 0.
     */
    private Offset(TextLayout layout) {
    }

    public Offset(TextLayout layout, TextLayoutMarker marker) {
        this(layout);
    }
}
