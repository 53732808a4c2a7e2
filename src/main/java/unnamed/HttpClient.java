/*
 * Opens HTTP connections for GET and POST, appending AppConfig.authentication to each URL and
 * sending the shared User-Agent string. For GET, each 301, 302, 303 or 307 reply is followed by
 * reading its Location header, keeping any JSESSIONID cookie seen for later requests, closing that
 * connection and opening the next; any other response code ends the loop and that connection is
 * returned. Both header scans walk field keys by index until a match or the end.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpClient {
  /**
   * Starts as an empty string, and setUserAgent turns null into an empty string as well.
   */
  private static String userAgent;

  // follows redirects, carrying the session cookie along
  public static HttpConnection openGet(String url) throws IOException {
    HttpConnection connection = null;
    String cookie = null;

    while (url != null) {
      connection = (HttpConnection) Connector.open(url + AppConfig.authentication);
      connection.setRequestMethod("GET");
      connection.setRequestProperty("User-Agent", userAgent);
      if (cookie != null) {
        connection.setRequestProperty("cookie", cookie);
      }

      switch (connection.getResponseCode()) {
        case 301:
        case 302:
        case 303:
        case 307:
          String found;
          // A redirect that sets no new session cookie keeps the one from an earlier hop.
          if ((found = findSessionCookie(connection)) != null) {
            cookie = found;
          }
          url = findLocation(connection);
          if (url != null && url.startsWith("/")) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append("http://");
            buffer.append(connection.getHost());
            buffer.append(':');
            buffer.append(connection.getPort());
            buffer.append(url);
            url = buffer.toString();
          }

          connection.close();
          continue;
        default:
          url = null;
      }
    }

    return connection;
  }

  public static HttpConnection openPost(String url) throws IOException {
    HttpConnection connection;
    (connection = (HttpConnection) Connector.open(url + AppConfig.authentication)).setRequestMethod("POST");
    connection.setRequestProperty("User-Agent", userAgent);
    return connection;
  }

  private static String findSessionCookie(HttpConnection connection) throws IOException {
    int index = 0;
    String cookie = null;

    // The loop stops at the first matching header or when getHeaderFieldKey returns null past the
    // last header.
    for (String key = connection
        .getHeaderFieldKey(0); cookie == null && key != null; key = connection.getHeaderFieldKey(index)) {
      if (key.toLowerCase().equals("set-cookie")) {
        String value = connection.getHeaderField(index);
        if (value.startsWith("JSESSIONID")) {
          // Only the name=value part is kept, so JSESSIONID=abc; Path=/ becomes JSESSIONID=abc.
          int end = value.indexOf(";");
          cookie = end >= 0 ? value.substring(0, end) : value;
        }
      }
      index++;
    }

    return cookie;
  }

  private static String findLocation(HttpConnection connection) throws IOException {
    int index = 0;
    String location = null;

    for (String key = connection
        .getHeaderFieldKey(0); location == null && key != null; key = connection.getHeaderFieldKey(index)) {
      // Header names are compared in lower case, so Location and LOCATION match alike.
      if (key.toLowerCase().equals("location")) {
        location = connection.getHeaderField(index);
      }
      index++;
    }

    return location;
  }

  public static void setUserAgent(String agent) {
    if (agent != null) {
      userAgent = agent;
    } else {
      userAgent = "";
    }
  }

  public static String getUserAgent() {
    return userAgent;
  }

  static {
    userAgent = "";
  }
}
