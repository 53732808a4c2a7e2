package unnamed;

public final class DrawableElement extends StateTransition
{
  public Rect bounds;
  public int x;
  public int style;
  public TileRef padding;

  /**
   * @param bounds bounds to copy.
   * @param x value passed to the operation selected by style.
   * @param style kind of operation to perform.
   * @param padding tile reference to copy.
   */
  public DrawableElement(Rect bounds, int x, int style, TileRef padding)
  {
    this.bounds = new Rect();
    this.bounds.set(bounds);

    this.x = x;
    this.style = style;

    this.padding = new TileRef();
    this.padding.copyFrom(padding);
  }

  public final Rect getArea()
  {
    int extra = padding.code * 20;
    return new Rect(bounds.left, bounds.top,
        	bounds.right + extra, bounds.bottom + extra);
  }

  public final void apply(DrawContext target, Rect ignored)
  {
    boolean blitting = padding.code > 0;
    final boolean hasEndPassOperation = style != 170;

    SegmentList segments = new SegmentList(blitting ? 1 : 0);
    CodeBlockList bytecode = new CodeBlockList(hasEndPassOperation ? 1 : 0);

    if (blitting)
    {
      segments.add(1, padding.value);
    }

    switch (style)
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
