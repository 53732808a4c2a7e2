package unnamed;

import com.quadarix.hosts.cldc.SwfMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

/**
 * The licence (DRM) dialogue SwfLauncher opens when the licence check of a movie fails.
 * It shows MessageScreen pages with the localized texts (LocalizedMessages) and, where the licence
 * needs the online step, sends LicenseManager's request to the DRM server (header.label) and hands
 * the reply to LicenseManager.parseXml:
 * - licence missing on this device (in range, no error code): "Request a certificate?" -> get-certificate
 *   (with feature 3 the request is sent without asking); a certified reply completes the licence;
 * - player too old (or error 19): "Download a new player?" -> url-player -> the player URL is opened;
 * - any other error: its text, then the dialogue ends;
 * - network failures: retry or cancel; an unusable server reply: retry or cancel.
 * With feature 2 a completed licence is followed by a val-player check that may offer a player update.
 * Every path ends in SwfLauncher.configure(licence.isReady(), licence.getValue()): the movie plays only
 * when the licence itself is ready (verified and loaded); otherwise the launcher quits the movie.
 */
public final class TextResources implements Runnable
{
  private static final int KEY_LEFT = 256;
  private static final int KEY_RIGHT = 512;

  // MessageScreen modes
  private static final int MODE_OK = 0;
  private static final int MODE_RETRY_CANCEL = 1;
  private static final int MODE_OK_CANCEL = 2;
  private static final int MODE_CANCEL = 3;

  // dialogue steps
  private static final int STEP_EXIT = 0;
  private static final int STEP_ASK_CERTIFICATE = 1;
  private static final int STEP_ASK_PLAYER = 2;
  private static final int STEP_RETRY = 3;
  private static final int STEP_WAIT = 4;
  private static final int STEP_UPDATE = 5;
  private static final int STEP_DONE = 6;

  // online requests
  private static final int REQUEST_CERTIFICATE = 0;
  private static final int REQUEST_PLAYER_URL = 1;
  private static final int REQUEST_VALIDATE = 2;

  private final SwfMidlet midlet;
  private final SwfLauncher launcher;
  private final LicenseManager licence;
  private final LocalizedMessages bundle;

  private int step = -1;
  private int mode;
  private int request;
  private int exchange; // number of the running exchange; a cancelled one is ignored

  public TextResources(SwfMidlet midlet, SwfLauncher launcher, LicenseManager licence)
  {
    this.midlet = midlet;
    this.launcher = launcher;
    this.licence = licence;
    this.bundle = new LocalizedMessages();
  }

  public final LocalizedMessages getBundle()
  {
    return this.bundle;
  }

  /** Shows the first page of the dialogue for the refused licence. */
  public final void start()
  {
    if (this.licence.errorCode == 0 && this.licence.message == null && this.licence.isInRange())
    {
      // no licence for this content on this device
      if (!canRequest())
        show(MODE_OK, text(17), STEP_EXIT);
      else if (this.licence.hasFeatureThree())
        send(REQUEST_CERTIFICATE);
      else
        show(MODE_OK_CANCEL, text(15), STEP_ASK_CERTIFICATE);
    }
    else if (this.licence.errorCode == 0 && this.licence.message == null)
    {
      // the content needs a newer player
      if (canRequest())
        show(MODE_OK_CANCEL, text(12), STEP_ASK_PLAYER);
      else
        show(MODE_OK, text(19), STEP_EXIT);
    }
    else if (this.licence.errorCode == 19 && canRequest())
      show(MODE_OK_CANCEL, describe(), STEP_ASK_PLAYER);
    else
      show(MODE_OK, describe(), STEP_EXIT);
  }

  /** A soft key of the MessageScreen: 256 left (Ok / Retry), 512 right (Cancel). */
  public final void onSoftKey(int key)
  {
    int current;
    synchronized (this)
    {
      current = this.step;
      boolean hasLeft = this.mode != MODE_CANCEL;
      boolean hasRight = this.mode != MODE_OK;
      if ((key == KEY_LEFT && !hasLeft) || (key == KEY_RIGHT && !hasRight)
              || (key != KEY_LEFT && key != KEY_RIGHT))
        return;
      if (current == STEP_DONE)
        return;
    }
    boolean left = key == KEY_LEFT;
    switch (current)
    {
      case STEP_EXIT:
        if (this.licence.redirectUrl != null)
          openUrl(this.licence.redirectUrl);
        finish();
        break;
      case STEP_ASK_CERTIFICATE:
        if (left) send(REQUEST_CERTIFICATE);
        else finish();
        break;
      case STEP_ASK_PLAYER:
        if (left) send(REQUEST_PLAYER_URL);
        else finish();
        break;
      case STEP_RETRY:
        if (left) send(this.request);
        else finish();
        break;
      case STEP_WAIT:
        synchronized (this)
        {
          this.exchange++; // the running exchange is dropped
        }
        finish();
        break;
      case STEP_UPDATE:
        if (left)
        {
          openUrl(this.licence.pendingUrl);
          quit();
        }
        else
          finish();
        break;
    }
  }

