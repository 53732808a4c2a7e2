package unnamed;

public final class FlaggedRegion {

	public TextFont owner;
	private int left, top, right, bottom, flags;
	public int index;

	public FlaggedRegion(int flags, TextFont owner, int left, int top, int right, int bottom, int index) {

		this.owner = owner;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.flags = flags;
		this.index = index;
	}

	public final int release(TextFont cts) {

		if (hasFlag(1)) {
			if (cts != null) {
				cts.reset();
			}
			owner.setSize(left);
		}
		return top;
	}

	public final long combine(long tYYY0000) {

		int xY = hasFlag(8) ? right : PackedPoint.getHigh(tYYY0000);
		int YY = hasFlag(4) ? bottom : PackedPoint.getLow(tYYY0000);

		return PackedPoint.pack(xY, YY);
	}

	public final boolean hasFlag(int mask) {

		if ((flags & mask) == mask) {
			return true;
		}
		return false;
	}

}
