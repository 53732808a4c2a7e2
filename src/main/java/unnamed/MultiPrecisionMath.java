package unnamed;

public class MultiPrecisionMath
{
  public static Class classRef;

  /**
   * Creates a new vector of the given size.
   *
   * @param size  the size of the new vector
   */
  public static long[] newLimbs(int size)
  {
    return new long[size];
  }

  private MultiPrecisionMath()
  {
  }

  /**
   * Adds with carry out.  r[start..<end] = x[start..<end] + y[0..<(end-start)]
   */
  public static long addRange(long[] r, int start, long[] x, long[] y, int end)
  {
    long carry = 0;
    for (int i = start, j = 0; i < end; i++, j++)
    {
      // first add the carry to x[i]
      r[i] = (x[i] + carry) & MP_MASK;
      if (r[i] < carry)
      {
        carry = 1;
      }
      else
      {
        carry = 0;
      }

      // then add y[j] to r[i]
      r[i] += y[j];
      r[i] &= MP_MASK;
      if (r[i] < y[j])
      {
        carry = (carry + 1) & MP_MASK;
      }
    }

    return carry;
  }

  /**
   * out = x * y, where x and y have <code>n</code> 32-bit limbs each and
   * out receives 2n limbs.
   */
  public static int multiply(long[] out, long[] x, long[] y, int n)
  {
    long[] tmp = { 0, 0 };
    int i, j, n1, n2, maxn, minn;

    maxn = n;
    minn = n;
    n1 = maxn;
    n2 = minn;
    for (i = 0; i < 2 * n1; i++)
    {
      out[i] = 0;
    }
    for (j = 0; j < n2; j++)
    {
      // zero optimisation pass
      if (y[j] == 0)
      {
        out[j + n1] = 0;
      }
      else
      {
        long carry = 0;
        for (i = 0; i < n1; i++)
        {
          MultiPrecisionMath.multiplyWords(tmp, x[i], y[j]);
          tmp[0] += carry;
          tmp[0] &= MP_MASK;
          if (tmp[0] < carry)
          {
            tmp[1]++;
            tmp[1] &= MP_MASK;
          }
          tmp[0] += out[i + j];
          tmp[0] &= MP_MASK;
          if (tmp[0] < out[i + j])
          {
            tmp[1]++;
            tmp[1] &= MP_MASK;
          }
          out[i + j] = tmp[0];
          carry = tmp[1];
        }
        out[j + n1] = carry;
      }
    }

    return 0;
  }

  /**
   * r[off..<(off+count)] -= x[0..<count] * mul; returns v0 minus the
   * final borrow.
   */
  public static long subtractMultiple(
    long v0, long[] r, int off,
    long[] x, long mul, long count)
  {
    long[] prod =
    {
      0, 0
    };

    if (mul == 0)
    {
      return v0;
    }

    long carry = 0;
    for (int k = 0; k < count; k++)
    {
      multiplyWords(prod, mul, x[k]);
      r[off] -= carry;
      r[off] &= MP_MASK;
      long b1 = (r[off] > MP_MASK - carry) ? 1 : 0;
      r[off] -= prod[0];
      r[off] &= MP_MASK;
      if (r[off] > MP_MASK - prod[0])
      {
        b1 = (b1 + 1) & MP_MASK;
      }
      carry = (b1 + prod[1]) & MP_MASK;
      off++;
    }
    v0 = (v0 - carry) & MP_MASK;

    return v0;
  }

  /**
   * Tests whether x * z &gt; (y:w), with y as the high and w as the low word.
   */
  public static boolean isGreater(long x, long y, long z, long w)
  {
    long[] prod =
    {
      0, 0
    };

    multiplyWords(prod, x, z);
    if (prod[1] < y)
    {
      return false;
    }
    else if (prod[1] > y)
    {
      return true;
    }
    else if (prod[0] > w)
    {
      return true;
    }
    return false;
  }

