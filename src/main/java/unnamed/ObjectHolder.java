/*
 * Typed constant holding one object; evaluation returns that same object reference every time.
 */
package unnamed;

public final class ObjectHolder extends TypedValue {
  private Object value;

  public ObjectHolder(Object value, ScriptObject scope, Object extra, short type) {
    super(type);
    this.value = value;
  }

  public final Object evaluate(ScriptObject scope) {
    return this.value;
  }
}
