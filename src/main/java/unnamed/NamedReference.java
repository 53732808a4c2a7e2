package unnamed;

public class NamedReference extends ClipDefinition
{

	public NamedReference()
	{
	}

	public final void render(DisplayObject displayobject)
	{
		FunctionObject fn;
		if((fn = (Engine.instance()).resolve(name, this)) != null)
			fn.invoke(displayobject, Arguments.EMPTY);
	}

	public FunctionObject getFunction()
	{
		return null;
	}

	public final ScriptObject getScriptObject()
	{
		return (Engine.instance()).resolve(name, this).getOwner();
	}

	public String name;
}
