package unnamed;

/**
 * Draws the glyphs of a static text definition (DefineText/DefineText2).
 */
public final class GeometryHolder extends StateTransition {

    private FrameReader text;

    public GeometryHolder(FrameReader text) {
        this.text = text;
    }

    public final void apply(DrawContext context, Rect maskRegion) {
        text.render(context);
    }

    /**
     * The area is the text definition's bounds as read.
     */
    public final Rect getArea() {
        return text.bounds;
    }
}
