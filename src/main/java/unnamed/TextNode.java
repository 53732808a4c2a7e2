package unnamed;

/**
 * A node of a text document: a paragraph (NodeInfo) or a text run (FormattedText).
 */
public abstract class TextNode {

	/** Splits this node at a character index; this node keeps the head, the tail is returned (null when nothing is cut). */
	public abstract TextNode splitAt(int index);

	/** A deep copy. */
	public abstract TextNode copy();

	/** Tells whether other can be joined onto the end of this node. */
	public abstract boolean canMerge(TextNode other);

	/** Joins other onto the end of this node; false when they cannot be joined. */
	public abstract boolean merge(TextNode other);

	public abstract boolean isEmpty();

	/** Hands this node (and its children first) to the visitor; false when the visitor stopped the walk. */
	public abstract boolean accept(TokenFilter visitor, int kind);
}
