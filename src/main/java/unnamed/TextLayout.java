package unnamed;

public final class TextLayout {

    /** The current RenderNode instance paired to this layouter. */
    public RenderNode target;
    /** The current PathCursor instance to supply format and segment records. */
    public PathCursor source;
    /** The current FillStyle instance used to build this TextLayout. */
    public FillStyle style;
    /** The Rect instance that shrunk to provide space. */
    public Rect bounds = new Rect();
    /** The Alignment instance that provides spacing value. */
    public Alignment alignment;
    /** The PathCursor instance bound to this layouter. */
    public PathCursor currentSource;
    /** The deferred line that is being processed. */
    public DeferredBuffer lineBuilder = new DeferredBuffer();
    /** The current line slicer. */
    public LineIterator wordIterator = new LineIterator();

    /** This flag is set accordingly to the current line layout. */
    public boolean lineFits;

    public int baseX;
    public int baseY;
    public int firstVisibleLine;
    public int lineWidth;
    public int lineIndex;

    public TextLayout(FillStyle fs) {
        style = fs;
    }

    /**
     * Splits the text of the given source into lines.
     * @param source the text source.
     * @param parent the perimeter constraining the layout space.
     */
    public final LayoutLines layout(PathCursor source, Rect parent) {
        this.source = source;
        LayoutLines lines = null;
        // A null source gives null without touching bounds. The source is cleared afterwards so no
        // cursor is kept.
        if (this.source != null) {
            wordIterator.setSource(this.source);
            setBounds(parent);
            lines = buildLines();
            this.source = null;
        }
        return lines;
    }

    /**
     * Creates a layout holding a single line without cells.
     */
    public static LayoutLines newSingleItem(int length, int ix) {
        LayoutLines lines = new LayoutLines();
        LineEntry line = new LineEntry();
        // ix becomes the baseline and length the line height. One cell is read when drawn, and
        // breakIndex -1 skips the isSet call.
        line.maxBaseline = ix;
        line.spaceCount = 0;
        line.spaceWidth = 0;
        line.cellCount = 1;
        line.totalCellCount = 0;
        line.width = 0;
        line.maxHeight = length;
        line.breakIndex = -1;
        lines.addLine(line, 0);
        return lines;
    }

    /**
     * Renderer helpers
     */
    /*======================================================================*/

    /** The client must call this method before #placeLine until completion. */
    public final void begin(Rect parent, RenderNode me, int rel, int ls, int av, int n) {
        this.setBounds(parent);
        this.firstVisibleLine = n;
        this.lineIndex = 0;
        this.lineWidth = 0;
        // 40 matches the inset applied by setBounds; baseX is then shifted left by av.
        this.baseX = rel + 40;
        this.baseX += -av;
        this.baseY = ls + 40;
        this.target = me;
    }

    /** The client can call this method repeatedly until completion. */
    public final boolean placeLine(LayoutLines lines, PathCursor clips) {
        return fillLine(lines, clips, target);
    }

