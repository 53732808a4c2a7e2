/*
 * Tracks one movie load into a clip. start() opens the source and, for any target other than the
 * root, swaps in a placeholder clip at the target's depth. isReady() reports whether the source is
 * saved. complete() places the result once and reports it to the listener, while abort() cancels
 * the source and reports failure code 1.
 */
package unnamed;

/**
 * One pending loadMovie / MovieClipLoader.loadClip: the source being fetched,
 * the placeholder clip shown meanwhile, and the placing of the loaded movie.
 */
public final class ClipLoadTask {

  private MovieClip target;
  private MovieClip placeholder;
  private String url;
  private CachedLoader source;
  /**
   * Set by the first complete(); later calls do nothing, so the listener hears each outcome at
   * most once.
   */
  private boolean finished;
  private LoadListener listener;

  public ClipLoadTask(MovieClip clip, String url, LoadListener listener) {
    this.target = clip;
    this.url = url;
    this.listener = listener;
  }

  public final void abort() {
    if (source != null) {
      source.cancelLoad();
      source.execute();
    }
    if (listener != null) {
      listener.onLoadFailed(target, url, 1);
    }
  }

  public final void start() {
    source = Engine.openSource(url, null, null, 0);
    if (source != null) {
      // The root is not swapped here; complete() places the root's content through a LoadedClip
      // instead.
      if (target != Engine.getRoot()) {
        // Swap the target for a placeholder clip while the content loads.
        MovieClip parent = target.parent;
        placeholder = new MovieClip(target, false, new Timeline(), true);
        parent.removeChildAt(target.depth);
        placeholder.setLoaded(true);
        parent.addChild((DisplayObject) placeholder);
      }

      // A source that is already saved needs no fetch, so isReady() is true at once.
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
        // The data counts as loaded only when present and starting with a SWF signature; anything
        // else takes the failure path with code 0.
        boolean ready = source.getData() != null && RecordReader.hasSwfSignatureOf(source.getData());
        MovieClip display = null;
        if (ready && listener != null) {
          listener.onLoaded(target, url, source.getLength());
        }

        if (target != Engine.getRoot()) {
          MovieClip parent = placeholder.parent;
          // The final clip is built from the placeholder, which is then marked not loaded and
          // dropped along with the target.
          MovieClip copy = new MovieClip(placeholder, true, new Timeline(), true);
          placeholder.setLoaded(false);
          placeholder = null;
          target = null;
          if (ready) {
            copy.loadMovieData(source);
          } else {
            copy.requestedUrl = url;
          }
          parent.addChild((DisplayObject) copy);
          display = copy;
        } else if (ready) {
          LoadedClip loaded = new LoadedClip(Engine.getRoot());
          Engine.session().add(loaded);
          loaded.loadFrom(source, (VideoSink) null);
          display = loaded;
        }

        if (ready && listener != null) {
          listener.onPlaced(display);
        }

        if (!ready) {
          if (listener != null) {
            listener.onLoadFailed(display != null ? display : target, url, 0);
          }
          source.execute();
        }

        source = null;
      }
      listener = null;
    }
  }
}
