/*
 * Collects feature entries from SAX events into the given map. startElement parses the id and
 * either stores the value attribute at once or opens a text buffer; characters fills that buffer,
 * and endElement stores its trimmed text. The key and buffer are shared state, reset at every
 * start and end tag, so a child element inside a feature discards its text.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the operator features of MachBlue.drm into an IntStringMap:
 * every <feature id="N" value="yes"/> (or <feature id="N">yes</feature>) puts (N, value).
 * The file's root element carries the hash="..." field LicenseManager checks before parsing.
 */
public final class XmlHandler extends DefaultHandler
{
  private static final String FEATURE_TAG = "feature";

  private final IntStringMap features;
  /**
   * A negative key means no feature is waiting for its text.
   */
  private int key = -1;
  private StringBuffer text;

  public XmlHandler(IntStringMap features)
  {
    this.features = features;
  }

  public final void startElement(String uri, String localName, String qName, Attributes attributes)
          throws SAXException
  {
    this.key = -1;
    this.text = null;
    if (FEATURE_TAG.equals(qName))
    {
      String id = attributes.getValue("id");
      if (id == null)
        return;
      try { this.key = Integer.parseInt(id.trim()); }
      catch (NumberFormatException e)
      {
        // A non-numeric id aborts the whole parse instead of skipping the entry.
        throw new SAXException("Invalid feature id: " + id);
      }
      String value = attributes.getValue("value");
      if (value != null)
      {
        this.features.put(this.key, value.trim());
        this.key = -1;
      }
      else
        this.text = new StringBuffer();
    }
  }

  public final void characters(char[] ch, int start, int length)
  {
    if (this.text != null)
      this.text.append(ch, start, length);
  }

  public final void endElement(String uri, String localName, String qName)
  {
    // A negative id only survives in the attribute form: id="-3" with text content is dropped
    // here.
    if (this.key >= 0 && this.text != null)
      this.features.put(this.key, this.text.toString().trim());
    this.key = -1;
    this.text = null;
  }
}
