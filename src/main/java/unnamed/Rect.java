package unnamed;

/**
 * An axis-aligned rectangle in twips, kept as its four edges (left and top inclusive, right and bottom
 * exclusive). A rectangle whose right edge is not past its left edge, or whose bottom edge is not past its
 * top edge, is empty.
 */
public final class Rect {

  /** The empty rectangle; never mutate it. */
  public static final Rect EMPTY = new Rect();

  public int left;
  public int top;
  public int right;
  public int bottom;

  /** An empty rectangle. */
  public Rect() {
  }

  public Rect(Rect other) {
    left = other.left;
    top = other.top;
    right = other.right;
    bottom = other.bottom;
  }

  /** (xMin, yMin, xMax, yMax). */
  public Rect(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public final int getWidth() {
    return right - left;
  }

  public final int getHeight() {
    return bottom - top;
  }

  public final boolean isEmpty() {
    return right <= left || bottom <= top;
  }

  public final void set(Rect other) {
    left = other.left;
    top = other.top;
    right = other.right;
    bottom = other.bottom;
  }

  public final void set(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /** Makes this rectangle empty. */
  public final void clear() {
    left = 0;
    top = 0;
    right = 0;
    bottom = 0;
  }

  /** Grows this rectangle, in place, to hold <code>other</code> as well; returns this. */
  public final Rect union(Rect other) {
    if (other.isEmpty()) {
      return this;
    }
    if (isEmpty()) {
      set(other);
      return this;
    }
    if (other.left < left) {
      left = other.left;
    }
    if (other.top < top) {
      top = other.top;
    }
    if (other.right > right) {
      right = other.right;
    }
    if (other.bottom > bottom) {
      bottom = other.bottom;
    }
    return this;
  }

  /** The common part of this rectangle and <code>other</code>, as a new rectangle (empty when they do not meet). */
  public final Rect intersect(Rect other) {
    int l = left > other.left ? left : other.left;
    int t = top > other.top ? top : other.top;
    int r = right < other.right ? right : other.right;
    int b = bottom < other.bottom ? bottom : other.bottom;
    if (r <= l || b <= t) {
      return new Rect();
    }
    return new Rect(l, t, r, b);
  }

  public final boolean intersects(Rect other) {
    return !isEmpty() && !other.isEmpty()
      && left < other.right && other.left < right
      && top < other.bottom && other.top < bottom;
  }

  /** A new rectangle moved by (dx, dy). */
  public final Rect translate(int dx, int dy) {
    return new Rect(left + dx, top + dy, right + dx, bottom + dy);
  }

  /** A new rectangle moved by a packed (x, y) offset (PackedPoint). */
  public final Rect translated(long offset) {
    return translate(PackedPoint.getHigh(offset), PackedPoint.getLow(offset));
  }

  /** A new rectangle with every edge moved out by dx horizontally and dy vertically (in when negative). */
  public final Rect grow(int dx, int dy) {
    return new Rect(left - dx, top - dy, right + dx, bottom + dy);
  }

  /** Same four edges. */
  public final boolean equals(Object obj) {
    if (!(obj instanceof Rect)) {
      return false;
    }
    Rect other = (Rect) obj;
    return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
  }

  public final int hashCode() {
    return ((left * 31 + top) * 31 + right) * 31 + bottom;
  }

  /** Reads a SWF RECT record: Nbits, then Xmin, Xmax, Ymin, Ymax as signed bit fields. */
  public final void readRect(ByteStream in) {
    in.resetBits();
    int bits = in.readBits(5);
    left = in.readSignedBits(bits);
    right = in.readSignedBits(bits);
    top = in.readSignedBits(bits);
    bottom = in.readSignedBits(bits);
  }
}