  /**
   * quotient = dividend / divisor, remainder = dividend % divisor
   */
  public static int divide(
    long[] quotient, long[] remainder,
    long[] dividend, int n, long[] divisor, int m)
  {
    long qhat = 0, rhat = 0;
    long[] window =
    {
      0, 0
    };
    long shift;

    clear(quotient, n);
    clear(remainder, n);

    int bl = bitLength(divisor, m); // limb lengths
    int dl = bitLength(dividend, n);
    int diff = dl - bl;

    Assert.check(bl > 0,
      (classRef == null ? (classRef = MultiPrecisionMath.class) : classRef).getName());

    // check for short division
    if (bl == 1)
    {
      remainder[0] = multiplyScalar(quotient, dividend, divisor[0], n);
      return 0;
    }

    // dividend shorter than divisor: quotient is zero
    if (diff < 0)
    {
      copy(remainder, dividend, n);
      return 0;
    }

    // equal lengths: compare directly
    if (diff == 0)
    {
      int cmp;
      if ((cmp = compare(dividend, divisor, bl)) < 0)
      {
        copy(remainder, dividend, n);
        return 0;
      }
      else if (cmp == 0)
      {
        setSingle(quotient, 1, n);
        return 0;
      }
    }

    // calculate shift for normalisation
    shift = 0;
    for (long mask = 0x80000000L; shift < 32 && (divisor[bl - 1] & mask) == 0; mask >>>= 1, shift++)
    {
    }

    // normalise divisor & dividend
    shiftLeft(divisor, divisor, shift, bl);
    long spare = 0;
    window[0] = shiftLeft(remainder, dividend, shift, bl + diff);

    // the fun part starts here...
    for (int i = diff; i >= 0; i--)
    {
      int overflow = 0;

      window[1] = window[0]; // shift subtot
      window[0] = remainder[i + bl - 1];

      // compute estimate for qhat
      long[] qh =
      {
        qhat
      };
      long[] rh =
      {
        rhat
      };
      long sp = divideWords(qh, rh, window, divisor[bl - 1]);
      qhat = qh[0];
      rhat = rh[0];
      if (sp != 0)
      {
        qhat = 0xffffffffL;
        if ((rhat = (remainder[i + bl - 1] + divisor[bl - 1]) & MP_MASK) < divisor[bl - 1])
        {
          overflow = 1;
        }
      }

      // test qhat
      if (qhat != 0 && overflow == 0
        && isGreater(qhat, rhat,
          divisor[bl - 2], remainder[i + bl - 2]))
      {
        qhat = (qhat - 1) & MP_MASK;
        if ((rhat = (rhat + divisor[bl - 1]) & MP_MASK) >= divisor[bl - 1]
          && isGreater(qhat, rhat,
            divisor[bl - 2], remainder[i + bl - 2]))
        {
          qhat = (qhat - 1) & MP_MASK;
        }
      }

      // multiply and subtract
      long borrow = subtractMultiple(window[1], remainder, i, divisor, qhat, bl);
      // store quotient. decrement if subtraction wrapped
      quotient[i] = qhat;
      if (borrow != 0)
      {
        quotient[i]--;
        quotient[i] &= MP_MASK;
        addRange(remainder, i, remainder, divisor, bl);
      }
      // store subtotal
      window[0] = remainder[i + bl - 1];
    }
    // fill final words in remainder with 0
    for (int i = bl; i < bl + diff; i++)
    {
      remainder[i] = 0;
    }

    shiftRight(remainder, remainder, shift, bl); // de-normalize
    shiftRight(divisor, divisor, shift, bl);

    return 0;
  }