    private boolean fillLine(LayoutLines lines, PathCursor stream, RenderNode next) {
        Offset offset;
        int elemSpan;
        boolean skipFeature;
        int right;
        int bottom;
        boolean res = true;
        skipFeature = hasLayoutSupport();
        int count = lines.count;
        // When the whole block lies above firstVisibleLine, only lineIndex advances and no cells
        // are read from the stream.
        if (this.lineIndex + count > this.firstVisibleLine) {
            source = stream;
            if (source != null) {
                currentSource = source;
                if (currentSource != null) {
                    bottom = bounds.getHeight() + this.baseY;
                    alignment = source.next().getAlignment();
                    for (int jx = 0; jx < count && res; jx++) {
                        LineEntry line = lines.getLine(jx);
                        // Lines above firstVisibleLine are skipped, but their cells are still read
                        // so the cursor stays in step with the lines.
                        if (this.lineIndex >= this.firstVisibleLine) {
                            elemSpan = alignment.leading + line.maxHeight;
                            // lineWidth holds the vertical offset of the next line, not a width;
                            // right is that line's bottom edge.
                            right = this.lineWidth + this.baseY;
                            right += line.maxHeight;
                            boolean paint = true;
                            // With clipping on, a line past the bottom is skipped, but the first
                            // visible line is always painted.
                            if (skipFeature && this.lineIndex != this.firstVisibleLine
                                    && right > bottom) {
                                paint = false;
                            }
                            if (paint) {
                                offset = computeOffset(alignment, line, jx == 0);
                                drawItem(next, line, jx == count - 1,
                                        offset.lineStartX, offset.justifySpace);
                            } else {
                                skipItem(line);
                            }
                            // The offset grows by line height plus leading. Once it passes the
                            // bounds height the call returns false and the rest of the block is
                            // not visited.
                            this.lineWidth += elemSpan;
                            if (this.lineWidth > bounds.getHeight()) {
                                // stops once the visible height is filled
                                res = false;
                            }
                        } else {
                            skipItem(line);
                        }
                        this.lineIndex++;
                    }
                    currentSource = null;
                }
                source = null;
            }
        } else {
            this.lineIndex += count;
        }
        return res;
    }

    private void drawItem(RenderNode next, LineEntry line, boolean isLastLine, int x,
            int gutter) {
        int lastGutter = 0;
        int left = this.baseX + x;
        int top = this.baseY + this.lineWidth;
        boolean justify = false;
        if (alignment.align == 3
                && !isLastLine && line.spaceCount != 0) {
            // spreads the free width over the gaps, the last cell takes the rest
            int gutterIncrement = gutter / line.spaceCount;
            // Example: 10 units over 3 gaps gives 3 per gap and 4 for the last, so the total stays
            // 10.
            lastGutter = gutter - (line.spaceCount - 1) * gutterIncrement;
            gutter = gutterIncrement;
            justify = true;
        }
        int id = line.cellCount;
        for (int jx = 0; jx < id; jx++) {
            // for each segment in sequence
            if (jx == id - 1) {
                // The last cell calls isSet with the break index before it is read; -1 skips this.
                if (line.breakIndex >= 0) {
                    currentSource.isSet(line.breakIndex);
                }
                gutter = lastGutter;
            }
            Cell cell = currentSource.next();
            Rect cellBounds = new Rect(cell.getBounds());
            int w = cellBounds.getWidth();
            int y = top + (line.maxBaseline - cell.getHeight());
            int actualWidth = w;
            // Only cells with flag 2 take the extra gutter.
            if (justify && (cell.getFlags() & 2) != 0) {
                actualWidth += gutter;
            }
            cell.paint(next, left, y, actualWidth, this.lineIndex, false);
            left += actualWidth;
            currentSource.current();
        }
        // Cells counted in totalCellCount are read without painting.
        for (int jx = 0; jx < line.totalCellCount; jx++) {
            currentSource.current();
        }
    }

    private void skipItem(LineEntry line) {
        // Mirrors drawItem so skipped and drawn lines read the same number of cells.
        int id = line.cellCount;
        for (int jx = 0; jx < id; jx++) {
            if (jx == id - 1) {
                boolean res = line.breakIndex >= 0;
                if (res) {
                    currentSource.isSet(line.breakIndex);
                }
            }
            // skips this cell that is not visible on this line
            currentSource.current();
        }
        for (int jx = 0; jx < line.totalCellCount; jx++) {
            currentSource.current();
        }
    }

