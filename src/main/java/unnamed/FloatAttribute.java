/*
 * Script-side attribute that stores a float taken from the first call argument; withTarget makes a
 * copy bound to a new target, with this as its parent.
 */
package unnamed;

public class FloatAttribute extends ScriptWrapper
{
	public float value;
	
	public final int getKind()
	{
		return 9;
	}
	
	public FloatAttribute(ScriptObject parent, FunctionObject target)
	{
		super(parent, target);
	}
	
	public final ScriptObject withTarget(FunctionObject target)
	{
		return new FloatAttribute(this, target);
	}
	
	public final void applyParams(ArgList args)
	{
		// With no arguments, the previous value is kept, which is 0 if it was never set.
		if (args.count != 0)
		{
			this.value = ScriptRuntime.toFloat(args.get(0));
		}
	}
}
