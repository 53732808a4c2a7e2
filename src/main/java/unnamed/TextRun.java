package unnamed;

/**
 * Represents a particular text-style combination.
 */
public final class TextRun extends Cell
{
    /** Layout flags for this text element */
    public int flags = 0;

    /** The paragraph format (alignment, margins, indent, leading) */
    public Alignment paragraphFormat;

    /** Font specified for this text element */
    public FontSpec font;

    /** Fill style for this text element */
    public FillStyle style;

    /** Offset from the beginning of the source of this text */
    public int start;

    /** Index in the whole document of the first character of the source */
    public int offset;

    /** Number of characters from the source to write */
    public int length;

    /** Source data */
    public String text;

    /** Bounding box of the actual measured text */
    public Rect bounds = new Rect();

    /** Preferred height of the text element */
    public int height;

    /** Selected range applied to this text */
    public ClipBounds wrapper;

    /**
     * Get the fill style to use.
     *
     * @return the fill style of this text element
     */
    public final FillStyle getStyle()
    {
        return style;
    }

    /**
     * Get the total height of the text element.
     *
     * @return the highest character in the text element
     */
    public final int getHeight()
    {
        return height;
    }

    /**
     * Get the total bounding box of the text element.
     *
     * @return bounding rect of the text element
     */
    public final Rect getBounds()
    {
        return bounds;
    }

    /**
     * Get the paragraph format of the text element.
     *
     * @return the paragraph format
     */
    public final Alignment getAlignment()
    {
        return paragraphFormat;
    }

    /**
     * Get flags for this text run.
     *
     * @return flags for this text run
     */
    public final int getFlags()
    {
        return flags;
    }

    /**
     * Set the number of characters in this run and remeasure it.
     *
     * @param width the new number of characters
     * @return true if the value was accepted
     */
    public final boolean setCharCount(int width)
    {
        // A negative count is rejected and leaves the run unchanged.
        if (width >= 0)
        {
            length = width;
            layout();
            return true;
        }

        return false;
    }

    /**
     * Restrict the size of this text run to be the given number of pixels
     * wide.  At least one character is always kept.
     *
     * @param lengths the width to fit the text element to
     * @return the new number of characters in the run
     */
    public final int fitToWidth(int lengths)
    {
        // An empty run is left as it is and returns 0.
        if (length != 0)
        {
            length = findBreak(lengths);

            // ensure that we do have at least one character in the run
            if (length == 0)
            {
                // The run keeps one character even if that character alone is wider than the
                // limit.
                length = length + 1;
            }

            // remeasure and replace
            layout();
        }

        return length;
    }

    /**
     * Find how many characters of the run fit within the given width.
     */
    private int findBreak(int pix)
    {
        // Measure the length of the entire string, if it fits
        // define its length as max.
        Point size = measure(text, start, length);

        // If the whole run fits, no search is needed.
        if (size.x <= pix)
        {
            return length;
        }

        // Binary search by measuring the characters on boths sides of the
        // midpoint and then continue with the half which is overflowing
        int min = 0;
        // Invariant: measure(min) fits and measure(max) overflows. min starts at 0, which is taken
        // to fit.
        int max = length;
        int mid = (max + min) / 2;
        Point mp = measure(text, start, mid);
        int m = mp.x;

        // The loop ends with min being the largest count that fits. With 10 px per character, 8
        // characters and a 35 px limit, the result is 3.
        while (max - min > 1)
        {
            // Search in the end part of the string
            while (max - min > 1 && m > pix)
            {
                max = mid;
                mid = (max + min) / 2;
                mp = measure(text, start, mid);
                m = mp.x;
            }
            // Search in the beginning part of the string
            while (max - min > 1 && m <= pix)
            {
                min = mid;
                mid = (max + min) / 2;
                mp = measure(text, start, mid);
                m = mp.x;
            }
        }

        // Return the first character which overflows
        return min;
    }

