/*
 * Supplies the script members of a boolean wrapper prototype. A static MethodTable is built from
 * three FunctionSpec entries. getSlot answers slot 149 with the global boolean constructor, and
 * invoke dispatches ids 32 and 137 to toString and valueOf on the caller's value. Every other slot
 * or method id goes to BoolAttribute.
 */
package unnamed;

/**
 * Prototype providing constructor, toString and valueOf for wrapped values.
 */
public final class ObjectPrototype extends BoolAttribute
{
  private static FunctionSpec[] METHODS;

  public static MethodTable INSTANCE;
  
  static
  {
    METHODS = new FunctionSpec[] {
        new FunctionSpec("constructor", 149, 268),
        new FunctionSpec("toString", 32, 4),
        new FunctionSpec("valueOf", 137, 4),
    };
    INSTANCE = new MethodTable(METHODS, descriptorTable);
  }

  public final MethodTable getDescriptor()
  {
    return INSTANCE;
  }

  public ObjectPrototype(ScriptObject target)
  {
    super(target, null);
  }

  public final Object getSlot(int slotId)
  {
    switch (slotId)
    {
    case 149: // constructor
      return getTarget();

    default:
      return super.getSlot(slotId);
    }
  }

  public final Object getTarget()
  {
    return Engine.getGlobalScope().booleanConstructor;
  }

  public final Object invoke(ScriptObject caller, int method, ArgList arguments)
  {
    switch (method)
    {
    case 32: // toString
      // The caller must be a BoolAttribute, because the cast throws ClassCastException for any
      // other object.
      return toStringMethod((BoolAttribute) caller);

    case 137: // valueOf
      return valueOfMethod((BoolAttribute) caller);

    default:
      return super.invoke(caller, method, arguments);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Descriptor methods
  ///////////////////////////////////////////////////////////////////////////
  
  private static Object toStringMethod(BoolAttribute bool)
  {
    return bool.value.toString();
  }
  
  private static Object valueOfMethod(BoolAttribute bool)
  {
    return bool.value;
  }
}
