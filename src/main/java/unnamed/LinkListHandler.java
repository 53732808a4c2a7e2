package unnamed;

import javax.microedition.lcdui.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX event handler that appends to a list the href of each link that
 * follows exactly one hr element.
 * 
 */
public final class LinkListHandler extends DefaultHandler
{
  private final List list;

  private int depth;

  /**
   * Constructs a new instance.
   * 
   * @param list
   *        list to append the link targets to.
   */
  public LinkListHandler(final List list)
  {
    this.list = list;
  }

  // SAX Event Handlers

  /**
   * Invoked for a start tag event. Counts hr elements and appends link
   * targets to the list.
   */
  public final void startElement(final String namespaceURI,
                                 final String localName,
                                 final String qName,
                                 final Attributes atts) throws SAXException
  {
    if (qName.equals("hr"))
    {
      depth++;
      return;
    }

    if ((depth == 1) && qName.equals("a"))
    {
      final String url = atts.getValue("href");
      if (url != null)
      {
        synchronized (this.list)
        {
          this.list.append(url, null);
        }
      }
      return;
    }
  }
}
