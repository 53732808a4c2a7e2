/*
 * Keeps nested clip rectangles as a linked stack of pooled entries; each push intersects with the
 * top, and current falls back to the base.
 */
package unnamed;

public final class ClipStack {
  private PooledEntry top;
  private Rect base = new Rect();
  
  public final void clear() {
    while (top != null) {
      PooledEntry entry = top;
      top = top.next;
      entry.recycle();
    }
    base.clear();
  }
  
  public final void setBase(Rect rect) {
    base.set(rect);
  }
  
  public final void push(Rect rect) {
    Rect clipped = new Rect(rect);
    if (top != null) {
      // Nested pushes narrow the clip to the overlap with the current top.
      clipped = new Rect(rect.intersect(top.first));
    }
    PooledEntry entry = 
      PooledEntry.obtain(base, clipped);
    entry.next = top;
    top = entry;
  }
  
  public final void pop() {
    if (top != null) {
      PooledEntry entry = top;
      top = top.next;
      entry.recycle();
    }
  }
  
  public final Rect current() {
    Rect result = new Rect(base);
    if (top != null) {
      // Hands back the top entry's own rect, not a copy.
      result = top.first;
    }
    return result;
  }
}