  /** The online exchange of the current request (runs on its own thread). */
  public final void run()
  {
    int kind;
    int id;
    synchronized (this)
    {
      kind = this.request;
      id = this.exchange;
    }
    String url;
    try
    {
      if (kind == REQUEST_CERTIFICATE)
        url = this.licence.buildCertificateRequest();
      else if (kind == REQUEST_PLAYER_URL)
        url = this.licence.buildPlayerUrlRequest();
      else
        url = this.licence.buildValidateRequest();
    }
    catch (Exception e)
    {
      // no device identity (the licence holds the error) or no request possible
      if (isCurrent(id))
        show(MODE_OK, describe(), STEP_EXIT);
      return;
    }

    String reply = null;
    int failure = 0;
    try
    {
      reply = fetch(url);
      if (reply == null)
        failure = 16;
    }
    catch (ConnectionNotFoundException e)
    {
      failure = 22;
    }
    catch (IOException e)
    {
      failure = 4;
    }
    catch (SecurityException e)
    {
      failure = 10;
    }
    if (!isCurrent(id))
      return;

    if (failure != 0)
    {
      if (kind == REQUEST_VALIDATE)
        finish(); // the licence is complete; the player check is optional
      else if (failure == 22 || failure == 10)
        show(MODE_OK, text(failure), STEP_EXIT);
      else
        show(MODE_RETRY_CANCEL, text(failure), STEP_RETRY);
      return;
    }

    this.licence.parseXml(reply);
    if (kind == REQUEST_CERTIFICATE)
    {
      if (this.licence.isCertified())
      {
        this.licence.complete(null);
        if (this.licence.hasFeatureTwo() && this.licence.isReady())
          send(REQUEST_VALIDATE);
        else
          finish();
      }
      else
        showRefusal();
    }
    else if (kind == REQUEST_PLAYER_URL)
    {
      if (this.licence.hasPendingUrl())
      {
        openUrl(this.licence.pendingUrl);
        quit();
      }
      else
        showRefusal();
    }
    else
    {
      if (this.licence.hasPendingUrl())
        show(MODE_OK_CANCEL, text(13), STEP_UPDATE);
      else
        finish();
    }
  }

  private void showRefusal()
  {
    if (this.licence.isChecked())
      show(MODE_RETRY_CANCEL, text(16), STEP_RETRY);
    else
      show(MODE_OK, describe(), STEP_EXIT);
  }

  private synchronized boolean isCurrent(int id)
  {
    return id == this.exchange && this.step == STEP_WAIT;
  }

  private boolean canRequest()
  {
    String label = this.licence.header.label;
    return label != null && label.length() > 0;
  }

  private String text(int index)
  {
    return this.bundle.getString(index);
  }

  private String describe()
  {
    String s = this.licence.describeError(this.bundle);
    return s != null ? s : text(11);
  }

  private static String hostOf(String url)
  {
    int start = url.indexOf("://");
    start = start < 0 ? 0 : start + 3;
    int end = start;
    while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0)
      end++;
    return url.substring(start, end);
  }

  private void send(int kind)
  {
    synchronized (this)
    {
      if (this.step == STEP_DONE)
        return;
      this.request = kind;
      this.exchange++;
    }
    show(MODE_CANCEL, text(3) + hostOf(this.licence.header.label), STEP_WAIT);
    new Thread(this).start();
  }

  /** GETs url; returns the reply text, or null when the server does not answer 200. */
  private static String fetch(String url) throws IOException
  {
    HttpConnection connection = null;
    InputStream in = null;
    try
    {
      connection = HttpClient.openGet(url);
      if (connection.getResponseCode() != HttpConnection.HTTP_OK)
        return null;
      in = connection.openInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = in.read(buffer, 0, buffer.length)) > 0)
        out.write(buffer, 0, n);
      return new String(out.toByteArray(), "UTF-8");
    }
    finally
    {
      if (in != null) try { in.close(); } catch (IOException e) {}
      if (connection != null) try { connection.close(); } catch (IOException e) {}
    }
  }

  private void show(int mode, String message, int step)
  {
    synchronized (this)
    {
      if (this.step == STEP_DONE)
        return;
      this.mode = mode;
      this.step = step;
    }
    Display.getDisplay(this.midlet).setCurrent(new MessageScreen(mode, message, this));
  }

  private void openUrl(String url)
  {
    if (url == null)
      return;
    try { this.midlet.platformRequest(url); }
    catch (ConnectionNotFoundException e) {}
  }

  /** Ends the dialogue: the movie plays only if the licence is ready, otherwise it is quit. */
  private void finish()
  {
    synchronized (this)
    {
      if (this.step == STEP_DONE)
        return;
      this.step = STEP_DONE;
    }
    new Thread(new Runnable()
    {
      public void run()
      {
        TextResources.this.launcher.configure(TextResources.this.licence.isReady(),
                TextResources.this.licence.getValue());
      }
    }).start();
  }

  /** Ends the dialogue without playing. */
  private void quit()
  {
    synchronized (this)
    {
      if (this.step == STEP_DONE)
        return;
      this.step = STEP_DONE;
    }
    new Thread(new Runnable()
    {
      public void run()
      {
        TextResources.this.launcher.configure(false, TextResources.this.licence.getValue());
      }
    }).start();
  }
}
