package unnamed;

/**
 * One fill style of a shape (a SWF FILLSTYLE): a solid colour, a gradient or a bitmap fill.
 * <p>
 * Kinds (<code>code</code>): 0x00 solid; 0x10 linear, 0x12 radial, 0x13 focal radial gradient;
 * 0x40 repeating, 0x41 clipped, 0x42 non-smoothed repeating, 0x43 non-smoothed clipped bitmap;
 * and the player's own kinds 204 (solid drawn opaque) and 10 (set by appendOpC).
 */
public final class ShapeFillStyle {

  /** Fill kind. */
  public int code;

  /** ARGB colour of a solid fill. */
  public int value;

  /** Image task of a bitmap fill (a CachedImage), or null. */
  public Task image;

  /** Bitmap or gradient matrix. */
  public Transform transform;

  /** Gradient control points: ratios (0..255) and ARGB colours. */
  public int[] ratios;
  public int[] colors;

  /** Gradient focal point (8.8 fixed, focal radial gradients only). */
  public int focalPoint;

  /** Reads one FILLSTYLE; the bitmap of a bitmap fill is looked up in <code>table</code>. */
  public final void read(ByteStream in, ObjectTable table, boolean hasAlpha) {
    // Every field is reset first, so a reused object keeps nothing from the style it held before.
    code = in.readUByte();
    value = 0;
    image = null;
    transform = null;
    ratios = null;
    colors = null;
    focalPoint = 0;

    if (code == 0x00) {
      value = ColorUtil.readArgb(in, hasAlpha);
    } else if (code == 0x10 || code == 0x12 || code == 0x13) {
      transform = new Transform();
      transform.load(in);
      // Only the low four bits give the point count, so a gradient has at most 15 points; the
      // upper bits of this byte are dropped.
      int count = in.readUByte() & 0x0F;
      ratios = new int[count];
      colors = new int[count];
      for (int i = 0; i < count; i++) {
        ratios[i] = in.readUByte();
        colors[i] = ColorUtil.readArgb(in, hasAlpha);
      }
      if (code == 0x13) {
        // The focal point is read unsigned and narrowed to short to get the signed 8.8 value. For
        // example, 0xFF80 becomes -128, which is -0.5.
        focalPoint = (short) in.readUShort();
      }
    } else if (code >= 0x40 && code <= 0x43) {
      int id = in.readUShort();
      // Id 0xFFFF means no bitmap. That id, a missing entry or an entry that is not a DrawBase all
      // leave image null while the matrix is still read.
      ClipDefinition def = id != 0xFFFF ? table.getEntry(id, false) : null;
      if (def instanceof DrawBase) {
        image = ((DrawBase) def).getImageTask();
      }
      transform = new Transform();
      transform.load(in);
    }
  }

  /** Solid colour. */
  public final void appendSolidFill(int color) {
    set(0x00, color);
  }

  /** Solid colour drawn opaque. */
  public final void appendOpaqueFill(int color) {
    set(204, ColorUtil.opaque(color));
  }

  /**
   * Kind 10 keeps the colour as given, unlike appendOpaqueFill.
   */
  public final void appendOpC(int color) {
    set(10, color);
  }

  /** Clipped bitmap fill of an image task, one image pixel to one screen pixel. */
  public final void appendBitmapFill(Task task) {
    set(0x41, 0);
    image = task;
    transform = new Transform(0, 0, FixedPoint.TWENTY, FixedPoint.TWENTY);
  }

  /** True for a bitmap fill. */
  public final boolean isBitmapFill() {
    return code >= 0x40 && code <= 0x43;
  }

  /** True when the bitmap repeats (0x40, 0x42), so one copy of the image does not cover the fill. */
  public final boolean isRepeating() {
    return code == 0x40 || code == 0x42;
  }

  /**
   * Clears the gradient, bitmap and focal fields, so a style switched to a solid kind carries no
   * stale data.
   */
  private void set(int kind, int color) {
    code = kind;
    value = color;
    image = null;
    transform = null;
    ratios = null;
    colors = null;
    focalPoint = 0;
  }
}
