package unnamed;

/**
 * Marker type used by the constructors of Offset and Span.
 */
public final class TextLayoutMarker {
}
