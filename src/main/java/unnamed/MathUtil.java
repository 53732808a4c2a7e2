/*
 * Static numeric helpers: float maths through FloatMath, conversions between twips and pixels at
 * 20 twips each that round to the nearest value with halves going up, outward snapping of
 * rectangles to multiples of 20, and a bit-by-bit integer square root split over integerSqrt and
 * sqrtRefine.
 */
package unnamed;

import java.util.Random;

public final class MathUtil {
  private static Random random = new Random((int)System.currentTimeMillis());
  
  public static int min(int first, int second) {
    if (first < second) {
      return first;
    }
    return second;
  }
  
  public static int max(int first, int second) {
    if (first > second) {
      return first;
    }
    return second;
  }
  
  public static float sin(float f) {
    return (float) FloatMath.sin(f);
  }
  
  public static float cos(float f) {
    return (float) FloatMath.cos(f);
  }
  
  public static float tan(float f) {
    return (float) FloatMath.tan(f);
  }
  
  public static float pow(float base, float exponent) {
    return (float) FloatMath.pow(base, exponent);
  }
  
  public static float sqrt(float f) {
    return (float) FloatMath.sqrt(f);
  }
  
  public static float abs(float f) {
    return (float) FloatMath.abs(f);
  }
  
  public static float hypot(float f, float f1) {
    return (float) FloatMath.hypot(f, f1);
  }
  
  /**
   * Floors left and top and ceils right and bottom to multiples of 20; ((v % 20) + 20) % 20 is a
   * non-negative remainder even for negative v. Example: left -7 becomes -20, right 41 becomes 60,
   * and right 40 stays 40.
   */
  public static Rect snapRectOut(Rect rect) {
    int left = rect.left;
    int top = rect.top;
    int right = rect.right + 19;
    int bottom = rect.bottom + 19;
    int snappedLeft = left - ((left % 20) + 20) % 20;
    int snappedTop = top - ((top % 20) + 20) % 20;
    int snappedRight = right - ((right % 20) + 20) % 20;
    int snappedBottom = bottom - ((bottom % 20) + 20) % 20;
    return 
      new Rect(snappedLeft, snappedTop, 
      snappedRight, snappedBottom);
  }
  
  /**
   * Rounds to the nearest multiple of 20 with halves going up: 25 gives 20, 30 gives 40, -30 gives
   * -20 and -31 gives -40. The negative branch subtracts 9, then adds back the magnitude's
   * remainder.
   */
  public static int roundToWholePixel(int value) {
    int result;
    if (value > 0) {
      value += 10;
      result = value - value % 20;
    }else{
      value -= 9;
      result = value + -value % 20;
    }
    return result;
  }
  
  /**
   * Same rounding, returned in pixels; Java division truncates toward zero, hence value - 10 + 1
   * for non-positive values. 30 gives 2, 29 gives 1, -10 gives 0 and -11 gives -1.
   */
  public static int twipsToPixels(int value) {
    int tile;
    return (tile = value > 0 ? value + 10 : value - 10 + 1) / 20;
  }
  
  public static long twipsToPixelsPoint(long packed) {
    return 
      PackedPoint.pack(twipsToPixels(PackedPoint.getHigh(packed)), 
      twipsToPixels(PackedPoint.getLow(packed)));
  }
  
  public static Rect twipsToPixelsRect(Rect rect) {
    return 
      new Rect(twipsToPixels(rect.left), 
      twipsToPixels(rect.top), 
      twipsToPixels(rect.right), 
      twipsToPixels(rect.bottom));
  }
  
  public static void twipsToPixelsRectInto(Rect source, Rect target) {
    target.set(twipsToPixels(source.left), 
      twipsToPixels(source.top), 
      twipsToPixels(source.right), 
      twipsToPixels(source.bottom));
  }
  
  public static int pixelsToTwips(int tile) {
    return tile * 20;
  }
  
  public static long pixelsToTwipsPoint(int x, int y) {
    return PackedPoint.pack(pixelsToTwips(x), pixelsToTwips(y));
  }
  
  /**
   * Floor square root that sets result bits from 2^15 down, while value keeps n minus root
   * squared. Adding bit b costs (2*root + b)*b, computed here as ((root << 1) + b) << k. Results
   * are exact for 0 through 2^32 - 1 and never exceed 65535; negative input gives 0. Example: 10
   * passes only the bit-2 test (cost 4, leaving 6) and the final test (cost 5), giving 3.
   */
  public static int integerSqrt(long value) {
    int root = 0;
    int threshold15;
    if (value >= (threshold15 = 
      root + 32768 << 15)) {
      root += 32768;
      value -= threshold15;
    }
    int threshold14;
    if (value >= (threshold14 = 
      (root << 1) + 16384 << 14)) {
      root += 16384;
      value -= threshold14;
    }
    int threshold13;
    if (value >= (threshold13 = 
      (root << 1) + 8192 << 13)) {
      root += 8192;
      value -= threshold13;
    }
    int threshold12;
    if (value >= (threshold12 = 
      (root << 1) + 4096 << 12)) {
      root += 4096;
      value -= threshold12;
    }
    int threshold11;
    if (value >= (threshold11 = 
      (root << 1) + 2048 << 11)) {
      root += 2048;
      value -= threshold11;
    }
    int threshold10;
    if (value >= (threshold10 = 
      (root << 1) + 1024 << 10)) {
      root += 1024;
      value -= threshold10;
    }
    int threshold9;
    if (value >= (threshold9 = 
      (root << 1) + 512 << 9)) {
      root += 512;
      value -= threshold9;
    }
    int threshold8;
    if (value >= (threshold8 = 
      (root << 1) + 256 << 8)) {
      root += 256;
      value -= threshold8;
    }
    return sqrtRefine(value, root);
  }
  
  /**
   * Continues with bits 128 down to 1; the last step costs 2*result + 1.
   */
  private static int sqrtRefine(long value, int root) {
    int result = root;
    int threshold7;
    if (value >= (threshold7 = 
      (result << 1) + 128 << 7)) {
      result += 128;
      value -= threshold7;
    }
    int threshold6;
    if (value >= (threshold6 = 
      (result << 1) + 64 << 6)) {
      result += 64;
      value -= threshold6;
    }
    int threshold5;
    if (value >= (threshold5 = 
      (result << 1) + 32 << 5)) {
      result += 32;
      value -= threshold5;
    }
    int threshold4;
    if (value >= (threshold4 = 
      (result << 1) + 16 << 4)) {
      result += 16;
      value -= threshold4;
    }
    int threshold3;
    if (value >= (threshold3 = 
      (result << 1) + 8 << 3)) {
      result += 8;
      value -= threshold3;
    }
    int threshold2;
    if (value >= (threshold2 = 
      (result << 1) + 4 << 2)) {
      result += 4;
      value -= threshold2;
    }
    int threshold1;
    if (value >= (threshold1 = 
      (result << 1) + 2 << 1)) {
      result += 2;
      value -= threshold1;
    }
    if (value >= (result << 1) + 1) {
      result++;
    }
    return result;
  }
  
  public static float randomFloat() {
    return random.nextFloat();
  }
}
