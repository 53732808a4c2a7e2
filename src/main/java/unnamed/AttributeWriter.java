package unnamed;

import java.io.IOException;

/**
 * Writes XML tag attributes.
 */
public final class AttributeWriter extends ScriptObject
{
    /**
     * Construct a new attribute writer.
     */
    public AttributeWriter()
    {
        super(Engine.getGlobalScope().root);
    }

    /**
     * Override setValue() to force all values to be strings.
     */
    public final void setValue(Object key, Object value, int flags)
    {
        super.setValue(key, ScriptRuntime.toStr(value), flags);
    }

    /**
     * Write the attributes to the given text writer.
     *
     * @param writer the text writer to write to
     */
    public final void writeAttributes(TextWriter writer) throws IOException
    {
        CacheIterator i = properties.iterator();
        while (!i.isDone())
        {
            Node entry = i.next();
            String name = (String) entry.key;
            TypedValue value = (TypedValue) entry.value;

            writer.writeString(" ");
            writer.writeString(name);
            writer.writeString("=\"");
            XmlEscaper.escapeXml((String) value.evaluate(this), writer);
            writer.writeString("\"");
        }
    }

    /**
     * Produce a copy of the attribute writer whos properties are unlinked to
     * this one but have the same contents.
     *
     * @return a copy of this attribute writer
     */
    public final AttributeWriter copy()
    {
        AttributeWriter copy = new AttributeWriter();

        // the attributes are all typed values so they are copied straight across
        copy.collectAttributes(properties);

        return copy;
    }

    /**
     * Collect the attributes from the table without doing a generic conversion
     * and just store them as TypedValue objects.
     *
     * @param cache the table to collect
     */
    private void collectAttributes(Cache cache)
    {
        CacheIterator i = cache.iterator();
        while (!i.isDone())
        {
            Node entry = i.next();
            putAttribute((String) entry.key, (TypedValue) entry.value);
        }
    }
}
