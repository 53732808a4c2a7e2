/*
 * Holds a clip's name list, function table, a reader over its action bytes and the start and
 * length of its action block; attachTo stores each labelled table entry as a function value on a
 * clip.
 */
package unnamed;

public final class ClipData {
	public String[] names;
	public IndexedStore table;
	public ByteStream reader;
	public int actionStart;
	public int actionLength;

	public ClipData(String[] names, IndexedStore table, byte[] data, int actionStart, int actionLength) {
		this.names = names;
		this.table = table;
		this.reader = new ByteStream(data);
		this.actionStart = actionStart;
		this.actionLength = actionLength;
	}

	public final void attachTo(MovieClip target) {
		if (this.table != null) {
			int count = this.table.size;
			for (int i = 0; i < count; i++) {
				FunctionInfo entry = this.table.get(i);
				if (entry.hasLabel()) {
					target.setValue(entry.label, entry.createFunction(target), 1);
				}
			}
		}
	}

}
