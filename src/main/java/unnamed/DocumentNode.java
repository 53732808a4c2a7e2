package unnamed;

import java.util.Vector;

/**
 * The whole text of one text field: its paragraphs (NodeInfo) and the field settings (FillStyle). Lays the
 * paragraphs out in lines through TextLayout, keeping the lines of each paragraph until it changes, draws
 * them into a RenderNode and answers the scroll and size metrics.
 */
public final class DocumentNode {
	/** The field settings. */
	public FillStyle style;
	private Vector paragraphs = new Vector();
	/** The box of the last layout (what lines are laid out in when they are wanted again). */
	private Rect layoutBounds;

	/** A document holding text in one format: a paragraph for each line break. The arguments are copied. */
	public DocumentNode(String text, FontSpec format, Alignment align, FillStyle style) {
		this.style = new FillStyle(style);
		if (text == null) {
			text = "";
		}
		int length = text.length();
		int start = 0;
		// do-while: empty text still gives one empty paragraph.
		do {
			int end = start;
			while (end < length && !TextUtil.isNewline(text.charAt(end))) {
				end++;
			}
			if (end < length) {
				// The break stays at the end of its paragraph's text. Example: "a\r\nb" gives the
				// paragraphs "a\r\n" and "b".
				char first = text.charAt(end++);
				// a CR LF or LF CR pair is one break
				if (end < length && first != text.charAt(end)
						&& (text.charAt(end) == '\n' || text.charAt(end) == '\r') && (first == '\n' || first == '\r')) {
					// Only two different break characters count as one break, so "\n\n" still
					// makes two paragraphs.
					end++;
				}
			}
			NodeInfo paragraph = new NodeInfo(align);
			paragraph.append(new FormattedText(text, start, end - start, format));
			paragraphs.addElement(paragraph);
			start = end;
		} while (start < length);
	}

	private DocumentNode(FillStyle style) {
		this.style = new FillStyle(style);
	}

	private NodeInfo paragraph(int index) {
		return (NodeInfo) paragraphs.elementAt(index);
	}

	/** Drops the content. */
	public final void release() {
		paragraphs.removeAllElements();
		layoutBounds = null;
	}

	/** A deep copy. */
	public final DocumentNode copy() {
		DocumentNode copy = new DocumentNode(style);
		for (int i = 0; i < paragraphs.size(); i++) {
			copy.paragraphs.addElement(paragraph(i).copy());
		}
		return copy;
	}

	/** The first paragraph. */
	public final NodeInfo firstParagraph() {
		// Null after release().
		return paragraphs.isEmpty() ? null : paragraph(0);
	}

