package unnamed;

/**
 * The top n values of the operand stack as call arguments (argument 0 is the top); release() pops them.
 */
public final class BoundArguments extends ArgList {
    private final OperandStack stack;

    public BoundArguments(OperandStack stack, int n) {
        super(new Object[clamp(stack, n)], clamp(stack, n));
        this.stack = stack;
        System.arraycopy(stack.slots, stack.capacity - stack.size(), values, 0, count);
    }

    private static int clamp(OperandStack stack, int n) {
        return n < 0 ? 0 : (n > stack.size() ? stack.size() : n);
    }

    public final void release() {
        stack.skip(count);
    }
}
