/*
 * A script prototype that serves built-in methods by numeric id. invoke handles ids 32, 121, 122,
 * 123 and 137, getSlot returns the object constructor for 149, and all other ids go to the
 * superclass. Creating it registers the instance as objectPrototype.
 */
package unnamed;

public final class RootObjectPrototype extends ScriptWrapper {

	/**
	 * The first number in each entry must match a case label in invoke or getSlot.
	 */
	private static final FunctionSpec[] properties = new FunctionSpec[]{
			new FunctionSpec("addProperty", 123, 52),
			new FunctionSpec("constructor", 149, 270),
			new FunctionSpec("toString", 32, 20),
			new FunctionSpec("unwatch", 122, 52),
			new FunctionSpec("valueOf", 137, 20),
			new FunctionSpec("watch", 121, 52)
	};
	public static MethodTable table = new MethodTable(properties, descriptorTable);

	public final int getKind() {
		return 2;
	}

	public final MethodTable getDescriptor() {
		return table;
	}

	public RootObjectPrototype() {
		super(null, null);
		objectPrototype = this;
	}

	@Override
	public final Object invoke(ScriptObject self, int id, ArgList el) {
		switch (id) {
		case 32:
			// This produces "[object " plus the classNames entry at self.getKind(), then "]".
			return objectToString(self);

		case 121:
			return watchMethod(self, el);

		case 122:
			return unwatchMethod(self, el);

		case 123:
			return addPropertyMethod(self, el);

		case 137:
			return self(self);

		default:
			return super.invoke(self, id, el);
		}
	}

	@Override
	public final Object getSlot(int slotIndex) {
		switch (slotIndex) {
		case 149:
			return getTarget();

		default:
			return super.getSlot(slotIndex);
		}
	}

	private static Object addPropertyMethod(ScriptObject self, ArgList el) {
		// The second argument must be a ScriptObject, or false is returned and nothing is added.
		// The first argument is converted to a string, and the third is passed through unchanged.
		if (el.get(1) instanceof ScriptObject) {
			ScriptObject scriptObject = (ScriptObject) el.get(1);
			self.addProperty(ScriptRuntime.toStr(el.get(0)), scriptObject, el.get(2));
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	private static Object objectToString(ScriptObject self) {
		StringBuffer sb = new StringBuffer("[object ");
		sb.append(classNames[self.getKind()]);
		sb.append("]");
		return sb.toString();
	}

	private static Object unwatchMethod(ScriptObject self, ArgList el) {
		if (self.unwatch((String) el.get(0))) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public final Object getTarget() {
		return Engine.getGlobalScope().objectConstructor;
	}

	private static Object self(ScriptObject self) {
		return self;
	}

	private static Object watchMethod(ScriptObject self, ArgList el) {
		String name = (String) el.get(0);
		// The result is true whenever the second argument is a ScriptObject, whatever self.watch
		// does with it.
		if (el.get(1) instanceof ScriptObject) {
			ScriptObject scriptObject = ScriptRuntime.toObject(el.get(1));
			self.watch(name, scriptObject, el.get(2));
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