  /**
   * r = x * x, where x has <code>n</code> limbs and r receives 2n.
   */
  public static int square(long[] r, long[] x, int n)
  {
    long[] t =
    {
      0, 0
    };
    long[] acc =
    {
      0, 0
    };

    int maxn = n;
    maxn <<= 1;
    maxn &= ~0;

    for (int i = 0; i < maxn; i++)
    {
      r[i] = 0;
    }

    long carry = 0;
    long topIdx = (maxn - 1) & MP_MASK;
    for (int i = 0; i < n; i++)
    {
      int idx = i << 1;
      idx = idx & ~0x0;
      multiplyWords(t, x[i], x[i]);
      t[0] += r[idx];
      t[0] &= MP_MASK;
      if (t[0] < r[idx])
      {
        t[1]++;
        t[1] &= MP_MASK;
      }
      long ov = 0;
      if (idx == topIdx && carry != 0)
      {
        t[1] += carry;
        t[1] &= MP_MASK;
        if (t[1] < carry)
        {
          ov = 1;
        }
        carry = 0;
      }
      r[idx] = t[0];
      acc[0] = t[1];
      acc[1] = ov;
      for (int j = i + 1; j < n; j++)
      {
        multiplyWords(t, x[j], x[i]);
        long hiBit = (t[0] & 0x80000000L) != 0 ? 1 : 0;
        long carryHi = (t[1] & 0x80000000L) != 0 ? 1 : 0;
        t[0] <<= 1;
        t[0] &= MP_MASK;
        t[1] <<= 1;
        t[1] &= MP_MASK;
        t[1] |= hiBit;
        t[0] += acc[0];
        t[0] &= MP_MASK;
        if (t[0] < acc[0])
        {
          t[1]++;
          t[1] &= MP_MASK;
          if (t[1] == 0)
          {
            carryHi = (carryHi + 1) & MP_MASK;
          }
        }
        t[1] += acc[1];
        t[1] &= MP_MASK;
        if (t[1] < acc[1])
        {
          carryHi = (carryHi + 1) & MP_MASK;
        }
        t[0] += r[i + j];
        t[0] &= MP_MASK;
        if (t[0] < r[i + j])
        {
          t[1]++;
          t[1] &= MP_MASK;
          if (t[1] == 0)
          {
            carryHi = (carryHi + 1) & MP_MASK;
          }
        }
        if (i + j == topIdx && carry != 0)
        {
          t[1] += carry;
          t[1] &= MP_MASK;
          if (t[1] < carry)
          {
            carryHi = (carryHi + 1) & MP_MASK;
          }
          carry = 0;
        }
        r[(i + j) & ~0] = t[0];
        acc[0] = t[1];
        acc[1] = carryHi;
      }
      r[(i + n) & ~0] = acc[0];
      carry = acc[1];
      topIdx = (i + n) & MP_MASK;
    }

    return 0;
  }

  /**
   * Returns the number of limbs up to and including the highest non-zero one.
   */
  public static int bitLength(long[] x, int n)
  {
    while (n-- > 0)
    {
      if (x[n] != 0)
      {
        return n + 1;
      }
    }
    return 0;
  }

  /**
   * Compares the low <code>n</code> limbs of x and y; returns 1, 0 or -1.
   */
  public static int compare(long[] x, long[] y, int n)
  {
    if (n == 0)
    {
      return 0;
    }
    else
    {
      while (n-- > 0)
      {
        if (x[n] > y[n])
        {
          return 1;
        }
        else if (x[n] < y[n])
        {
          return -1;
        }
      }
    }
    return 0;
  }

  /**
   * dst = src in length n.
   */
  public static void copy(long[] dst, long[] src, int n)
  {
    System.arraycopy(src, 0, dst, 0, n);
  }

  /**
   * Resets a vector to zero; i.e., set all <code>n</code> limbs to 0.
   *
   * @param x  a vector
   * @param n  the length of <code>x</code>, in limbs
   */
  public static void clear(long[] x, int n)
  {
    while (n-- > 0)
    {
      x[n] = 0;
    }
  }

  public static void setSingle(long[] x, long value, int n)
  {
    for (int k = 1; k < n; k++)
    {
      x[k] = 0;
    }
    x[0] = value;
  }

