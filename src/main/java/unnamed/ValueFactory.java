/*
 * Wraps a raw script value in the TypedValue subclass that matches its runtime class, keeping the
 * flags passed in or taken from an existing wrapper.
 */
package unnamed;

public final class ValueFactory
{

	/**
	 * val must be non-null. String, Boolean, Float and Integer are matched by exact class, and the
	 * NULL and UNDEFINED sentinels by identity. Any other ScriptObject becomes a ConstantValue,
	 * and everything else becomes an UndefinedFunction.
	 */
	public static TypedValue create(Object val, short flags)
	{
		TypedValue handle;

		handle = null;

		if (val.getClass() == String.class)
		{
			handle = new NamedValue((String)val, flags);
		}
		else if (val.getClass() == Boolean.class)
		{
			handle = new BooleanHolder((Boolean)val, flags);
		}
		else if (val == (ScriptRuntime.NULL))
		{
			handle = new ConstantValueProvider(flags);
		}
		else if (val == (ScriptRuntime.UNDEFINED))
		{
			handle = new UndefinedFunction(flags);
		}
		else if (val.getClass() == Float.class)
		{
			handle = new FloatHolder((Float)val, flags);
		}
		else if (val.getClass() == Integer.class)
		{
			handle = new IntegerHolder((Integer)val, flags);
		}
		else if ((val instanceof ScriptObject))
		{
			handle = new ConstantValue((ScriptObject)val, flags);
		}
		else
		{
			handle = new UndefinedFunction(flags);
		}

		return handle;
	}

	public static TypedValue resolve(TypedValue current, ScriptObject self, String name, Object val)
	{
		TypedValue handle;

		handle = current;

		// When TypedValue.isDeprecated() is true, the current wrapper is returned unchanged and
		// val is ignored.
		if (!TypedValue.isDeprecated())
		{
			handle = create(val, current.flags);
		}

		return handle;
	}

	public static TypedValue copyWith(TypedValue current, Object val)
	{
		TypedValue handle;

		handle = null;

		return (handle = create(val, current.flags));
	}

}
