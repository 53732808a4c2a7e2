package unnamed;

/**
 * The line being built. Spaces and breaks are held back until a word follows them: between words they count,
 * at the end of a line they are only skipped.
 */
public final class DeferredBuffer {
	private LineEntry line = new LineEntry();
	private LineEntry pending = new LineEntry();
	private int available;
	private boolean wordWrap;

	public DeferredBuffer() {
	}

	/** Starts an empty line. */
	public final void configure(int width, int indent, int leftMargin, int rightMargin, boolean wordWrap) {
		line.reset();
		pending.reset();
		available = width - indent - leftMargin - rightMargin;
		this.wordWrap = wordWrap;
	}

	/**
	 * Adds a group; false when it does not fit (it then starts the next line). An empty line takes any word,
	 * and a line that ends in a cut word takes no more words.
	 */
	public final boolean append(LineEntry word, int width) {
		if (width == 0) {
			pending.append(word);
			return true;
		}
		if (line.cellCount != 0
				&& (line.breakIndex >= 0 || (wordWrap && line.width + pending.width + width > available))) {
			return false;
		}
		line.append(pending);
		pending.reset();
		line.append(word);
		return true;
	}

	/** Ends the line: held-back spaces become cells to skip. */
	public final void flush() {
		line.accumulate(pending);
		pending.reset();
	}

	public final LineEntry copy() {
		LineEntry entry = new LineEntry();
		entry.copyFrom(line);
		return entry;
	}
}
