package unnamed;

/**
 * Supplies the line builder with the words of a paragraph, one group of cells at a time: a word (cells with
 * no space between them), or a run of spaces and line breaks. A word wider than the line is cut to the line.
 */
public final class LineIterator {
	/** There is a group in current. */
	public boolean hasMore;
	/** No group of the paragraph has been taken yet. */
	public boolean paragraphStart;
	/** The group at hand. */
	public LineEntry current = new LineEntry();
	/** Width the group needs on a line: a word's width, 0 for spaces and breaks (and anything with no width). */
	public int currentWidth;
	private PathCursor source;
	private int lineWidth;
	private int firstLineWidth;

	public LineIterator() {
	}

	public final void setSource(PathCursor source) {
		this.source = source;
		this.hasMore = false;
		this.paragraphStart = true;
	}

	public final boolean hasContent() {
		return source != null && source.hasNext();
	}

	/** Sets the width of a line and of the first line, and takes the first group. */
	public final void setLineWidths(int lineWidth, int firstLineWidth) {
		this.lineWidth = lineWidth;
		this.firstLineWidth = firstLineWidth;
		this.paragraphStart = true;
		load();
	}

	/** Takes the next group. */
	public final void advance() {
		paragraphStart = false;
		load();
	}

	private void load() {
		hasMore = source != null && source.hasNext();
		if (hasMore) {
			boolean spaces = current.layout(source, paragraphStart ? firstLineWidth : lineWidth);
			currentWidth = spaces ? 0 : current.width;
		}
	}
}
