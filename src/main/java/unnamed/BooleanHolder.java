/*
 * Holds a fixed boolean script value; evaluate ignores the scope and returns a shared Boolean
 * constant.
 */
package unnamed;

public final class BooleanHolder extends TypedValue {
  private boolean value;

  public BooleanHolder(Boolean value, short type) {
    super(type);
    this.value = value.booleanValue();
  }

  public final Object evaluate(ScriptObject scope) {
    return this.value ? Boolean.TRUE : Boolean.FALSE;
  }
}
