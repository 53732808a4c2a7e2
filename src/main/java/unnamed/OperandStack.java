/*
 * Fixed-size stack that fills its array from the end downward: top starts at capacity and each
 * push decrements it first.
 */
package unnamed;

public final class OperandStack {
    public int capacity;
    private int top;
    public Object[] slots;

    public OperandStack(int size) {
        this.capacity = size;
        this.top = size;
        this.slots = new Object[size];
    }

    public final void pushBoolean(boolean value) {
        if (value) {
            this.slots[--this.top] = Boolean.TRUE;
        } else {
            this.slots[--this.top] = Boolean.FALSE;
        }
    }

    public final void pushInt(int value) {
        this.slots[--this.top] = new Integer(value);
    }

    public final void pushFloat(float f) {
        this.slots[--this.top] = new Float(f);
    }

    public final void push(Object object) {
        this.slots[--this.top] = object;
    }

    public final Object pop() {
        return this.slots[this.top++];
    }

    public final void skip(int count) {
        // Discards count entries without reading them.
        this.top += count;
    }

    public final int size() {
        // Entries in use: with capacity 4, two pushes leave top at 2, so size is 2.
        return this.capacity - this.top;
    }

    public final Object peek() {
        // Returns the top element and leaves it in place.
        return this.slots[this.top + 0];
    }
}
