package unnamed;

public final class ArgumentsObject extends ScriptObject {


	private static final int nameNumberOfArguments = 98;
	private static final int nameArguments = 99;


	private static final FunctionSpec[] slotDescriptors = { new FunctionSpec("arguments", nameArguments, 266), new FunctionSpec("numberOfArguments", nameNumberOfArguments, 270) };


	public static MethodTable functionTable = new MethodTable(slotDescriptors, null);


	private SlotTable slots;


	private ScriptObject caller;


	private ScriptObject callee;


	private ScriptObject self;


	private ArgList values;


	private ArgList names;


	private ItemList argumentsObject;


	private ItemList extraArgs;


	public static Class amClass;


	public static Class stringClass;


	public final MethodTable getFunctionTable() {
		return functionTable;
	}


	public ArgumentsObject(SlotTable slots, ScriptObject prevArgs, ScriptObject callee, ScriptObject thisObj, ArgList args, ArgList argsNames) {
		this.slots = slots;
		this.caller = prevArgs;
		this.callee = callee;
		this.self = thisObj;
		this.values = args;
		this.names = argsNames;
		this.argumentsObject = null;
	}


	public final boolean hasProperty(Object id) {
		int argIndex = ((IntHolder) id).value;
		if (slots.isLocalSlot(argIndex)) names.set(ScriptRuntime.UNDEFINED, slots.localIndex(argIndex));
		else if (slots.isArgumentSlot(argIndex)) {
			int argNum;
			if ((argNum = SlotTable.argumentIndex(argIndex)) < values.count) values.set(ScriptRuntime.UNDEFINED, argNum);
		}
		return true;
	}


	public final Object getProperty(Object id, boolean setingFlag) {
		Object argValue = null; int argIndex = -1;
		if (id.getClass() == (amClass == null ? (amClass = IntHolder.class) : amClass)) argIndex = ((IntHolder) id).value;
		if (argIndex != -1) {
			if (slots.isLocalSlot(argIndex)) argValue = names.get(slots.localIndex(argIndex));
			else if (slots.isArgumentSlot(argIndex)) {
				int argNum;
				if ((argNum = SlotTable.argumentIndex(argIndex)) < values.count) argValue = values.get(argNum);
				else if (extraArgs == null) argValue = ScriptRuntime.UNDEFINED;
				else if ((argValue = extraArgs.getProperty(new Integer(argNum - values.count), setingFlag)) == null) argValue = ScriptRuntime.UNDEFINED;
			} else argValue = self;
		} else argValue = super.getProperty(id, setingFlag);
		return argValue;
	}


	public final void setProperty(Object id, Object value, int _flags) {
		int argIndex = -1;
		if (id.getClass() == (amClass == null ? (amClass = IntHolder.class) : amClass)) argIndex = ((IntHolder) id).value;
		else if (id.getClass() == (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) argIndex = slots.indexOf(id);
		if (slots.isLocalSlot(argIndex)) names.set(value, slots.localIndex(argIndex));
		else if (slots.isArgumentSlot(argIndex)) {
			if (SlotTable.argumentIndex(argIndex) < values.count) values.set(value, SlotTable.argumentIndex(argIndex));
			else {
				if (extraArgs == null) extraArgs = new ItemList();
				extraArgs.setItem(SlotTable.argumentIndex(argIndex) - values.count, value);
			}
		}
	}


	public final void onVisibilityChanged(boolean activeStateChanged) {
		super.onVisibilityChanged(activeStateChanged);
		ZOrder zOrder = Engine.getInstance().zOrder;
		int limit;
		for (int index = (limit = slots.argumentCount() + names.count + 1) - 1; index >= 0; index--) zOrder.add(slots.keyAt(index));
	}


	public final ScriptObject getOwner() {
		return self.owner;
	}


	public final void callConstructor(ArgList additionalArgs) {
		ScriptObject prototype; FunctionObject _callee;
		if (callee != null) {
			prototype = (_callee = (FunctionObject) callee).getOwner();
			ScriptObject constructorObj = ((ScriptObject) prototype.findMember("constructor"));
			constructorObj.apply(self, additionalArgs);
		}
	}


	public final Object getSlot(int slotId) {
		switch (slotId) {
			case nameNumberOfArguments: return getArgumentCount();
			case nameArguments: return getArgumentsObject();
		}
		return super.getSlot(slotId);
	}


	private Object getArgumentsObject() {
		if (argumentsObject == null) {
			argumentsObject = new ItemList(Engine.getInstance().listPrototype, null);
			argumentsObject.setProperty("callee", callee, 8);
			Object callerValue;
			if (caller != null) callerValue = caller;
			else callerValue = ScriptRuntime.NULL;
			argumentsObject.setProperty("caller", callerValue, 12);
			for (int i = 0; i < values.count; i++) argumentsObject.setItem(i, values.get(i));
		}
		return argumentsObject;
	}


	private Object getArgumentCount() {
		return new Integer(slots.argumentCount());
	}


	private static Class loadClass(String className) {
		try { return Class.forName(className); } catch (ClassNotFoundException loadError) {
			throw new NoClassDefFoundError(loadError.getMessage());
		}
	}


}
