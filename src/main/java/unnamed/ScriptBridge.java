/*
 * Exposes a Backend as a callable script function. A call dispatches to backend index -2, and
 * construction dispatches to -1 and converts the result to an object. Each name from
 * getMethodNames becomes a property holding an IndexedFunction for its position.
 */
package unnamed;

public final class ScriptBridge extends FunctionObject {

	private Backend backend;

	private ScriptObject owner;

	public final Object call(ScriptObject obj, ArgList el) {
		Object value = dispatch(-2, el);
		return value;
	}

	public final Object dispatch(int index, ArgList params) {
		return backend.invoke(index, params);
	}

	public ScriptBridge(Backend backend, ScriptObject prototype) {
		super(prototype);
		this.backend = backend;
		this.owner = prototype;
		// The backend receives a Context over this bridge before it registers its constants.
		Context context = new Context(this);
		if (backend instanceof ExternalFunction)
			((ExternalFunction) backend).context = context;
		this.backend.registerConstants(context);
		String[] methodNames;
		// A null list of method names adds no method properties.
		if ((methodNames = this.backend.getMethodNames()) != null) {
			int methodCount = methodNames.length;
			for (int i = 0; i < methodCount; i++)
				setValue(methodNames[i], new IndexedFunction(this, i), 1);
		}
	}

	public final ScriptObject construct(ArgList el) {
		return ScriptRuntime.toObject(dispatch(-1, el));
	}

	public final ScriptObject getPrototype() {
		return owner;
	}
}
