/*
 * Visitor that inserts a new EventRouter for the given style node at the front of each visited
 * node, returning the node; a null node passes through unchanged.
 */
package unnamed;

public final class FilterWrapper implements NodeVisitor {
  private final TextStyleNode source;

  public FilterWrapper(TextStyleNode source) {
    this.source = source;
  }

  public final DocumentNode visit(DocumentNode node) {
    if (node != null) {
      node.insert(new EventRouter(this.source), 0);
    }

    return node;
  }
}
