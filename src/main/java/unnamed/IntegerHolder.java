/*
 * Keeps an int unboxed; evaluate returns a new Integer of it, ignoring scope.
 */
package unnamed;

public final class IntegerHolder extends TypedValue {
  private int value;

  public IntegerHolder(Integer value, short type) {
    super(type);
    this.value = value.intValue();
  }

  public final Object evaluate(ScriptObject scope) {
    return new Integer(this.value);
  }
}
