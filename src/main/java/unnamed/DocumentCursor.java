/*
 * Holds at most one DocumentNode and forwards text-field queries and edits to it. When there is no
 * node, queries return 0, false, empty strings, null or a fresh object, and edits are skipped.
 * Whole-content replacement goes through addNode, which releases the old node first. Range edits
 * go through insertAt, which splits the node at the range ends, hands the middle to a NodeVisitor,
 * and reattaches the result and then the tail. The style-merging edits copy the first paragraph's
 * alignment and character format plus the fill style, and change nothing unless all three exist.
 */
package unnamed;

/**
 * Wraps an optional document node and forwards calls to it.
 */
public final class DocumentCursor
{
  /**
   * Null means no document, and every member below checks it before use.
   */
  private DocumentNode node;

  public final void copyFrom(DocumentCursor other)
  {
    // Without this guard, releasing this node first would also release other.node before it is
    // copied.
    if (other == this)
    {
      return;
    }

    if (node != null)
    {
      node.release();
      node = null;
    }

    if (other.node != null)
    {
      // This cursor holds other.node.copy() rather than other's node; if other has no node, this
      // cursor ends up empty.
      node = other.node.copy();
    }
  }

  public final void computeLayout(Rect available, ClipBounds result)
  {
    if (node != null)
    {
      node.apply(available, result);
    }
  }

  public final void apply(
                      RenderNode pos,
                      Rect available,
                      int userIndex,
                      int end,
                      ClipBounds result)
  {
    if (node != null)
    {
      node.apply(pos, available, userIndex, end, result);
    }
  }

  public final void setRange(int num, int end)
  {
    if (node != null)
    {
      node.setRange(num, end);
    }
  }

  public final int getNodeCount()
  {
    if (node != null)
    {
      return node.count();
    }
    return 0;
  }

  public final String getPlainText()
  {
    if (node != null)
    {
      return node.toPlainText();
    }
    return ""; //$NON-NLS-1$
  }

  public final String getHtmlSource()
  {
    if (node != null)
    {
      return node.value();
    }
    return ""; //$NON-NLS-1$
  }

  public final void setTextArgb(int d)
  {
    // The colour goes in through a TextStyleNode and setStyle, so nothing happens when there is no
    // node.
    TextStyleNode style = new TextStyleNode();
    style.applyColor(new Integer(d));
    setStyle(style);
  }

  public final int getTextArgb()
  {
    if (node != null)
    {
      FontSpec fmt = getFirstFormat();
      if (fmt != null)
      {
        // The colour is read from the first paragraph's character format; 0 is returned when there
        // is no node, paragraph or text.
        return fmt.textColor;
      }
    }
    return 0;
  }

  public final void setFlag(boolean newVal)
  {
    if (node != null)
    {
      node.setFlag(newVal);
    }
  }

  public final boolean isBackgroundShown()
  {
    if (node != null)
    {
      return node.isEmpty();
    }
    return false;
  }

  public final void setBackgroundArgb(int count)
  {
    if (node != null)
    {
      node.setBackgroundArgb(count);
    }
  }

  public final int getBackgroundArgb()
  {
    if (node != null)
    {
      return node.index();
    }
    return 0;
  }

  public final void setBorderShown(boolean flagged)
  {
    if (node != null)
    {
      node.setBorderShown(flagged);
    }
  }

  public final boolean isBorderShown()
  {
    if (node != null)
    {
      return node.isBorderShown();
    }
    return false;
  }

  public final void setBorderArgb(int depth)
  {
    if (node != null)
    {
      node.setBorderArgb(depth);
    }
  }

  public final int getBorderArgb()
  {
    if (node != null)
    {
      return node.depth();
    }
    return 0;
  }

  public final boolean changeMultiline(boolean delta)
  {
    if (node != null)
    {
      // Without a node, the passed value comes back unchanged; otherwise the node's result is
      // returned.
      delta = node.changeMultiline(delta);
    }
    return delta;
  }

  public final void changeEmbedFonts(boolean mode)
  {
    if (node != null)
    {
      node.changeEmbedFonts(mode);
    }
  }

  public final void setDeviceFontScale(int xScale, int yScale)
  {
    if (node != null)
    {
      node.setDeviceFontScale(xScale, yScale);
    }
  }

