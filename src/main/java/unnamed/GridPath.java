package unnamed;

public final class GridPath
  extends ParseStep {
  private PathNode head;
  private PathNode tail;
  private int pointCount;
  private int fillColor;
  private int fillMode;
  private int gridIndex;
  private boolean hasGrid;
  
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
  }
  
  public final boolean addRange(int index, int mode, int cellIndex) {
    int valid = mode == 0 && cellIndex != 0 ? 1 : 0;
    Cell2 cell;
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
  
  public final boolean moveTo(int x, int y) {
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
  
  public final boolean lineTo(int dx, int dy) {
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
  
  private boolean canAddPoint() {
    if (((fillMode == 0) && (gridIndex == 0)) || 
      (pointCount == 0) || (state != 1)) {
      state = 2;
      return false;
    }
    return true;
  }
}