    /**
     * Measure a piece of text with the current font.
     */
    private Point measure(String s, int start, int len)
    {
        Point p = new Point();
        int style = this.style.yScale;

        // Null or empty text measures the separator only to get its height; the width is forced to
        // 0.
        if (s == null || len <= 0)
        {
            int size = font.getScaled(style);
            TextFont tf = font.getFontOrCache(this.style.isEmbedFontsEnabled(), style);
            if (tf != null)
            {
                tf.measureText(TextUtil.getSeparator(), 0, TextUtil.getSeparator().length(), size, p);
            }
            else
            {
                p.y = 0;
            }

            p.x = 0;
        }
        else
        {
            TextFont tf = font.getFontOrCache(this.style.isEmbedFontsEnabled(), style);
            if (tf != null)
            {
                tf.measureText(s, start, len, font.getScaled(style), p);
            }
            else
            {
                // With no font available, the size is zero.
                p.x = 0;
                p.y = 0;
            }
        }

        return p;
    }

    /**
     * Estimate the length of the string of text remaining in the string source
     * and store inside this TextRun.  This method will set the text position
     * so that the next call to advance() will advance to the next element.
     */
    private void measureText()
    {
        if (text == null)
        {
            return;
        }

        // clear any old data
        flags &= ~0x7e;
        // The mask above clears bits 0x02 to 0x40, including the 0x08 selection bit. Other bits
        // are kept.
        length = 0;

        // nothing to measure
        int position = start;
        if (text.length() <= position)
        {
            return;
        }

        // handle newline characters immediatly - only running one at a time
        char cursor = text.charAt(position);
        if (TextUtil.isNewline(cursor))
        {
            // A newline is always its own one-character run. Bit 0x04 is set for both newline runs
            // and space runs, bit 0x20 only for newlines.
            flags |= 0x04;
            flags |= 0x20;
            length = 1;
        }
        else
        if (TextUtil.isSpace(cursor))
        {
            flags |= 0x04;
            flags |= 0x02;

            // Walk the string looking for some space.
            // length must be at least 1
            do
            {
                length++;
                position++;
            }
            while (position < text.length() && TextUtil.isSpace(text.charAt(position)));

            // End of line ends here
            if (position >= text.length() || TextUtil.isNewline(text.charAt(position)))
            {
                // Bit 0x40 marks a run that is followed by a newline or by the end of the text.
                flags |= 0x40;
            }
        }
        else
        {
            // Must detect characters that end words
            do
            {
                length++;
                position++;
            }
            while (position < text.length() && !(TextUtil.isSpace((cursor = text.charAt(position))) || TextUtil.isNewline(cursor)));

            // End of line ends here
            if (position == text.length() || TextUtil.isNewline(cursor))
            {
                // After the loop, cursor holds the last character read. It is a newline only if
                // that newline stopped the word.
                flags |= 0x40;
            }
        }
    }

    /**
     * Set the text to display for this run.
     *
     * @param val the new text to display
     * @param wrapper the selected range applied to the text
     */
    public final void setText(String val, ClipBounds wrapper)
    {
        // just use the text directly
        this.text = val;
        // Measuring always restarts from the first character.
        this.start = 0;

        // measure the text to display and update any formatting information
        this.wrapper = wrapper;
        measureText();
        layout();
    }

    /**
     * Set the selected flag for the run.  When this is set to true the run
     * will be forced to become empty.
     *
     * @param enable enable selection mode for this text run
     */
    public final void setSelected(boolean enable)
    {
        if (enable)
        {
            // This replaces all flags rather than adding 0x08.
            flags = 0x8;
            length = 0;
            layout();
        }
        else
        {
            flags &= ~0x8;
        }
    }

    /**
     * Advance to the next word of the text and measure it.
     *
     * @return true if there is another word to process
     */
    public final boolean advance()
    {
        if (text == null)
        {
            return false;
        }

        // Skip over the current run
        start += length;
        // start moves past the current run. At the end of the text, text becomes null, so later
        // calls return false and isEmpty reports true.
        if (start < text.length())
        {
            measureText();
            layout();
            return true;
        }
        else
        {
            text = null;
            return false;
        }
    }

