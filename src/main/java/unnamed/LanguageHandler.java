/*
 * SAX callbacks fill one message at a time: startElement on a message records its id and opens a
 * text buffer, characters collects text only while that buffer exists, and endElement stores the
 * trimmed text and closes the buffer.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads /res/languages/language_XX.xml into LocalizedMessages: every <message id="N">text</message>
 * replaces built-in message N (0..22). Other elements are ignored.
 */
public final class LanguageHandler extends DefaultHandler
{
  private static final String MESSAGE_TAG = "message";

  private final LocalizedMessages messages;
  private int index = -1;
  private StringBuffer text;

  public LanguageHandler(LocalizedMessages messages)
  {
    this.messages = messages;
  }

  public final void startElement(String uri, String localName, String qName, Attributes attributes)
          throws SAXException
  {
    if (MESSAGE_TAG.equals(qName))
    {
      String id = attributes.getValue("id");
      if (id == null)
        throw new SAXException("Element " + qName + " is missing an attribute");
      // A missing or non-numeric id stops the whole parse with a SAXException instead of skipping
      // the element.
      try { this.index = Integer.parseInt(id.trim()); }
      catch (NumberFormatException e)
      {
        throw new SAXException("Invalid message id: " + id);
      }
      this.text = new StringBuffer();
    }
  }

  public final void characters(char[] ch, int start, int length)
  {
    // The parser may split one element's text over several calls, so the pieces are appended; text
    // outside a message is dropped.
    if (this.text != null)
      this.text.append(ch, start, length);
  }

  public final void endElement(String uri, String localName, String qName) throws SAXException
  {
    if (MESSAGE_TAG.equals(qName) && this.text != null)
    {
      // An id outside the message range comes out of setMessage as IndexOutOfBoundsException and
      // is turned into a SAXException.
      try { this.messages.setMessage(this.index, this.text.toString().trim()); }
      catch (IndexOutOfBoundsException e)
      {
        throw new SAXException("Invalid message id: " + this.index);
      }
      this.text = null;
      this.index = -1;
    }
  }
}
