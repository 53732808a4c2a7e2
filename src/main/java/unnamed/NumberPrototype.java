/*
 * Supplies the script Number prototype. A table of six FunctionSpec entries names the methods,
 * getSlot returns the global number constructor for id 149, and invoke routes the other ids to
 * handlers that read the receiver's float value.
 */
package unnamed;

public final class NumberPrototype extends FloatAttribute {

	/**
	 * The second number of each entry is the dispatch id matched in getSlot and invoke.
	 */
	private static final FunctionSpec properties[] = { new FunctionSpec("constructor", 149, 268),
			new FunctionSpec("toString", 32, 36), new FunctionSpec("valueOf", 137, 4), new FunctionSpec("toFixed", 127, 36),
			new FunctionSpec("toExponential", 126, 36), new FunctionSpec("toPrecision", 125, 36) };

	/**
	 * Built once from properties and ScriptWrapper.descriptorTable, and returned by getDescriptor
	 * for every instance.
	 */
	public static MethodTable prototype = new MethodTable(properties, ScriptWrapper.descriptorTable);

	public final MethodTable getDescriptor() {
		return prototype;
	}

	public NumberPrototype(ScriptObject parent) {
		super(parent, null);
	}

	public final Object getSlot(int dispId) {

		switch (dispId) {
		case 149:
			return getConstructorFunction();

		default:
			return super.getSlot(dispId);
		}
	}

	public final Object getConstructorFunction() {

		return Engine.getGlobalScope().numberConstructor;
	}

	public final Object invoke(ScriptObject thisObj, int dispId, ArgList arguments) {

		switch (dispId) {
		case 32: // toString
			// The receiver is cast to FloatAttribute, so a non-number receiver throws
			// ClassCastException.
			return toStringRadix((FloatAttribute) thisObj, arguments);

		case 137: // valueOf
			return valueOfNumber((FloatAttribute) thisObj);

		case 127: // toFixed
			return toFixed();

		case 126: // toExponential
			return toExponential();

		case 125: // toPrecision
			return toPrecision();

		default:
			return super.invoke(thisObj, dispId, arguments);
		}
	}

	/**
	 * Only a radix from 2 to 36 other than 10 takes the radix path, which first truncates to int:
	 * 10.75 with radix 16 formats 10. Radix 10 or a radix out of range formats the full float.
	 */
	private static Object toStringRadix(FloatAttribute thisObj, ArgList arguments) {

		int radix;
		if ((radix = ScriptRuntime.toNumberInt(arguments.get(0))) != 10 && radix >= 2 && radix <= 36) {
			return ScriptRuntime.toRadixString(new Integer((int) thisObj.value), radix);
		}
		return ScriptRuntime.toStr(new Float(thisObj.value));
	}

	/**
	 * Boxes the receiver's float into a new Float.
	 */
	private static Object valueOfNumber(FloatAttribute thisObj) {
		return new Float(thisObj.value);
	}

	private static Object toExponential() {
		return ScriptRuntime.UNDEFINED;
	}

	private static Object toFixed() {
		return ScriptRuntime.UNDEFINED;
	}

	private static Object toPrecision() {
		return ScriptRuntime.UNDEFINED;
	}

}
