/*
 * A run of text with its own FontSpec, used as a TextNode. It can be split at a character index,
 * merged with neighbouring runs of the same style, and rendered as text wrapped in a font tag
 * carrying color, pixel size and face. isEmpty treats only null text as empty. An empty string
 * produced by setText therefore still counts as content for merging.
 */
package unnamed;

public final class FormattedText extends TextNode {
    public String text;
    public FontSpec format;
    
    public FormattedText() {
    }
    
    private FormattedText(final String text, final FontSpec source) {
        this.text = text;
        this.format = new FontSpec(source);
    }
    
    /**
     * The second int is a length, not an end index: ("abcdef", 2, 3) gives "cde". A null string or
     * a length of 0 leaves text null.
     */
    public FormattedText(final String nameTable, final int beginIndex, final int endIndex, final FontSpec format) {
        this.format = new FontSpec(format);
        if (nameTable != null && endIndex != 0) {
            this.text = nameTable.substring(beginIndex, beginIndex + endIndex);
        }
    }
    
    /**
     * This run keeps the characters before index and the returned tail gets the rest; "hello"
     * split at 2 leaves "he" and returns "llo". An index at or past the end returns null without
     * changing anything, and index 0 leaves this run with "".
     */
    public final TextNode splitAt(final int index) {
        FormattedText tail = null;
        String text;
        if ((text = this.text) != null && index < text.length()) {
            tail = new FormattedText();
            tail.setText(text, index, text.length());
            tail.format = new FontSpec(format);
            this.setText(text, 0, index);
        }
        return tail;
    }
    
    public final TextNode copy() {
        return new FormattedText(this.text, format);
    }
    
    /**
     * The casts throw ClassCastException when other is a different kind of TextNode.
     */
    public final boolean canMerge(final TextNode other) {
        return format.sameStyle(((FormattedText) other).format) || ((FormattedText) other).isEmpty() || this.isEmpty();
    }
    
    /**
     * Returns true when the runs could be merged, even if other is empty and nothing changes. When
     * this run has no text, it takes other's text and the same FontSpec object. Otherwise other's
     * text is appended and this run's format is kept.
     */
    public final boolean merge(final TextNode textNode) {
        boolean merged = false;
        if (this.canMerge(textNode)) {
            merged = true;
            if (!textNode.isEmpty()) {
                final FormattedText other;
                if ((other = (FormattedText) textNode) != null) {
                    if (this.textLength() == 0) {
                        this.text = other.text;
                        this.format = other.format;
                    }
                    else {
                        other.textLength();
                        final StringBuffer buffer = new StringBuffer(this.text);
                        buffer.append(other.text);
                        this.text = buffer.toString();
                    }
                }
            }
        }
        return merged;
    }
    
    public final boolean accept(final TokenFilter textVisitor, final int position) {
        return textVisitor.accept(this, position);
    }
    
    public final boolean acceptLayout(final EventRouter router, final int position) {
        return router.accept(this, position);
    }
    
    /**
     * Returns "" when the counted length exceeds maxLength or is zero. With tags, the closing tag
     * is inserted at the counted length rather than appended, so a trimmed line break lands after
     * it. For "ab\n" with trimBreak, the result is the open tag, then "ab</font>", then the
     * newline.
     */
    public final String formatLine(final int maxLength, final boolean withTags, final boolean trimBreak) {
        final StringBuffer buffer = new StringBuffer();
        int length;
        if ((length = (withTags ? this.measureLength(trimBreak) : this.getTextLength())) > maxLength || length <= 0) {
            return buffer.toString();
        }
        if (withTags) {
            buffer.append(this.openFontTag());
        }
        buffer.append(this.text);
        if (withTags) {
            final String closeFontTag = closeFontTag();
            buffer.insert(length - closeFontTag.length(), closeFontTag);
        }
        return buffer.toString();
    }
    
    public final boolean endsWithBreak() {
        boolean endsWithBreak = false;
        if (this.text != null && this.text.length() > 0) {
            endsWithBreak = TextUtil.isNewline(this.text.charAt(this.text.length() - 1));
        }
        return endsWithBreak;
    }
    
    public final int getTextLength() {
        if (this.text != null) {
            return this.text.length();
        }
        return 0;
    }
    
    public final boolean isEmpty() {
        if (this.text == null) {
            return true;
        }
        return false;
    }
    
    /**
     * Counts the text, minus a trailing line break when trimBreak is set, plus the lengths of both
     * tags. A run holding only "\r\n" counts 0, and no tag lengths are added.
     */
    public final int measureLength(final boolean trimBreak) {
        int length = 0;
        if (this.text != null && (length = this.text.length()) > 0) {
            if (trimBreak && endsWithBreak()) {
                final int textLength = this.text.length();
                final char last = this.text.charAt(textLength - 1);
                // '\0' stands in for the missing previous character when the text is a single
                // character.
                final char previous = (textLength > 1) ? this.text.charAt(textLength - 2) : '\0';
                --length;
                // a CR LF or LF CR pair counts as a single break
                if ((last == '\n' && previous == '\r') || (last == '\r' && previous == '\n')) {
                    --length;
                }
            }
            if (length > 0) {
                length += this.openFontTag().length() + closeFontTag().length();
            }
        }
        return length;
    }
    
    /**
     * Copies the source's attributes into the existing format object instead of replacing the
     * reference.
     */
    public final void applyFormat(final FontSpec source) {
        format.copyFrom(source);
    }
    
    private int textLength() {
        return this.getTextLength();
    }
    
    /**
     * An empty or inverted range stores "" rather than null.
     */
    private void setText(final String s, final int start, final int end) {
        if (s != null && start < end) {
            this.text = s.substring(start, end);
        }
        else {
            this.text = "";
        }
    }
    
    /**
     * The color is OR-ed with 0x1000000 so the hex string always has seven digits; dropping the
     * first leaves six with leading zeros, so 0xFF becomes "0000FF". The nine characters reserved
     * are the face attribute's seven, its closing quote and the final ">", so the face is added
     * only when the whole tag stays under 125 characters.
     */
    private String openFontTag() {
        final StringBuffer sb;
        (sb = new StringBuffer()).append("<font color=\"#");
        sb.append(Integer.toHexString(0x1000000 | (0xFFFFFF & format.textColor)).substring(1).toUpperCase());
        sb.append("\" size=\"");
        sb.append(MathUtil.twipsToPixels(format.height));
        sb.append("\"");
        if (125 - sb.length() - 9 > format.fontName.length()) {
            sb.append(" face=\"");
            sb.append(format.fontName);
            sb.append("\"");
        }
        sb.append(">");
        return sb.toString();
    }
    
    private static String closeFontTag() {
        return "</font>";
    }
}
