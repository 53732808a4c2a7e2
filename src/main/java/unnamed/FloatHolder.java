/*
 * Typed constant holding a float, which each evaluation returns boxed as a new Float object.
 */
package unnamed;

public final class FloatHolder extends TypedValue {
  private float value;

  public FloatHolder(float value, short type) {
    super(type);
    this.value = value;
  }

  public final Object evaluate(ScriptObject scope) {
    return new Float(this.value);
  }
}
