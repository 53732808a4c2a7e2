package unnamed;

/**
 * The settings of one text field (DefineEditText): word wrap (1), multiline (2), background (4), border (8)
 * and embedded fonts (32); the background colour (id) and border colour (color) as ARGB; the scale the device
 * fonts are measured at (16.16).
 */
public final class FillStyle {
	private int flags;
	/** Background colour. */
	public int id = 0xFFFFFFFF;
	/** Border colour. */
	public int color = 0xFF000000;
	/**
	 * Font scale in 16.16 fixed point; ONE is 1.0, so device fonts are measured unscaled by
	 * default.
	 */
	public int xScale = FixedPoint.ONE;
	public int yScale = FixedPoint.ONE;

	public FillStyle() {
	}

	/**
	 * Copies every field, flags included, so the copy can change without touching other.
	 */
	public FillStyle(FillStyle other) {
		this.flags = other.flags;
		this.id = other.id;
		this.color = other.color;
		this.xScale = other.xScale;
		this.yScale = other.yScale;
	}

	public final void setWordWrapEnabled(boolean on) {
		flags = BitUtil.setBit(flags, 1, on);
	}

	public final boolean isWordWrap() {
		return (flags & 1) != 0;
	}

	public final void setMultilineEnabled(boolean on) {
		flags = BitUtil.setBit(flags, 2, on);
	}

	public final boolean isMultiline() {
		return (flags & 2) != 0;
	}

	public final void setBackgroundEnabled(boolean on) {
		flags = BitUtil.setBit(flags, 4, on);
	}

	public final boolean isBackgroundEnabled() {
		return (flags & 4) != 0;
	}

	public final void setBorderEnabled(boolean on) {
		flags = BitUtil.setBit(flags, 8, on);
	}

	public final boolean isBorderEnabled() {
		return (flags & 8) != 0;
	}

	public final void setEmbedFontsEnabled(boolean on) {
		flags = BitUtil.setBit(flags, 32, on);
	}

	public final boolean isEmbedFontsEnabled() {
		return (flags & 32) != 0;
	}
}
