/*
 * Buffers key, pointer and lifecycle commands from caller threads and hands them one at a time to
 * the SwfLauncher sink whenever a polling thread calls the process methods. Keys and pointer
 * events each go into a two-slot queue and are marked in bit 0 or bit 1 of their packed long.
 * Pause (4) and play (8) go into a ten-slot queue. Nothing is queued until reset supplies a lock,
 * and each queued key or pointer event notifies that lock.
 */
package unnamed;

public class CommandDispatcher {
  private SwfLauncher sink;
  private Object lock;

  private CountingQueue keyQueue = new CountingQueue(2);
  private CountingQueue pointerQueue = new CountingQueue(2);
  private CountingQueue lifecycleQueue = new CountingQueue(10);

  /**
   * Holds the last accepted key as (high << 32) | low, or -1 for none, as after reset.
   */
  private long lastKeyEvent = -1L;
  private int lastPointerFlags;

  public CommandDispatcher(SwfLauncher sink) {
    this.sink = sink;
  }

  public final void reset(Object lock) {
    this.lock = lock;
    keyQueue.clear();
    pointerQueue.clear();
    lifecycleQueue.clear();
    lastKeyEvent = -1L;
  }

  /**
   * Queues the 65536 counterpart of a last key whose upper low-word half is zero; for example,
   * last (5 << 32) | 0 queues key 5 with low 65536.
   */
  public final void releaseHeldKey() {
    int flag = (int)lastKeyEvent & 0xFFFF0000;
    if (lastKeyEvent != -1L && flag == 0) {
      queueKeyEvent((int)(lastKeyEvent >> 32), 65536);
    }
  }

  public void onHide() {}

  public void onClose() {}

  public void requestPlay() {
    waitQueue(8L);
  }

  public void requestPause() {
    waitQueue(4L);
  }

  public final boolean hasPendingKeyEvent() {
    if (keyQueue.count > 0) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean hasPendingPointerEvent() {
    if (pointerQueue.count > 0) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean hasPendingLifecycleEvent() {
    if (lifecycleQueue.count > 0) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean processKeyEvent() {
    if (keyQueue.count > 0) {
      try {
        // The sink handles the event before take, so it still counts as pending while the sink
        // runs.
        sink.handleEvent(keyQueue.peek() | 1L);
        keyQueue.take();
        return true;
      } catch (InterruptedException x) {
      }
    }
    return false;
  }

  public final boolean processPointerEvent() {
    if (pointerQueue.count > 0) {
      try {
        sink.handleEvent(pointerQueue.peek());
        pointerQueue.take();
        return true;
      } catch (InterruptedException x) {
      }
    }
    return false;
  }

  public final boolean processLifecycleEvents() {
    try {
      if (lifecycleQueue.count > 0) {
        // Counts unmatched 4s. Only the outermost 4, after releasing a held key, and its balancing
        // 8 reach the sink, so 4,4,8,8 forwards one of each. An 8 with no open 4 drops segments to
        // -1 and is discarded.
        int segments = 0;
        do {
          long elem = lifecycleQueue.take();
          try {
            if (elem == 4L) {
              if (segments == 0) {
                releaseHeldKey();
                sink.handleEvent(elem);
              }
              segments++;
            } else if (elem == 8L && --segments == 0) {
              sink.handleEvent(elem);
            }
          } catch (Throwable x) {
          }
          // Wakes waitQueue callers after every element, even one the sink threw on.
          synchronized (this) {
            notifyAll();
          }
        } while (segments > 0);
        return true;
      }
      return false;
    } catch (InterruptedException x) {
      return false;
    }
  }

  public final void queueKeyEvent(int high, int low) {
    if (lock != null) {
      long value = ((long)high) << 32 | low;
      try {
        int flag;
        if ((flag = (AppConfig.keyState(high))) != 0) {
          if (!acceptsKeyEvent(value, lastKeyEvent)) {
            return;
          }

          keyQueue.put(value);

          synchronized (lock) {
            lock.notify();
          }

          lastKeyEvent = value;

          // Flag 2 keys get their 65536 counterpart queued at once. That call normally passes
          // acceptsKeyEvent through the same-key branch and does not recurse again, because its
          // low is not 0.
          if (flag == 2) {
            if (low == 0) {
              queueKeyEvent(high, 65536);
            }
          }
        }
      } catch (InterruptedException x) {
      }
    }
  }

  public final void queuePointerEvent(int high, int low, int flags) {
    if (lock != null) {
      // While an event is pending, only a 196608 event that directly follows a 131072 one is
      // added.
      if (pointerQueue.count != 0) {
        if (!(pointerQueue.count > 0 && lastPointerFlags == 131072 && flags == 196608)) {
          return;
        }
      }
      try {
        // Packs high's low 16 bits into bits 63..48 and low's into 47..32, with flags and bit 1
        // below; for example, 10, 20, 131072 gives (10<<48)|(20<<32)|0x20002.
        pointerQueue.put(((long)(high & 0xFFFF)) << 48 | ((long)(low & 0xFFFF)) << 32 | flags | 2);

        synchronized (lock) {
          lock.notify();
        }
        lastPointerFlags = flags;
      } catch (InterruptedException x) {
      }
    }
  }

  private boolean acceptsKeyEvent(long value, long lastKeyEvent) {
    int flword = (int)value & 0xFFFF0000;
    int vflword = (int)lastKeyEvent & 0xFFFF0000;
    // Needs fewer than two queued keys plus one of these: a zero-word repeat, or a zero-word event
    // after a 65536 one, either with two free slots; the 65536 event for the key last seen with a
    // zero word; or a zero-word first event. So (7,0) after (5,0) is refused.
    if (keyQueue.count < 2
        && ((keyQueue.remainingCapacity() > 1
            && ((lastKeyEvent == value && flword == 0)
                || (lastKeyEvent != -1L && flword == 0 && vflword == 65536)))
            || (lastKeyEvent != -1L && flword == 65536 && vflword == 0
                && lastKeyEvent >> 32 == value >> 32)
            || (lastKeyEvent == -1L && flword == 0))) {
      return true;
    }
    return false;
  }

  public final void waitQueue(long action) {
    if (lock != null) {
      try {
        lifecycleQueue.put(action);
        synchronized (this) {
          // Waits until every queued element is taken, not just this one; interrupts are ignored
          // and the count is checked again.
          while (lifecycleQueue.count > 0) {
            try {
              wait();
            } catch (InterruptedException x) {
            }
          }
        }
      } catch (InterruptedException x) {
      }
    }
  }

  public final void postQueue(long action) {
    if (lock != null) {
      try {
        lifecycleQueue.put(action);
      } catch (InterruptedException x) {
      }
    }
  }
}
