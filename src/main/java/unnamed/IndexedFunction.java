/*
 * Wraps one numbered entry of a ScriptBridge as a script function; calling and constructing both
 * forward the index and arguments to backend.dispatch.
 */
package unnamed;

public final class IndexedFunction extends ScriptObject {


	private ScriptBridge backend;


	private int index;


	public IndexedFunction(ScriptBridge backend, int index) {
		super(Engine.getGlobalScope().functionPrototype);
		this.backend = backend;
		this.index = index;
	}


	public final ScriptObject construct(ArgList arguments) {
		return ScriptRuntime.toObject(backend.dispatch(index, arguments));
	}


	public final Object call(ScriptObject thisObj, ArgList arguments) {
		return backend.dispatch(index, arguments);
	}


}
