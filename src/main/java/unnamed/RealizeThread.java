/*
 * Realizes a media Player on its own thread while other threads can query progress or ask for a
 * close. Bit 2 of flags means realizing and bit 1 means close requested, both guarded by this
 * object's lock; when run finishes, even after an exception, it clears bit 2 and wakes threads
 * waiting on the controller.
 */
package unnamed;

import javax.microedition.media.Player;

public final class RealizeThread implements Runnable {
  private MediaController controller;
  private Player player;
  private int flags;

  public RealizeThread(MediaController controller, Player player) {
    this.flags = 2;
    this.controller = controller;
    this.player = player;
  }

  public final void run() {
    try {
      this.player.realize();

      synchronized (this) {
        // a close requested while realizing is carried out once realized
        if ((this.flags & 1) != 0 && this.player.getState() == Player.REALIZED) {
          this.player.close();
        }
      }
    } catch (Exception e) {
      return;
    } finally {
      synchronized (this) {
        this.flags &= -3;
      }

      synchronized (this.controller) {
        this.controller.notifyAll();
      }
    }
  }

  public final synchronized void requestClose() {
    this.flags |= 1;
    // Clearing the realizing bit makes isRealizing false at once, before run has finished.
    this.flags &= -3;
  }

  public final synchronized boolean isRealizing() {
    return (this.flags & 2) != 0;
  }
}
