/*
 * Holds a text style (font name, height in twips, bold and italic bits of flags, and colour) and
 * hands out TextFont objects for it. font is looked up lazily through Engine.getFont, while
 * cachedFont is a TextFont built for one scale key with a height from getScaled. Changing the
 * name, bold or italic through the setters drops both fonts so they are rebuilt on the next
 * request; writing height or textColor directly does not.
 */
package unnamed;

/*
Implementation of font attributes (type, height, style) for text rendering
*/
public final class FontSpec {

    public int flags;
    public String fontName;
    public int height;
    public TextFont cachedFont, font;
    /**
     * cachedKey is written only when cachedFont is built, and is never copied.
     */
    public int cachedKey, textColor;

    public FontSpec() {
        fontName = "_sans";
        height = MathUtil.pixelsToTwips(TextFont.getDefaultFontHeight());
    }

    public FontSpec(FontSpec copyFrom) {
        // cachedFont is not copied, so each copy builds its own scaled font on first use.
        cachedFont = null;
        font = copyFrom.font;
        fontName = copyFrom.fontName;
        height = copyFrom.height;
        flags = copyFrom.flags;
        textColor = copyFrom.textColor;
    }

    /**
     * Duplicate settings from another font object.
     */
    public final void copyFrom(FontSpec copyFrom) {
        cachedFont = null;
        font = copyFrom.font;
        fontName = copyFrom.fontName;
        height = copyFrom.height;
        flags = copyFrom.flags;
        textColor = copyFrom.textColor;
    }

    private TextFont resolveCached(int key) {
        if (cachedFont == null || !FixedPoint.isEqual(key, cachedKey)) {
            cacheFont(key);
        }
        return cachedFont;
    }

    private void resolveFont() {
        if (font == null && fontName != null) {
            font = Engine.getFont(fontName, (flags & 1) != 0, (flags & 2) != 0);
        }
    }

    public final int getScaled(int key) {
        // The key scales height by key/65536; for example, key 131072 with height 200 gives 400.
        return !FixedPoint.isEqual(key, FixedPoint.ONE) ? key * height / 65536 : height;
    }

    private void cacheFont(int key) {
        // A different key discards the old scaled font; a null fontName leaves cachedFont null.
        if (key != cachedKey && cachedFont != null) {
            cachedFont = null;
        }
        if (cachedFont == null && fontName != null) {
            cachedFont = new TextFont();
            cachedKey = key;
            cachedFont.setTextProperties(fontName, (flags & 1) != 0, (flags & 2) != 0, getScaled(key), textColor);
        }
    }

    public final TextFont getFont() {
        if (font == null) {
            resolveFont();
        }
        return font;
    }

    public final void setFontName(String name) {
        // A null argument or a null current name leaves the name unchanged, and only a real change
        // drops the built fonts.
        if (fontName != null && name != null && fontName.compareTo(name) != 0) {
            fontName = name;
            invalidate();
        }
    }

    public final boolean isBold() {
        return (flags & 1) != 0;
    }

    public final boolean isItalic() {
        return (flags & 2) != 0;
    }

    public final void setBold(boolean bold) {
        if (((flags & 1) != 0) != bold) {
            invalidate();
            flags = BitUtil.setBit(flags, 1, bold);
        }
    }

    public final void setItalic(boolean italic) {
        if (((flags & 2) != 0) != italic) {
            invalidate();
            flags = BitUtil.setBit(flags, 2, italic);
        }
    }

    /**
     * Return font or get cached font for specified scale.
     */
    public final TextFont getFontForSize(int key) {
        TextFont ref;
        // The looked-up font wins, and the scaled cachedFont is used only when Engine.getFont gave
        // null.
        return (ref = getFont()) != null ? ref : resolveCached(key);
    }

    public final TextFont getFontOrCache(boolean type, int scale) {
        return type ? getFont() : resolveCached(scale);
    }

    public final boolean sameStyle(FontSpec copyFrom) {
        // Only the bold and italic bits of flags are compared; names match by reference first,
        // then by content.
        return height == copyFrom.height && (flags & 3) == (copyFrom.flags & 3) && textColor == copyFrom.textColor && (fontName == copyFrom.fontName || fontName.compareTo(copyFrom.fontName) == 0);
    }

    private void invalidate() {
        cachedFont = null;
        font = null;
    }

}
