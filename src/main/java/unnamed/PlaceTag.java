/*
 * Text field character definition. readDefinition decodes a bit-packed record into font, paragraph
 * and fill settings, builds the text layout in children and computes it against bounds.
 * createInstance makes TextFieldObject instances, and onAttach draws the layout through a
 * RenderNode. The second constructor builds the same kind of layout from a string and an optional
 * style.
 */
package unnamed;

public final class PlaceTag extends NamedReference {
  private int maxCharacters;
  public String variableName;
  public DocumentCursor children = new DocumentCursor();
  /**
   * Bit 2 marks a variable name, bit 4 HTML text, and bits 1 and 8 hold inverted record flags.
   */
  private int flags;

  public PlaceTag() {
  }

  public PlaceTag(Rect bounds, String text, TextStyleNode style) {
    this.bounds.set(bounds);
    FontSpec font = new FontSpec();
    Alignment align = new Alignment();
    FillStyle fill;
    (fill = new FillStyle()).setMultilineEnabled(false);
    if (style != null) {
      // Style attributes are merged over the defaults only when a style is given.
      font = style.mergeCharAttrs(font);
      align = style.mergeParaAttrs(align);
    }
    children.addNode(text, font, align, fill);
    children.computeLayout(this.bounds, new ClipBounds());
  }

  public final DisplayObject createInstance(int flags) {
    // Bits 8 and 4 are passed to the instance as its two boolean options.
    return new TextFieldObject(getScriptObject(), this, flags, (this.flags & 8) != 0, (this.flags & 4) != 0);
  }

  public final int readDefinition(RecordReader reader, ObjectTable table) {
    int base = super.readDefinition(reader, table);
    FontSpec font = new FontSpec();
    Alignment align = new Alignment();
    FillStyle fill = new FillStyle();
    this.bounds.readRect(reader);
    // Flag bits start on a byte boundary and must be read in exactly this order.
    reader.resetBits();
    boolean hasName = reader.readBoolean();
    fill.setWordWrapEnabled(reader.readBoolean());
    fill.setMultilineEnabled(reader.readBoolean());
    reader.readBoolean();
    // Stored inverted: bit 1 is set when the record bit is clear.
    flags = BitUtil.setBit(flags, 1, !reader.readBoolean());
    boolean hasSpacing = reader.readBoolean();
    boolean hasClipDepth = reader.readBoolean();
    boolean hasFont = reader.readBoolean();
    reader.readBits(2);
    boolean hasAlign = reader.readBoolean();
    flags = BitUtil.setBit(flags, 8, !reader.readBoolean());
    boolean hasColor = reader.readBoolean();
    reader.readBits(1);
    flags = BitUtil.setBit(flags, 4, reader.readBoolean());
    fill.setEmbedFontsEnabled(reader.readBoolean());
    if (hasFont) {
      // The font id is a 16-bit table index, and the entry must be a TextFont or the cast fails.
      TextFont textFont = (TextFont) table.getEntry(reader.readUShort(), true);
      font.setFontName(textFont.text);
      font.setBold(textFont.isBold());
      font.setItalic(textFont.isItalic());
      font.height = reader.readUShort();
    }
    // One record flag turns on both background and border, setting fill id to -1 and color to
    // 0xFF000000.
    fill.setBackgroundEnabled(hasColor);
    if (hasColor) {
      fill.id = -1;
    }
    fill.setBorderEnabled(hasColor);
    if (hasColor) {
      fill.color = -16777216;
    }
    if (hasSpacing) {
      // An ARGB text color is read when hasSpacing is set.
      font.textColor = ColorUtil.readArgb(reader, true);
    }
    if (hasClipDepth) {
      maxCharacters = reader.readUShort();
    }
    if (hasAlign) {
      align.align = reader.readUByte();
      align.leftMargin = reader.readUShort();
      align.rightMargin = reader.readUShort();
      align.indent = reader.readUShort();
      align.leading = reader.readUShort();
    }
    variableName = reader.readString();
    // An empty variable name becomes null and leaves bit 2 clear, so hasName reports false.
    if (variableName.length() != 0) {
      flags |= 2;
    } else {
      variableName = null;
    }
    if (hasName) {
      String text = reader.readString();
      boolean addNew = true;
      // HTML parsing is tried only when bit 4 is set; when it succeeds, no plain node is added.
      if ((flags & 4) != 0) {
        // Fall back to plain text when the markup cannot be parsed.
        HtmlTextParser parser;
        boolean parseFailed = !(parser = new HtmlTextParser(children, new FontSpec(font), new Alignment(align), new FillStyle(fill), false)).parse(text);
        addNew = parseFailed;
      }
      if (addNew) {
        children.addNode(text, font, align, fill);
      }
    } else {
      // Without initial text, an empty-string node is added.
      children.addNode("", font, align, fill);
    }
    // Layout is computed against the bounds read above, once every node is added.
    children.computeLayout(this.bounds, new ClipBounds());
    return base;
  }

  public final void onAttach(PooledState state) {
    // Draws from offset 0,0 with fresh clip bounds.
    drawChildren(state, 0, 0, children, new ClipBounds());
  }

  private void drawChildren(PooledState state, int x, int y, DocumentCursor cursor, ClipBounds clipBounds) {
    Rect rect = bounds;
    RenderNode node = new RenderNode(0);
    cursor.apply(node, rect, x, y, clipBounds);
    node.render(state);
  }

  public final int getCharacterKind() {
    return 8;
  }

  public final boolean hasName() {
    if ((flags & 2) != 0) {
      return true;
    }
    return false;
  }

  public final FunctionObject getDefault() {
    return Engine.getGlobalScope().getTextFieldConstructor();
  }
}
