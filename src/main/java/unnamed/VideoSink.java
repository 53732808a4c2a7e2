/*
 * Declares, with no behaviour of its own, what an output target must provide: frame and bounds
 * handling, dirty-rectangle tracking, forced-invalidation switches, a parent sink link, timing and
 * state control, and its image and size. Subclasses supply every method.
 */
package unnamed;

public abstract class VideoSink {

  public abstract void setFrame(Rect rect);

  public abstract boolean isReady();

  public abstract void pause();

  public abstract void setState(int type);

  public abstract boolean enableForcedInvalidation(boolean typ);

  public abstract boolean setForcedInvalidation(boolean type);

  public abstract void addDirtyRect(Rect rect, boolean j, boolean k);

  public abstract void setDirtyRects(Rect[] aRect, int rectCount);

  public abstract boolean hasDirtyRects();

  public abstract void setParentSink(VideoSink sink);

  public abstract void setOffset(long msec);

  public abstract void stop();

  public abstract Rect getFrame();

  public abstract void updateBounds(Rect rect);

  public abstract void setOpaque(boolean looping);

  public abstract Task getSurfaceImage();

  public abstract int getWidth();

  public abstract int getHeight();
}
