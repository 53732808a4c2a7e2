/*
 * Collects a shape as a singly linked list of packed points and, while its fill ranges and
 * segments fit one polygon, hands the points to PolygonRenderer through getSurface. The inherited
 * state is 2 once the shape is rejected, after which every later call answers false. Outside glyph
 * mode the shape must be a single subpath: segments extend the tail relative to it, and landing
 * exactly on the start sets state 0, so any further segment rejects. Between pushTransform and
 * popTransform, points pass through the matrix stack and all contours join one polygon.
 */
package unnamed;

import java.util.Vector;

public final class GridPath
  extends ParseStep {
  private PathNode head;
  private PathNode tail;
  private int pointCount;
  private int fillColor;
  private int fillMode;
  private int gridIndex;
  private boolean hasGrid;
  private Vector outlines;
  private long pen;
  
  /**
   * True only when Class.forName loads that class; any Throwable counts as absent.
   */
  public static boolean hasDirectGraphics() {
    try {
      Class cls;
      if ((cls = Class.forName("com.nokia.mid.ui.DirectGraphics")) != null) {
        return true;
      }
      return false;
    } catch (Throwable e) {
      return false;
    }
  }
  
  public final Surface getSurface() {
    long[] packed = new long[pointCount];
    PathNode node = head;
    for (int i = 0; i < pointCount; i++) {
      packed[i] = node.point;
      node = node.next;
    }
    return new PolygonRenderer(packed, fillMode, gridIndex, hasGrid);
  }
  
  public final void reset() {
    super.reset();
    head = null;
    tail = null;
    pointCount = 0;
    fillMode = 0;
    gridIndex = 0;
    hasGrid = false;
    outlines = null;
  }
  
  /**
   * Accepts a range only with mode 0 and a nonzero cell. The first range fixes the fill: an
   * optional seg entry with code 1 and alpha 255, and a bl cell whose code is 0 or 204. Later
   * ranges must repeat the same grid value and the same cell code and value; any difference sets
   * state 2.
   */
  public final boolean addRange(int index, int mode, int cellIndex) {
    int valid = mode == 0 && cellIndex != 0 ? 1 : 0;
    ShapeFillStyle cell;
    if (outlines != null) {
      // glyphs: all filled with the text colour
      cell = bl.get(1);
      if (fillMode == 0) fillMode = cell.value;
      if (cell.code != 0 || cell.value != fillMode) state = 2;
      return state != 2;
    }
    if (pointCount <= 1) {
      hasGrid = index != 0;
      if (valid != 0 && hasGrid) {
        TileRef ref;
        ref = 
          seg.get(index);
        valid = 
          ref.code == 1 && 
          ColorUtil.getAlpha(ref.value) == 255 ? 1 : 0;
        gridIndex = ref.value;
      }
      if (valid != 0) {

        cell = bl.get(cellIndex);
        fillColor = cell.code;
        if ((valid = fillColor == 0 || 
          fillColor == 204 ? 1 : 0) != 0) {
          fillMode = cell.value;
        }
      }
    } else {
      if (valid != 0 && index != 0) {
        TileRef ref;
        ref = 
          
          seg.get(index);
        valid = 
          hasGrid && 
          ref.code == 1 && 
          ref.value == 
          gridIndex ? 1 : 0;
      }
      if (valid != 0) {

        cell = 
          
          bl.get(cellIndex);
        valid = cell.code == fillColor && 
          fillMode == 
          cell.value ? 1 : 0;
      }
    }
    if (valid == 0) {
      state = 2;
    }
    return state != 2;
  }
  
  /**
   * Repeated calls before any segment only move the start point; a call after the first segment
   * rejects the shape.
   */
  public final boolean moveTo(int x, int y) {
    if (outlines != null) return outlineTo(PackedPoint.pack(x, y), true);
    if (pointCount <= 1 && state != 2) {
      if (pointCount == 0) {
        head = new PathNode(null);
        tail = head;
        pointCount = 1;
      }
      head.point = PackedPoint.pack(x, y);
    } else {
      state = 2;
    }
    return state != 2;
  }
  
  /**
   * Offsets are relative to the tail: a tail at (100, 40) with lineTo(20, -10) adds (120, 30).
   */
  public final boolean lineTo(int dx, int dy) {
    if (outlines != null) return outlineTo(PackedPoint.offset(pen, dx, dy), false);
    if (!canAddPoint()) {
      return false;
    }
    tail.next = new PathNode(null);
    tail.next.point = 
      PackedPoint.pack(
      PackedPoint.getHigh(tail.point) + dx, 
      PackedPoint.getLow(tail.point) + dy);
    tail = tail.next;
    pointCount += 1;
    if (head.point == tail.point) {
      state = 0;
    }
    return true;
  }
  
  public final boolean verticalTo(int delta) {
    if (outlines != null) return outlineTo(PackedPoint.offset(pen, 0, delta), false);
    if (!canAddPoint()) {
      return false;
    }
    tail.next = new PathNode(null);
    tail.next.point = 
      PackedPoint.pack(
      PackedPoint.getHigh(tail.point), 
      PackedPoint.getLow(tail.point) + delta);
    tail = tail.next;
    pointCount += 1;
    if (head.point == tail.point) {
      state = 0;
    }
    return true;
  }
  
  public final boolean horizontalTo(int delta) {
    if (outlines != null) return outlineTo(PackedPoint.offset(pen, delta, 0), false);
    if (!canAddPoint()) {
      return false;
    }
    tail.next = new PathNode(null);
    tail.next.point = 
      PackedPoint.pack(
      PackedPoint.getHigh(tail.point) + delta, 
      PackedPoint.getLow(tail.point));
    tail = tail.next;
    pointCount += 1;
    if (head.point == tail.point) {
      state = 0;
    }
    return true;
  }
  
  public final boolean isBusy() {
    return state != 2;
  }
  
  // glyph outlines: the matrix for the points up to popTransform(), within the matrices taken before
  public final Transform pushTransform() {
    if (outlines == null) outlines = new Vector();
    Transform outline = new Transform();
    outlines.addElement(outline);
    if (state == 0) state = 1;
    return outline;
  }
  
  public final void popTransform() {
    if (outlines == null || outlines.isEmpty()) {
      state = 2;
      return;
    }
    outlines.removeElementAt(outlines.size() - 1);
    // Returns to the first point's column at the current height so the contour closes with a
    // vertical edge.
    if (head != null) addPoint(PackedPoint.pack(PackedPoint.getHigh(head.point), PackedPoint.getLow(tail.point)));
    if (state == 1 && outlines.isEmpty()) state = 0;
  }
  
  // All contours make one polygon filled even-odd: each new contour is reached from the first point's column
  // and left back to it by vertical and horizontal edges, which are passed twice and so cancel out.
  private boolean outlineTo(long point, boolean contour) {
    if (state != 1) {
      state = 2;
      return false;
    }
    // pen keeps the untransformed point, so relative moves accumulate before the matrices apply,
    // innermost matrix first.
    pen = point;
    for (int i = outlines.size() - 1; i >= 0; i--) point = ((Transform) outlines.elementAt(i)).transformPoint(point);
    if (contour && head != null) {
      addPoint(PackedPoint.pack(PackedPoint.getHigh(head.point), PackedPoint.getLow(tail.point)));
      addPoint(PackedPoint.pack(PackedPoint.getHigh(head.point), PackedPoint.getLow(point)));
    }
    addPoint(point);
    return true;
  }
  
  private void addPoint(long point) {
    PathNode node = new PathNode(null);
    node.point = point;
    if (head == null) head = node;
    else tail.next = node;
    tail = node;
    pointCount += 1;
  }
  
  /**
   * A segment needs an established fill or grid, a start point, and state 1.
   */
  private boolean canAddPoint() {
    if (((fillMode == 0) && (gridIndex == 0)) || 
      (pointCount == 0) || (state != 1)) {
      state = 2;
      return false;
    }
    return true;
  }
}
