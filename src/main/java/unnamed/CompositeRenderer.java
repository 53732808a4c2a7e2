package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the bitmap fills of a shape, one ImageRegionPainter each, unscaled.
 */
public final class CompositeRenderer extends Paintable {

  private ImageRegionPainter[] painters;

  public CompositeRenderer(ImageRegionPainter[] painters) {
    this.painters = painters;
  }

  public final void paint(Graphics g, Rect clipRect, Transform t) {
    for (int i = 0; i < painters.length; i++) {
      painters[i].drawClipped(g, clipRect, t);
    }
  }

  /** The images are drawn unscaled, so only a translation can be handled. */
  public final boolean canHandle(Transform transform) {
    return transform.isIdentity();
  }
}
