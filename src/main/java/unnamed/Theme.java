package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The image of an off-screen surface (ImageBuffer), handed out as the surface's image task.
 */
public final class Theme extends CachedImage {

  private Image kept;
  public boolean transparent;

  public Theme(Image image, boolean transparent) {
    super(false, null);
    this.kept = image;
    this.transparent = transparent;
  }

  /** The kept image; a transparent surface's copy has its key colour (0xFF00FF, the background MovieClip.renderBackground gives a cached clip) cleared. */
  public final Image createImage() {
    if (!transparent || kept == null) {
      return kept;
    }
    int w = kept.getWidth();
    int h = kept.getHeight();
    int[] argb = new int[w * h];
    kept.getRGB(argb, 0, w, 0, 0, w, h);
    for (int i = 0; i < argb.length; i++) {
      if ((argb[i] & 0xFFFFFF) == 0xFF00FF) {
        argb[i] = 0;
      }
    }
    return Image.createRGBImage(argb, w, h, true);
  }

  /** Drops the image. */
  public final void dispose() {
    kept = null;
    image = null;
  }
}
