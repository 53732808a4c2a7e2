/*
 * Produces one text renderer at a time: addPart builds it when the font found for the pixel size
 * is exactly DeviceFont, and getSurface hands it out once and clears it, as reset does.
 */
package unnamed;

public final class NlCollector extends ParseStep {
  private TextRenderer pendingNode;

  public NlCollector() {
  }

  public final void reset() {
    super.reset();
    this.pendingNode = null;
  }

  public final Surface getSurface() {
    TextRenderer node = this.pendingNode;
    this.pendingNode = null;
    return node;
  }

  public final boolean addPart(TextFont fonts, int index, int value, DisplayItem item, Rect bounds) {
    DeviceFont font;
    if ((font = fonts.getFontFor(MathUtil.twipsToPixels(index))) != null) {
      // Subclasses of DeviceFont are skipped, though addPart still returns true.
      if (font.getClass() == DeviceFont.class) {
        this.pendingNode = new TextRenderer(font, value, item, bounds);
        this.state = 0;
      }
    }

    return true;
  }
}
