/*
 * Sets or clears the bits chosen by a mask, leaving the rest unchanged.
 */
package unnamed;

public final class BitUtil {

	private BitUtil() {
	}

	public static int setBit(int value, int mask, boolean set) {

		return (value &~mask) | ((set ? 0xFFFFFFFF : 0) & mask);
	}

}
