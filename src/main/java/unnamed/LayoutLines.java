package unnamed;

/**
 * The lines of one laid-out paragraph, with the totals the scroll metrics rest on.
 */
public final class LayoutLines {
	public int count;
	/** Sum of the line heights and the leading between them. */
	public int height;
	/** Width of the widest line. */
	public int width;
	private LineEntry[] lines = new LineEntry[4];
	private int[] spans = new int[4];

	public LayoutLines() {
	}

	/** Adds a line followed by extraLeading of space. */
	public final void addLine(LineEntry line, int extraLeading) {
		if (count == lines.length) {
			LineEntry[] moreLines = new LineEntry[count * 2];
			int[] moreSpans = new int[count * 2];
			System.arraycopy(lines, 0, moreLines, 0, count);
			System.arraycopy(spans, 0, moreSpans, 0, count);
			lines = moreLines;
			spans = moreSpans;
		}
		lines[count] = line;
		spans[count] = line.maxHeight + extraLeading;
		count++;
		height += line.maxHeight + extraLeading;
		if (line.width > width) {
			width = line.width;
		}
	}

	public final LineEntry getLine(int index) {
		return lines[index];
	}

	/** The height of a line and the leading below it. */
	public final int getSpan(int index) {
		return spans[index];
	}
}
