/*
 * Exposes a running call's arguments and locals as script properties. An integer or string id
 * resolves through functionInfo to a slot index that is either a local (its value kept in names)
 * or a declared argument (kept in values, or in extraArgs when past the passed count); on reads,
 * any other resolved index yields the this object. The arguments array is built on the first read
 * of its slot and then cached.
 */
package unnamed;

public final class ArgumentsObject extends ScriptObject {


	private static final int nameNumberOfArguments = 98;
	private static final int nameArguments = 99;


	private static final FunctionSpec[] slotDescriptors = { new FunctionSpec("arguments", nameArguments, 266), new FunctionSpec("numberOfArguments", nameNumberOfArguments, 270) };


	public static MethodTable functionTable = new MethodTable(slotDescriptors, null);


	private FunctionInfo functionInfo;


	/**
	 * Previous arguments object, passed in as prevArgs; null when there is none, which
	 * getArgumentsObject exposes as ScriptRuntime.NULL.
	 */
	private ScriptObject caller;


	private ScriptObject callee;


	private ScriptObject self;


	private ArgList values;


	private ArgList names;


	private ItemList argumentsObject;


	/**
	 * Created on the first write to an argument slot at or past values.count, with entries keyed
	 * by argNum minus values.count.
	 */
	private ItemList extraArgs;






	public final MethodTable getDescriptor() {
		return functionTable;
	}


	public ArgumentsObject(FunctionInfo functionInfo, ScriptObject prevArgs, ScriptObject callee, ScriptObject thisObj, ArgList args, ArgList argsNames) {
		this.functionInfo = functionInfo;
		this.caller = prevArgs;
		this.callee = callee;
		this.self = thisObj;
		this.values = args;
		this.names = argsNames;
		this.argumentsObject = null;
	}


	/**
	 * Only IntHolder ids reach the slots; a string naming a parameter goes to the superclass.
	 * Deleting stores UNDEFINED rather than removing, and an argument past values.count is left
	 * alone.
	 */
	public final boolean deleteProperty(Object id) {
		if (id.getClass() != IntHolder.class) return super.deleteProperty(id);
		int argIndex = ((IntHolder) id).value;
		if (functionInfo.isLocal(argIndex)) names.set(ScriptRuntime.UNDEFINED, functionInfo.toLocalIndex(argIndex));
		else if (functionInfo.isArg(argIndex)) {
			int argNum;
			if ((argNum = FunctionInfo.fromSlot(argIndex)) < values.count) values.set(ScriptRuntime.UNDEFINED, argNum);
		}
		return true;
	}


	/**
	 * Example with two passed values: an argument slot whose fromSlot is 3 reads extraArgs entry
	 * 1, giving UNDEFINED if extraArgs is absent or lacks it. Ids of other classes keep -1 and go
	 * to the superclass.
	 */
	public final Object findProperty(Object id, boolean setingFlag) {
		Object argValue = null; int argIndex = -1;
		if (id.getClass() == IntHolder.class) argIndex = ((IntHolder) id).value;
		else if (id.getClass() == String.class) argIndex = functionInfo.indexOf(id);
		if (argIndex != -1) {
			if (functionInfo.isLocal(argIndex)) argValue = names.get(functionInfo.toLocalIndex(argIndex));
			else if (functionInfo.isArg(argIndex)) {
				int argNum;
				if ((argNum = FunctionInfo.fromSlot(argIndex)) < values.count) argValue = values.get(argNum);
				else if (extraArgs == null) argValue = ScriptRuntime.UNDEFINED;
				else if ((argValue = extraArgs.findProperty(new Integer(argNum - values.count), setingFlag)) == null) argValue = ScriptRuntime.UNDEFINED;
			} else argValue = self;
		} else argValue = super.findProperty(id, setingFlag);
		return argValue;
	}


	/**
	 * Writes never grow values; an argument past values.count goes into extraArgs at the same
	 * offset findProperty reads.
	 */
	public final void setValue(Object id, Object value, int _flags) {
		int argIndex = -1;
		if (id.getClass() == IntHolder.class) argIndex = ((IntHolder) id).value;
		else if (id.getClass() == String.class) argIndex = functionInfo.indexOf(id);
		if (functionInfo.isLocal(argIndex)) names.set(value, functionInfo.toLocalIndex(argIndex));
		else if (functionInfo.isArg(argIndex)) {
			if (FunctionInfo.fromSlot(argIndex) < values.count) values.set(value, FunctionInfo.fromSlot(argIndex));
			else {
				if (extraArgs == null) extraArgs = new ItemList();
				extraArgs.setItem(FunctionInfo.fromSlot(argIndex) - values.count, value);
			}
		} else super.setValue(id, value, _flags);
	}


	/**
	 * Pushes functionInfo.get for indexes argCount + names.count down to 0, leaving index 0 on
	 * top; two arguments and one local push 3, 2, 1, 0.
	 */
	public final void pushEnumerableNames(boolean activeStateChanged) {
		super.pushEnumerableNames(activeStateChanged);
		OperandStack zOrder = Engine.getGlobalScope().operandStack;
		int limit;
		for (int index = (limit = functionInfo.getArgCount() + names.count + 1) - 1; index >= 0; index--) zOrder.push(functionInfo.get(index));
	}


	public final ScriptObject getPrototype() {
		return self.proto;
	}


	/**
	 * Calls the constructor found on the callee's prototype with self as this; does nothing when
	 * callee is null and expects a FunctionObject.
	 */
	public final void callConstructor(ArgList additionalArgs) {
		ScriptObject prototype; FunctionObject _callee;
		if (callee != null) {
			prototype = (_callee = (FunctionObject) callee).getPrototype();
			ScriptObject constructorObj = ((ScriptObject) prototype.getValue("constructor"));
			constructorObj.call(self, additionalArgs);
		}
	}


	public final Object getSlot(int slotId) {
		switch (slotId) {
			case nameNumberOfArguments: return getArgumentCount();
			case nameArguments: return getArgumentsObject();
		}
		return super.getSlot(slotId);
	}


	/**
	 * Copies values once; later setValue writes and extraArgs entries never reach the cached
	 * array.
	 */
	private Object getArgumentsObject() {
		if (argumentsObject == null) {
			argumentsObject = new ItemList(Engine.getGlobalScope().arrayPrototype, null);
			argumentsObject.setValue("callee", callee, 8);
			Object callerValue;
			if (caller != null) callerValue = caller;
			else callerValue = ScriptRuntime.NULL;
			argumentsObject.setValue("caller", callerValue, 12);
			for (int i = 0; i < values.count; i++) argumentsObject.setItem(i, values.get(i));
		}
		return argumentsObject;
	}


	/**
	 * Declared argument count from functionInfo, which can differ from the number actually passed
	 * in values.
	 */
	private Object getArgumentCount() {
		return new Integer(functionInfo.getArgCount());
	}
}
