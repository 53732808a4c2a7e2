/*
 * Keeps pending clip loads, keyed by clip. load starts a task, completes it at once when sync is
 * set and the task is ready, and caches it otherwise. drainQueue later completes cached tasks that
 * have become ready, and unregister aborts one.
 */
package unnamed;

public final class ClipLoader {
  private Cache cache = new Cache(0);
  private LinkedQueue pending = cache.queue();
  private boolean started;

  public final void load(MovieClip clip, String url, boolean sync, LoadListener listener) {
    // Cache storage is allocated on the first load only.
    if (!started) {
      cache.allocate(7);
      started = true;
    }
    // Any earlier load for the same clip is aborted before the new one starts.
    unregister(clip);
    ClipLoadTask task = new ClipLoadTask(clip, url, listener);
    Object key = new ClipKey(clip);
    task.start();

    // A ready synchronous task completes without ever entering the cache.
    if ((sync) && (task.isReady())) {
      task.complete();
      return;
    }
    cache.put(key, task);
  }

  public final void unregister(MovieClip clip) {
    Object key = new ClipKey(clip);
    ClipLoadTask task;
    if ((task = ((ClipLoadTask) cache.get(key))) != null) {
      cache.remove(key);
      clip.setLoaded(false);
      task.abort();
    }
  }

  /** The address of the running movie (the root timeline's URL). */
  public final String getCurrentUrl() {
    return Engine.session().getUrl();
  }

  public final void clear() {
    cache.clear();
  }

  public final void drainQueue() {
    cache.fillQueue(pending);
    while (!pending.isEmpty()) {
      Node node = pending.poll();
      ClipLoadTask task;
      // Tasks that are not ready stay cached for the next drain.
      if ((task = (ClipLoadTask) node.value).isReady()) {
        cache.remove(node.key);
        task.complete();
      }
    }
  }

}
