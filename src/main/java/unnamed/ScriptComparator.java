/*
 * Orders two values by calling a script callback with both of them and using its result as an int.
 */
package unnamed;

public final class ScriptComparator extends Comparer {
	private ScriptObject callback;

	public ScriptComparator(ScriptObject callback) {
		this.callback = callback;
	}

	public final int compare(Object obj, Object obj2) {
		// Null arguments reach the callback as the runtime's undefined value.
		if (obj == null) obj = ScriptRuntime.UNDEFINED;
		if (obj2 == null) obj2 = ScriptRuntime.UNDEFINED;
		ArgumentList args = new ArgumentList(obj, obj2);
		// The callback is invoked with a null this argument.
		Integer result = ScriptRuntime.toInteger(this.callback.call(null, args) );
		// A result that isMinInt accepts is reported as equal.
		if (IntConstants.isMinInt(result)) return 0;
		return (result.intValue());
	}

}
