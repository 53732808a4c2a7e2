/*
 * Adds a lenient get to SortableArray that returns null when storage is absent or the index is too
 * large.
 */
package unnamed;

public final class ObjectArray extends SortableArray {

	public ObjectArray() {
		super();
	}

	public ObjectArray(int capacity) {
		super(capacity);
	}

	public final Object get(int index) {
		return elements == null || index >= elements.length ? null : elements[index];
	}
}
