/*
 * Holds a fixed script value with a kind code; evaluate returns that value and ignores the target.
 */
package unnamed;

public final class ConstantValue
        extends TypedValue {

    public ConstantValue(ScriptObject value, short kind) {
        super(kind);
        this.value = value;
    }

    private ScriptObject value;

    public final Object evaluate(ScriptObject target) {
        return this.value;
    }

}
