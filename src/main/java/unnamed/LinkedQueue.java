package unnamed;

/** FIFO of Nodes linked through Node.next (filled by Cache.fillQueue). */
public final class LinkedQueue {
    private Node head;
    private Node tail;

    public final boolean isEmpty() {
        return head == null;
    }

    public final void add(Node node) {
        node.next = null;
        if (tail == null) {
            head = node;
        } else {
            tail.next = node;
        }
        tail = node;
    }

    /** Takes the first Node; null when empty. */
    public final Node poll() {
        Node n = head;
        if (n != null) {
            head = n.next;
            if (head == null) {
                tail = null;
            }
            n.next = null;
        }
        return n;
    }

    public final void clear() {
        head = null;
        tail = null;
    }
}
