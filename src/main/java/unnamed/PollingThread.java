/*
 * Runs a dispatch loop while running is true. Each pass first waits up to timeoutMillis since the
 * previous pass, unless a key, pointer or lifecycle event is already pending. It then handles at
 * most one event class, and calls listener.resumeIfStarted only when none was handled. start sets
 * running before starting the thread once, and stopPolling clears it so the loop ends after its
 * current pass.
 */
package unnamed;

public final class PollingThread extends Thread
{
  private volatile boolean running;

  private CommandDispatcher source;

  public long timeoutMillis;

  public SwfLauncher listener;

  public PollingThread(CommandDispatcher source)
  {
    // With Long.MAX_VALUE, the wait lasts until notify or interrupt unless a smaller timeout is
    // set.
    timeoutMillis = Long.MAX_VALUE;
    running = false;

    this.source = source;
  }

  public final void run()
  {
    long last = System.currentTimeMillis();

    long now, delta;

    while (running)
    {
      now = System.currentTimeMillis();
      delta = (now - last);

      if (!source.hasPendingKeyEvent() && !source.hasPendingPointerEvent() && !source.hasPendingLifecycleEvent())
      {
        if (delta < timeoutMillis)
        {
          try
          {
            synchronized (this)
            {
              this.wait(timeoutMillis - delta);
            }
          } catch (InterruptedException e)
          {
            // Woken before the timeout; pending commands are checked below.
          }
        }
      }
      last = System.currentTimeMillis();

      /* Seeks, then pause, then play; the listener runs only if none was handled. */

      if (source.processLifecycleEvents())
        continue;

      if (source.processPointerEvent())
        continue;

      if (source.processKeyEvent())
        continue;

      listener.resumeIfStarted();
    }
  }

  public final void start()
  {
    running = true;

    if (!isAlive())
    {
      super.start();
    }
  }

  public final void stopPolling()
  {
    running = false;
  }
}