	/** Walks the document: each paragraph (kind 1) after its runs (kind 2). */
	public final boolean insert(TokenFilter visitor, int kind) {
		for (int i = 0; i < paragraphs.size(); i++) {
			// Stops and returns false at the first paragraph that returns false. Each paragraph is
			// visited with kind 1.
			if (!paragraph(i).accept(visitor, 1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Cuts the document at a character: this keeps the text before it, the rest is returned (null when the
	 * character is past the end).
	 */
	public final DocumentNode splitOff(int index) {
		int start = 0;
		for (int i = 0; i < paragraphs.size(); i++) {
			NodeInfo paragraph = paragraph(i);
			int length = paragraph.length();
			// index falls inside this paragraph. Example: with paragraphs of 3 and 4 characters,
			// index 5 splits the second at 2.
			if (index < start + length) {
				DocumentNode tail = new DocumentNode(style);
				// For a split inside the paragraph, its tail opens the returned document and the
				// kept head stays here.
				if (index > start) {
					tail.paragraphs.addElement(paragraph.splitAt(index - start));
					i++;
				}
				// Every later paragraph moves, in order, to the returned document.
				while (paragraphs.size() > i) {
					tail.paragraphs.addElement(paragraphs.elementAt(i));
					paragraphs.removeElementAt(i);
				}
				return tail;
			}
			start += length;
		}
		// An index at or past count() returns null and changes nothing.
		return null;
	}

	/** Joins other onto the end of this document. */
	public final void attach(DocumentNode other) {
		// Nothing is joined when other has no paragraphs, or when it has no characters and this
		// document has paragraphs.
		if (other.paragraphs.isEmpty() || (!paragraphs.isEmpty() && other.count() == 0)) {
			return;
		}
		int i = 0;
		// When the last paragraph absorbs other's first paragraph, that paragraph is not added
		// again.
		if (!paragraphs.isEmpty() && paragraph(paragraphs.size() - 1).merge(other.paragraph(0))) {
			i = 1;
		}
		for (; i < other.paragraphs.size(); i++) {
			paragraphs.addElement(other.paragraphs.elementAt(i));
		}
		// other is left empty; its paragraphs now belong to this document.
		other.paragraphs.removeAllElements();
	}

	/** An empty document in the format of the end of this one. */
	public final DocumentNode lastChild() {
		DocumentNode end = new DocumentNode(style);
		if (!paragraphs.isEmpty()) {
			NodeInfo last = paragraph(paragraphs.size() - 1);
			NodeInfo paragraph = new NodeInfo(last.align);
			// An empty run carrying the last format of the document.
			paragraph.append(new FormattedText(null, 0, 0, last.lastFormat()));
			end.paragraphs.addElement(paragraph);
		}
		return end;
	}

	/** Number of characters. */
	public final int count() {
		int count = 0;
		for (int i = 0; i < paragraphs.size(); i++) {
			count += paragraph(i).length();
		}
		return count;
	}

	/** The plain text. */
	public final String toPlainText() {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < paragraphs.size(); i++) {
			paragraph(i).writeText(out);
		}
		return out.toString();
	}

	/** The HTML text. */
	public final String value() {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < paragraphs.size(); i++) {
			paragraph(i).writeHtml(out);
		}
		return out.toString();
	}

	/** The lines of the paragraphs that hold characters start to end must be laid out again. */
	public final void setRange(int start, int end) {
		int first = 0;
		for (int i = 0; i < paragraphs.size(); i++) {
			NodeInfo paragraph = paragraph(i);
			int last = first + paragraph.length();
			// Both ends are inclusive. Example: paragraphs 0 to 5 and 5 to 9 with range 5 to 5
			// both lose their lines.
			if (first <= end && last >= start) {
				paragraph.lines = null;
			}
			first = last;
		}
	}

	private void relayout() {
		for (int i = 0; i < paragraphs.size(); i++) {
			paragraph(i).lines = null;
		}
	}

	/** Background. */
	public final void setFlag(boolean on) {
		style.setBackgroundEnabled(on);
	}

	public final boolean isEmpty() {
		return style.isBackgroundEnabled();
	}

	/** Background colour. */
	public final void setBackgroundArgb(int argb) {
		style.id = argb;
	}

	public final int index() {
		return style.id;
	}

	/** Border. */
	public final void setBorderShown(boolean on) {
		style.setBorderEnabled(on);
	}

	public final boolean isBorderShown() {
		return style.isBorderEnabled();
	}

	/** Border colour. */
	public final void setBorderArgb(int argb) {
		style.color = argb;
	}

	public final int depth() {
		return style.color;
	}

	/** Sets multiline; returns the old value. */
	public final boolean changeMultiline(boolean on) {
		boolean old = style.isMultiline();
		// Unlike word wrap, changing multiline keeps the laid-out lines.
		style.setMultilineEnabled(on);
		return old;
	}

	/** Sets word wrap; returns the old value. */
	public final boolean changeWordWrap(boolean on) {
		boolean old = style.isWordWrap();
		// Lines are dropped only on an actual change.
		if (old != on) {
			style.setWordWrapEnabled(on);
			relayout();
		}
		return old;
	}

	/** Embedded fonts. */
	public final void changeEmbedFonts(boolean on) {
		if (style.isEmbedFontsEnabled() != on) {
			style.setEmbedFontsEnabled(on);
			relayout();
		}
	}

	public final boolean usesEmbedFonts() {
		return style.isEmbedFontsEnabled();
	}

	/** The scale device fonts are measured at (16.16). */
	public final void setDeviceFontScale(int xScale, int yScale) {
		style.xScale = xScale;
		style.yScale = yScale;
	}

	public final IntPair deviceFontScale() {
		IntPair scale = new IntPair();
		scale.first = style.xScale;
		scale.second = style.yScale;
		return scale;
	}

	/** Breaks every paragraph into lines for the box. */
	public final void apply(Rect bounds, ClipBounds selection) {
		layoutBounds = new Rect(bounds);
		// All lines are dropped first, so every paragraph is laid out for the new box.
		relayout();
		int start = 0;
		for (int i = 0; i < paragraphs.size(); i++) {
			NodeInfo paragraph = paragraph(i);
			linesOf(paragraph, bounds, selection, start);
			// start is each paragraph's character offset in the whole text, used for the
			// selection.
			start += paragraph.length();
		}
	}

	private LayoutLines linesOf(NodeInfo paragraph, Rect bounds, ClipBounds selection, int start) {
		// Kept lines are reused. With null bounds nothing is laid out and lines may stay null.
		if (paragraph.lines == null && bounds != null) {
			paragraph.lines = new TextLayout(style).layout(new NodeIterator(paragraph, selection, start, style), bounds);
		}
		return paragraph.lines;
	}

	/** Draws the lines from line scroll on, moved left by hscroll (twips), into node. */
	public final void apply(RenderNode node, Rect bounds, int scroll, int hscroll, ClipBounds selection) {
		node.owner = style;
		node.extendBounds(bounds);
		// A draw before any layout records this box, so later metrics use it.
		if (layoutBounds == null) {
			layoutBounds = new Rect(bounds);
		}
		TextLayout layout = new TextLayout(style);
		layout.begin(bounds, node, 0, 0, hscroll, scroll);
		int start = 0;
		for (int i = 0; i < paragraphs.size(); i++) {
			NodeInfo paragraph = paragraph(i);
			LayoutLines lines = linesOf(paragraph, bounds, selection, start);
			// When placeLine returns false, drawing ends and later paragraphs are not placed.
			if (lines != null && !layout.placeLine(lines, new NodeIterator(paragraph, selection, start, style))) {
				break;
			}
			start += paragraph.length();
		}
		layout.release();
	}

	/** Heights (what a line takes up, then the leading below it) of all lines, laid out for bounds. */
	private int[] lineSpans(Rect bounds, boolean withLeading) {
		int total = 0;
		for (int i = 0; i < paragraphs.size(); i++) {
			// Missing lines are laid out here without a selection. Kept lines are reused as they
			// are.
			LayoutLines lines = linesOf(paragraph(i), bounds, null, 0);
			if (lines != null) {
				total += lines.count;
			}
		}
		int[] spans = new int[total];
		int n = 0;
		for (int i = 0; i < paragraphs.size(); i++) {
			LayoutLines lines = paragraph(i).lines;
			for (int j = 0; lines != null && j < lines.count; j++) {
				spans[n++] = withLeading ? lines.getSpan(j) : lines.getLine(j).maxHeight;
			}
		}
		return spans;
	}

	/** The last line the text can be scrolled to (maxscroll - 1). */
	public final int countIntersections(Rect bounds) {
		int[] spans = lineSpans(bounds, true);
		int[] heights = lineSpans(bounds, false);
		// Lines get the box height less 80 twips.
		int visible = bounds.getHeight() - 80;
		int n = spans.length;
		if (n == 0) {
			return 0;
		}
		// The last line counts its height only; earlier lines add height plus leading. Example: 5
		// lines, spans 300, heights 240, visible 620: two fit, result 3.
		int used = heights[n - 1];
		// At least one line always fits, so the result is at most n - 1.
		int fit = 1;
		while (fit < n && used + spans[n - 1 - fit] <= visible) {
			used += spans[n - 1 - fit];
			fit++;
		}
		return n - fit;
	}

	/** How many lines show from line scroll on (bottomScroll is scroll + that). */
	public final int countIntersections(Rect bounds, int scroll) {
		int[] spans = lineSpans(bounds, true);
		int[] heights = lineSpans(bounds, false);
		int visible = bounds.getHeight() - 80;
		int count = 0;
		int y = 0;
		// A negative scroll counts from the first line.
		for (int i = scroll < 0 ? 0 : scroll; i < spans.length; i++) {
			// The first line shown always counts, even when taller than the box.
			if (count > 0 && y + heights[i] > visible) {
				break;
			}
			count++;
			y += spans[i];
		}
		return count;
	}

	/** How far the text can be scrolled sideways (maxhscroll, twips). */
	public final int maxHorizontalScroll(Rect bounds) {
		// Called only so that missing lines get laid out for bounds before the width is read.
		lineSpans(bounds, true);
		return TextLayout.remainingSpace(widestLineWidth(), bounds);
	}

	/** Height of the text (textHeight, twips). */
	public final int startIndex() {
		int height = 0;
		for (int i = 0; i < paragraphs.size(); i++) {
			// Uses the box of the last layout. Before any layout, missing lines stay null and add
			// nothing.
			LayoutLines lines = linesOf(paragraph(i), layoutBounds, null, 0);
			if (lines != null) {
				height += lines.height;
			}
		}
		return height;
	}

	/** Width of the widest line (textWidth, twips). */
	public final int widestLineWidth() {
		int width = 0;
		for (int i = 0; i < paragraphs.size(); i++) {
			LayoutLines lines = linesOf(paragraph(i), layoutBounds, null, 0);
			if (lines != null && lines.width > width) {
				width = lines.width;
			}
		}
		return width;
	}
}
