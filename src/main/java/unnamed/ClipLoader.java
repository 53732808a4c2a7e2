package unnamed;

public final class ClipLoader {
  private Cache cache = new Cache(0);
  private LinkedQueue pending = cache.queue();
  private boolean started;
  public static Class cachedClass;

  public final void load(MovieClip clip, String url, boolean sync, LoadListener listener) {
    if (!started) {
      cache.init(7);
      started = true;
    }
    remove(clip);
    final String sourceUrl = url;
    final LoadListener callback = listener;
    ClipLoader$1 task = new ClipLoader$1() {
      private MovieClip target;
      private MovieClip placeholder;
      private String url;
      private CachedLoader source;
      private boolean finished;
      private LoadListener listener;

      {
        this.target = clip;
        this.url = sourceUrl;
        this.listener = callback;
      }

      public final void abort() {
        if (source != null) {
          source.onReady();
          source.execute();
        }
        if (listener != null) {
          listener.onDone(target, url, 1);
        }
      }

      public final void start() {
        source = Engine.openCached(url, null, null, 0);
        if (source != null) {
          if (target != Engine.getRoot()) {
            // Swap the target for a placeholder clip while the content loads.
            MovieClip parent = target.parent;
            placeholder = new MovieClip(target, false, new Timeline(), true);
            parent.removeChildAt(target.depth);
            placeholder.setLoaded(true);
            parent.addChild((DisplayObject) placeholder);
          }

          if (!source.isSaved()) {
            source.setEnabled(true);
            source.load();
          }
        }
      }

      public final boolean isReady() {
        if (source != null) {
          return source.isSaved();
        }
        return false;
      }

      public final void complete() {
        if (!finished) {
          finished = true;
          if (source != null) {
            boolean ready = source.getData() != null && RecordReader.hasSwfSignatureOf(source.getData());
            MovieClip display = null;
            if (ready && listener != null) {
              listener.onLoaded(target, url, source.getLength());
            }

            if (target != Engine.getRoot()) {
              MovieClip parent = placeholder.parent;
              MovieClip copy = new MovieClip(placeholder, true, new Timeline(), true);
              placeholder.setLoaded(false);
              placeholder = null;
              target = null;
              if (ready) {
                copy.dispatchEvent(source);
              } else {
                copy.instanceName = url;
              }
              parent.addChild((DisplayObject) copy);
              display = copy;
            } else if (ready) {
              LoadedClip loaded = new LoadedClip(Engine.getRoot());
              Engine.getQueues().add(loaded);
              loaded.loadFrom(source, (VideoSink) null);
              display = loaded;
            }

            if (ready && listener != null) {
              listener.onPlaced(display);
            }

            if (!ready) {
              if (listener != null && display != null) {
                listener.onDone(display, url, 0);
              }
              source.execute();
            }

            source = null;
          }
          listener = null;
        }
      }
    };
    // Key identifying the clip by its depth and parent.
    Object key = new Object() {
        private int depth;

        {
            this.depth = clip.depth;
            MovieClip parent = clip.parent;
            if (parent != null) {
                this.depth += parent.hashCode();
            }
        }

        public boolean equals(Object other) {
            return (other.getClass() == (cachedClass == null ? (ClipLoader.cachedClass = ClipKey.class) : cachedClass) && this.depth == (( ClipLoader$2 ) other).depth);
        }

        public int hashCode() {
            return this.depth;
        }
    };
    task.start();

    if ((sync) && (task.isReady())) {
      task.complete();
      return;
    }
    cache.put(key, task);
  }

  public final void remove(MovieClip clip) {
    Object key = new Object() {
      private int depth;

      {
        this.depth = clip.depth;
        MovieClip parent = clip.parent;
        if (parent != null) {
          this.depth += parent.hashCode();
        }
      }

      public boolean equals(Object other) {
        return (other.getClass() == (cachedClass == null ? (ClipLoader.cachedClass = ClipKey.class) : cachedClass) && this.depth == (( ClipLoader$2 ) other).depth);
      }

      public int hashCode() {
        return this.depth;
      }
    };
    ClipLoader$1 task;
    if ((task = ((ClipLoader$1) cache.get(key))) != null) {
      cache.remove(key);
      clip.setLoaded(false);
      task.abort();
    }
  }

  public final void clear() {
    cache.clear();
  }

  public final void drainQueue() {
    cache.fillQueue(pending);
    while (!pending.isEmpty()) {
      Node node = pending.poll();
      ClipLoader$1 task;
      if ((task = (ClipLoader$1) node.value).isReady()) {
        cache.remove(node.key);
        task.complete();
      }
    }
  }

  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
