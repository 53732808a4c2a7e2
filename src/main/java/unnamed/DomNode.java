/*
 * Wraps one value as a script-visible XML node that always reports node type 3, exposes the value
 * as nodeValue, writes it XML-escaped and copies itself by reusing the same value. Reads and
 * writes for the ids in the static table are handled here, and all other ids fall through to
 * DomNodeAxis.
 */
package unnamed;

import java.io.IOException;

public final class DomNode extends DomNodeAxis
{

	public DomNode()
	{
	}

	public DomNode(Object value)
	{
		super(Engine.getGlobalScope().getXmlNodePrototype(), Engine.getGlobalScope().xmlNodeConstructor);
		this.value = value;
	}

	public final Object getSlot(int i)
	{
		switch(i)
		{
		// Id 223 is the id the static table registers as "nodeType".
		case 223: // '\337'
			return getNodeType();
		}
		return super.getSlot(i);
	}

	public final void setProperty(int i, Object obj)
	{
		switch(i)
		{
		// Id 217 is registered as "nodeValue"; the written value is converted to a string before
		// it is stored.
		case 217: // '\331'
			setNodeValue(obj);
			break;

		default:
			super.setProperty(i, obj);
			return;
		}
	}

	public final void write(TextWriter writer)
	throws IOException
	{
		XmlEscaper.escapeXml(ScriptRuntime.toStr(value), writer);
	}

	public final DomNodeAxis copyNode(boolean flag)
	{
		return new DomNode(value);
	}

	public final MethodTable getDescriptor()
	{
		return descriptor;
	}

	private static Object getNodeType()
	{
		return new Integer(3);
	}

	public final Object getNodeValue()
	{
		return value;
	}

	private void setNodeValue(Object obj)
	{
		value = ScriptRuntime.toStr(obj);
	}

	private Object value = ScriptRuntime.UNDEFINED;
	private static final FunctionSpec descriptors[];
	public static MethodTable descriptor;

	static 
	{
		FunctionSpec afunctionspec[] = {
			new FunctionSpec("nodeType", 223, 266), new FunctionSpec("nodeValue", 217, 328)
		};
		descriptors = afunctionspec;
		descriptor = new MethodTable(descriptors, PROPERTIES);
	}
}
