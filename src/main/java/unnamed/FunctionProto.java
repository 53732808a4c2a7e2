/*
 * Implements the function prototype object: memberSpecs pairs each member name with a numeric
 * slot, getSlot and invoke dispatch on those slot numbers, and other numbers fall through to
 * ScriptObject. toString returns a fixed string, while apply and call both work out the receiver
 * the same way, build an argument list and hand off to the target's call method.
 */
package unnamed;

/**
 * Provides the Function.prototype methods: toString, apply, call.
 */
public final class FunctionProto extends ScriptObject {

  /**
   * The second value of each entry is the number that getSlot and invoke switch on, so changing
   * one here needs the matching case changed too.
   */
  private static final FunctionSpec[] memberSpecs = new FunctionSpec[] {
      new FunctionSpec("constructor", 149, 268),
      new FunctionSpec("toString", 32, 4),
      new FunctionSpec("apply", 134, 36),
      new FunctionSpec("call", 133, 36)};

  public static MethodTable descriptorTable =
      new MethodTable(memberSpecs, null);

  public FunctionProto() {
    super(null);
  }

  public final MethodTable getDescriptor() {
    return descriptorTable;
  }

  public final Object getSlot(int i) {
    switch (i) {
      // The constructor is looked up in the global scope on each read rather than stored in this
      // object.
      case 149:
        return getConstructor();
      default:
        return super.getSlot(i);
    }
  }

  private static Object getConstructor() {
    return Engine.getGlobalScope().functionConstructor;
  }

  public final Object invoke(ScriptObject target, int i, ArgList args) {
    switch (i) {
      case 32:
        return functionToString();
      case 133:
        return callFunction(target, args);
      case 134:
        return applyFunction(target, args);
      default:
        return super.invoke(target, i, args);
    }
  }

  private static Object functionToString() {
    return "[type Function]";
  }

  private static Object applyFunction(ScriptObject fn, ArgList args) {
    Object result = ScriptRuntime.UNDEFINED;

    ScriptObject thisObj;
    // A null or undefined first argument makes the global scope the receiver; any other value is
    // converted with toObject.
    if (args.get(0) != ScriptRuntime.NULL
        && args.get(0) != ScriptRuntime.UNDEFINED) {
      thisObj = ScriptRuntime.toObject(args.get(0));
    } else {
      thisObj = Engine.getGlobalScope();
    }

    Object argsObj = args.get(1);
    // Only an object of kind 7, cast to ItemList, is spread into arguments; any other second
    // argument, including a missing one, results in a call with no arguments.
    if (argsObj instanceof ScriptObject
        && ((ScriptObject) argsObj).getKind() == 7) {
      ItemList list = (ItemList) args.get(1);
      int len = list.length;
      FilledArguments filled = new FilledArguments(len);

      for (int i = 0; i < len; i++) {
        filled.set(list.getItem(i), i);
      }

      result = fn.call(thisObj, filled);
    } else {
      result = fn.call(thisObj, ArgList.EMPTY);
    }

    return result;
  }

  private static Object callFunction(ScriptObject fn, ArgList args) {
    Object thisArg = args.get(0);
    ScriptObject thisObj;

    if (thisArg != ScriptRuntime.NULL
        && thisArg != ScriptRuntime.UNDEFINED) {
      thisObj = ScriptRuntime.toObject(args.get(0));
    } else {
      thisObj = Engine.getGlobalScope();
    }

    ArgList remaining = ArgList.EMPTY;
    // Arguments after the first are shifted down by one; for call(obj, 1, 2) the count is 3, so
    // the target receives the two values 1 and 2.
    if (args.count > 1) {
      int newCount = args.count - 1;
      Object[] newValues = new Object[newCount];
      for (int i = 0; i < newCount; i++) {
        newValues[i] = args.get(i + 1);
      }
      remaining = new ArgList(newValues, newCount);
    }

    return fn.call(thisObj, remaining);
  }
}
