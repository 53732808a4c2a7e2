package unnamed;

public class CommandDispatcher {
  private SwfLauncher sink;
  private Object lock;

  private CountingQueue playQueue = new CountingQueue(2);
  private CountingQueue pauseQueue = new CountingQueue(2);
  private CountingQueue seekQueue = new CountingQueue(10);

  private long lastPosition = -1L;
  private int lastSeekFlag;

  public CommandDispatcher(SwfLauncher sink) {
    this.sink = sink;
  }

  public final void reset(Object lock) {
    this.lock = lock;
    playQueue.clear();
    pauseQueue.clear();
    seekQueue.clear();
    lastPosition = -1L;
  }

  public final void flushPendingSeek() {
    int flag = (int)lastPosition & 0xFFFF0000;
    if (lastPosition != -1L && flag == 0) {
      sendEvent((int)(lastPosition >> 32), 65536);
    }
  }

  public void onPrepare() {}

  public void onClose() {}

  public void requestPlay() {
    waitQueue(8L);
  }

  public void requestPause() {
    waitQueue(4L);
  }

  public final boolean hasPendingPlay() {
    if (playQueue.count > 0) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean hasPendingPause() {
    if (pauseQueue.count > 0) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean hasPendingSeek() {
    if (seekQueue.count > 0) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean processPlay() {
    if (playQueue.count > 0) {
      try {
        sink.handleEvent(playQueue.peek() | 1L);
        playQueue.take();
        return true;
      } catch (InterruptedException x) {
      }
    }
    return false;
  }

  public final boolean processPause() {
    if (pauseQueue.count > 0) {
      try {
        sink.handleEvent(pauseQueue.peek());
        pauseQueue.take();
        return true;
      } catch (InterruptedException x) {
      }
    }
    return false;
  }

  public final boolean processSeeks() {
    try {
      if (seekQueue.count > 0) {
        int segments = 0;
        do {
          long elem = seekQueue.take();
          try {
            if (elem == 4L) {
              if (segments == 0) {
                flushPendingSeek();
                sink.handleEvent(elem);
              }
              segments++;
            } else if (elem == 8L && --segments == 0) {
              sink.handleEvent(elem);
            }
          } catch (Throwable x) {
          }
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

  public final void sendEvent(int high, int low) {
    if (lock != null) {
      long value = ((long)high) << 32 | low;
      try {
        int flag;
        if ((flag = (AppConfig.keyState(high))) != 0) {
          if (!canMerge(value, lastPosition)) {
            return;
          }

          playQueue.put(value);

          synchronized (lock) {
            lock.notify();
          }

          lastPosition = value;

          if (flag == 2) {
            if (low == 0) {
              sendEvent(high, 65536);
            }
          }
        }
      } catch (InterruptedException x) {
      }
    }
  }

  public final void queueSeek(int high, int low, int flags) {
    if (lock != null) {
      if (pauseQueue.count != 0) {
        if (!(pauseQueue.count > 0 && lastSeekFlag == 131072 && flags == 196608)) {
          return;
        }
      }
      try {
        pauseQueue.put(((long)(high & 0xFFFF)) << 48 | ((long)(low & 0xFFFF)) << 32 | flags | 2);

        synchronized (lock) {
          lock.notify();
        }
        lastSeekFlag = flags;
      } catch (InterruptedException x) {
      }
    }
  }

  private boolean canMerge(long value, long lastPosition) {
    int flword = (int)value & 0xFFFF0000;
    int vflword = (int)lastPosition & 0xFFFF0000;
    if (playQueue.count < 2
        && ((playQueue.remainingCapacity() > 1
            && ((lastPosition == value && flword == 0)
                || (lastPosition != -1L && flword == 0 && vflword == 65536)))
            || (lastPosition != -1L && flword == 65536 && vflword == 0
                && lastPosition >> 32 == value >> 32)
            || (lastPosition == -1L && flword == 0))) {
      return true;
    }
    return false;
  }

  public final void waitQueue(long action) {
    if (lock != null) {
      try {
        seekQueue.put(action);
        synchronized (this) {
          while (seekQueue.count > 0) {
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
        seekQueue.put(action);
      } catch (InterruptedException x) {
      }
    }
  }
}
