/*
 * Iterates a sibling chain: next returns the current node and advances to nextSibling until it is
 * null.
 */
package unnamed;

public final class NodeCursor {

	public DisplayObject node;

	public NodeCursor(DisplayObject dn) { this.node = dn; }

	public final boolean isEmpty() { if (node == null) return true; else return false; }

	public final DisplayObject next() { DisplayObject _node = node; if (node != null) node = node.nextSibling; return _node; }

}
