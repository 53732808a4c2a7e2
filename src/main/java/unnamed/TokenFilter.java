package unnamed;

/**
 * Visits the nodes of a text document: kind 1 a paragraph (NodeInfo), kind 2 a text run (FormattedText).
 * Returns false to stop the walk.
 */
public interface TokenFilter {

	public abstract boolean accept(TextNode node, int kind);

}
