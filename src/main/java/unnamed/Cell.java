package unnamed;

/**
 * One laid-out piece of text (a word, a run of spaces, a line break or the zero-width paragraph marker).
 * Flags: 2 spaces, 4 not drawn (spaces, breaks), 8 paragraph marker, 0x20 line break, 0x40 ends before a break.
 */
public abstract class Cell {

	public abstract Rect getBounds();

	public abstract int getFlags();

	/** The ascent (distance from the top to the baseline). */
	public abstract int getHeight();

	/** The paragraph format the cell belongs to. */
	public abstract Alignment getAlignment();

	public abstract void paint(RenderNode node, int x, int y, int width, int line, boolean onlyLineEnds);
}