  /**
   * Shift left by <code>shift</code> bits (no bounds checking)
   *
   * @return carry out
   */
  public static long shiftLeft(long[] out, long[] x, long shift, int n)
  {
    if (shift >= 32)
    {
      return 0;
    }

    long mask = 0x80000000L;
    for (int k = 1; k < shift; k++)
    {
      mask = (mask >>> 1) | mask;
    }
    if (shift == 0)
    {
      mask = 0;
    }
    int back = 32 - (int)shift;

    long carry = 0;
    for (int k = 0; k < n; k++)
    {
      long hi = (x[k] & mask) >>> back;
      out[k] = (((x[k] << (int)shift) & MP_MASK) | carry);
      carry = hi;
    }

    return carry;
  }

  public static long shiftRight(long[] out, long[] x, long shift, int n)
  {
    if (shift >= 32)
    {
      return 0;
    }

    long mask = 1;
    for (int k = 1; k < shift; k++)
    {
      mask = (((mask << 1) & MP_MASK) | mask);
    }
    if (shift == 0)
    {
      mask = 0;
    }
    int back = 32 - (int)shift;
    long carry = 0;

    while (n-- > 0)
    {
      long hi = (((x[n] & mask) << back) & MP_MASK);
      out[n] = ((x[n] >>> (int)shift) | carry);
      carry = hi;
    }

    return carry;
  }

  /**
   * out = x / scalar (no bounds checking)
   *
   * @return remainder
   */
  public static long multiplyScalar(long[] out, long[] x, long scalar, int n)
  {
    long[] t =
    {
      0, 0
    };

    if (n == 0)
    {
      return 0;
    }
    else if (scalar == 0)
    {
      return 0;
    }

    int shift = 0;
    for (long mask = 0x80000000L; shift < 32; mask >>>= 1, shift++)
    {
      if ((scalar & mask) != 0)
        break;
    }

    long low = (scalar <<= shift) & MP_MASK;
    long hi = shiftLeft(out, x, shift, n);
    long[] cur =
    {
      hi
    };

    while (n-- > 0)
    {
      // divide one word by the normalised scalar
      t[1] = cur[0]; // save value from last round
      t[0] = out[n];
      long[] q = new long[1];
      q[0] = out[n];
      divideWords(q, cur, t, low);
      out[n] = q[0];
    }
    cur[0] >>>= shift; // denormalise

    return cur[0];
  }

  /**
   * out = x % y
   */
  private static int reduce(
    long[] out, long[] x, int n,
    long[] mod, int m, long[] q,
    long[] rem)
  {
    divide(q, rem, x, n, mod, m);
    copy(out, rem, m);
    return 0;
  }

  /**
   * out = x * y % mod
   */
  private static int squareMultiply(
    long[] out, long[] x, long[] y, long[] mod,
    int n, long[] t1, long[] t2, long[] t3)
  {
    multiply(t1, x, y, n);
    reduce(out, t1, n * 2, mod, n, t2, t3);
    return 0;
  }

  /**
   * out = x ^ 2 % mod
   */
  private static int squareReduce(
    long[] out, long[] x, long[] mod, int n,
    long[] t1, long[] t2, long[] t3)
  {
    square(t1, x, n);
    reduce(out, t1, n * 2, mod, n, t2, t3);
    return 0;
  }

  public static int modPow(
    long[] out, long[] base, long[] exponent, long[] modulus, int n)
  {
    long[] mask =
    {
      0
    };
    int[] bitIndex =
    {
      0
    };

    Assert.check(n > 0,
      (classRef == null ? (classRef = MultiPrecisionMath.class) : classRef).getName());

    long[] t1 = newLimbs(n * 2);
    long[] t2 = newLimbs(n * 2);
    long[] t3 = newLimbs(n * 2);
    long[] mod = newLimbs(n);
    long[] result = newLimbs(n);

    copy(mod, modulus, n);
    bitIndex[0] = bitLength(exponent, n);
    mask[0] = 0x80000000L;
    while (mask[0] > 0 && (exponent[bitIndex[0] - 1] & mask[0]) == 0)
    {
      mask[0] >>>= 1;
    }
    shiftExponent(mask, bitIndex);

    copy(result, base, n);
    while (bitIndex[0] > 0)
    {
      // always square
      squareReduce(result, result, mod, n, t1, t2, t3);
      if ((exponent[bitIndex[0] - 1] & mask[0]) != 0)
      {
        // on a 1 bit, also multiply by the base
        squareMultiply(result, result, base, mod, n, t1, t2, t3);
      }

      // next mask
      shiftExponent(mask, bitIndex);
    }
    copy(out, result, n);

    return 0;
  }

