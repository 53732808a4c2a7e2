/*
 * Backs the script Number constructor: a call returns zero with no arguments, or else the first
 * argument converted to a float. Its static slots return the float limit, NaN and infinity
 * constants listed in the table.
 */
package unnamed;

public final class NumberClass extends NativeFunction
{

	public NumberClass(ScriptObject scriptobject, ScriptObject referencedObject)
	{
		super(scriptobject, new NumberPrototype(referencedObject));
	}

	public final Object call(ScriptObject scriptobject, ArgList arguments)
	{
		// With no arguments the result is the shared integer zero constant, not a float.
		if(arguments.count == 0)
		{
			return IntConstants.ZERO;
		} else
		{
			return ScriptRuntime.toFloat(arguments.get(0));
		}
	}

	public final Object getSlot(int i)
	{
		switch(i)
		{
		// Each case id matches the id given to that constant's name in the static table.
		case 131: // '\203'
			return getMinValue();

		case 132: // '\204'
			return getMaxValue();

		case 130: // '\202'
			return getNaN();

		case 129: // '\201'
			return getNegativeInfinity();

		case 128: // '\200'
			return getPositiveInfinity();
		}
		return super.getSlot(i);
	}

	private static Object getMaxValue()
	{
		return FloatConstants.MAX_VALUE_FLOAT;
	}

	private static Object getMinValue()
	{
		// Builds a new Float on each read, while the other constants return shared static objects.
		return new Float(Float.MIN_VALUE);
	}

	private static Object getNaN()
	{
		return FloatConstants.NAN_VALUE;
	}

	private static Object getNegativeInfinity()
	{
		return FloatConstants.NEG_INFINITY;
	}

	private static Object getPositiveInfinity()
	{
		return FloatConstants.POS_INFINITY;
	}

	public final MethodTable getDescriptor()
	{
		return descriptor;
	}

	private static final FunctionSpec constants[];
	public static MethodTable descriptor;

	static 
	{
		FunctionSpec afunctionspec[] = {
			new FunctionSpec("MAX_VALUE", 132, 284), new FunctionSpec("MIN_VALUE", 131, 284), new FunctionSpec("NaN", 130, 284), new FunctionSpec("NEGATIVE_INFINITY", 129, 284), new FunctionSpec("POSITIVE_INFINITY", 128, 284)
		};
		constants = afunctionspec;
	}

	/**
	 * Static blocks run in textual order, so constants is already set when this block builds the
	 * table over the base function table.
	 */
	static 
	{
		descriptor = new MethodTable(constants, NativeFunction.baseTable);
	}
}
