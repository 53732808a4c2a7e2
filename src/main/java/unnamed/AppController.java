package unnamed;

import com.quadarix.hosts.cldc.SwfMidlet;

/**
 * The static holder of the launcher: its screens (NavigationController) and its file and download
 * jobs (DirectoryBrowser), built from the MIDlet and its SwfLauncher. start() builds the launcher if
 * needed and shows the main menu; initialize() releases it before a movie runs, so that a later
 * start() (SwfMidlet.quit) builds it again.
 */
public final class AppController
{
  private static SwfMidlet midlet;

  private static NavigationController ui;

  private static DirectoryBrowser browser;

  private AppController() {}

  public static synchronized void setMidlet(SwfMidlet m)
  {
    midlet = m;
  }

  public static void start()
  {
    NavigationController screens;
    synchronized (AppController.class)
    {
      if (ui == null)
      {
        ui = new NavigationController(midlet);
        browser = new DirectoryBrowser(midlet.player);
      }
      screens = ui;
    }
    screens.goHome();
  }

  public static void initialize()
  {
    NavigationController screens;
    DirectoryBrowser jobs;
    synchronized (AppController.class)
    {
      screens = ui;
      jobs = browser;
      ui = null;
      browser = null;
    }
    if (screens != null)
      screens.release();
    if (jobs != null)
      jobs.dispose();
  }

  /** The launcher screens. */
  public static synchronized NavigationController getUi()
  {
    return ui;
  }

  /** The launcher's file, listing and download jobs. */
  public static synchronized DirectoryBrowser get()
  {
    return browser;
  }
}