  public final IntPair getDeviceFontScale()
  {
    if (node != null)
    {
      return node.deviceFontScale();
    }
    // Without a node, a new IntPair is returned rather than null.
    return new IntPair();
  }

  public final boolean usesEmbedFonts()
  {
    if (node != null)
    {
      return node.usesEmbedFonts();
    }
    return false;
  }

  public final boolean changeWordWrap(boolean mode)
  {
    if (node != null)
    {
      mode = node.changeWordWrap(mode);
    }

    return mode;
  }

  public final int measureHeight(Rect testBounds)
  {
    if (node != null)
    {
      return node.countIntersections(testBounds);
    }
    return 0;
  }

  public final int measureWidth(Rect testBounds)
  {
    if (node != null)
    {
      return node.maxHorizontalScroll(testBounds);
    }
    return 0;
  }

  /**
   * Returns startIndex, advanced by the node's count less one when that
   * count is greater than one.
   */
  public final int countIntersections(Rect testBounds, int startIndex)
  {
    int num = startIndex;
    int delta;

    // Example: with startIndex 5, a node count of 3 returns 7, while a count of 0 or 1 returns 5
    // unchanged.
    if (node != null && (delta = node.countIntersections(testBounds, num)) > 1)
    {
      num += (delta - 1);
    }

    return num;
  }

  public final int measureTextHeight()
  {
    if (node != null)
    {
      return node.startIndex();
    }
    return 0;
  }

  public final int measureTextWidth()
  {
    if (node != null)
    {
      return node.widestLineWidth();
    }
    return 0;
  }

  public final void setFrom(String str, DocumentCursor other)
  {
    DocumentNode otherNode;
    NodeInfo res;
    FormattedText text;

    // Nothing changes unless other has a node with a first paragraph that has text. The new node
    // takes str with that paragraph's format and alignment and other's fill style.
    otherNode = other.node;
    if (otherNode != null)
    {
      res = otherNode.firstParagraph();
      if (res != null)
      {
        text = res.text();
        if (text != null)
        {
          addNode(str, text.format, res.align, otherNode.style);
        }
      }
    }
  }

  public final void addNode(String str,
                       FontSpec format,
                       Alignment align,
                       FillStyle style)
  {
    // The previous node is released before the new one replaces it, so the old content is not
    // kept.
    clearNode();

    node = new DocumentNode(str, format, align, style);
  }

  /**
   * Replaces the range start-end with a new node, or sets the node if there
   * is none.
   */
  private void insertNode(int start,
                          int end,
                          FontSpec format,
                          Alignment align,
                          FillStyle style,
                          String str)
  {
    if (node != null)
    {
      // Wrapping the new node in a HandleHolder lets insertAt put it in place of the start-end
      // records.
      insertAt(start, end, new HandleHolder(
          new DocumentNode(str, format, align, style)));
    } else
    {
      node = new DocumentNode(str, format, align, style);
    }
  }
  public final void applyStyleFrom(String str,
                            DocumentCursor other,
                            TextStyleNode style)
  {
    Alignment align;
    FontSpec format;
    FillStyle fillStyle;

    // Unlike insertStyled, the formats come from other and the whole node is replaced through
    // addNode rather than spliced into a range.
    align = other.getFirstAlignment();
    format = other.getFirstFormat();
    fillStyle = other.getFieldSettings();

    if (align != null && format != null && fillStyle != null)
    {
      align = new Alignment(style.mergeParaAttrs(align));
      format = new FontSpec(style.mergeCharAttrs(format));

      addNode(str, format, align, fillStyle);
    }
  }

  /**
   * Inserts a node over front-back, styled from this cursor's current formats.
   */
  public final void insertStyled(int front,
                          int back,
                          TextStyleNode style,
                          String str)
  {
    Alignment align;
    FontSpec format;
    FillStyle fillStyle;

    align = getFirstAlignment();
    format = getFirstFormat();
    fillStyle = getFieldSettings();

    // these fields are mandatory - no character format + no data = no idea what to insert.
    if (align != null && format != null && fillStyle != null)
    {
      align = new Alignment(style.mergeParaAttrs(align));
      format = new FontSpec(style.mergeCharAttrs(format));

      insertNode(front, back, format, align, fillStyle, str);
    }
  }

