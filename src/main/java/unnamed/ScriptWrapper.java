/*
 * Script object of kind 2 that wraps a function target. It exposes the target through slot id 149,
 * which its descriptor table lists under the name constructor.
 */
package unnamed;

public class ScriptWrapper extends ScriptObject {
  public static final FunctionSpec[] constructorSlots = new FunctionSpec[] {
      new FunctionSpec("constructor", 149, 260)

  };

  public static MethodTable descriptorTable =
      new MethodTable(constructorSlots, null);
  private FunctionObject target;

  public ScriptWrapper() {
  }

  public ScriptWrapper(ScriptObject parent, FunctionObject target) {
    super(parent);
    this.target = target;
  }

  public int getKind() {
    return 2;
  }

  public MethodTable getDescriptor() {
    return descriptorTable;
  }

  /**
   * Creates a fresh wrapper whose parent is this object, leaving this wrapper's own target
   * unchanged.
   */
  public ScriptObject withTarget(FunctionObject target) {
    return new ScriptWrapper(this, target);
  }

  public Object getSlot(int id) {
    switch (id) {
      case 149:
        return this.getTarget();
      default:
        return super.getSlot(id);
    }
  }

  public Object getTarget() {
    return this.target;
  }
}