  /**
   * Multiplies two 32-bit words; r[0] receives the low and r[1] the high
   * word of the product.
   */
  private static int multiplyWords(long[] r, long x, long y)
  {
    // p0 = 0x0000ffff & x * 0x0000ffff & y
    long xLo = lowHalf(x);
    long xHi = highHalf(x);
    long yLo = lowHalf(y);
    long yHi = highHalf(y);

    r[0] = xLo * yLo;

    // p1 = 0xffff0000 & x * 0x0000ffff & y
    // p2 = 0x0000ffff & x * 0xffff0000 & y
    long p1p2 = (xLo * yHi + xHi * yLo) & MP_MASK;
    long carry = p1p2 < xHi * yLo ? 1 : 0;
    carry = toHighHalf(carry) + highHalf(p1p2 & MP_MASK);
    p1p2 = toHighHalf(p1p2 & MP_MASK);

    r[0] += p1p2;
    r[0] &= MP_MASK;
    if (r[0] < p1p2)
    {
      carry++;
    }

    // p3 = 0xffff0000 & x * 0xffff0000 & y, plus the carries of the middle terms
    r[1] = xHi * yHi;
    r[1] += carry;
    r[1] &= MP_MASK;

    return 0;
  }

  /**
   * (r[1]:r[0]) -= x * (y * 2^16 + z)
   */
  private static void subtractProduct(long[] r, long x, long y, long z)
  {
    long lo = (x * z) & MP_MASK;
    long hi = (x * y) & MP_MASK;
    long sub =
      (lo + toHighHalf(lowHalf(hi)) & MP_MASK);
    r[0] -= sub;
    r[0] &= MP_MASK;
    if (r[0] > MP_MASK - sub)
    {
      r[1]--;
    }
    r[1] -= (highHalf(hi));
    r[1] &= MP_MASK;
  }

