/*
 * Boxed Float constants for special single-precision values, so callers can share these objects
 * instead of boxing new ones.
 */
package unnamed;

final public class FloatConstants {

    final public static Float NAN_VALUE = new java.lang.Float(Float.NaN);

    final public static Float POS_INFINITY = new java.lang.Float(
            Float.POSITIVE_INFINITY);

    final public static Float NEG_INFINITY = new java.lang.Float(
            Float.NEGATIVE_INFINITY);

    final public static Float MAX_VALUE_FLOAT = new java.lang.Float(
            java.lang.Float.MAX_VALUE);

    /**
     * 1.17549435e-38 is the smallest positive normal float, 2 to the power -126.
     */
    final public static Float MIN_NORMAL = new java.lang.Float(
            (float) 1.17549435e-38);
}
