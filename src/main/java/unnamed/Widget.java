/*
 * Tracks the areas of a frame that need redrawing and paints them through a Graphics context.
 * Dirty rectangles gather in items, either directly or through addDirtyRect, and are passed on to
 * any parent sink. layoutItems then clips items to bounds and copies them into buffer in local
 * coordinates, and drawItems paints each buffered rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for sinks that keep lists of frame rectangles, a bounding rectangle
 * and state flags, and draw through a Graphics context.
 */
public abstract class Widget extends VideoSink
{
  public DirtyRectList items;
  public DirtyRectList buffer;
  public int flags;
  public Rect bounds;
  public Graphics graphics;
  public Theme surfaceImage;
  public VideoSink parent;
  /**
   * Offset applied by addDirtyRect when its offset argument is true, and by stop to every recorded
   * item.
   */
  public long packedOffset;

  public Widget()
  {
    items = new DirtyRectList();
    buffer = new DirtyRectList();
    bounds = new Rect();
  }

  final public boolean isReady()
  {
    // setState and drawItems use graphics without a null check, so call them only once this
    // returns true.
    return ((graphics != null) ? true : false);
  }

  final public void setOffset(long kf)
  {
    packedOffset = kf;
  }

  public void setFrame(Rect rect)
  {
    // The pending buffer is cleared before bounds move, so rectangles laid out for the old frame
    // are never drawn.
    pause();
    bounds.set(rect);
    items.reset();
  }

  final public void clearItems()
  {
    items.reset();
  }

  public void pause()
  {
    buffer.clear();
  }

  final public Rect getFrame()
  {
    return bounds;
  }

  final public void updateBounds(Rect rect)
  {
    bounds.set(rect);
  }

  final public void layoutItems()
  {
    // Items are clipped to bounds and then shifted by (-left, -top) into buffer. For example, with
    // bounds at (10, 20), an item at (15, 25) lands at (5, 5).
    items.clip(bounds);
    Transform offset =
      new Transform(-bounds.left, -bounds.top);
    items.transformInto(offset, buffer);
  }

  final public void resetItems()
  {
    Assert.check(buffer != null,
      Widget.class.getName());
    buffer.clear();
    items.clear();
  }

  final public Transform offsetBy(Transform transform)
  {
    Transform moved = new Transform(transform);
    moved.translate(-bounds.left, -bounds.top);
    return moved;
  }

  final public Rect getFirstItem()
  {
    return items.extent;
  }

  final public Rect getFirstPending()
  {
    return buffer.extent;
  }

  final public void setState(int color)
  {
    graphics.setColor(color);
    graphics.fillRect(bounds.left, bounds.top,
      bounds.getWidth(), bounds.getHeight());
  }

  final public boolean enableForcedInvalidation(boolean audio)
  {
    // The flag is ORed, so this can set it but never clear it; the previous state is returned.
    boolean prev = ((flags & 1) != 0);
    flags = BitUtil.setBit(flags, 1, prev | audio);
    return prev;
  }

  final public boolean setForcedInvalidation(boolean muted)
  {
    boolean prev = ((flags & 1) != 0);
    flags = BitUtil.setBit(flags, 1, muted);
    return prev;
  }

  final public boolean hasDirtyRects()
  {
    return !items.isEmpty();
  }

  final public void setOpaque(boolean looping)
  {
    flags = BitUtil.setBit(flags, 2, looping);
  }

  final public Task getSurfaceImage()
  {
    return surfaceImage;
  }

  public int getWidth()
  {
    return 0;
  }

  public int getHeight()
  {
    return -1;
  }

  final public void addDirtyRect(Rect rect, boolean offset, boolean displayed)
  {
    // Records locally if the caller marks the rect as displayed or the flag tested by flags & 1 is
    // set. Otherwise a parent is required, so the rect still reaches some sink.
    boolean test = displayed || ((this.flags & 1) != 0);
    Assert.check(test || this.parent != null,
      Widget.class.getName());
    if (test)
    {
      if (offset)
      {
        items.add(rect.translated(packedOffset));
      }
      else
      {
        items.add(rect);
      }
    }

    if (this.parent != null)
    {
      this.parent.addDirtyRect(rect, offset, test);
    }
  }

  final public void setDirtyRects(Rect[] frames, int n)
  {
    Assert.check(this.parent == null,
      Widget.class.getName());
    // Null or zero input empties the list. Otherwise up to n rects are added, stopping early once
    // the list is full.
    if (frames == null || n == 0)
    {
      items.reset();
      return;
    }

    for (int count = 0;
      count < n && !items.isFull(); count++)
    {
      items.add(frames[count]);
    }
  }

  final public void drawItems(PooledRenderer renderer, Rect rect)
  {
    Assert.check(renderer != null, getClass().getName() + ".draw()");
    Rect[] list = buffer.rects;
    int count = buffer.count;

    for (int i = 0; i < count; i++)
    {
      Rect src;
      Rect frame;
      src = list[i];
      frame = src.intersect(rect);
      renderer.draw(graphics, frame);
    }

    renderer.recycle();
  }

  final public void setParentSink(VideoSink sink)
  {
    this.parent = sink;
    if (this.parent != null)
    {
      // A full list hands its bounding extent to the parent instead of the individual rects.
      if (this.items.isFull())
      {
        this.parent.addDirtyRect(items.extent, true, true);
      }
      else
      {
        Rect[] list = items.rects;
        int count = items.count;

        for (int i = 0; i < count; i++)
        {
          this.parent.addDirtyRect(list[i], true, true);
        }
      }
    }
  }

  final public void stop()
  {
    items.translate(packedOffset);
  }
}
