/*
 * A TypedValue whose evaluate always returns ScriptRuntime.UNDEFINED, whatever the receiver.
 */
package unnamed;

public final class UndefinedFunction extends TypedValue {


	public UndefinedFunction(short index) {
		super(index);
	}


	public final Object evaluate(ScriptObject self) {
		return ScriptRuntime.UNDEFINED;
	}


}
