package unnamed;

import java.util.Vector;

/**
 * Small hash table of Node entries (key, value, next), keyed by any Object with equals/hashCode.
 * Created empty (new Cache(0)) and sized on first use through allocate(int). Entries are walked in the order
 * they were put.
 */
public final class Cache {
    private Node[] buckets;
    private int count;
    private final Vector order = new Vector(0);

    public Cache(int capacity) {
        if (capacity > 0) {
            allocate(capacity);
        }
    }

    /** Sizes the table; entries already present are kept. */
    public final void allocate(int capacity) {
        if (capacity < 1) {
            capacity = 1;
        }
        Node[] old = buckets;
        buckets = new Node[capacity];
        if (old != null) {
            for (int i = 0; i < old.length; i++) {
                Node n = old[i];
                while (n != null) {
                    Node next = n.next;
                    int b = indexFor(n.key);
                    n.next = buckets[b];
                    buckets[b] = n;
                    n = next;
                }
            }
        }
    }

    public final boolean isAllocated() {
        return buckets != null;
    }

    public final int size() {
        return count;
    }

    private int indexFor(Object key) {
        return (key.hashCode() & 0x7fffffff) % buckets.length;
    }

    public final Object get(Object key) {
        if (buckets == null || key == null) {
            return null;
        }
        for (Node n = buckets[indexFor(key)]; n != null; n = n.next) {
            if (n.key.equals(key)) {
                return n.value;
            }
        }
        return null;
    }

    /** Stores value under key; returns the value it replaces (null if none). */
    public final Object put(Object key, Object value) {
        if (buckets == null) {
            allocate(7);
        }
        int b = indexFor(key);
        for (Node n = buckets[b]; n != null; n = n.next) {
            if (n.key.equals(key)) {
                Object old = n.value;
                n.value = value;
                return old;
            }
        }
        buckets[b] = new Node(key, value, buckets[b]);
        order.addElement(buckets[b]);
        count++;
        if (count > buckets.length * 3) {
            allocate(buckets.length * 2 + 1);
        }
        return null;
    }

    /** Removes the entry of key; returns its value (null if none). */
    public final Object remove(Object key) {
        if (buckets == null || key == null) {
            return null;
        }
        int b = indexFor(key);
        Node prev = null;
        for (Node n = buckets[b]; n != null; prev = n, n = n.next) {
            if (n.key.equals(key)) {
                if (prev == null) {
                    buckets[b] = n.next;
                } else {
                    prev.next = n.next;
                }
                order.removeElement(n);
                count--;
                return n.value;
            }
        }
        return null;
    }

    public final void clear() {
        if (buckets != null) {
            for (int i = 0; i < buckets.length; i++) {
                buckets[i] = null;
            }
        }
        order.removeAllElements();
        count = 0;
    }

    /** Walks the entries (Nodes) of the table, in the order they were put; the table may change meanwhile. */
    public final CacheIterator iterator() {
        Node[] entries = new Node[order.size()];
        order.copyInto(entries);
        return new CacheIterator(entries);
    }

    /** An empty queue for fillQueue. */
    public final LinkedQueue queue() {
        return new LinkedQueue();
    }

    /** Puts a copy of every entry into the queue, so the table may change while the queue is drained. */
    public final void fillQueue(LinkedQueue queue) {
        int size = order.size();
        for (int i = 0; i < size; i++) {
            Node n = (Node) order.elementAt(i);
            queue.add(new Node(n.key, n.value, null));
        }
    }

    /** queue() filled with the current entries. */
    public final LinkedQueue entryQueue() {
        LinkedQueue queue = queue();
        fillQueue(queue);
        return queue;
    }
}
