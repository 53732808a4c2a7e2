/*
 * Holds a URL string and provides static helpers that find a file extension, map a scheme to a
 * protocol code, and build Url objects through a handler registry guarded by the Url.class
 * monitor.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * URL related utility class
 */
public class Url {
  /**
   * The URL string
   */
  public String url;

  /**
   * Keeps handlers in registration order, and valueOf tries them first to last.
   */
  private static final Vector registry = new Vector();


  public Url(String str) {
    url = str;
  }

  /**
   * Get the extension of the file pointed by 'url', starting with its last dot
   */
  public static String getFileExt(String url) throws NoSuchElementException {
    int nPos = 0;
    // Returns everything from the last dot on, dot included, so clip.3gp gives .3gp; that dot may
    // lie in a dotted host when the path has no extension.
    if ((nPos = url.lastIndexOf('.')) < 0) {
      throw new NoSuchElementException(
          (new StringBuffer()).append("URL.getFileExt: no extension in: ").append(url).toString());
    }
    return url.substring(nPos);
  }

  public static int getProtocolEnum(String url)
      throws IllegalArgumentException, ConnectionNotFoundException {
    if (url == null || url.length() == 0) {
      throw new IllegalArgumentException("URL.getProtocolEnum: invalid url");
    }
    int nColon = url.indexOf(':');

    if (nColon < 0) {
      // no protocol in url, consider it a file if starts with "./"
      if (url.startsWith("./")) {
        return 1;
      } else {
        return 0;
      }
    }

    int nLast;
    // A colon without :// is refused. Otherwise the scheme before the first :// is compared in
    // lower case, so an upper-case HTTP scheme still gives 2.
    if ((nLast = url.indexOf("://")) < 0)
      throw new ConnectionNotFoundException(
          (new StringBuffer())
              .append("URL.getProtocolEnum: invalid protocol: ")
              .append(url)
              .toString());

    String s;
    if ((s = url.substring(0, nLast).toLowerCase()).equals("file")) return 1;
    else if (s.equals("http")) return 2;
    else if (s.equals("rtsp")) return 3;
    else if (s.equals("pim")) return 7;
    else if (s.equals("mba")) return 100;
    else if (s.equals("socket")) return 4;
    else if (s.equals("datagram")) return 5;
    else if (s.equals("comm")) return 6;
    else
      throw new ConnectionNotFoundException(
          (new StringBuffer())
              .append("URL.getProtocolEnum: invalid protocol: ")
              .append(url)
              .toString());
  }

  /** Register an URL protocol handler */
  public static void register(UrlHandler handler) {
    synchronized (Url.class) {
      // Skips duplicates by equals, so a handler registered twice is still tried only once per
      // lookup.
      if (!registry.contains(handler)) {
        registry.addElement((Object) handler);
      }
    }
  }

  /** Creates the URL object, using the first registered handler that accepts the string */
  public static Url valueOf(String url) throws IllegalArgumentException {
    if (url == null || url.length() == 0)
      throw new IllegalArgumentException("URL.valueOf: invalid url");
    synchronized (Url.class) {
      // Scanning under the same lock as register keeps the registry from changing mid-loop.
      int l = registry.size();
      for (int i = 0; i < l; i++) {
        UrlHandler handler = (UrlHandler)registry.elementAt(i);
        if (handler.accepts(url)) return handler.create(url);
      }
    }
    return (new Url(url));
  }

  public String getUrl() throws Exception {
    return url;
  }

}
