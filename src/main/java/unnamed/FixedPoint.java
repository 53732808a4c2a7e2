package unnamed;

/**
 * Fixed point number.
 */
public final class FixedPoint
{
    /** The constant 0 as a fixed point value. */
    public static final int ZERO = FixedPoint.pack(0, 0);
    
    /** The constant 1 as a fixed point value. */
    public static final int ONE = FixedPoint.pack(1, 0);

    /** The constant 20 as a fixed point value. */
    public static final int TWENTY = FixedPoint.pack(20, 0);

    /** 0.5 in 16.16. */
    public static final int ONE_HALF_UNIT = 0x8000;
    
    /**
     * Private constructor so you can't make one of these.
     */
    private FixedPoint()
    {
    }

    /**
     * Pack whole and fractional into a fixed point value.
     *
     * @param whole
     *          the value before the decimal place
     * @param fraction
     *          the value after the decimal place
     * @return
     *          a fixed point value 
     */
    public static final int pack(int whole, int fraction)
    {
        // Values are 16.16: the whole part is in the high 16 bits and the fraction in the low 16.
        // The fraction is masked, so pack(1, 0x8000) = 0x18000, which is 1.5.
        return (whole << 16) | (fraction & 0xFFFF);
    }
    
    /**
     * Convert a floating point number to fixed point.
     *
     * @param value
     *      float to convert
     * @return
     *      the fixed point value
     */
    public static final int fromFloat(float value)
    {
        // floor rounds towards negative infinity: 1.5f gives 98304, and -0.00001f gives -1 rather
        // than 0.
        return (int)Math.floor(value * 65536.0F);
    }

    /**
     * Get the whole component of the value and round up or down as appropriate.
     *
     * @param value
     *     the fixed point value
     * @return
     *     the rounded up or down whole part of the value
     */
    public static final int toInt(int value)
    {
        // Adding half a unit before the arithmetic shift rounds halves upwards: 2.5 gives 3 and
        // -2.5 gives -2.
        return (value + ONE_HALF_UNIT) >> 16;
    }

    /**
     * Get the absolute value of a fixed point number.
     *
     * @param value
     *      the number to get the abs of
     * @return
     *      abs value
     */
    private static int abs(int value)
    {
        // By Java int rules, Integer.MIN_VALUE stays negative here.
        return (value < 0 ? -value : value);
    }
    
    /**
     * Negate a number.
     * 
     * @param value
     *      the value to negate
     * @return
     *      negated value
     */
    public static final int negate(int value)
    {
        return -value;
    }

    /**
     * Add two fixed point values.
     *
     * @param i1
     *      the digit to add to
     * @param i2 
     *      the digit to add to the first
     * @return
     *      i1 + i2
     */
    public static final int add(int i1, int i2)
    {
        return i1 + i2;
    }
    
    /**
     * Add an integer value to a fixed point value.
     *
     * @param i1
     *      the digit to add to
     * @param i2 
     *      the integer to add to the first
     * @return
     *      i1 + i2
     */
    public static final int addShifted(int i1, int i2)
    {
        // Shifting i2 puts it in the whole part, so addShifted(ONE, 2) is 3.0.
        return i1 + (i2 << 16);
    }

    /**
     * Multiply two fixed point values.
     *
     * @param i1
     *      the digit to multiply
     * @param i2 
     *      the digit to multiply by
     * @return
     *      i1 * i2
     */
    public static final int mul(int i1, int i2)
    {
        // The product is widened to long so it cannot overflow before the shift. For 1.5 * 2.0:
        // 98304 * 131072 >> 16 = 196608, which is 3.0.
        long l = (long)i1;
        return (int)((l * (long)i2) >> 16);
    }

    /**
     * Multiply fixed point value times an integer.
     *
     * @param i1
     *      the digit to multiply
     * @param i2 
     *      the integer to multiply
     * @return
     *      i1 * i2
     */
    public static final int mulInt(int i1, int i2)
    {
        // A fixed point value times a plain integer needs no rescaling.
        return i1 * i2;
    }
    
    /**
     * Multiply two integer values.
     *
     * @param i1
     *      the digit to multiply
     * @param i2 
     *      the digit to multiply by
     * @return
     *      i1 * i2
     */
    public static final int multiply(int i1, int i2)
    {
        return i1 * i2;
    }
    
    /**
     * Subtracts two fixed point values.
     *
     * @param i1
     *      the digit to subtract from
     * @param i2 
     *      the digit to subtract from the first
     * @return
     *      i1 - i2
     */
    public static final int subtract(int i1, int i2)
    {
        return i1 - i2;
    }
    
    /**
     * Divide two fixed point values.
     *
     * @param i1
     *      the digit to divide
     * @param i2 
     *      the digit to divide by
     * @return
     *      i1 / i2
     */
    public static final int div(int i1, int i2)
    {
        // The dividend is shifted in a long so the fraction survives. ONE / 2.0 gives 2^32 /
        // 131072 = 32768, which is 0.5. A zero i2 throws ArithmeticException.
        long l = ((long)i1) << 16;
        return (int)(l / i2);
    }

    /**
     * Divide two fixed point values.
     *
     * @param i1
     *      the digit to divide
     * @param i2
     *      the digit to divide by
     * @return
     *      i1 / i2
     */
    public static final int divScaled(int i1, int i2)
    {
        // 1 << 30 divides evenly, but i2 has to be >= 4 or the divisor becomes zero
        return i1 * (1073741824 / (i2>>2));
    }


    /**
     * Divide two integer values.
     * 
     * @param i1
     *      the digit to divide
     * @param i2 
     *      the digit to divide by
     * @return
     *      i1 / i2
     */
    public static final int divide(int i1, int i2)
    {
        return i1 / i2;
    }
    
    /**
     * Equality test between two integer values.
     * 
     * @param i1
     *      the first value
     * @param i2
     *      the second value
     * @return
     *      true if they are the same
     */
    public static final boolean isEqual(int i1, int i2)
    {
        return i1 == i2;
    }
    
    /**
     * Near equality test between two integer values.
     * 
     * @param i1
     *      the first value
     * @param i2
     *      the second value
     * @return
     *      true if they are approximately the same
     */
    public static final boolean isNear(int i1, int i2)
    {
        // 655 / 65536 is just under 0.01, so values within about a hundredth count as near.
        return abs(i1 - i2) < 655;
    }
    
    /**
     * Inequality test between two integer values.
     * 
     * @param i1
     *      the first value
     * @param i2
     *      the second value
     * @return
     *      true if they are not the same
     */
    public static final boolean isNotEqual(int i1, int i2)
    {
        return i1 != i2;
    }
    
    /**
     * Less than test between two integer values.
     * 
     * @param i1
     *      the first value
     * @param i2
     *      the second value
     * @return
     *      true if i1 < i2
     */
    public static final boolean isLess(int i1, int i2)
    {
        return i1 < i2;
    }
}
