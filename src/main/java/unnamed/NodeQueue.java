/*
 * Walks display objects from a starting node back through prevSibling links; pop returns the
 * current node and moves to its previous sibling.
 */
package unnamed;

final public class NodeQueue {

    public NodeQueue(DisplayObject first) {
        head = first;
    }

    public DisplayObject head;

    public final boolean isEmpty() {
        return head == null ? true : false;
    }

    /**
     * Throws NullPointerException when empty, so callers check isEmpty first.
     */
    public final DisplayObject pop() {
        DisplayObject pop = head;
        head = head.prevSibling;
        return pop;

    }
}
