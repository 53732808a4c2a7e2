/*
 * Records a fill of bounds with an optional border tile and emits them to a DrawContext as one
 * element. The border segment is added only when borderLine.code is positive. backgroundKind 204,
 * 10 or 0 selects the fill call made with x, while 170 sizes the bytecode list to zero. The counts
 * passed to addRange follow those same two checks.
 */
package unnamed;

public final class DrawableElement extends StateTransition
{
  public Rect bounds;
  public int x;
  public int backgroundKind;
  public TileRef borderLine;

  /**
   * @param bounds bounds to copy.
   * @param x value passed to the operation selected by backgroundKind.
   * @param backgroundKind kind of operation to perform.
   * @param borderLine tile reference to copy.
   */
  public DrawableElement(Rect bounds, int x, int backgroundKind, TileRef borderLine)
  {
    this.bounds = new Rect();
    this.bounds.set(bounds);

    this.x = x;
    this.backgroundKind = backgroundKind;

    this.borderLine = new TileRef();
    this.borderLine.copyFrom(borderLine);
  }

  public final Rect getArea()
  {
    // Grows the right and bottom edges by code times 20; for example, code 2 adds 40.
    int extra = borderLine.code * 20;
    return new Rect(bounds.left, bounds.top,
        	bounds.right + extra, bounds.bottom + extra);
  }

  public final void apply(DrawContext target, Rect ignored)
  {
    boolean blitting = borderLine.code > 0;
    final boolean hasEndPassOperation = backgroundKind != 170;

    SegmentList segments = new SegmentList(blitting ? 1 : 0);
    CodeBlockList bytecode = new CodeBlockList(hasEndPassOperation ? 1 : 0);

    if (blitting)
    {
      segments.add(1, borderLine.value);
    }

    switch (backgroundKind)
    {
    case 204:
      bytecode.appendOpaqueFill(x);
      break;
    case 10:
      bytecode.appendOpC(x);
      break;
    case 0:
      bytecode.appendSolidFill(x);
      break;
    }
    target.addElement(segments, bytecode);
    target.addRange(blitting ? 1 : 0, 0, hasEndPassOperation ? 1 : 0);
    target.setClip(bounds);
  }
}
