/*
 * Holds a text style record whose flag bits say which stored values override current ones. Flag 1
 * lets applyStyle reset the given font and resize styleFont. Flags 8 and 4 let combine replace the
 * high or low half of a packed point.
 */
package unnamed;

public final class FlaggedRegion {

	public TextFont styleFont;
	private int left, styleColor, recordX, recordY, flags;
	public int index;

	public FlaggedRegion(int flags, TextFont styleFont, int left, int styleColor, int recordX, int recordY, int index) {

		this.styleFont = styleFont;
		this.left = left;
		this.styleColor = styleColor;
		this.recordX = recordX;
		this.recordY = recordY;
		this.flags = flags;
		this.index = index;
	}

	public final int applyStyle(TextFont cts) {

		if (hasFlag(1)) {
			if (cts != null) {
				cts.reset();
			}
			styleFont.setSize(left);
		}
		return styleColor;
	}

	public final long combine(long tYYY0000) {

		int xY = hasFlag(8) ? recordX : PackedPoint.getHigh(tYYY0000);
		int YY = hasFlag(4) ? recordY : PackedPoint.getLow(tYYY0000);

		return PackedPoint.pack(xY, YY);
	}

	public final boolean hasFlag(int mask) {

		// Every bit of mask must be set: flags 12 matches masks 4, 8 and 12, but flags 4 fails
		// mask 12.
		if ((flags & mask) == mask) {
			return true;
		}
		return false;
	}

}
