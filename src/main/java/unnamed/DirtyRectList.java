package unnamed;

/**
 * The dirty rectangles of a surface, in twips. Overlapping rectangles are merged, so the list never holds
 * two that overlap (a part of the surface is then redrawn once per frame). When more rectangles are added
 * than the list holds, it becomes "full": only the extent (the union of everything added) is kept.
 */
public final class DirtyRectList {

  private static final int CAPACITY = 8;

  /** Beyond any surface; made smaller by clip(). */
  private static final int FAR = 1 << 28;

  /** The rectangles; the first <code>count</code> are in use (none while full). */
  public Rect[] rects;
  public int count;

  /** The union of the rectangles (while full: the whole dirty area). */
  public Rect extent;

  private boolean full;

  public DirtyRectList() {
    rects = new Rect[CAPACITY];
    for (int i = 0; i < CAPACITY; i++) {
      rects[i] = new Rect();
    }
    extent = new Rect();
  }

  public final boolean isFull() {
    return full;
  }

  public final boolean isEmpty() {
    return extent.isEmpty();
  }

  /** Nothing dirty. */
  public final void clear() {
    count = 0;
    full = false;
    extent.clear();
  }

  /** Everything dirty (the whole surface, once clipped to its bounds). */
  public final void reset() {
    count = 0;
    full = true;
    extent.set(-FAR, -FAR, FAR, FAR);
  }

  public final void invalidate() {
    reset();
  }

  /** Adds a copy of <code>rect</code>, merged with the rectangles it overlaps. */
  public final void add(Rect rect) {
    if (rect.isEmpty()) {
      return;
    }
    // The extent grows before the full check, so it stays the union of everything added even when
    // full.
    extent.union(rect);
    if (full) {
      return;
    }
    Rect merged = new Rect(rect);
    int i = 0;
    // The scan restarts after each merge, because the grown rectangle may now overlap rectangles
    // already passed.
    while (i < count) {
      if (rects[i].intersects(merged)) {
        merged.union(rects[i]);
        remove(i);
        i = 0;
      } else {
        i++;
      }
    }
    // A ninth separate rectangle makes the list full. The extent already covers it.
    if (count == rects.length) {
      full = true;
      count = 0;
      return;
    }
    rects[count++].set(merged);
  }

  /** Keeps only the parts inside <code>bounds</code>. */
  public final void clip(Rect bounds) {
    if (full) {
      extent.set(extent.intersect(bounds));
      return;
    }
    // The extent is rebuilt from the clipped parts, so it shrinks to what remains.
    extent.clear();
    int i = 0;
    while (i < count) {
      Rect part = rects[i].intersect(bounds);
      if (part.isEmpty()) {
        remove(i);
      } else {
        rects[i].set(part);
        extent.union(part);
        i++;
      }
    }
  }

  /** Moves every rectangle by a packed (x, y) offset (PackedPoint). */
  public final void translate(long offset) {
    // x is in the high half of offset and y in the low half.
    int dx = PackedPoint.getHigh(offset);
    int dy = PackedPoint.getLow(offset);
    for (int i = 0; i < count; i++) {
      rects[i].set(rects[i].translate(dx, dy));
    }
    if (!extent.isEmpty()) {
      extent.set(extent.translate(dx, dy));
    }
  }

  /** Replaces the contents of <code>target</code> with these rectangles mapped through <code>transform</code>. */
  public final void transformInto(Transform transform, DirtyRectList target) {
    target.clear();
    // A full list passes on a single rectangle: its transformed extent.
    if (full) {
      if (!extent.isEmpty()) {
        target.add(transform.transformRect(extent));
      }
      return;
    }
    for (int i = 0; i < count; i++) {
      target.add(transform.transformRect(rects[i]));
    }
  }

  /**
   * Swaps with the last slot in use, so order is not kept and no Rect is allocated. The removed
   * rectangle becomes a spare.
   */
  private void remove(int index) {
    count--;
    Rect spare = rects[index];
    rects[index] = rects[count];
    rects[count] = spare;
  }
}
