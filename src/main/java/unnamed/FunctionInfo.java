/*
 * Describes a script function: its label, names, store, slot bounds and a table of slots. Slot 0
 * holds "this", slots 1 through the argument count hold arguments, and later slots hold locals
 * appended by add, which reuses the slot of an equal existing value. The slot helpers convert
 * between argument indices, slots and local indices using this layout, and createFunction binds
 * the description to a clip as a callable script function.
 */
package unnamed;

public final class FunctionInfo {
  public String[] names;
  public IndexedStore store;
  public int firstSlot;
  public int lastSlot;
  public String label;
  // argument count in the high 16 bits, number of added locals in the low 16 bits
  private int packedCounts;
  private Object[] slots;
  // DefineFunction2: register count, preload flags and the register of each parameter (null for DefineFunction)
  public int registerCount;
  public int preloadFlags;
  public int[] argRegisters;

  public FunctionInfo(String label, int argCount, int localCapacity, int firstSlot, int lastSlot,
      String[] names, IndexedStore store) {
    this.names = names;
    this.store = store;
    this.firstSlot = firstSlot;
    this.lastSlot = lastSlot;
    this.label = label;
    this.packedCounts = argCount << 16;
    // One slot for "this", one per argument and one per local: 2 arguments and 3 locals give 6
    // slots, with slots 1 to 5 starting as UNDEFINED.
    int slotCount = localCapacity + argCount + 1;
    this.slots = new Object[slotCount];

    for (int i = 1; i < slotCount; ++i) {
      this.slots[i] = ScriptRuntime.UNDEFINED;
    }

    this.slots[0] = "this";
  }

  public final int indexOf(Object value) {
    int length = this.slots.length;

    for (int i = 0; i < length; ++i) {
      // Compares with value.equals, so the value must not be null; the first matching slot wins.
      if (value.equals(this.slots[i])) {
        return i;
      }
    }

    return -1;
  }

  public final ScriptObject createFunction(MovieClip clip) {
    return new ScriptFunction(clip, this);
  }

  public final Object get(int index) {
    return this.slots[index];
  }

  /**
   * Argument index 0 maps to slot 1, because slot 0 is reserved for "this".
   */
  public final void set(int index, String name) {
    this.slots[toSlot(index)] = name;
  }

  public final int add(Object value) {
    int found = this.indexOf(value);
    int index = found;
    if (found == -1) {
      // New locals go after the arguments: with 2 arguments the first added value lands in slot 3,
      // the next in slot 4.
      index = this.allocIndex(this.packedCounts & '\uffff');
      ++this.packedCounts;
      this.slots[index] = value;
    }

    return index;
  }

  public final boolean hasLabel() {
    return this.label != null;
  }

  public final int getArgCount() {
    return this.packedCounts >> 16;
  }

  public final int getLocalCount() {
    return this.packedCounts & '\uffff';
  }

  public final boolean isLocal(int slot) {
    return slot > this.packedCounts >> 16;
  }

  public final boolean isArg(int slot) {
    return slot > 0 && slot <= this.packedCounts >> 16;
  }

  public static boolean isThis(int slot) {
    return slot == 0;
  }

  public static int fromSlot(int slot) {
    return slot - 1;
  }

  /**
   * With 2 arguments, slot 3 gives local index 0.
   */
  public final int toLocalIndex(int slot) {
    return slot - ((this.packedCounts >> 16) + 1);
  }

  private static int toSlot(int index) {
    return index + 1;
  }

  private int allocIndex(int localIndex) {
    return localIndex + (this.packedCounts >> 16) + 1;
  }
}
