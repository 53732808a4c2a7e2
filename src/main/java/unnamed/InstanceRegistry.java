package unnamed;

/**
 * Keeps the "current Engine" in a slot (one slot per started player).
 */
public final class InstanceRegistry {

	public static InstanceSlot allocate() {
		InstanceSlot slot = new InstanceSlot();
		slot.allocated = true;
		return slot;
	}

	public static void free(InstanceSlot slot) {
		slot.value = null;
		slot.allocated = false;
	}

	public static void put(InstanceSlot slot, Object value) {
		if (slot.allocated) {
			slot.value = value;
		}
	}

	public static Object get(Object slot) {
		return ((InstanceSlot) slot).value;
	}
}