    /**
     * Indicate that this text run contains no actual text and is just a format
     * marker.
     *
     * @return true if this text element contains degenerate data
     */
    public final boolean isEmpty()
    {
        return (text == null || text.length() == 0);
    }

    /**
     * Paint a text element into a render node at the given location.  The
     * selected range is painted as a separate entry.
     *
     * @param node the text tree node to add to
     * @param x the horizontal location of the upper-left corner
     * @param y the vertical location of the upper-left corner
     * @param width the width of the box to clip the word to
     * @param base the baseline passed on to the node
     * @param ws only paint runs that end a line
     */
    public final void paint(RenderNode node, int x, int y, int width, int base, boolean ws)
    {
        // Ignore blank word objects
        if (length == 0 || (ws && (flags & 0x40) == 0))
        {
            // Zero-length runs are never painted. With ws set, only runs flagged 0x40 are painted.
            return;
        }

        boolean hit = false;
        if (wrapper != null && wrapper.hasSelection)
        {
            // The selection is given in whole-document indexes; subtracting offset converts it to
            // indexes into text.
            int first = wrapper.selectionStart - offset;
            int last = wrapper.selectionEnd - offset;

            // see if we are hitting the region at all
            if (start < last && (start + length) > first && first != last)
            {
                // Reached only when [start, start + length) overlaps [first, last) and the
                // selection is not empty.
                hit = true;

                // see if we have to split the run
                if (first <= start && last >= (start + length))
                {
                    // the entire run is selected
                    node.addEntry(
                        text, start, length,
                        new Rect(x, y, (x + width), (y + bounds.getHeight())),
                        base, hit, (flags & 0x04) != 0, font);
                }
                else
                {
                    // the hard one!  We have to carve this run up by hand.
                    int width1;
                    Point size;

                    int pos = start;
                    int end = start + length;
                    String text = this.text;
                    int rem = width;

                    // paint the part before the selection first
                    if (first > pos)
                    {
                        int length2 = first - pos;
                        size = measure(text, pos, length2);
                        node.addEntry(text, pos, length2, new Rect(x, y, (x + size.x), (y + size.y)), base, false, (flags & 0x04) != 0, font);

                        // remove the width of this part of the run from the total width
                        rem = rem - size.x;
                        x += size.x;
                        pos = pos + length2;
                    }

                    // this is the selected region!
                    width1 = last < end ? last - pos : end - pos;
                    size = measure(text, pos, width1);
                    // The last piece always takes the remaining width, so the pieces add up to
                    // width. With width 50, a 12 px prefix and a 20 px selection, the tail gets
                    // 18.
                    boolean fw = pos + width1 == end;
                    if (fw)
                    {
                        size.x = rem;
                    }
                    node.addEntry(text, pos, width1, new Rect(x, y, (x + size.x), (y + size.y)), base, hit, (flags & 0x04) != 0, font);
                    pos = pos + width1;
                    x = x + size.x;
                    rem = rem - size.x;
                    
                    // paint the rest of the run after the selection
                    if (!fw)
                    {
                        int length2 = end - pos;
                        size = measure(text, pos, length2);
                        size.x = rem;
                        node.addEntry(text, pos, length2, new Rect(x, y, (x + size.x), (y + size.y)), base, false, (flags & 0x04) != 0, font);
                    }
                }
            }
        }

        // if we are not a clipped region plot the single text run straight
        if (!hit)
        {
            node.addEntry(
                text, start, length,
                new Rect(x, y, (x + width), (y + bounds.getHeight())),
                base, hit, (flags & 0x04) != 0, font);
        }
    }

    /** Calculate dimensions of the text. */
    private void layout()
    {
        Point bottomRight = measure(text, start, length);

        bounds = new Rect(0, 0, bottomRight.x, bottomRight.y);
        FillStyle style = this.style;

        int size = style.yScale;
        TextFont tf = this.font.getFontOrCache(style.isEmbedFontsEnabled(), size);

        if (tf != null)
        {
            // height is the font ascent, not the measured bounds height.
            this.height = tf.measureAscent(font.getScaled(size));
        }
        else
        {
            this.height = 0;
        }
    }
}