    private Offset computeOffset(Alignment ref, LineEntry line, boolean firstLine) {
        Offset ret = new Offset(this, null);
        int lw = bounds.getWidth();// line width
        // calculates padding and diff
        int diff = lw;
        // absolute indentation is the fixed shift of the first line of a paragraph
        int absoluteIndent = firstLine ? alignment.indent : 0;
        // line indentation is the shift performed in the whole paragraph
        int lineIndent = alignment.leftMargin;
        // both margins together
        int linePadding = lineIndent + alignment.rightMargin;
        diff -= linePadding + absoluteIndent;
        // Right alignment (1): width 1000, margins 20 and 30, first-line indent 50 and line width
        // 400 give diff 900 and start 570, so the line ends at 970, 30 short of the edge. Case 0
        // is left, 2 is centred, 3 starts left and passes the free width to drawItem as
        // justifySpace.
        switch (ref.align) {
            case 0:
                ret.lineStartX = (absoluteIndent + lineIndent);
                break;
            case 1:
                ret.lineStartX = diff - line.width;
                ret.lineStartX += lineIndent + absoluteIndent;
                break;
            case 2:
                ret.lineStartX = (diff + absoluteIndent - line.width) / 2;
                ret.lineStartX += lineIndent;
                break;
            case 3:
                ret.lineStartX = (absoluteIndent + lineIndent);
                ret.justifySpace = diff - line.width;
                break;
        }
        return ret;
    }

    private LayoutLines buildLines() {
        // No content gives null rather than an empty LayoutLines.
        if (!this.wordIterator.hasContent()) {
            // Zero lines to process
            return null;
        }
        LayoutLines lines = new LayoutLines();
        alignment = source.next().getAlignment();
        int alignmentExtraSpace = alignment.leading;
        Span range = computeRange();
        wordIterator.setLineWidths(range.start, range.end);
        // performs the word wrap, the word does not break
        while (wordIterator.hasMore) {
            layoutWords();
            // lineFits stays true only when the words ran out, so the last line gets no leading
            // and every other line gets alignment.leading.
            lines.addLine(lineBuilder.copy(), lineFits ? 0 : alignmentExtraSpace);
        }
        return lines;
    }

    private void layoutWords() {
        boolean forward = wordIterator.paragraphStart;
        // Only the first line of a paragraph takes the indent.
        lineBuilder.configure(bounds.getWidth(), forward ? alignment.indent : 0, alignment.leftMargin,
                alignment.rightMargin, style.isWordWrap());
        this.lineFits = true;
        while (wordIterator.hasMore) {
            if (!lineBuilder.append(wordIterator.current, wordIterator.currentWidth)) {
                this.lineFits = false;
                break;
            }
            wordIterator.advance();
        }
        lineBuilder.flush();
    }

    private void setBounds(Rect parent) {
        this.bounds = parent;
        this.bounds = inset(bounds);
    }

    private Span computeRange() {
        Span range = new Span(this, null);
        if (style.isWordWrap()) {
            range.start = bounds.getWidth()
                    - (alignment.leftMargin + alignment.rightMargin);
            // Example: width 1000, margins 20 and 30, indent 50 give 950 and 900.
            range.end = range.start - alignment.indent;
        } else {
            // Without word wrap both widths are Integer.MAX_VALUE, an effectively unbounded line.
            range.start = Integer.MAX_VALUE;
            range.end = Integer.MAX_VALUE;
        }
        return range;
    }

    /**
     * Shrinks the rectangle by the text margins.
     * @param bounds
     */
    public static Rect inset(Rect bounds) {
        // The 40 here matches the offset added in begin and the 80 in remainingSpace.
        return bounds.grow(-40, -40);
    }

    /** Tells whether lines below the visible area are left undrawn. */
    public static boolean hasLayoutSupport() {
        return Engine.getOptions().isClipping();
    }

    public static int remainingSpace(int margins, Rect bounds) {
        int lineWidth;
        int remainingSpace = 0;
        lineWidth = bounds.getWidth() - 80;
        // Returns how far the margins exceed the usable width, 0 when they fit. Example: width 200
        // leaves 120, so margins of 150 give 30.
        if (lineWidth < margins) {
            remainingSpace = margins - lineWidth;
        }
        return remainingSpace;
    }

    /**
     * Drops the render target.
     */
    public final void release() {
        this.target = null;
    }
}