  /**
   * spDivide
   *
   * Divides the two-word number (num[1]:num[0]) by a normalised one-word
   * divisor; stores quotient and remainder and returns 1 if the quotient
   * did not fit in one word.
   */
  private static long divideWords(long[] quot, long[] rem, long[] num, long divisor)
  {
    long[] tmp =
    {
      0, 0
    }; // two-word working remainder
    long lDem, hDen; // low, high divisor
    long lQuot; // high half of the quotient, then the whole quotient
    long lNum0, hNum0, lNum1, hNum1; // halves of the numerator words
    long lComp; // comparison value
    long qspac; // 1 if the quotient did not fit

    if ((0x80000000L & divisor) == 0)
    {
      Assert.check((0x80000000L & divisor) == 0,
        (classRef == null ? (classRef = MultiPrecisionMath.class) : classRef).getName()
        + ".spDivide: normalisation");
      rem[0] = 0;
      quot[0] = 0;
      return 0xffffffffL;
    }

    lDem = lowHalf(divisor);
    hDen = highHalf(divisor);
    lNum0 = lowHalf(num[0]);
    hNum0 = highHalf(num[0]);
    lNum1 = lowHalf(num[1]);
    hNum1 = highHalf(num[1]);

    // quick overflow test
    qspac = hNum1 < hDen ? 0 : 1;
    if (qspac > 0)
    {
      lComp = toHighHalf(hNum1 - hDen & MP_MASK) | lNum1;
      if (lDem > lComp)
      {
        qspac = 0; // the quotient fits
      }
    }

    tmp[0] = num[1];
    tmp[1] = 0;
    if (qspac > 0)
    {
      subtractProduct(tmp, 1, hDen, lDem);
      if (highHalf(tmp[1]) != 0)
      {
        qspac = 0; // the quotient fits
        tmp[0] += divisor;
        tmp[0] &= MP_MASK;
        tmp[1] = 0;
      }
    }

    long qhat; // estimated quotient
    long rhat; // estimated remainder

    qhat = tmp[0] / hDen; // estimate qhat = N1 / d1
    rhat = tmp[0] - ((qhat * hDen) & MP_MASK);
    lComp = toHighHalf(rhat & MP_MASK) | hNum0;

    // if (qhat >= B || N1 < d0 + B * rhat)
    if ((qhat == HALFBASE) || ((qhat * lDem) & MP_MASK) > lComp)
    {
      qhat = (qhat - 1L) & MP_MASK;
      rhat += hDen;
      lComp = toHighHalf(rhat & MP_MASK) | hNum0;
      // if (qhat >= B || N1 < d0 + B * rhat)
      if ((rhat < HALFBASE) && ((qhat * lDem) & MP_MASK) > lComp)
      {
        qhat = (qhat - 1) & MP_MASK;
      }
    }

    // multiply and subtract
    tmp[1] = highHalf(tmp[0]);
    tmp[0] = toHighHalf(lowHalf(tmp[0])) | (hNum0);
    subtractProduct(tmp, qhat, hDen, lDem); // tmp -= qhat * divisor

    if (highHalf(tmp[1]) != 0)
    {
      qhat = (qhat - 1) & MP_MASK;
      tmp[0] += divisor;
      tmp[0] &= MP_MASK;
      tmp[1] = 0;
    }

    lQuot = toHighHalf(qhat);

    qhat = tmp[0] / hDen; // estimate qhat = n2 / d1
    rhat = tmp[0] - ((qhat * hDen) & MP_MASK);
    lComp = toHighHalf(rhat & MP_MASK) | lNum0;

    // if (qhat >= B || N2 < d0 + B * rhat)
    if ((qhat == HALFBASE) || ((qhat * lDem) & MP_MASK) > lComp)
    {
      qhat = (qhat - 1) & MP_MASK;
      rhat += hDen;
      lComp = toHighHalf(rhat & MP_MASK) | lNum0;
      // if (qhat >= B || N2 < D0 + B * rhat)
      if ((rhat < HALFBASE) && ((qhat * lDem) & MP_MASK) > lComp)
      {
        qhat = ((qhat - 1) & MP_MASK);
      }
    }

    // multiply and subtract
    tmp[1] = highHalf(tmp[0]);
    tmp[0] = toHighHalf(lowHalf(tmp[0])) | lNum0;
    subtractProduct(tmp, qhat, hDen, lDem); // tmp -= qhat * divisor

    if (highHalf(tmp[1]) != 0)
    {
      qhat = (qhat - 1) & MP_MASK;
      tmp[0] += divisor;
      tmp[0] &= MP_MASK;
      tmp[1] = 0;
    }

    lQuot |= lowHalf(qhat); // combine quot words
    quot[0] = lQuot;
    rem[0] = tmp[0];

    return qspac;
  }

  private static long lowHalf(long x)
  {
    return x & 0x0000ffff;
  }

  private static long highHalf(long x)
  {
    return (x >>> 16) & 0x0000ffff;
  }

  private static long toHighHalf(long x)
  {
    return (x << 16) & MP_MASK;
  }

  private static void shiftExponent(long[] mask, int[] bitIndex)
  {
    if (mask[0] == 1)
    {
      mask[0] = 0x80000000L;
      bitIndex[0]--;
    }
    else
    {
      mask[0] >>>= 1;
    }
  } // shiftExponent

  private static final long MP_MASK = 0xffffffffL;

  private static final long HALFBASE = 0x00010000L;

  public static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  } // loadClass()
}
