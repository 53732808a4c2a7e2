package unnamed;

/**
 * Holds the widths available to the lines of a paragraph.
 */
public final class Span {

    /** Width available to a line */
    public int start;
    /** Width available to the first line of a paragraph */
    public int end;

    private Span(TextLayout layout) {
    }

    public Span(TextLayout layout, TextLayoutMarker marker) {
        this(layout);
    }
}
