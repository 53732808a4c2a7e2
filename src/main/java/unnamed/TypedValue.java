/*
 * Base for values that subclasses evaluate against a ScriptObject, carrying a flag mask whose bits
 * 2, 4 and 8 the final checks read.
 */
package unnamed;

public abstract class TypedValue
{
	public short flags;

	public TypedValue(short f)
	{
		flags = f;
	}

	public abstract Object evaluate(ScriptObject obj);

	public static boolean isEnabled()
	{
		return true;
	}

	public static boolean isDeprecated()
	{
		return false;
	}

	public final boolean isReadOnly()
	{
		if ((flags & 2) == 2)
			return true;

		return false;
	}

	/**
	 * Set bits 4 and 8 mean false, so flags 0 gives editable and persistent.
	 */
	public final boolean isEditable()
	{
		if ((flags & 4) == 4)
			return false;

		return true;
	}

	public final boolean isPersistent()
	{
		if ((flags & 8) == 8)
			return false;

		return true;
	}
}
