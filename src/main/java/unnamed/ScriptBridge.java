package unnamed;

public final class ScriptBridge extends FunctionObject {

	private Backend backend;

	public final Object construct(ScriptObject obj, Arguments el) {
		Object value = dispatch(-2, el);
		return value;
	}

	public final Object dispatch(int index, Arguments params) {
		return backend.invoke(index, params);
	}

	public ScriptBridge(Backend backend, ScriptObject prototype) {
		super(prototype);
		this.backend = backend;
		this.backend.setContext(new Context(this));
		String[] methodNames;
		if ((methodNames = this.backend.getNames()) != null) {
			int methodCount = methodNames.length;
			for (int i = 0; i < methodCount; i++)
				put(methodNames[i], new IndexedFunction(this, i), 1);
		}
	}

	public final ScriptObject call(Arguments el) {
		return ScriptRuntime.toObject(dispatch(-1, el));
	}

	public final ScriptObject getOwner() {
		return owner;
	}
}
