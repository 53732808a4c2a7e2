/*
 * Holds script call arguments as an array plus a used count. Reads at or beyond the count return
 * UNDEFINED, so the array may be longer than count.
 */
package unnamed;

public class ArgList {
  public static ArgList EMPTY = new ArgList();
  public Object[] values;
  public int count;

  private ArgList() {
  }

  public ArgList(Object[] values, int count) {
    this.values = values;
    this.count = count;
  }

  public void set(Object value, int index) {
    this.values[index] = value;
  }

  public Object get(int index) {
    return index < this.count ? this.values[index] : ScriptRuntime.UNDEFINED;
  }
}
