package unnamed;

public final class ValueFactory
{
	public static Class stringClass;
	public static Class booleanClass;
	public static Class floatClass;
	public static Class integerClass;

	public static TypedValue create(Object val, short flags)
	{
		TypedValue handle;

		handle = null;

		if (val.getClass() == (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass))
		{
			handle = new NamedValue((String)val, flags);
		}
		else if (val.getClass() == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass))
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
		else if (val.getClass() == (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass))
		{
			handle = new FloatHolder((Float)val, flags);
		}
		else if (val.getClass() == (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass))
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

	private static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
