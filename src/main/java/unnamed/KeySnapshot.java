package unnamed;

/**
 * The key tracker (GlobalScope.keyTracker) and the snapshots it hands out:
 * which keys are held down and the last key event.
 */
public final class KeySnapshot {

	private int[] held = new int[8];
	private int heldCount;
	public int lastKey = -1;
	public boolean lastDown;

	/** Records a key press or release. */
	public final void record(int key, boolean pressed) {
		int i = indexOf(key);
		if (pressed) {
			if (i < 0) {
				if (heldCount == held.length) {
					int[] grown = new int[held.length * 2];
					System.arraycopy(held, 0, grown, 0, heldCount);
					held = grown;
				}
				held[heldCount++] = key;
			}
		} else if (i >= 0) {
			held[i] = held[--heldCount];
		}
		lastKey = key;
		lastDown = pressed;
	}

	/** A copy of the current state. */
	public final KeySnapshot latest() {
		KeySnapshot copy = new KeySnapshot();
		copy.held = new int[Math.max(held.length, 1)];
		System.arraycopy(held, 0, copy.held, 0, heldCount);
		copy.heldCount = heldCount;
		copy.lastKey = lastKey;
		copy.lastDown = lastDown;
		return copy;
	}

	public final boolean isDown(int key) {
		return indexOf(key) >= 0;
	}

	public final void reset() {
		heldCount = 0;
		lastKey = -1;
		lastDown = false;
	}

	private int indexOf(int key) {
		for (int i = 0; i < heldCount; i++) {
			if (held[i] == key) {
				return i;
			}
		}
		return -1;
	}
}
