package unnamed;

/**
 * Takes a cut-out piece of a text document and returns what goes in its place (null for nothing).
 */
public interface NodeVisitor {

	public abstract DocumentNode visit(DocumentNode node);

}
