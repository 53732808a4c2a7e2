/*
 * Supplies exp, log, pow, atan, atan2, asin and acos, while sin, cos, tan, sqrt and abs pass
 * straight to Math. exp and log reduce their argument by powers of two and restore it with
 * scaleByPowerOfTwo or k·LN2. pow falls back to exp(y·log(x)), and asin and acos go through atan2,
 * which rests on atan.
 */
package unnamed;

/**
 * Floating point maths for CLDC 1.1, whose java.lang.Math lacks exp, log, pow, atan, atan2, asin and acos.
 */
public final class FloatMath {

    public static final double PI = Math.PI;
    public static final double E = 2.718281828459045;
    public static final double LN2 = 0.6931471805599453;
    public static final double LN10 = 2.302585092994046;

    private FloatMath() {
    }

    public static double sin(double x) {
        return Math.sin(x);
    }

    public static double cos(double x) {
        return Math.cos(x);
    }

    public static double tan(double x) {
        return Math.tan(x);
    }

    public static double sqrt(double x) {
        return Math.sqrt(x);
    }

    public static double abs(double x) {
        return Math.abs(x);
    }

    public static double hypot(double x, double y) {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * e^x: x = k ln2 + r with |r| <= ln2/2, e^r by its series, then scaled by 2^k.
     */
    public static double exp(double x) {
        if (Double.isNaN(x)) {
            return Double.NaN;
        }
        // These cut-offs sit near where e^x leaves the double range: above them the result
        // overflows, and below them it is smaller than the least subnormal.
        if (x > 709.8) {
            return Double.POSITIVE_INFINITY;
        }
        if (x < -745.2) {
            return 0.0;
        }
        // k is x/ln2 rounded to the nearest integer, so |r| ≤ ln2/2; for example x = 1 gives k =
        // 1, r ≈ 0.3069, a series of ≈ 1.3591, doubled to ≈ 2.7183.
        int k = (int) Math.floor(x / LN2 + 0.5);
        double r = x - k * LN2;
        double term = 1.0;
        double sum = 1.0;
        for (int n = 1; n < 30; n++) {
            term *= r / n;
            sum += term;
            // Stops once a term can no longer change the sum at double precision.
            if (Math.abs(term) < 1e-17 * Math.abs(sum)) {
                break;
            }
        }
        return scaleByPowerOfTwo(sum, k);
    }

    /**
     * Natural logarithm: x = m 2^k with m in [sqrt(1/2), sqrt(2)), ln m = 2 atanh((m-1)/(m+1)).
     */
    public static double log(double x) {
        if (Double.isNaN(x) || x < 0.0) {
            return Double.NaN;
        }
        if (x == 0.0) {
            return Double.NEGATIVE_INFINITY;
        }
        if (Double.isInfinite(x)) {
            return x;
        }
        int k = 0;
        double m = x;
        // Halving or doubling keeps x = m·2^k; for example x = 10 halves three times to m = 1.25,
        // k = 3, so s = 0.25/2.25 and the result is 0.2231 + 3·LN2 ≈ 2.3026.
        while (m >= 1.4142135623730951) {
            m /= 2.0;
            k++;
        }
        while (m < 0.7071067811865476) {
            m *= 2.0;
            k--;
        }
        // With m in that range |s| ≤ 0.172, so each added term is over 30 times smaller than the
        // one before.
        double s = (m - 1.0) / (m + 1.0);
        double s2 = s * s;
        double term = s;
        double sum = 0.0;
        for (int n = 1; n < 80; n += 2) {
            double add = term / n;
            sum += add;
            if (Math.abs(add) < 1e-18) {
                break;
            }
            term *= s2;
        }
        return 2.0 * sum + k * LN2;
    }

    public static double pow(double base, double exponent) {
        // Checked before NaN, so x^0 is 1 even for a NaN base.
        if (exponent == 0.0) {
            return 1.0;
        }
        if (Double.isNaN(base) || Double.isNaN(exponent)) {
            return Double.NaN;
        }
        // A zero base gives 0 for a positive exponent and +infinity otherwise, whatever the sign
        // of the zero.
        if (base == 0.0) {
            return exponent > 0.0 ? 0.0 : Double.POSITIVE_INFINITY;
        }
        // Whole exponents smaller than 2^31−1 fit an int and use square-and-multiply, which also
        // handles negative bases; pow(2, −3) takes result 2 then 8 while b goes 4, 16, and returns
        // 1/8.
        boolean integral = exponent == Math.floor(exponent) && Math.abs(exponent) < 2147483647.0;
        if (integral) {
            int n = (int) Math.abs(exponent);
            double result = 1.0;
            double b = base;
            while (n != 0) {
                if ((n & 1) != 0) {
                    result *= b;
                }
                b *= b;
                n >>= 1;
            }
            return exponent < 0.0 ? 1.0 / result : result;
        }
        // A negative base with a fractional exponent has no real result.
        if (base < 0.0) {
            return Double.NaN;
        }
        return exp(exponent * log(base));
    }

    /**
     * Arc tangent: argument reduced to [0, 1], then to |t| <= tan(pi/12), then the series.
     */
    public static double atan(double x) {
        if (Double.isNaN(x)) {
            return Double.NaN;
        }
        boolean negative = x < 0.0;
        if (negative) {
            x = -x;
        }
        boolean inverted = x > 1.0;
        if (inverted) {
            x = 1.0 / x;
        }
        // tan(pi/6) reduction: atan(x) = pi/6 + atan((x - 1/sqrt3) / (1 + x/sqrt3))
        boolean shifted = x > 0.2679491924311227;
        if (shifted) {
            x = (x * 1.7320508075688772 - 1.0) / (x + 1.7320508075688772);
        }
        double x2 = x * x;
        double term = x;
        double sum = 0.0;
        for (int n = 1; n < 60; n += 2) {
            double add = term / n;
            // (n & 2) is 0 for n = 1, 5, 9 …, giving the alternating signs of x − x³/3 + x⁵/5 − …
            sum += ((n & 2) == 0) ? add : -add;
            if (Math.abs(add) < 1e-18) {
                break;
            }
            term *= x2;
        }
        if (shifted) {
            sum += PI / 6.0;
        }
        // Uses atan(1/x) = π/2 − atan(x) for x > 0; for example atan(2) shifts 1/2 to −0.0600,
        // sums to 0.4636, and returns ≈ 1.1071.
        if (inverted) {
            sum = PI / 2.0 - sum;
        }
        return negative ? -sum : sum;
    }

    public static double atan2(double y, double x) {
        if (Double.isNaN(x) || Double.isNaN(y)) {
            return Double.NaN;
        }
        if (x == 0.0) {
            if (y > 0.0) {
                return PI / 2.0;
            }
            if (y < 0.0) {
                return -PI / 2.0;
            }
            return 0.0;
        }
        double a = atan(y / x);
        // For x < 0 the quotient loses the quadrant, so π is added or taken away by the sign of y:
        // atan2(1, −1) = −π/4 + π = 3π/4.
        if (x < 0.0) {
            return y < 0.0 ? a - PI : a + PI;
        }
        return a;
    }

    public static double asin(double x) {
        if (Double.isNaN(x) || x > 1.0 || x < -1.0) {
            return Double.NaN;
        }
        // The second argument is never negative here, so the result stays within [−π/2, π/2].
        return atan2(x, Math.sqrt(1.0 - x * x));
    }

    public static double acos(double x) {
        if (Double.isNaN(x) || x > 1.0 || x < -1.0) {
            return Double.NaN;
        }
        // Passing x as the second argument lets atan2 reach [0, π]; acos(−1) = atan2(0, −1) = π.
        return atan2(Math.sqrt(1.0 - x * x), x);
    }

    /**
     * Rounds half up, as ActionScript's Math.round does.
     */
    public static double round(double x) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            return x;
        }
        // Halves go toward +infinity: round(−2.5) is −2 and round(2.5) is 3.
        return Math.floor(x + 0.5);
    }

    private static double scaleByPowerOfTwo(double value, int k) {
        while (k > 0) {
            // Steps of at most 30 keep 1 << step a positive int; k = 70 scales by 2^30, 2^30, then
            // 2^10.
            int step = k > 30 ? 30 : k;
            value *= (double) (1 << step);
            k -= step;
        }
        while (k < 0) {
            int step = -k > 30 ? 30 : -k;
            value /= (double) (1 << step);
            k += step;
        }
        return value;
    }
}
