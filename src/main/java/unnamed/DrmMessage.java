package unnamed;

/**
 * A server message of a DRM response: the text of its <text> element and the URL of its <url>
 * element (one slot each, filled by DrmResponseHandler).
 */
public final class DrmMessage
{
  public String[] text = new String[1];

  public String[] urls = new String[1];

  public final void reset()
  {
    this.text[0] = null;
    this.urls[0] = null;
  }
}
