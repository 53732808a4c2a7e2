/*
 * Accumulates wall-clock timings for two independent kinds of interval, spans and calls, each with
 * its own total, longest single interval and count. Each begin must precede its matching end,
 * since the end measures from the last recorded start. The plain getters report raw totals, while
 * the Ms getters go through toMillis, which also honours the disabled flag.
 */
package unnamed;

public final class PerfTimer {
  private boolean disabled;
  private long spanStart;
  private long spanEnd;
  private long spanTotal;
  private long maxSpan;
  public int spanCount;
  private long callStart;
  private long callEnd;
  private long callTotal;
  private long maxCall;
  public int callCount;
  private long combinedTotal;
  public int tag;

  public PerfTimer() {
    disabled = false;
  }

  /**
   * Returns the timer kept by Engine rather than creating a new one.
   */
  public static PerfTimer current() {
    return Engine.timer();
  }

  public final void beginSpan() {
    spanStart = System.currentTimeMillis();
  }

  public final void endSpan() {
    spanEnd = System.currentTimeMillis();
    // Example: a start at 1000 and an end at 1015 adds 15 to the total, raises the maximum to 15
    // if it was lower, and counts one span.
    long elapsed = spanEnd - spanStart;
    spanTotal += elapsed;
    if (elapsed > maxSpan) {
      maxSpan = elapsed;
    }
    spanCount++;
  }

  public final void beginCall() {
    callStart = System.currentTimeMillis();
  }

  public final void endCall() {
    callEnd = System.currentTimeMillis();
    long elapsed = callEnd - callStart;
    callTotal += elapsed;
    if (elapsed > maxCall) {
      maxCall = elapsed;
    }
    callCount++;
  }

  /**
   * getCombinedTotal reads this cached sum, so it stays stale until this is called again;
   * getCombinedTotalMs sums the live totals instead.
   */
  public final void computeCombined() {
    combinedTotal = spanTotal + callTotal;
  }

  // -1 when the total does not fit in an int
  public final int getSpanTotal() {
    long knownResult = spanTotal;
    if (knownResult > Integer.MAX_VALUE) {
      knownResult = -1L;
    }
    return (int) knownResult;
  }

  public final int getSpanTotalMs() {
    return toMillis(spanTotal);
  }

  public final int getCallTotal() {
    long knownResult = callTotal;
    if (knownResult > Integer.MAX_VALUE) {
      knownResult = -1L;
    }
    return (int) knownResult;
  }

  public final int getCallTotalMs() {
    return toMillis(callTotal);
  }

  public final int getCombinedTotal() {
    long knownResult = combinedTotal;
    if (knownResult > Integer.MAX_VALUE) {
      knownResult = -1L;
    }
    return (int) knownResult;
  }

  public final int getCombinedTotalMs() {
    return toMillis(callTotal + spanTotal);
  }

  // -2 while disabled, -4 when the value does not fit in an int
  private int toMillis(long time) {
    int result = -2;
    if (disabled) {
      return result;
    }
    if (time < Integer.MAX_VALUE) {
      return (int) time;
    } else {
      return -4;
    }
  }
}
