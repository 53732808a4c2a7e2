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

  public final Image createImage() {
    return kept;
  }

  /** Drops the image. */
  public final void dispose() {
    kept = null;
    image = null;
  }
}
