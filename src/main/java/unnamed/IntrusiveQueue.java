package unnamed;

/**
 * A linked queue whose nodes are handed out to the walkers: a node may be
 * removed while the queue is walked, and next(node) stays valid after removal.
 */
public final class IntrusiveQueue {

	private static final class Entry {
		Object value;
		Entry next;
		Entry prev;
		boolean linked;
	}

	/** The first node, or null when the queue is empty. */
	public Object head;
	private Entry tail;

	public static Object next(Object node) {
		return ((Entry) node).next;
	}

	public static Object value(Object node) {
		return ((Entry) node).value;
	}

	public final void add(Object value) {
		Entry e = new Entry();
		e.value = value;
		e.prev = tail;
		e.linked = true;
		if (tail != null) {
			tail.next = e;
		} else {
			head = e;
		}
		tail = e;
	}

	/** Unlinks the node; its own next pointer is kept so a walk can go on from it. */
	public final void remove(Object node) {
		Entry e = (Entry) node;
		if (!e.linked) {
			return;
		}
		e.linked = false;
		if (e.prev != null) {
			e.prev.next = e.next;
		} else {
			head = e.next;
		}
		if (e.next != null) {
			e.next.prev = e.prev;
		} else {
			tail = e.prev;
		}
		e.prev = null;
	}

	public final boolean isEmpty() {
		return head == null;
	}

	/** Removes the first node and returns its value (null when empty). */
	public final Object take() {
		Entry e = (Entry) head;
		if (e == null) {
			return null;
		}
		remove(e);
		return e.value;
	}

	/** Removes every node that still holds the value. */
	public final void release(Object value) {
		for (Entry e = (Entry) head; e != null; e = e.next) {
			if (e.value == value) {
				remove(e);
			}
		}
	}

	/** Unlinks every node and drops the values they hold. */
	public final void releaseAll() {
		Entry e = (Entry) head;
		while (e != null) {
			Entry n = e.next;
			e.linked = false;
			e.prev = null;
			e.value = null;
			e = n;
		}
		head = null;
		tail = null;
	}

	public final void clear() {
		Entry e = (Entry) head;
		while (e != null) {
			e.linked = false;
			e.prev = null;
			e = e.next;
		}
		head = null;
		tail = null;
	}
}
