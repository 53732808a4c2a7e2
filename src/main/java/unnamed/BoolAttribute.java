/*
 * Script-side attribute that stores a boolean taken from the first call argument; withTarget makes
 * a copy bound to a new target, with this as its parent.
 */
package unnamed;

public class BoolAttribute extends ScriptWrapper
{
	public Boolean value;
	
	public final int getKind()
	{
		return 8;
	}
	
	public BoolAttribute(ScriptObject parent, FunctionObject target)
	{
		super(parent, target);
	}
	
	public final ScriptObject withTarget(FunctionObject target)
	{
		return new BoolAttribute(this, target);
	}
	
	public final void applyParams(ArgList args)
	{
		// Converts the first argument with the runtime's boolean conversion and stores the result
		// boxed.
		this.value = new Boolean(ScriptRuntime.toBoolean(args.get(0)));
	}
}
