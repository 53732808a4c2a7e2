package unnamed;

/**
 * The paragraph format: alignment (0 left, 1 right, 2 center, 3 justify), margins, first-line indent and
 * leading, all in twips.
 */
public final class Alignment {
	public int align;
	public int leftMargin;
	public int rightMargin;
	public int indent;
	public int leading;

	public Alignment() {
	}

	public Alignment(Alignment other) {
		this.align = other.align;
		this.leftMargin = other.leftMargin;
		this.rightMargin = other.rightMargin;
		this.indent = other.indent;
		this.leading = other.leading;
	}
}
