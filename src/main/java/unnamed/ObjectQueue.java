/*
 * Keeps a first-in, first-out queue in a circular array, where head marks the oldest item and size
 * counts the stored items.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ObjectQueue {

	private int head;
	public int size;
	private int growth;
	private Object[] items;

	public ObjectQueue(int capacity, int growth) {
		this.growth = growth;
		items = new Object[capacity];
	}

	public final void add(Object value) {
		if (size == items.length)
			grow();
		// Writes just past the last item, wrapping around: head 3, size 2 and length 4 give slot
		// 1.
		items[(head + size) % items.length] = value;
		size++;
	}

	public final Object poll() {
		if (size > 0) {
			try {
				return items[head];
			} finally {
				// Runs after the item is read, clearing its slot and moving head forward.
				items[head] = null;
				head = (head + 1) % items.length;
				size--;
			}
		}
		return null;
	}

	public final Object remove() {
		if (size == 0)
			throw new NoSuchElementException("ObjectQueue.remove: queue is empty");
		return poll();
	}

	private void grow() {
		Object[] newArray = new Object[items.length + growth];
		// Copies the run from head to the array end first, then the wrapped part from index 0, so
		// the items land in order and head can restart at 0.
		int partialSize = Math.min(items.length - head, size);
		System.arraycopy(items, head, newArray, 0, partialSize);
		System.arraycopy(items, 0, newArray, partialSize, size - partialSize);
		items = newArray;
		head = 0;
	}
}
