/*
 * Paints a chain of text fragments with LCDUI Graphics. The clip is transformed, intersected with
 * the dirty region and converted from twips to pixels. Each fragment that overlaps the result may
 * get a background fill and has its substring drawn. canHandle accepts only the identity
 * transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer extends Paintable {

	private DeviceFont fontSource;
	private int colour;
	private DisplayItem segments;
	/**
	 * Shared by every instance and overwritten at the start of each paint.
	 */
	private static Rect scratchBounds = new Rect();
	public Rect clipRect = new Rect();

	public TextRenderer(DeviceFont fontSource, int colour, DisplayItem segments, Rect clip) {
		this.fontSource = fontSource;
		this.colour = colour;
		this.segments = segments;
		clipRect.set(clip);
	}

	public final void paint(Graphics graphics, Rect dirtyRegion, Transform matrix) {
		scratchBounds.set(dirtyRegion.intersect((matrix.transformRect(clipRect))));
		MathUtil.twipsToPixelsRectInto(scratchBounds, scratchBounds);
		if (!scratchBounds.isEmpty()) {
			graphics.setFont(fontSource.font);
			graphics.setClip(scratchBounds.left, scratchBounds.top, scratchBounds.getWidth(), scratchBounds.getHeight());
			for (DisplayItem frag = this.segments; frag != null; frag = frag.nextItem) {
				Rect fragBounds = matrix.transformRect(frag.bounds);
				MathUtil.twipsToPixelsRectInto(fragBounds, fragBounds);
				if (scratchBounds.intersects(fragBounds)) {
					// Flag 2 fills the overlapping part with colour.
					if ((frag.flags & 2) != 0) {
						Rect fill = scratchBounds.intersect(fragBounds);
						graphics.setColor(colour);
						graphics.fillRect(fill.left, fill.top, fill.getWidth(), fill.getHeight());
					}
					// Flag 4 suppresses the text. Otherwise the text is drawn in the priority
					// colour, using startTime as the offset and endTime as the length for
					// drawSubstring.
					if ((frag.flags & 4) == 0) {
						graphics.setColor(frag.priority);
						graphics.drawSubstring(frag.label, frag.startTime, frag.endTime, fragBounds.left, fragBounds.top,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}

	public final boolean canHandle(Transform matrix) {
		return matrix.isIdentity();
	}
}