  /**
   * Inserts an event router for the style at index 0.
   */
  public final void setStyle(TextStyleNode style)
  {
    if (node != null)
    {
      // The style is inserted at index 0; without a node it is dropped.
      EventRouter handle = new EventRouter(style);

      node.insert(handle, 0);
    }
  }

  /**
   * Applies the style to the records front to back.
   */
  public final void setStyleRange(int front, int back, TextStyleNode style)
  {
    FilterWrapper nexus = new FilterWrapper(style);

    // Through insertAt, nothing happens when there is no node or when back is less than front.
    insertAt(front, back, nexus);
  }

  /**
   * Acquires a TextStyleNode from the runtime pool and inserts it at index 0.
   * @return The acquired TextStyleNode, or a new one if none was acquired.
   */
  public final TextStyleNode getWholeFormat()
  {
    TextStyleNode handle;

    if (node != null)
    {
      ArgList arguments = new ArgList(null, 0);
      // The handle comes from the global scope's text-format constructor with an empty argument
      // list. If there is no node or construction yields null, a detached new TextStyleNode is
      // returned and nothing is inserted.
      handle = (TextStyleNode) Engine.getGlobalScope().getTextFormatConstructor().construct(arguments);
      if (handle != null)
      {
        node.insert(handle, 0);

        return handle;
      }
    }

    return new TextStyleNode();
  }

  /**
   * Creates a new TextStyleNode that is applied to the range front-back.
   * @return The created TextStyleNode.
   */
  public final TextStyleNode getRangeFormat(int front, int back)
  {
    if (node != null)
    {
      ArgList arguments = new ArgList(null, 0);
      TextStyleNode handle = (TextStyleNode) Engine.getGlobalScope().getTextFormatConstructor().construct(arguments);
      // The RangeFilter limits the new handle to front-back and is inserted at index 0 of the
      // node.
      RangeFilter range = new RangeFilter(front, back, handle);

      node.insert(range, 0);
      return handle;
    }

    return new TextStyleNode();
  }

  public final FillStyle getFieldSettings()
  {
    if (node != null)
    {
      return node.style;
    }
    return null;
  }

  public final boolean isNull()
  {
    if (node == null)
    {
      return true;
    }
    return false;
  }

  public final boolean isNotNull()
  {
    return isNull() ? false : true;
  }

  /**
   * Returns the first paragraph's alignment, or null when there is no node or first paragraph.
   */
  public final Alignment getFirstAlignment()
  {
    NodeInfo res;

    if (node != null)
    {
      res = node.firstParagraph();
      if (res != null)
      {
        return res.align;
      }
    }
    return null;
  }

  public final FontSpec getFirstFormat()
  {
    NodeInfo res;
    FormattedText text;

    if (node != null)
    {
      res = node.firstParagraph();
      if (res != null)
      {
        text = res.text();
        if (text != null)
        {
          return text.format;
        }
      }
    }
    return null;
  }

  /**
   * Empties the current document node.
   */
  private void clearNode()
  {
    if (node != null)
    {
      node.release();
      node = null;
    }
  }

  /**
   * Used internally to splice out a subrange of records and replace them with
   * the return value from handle.visit.
   */
  private void insertAt(int front, int back, NodeVisitor handle)
  {
    DocumentNode replacement;
    DocumentNode child1;
    DocumentNode child2;

    // Nothing happens without a node or when back is less than front.
    if (node != null && back >= front)
    {
      child1 = node.splitOff(front);
      if (child1 != null)
      {
        // child1 is split again at the offset of back within it; for example, front 2 and back 5
        // split it at 3.
        child2 = child1.splitOff(back - front);
        replacement = handle.visit(child1);
        if (replacement != null)
        {
          // The replacement is attached before the tail so the document order stays intact.
          node.attach(replacement);
        }
        if (child2 != null)
        {
          node.attach(child2);
        }
      } else
      {
        // When splitOff(front) yields null, the visitor gets node.lastChild() instead, and its
        // result is attached.
        replacement = handle.visit(node.lastChild());
        if (replacement != null)
        {
          node.attach(replacement);
        }
      }
    }
  }
}
