package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * STAND-IN for the MachBlue DRM server (the licence server a protected movie names in its header,
 * reached by LicenseManager's requests that TextResources and CertificateProxy send). The real server
 * is outside this project; this stand-in runs on this machine for tries and tests only and ALWAYS
 * REFUSES: it never hands out a certificate, a player URL or a player validation.
 *
 * It answers HTTP GET <any path>?Request=<url-encoded <drm-request>> with a <drm-response> holding, for
 * each request element present (get-certificate, val-player, url-player), that element with
 * status="refused" and a <message><text>...</text></message>. Anything else gets 400.
 *
 * Run: java -cp <classes> standin.DrmServer [port]   (default 8765; binds to the loopback address)
 * Tests: DrmServer s = DrmServer.start(0); ... s.getPort() ...; s.stop();
 */
public final class DrmServer implements Runnable
{
  public static final String REFUSAL_TEXT = "Licence refused by the stand-in DRM server: no licences & no keys.";

  private static final String[] REQUESTS = { "get-certificate", "val-player", "url-player" };

  private final ServerSocket socket;
  private volatile boolean stopped;
  private volatile int requestCount;

  private DrmServer(int port) throws IOException
  {
    this.socket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
  }

  public static DrmServer start(int port) throws IOException
  {
    DrmServer server = new DrmServer(port);
    Thread thread = new Thread(server, "drm-stand-in");
    thread.setDaemon(true);
    thread.start();
    return server;
  }

  public int getPort()
  {
    return this.socket.getLocalPort();
  }

  /** Number of requests answered so far. */
  public int getRequestCount()
  {
    return this.requestCount;
  }

  public void stop()
  {
    this.stopped = true;
    try { this.socket.close(); } catch (IOException e) {}
  }

  public void run()
  {
    while (!this.stopped)
    {
      Socket client = null;
      try
      {
        client = this.socket.accept();
        client.setSoTimeout(10000);
        answer(client);
      }
      catch (IOException e)
      {
        // closed by stop(), or a broken client
      }
      finally
      {
        if (client != null) try { client.close(); } catch (IOException e) {}
      }
    }
  }

  private void answer(Socket client) throws IOException
  {
    String requestLine = readHead(client.getInputStream());
    String drmRequest = null;
    if (requestLine != null && requestLine.startsWith("GET "))
    {
      int end = requestLine.indexOf(' ', 4);
      String target = end < 0 ? requestLine.substring(4) : requestLine.substring(4, end);
      drmRequest = requestParameter(target);
    }
    OutputStream out = client.getOutputStream();
    if (drmRequest == null || drmRequest.indexOf("<drm-request") < 0)
    {
      write(out, "400 Bad Request", "text/plain", "expected ?Request=<drm-request ...>\n");
      return;
    }
    this.requestCount++;
    write(out, "200 OK", "text/xml; charset=utf-8", refusal(drmRequest));
  }

  /** The reply to a <drm-request>: every request element it holds, refused. */
  public static String refusal(String drmRequest)
  {
    StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><drm-response>");
    for (int i = 0; i < REQUESTS.length; i++)
      if (drmRequest.indexOf("<" + REQUESTS[i] + ">") >= 0)
        reply.append('<').append(REQUESTS[i]).append(" status=\"refused\"><message><text>")
             .append(REFUSAL_TEXT.replace("&", "&amp;")).append("</text></message></").append(REQUESTS[i]).append('>');
    return reply.append("</drm-response>").toString();
  }

  private static String requestParameter(String target) throws IOException
  {
    int q = target.indexOf('?');
    if (q < 0)
      return null;
    String[] pairs = target.substring(q + 1).split("&");
    for (int i = 0; i < pairs.length; i++)
      if (pairs[i].startsWith("Request="))
        return URLDecoder.decode(pairs[i].substring("Request=".length()), "UTF-8");
    return null;
  }

  /** Reads the request head; returns its first line. */
  private static String readHead(InputStream in) throws IOException
  {
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    int c;
    int newlines = 0; // consecutive line ends, '\r' ignored
    while ((c = in.read()) >= 0 && head.size() < 65536)
    {
      head.write(c);
      if (c == '\n')
      {
        if (++newlines == 2)
          break;
      }
      else if (c != '\r')
        newlines = 0;
    }
    String text = head.toString("ISO-8859-1");
    int eol = text.indexOf('\n');
    if (eol < 0)
      return text.length() > 0 ? text.trim() : null;
    return text.substring(0, eol).trim();
  }

  private static void write(OutputStream out, String status, String type, String body) throws IOException
  {
    byte[] data = body.getBytes("UTF-8");
    String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length
            + "\r\nConnection: close\r\n\r\n";
    out.write(head.getBytes("ISO-8859-1"));
    out.write(data);
    out.flush();
  }

  public static void main(String[] args) throws Exception
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
    DrmServer server = start(port);
    System.out.println("Stand-in DRM server (always refuses) on http://127.0.0.1:" + server.getPort() + "/");
    while (true)
      Thread.sleep(60000);
  }
}
