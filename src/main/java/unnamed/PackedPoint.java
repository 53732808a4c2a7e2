/*
 * Stores two ints in one long: the first in the high 32 bits, the second in the low 32 bits.
 */
package unnamed;

public final class PackedPoint {


	public static final long ORIGIN = pack(0, 0);


	private PackedPoint() {}


	public static long pack(int x, int y) {
		// Masking keeps a negative y from filling the high half, so pack(1, -1) is 0x1FFFFFFFF.
		return ((long) x << 32) | (y & 0xFFFFFFFFL);
	}


	public static long offset(long point, int dx, int dy) {
		return pack(getHigh(point) + dx, getLow(point) + dy);
	}


	public static int getHigh(long point) { return (int) (point >> 32); }


	public static int getLow(long point) { return (int) point; }


}
