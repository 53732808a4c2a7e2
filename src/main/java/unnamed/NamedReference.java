/*
 * Resolves its name in the global scope on every use, so a rebinding is picked up; an unresolved
 * name renders nothing and yields a null script object.
 */
package unnamed;

public class NamedReference extends ClipDefinition
{

	public NamedReference()
	{
	}

	public final void render(DisplayObject displayobject)
	{
		FunctionObject fn;
		if((fn = Engine.getGlobalScope().resolve(name, this)) != null)
			fn.call(displayobject, ArgList.EMPTY);
	}

	public FunctionObject getDefault()
	{
		return null;
	}

	public final ScriptObject getScriptObject()
	{
		FunctionObject fn;
		return (fn = Engine.getGlobalScope().resolve(name, this)) != null ? fn.getPrototype() : null;
	}

	public String name;
}
