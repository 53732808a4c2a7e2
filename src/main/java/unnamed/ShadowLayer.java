/*
 * Draws a ViewController's shape records with its line and fill styles. The reported area grows on
 * the right and bottom by a margin: the largest line style code plus 10, converted from pixels to
 * twips.
 */
package unnamed;

public final class ShadowLayer extends StateTransition {

	public ViewController source;
	public int extent;

	public ShadowLayer(ViewController source) {
		this.source = source;
		SegmentList handler = this.source.lineStyles;
		int count = handler.count;
		// Styles are indexed from 1 to count. Codes 2 and 5 give a margin of 15 pixels before
		// conversion.
		for (int i = 1; i <= count; i += 1)
			extent = Math.max(extent, handler.get(i).code + 10);
		extent = MathUtil.pixelsToTwips(extent);
	}

	@Override
	public final void apply(DrawContext context, Rect bounds) {
		source.shapeRecords.render(context, source.lineStyles, source.fillStyles);
	}

	@Override
	public final Rect getArea() {
		Rect bounds = source.bounds;
		return new Rect(bounds.left, bounds.top, bounds.right + extent, bounds.bottom + extent);
	}
}
