/*
 * Holds mutable text formatting attributes, where zero, false and null mean unset, so one instance
 * can be cleared with reset and refilled from another with copyFrom instead of being reallocated.
 */
package unnamed;

public final class TextFormatState {
    public boolean bold;
    public int fontSize;
    public int leftMargin;
    public boolean italic;
    public int align;
    public int indent;
    public String fontName;
    public String color;
    public String url;
    public String target;
    public String linkId;

    /**
     * Puts every field back to its default, so state from an earlier run of text does not carry
     * over.
     */
    public final void reset() {
        this.bold = false;
        this.fontSize = 0;
        this.leftMargin = 0;
        this.italic = false;
        this.align = 0;
        this.indent = 0;
        this.fontName = null;
        this.color = null;
        this.url = null;
        this.target = null;
        this.linkId = null;
    }

    /**
     * Copies all eleven fields; strings are shared by reference, which is safe only because Java
     * strings are immutable.
     */
    public final void copyFrom(final TextFormatState textFormatState) {
        this.bold = textFormatState.bold;
        this.fontSize = textFormatState.fontSize;
        this.leftMargin = textFormatState.leftMargin;
        this.italic = textFormatState.italic;
        this.align = textFormatState.align;
        this.indent = textFormatState.indent;
        this.fontName = textFormatState.fontName;
        this.color = textFormatState.color;
        this.url = textFormatState.url;
        this.target = textFormatState.target;
        this.linkId = textFormatState.linkId;
    }
}
